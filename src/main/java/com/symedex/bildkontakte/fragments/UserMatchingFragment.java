/*
 * Lets the user answer yes, maybe or no about another user, whose data arrives as fragment
 * arguments, and keeps three layouts in step with that answer. newInstance packs the user into
 * arguments, onViewCreated rebuilds the model from them, and bindDecisionState sets texts, fonts,
 * alpha, visibility and clickability from the stored owner decision. Clicks go to decideYes,
 * decideMaybe or decideNo, which check for a match restriction and then send the decision through
 * Calls.decideMatching with code 1, 3 or 2. On success each stores that code in the model,
 * animates the layouts and posts a MatchingDecideEvent. The layouts' clickable flag also works as
 * a lock against a second request while one is running, and data errors may open the limit dialog.
 */
package com.symedex.bildkontakte.fragments;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.events.MatchingDecideEvent;
import com.symedex.bildkontakte.data.events.NewMatchEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.AnimUtils;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class UserMatchingFragment extends Fragment {
    public static final String TAG = LogUtils.makeLogTag(UserMatchingFragment.class);
    /**
     * Set by the view injector in onCreateView and nulled in onDestroyView, so these fields are
     * null outside the view's lifetime. Several callbacks test getView, a layout or the activity
     * before touching them for that reason.
     */
    TextView topQuestionTextView;
    ViewGroup decideNoLayout;
    ViewGroup decideMaybeLayout;
    ViewGroup decideYesLayout;
    ImageView decideYesImageView;
    ImageView decideMaybeImageView;
    TextView decideNoTextView;
    TextView decideMaybeTextView;
    TextView decideYesTextView;

    /**
     * Rebuilt from the arguments on each view creation and then updated in place by the success
     * callbacks. Owner code 1 is yes, 2 is no and 3 is maybe, the same codes sent to the server.
     */
    private UserDataModel userDataModel;

    /**
     * Storing the user as arguments lets the framework hand the same data back when it recreates
     * the fragment. toBundle is called twice here: once for the arguments and once for logging.
     */
    public static UserMatchingFragment newInstance(UserDataModel user) {
        UserMatchingFragment fragment = new UserMatchingFragment();
        fragment.setArguments(user.toBundle());
        BildkontakteApp.logParcelable(user.toBundle());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_matching, container, false);
        // This must happen before onViewCreated, because bindDecisionState reads the injected
        // fields directly.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, a server answer that arrives late sees null layout fields.
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindDecisionState needs both the model and the injected views, so it runs here, after
        // both exist.
        userDataModel = new UserDataModel();
        userDataModel.fromBundle(getArguments());
        bindDecisionState();
    }

    /**
     * Used after a stored yes. No and maybe fade to alpha 0 with duration 500, yes fades to 1
     * while sliding left by its own width, and the yes image pulses to 1.2 times its size only
     * when that slide ends.
     */
    private void playYesDecisionAnimation() {
        // do not process anymore in case that we have no layout
        if (getView() != null) {
            // fade no and maybe layouts
            AnimUtils.fade(decideNoLayout, 0, 500, null);
            AnimUtils.fade(decideMaybeLayout, 0, 500, null);
            // getWidth is read at call time, so a layout that has not been measured yet reports
            // width 0 and gets no shift.
            if (decideYesLayout != null) {
                // show yes layout and shift it left by its width
                AnimUtils.fadeTranslate(decideYesLayout, 1, 500, -decideYesLayout.getWidth(), new AnimUtils.BaseAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // pulse yes image
                        AnimUtils.pulse(decideYesImageView, 1.2f, 200, null);
                    }
                });
            }
        }
    }

    /**
     * Shows a dialog only when the server's error number is 10010; any other data error produces
     * no dialog. The positive button posts a sticky BaseEvent with code 1353, which stays on the
     * bus for subscribers that register later. The negative button and cancel do nothing here.
     */
    private void showMatchingLimitDialog(ErrorType errorType, BaseModel<StateModel> errorModel) {
        if (errorModel.errorNumber == 10010) {
            DialogHandler.showCancelableAlert(getActivity(), R.string.user_matching_matching_limit_reached_heading,
                    R.string.user_matching_matching_limit_reached_text,
                    R.string.user_matching_matching_limit_reached_button_positive,
                    R.string.user_matching_matching_limit_reached_button_negative,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //positive button
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                EventBus.getDefault().postSticky(new BaseEvent(null, 1353));
                            }
                        }
                    });
        }
    }

    /**
     * Picks the question text by gender, using the male text for anyone who is neither male nor
     * female, then sets the layouts from the owner code. In the 1 and 3 branches clickability is
     * left as the layout defines it.
     */
    private void bindDecisionState() {
        if (userDataModel.isMale()) {
            topQuestionTextView.setText(getString(R.string.user_matching_top_question_male));
        } else if (userDataModel.isFemale()) {
            topQuestionTextView.setText(getString(R.string.user_matching_top_question_female));
        } else {
            topQuestionTextView.setText(getString(R.string.user_matching_top_question_male));
        }

        FontUtils.getInst().setRobotoRegular(topQuestionTextView);
        FontUtils.getInst().setRobotoRegular(decideMaybeTextView);
        FontUtils.getInst().setRobotoRegular(decideNoTextView);
        FontUtils.getInst().setRobotoRegular(decideYesTextView);

        // For owner 1 or 3, the chosen option's text becomes the "you have chosen" string with the
        // option's name inserted. The other two options keep their plain labels.
        if (userDataModel.getDecisionOwner() == 1) {
            // INIT LAYERS TO HIS EXACT STATE
            decideYesLayout.setVisibility(View.VISIBLE);
            decideYesLayout.setAlpha(1);
            decideMaybeLayout.setAlpha(1);
            decideNoLayout.setAlpha(1);
            // DESCRIBE HIS DECISION
            decideYesTextView.setText(getString(R.string.user_matching_you_have_chosen, getString(R.string.user_matching_text_yes)));
            decideMaybeTextView.setText(R.string.user_matching_text_maybe);
            decideNoTextView.setText(R.string.user_matching_text_no);
        } else if (userDataModel.getDecisionOwner() == 3) {
            // INIT LAYERS TO HIS EXACT STATE
            decideMaybeLayout.setVisibility(View.VISIBLE);
            decideYesLayout.setAlpha(1);
            decideMaybeLayout.setAlpha(1);
            decideNoLayout.setAlpha(1);
            // DESCRIBE HIS DECISION
            decideMaybeTextView.setText(getString(R.string.user_matching_you_have_chosen, getString(R.string.user_matching_text_maybe)));
            decideYesTextView.setText(R.string.user_matching_text_yes);
            decideNoTextView.setText(R.string.user_matching_text_no);
        } else if (userDataModel.getDecisionOwner() == 2) {
            // DIM YES AND MAYBE
            decideNoLayout.setAlpha(1);
            decideYesLayout.setAlpha(0.3f);
            decideMaybeLayout.setAlpha(0.3f);
            // ACTIVE STATE FOR YES AND MAYBE
            decideYesLayout.setVisibility(View.VISIBLE);
            decideYesLayout.setClickable(true);
            decideMaybeLayout.setVisibility(View.VISIBLE);
            decideMaybeLayout.setClickable(true);
            // DESCRIBE HIS DECISION
            decideNoLayout.setVisibility(View.VISIBLE);
            decideYesTextView.setText(R.string.user_matching_text_yes);
            decideMaybeTextView.setText(R.string.user_matching_text_maybe);
            decideNoTextView.setText(R.string.user_matching_text_no);
        } else {
            // ACTIVE STATE FOR YES MAYBE AND NO
            decideYesLayout.setVisibility(View.VISIBLE);
            decideMaybeLayout.setVisibility(View.VISIBLE);
            decideNoLayout.setVisibility(View.VISIBLE);
            decideYesLayout.setClickable(true);
            decideMaybeLayout.setClickable(true);
        }
    }

    /**
     * Proceeds only while the maybe layout is clickable. Because that flag is cleared for the
     * length of a request, a tap during a request is ignored. There is no owner check, so maybe
     * can replace a stored no.
     */
    void decideMaybe() {
        if (decideMaybeLayout.isClickable()) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Matching/Match/Vielleicht");
            BildkontakteApp.getApplicationInstance().trackScreenView("Matching/Match/Vielleicht");
            // When a match restriction applies, the restriction handler takes over and no request
            // is made; the tracking calls above have already run either way.
            if (AlertsHandler.getInstance().hasMatchRestriction()) {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 1, "Profil/Matching/Match");
            } else {
                // prevent further decisions while the request runs
                decideMaybeLayout.setClickable(false);
                decideYesLayout.setClickable(false);
                // make maybe decision
                Calls.decideMatching(userDataModel.getId(), 3, new ApiCallback<StateModel>() {

                    @Override
                    public void onSuccess(StateModel response, boolean fromCache) {
                        LogUtils.LOGE(TAG, "" + response.state);
                        // we will need to reflect onSuccess
                        userDataModel.setDecisionOwner(3);

                        if (isResumed() && !isRemoving() && getActivity() != null) {
                            // A partner code of 1 or 3 means a maybe here completes a match, so
                            // the match dialog opens before the fades start.
                            if (userDataModel.getDecisionParner() == 1 || userDataModel.getDecisionParner() == 3) {
                                MatchingMatchDialog.newInstance(userDataModel).show(getFragmentManager(), "fragment_matching_match");
                            }
                            // Maybe ends fully visible while the other two fade to 0, unlike no,
                            // which only dims the alternatives.
                            AnimUtils.fade(decideNoLayout, 0, 500, null);
                            AnimUtils.fade(decideYesLayout, 0, 500, null);
                            AnimUtils.fade(decideMaybeLayout, 1, 500, null);
                        }
                        // post event notification for decision point
                        EventBus.getDefault().post(new MatchingDecideEvent(userDataModel.getId(), 3));
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, StateModel errorModel) {
                        // These checks skip the re-enabling once the view is gone, when the layout
                        // fields would be null.
                        if (getActivity() != null && isAdded() && isResumed() && !isRemoving()) {
                            LogUtils.LOGE(TAG, "onError");
                            // re-enable the buttons if the request was not successful
                            decideMaybeLayout.setClickable(true);
                            decideYesLayout.setClickable(true);
                        }
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<StateModel> errorModel) {
                        if (getActivity() != null && isAdded() && isResumed() && !isRemoving()) {
                            LogUtils.LOGE(TAG, "onDataError");
                            // anyway, let user to fallback
                            decideMaybeLayout.setClickable(true);
                            decideYesLayout.setClickable(true);
                            // Unlike onError, a data error carries the server's error model, which
                            // may hold the matching-limit number that opens the dialog.
                            showMatchingLimitDialog(errorType, errorModel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike yes and maybe, this checks no clickable flag and never changes one. Instead it
     * returns whenever any owner decision exists, so no can only be sent as the first decision.
     */
    void decideNo() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Matching/Match/Nein");
        BildkontakteApp.getApplicationInstance().trackScreenView("Matching/Match/Nein");
        if (AlertsHandler.getInstance().hasMatchRestriction()) {
            AlertsHandler.getInstance().handleRestrictions(getActivity(), 1, "Profil/Matching/Match");
        } else {
            // only decide if no decision was made yet
            if (userDataModel.getDecisionOwner() > 0) {
                return;
            }
            // Code 2 is the no decision.
            Calls.decideMatching(userDataModel.getId(), 2, new ApiCallback<StateModel>() {

                @Override
                public void onSuccess(StateModel response, boolean fromCache) {
                    LogUtils.LOGE(TAG, "" + response.state);

                    // we will need to reflect onSuccess
                    userDataModel.setDecisionOwner(2);

                    // dim yes and maybe layouts
                    AnimUtils.fade(decideMaybeLayout, 0.3f, 500, null);
                    // 0.3 is the alpha bindDecisionState gives yes and maybe for owner 2, so a
                    // recreated view shows the same dimmed state.
                    AnimUtils.fade(decideYesLayout, 0.3f, 500, null);

                    // post event notification for decision point
                    EventBus.getDefault().post(new MatchingDecideEvent(userDataModel.getId(), 2));
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, StateModel errorModel) {
                    // A failed no request needs no recovery, because no layout was disabled before
                    // it was sent.
                    LogUtils.LOGE(TAG, "onError");
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<StateModel> errorModel) {
                    LogUtils.LOGE(TAG, "onDataError");
                    showMatchingLimitDialog(errorType, errorModel);
                }
            });
        }
    }

    /**
     * Proceeds only with a live, non-finishing activity and a clickable yes layout. When yes is
     * already stored, the yes image pulses and no request is sent. Otherwise yes and maybe are
     * locked, code 1 is sent, and on success the code is stored, the yes animation plays and
     * events are posted.
     */
    void decideYes() {
        if (getActivity() != null && !getActivity().isFinishing() && decideYesLayout.isClickable()) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Matching/Match/Ja");
            BildkontakteApp.getApplicationInstance().trackScreenView("Matching/Match/Ja");
            if (AlertsHandler.getInstance().hasMatchRestriction()) {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 1, "Profil/Matching/Match");
            } else {
                // we cant modify decision after yes
                if (userDataModel.getDecisionOwner() == 1) {
                    // pulse yes image
                    AnimUtils.pulse(decideYesImageView, 1.2f, 200, null);
                } else {
                    // prevent from user makind more than one decision
                    decideMaybeLayout.setClickable(false);
                    decideYesLayout.setClickable(false);
                    // make yes decision happen
                    Calls.decideMatching(userDataModel.getId(), 1, new ApiCallback<StateModel>() {

                        @Override
                        public void onSuccess(StateModel response, boolean fromCache) {
                            // we will need to reflect onSuccess
                            userDataModel.setDecisionOwner(1);

                            //  play animation
                            playYesDecisionAnimation();

                            // post event notification for decision point
                            if (userDataModel.getDecisionParner() == 1 ||
                                    userDataModel.getDecisionParner() == 3) {
                                // Yes plus a partner yes or maybe is a match; only this path also
                                // posts NewMatchEvent. The dialog is shown only while the
                                // fragment is resumed, as for maybe.
                                if (isResumed() && !isRemoving() && getActivity() != null)
                                    MatchingMatchDialog.newInstance(userDataModel).show(getFragmentManager(), "fragment_matching_match");
                                // This event is posted even when the fragment is not resumed and
                                // the dialog was skipped, and it always comes before the
                                // MatchingDecideEvent.
                                EventBus.getDefault().post(new NewMatchEvent());
                            }
                            // Posted for every successful yes, whether or not it made a match.
                            EventBus.getDefault().post(new MatchingDecideEvent(userDataModel.getId(), 1));
                        }

                        @Override
                        public void onError(ErrorType errorType, RetrofitError error, StateModel errorModel) {
                            // Only the activity is checked here, so each layout is tested for null
                            // separately, because onDestroyView can clear the layouts while the
                            // activity still exists.
                            if (getActivity() != null) {
                                LogUtils.LOGE(TAG, "onError");
                                // re-enable the buttons if the request was not successful
                                if (decideMaybeLayout != null) {
                                    decideMaybeLayout.setClickable(true);
                                }
                                if (decideYesLayout != null) {
                                    decideYesLayout.setClickable(true);
                                }
                            }
                        }

                        @Override
                        public void onDataError(ErrorType errorType, BaseModel<StateModel> errorModel) {
                            // Runs with no activity or lifecycle check. It re-enables both
                            // layouts, each after a null test, so the user can retry, then lets
                            // showMatchingLimitDialog decide whether to show the limit dialog.
                            LogUtils.LOGE(TAG, "onDataError");
                            // re-enable the buttons if the request was not successful
                            if (decideMaybeLayout != null) {
                                decideMaybeLayout.setClickable(true);
                            }
                            if (decideYesLayout != null) {
                                decideYesLayout.setClickable(true);
                            }
                            showMatchingLimitDialog(errorType, errorModel);
                        }
                    });
                }
            }
        }
    }
}
