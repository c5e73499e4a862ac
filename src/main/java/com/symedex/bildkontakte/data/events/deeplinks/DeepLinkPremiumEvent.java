/*
 * Deep-link event for "premium" links, built by the factory through its (Uri, Map) constructor.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkPremiumEvent extends DeepLinkEvent {
    public DeepLinkPremiumEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
