/*
 * Carries a picture id in a public, non-final field set by the constructor.
 */
package com.symedex.bildkontakte.data.events;

public class ProfilePictureChangedEvent {

    public String pictureId;


    public ProfilePictureChangedEvent(String id)
    {
        this.pictureId = id;
    }

}
