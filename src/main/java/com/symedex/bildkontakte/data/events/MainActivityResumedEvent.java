package com.symedex.bildkontakte.data.events;

/**
 * Used to tell the Other fragments that the main activity has been resumed!
 */
public class MainActivityResumedEvent {

}
