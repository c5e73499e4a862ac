/*
 * Carries the name of an enabled profile picture from the push data through the Bundle round trip.
 * Display behaviour comes entirely from the base class.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.os.Bundle;

import java.util.Map;

public class ProfilePictureEnabledNotification extends BildkontakteNotification {
    protected String imageName;

    public ProfilePictureEnabledNotification() {

    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);

        // The key must match the one used in writeToBundle; the value is null when the key is
        // absent.
        imageName = bundle.getString("imageName");
    }

    @Override
    public Bundle writeToBundle() {
        Bundle bundle = super.writeToBundle();
        bundle.putString("imageName", imageName);
        return bundle;
    }

    protected ProfilePictureEnabledNotification(Map<String, String> data) {
        super(data);

        imageName = parseString(data, "imageName");
    }

}
