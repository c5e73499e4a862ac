/*
 * Catches the install-referrer broadcast and extracts the promoter value from its referrer string.
 * It keeps that value in a lazily created persistent setting, which getGew reads and deleteGew
 * clears. parseGew does the parsing: it URL-decodes, splits into parameters and takes the first
 * non-empty value under the key.
 */
package com.symedex.bildkontakte.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Receives the Play Store's com.android.vending.INSTALL_REFERRER broadcast after an install and
 * keeps the promoter value "gew" of the referrer (e.g. "utm_source=partner&gew=4711", usually
 * URL-encoded). RegistrationHandler sends it along with the registration and deletes it then.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String EXTRA_REFERRER = "referrer";
    private static final String GEW_PARAMETER = "gew";

    private static PersistentStorage.String gewSetting;

    /**
     * Kept across logouts: it belongs to the installation, not to an account.
     */
    private static synchronized PersistentStorage.String getGewSetting() {
        if (gewSetting == null) {
            gewSetting = new PersistentStorage.String(PersistentStorage.ClearSetting.Keep, "install_referrer_gew", null);
        }
        return gewSetting;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, or a null intent, leave the stored value untouched.
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        String gew = parseGew(intent.getStringExtra(EXTRA_REFERRER));
        // A referrer without the value does not erase one already stored.
        if (gew != null) {
            getGewSetting().set(gew);
        }
    }

    /**
     * The stored promoter value, or null when the install came without one.
     */
    public static String getGew() {
        return getGewSetting().get();
    }

    public static void deleteGew() {
        getGewSetting().remove();
    }

    /**
     * The value of the "gew" parameter of a referrer query string, or null if there is none or it
     * is empty.
     */
    static String parseGew(String referrer) {
        if (referrer == null) {
            return null;
        }
        // E.g. "utm_source%3Dpartner%26gew%3D4711" decodes to "utm_source=partner&gew=4711"; the
        // parameter "gew=4711" then yields "4711".
        String decoded = decode(referrer);
        for (String parameter : decoded.split("&")) {
            int separator = parameter.indexOf('=');
            // separator > 0 skips parts with no name ("=x") and parts without "="; only the first
            // matching parameter counts.
            if (separator > 0 && GEW_PARAMETER.equals(parameter.substring(0, separator).trim())) {
                // The value is decoded once more and trimmed; "gew=  " gives null.
                String value = decode(parameter.substring(separator + 1)).trim();
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    private static String decode(String value) {
        try {
            // URLDecoder also turns + into a space; malformed input such as a lone "%" comes back
            // unchanged instead of failing.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
