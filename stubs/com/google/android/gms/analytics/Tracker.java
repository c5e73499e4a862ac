/*
 * Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics.Tracker), because the
 * package registry does not serve play-services-analytics-impl. It keeps its fields ("&uid", the
 * screen name ...) and merges them into every hit it is given; the hit is logged, never sent.
 * Only the members the app calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    /**
     * Sets a field for this and every later hit; a null value removes it.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /**
     * Builds the hit from this tracker's fields and the given parameters (which win on the same key).
     * This stand-in has no transport, so the hit only goes to the Logger.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new TreeMap<>(fields);
        }
        hit.putAll(params);
        // The hit is logged only at verbose level, so at the Logger's starting level 2 nothing
        // shows until setLogLevel(0) is called; Google Analytics sends hits whatever the log
        // level.
        analytics.getLogger().verbose((analytics.isDryRun() ? "Dry run hit (not sent): " : "Hit (not sent): ") + hit);
    }
}
