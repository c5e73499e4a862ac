/*
 * Stand-in for Google Analytics v4's Logger (com.google.android.gms.analytics.Logger), because the
 * package registry does not serve play-services-analytics-impl. It writes to android.util.Log under
 * the tag "GAv4"; levels are 0 verbose, 1 info, 2 warning, 3 error. Only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    private static final String TAG = "GAv4";
    private static final int VERBOSE = 0;
    private static final int WARNING = 2;

    private volatile int logLevel = WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void verbose(String message) {
        if (logLevel <= VERBOSE) {
            Log.v(TAG, message);
        }
    }
}
