/*
 * Deep-link event for "help" links, built by the factory through its (Uri, Map) constructor.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkHelpEvent extends DeepLinkEvent {
    public DeepLinkHelpEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
