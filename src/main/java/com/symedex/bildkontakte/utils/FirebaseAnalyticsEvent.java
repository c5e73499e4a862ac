/*
 * Collects an event name and typed parameters in a Builder and fixes them into an event that holds
 * its own Bundle. The event logs them through a FirebaseAnalytics instance when log() is called.
 * Each log() call sends the same name and parameters again, so logging twice records two identical
 * events.
 */
package com.symedex.bildkontakte.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * One Firebase Analytics event: a name and its parameters, logged through FirebaseAnalytics.
 *
 * <pre>
 * FirebaseAnalyticsEvent.Builder.with(context)
 *         .event("element_clicked")
 *         .set("field", "login_login")
 *         .create()
 *         .log();
 * </pre>
 */
public class FirebaseAnalyticsEvent {

    private final FirebaseAnalytics analytics;
    private final String name;
    private final Bundle parameters;

    private FirebaseAnalyticsEvent(FirebaseAnalytics analytics, String name, Bundle parameters) {
        this.analytics = analytics;
        this.name = name;
        this.parameters = parameters;
    }

    public void log() {
        analytics.logEvent(name, parameters);
    }

    public static class Builder {

        private final FirebaseAnalytics analytics;
        private String name;
        private final Bundle parameters = new Bundle();

        private Builder(FirebaseAnalytics analytics) {
            this.analytics = analytics;
        }

        public static Builder with(FirebaseAnalytics analytics) {
            return new Builder(analytics);
        }

        public static Builder with(Context context) {
            // FirebaseAnalytics.getInstance returns the app-wide instance, so builders made from
            // different contexts log to the same place.
            return new Builder(FirebaseAnalytics.getInstance(context));
        }

        /**
         * The name stays null until this is called; the last call wins.
         */
        public Builder event(String name) {
            this.name = name;
            return this;
        }

        /**
         * Firebase takes text and number parameters; a later value for the same key replaces the
         * earlier one.
         */
        public Builder set(String key, String value) {
            parameters.putString(key, value);
            return this;
        }

        public Builder set(String key, long value) {
            // Stored as a long parameter; int arguments widen to this overload.
            parameters.putLong(key, value);
            return this;
        }

        public Builder set(String key, double value) {
            // Float arguments widen to this overload and are sent as doubles.
            parameters.putDouble(key, value);
            return this;
        }

        /**
         * Firebase has no boolean parameters: the value is sent as "true" or "false".
         */
        public Builder set(String key, boolean value) {
            parameters.putString(key, Boolean.toString(value));
            return this;
        }

        /**
         * The event gets its own copy of the parameters, so the builder can go on to make others.
         */
        public FirebaseAnalyticsEvent create() {
            return new FirebaseAnalyticsEvent(analytics, name, new Bundle(parameters));
        }
    }
}
