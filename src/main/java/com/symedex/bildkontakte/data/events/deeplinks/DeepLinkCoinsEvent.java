/*
 * Deep-link event whose fields all come from the URI parsed by DeepLinkEvent.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.Map;

public class DeepLinkCoinsEvent extends DeepLinkEvent {
    public DeepLinkCoinsEvent(Uri uri, Map parameters) {
        super(uri);
    }
}
