/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics, from
 * play-services-analytics), because the package registry does not serve play-services-analytics-impl.
 * It sends nothing over the network: trackers assemble their hits and hand them to the Logger.
 * Only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final Map<String, Tracker> trackers = new HashMap<>();
    private volatile boolean dryRun;

    private GoogleAnalytics() {
    }

    /**
     * The one instance of the process; the context only identifies the app, which this stand-in
     * needs nothing from.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * In a dry run hits are built but marked as not to be dispatched.
     */
    public void setDryRun(boolean dryRun) {
        // Here the flag only changes the wording of the logged hit, since no hit is sent either
        // way; in Google Analytics a dry run is what keeps hits from being sent.
        this.dryRun = dryRun;
    }

    boolean isDryRun() {
        return dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * One tracker per tracking id ("UA-..."), created on first request.
     */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
