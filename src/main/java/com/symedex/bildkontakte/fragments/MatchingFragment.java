/*
 * Shows partners one at a time in a three-page pager and sends the user's yes, no or maybe
 * decision for each one to the server. The pager rests on its center page (index 1), which shows
 * partners[currentIndex], while the side pages show the next partner. A swipe to page 0 means yes
 * and a swipe to page 2 means no, and the three buttons drive the same scrolls in code. Either
 * path calls submitDecision; its success callback calls advancePage to step currentIndex and snap
 * back to center, and its error callbacks recenter the pager. Partners arrive in batches of 20,
 * first from loadPartners and then from loadMorePartners as the remaining list runs short.
 */
package com.symedex.bildkontakte.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.events.CoinsSpentEvent;
import com.symedex.bildkontakte.data.events.MatchingDecideEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.MatchingNextPartnersModel;
import com.symedex.bildkontakte.data.models.PartnerModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.MatchingPageTransformer;
import com.symedex.bildkontakte.ui.MatchingViewPager;
import com.symedex.bildkontakte.utils.AnimUtils;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MatchingFragment extends Fragment {

	private static final String logTag = MatchingFragment.class
			.getSimpleName();

	/**
	 * Bound by the generated injector; a click on any of the three decision layouts calls onClick.
	 */
	View selectNo;

	View selectMaybe;

	View selectYes;

	/**
	 * Icon views inside the decision layouts; animateSelection pulses the yes and maybe icons.
	 */
	View selectNoIcon;

	View selectMaybeIcon;

	View selectYesIcon;

	TextView decisionTitle;

	MatchingViewPager pager;

	private MatchingPagerAdapter pagerAdapter;

	/**
	 * Loaded partners in server order. loadPartners replaces the list and loadMorePartners appends
	 * to it.
	 */
	private List<PartnerModel> partners = new ArrayList<PartnerModel>();

	private int requestOffset = 0;

	/**
	 * Index into partners of the partner on the center page. advancePage is the only place that
	 * increments it, and loadPartners resets it to 0.
	 */
	private int currentIndex = 0;

	/**
	 * True while a loadMorePartners request is outstanding, so callers don't start a second one;
	 * every callback of that request clears it.
	 */
	private boolean loadingMore = false;

	/**
	 * Set by onClick before it scrolls the pager, so the scroll-idle handler knows the page change
	 * came from a button and skips its own submitDecision; that handler clears it again.
	 */
	private boolean suppressPageEvent = false;

	/**
	 * Set when a load-more returns no partners. Once it is set, reaching the end of the list shows
	 * the no-more dialog.
	 */
	private boolean noMorePartners = false;

	/**
	 * Length of the current run of NO decisions. YES or MAYBE resets it, and reaching 20 shows a
	 * dialog and resets it.
	 */
	private int consecutiveNoCount;

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		// Without this, onCreateOptionsMenu isn't called and the help item never appears.
		setHasOptionsMenu(true);
		return layoutInflater.inflate(R.layout.fragment_matching, viewGroup,
				false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
		// Undoes the registration made in onViewCreated, so events stop reaching a fragment whose
		// views are gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come before anything that touches the bound views, such as the font call below.
		ButterKnife.inject(this, view);
		FontUtils.getInst().setRobotoRegular(decisionTitle);
		consecutiveNoCount = 0;
		// First-time users get the tutorial dialog. Any fragment already tagged "dialog" is
		// removed in the same transaction, so two tutorials never stack.
		if (!UserUtils.getHasPerformedMatching()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			DialogFragment dialogFrag = MatchingTutorialContainerFragment
					.newInstance();
			dialogFrag.show(ft, "dialog");
		}
		loadPartners();
		EventBus.getDefault().register(this);
	}

	/**
	 * Another screen can report a decision for a partner, and it is applied only when it concerns
	 * the partner on the center page. Decision 1 advances like a left (yes) swipe and anything
	 * else like a right one; for example, decision 2 leads to advancePage(1).
	 */
	public void onEventMainThread(MatchingDecideEvent event) {
		if (partners != null && pagerAdapter != null
				&& partners.get(currentIndex).partner.getId() == event.getPartnerId()) {

			pagerAdapter.advancePage(event.getDecision() == 1 ? -1 : 1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// call here action bar menu items
		activity.invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// On tablets the help page opens as a dialog owned by this fragment. On phones a BaseEvent
		// carrying the same title and URL bundle is posted so another component can show it.
		case R.id.menu_help:
			// tracker: overflow menu click
			BildkontakteApp.getInstance().trackEvent("aktionOverflowButton", "Click",
					"Matching/Match/Help");
			Bundle bundle = new Bundle();
			bundle.putString("title_info", getString(R.string.information_help));
			bundle.putString("web_info", getString(R.string.help_url));

			if (Utils.isTablet()) {
				InformationWebViewFragment webViewFragment = new InformationWebViewFragment();
				webViewFragment.setArguments(bundle);
				BildkontakteApp.logParcelable(webViewFragment.getArguments());
				webViewFragment.show(getChildFragmentManager(), "");
			} else {
				EventBus.getDefault().post(
						new BaseEvent(null, 1361,
								bundle));
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the three decision buttons, but only while a partner follows the current one. With 5
	 * partners and currentIndex 3 the check passes (4 > 3). At index 4 it fails: the no-more
	 * dialog shows if the server ran out, a load-more starts if none is running, and the buttons
	 * are re-enabled without any decision.
	 */
	void onClick(View view) {
		// disable control until animation is finished
		selectMaybe.setEnabled(false);
		selectNo.setEnabled(false);
		selectYes.setEnabled(false);

		if (partners.size() - 1 > currentIndex) {

			// Under a match restriction the restriction handler's dialog is shown and nothing is
			// sent.
			if (AlertsHandler.getInstance().hasMatchRestriction()) {
				AlertsHandler.getInstance().handleRestrictions(getActivity(),
						1, "Matching/Match");
				return;
			}

			// Paging stays off until submitDecision's callbacks turn it back on, so a swipe can't
			// start a second decision meanwhile.
			pager.setPagingEnabled(false);
			// Must be set before setCurrentItem scrolls, so the page listener treats this scroll as
			// a button press and not as a swipe.
			suppressPageEvent = true;
			// NO scrolls to page 2 and YES or MAYBE to page 0, the same pages a swipe would reach;
			// advancePage later jumps back to page 1.
			switch (view.getId()) {
			case R.id.match_matching_decide_no_layout:
				// animate no
				pager.setCurrentItem(2, true);
				submitDecision(partners.get(currentIndex), Decision.NO);
				break;
			case R.id.match_matching_decide_maybe_layout:
				// animate maybe
				pager.setCurrentItem(0, true);
				submitDecision(partners.get(currentIndex), Decision.MAYBE);
				break;
			case R.id.match_matching_decide_yes_layout:
				// animate yes
				pager.setCurrentItem(0, true);
				submitDecision(partners.get(currentIndex), Decision.YES);
				break;
			}
			// tracker: send button click
			BildkontakteApp
					.getInstance()
					.trackEvent("Match",
							"Click",
							"Matching/Match/"
									+ ((TextView) view
											.findViewById(R.id.match_matching_decide_text))
											.getText().toString());
			// The animation runs alongside the network call; the buttons stay disabled until the
			// result comes back.
			animateSelection(view);
		} else {
			if (noMorePartners) {
				showNoMoreDialog();
			}

			// try to load more partners
			if (!loadingMore) {
				loadMorePartners();
			}
			
			// enable all controls
			selectMaybe.setEnabled(true);
			selectNo.setEnabled(true);
			selectYes.setEnabled(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Cleared first so items added by other fragments don't sit next to the help item.
		menu.clear();
		menuInflater.inflate(R.menu.menu_help, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * Animates the button that has been click upon.
	 * 
	 * @param selectedView
	 *            the button that has been clicked upon.
	 */
	private void animateSelection(View selectedView) {
		// Each case runs 200 ms animations on the three buttons and ends by fading and translating
		// all of them back to full opacity at offset 0, so the row looks the same after every
		// decision.
		switch (selectedView.getId()) {
		// Maybe: its layout fades in, then its icon pulses to 1.2x, and only after the pulse are
		// all three restored; no and yes fade out meanwhile.
		case R.id.match_matching_decide_maybe_layout:
			// show maybe
			AnimUtils.fade(selectMaybe, 1.0f, 200,
					new AnimUtils.BaseAnimationListener() {

						@Override
						public void onAnimationEnd(Animator animator) {
							AnimUtils.pulse(selectMaybeIcon, 1.2f, 200,
									new AnimUtils.BaseAnimationListener() {

										@Override
										public void onAnimationEnd(
												Animator animator) {
											// reset states back to initial
											AnimUtils.fadeTranslate(selectYes,
													1.0f, 200, 0,
													null);
											AnimUtils
													.fadeTranslate(selectMaybe,
															1.0f, 200,
															0, null);
											AnimUtils.fadeTranslate(selectNo,
													1.0f, 200, 0,
													null);
										}
									});
						}
					});
			AnimUtils.fade(selectNo, 0.0f, 200, null);
			// hide yes
			AnimUtils.fadeTranslate(selectYes, 0.0f, 200, 0, null);

			break;
		// No: the no layout stays opaque while the other two dim to 0.3. The restore is chained to
		// the end of the yes fade, with no pulse.
		case R.id.match_matching_decide_no_layout:
			// show no
			AnimUtils.fade(selectNo, 1.0f, 200, null);
			// partially hide maybe
			AnimUtils.fade(selectMaybe, 0.3f, 200, null);
			// partially hide yes
			AnimUtils.fadeTranslate(selectYes, 0.3f, 200,
					0, new AnimUtils.BaseAnimationListener() {

						@Override
						public void onAnimationEnd(Animator animator) {
							// reset states back to initial
							AnimUtils.fadeTranslate(selectYes, 1.0f, 200,
									0, null);
							AnimUtils
									.fadeTranslate(selectMaybe,
											1.0f, 200, 0, null);
							AnimUtils.fadeTranslate(selectNo,
									1.0f, 200, 0, null);
						}
					});

			break;
		// Yes: the yes layout slides left by its own width into the middle slot while no and maybe
		// fade out, then its icon pulses and everything is restored.
		case R.id.match_matching_decide_yes_layout:
			// move yes to middle (animation)
			AnimUtils.fadeTranslate(selectYes, 1.0f, 200,
					-selectYes.getWidth(),
					new AnimUtils.BaseAnimationListener() {

						@Override
						public void onAnimationEnd(Animator animator) {
							AnimUtils.pulse(selectYesIcon, 1.2f, 200,
									new AnimUtils.BaseAnimationListener() {

										@Override
										public void onAnimationEnd(
												Animator animator) {
											// reset states back to initial
											AnimUtils.fadeTranslate(selectYes,
													1.0f, 200, 0,
													null);
											AnimUtils
													.fadeTranslate(selectMaybe,
															1.0f, 200,
															0, null);
											AnimUtils.fadeTranslate(selectNo,
													1.0f, 200, 0,
													null);
										}
									});
						}
					});
			// hide no and maybe
			AnimUtils.fade(selectNo, 0.0f, 200, null);
			AnimUtils.fade(selectMaybe, 0.0f, 200, null);
		}
	}

	/**
	 * Maps YES, NO and MAYBE to the server values 1, 2 and 3. On success the pager advances left
	 * for YES and MAYBE and right for NO. Both error paths recenter the pager, report the error
	 * and re-enable everything themselves, because advancePage is not reached.
	 */
	private void submitDecision(final PartnerModel partner, final Decision decision) {

		int decisionVal = 0;
		switch (decision) {
		case YES:
			decisionVal = 1;
			consecutiveNoCount = 0;
			break;
		case NO:
			decisionVal = 2;
			++consecutiveNoCount;
			// Example: after 19 NOs the next one makes 20, the alert appears and counting restarts
			// at 0, so the next alert needs another 20.
			if (consecutiveNoCount == 20) {
				LogUtils.LOGI(logTag,
						"[decide]: \"no\" clicked 20 times in a row >> show dialog");
				consecutiveNoCount = 0;
				// The alert needs an activity; without one the count is still reset but nothing is
				// shown.
				if (getActivity() != null) {
					DialogHandler
							.showNonCancelableSingleButtonAlert(
									getActivity(),
									R.string.user_matching_20_times_no_title,
									R.string.user_matching_20_times_no_text,
									R.string.dialog_ok, null);
				}
			}
			break;
		case MAYBE:
			decisionVal = 3;
			consecutiveNoCount = 0;
			break;
		}

		LogUtils.LOGI(logTag, "[decide]: \"no\" clicked: " + consecutiveNoCount);

		Calls.decideMatching(partner.partner.getId(), decisionVal,
				new ApiCallback<StateModel>() {

					@Override
					public void onError(ErrorType errorType,
							RetrofitError retrofitError, StateModel data) {
						// The callback can arrive after the view is destroyed, and the calls below
						// would then reach views that ButterKnife.reset has nulled.
						if (getView() != null && getActivity() != null) {
							// error, recenter
							pagerAdapter.recenterPager();
							if (errorType == ErrorType.NO_CONNECTION
									&& getActivity() != null) {
								Crouton.showText(getActivity(),
										R.string.dialog_text_no_connection, Style.ALERT);
							} else {
								Toast.makeText(getActivity(), "Error: " + errorType, Toast.LENGTH_SHORT).show();
							}

							pager.setPagingEnabled(true);
							selectMaybe.setEnabled(true);
							selectNo.setEnabled(true);
							selectYes.setEnabled(true);
						}
					}

					@Override
					public void onSuccess(StateModel data, boolean cached) {
						// advancePage re-enables the buttons, and paging is turned back on right
						// after it.
						if (pagerAdapter != null && pager != null) {
							if (decision == Decision.YES
									|| decision == Decision.MAYBE) {
								pagerAdapter.advancePage(-1);
							} else if (decision == Decision.NO) {
								pagerAdapter.advancePage(1);
							}
							pager.setPagingEnabled(true);
							if (decision == Decision.YES
									|| decision == Decision.MAYBE) {
								// A match dialog for the partner opens only after a YES or MAYBE,
								// and only when the partner model's own decision field is 1 or 3.
								if (partner.decision == 1
										|| partner.decision == 3) {
									DialogFragment dialogFragment = MatchingMatchDialog
											.newInstance(partner.partner);
									FragmentManager fm = getChildFragmentManager();
									if (fm != null)
										dialogFragment.show(fm,
												"fragment_matching_match");
								}
							}
						}
					}

					@Override
					public void onDataError(ErrorType errorType,
							BaseModel<StateModel> errorResponse) {
						// Server-reported errors: no-connection gets the same banner as onError,
						// and anything else goes to handleDecisionError for code-specific dialogs.
						if (getView() != null) {
							// error, recenter
							pagerAdapter.recenterPager();
							if (errorType == ErrorType.NO_CONNECTION) {
								Crouton.showText(getActivity(),
										R.string.dialog_text_no_connection, Style.ALERT);
							} else {
								handleDecisionError(errorType, errorResponse);
							}

							// enable all controls
							pager.setPagingEnabled(true);
							selectMaybe.setEnabled(true);
							selectNo.setEnabled(true);
							selectYes.setEnabled(true);
						}
					}
				});
	}

	/**
	 * Clears the stored user data, the email and the session before starting the intro screen;
	 * finishing the activity keeps Back from returning to matching.
	 */
	private void logoutToIntro(Activity activity) {
		SessionHandler.clearUserData();
		SessionHandler.getInstance().setEmail(null);
		SessionHandler.getInstance().clearSession();
		Intent i = new Intent(activity, IntroActivity.class);
		activity.startActivity(i);
		activity.finish();
	}

	/**
	 * Specifically handle decision errors.
	 */
	private void handleDecisionError(ErrorType errorType,
			BaseModel<StateModel> errorResponse) {
		// A null response shows nothing. Error 10010 shows a two-button alert whose positive
		// button posts a sticky BaseEvent, so a subscriber that registers later still receives it.
		// Error 10004 shows an alert that can't be cancelled and logs out to the intro screen once
		// OK is tapped. Any other number goes to the generic error alert.
		if (errorResponse != null) {
			if (errorResponse.errorNumber == 10010) {
				DialogHandler.showCancelableAlert(getActivity(),
						R.string.user_matching_matching_limit_reached_heading,
						R.string.user_matching_matching_limit_reached_text,
						R.string.user_matching_matching_limit_reached_button_positive,
						R.string.user_matching_matching_limit_reached_button_negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									EventBus.getDefault()
											.postSticky(new BaseEvent(
													null,
													1353));
									break;
								case DialogInterface.BUTTON_NEGATIVE: // Cancel
									break;
								}
							}
						});
			} else if (errorResponse.errorNumber == 10004) {
				DialogHandler
						.showNonCancelableSingleButtonAlert(
								getActivity(),
								R.string.alert_chargeback_general_blocked_title,
								R.string.alert_chargeback_general_blocked_text,
								R.string.dialog_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
										logoutToIntro(getActivity());
									}
								});
			} else {
				DialogHandler
						.showErrorAlert(getActivity(), errorResponse.errorNumber);
			}
		}
	}

	/**
	 * Reached from loadPartners only when it returned partners. The first call creates the
	 * adapter, and its getItem fills the pages. A later call with an existing adapter refills the
	 * three page fragments directly: partners[currentIndex] goes in the center, and the next
	 * partner goes on both sides when there is one.
	 */
	private void setupPager() {
		if (getView() != null && getActivity() != null) {
			if (pagerAdapter == null) {
				pagerAdapter = new MatchingPagerAdapter(getChildFragmentManager());
			} else {
				if (partners.size() > 0 && partners != null) {
					pagerAdapter.centerFragment.setPartner(
							partners.get(currentIndex),
							pagerAdapter.centerFragment.getPosition());
					if (currentIndex + 1 < partners.size()) {
						pagerAdapter.rightFragment.setPartner(
								partners.get(currentIndex + 1),
								pagerAdapter.rightFragment.getPosition());
						pagerAdapter.leftFragment.setPartner(
								partners.get(currentIndex + 1),
								pagerAdapter.leftFragment.getPosition());
					}
				}
			}

			// The title follows the current partner's gender and stays unchanged when the gender
			// is empty.
			if (partners.size() > 0 && partners != null
					&& !TextUtils.isEmpty(partners.get(currentIndex).partner.getGender())) {

				if (partners.get(currentIndex).partner.isMale()) {

					decisionTitle.setText(R.string.match_matching_description_male);
				} else {

					decisionTitle.setText(R.string.match_matching_description_female);
				}
			}

			pager.setAdapter(pagerAdapter);
			pager.setPageTransformer(false, new MatchingPageTransformer());
			// Page 1 is the resting center; pages 0 and 2 are only targets for a swipe or a button
			// scroll.
			pager.setCurrentItem(1);

			// Swipe decisions are detected here. onPageSelected records which side page was
			// reached, and onPageScrollStateChanged acts once the scroll settles.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// -1 = left
				// 0 = center
				// 1 = right
				private int lastDirection = 0;

				// is a swipe pending?
				private boolean pendingSwipe = false;

				@Override
				public void onPageScrolled(int i, float v, int i2) {
					// Fades in the overlay on the center card as the user drags toward a side. A
					// drag toward page 0 reports position 0 with the offset falling from 1: at
					// 0.75 the yes overlay gets (1 − 0.75) × 2 = 0.5, and it reaches 1.0 halfway.
					// A drag toward page 2 reports position 1 with the offset rising, so 0.25
					// gives the no overlay 0.5.
					float alpha = 1.0f;
					if (i == 0 && v > 0.5f) {
						alpha = 1.0f - v;
						alpha = alpha * 2;
					} else if (i == 1 && v < 0.5f) {
						alpha = v;
						alpha = alpha * 2;
					}

					if (i == 0) {
						pagerAdapter.centerFragment.setSwipeYesAlpha(alpha);
					} else if (i == 1) {
						pagerAdapter.centerFragment.setSwipeNoAlpha(alpha);
					}

					// An offset of exactly 0 means the pager rests on a page, so both overlays are
					// hidden.
					if (v == 0) {
						pagerAdapter.centerFragment.setSwipeNoAlpha(v);
						pagerAdapter.centerFragment.setSwipeYesAlpha(v);
					}
				}

				@Override
				public void onPageSelected(int i) {
					// Page 0 records direction −1 (yes) and page 2 records +1 (no); landing back
					// on page 1 clears the pending swipe.
					pendingSwipe = (i == 0 || i == 2);
					if (i == 0) {
						lastDirection = -1;
					} else if (i == 2) {
						lastDirection = 1;
					} else {
						lastDirection = 0;
					}

					LogUtils.LOGE(logTag, "onPageSelected: " + pendingSwipe
							+ ", " + lastDirection);
				}

				@Override
				public void onPageScrollStateChanged(int i) {
					// Acts once per settled scroll to a side page, and suppressPageEvent tells a
					// swipe from a button scroll. A swipe submits its decision here, while a
					// button scroll was already submitted in onClick and only clears the flag.
					if (i == ViewPager.SCROLL_STATE_IDLE && pendingSwipe) {
						LogUtils.LOGE(logTag, "onPageScrollStateChanged: "
								+ currentIndex + ", " + suppressPageEvent);
						// Under a match restriction nothing is submitted and the pager scrolls
						// back to the center.
						if (AlertsHandler.getInstance().hasMatchRestriction()) {

							AlertsHandler
									.getInstance()
									.handleRestrictions(getActivity(),
											1,
											"Matching/Match");

							// reset state
							pager.setCurrentItem(1, true);
						} else {
							// Same next-partner check as onClick. Without a next partner the pager
							// recenters, and the no-more dialog or a load-more follows as in
							// onClick.
							if (partners.size() - 1 > currentIndex) {
								if (!suppressPageEvent) {
									// user swiped a page
									selectMaybe.setEnabled(false);
									selectNo.setEnabled(false);
									selectYes.setEnabled(false);

									// disable paging
									pager.setPagingEnabled(false);

									if (lastDirection == -1) {
										// tracker: send button click
										BildkontakteApp
												.getInstance()
												.trackEvent("Match",
														"Slide",
														"Matching/Match/ja");

										// yes
										submitDecision(
												partners.get(currentIndex),
												Decision.YES);
										animateSelection(selectYes);
									} else if (lastDirection == 1) {
										// tracker: send button click
										BildkontakteApp
												.getInstance()
												.trackEvent("Match",
														"Slide",
														"Matching/Match/nein");

										// no
										submitDecision(
												partners.get(currentIndex),
												Decision.NO);
										animateSelection(selectNo);
									}
								} else {
									// user pressed button, reset
									suppressPageEvent = false;
								}
								pendingSwipe = false;
								lastDirection = 0;
							} else {
								// recenter the pager
								pager.setCurrentItem(1, true);

								// no more partners to show
								if (noMorePartners) {
									showNoMoreDialog();
								}

								// try to load more partners
								if (!loadingMore) {
									loadMorePartners();
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Requests the first batch of 20 from offset 0 and replaces the whole list. A non-empty batch
	 * builds the pager, and an empty one shows the no-more dialog straight away.
	 */
	private void loadPartners() {
		requestOffset = 0;
		currentIndex = 0;

		Calls.loadNextPartner(20, 0,
				new ApiCallback<MatchingNextPartnersModel>() {
					@Override
					public void onError(ErrorType errorType,
							RetrofitError retrofitError,
							MatchingNextPartnersModel data) {
						if (errorType == ErrorType.NO_CONNECTION && getActivity() != null) {
							Crouton.showText(getActivity(),
									R.string.dialog_text_no_connection, Style.ALERT);
						}
					}

					@Override
					public void onSuccess(final MatchingNextPartnersModel data,
							boolean cached) {
						// A null nextSubjects keeps the existing list instead of clearing it.
						if (data.nextSubjects != null) {
							partners = new ArrayList<PartnerModel>(
									data.nextSubjects);
						}

						if (partners == null) {
							partners = new ArrayList<PartnerModel>();
						}

						if (!partners.isEmpty()) {
							noMorePartners = false;
							setupPager();
						} else {
							showNoMoreDialog();
						}
					}

					@Override
					public void onDataError(ErrorType errorType,
							BaseModel<MatchingNextPartnersModel> errorResponse) {
						// The no-connection banner follows any data error, but only while nothing
						// has been loaded yet.
						if (partners.isEmpty() && getActivity() != null) {
							Crouton.showText(getActivity(),
									R.string.dialog_text_no_connection, Style.ALERT);
						}
					}
				});
	}

	/**
	 * The offset is the number of loaded partners at or after the current one; for example, 20
	 * loaded with currentIndex 15 gives offset 5. A non-empty result is appended, and an empty or
	 * null one sets noMorePartners. Every outcome clears loadingMore so a later attempt can run.
	 */
	private void loadMorePartners() {
		requestOffset = partners.size() - currentIndex;
		loadingMore = true;

		Calls.loadNextPartner(20, requestOffset,
				new ApiCallback<MatchingNextPartnersModel>() {
					@Override
					public void onSuccess(MatchingNextPartnersModel data,
							boolean cached) {
						if (data != null && data.nextSubjects != null
								&& data.nextSubjects.size() > 0) {
							// add more partners
							noMorePartners = false;
							partners.addAll(data.nextSubjects);
						} else {
							noMorePartners = true;
						}

						loadingMore = false;
					}

					@Override
					public void onError(ErrorType errorType,
							RetrofitError retrofitError,
							MatchingNextPartnersModel data) {
						loadingMore = false;
					}

					@Override
					public void onDataError(ErrorType errorType,
							BaseModel<MatchingNextPartnersModel> errorResponse) {
						loadingMore = false;
					}
				});
	}

	public abstract static class MatchingFragmentChild extends Fragment {
	}

	/**
	 * Returns one of three fixed page fragments: position 0 left, 1 center, 2 right. advancePage
	 * swaps partners into these fragments and jumps back to page 1 instead of adding pages, so the
	 * pager never has more than three.
	 */
	private class MatchingPagerAdapter extends FragmentPagerAdapter {

		public MatchingPagerItemFragment leftFragment = new MatchingPagerItemFragment();
		public MatchingPagerItemFragment rightFragment = new MatchingPagerItemFragment();
		public MatchingPagerItemFragment centerFragment = new MatchingPagerItemFragment();

		public MatchingPagerAdapter(FragmentManager fm) {
			super(fm);
			centerFragment.setActive(true);
		}

		@Override
		public Fragment getItem(int i) {

			LogUtils.LOGE(logTag, "getItem: " + currentIndex);

			// Both side pages get the next partner, wrapping to index 0 when the current one is
			// last. With 3 partners and currentIndex 2, the side pages show partners[0].
			if (i == 0 || i == 2) {
				// send partner to the next but preserve position
				PartnerModel partnerModel = null;
				if (partners != null) {
					partnerModel = partners
							.get(currentIndex + 1 == partners.size() ? 0
									: currentIndex + 1);
				}
				leftFragment.setPartner(partnerModel, i);
				rightFragment.setPartner(partnerModel, i);

				return i == 0 ? leftFragment : rightFragment;
			} else {
				// set current partner without moving side-to-side
				PartnerModel partnerModel = null;
				if (partners != null) {
					partnerModel = partners.get(currentIndex);
				}
				centerFragment.setPartner(partnerModel, i);
			}

			return centerFragment;
		}

		@Override
		public int getCount() {

			// No pages at all until partners are loaded; otherwise there are always 3.
			boolean hasPartners = partners != null && !partners.isEmpty();

			if (hasPartners) {
				return 3;
			}

			return 0;
		}

		/**
		 * Steps currentIndex by one after a decision; swipeDirection −1 means the pager sits on
		 * page 0, +1 on page 2. Example for −1: the visible left page already shows the new
		 * current partner, so the center and the hidden right page are filled first. A posted jump
		 * to page 1 without animation then shows the same partner with no visible change. Only
		 * after the jump is the left page refilled with the following partner.
		 */
		public synchronized void advancePage(final int swipeDirection) {
			// move to the next pager index
			currentIndex = currentIndex + 1;

			// check if there is a next partner
			if (currentIndex + 1 < partners.size()) {

				// send partner to the next
				if (swipeDirection == -1 && getActivity() != null) {

					rightFragment.setPartner(
							partners.get(currentIndex + 1), 2);

					centerFragment
							.setPartner(partners.get(currentIndex), 1);

				} else if (swipeDirection == 1) {

					leftFragment.setPartner(
							partners.get(currentIndex + 1), 0);

					centerFragment.setPartner(
							partners.get(currentIndex), 1);
				}

				if (pager != null) {
					pager.post(new Runnable() {
						@Override
						public void run() {
							if (pager != null) {
								pager.setCurrentItem(1, false);
							}

							if (partners != null) {
								if (swipeDirection == -1) {
									if (leftFragment != null) {
										leftFragment.setPartner(
												partners.get(currentIndex + 1),
												0);
									}
								} else if (swipeDirection == 1) {
									if (rightFragment != null) {
										rightFragment
												.setPartner(
														partners.get(currentIndex + 1),
														2);
									}
								}
							}
						}
					});
				}
			} else {
				// show the last loaded partner in the center
				if (currentIndex < partners.size()) {
					// When no partner follows, the new current one (if loaded) goes straight to
					// the center and the pager animates back.
					centerFragment.setPartner(partners.get(currentIndex), 1);
				}

				// set the pager as is
				if (pager != null) {
					pager.setCurrentItem(1, true);
				}

				if (noMorePartners) {
					showNoMoreDialog();
				}
			}

			// load more partners
			if (!loadingMore && currentIndex + 6 > partners.size()) {
				// Loads ahead once fewer than 6 partners remain from the current one onward; for
				// example, 20 loaded with currentIndex 15 gives 21 > 20.
				loadMorePartners();
			}

			// update title
			if (currentIndex < partners.size()) {
				if (partners.get(currentIndex).partner.isMale()) {
					decisionTitle.setText(R.string.match_matching_description_male);
				} else {
					decisionTitle
							.setText(R.string.match_matching_description_female);
				}
			}

			// re-enable all controls
			selectMaybe.setEnabled(true);
			selectNo.setEnabled(true);
			selectYes.setEnabled(true);
		}

		/**
		 * Used by the error paths to undo a button or swipe scroll without advancing.
		 */
		public void recenterPager() {
			pager.setCurrentItem(1, true);
		}
	}

	/**
	 * The positive button posts a BaseEvent with the show_edit_profile flag set; cancel just
	 * closes the dialog.
	 */
	private void showNoMoreDialog() {
		DialogHandler
				.showCancelableAlert(
						getActivity(),
						R.string.user_matching_matching_no_more_heading,
						R.string.user_matching_matching_no_more_text,
						R.string.dialog_ok,
						R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// open edit profile
									Bundle bundle = new Bundle();
									bundle.putBoolean(
											"show_edit_profile", true);
									EventBus.getDefault()
											.post(new BaseEvent(
													null,
													1364,
													bundle));
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
								}
							}
						});
	}

	/**
	 * Only the cached model changes; this handler does not refresh the page fragments.
	 */
	public void onEventMainThread(CoinsSpentEvent event) {
		LogUtils.LOGE(logTag,
				"[onEventMainThread][CoinsSpentEvent]: refresh page");

		// mark the current partner as unlocked
		if (partners != null && currentIndex < partners.size()) {
			partners.get(currentIndex).isUnlocked = true;
		}
	}

	/**
	 * submitDecision turns these into the server values 1, 2 and 3.
	 */
	private enum Decision {
		YES, NO, MAYBE
	}
}
