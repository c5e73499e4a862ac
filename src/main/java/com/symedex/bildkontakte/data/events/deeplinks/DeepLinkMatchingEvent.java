/*
 * Deep-link event for "matching" links, built by the factory through its (Uri, Map) constructor.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkMatchingEvent extends DeepLinkEvent {
    public DeepLinkMatchingEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
