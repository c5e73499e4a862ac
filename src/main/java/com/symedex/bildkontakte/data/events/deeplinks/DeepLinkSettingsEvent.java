/*
 * Deep-link event for "settings" links, built by the factory through its (Uri, Map) constructor.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkSettingsEvent extends DeepLinkEvent {
    public DeepLinkSettingsEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
