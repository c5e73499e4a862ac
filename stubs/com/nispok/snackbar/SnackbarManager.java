/*
 * Stand-in for nispok Snackbar's SnackbarManager (com.nispok.snackbar.SnackbarManager), because the
 * served com.nispok:snackbar 2.11.0 calls the old android.support library (absent here) every time a
 * snackbar is shown. show() hands the snackbar to material's Snackbar on the main thread; material's
 * own manager replaces a snackbar still showing. Only the members the app calls.
 */
package com.nispok.snackbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SnackbarManager {
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private SnackbarManager() {
    }

    /**
     * Shows the snackbar over the activity's content, unless the activity is finishing by the time
     * the main thread gets to it.
     */
    public static void show(final Snackbar snackbar, final Activity activity) {
        MAIN_THREAD.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    snackbar.showOn(activity.findViewById(android.R.id.content));
                }
            }
        });
    }
}
