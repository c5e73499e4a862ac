/*
 * Shows a dialog about one partner and lets the user start a conversation with them or go back.
 * `newInstance` copies the partner's data from a `UserDataModel` into the fragment arguments.
 * `onViewCreated` reads that data back into fields, binds the views, sets fonts, picks the
 * gendered text and loads the partner image. The write button's click ends in `startConversation`,
 * which closes the dialog and then shows a restriction or premium dialog or posts an event that
 * opens the conversation. Opening and closing are tracked in `onResume` and `onPause`.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;


public class MatchingMatchDialog extends DialogFragment {

    /**
     * Argument keys: `newInstance` writes each one and `loadArguments` reads it back, so both
     * sides must use the same constant.
     */
    private static final String ARG_PARTNER_GENDER = "arg_partner_gender";
    private static final String ARG_PARTNER_IMAGE = "arg_partner_image";
    private static final String ARG_PARTNER_VIP = "arg_partner_vip";
    private static final String ARG_PARTNER_PREMIUM = "arg_partner_premium";
    private static final String ARG_PARTNER_NICKNAME = "arg_partner_nickname";
    private static final String ARG_PARTNER_ID = "arg_partner_id";
    private static final String ARG_PARTNER_ACCOUNT_STATE = "arg_partner_account_state";
    private static final String ARG_PARTNER_ONLINE_STATE = "arg_partner_online_state";

    /**
     * Partner data copied out of the arguments; the fields are empty until `onViewCreated` calls
     * `loadArguments`.
     */
    private String partnerGender;
    private String partnerImage;
    private boolean partnerVip;
    private boolean partnerPremium;
    private String partnerNickname;
    private int partnerId;
    private int partnerAccountState;
    private String partnerOnlineState;

    /**
     * Package-private so the injector can assign them; they are null until `ButterKnife.inject`
     * runs.
     */
    ImageView userProfilePic;
    TextView title;
    TextView text;
    TextView decisionOwn;
    TextView decisionPartner;
    Button writeButton;
    TextView backLink;

    /**
     * The partner data goes into the arguments bundle rather than fields so it is still there when
     * the system rebuilds the fragment.
     */
    public static final MatchingMatchDialog newInstance(UserDataModel user) {

        Bundle args = new Bundle();
        args.putString(ARG_PARTNER_GENDER, user.getGender());
        args.putString(ARG_PARTNER_IMAGE, user.getImage());
        args.putBoolean(ARG_PARTNER_VIP, user.isVip());
        // Premium is stored as a flag, true only for the value 1; a premium value of 0 or 2 gives
        // false.
        args.putBoolean(ARG_PARTNER_PREMIUM, user.getPremium() == 1);
        args.putString(ARG_PARTNER_NICKNAME, user.getNickname());
        args.putInt(ARG_PARTNER_ID, user.getId());
        args.putInt(ARG_PARTNER_ACCOUNT_STATE, user.getAccountState());
        // The online state is kept as its string form and passed on unchanged as `partnerStatus`.
        args.putString(ARG_PARTNER_ONLINE_STATE, user.getOnlineState().toString());

        MatchingMatchDialog dialog = new MatchingMatchDialog();
        dialog.setArguments(args);

        BildkontakteApp.logParcelable(dialog.getArguments());

        return dialog;

    }

    /**
     * Keys missing from the bundle give Bundle's defaults: null for strings, false for flags and 0
     * for ints.
     */
    private void loadArguments() {
        Bundle args = getArguments();

        partnerGender = args.getString(ARG_PARTNER_GENDER);
        partnerImage = args.getString(ARG_PARTNER_IMAGE);
        partnerVip = args.getBoolean(ARG_PARTNER_VIP);
        partnerPremium = args.getBoolean(ARG_PARTNER_PREMIUM);
        partnerNickname = args.getString(ARG_PARTNER_NICKNAME);
        partnerId = args.getInt(ARG_PARTNER_ID);
        partnerAccountState = args.getInt(ARG_PARTNER_ACCOUNT_STATE);
        partnerOnlineState = args.getString(ARG_PARTNER_ONLINE_STATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CoinsSpendingHandler.getInstance().refreshCredits(null);

        return inflater.inflate(R.layout.dialog_matching_match, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause logs a Close, so backgrounding the app while the dialog is up also counts as
        // a close.
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Layer", "Close", MAIN_GA_CATEGORY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs a screen view and an Open, including a return from the background.
        BildkontakteApp.getApplicationInstance().trackScreenView(MAIN_GA_CATEGORY);
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Layer", "Open", MAIN_GA_CATEGORY);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Must run before anything below reads the partner fields.
        loadArguments();

        // Fills the view fields; `applyFonts` and the gender text below would hit null fields
        // without it.
        ButterKnife.inject(this, v);

        applyFonts();

        // Only the exact value "m" switches to the male text; any other gender, null included,
        // keeps the text set in the layout.
        if ("m".equals(partnerGender)) {
            decisionPartner.setText(R.string.matching_match_dialog_partner_decision_male);
        }

        UIUtils.loadImage(getActivity(), userProfilePic, partnerImage);

        // Tapping outside neither finishes the activity nor cancels the dialog, so the two buttons
        // are the way out.
        getActivity().setFinishOnTouchOutside(false);

        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set; the dialog's content is not
        // set yet at this point, so the title bar can still be removed.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    public void applyFonts() {
        FontUtils.getInst().setRobotoMedium(title);
        FontUtils.getInst().setRobotoLight(text);
        FontUtils.getInst().setRobotoLight(decisionOwn);
        FontUtils.getInst().setRobotoLight(decisionPartner);
        FontUtils.getInst().setRobotoMedium(writeButton);
        FontUtils.getInst().setRobotoLight(backLink);
    }

    /**
     * Tracks the click and dismisses the dialog first, then takes one branch. A VIP partner under
     * a write restriction gets the restriction handling with code 2. Otherwise a VIP and premium
     * partner, when no alert is visible, gets the premium-needed dialog. Every other case posts
     * event 1352 carrying the conversation extras.
     */
    void startConversation() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", MAIN_GA_CATEGORY + '/' + NACHRICHTEN_SCHREIBEN_GA_LABEL);

        dismiss();

        if (AlertsHandler.getInstance().hasWriteMsgRestriction() && partnerVip) {
            AlertsHandler.getInstance().handleRestrictions(getActivity(), 2, MAIN_GA_CATEGORY + '/' + NACHRICHTEN_SCHREIBEN_GA_LABEL);
        }
        else if (AlertsHandler.getInstance().isNoVisibleAlert() && partnerVip && partnerPremium) {
            AlertsHandler.getInstance().showPremiumNeededDialog(getActivity());
        }
        else {
            Bundle extras = new Bundle();

            // The id joins the own user id and the partner id with a dash; for example, own id 17
            // and partner 42 give "17-42".
            String conversationId = ProfileHandler.getInstance().getUserId() + "-" + partnerId;

            extras.putString("conversationId", conversationId);
            extras.putString("partnerName", partnerNickname);
            extras.putInt("partnerId", partnerId);
            extras.putInt("partnerAccountState", partnerAccountState);
            extras.putString("partnerPhoto", partnerImage);
            extras.putString("partnerStatus", partnerOnlineState);
            extras.putBoolean("partnerVip", partnerVip);
            extras.putBoolean("SWITCH_MESSAGING_TAB", true);


            // `conversationCount` is only added when the own user data is loaded; otherwise
            // receivers find no such key.
            if (ProfileHandler.getInstance().getUserData() != null) {
                extras.putInt("conversationCount", ProfileHandler.getInstance().getUserData().getConversationCount());
            }

            EventBus.getDefault().post(new BaseEvent(null, 1352, extras));
        }
    }

    /**
     * Dismisses without a click event of its own; the Close from `onPause` is still logged.
     */
    void onBackLinkClicked() {
        getDialog().dismiss();
    }

    /**
     * Used alone as the screen and layer category, and joined with a slash to the label for the
     * button click, as in "Matching/DuHastEinMatch/NachrichtSchreiben".
     */
    private static final String MAIN_GA_CATEGORY = "Matching/DuHastEinMatch";
    private static final String NACHRICHTEN_SCHREIBEN_GA_LABEL = "NachrichtSchreiben";
}
