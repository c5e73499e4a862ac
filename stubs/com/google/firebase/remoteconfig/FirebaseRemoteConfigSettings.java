/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings),
 * because the package registry does not serve firebase-config. The app builds it with no options, so
 * it carries none; only the members the app calls.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
