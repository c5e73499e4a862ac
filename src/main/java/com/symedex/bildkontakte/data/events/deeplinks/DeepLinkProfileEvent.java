/*
 * Deep-link event for "profile" links, built by the factory through its (Uri, Map) constructor.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkProfileEvent extends DeepLinkEvent {
    public DeepLinkProfileEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
