/*
 * Immutable holder of one image Uri, which subscribers read through getUri.
 */
package com.symedex.bildkontakte.data.events;

import android.net.Uri;

/**
 * Posted when a photo was taken or picked; uri points at the image to edit and upload.
 */
public class PhotoImportEvent {

    private final Uri uri;

    public PhotoImportEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
