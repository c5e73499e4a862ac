/*
 * Shows one hint card whose kind comes from the "type_key" argument and reacts when the card is
 * tapped. onCreateView inflates the layout, binds views through the injector, applies fonts, reads
 * the type and fills title, description and icon through bindTip. A tap reaches handleTipClick
 * through onTipClicked. Depending on the type, it posts a BaseEvent on the default EventBus, shows
 * an email dialog, or opens a web address. The type must be in the arguments before the view is
 * created; TopMessagesContainerFragment puts it there in addMessage.
 */
package com.symedex.bildkontakte.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class TopMessageFragment extends Fragment {

    /**
     * Kinds of hint; a value travels in the argument bundle as a Serializable under "type_key".
     */
    public enum TopMessageType {
        PROFILE_PHOTO, EMAIL_CHECK, SEARCH_OTHERS, MATCH_PLAY, PROFILE_DATA, OPEN_INVOICE;
    }

    /**
     * Filled in onCreateView for bindTip; handleTipClick reads the type from the arguments again
     * instead of this field.
     */
    private TopMessageType messageType;

    /**
     * Package-private so the generated injector can assign these five views; they are null outside
     * the time a view exists.
     */
    TextView tipTitle;
    TextView tipDescription;
    ImageView tipImage;
    View tipContainer;
    View tipDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_message, container, false);
        ButterKnife.inject(this,rootView);
        FontUtils.getInst().setRobotoMedium(tipTitle);
        FontUtils.getInst().setRobotoLight(tipDescription);
        // The arguments must hold a TopMessageType under "type_key"; a missing bundle throws here,
        // and a missing value makes the switch in bindTip throw a NullPointerException.
        this.messageType = (TopMessageType) getArguments().getSerializable("type_key");
        bindTip(messageType);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Each case loads a title, a description and an icon from resources. Only OPEN_INVOICE also
     * swaps the container and divider backgrounds, so the other types keep the layout's default
     * look.
     */
    public void bindTip(TopMessageType type) {
        switch(type) {
            case PROFILE_PHOTO:
                tipTitle.setText(getResources().getString(R.string.hint_profile_picture_title));
                tipDescription.setText(getResources().getString(R.string.hint_profile_picture_description));
                tipImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hintbox_picupload));
                break;
            case SEARCH_OTHERS:
                tipTitle.setText(getResources().getString(R.string.hint_search_title));
                tipDescription.setText(getResources().getString(R.string.hint_search_description));
                tipImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hintbox_search));
                break;
            case MATCH_PLAY:
                tipTitle.setText(getResources().getString(R.string.hint_matching_play_title));
                tipDescription.setText(getResources().getString(R.string.hint_matching_play_description));
                tipImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hintbox_matching));
                break;
            case PROFILE_DATA:
                tipTitle.setText(getResources().getString(R.string.hint_profile_data_title));
                tipDescription.setText(getResources().getString(R.string.hint_profile_data_description));
                tipImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hintbox_profile));
                break;
            case EMAIL_CHECK:
                tipTitle.setText(getResources().getString(R.string.hint_email_title));
                tipDescription.setText(getResources().getString(R.string.hint_email_description));
                tipImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hintbox_mailconfirm));
                break;
            case OPEN_INVOICE:
                tipTitle.setText(getResources().getString(R.string.alert_chargeback_title));
                tipDescription.setText(getResources().getString(R.string.alert_chargeback_text));
                tipImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hintbox_important));
                // The alert look is applied only on this path, which marks an open invoice apart
                // from the ordinary tips.
                tipContainer.setBackgroundResource(R.drawable.top_message_important_bg);
                tipDivider.setBackgroundResource(R.color.top_message_important_background_line);
                break;
        }
    }

    /**
     * Package-private entry point called by the injector's click listener.
     */
    void onTipClicked() {
        handleTipClick();
    }

    public void handleTipClick() {
        // Reads the type from the arguments, so the result matches the type used when the card was
        // bound.
        TopMessageType type = (TopMessageType) getArguments().getSerializable("type_key");
        switch(type) {
            case PROFILE_PHOTO:
                // PROFILE_PHOTO and PROFILE_DATA post the same code 1338 and differ only in the
                // Integer payload, 0 or 1. SEARCH_OTHERS and MATCH_PLAY post a String payload with
                // their own codes.
                EventBus.getDefault().post(new BaseEvent(Integer.valueOf(0), 1338));
                break;
            case SEARCH_OTHERS:
                EventBus.getDefault().post(new BaseEvent("Search", 1345));
                break;
            case MATCH_PLAY:
                EventBus.getDefault().post(new BaseEvent("Matching", 1349));
                break;
            case PROFILE_DATA:
                EventBus.getDefault().post(new BaseEvent(Integer.valueOf(1), 1338));
                break;
            case EMAIL_CHECK:
                // The dialog needs a host activity; a detached fragment skips the tap.
                if (getActivity() != null) {
                    DialogHandler.showCancelableAlert(getActivity(), R.string.alert_email_title, R.string.alert_email_text, R.string.dialog_ok, R.string.alert_email_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the negative button opens the change email screen, and only
                            // while this card is still visible and not being removed. The
                            // ChangeEmailFragment is handed over through the static setter before
                            // the container activity is started.
                            if (which == DialogInterface.BUTTON_NEGATIVE && isVisible() && !isRemoving()) {
                                BaseFragmentContainerActivity.setPendingFragment(new ChangeEmailFragment());
                                Intent intent = new Intent(BildkontakteApp.getContext(), BaseFragmentContainerActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;
            case OPEN_INVOICE:
                if (getActivity() != null) {
                    // The address comes from the bk_url string resource and is opened with
                    // ACTION_VIEW by whatever app handles it.
                    String url = getActivity().getResources().getString(R.string.bk_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getActivity().startActivity(i);
                }
                break;
        }
    }

    /**
     * Reads the text of the bound title view, so it works only while this page's view exists; the
     * container uses it for tracking.
     */
    public String getTipTitle() {
        return tipTitle.getText().toString();
    }
}
