/*
 * Shows the rating dialog after an authenticity check, as long as the user has not rated yet, and
 * reports each step of that dialog to analytics. registerToController must run first, because it
 * stores the controller that handleEvent uses and subscribes this object to
 * AuthenticityCheckEvent. The listener callbacks take the tracker from the fragment's application,
 * so they need the fragment to still be attached to an activity.
 */
package com.symedex.bildkontakte.utils.ratingdisplaystrategies;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.AuthenticityCheckEvent;
import com.symedex.bildkontakte.fragments.RateAppFragment;
import com.symedex.bildkontakte.utils.AppRatingController;

public class AuthenticityCheck implements AppRatingController.RatingDialogDisplayStrategy, AppRatingController.RatingDialogListener {

	private AppRatingController controller;

	/**
	 * Ignores the event's content; the only condition is that the user has not rated yet.
	 */
	@Override
	public void handleEvent(Object event) {
		if (controller.hasRated())
			return;
		controller.showRatingDialog(this);
	}

	@Override
	public void registerToController(AppRatingController controller) {
		this.controller = controller;
		controller.registerStrategyForEvent(AuthenticityCheckEvent.class, this);
	}

	/**
	 * Analytics events use category "Appbewertung", an action of show, close or complete, a label
	 * path naming this strategy, and the rating as value where one exists.
	 */
	@Override
	public void onAppRated(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Echtheitscheck", ratingValue);
	}

	@Override
	public void onClosed(RateAppFragment fragment) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "close", "Appbewertung/Echtheitscheck");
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
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "show", "Appbewertung/Echtheitscheck");
	}
}
