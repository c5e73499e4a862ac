/*
 * Handles the deep link whose path is exactly tip/email by showing a cancelable alert on the app's
 * current activity. The alert's second button stages a ChangeEmailFragment and asks, through the
 * event bus, for BaseFragmentContainerActivity to be started. The path is fixed, so nothing is
 * read from the link and the same two segments are always produced when one is built.
 */
package com.symedex.bildkontakte.services.deeplinkactions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.StartActivityEvent;
import com.symedex.bildkontakte.fragments.ChangeEmailFragment;
import com.symedex.bildkontakte.services.DeepLinkingService;
import com.symedex.bildkontakte.ui.DialogHandler;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EmailConfirmationTipAction extends DeepLinkingService.Action {

    public static boolean canHandleData(List<String> pathSegments, Set<String> paramNames) {
        // Needs exactly these two segments: tip/email/x does not match, while tip/email matches
        // whatever query parameters come with it.
        return pathSegments.size() == 2 &&  pathSegments.get(0).equals("tip")
                                        &&  pathSegments.get(1).equals("email");
    }

    public EmailConfirmationTipAction() {}

    /**
     * Nothing to read here, because canHandleData already required the fixed path.
     */
    @Override
    public void setPathSegments(List<String> pathSegments) {

    }

    @Override
    public List<String> getPathSegments() {
        List<String> segments = new ArrayList<>();
        segments.add("tip");
        segments.add("email");
        return segments;
    }

    @Override
    public void perform() {
        Activity activity = BildkontakteApp.getApplicationInstance().getCurrentActivity();
        // No dialog is tried when no activity is current or the current one is finishing;
        // showCancelableAlert repeats the same check.
        if (activity != null && ! activity.isFinishing()) {
            DialogHandler.showCancelableAlert(activity, R.string.alert_email_title,
                    R.string.alert_email_text,
                    R.string.dialog_ok, R.string.alert_email_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // One listener gets both buttons. Only the negative one, labelled with
                            // alert_email_button, leads on; the OK button just closes the dialog.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // The fragment is set before the start request is posted, so it is
                                // in place before the activity that the event asks for comes up.
                                BaseFragmentContainerActivity.setPendingFragment(new ChangeEmailFragment());
                                Intent emailIntent = new Intent(BildkontakteApp.getContext(), BaseFragmentContainerActivity.class);
                                EventBus.getDefault().post(new StartActivityEvent(emailIntent));
                            }
                        }
                    }
            );
        }

    }

}
