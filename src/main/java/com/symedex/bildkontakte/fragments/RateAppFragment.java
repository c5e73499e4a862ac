package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.utils.AppRatingController;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

/**
 * Dialog with three pages: pick stars, then ask low raters for feedback and high raters for a
 * store rating; each step posts a RatingEvent tagged with eventTag.
 */
public class RateAppFragment extends DialogFragment {

	enum Page { Rate, AskForFeedback, AskForPlaystoreRating }

	Page currentPage;

	private int rating;

	long eventTag;

	ImageView rate1StarImage;
	ImageView rate2StarImage;
	ImageView rate3StarImage;
	ImageView rate4StarImage;
	ImageView rate5StarImage;

	ImageView icon;
	TextView title;
	TextView text;
	LinearLayout ratingBar;
	Button continueButton;
	TextView exitLink;


	/**
	 * The tag travels in the arguments bundle so it survives recreation; onViewCreated reads it
	 * back under the same "event_tag" key.
	 */
	public static RateAppFragment newInstance(long eventTag) {
		RateAppFragment dialogFragment = new RateAppFragment();
		Bundle b = new Bundle();
		b.putLong("event_tag", eventTag);
		dialogFragment.setArguments(b);
		BildkontakteApp.logParcelable(b);
		return dialogFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		eventTag = getArguments().getLong("event_tag");

		// The dialog exists here (its title is left out in onCreateDialog, before it gets its content).
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Fields stay null until this call; every page method below touches them, so showPage must
		// come after it.
		ButterKnife.inject(this, view);

		FontUtils.getInst().setRobotoMedium(title);
		FontUtils.getInst().setRobotoMedium(continueButton);
		FontUtils.getInst().setRobotoLight(text);
		FontUtils.getInst().setRobotoLight(exitLink);

		// Starting on Rate also resets the stars to zero, so a recreated dialog begins unrated.
		showPage(Page.Rate);
		EventBus.getDefault().post(new AppRatingController.RatingEvent(this, eventTag, AppRatingController.RatingEventType.Shown, null));
	}

	public void onClickButton(View view) {
		switch (currentPage) {
			case Rate:
				// Ratings 1 to 3, and 0 when no star was tapped, go to feedback; only 4 and 5
				// reach the store page.
				if (rating <= 3)
					showPage(Page.AskForFeedback);
				else
					showPage(Page.AskForPlaystoreRating);
				// Posted after switching page, with the rating boxed as an Integer; Shown and
				// Closed pass null instead.
				EventBus.getDefault().post(new AppRatingController.RatingEvent(this, eventTag, AppRatingController.RatingEventType.AppRated, rating));
				break;
			case AskForFeedback:
				openFeedback();
				break;
			case AskForPlaystoreRating:
				openPlayStore();
				break;
		}
	}


	public void onClickStar(View view) {
		// Ids other than the five stars return early and leave the current rating untouched.
		int rating = 0;
		switch (view.getId()) {
			case R.id.rate_app_1star: rating = 1; break;
			case R.id.rate_app_2star: rating = 2; break;
			case R.id.rate_app_3star: rating = 3; break;
			case R.id.rate_app_4star: rating = 4; break;
			case R.id.rate_app_5star: rating = 5; break;
			default: return;
		}
		setStarRating(rating);
	}

	/**
	 * All stars are reset to grey first so lowering the rating clears stars above it; 0 leaves
	 * every star grey.
	 */
	private void setStarRating(int rating) {
		this.rating = rating;
		rate1StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_grau));
		rate2StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_grau));
		rate3StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_grau));
		rate4StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_grau));
		rate5StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_grau));
		// falls through on purpose: every star up to the rating is highlighted
		switch (rating) {
			case 5: rate5StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_orange));
			case 4: rate4StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_orange));
			case 3: rate3StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_orange));
			case 2: rate2StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_orange));
			case 1: rate1StarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stern_orange));
		}
	}

	private void showPage(Page page) {
		switch (page) {
			case Rate:
				showRatePage();
				break;

			case AskForFeedback:
				showFeedbackPage();
				break;

			case AskForPlaystoreRating:
				showPlaystorePage();
				break;
		}
	}

	private void showRatePage() {
		currentPage = Page.Rate;
		setStarRating(0);
		// The rate page hides the body text and shows the stars; the other two pages do the
		// reverse.
		text.setVisibility(View.GONE);
		ratingBar.setVisibility(View.VISIBLE);
		icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bkemojis_19));
		title.setText(R.string.rate_app_title);
		continueButton.setText(R.string.rate_app_button);
		exitLink.setText(R.string.rate_app_link);
	}

	private void showFeedbackPage() {
		currentPage = Page.AskForFeedback;
		text.setVisibility(View.VISIBLE);
		ratingBar.setVisibility(View.GONE);
		icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bewertung2));
		title.setText(R.string.rate_app_title_bad);
		text.setText(R.string.rate_app_text_bad);
		continueButton.setText(R.string.rate_app_button_bad);
		exitLink.setText(R.string.rate_app_link);
	}

	private void showPlaystorePage() {
		currentPage = Page.AskForPlaystoreRating;
		text.setVisibility(View.VISIBLE);
		ratingBar.setVisibility(View.GONE);
		icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bewertung3));
		title.setText(R.string.rate_app_title_good);
		text.setText(R.string.rate_app_text_good);
		continueButton.setText(R.string.rate_app_button_good);
		exitLink.setText(R.string.rate_app_link);
	}

	/**
	 * Dismisses before opening the feedback screen, so onDismiss posts Closed before
	 * FeedbackOpened is posted.
	 */
	public void openFeedback() {
		dismiss();
		markRated(true);
		// Uses the application context, so the activity start does not depend on the dismissed
		// dialog's host.
		Intent intent = new Intent(Utils.getContext(), BasePopUpActivity.class);
		intent.putExtra("fragment_type", R.id.fragment_type_feedback);
		startActivity(intent);
		EventBus.getDefault().post(new AppRatingController.RatingEvent(this, eventTag, AppRatingController.RatingEventType.FeedbackOpened, rating));
	}

	public void openPlayStore() {
		Activity a = getActivity();
		Uri uri = Uri.parse("market://details?id=" + a.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			a.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity().getApplicationContext(), R.string.error_no_play_store, Toast.LENGTH_SHORT).show();
		}
		EventBus.getDefault().post(new AppRatingController.RatingEvent(this, eventTag, AppRatingController.RatingEventType.RedirectedToPlayStore, rating));
		markRated(true);
		dismiss();
	}

	/**
	 * The exit link only dismisses; nothing is persisted, so the controller may show the prompt
	 * again.
	 */
	public void onClickLink(View view) {
		dismiss();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		BildkontakteApp.getApplicationInstance().getAppRatingController().onRatingDismissed();
		EventBus.getDefault().post(new AppRatingController.RatingEvent(this, eventTag, AppRatingController.RatingEventType.Closed, null));
	}

	private void markRated(boolean userRatedApp) {
		// The argument is ignored; true is always persisted.
		BildkontakteApp.getApplicationInstance().getAppRatingController().persistRatedState(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_rate_app, container, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
