package com.symedex.bildkontakte.data.events;

/**
 * Will be received by certain views which want to open up a dialog where
 * they can edit /  manage their profile photos
 */
public class StartRegisterProfilePhotoUploadEvent {
}
