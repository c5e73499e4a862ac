/*
 * Builds one multi-line message for an activity result and sends it to LogUtils.LOGD, but only in
 * debug builds.
 */
package com.symedex.bildkontakte.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Debugging aids for debug builds (ServerProfile.isDebugBuild); in other builds they do nothing.
 */
public class DebugExtras {

    private static final String TAG = "DebugExtras";

    /**
     * Logs every activity result the activity receives (request code, result code, the returned
     * intent with its extras), to follow the camera, gallery, purchase and terms flows.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!ServerProfile.isDebugBuild()) {
            return;
        }
        // Starts like "SomeActivity: result of request 5, code -1"; -1 is Activity.RESULT_OK and 0
        // is RESULT_CANCELED.
        StringBuilder message = new StringBuilder()
                .append(activity.getClass().getSimpleName())
                .append(": result of request ").append(requestCode)
                .append(", code ").append(resultCode);
        // With no intent only the codes are logged; otherwise the intent's URI form follows, then
        // one indented line per extra.
        if (data != null) {
            message.append(", ").append(data.toUri(0));
            Bundle extras = data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    message.append("\n  ").append(key).append(" = ").append(extras.get(key));
                }
            }
        }
        LogUtils.LOGD(TAG, message.toString());
    }
}
