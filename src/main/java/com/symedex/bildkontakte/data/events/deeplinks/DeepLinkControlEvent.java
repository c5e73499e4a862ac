/*
 * Deep-link event that also keeps the "referrer" entry of the passed parameters map, or null when
 * the map has no such key.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkControlEvent extends DeepLinkEvent {
    public final String referrer;

    public DeepLinkControlEvent(Uri uri, Map parameters) {
        super(uri);
        if (parameters.containsKey("referrer")) {
            referrer = (String) parameters.get("referrer");
        } else {
            referrer = null;
        }
    }
}
