/*
 * Stores the stored version code and the earliest time of the next dialog in their own preferences
 * file, using synchronous commit() writes. The constructor starts the wait on its first run, and
 * handleEvent checks it each time the main activity resumes, once registerToController has
 * subscribed this object and stored the controller. The dialog callbacks send analytics under
 * "Appbewertung/Update" or under the feedback and Play Store paths.
 */
package com.symedex.bildkontakte.utils.ratingdisplaystrategies;

import android.content.Context;
import android.content.SharedPreferences;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.MainActivityResumedEvent;
import com.symedex.bildkontakte.fragments.RateAppFragment;
import com.symedex.bildkontakte.utils.AppRatingController;

/**
 * Shows the rating dialog when the main activity resumes, at most once every two days,
 * starting two days after the stored version code was first raised to 19090.
 */
public class TimeSinceInstallation implements AppRatingController.RatingDialogDisplayStrategy, AppRatingController.RatingDialogListener {

	//Two days in milliseconds.
	private static final long TIME_DIFFERENCE = 1000 * 60 * 60 * 24 * 2;

	private static final String LAST_INSTALLED_VERSION = "last_installed_version";
	private static final String NEXT_DIALOG_TIMESTAMP  = "next_rating_timestamp";
	private static final String PREFERENCES = "rate_app_preferences_time_since_installation";

	private Context context;
	private AppRatingController controller;

	/**
	 * A missing key reads as version 0, so the first construction stores 19090 and sets the first
	 * dialog time to now plus 172,800,000 ms. Once 19090 is stored, later constructions change
	 * nothing. TIME_DIFFERENCE is multiplied in int arithmetic before being widened to long, which
	 * holds for two days but would overflow at about 25 days or more.
	 */
	public TimeSinceInstallation(Context context) {
		this.context = context;

		if (getLastInstalledVersionCode() < 19090) {
			setLastInstalledVersionCode(19090);
			setNextDialogTimestamp(System.currentTimeMillis() + TIME_DIFFERENCE);
		}
	}

	private int getLastInstalledVersionCode() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(LAST_INSTALLED_VERSION, 0);
	}

	private long getNextDialogTimestamp() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(NEXT_DIALOG_TIMESTAMP, 0);
	}

	private void setLastInstalledVersionCode(int versionCode) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(LAST_INSTALLED_VERSION, versionCode).commit();
	}

	private void setNextDialogTimestamp(long timestamp) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(NEXT_DIALOG_TIMESTAMP, timestamp).commit();
	}

	/**
	 * The next time is moved forward before the dialog is requested, so another resume within two
	 * days shows nothing even if the dialog was not displayed. Example: with the next time at
	 * 172,800,000, a resume at 100,000,000 shows nothing; a resume at 200,000,000 shows the dialog
	 * and sets the next time to 372,800,000.
	 */
	@Override
	public void handleEvent(Object event) {

		if (controller.hasRated())
			return;

		long now = System.currentTimeMillis();
		// The comparison is strict, so a resume at exactly the stored time shows nothing. A stored
		// value of 0 (key absent) lets the first resume show the dialog.
		if (now > getNextDialogTimestamp()) {
			setNextDialogTimestamp(System.currentTimeMillis() + TIME_DIFFERENCE);
			controller.showRatingDialog(this);
		}
	}

	@Override
	public void registerToController(AppRatingController controller) {
		this.controller = controller;
		controller.registerStrategyForEvent(MainActivityResumedEvent.class, this);
	}

	@Override
	public void onAppRated(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Update", ratingValue);
	}

	@Override
	public void onClosed(RateAppFragment fragment) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "close", "Appbewertung/Update");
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
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "show", "Appbewertung/Update");
	}
}
