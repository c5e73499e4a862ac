/*
 * Deep-link event for "firstRow" links, built by the factory through its (Uri, Map) constructor.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkFirstRowEvent extends DeepLinkEvent {
    public DeepLinkFirstRowEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
