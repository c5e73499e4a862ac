/*
 * Shows the rating dialog when a match occurs, either as a NewMatchEvent or as a
 * MatchNotification, unless the user has already rated. registerToController subscribes this
 * object to both event types and stores the controller that handleEvent relies on, so it must run
 * before any event arrives. The dialog callbacks report show, close and completion to analytics
 * with labels under "Appbewertung/AktiveMitglieder" or under the feedback and Play Store paths.
 */
package com.symedex.bildkontakte.utils.ratingdisplaystrategies;

import android.content.Context;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.NewMatchEvent;
import com.symedex.bildkontakte.fragments.RateAppFragment;
import com.symedex.bildkontakte.pushnotifications.MatchNotification;
import com.symedex.bildkontakte.utils.AppRatingController;

public class Matches implements AppRatingController.RatingDialogDisplayStrategy, AppRatingController.RatingDialogListener {

	private static final int MATCH_COUNT_THRESHOLD = 3;

	private static final String MATCH_COUNT = "match_count";
	private static final String PREFERENCES = "rate_app_preferences_matches";

	private Context context;
	private AppRatingController controller;

	public Matches(Context context) {
		this.context = context;
	}

	/**
	 * Both registered event types are handled the same way, and the event object itself is not
	 * inspected.
	 */
	@Override
	public void handleEvent(Object event) {
		if (controller.hasRated())
			return;
		else
			controller.showRatingDialog(this);
	}

	/**
	 * Registering for two event classes means a single match can trigger the dialog from either
	 * source.
	 */
	@Override
	public void registerToController(AppRatingController controller) {
		this.controller = controller;
		controller.registerStrategyForEvent(NewMatchEvent.class, this);
		controller.registerStrategyForEvent(MatchNotification.class, this);
	}

	/**
	 * The rating passed by the dialog becomes the value of the analytics event.
	 */
	@Override
	public void onAppRated(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/AktiveMitglieder", ratingValue);
	}

	@Override
	public void onClosed(RateAppFragment fragment) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "close", "Appbewertung/AktiveMitglieder");
	}

	@Override
	public void onFeedbackOpened(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Echtheitscheck/Feedback", ratingValue);
	}

	@Override
	public void onRedirectedToPlayStore(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Echtheitscheck/PlayStore", ratingValue);
	}

	@Override
	public void onShown(RateAppFragment fragment) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "show", "Appbewertung/AktiveMitglieder");
	}
}
