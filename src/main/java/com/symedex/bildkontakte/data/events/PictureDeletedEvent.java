/*
 * Holds a picture id in a public field that stays writable.
 */
package com.symedex.bildkontakte.data.events;

public class PictureDeletedEvent {

    public String pictureId;

    public PictureDeletedEvent(String id) {
        this.pictureId = id;
    }

}
