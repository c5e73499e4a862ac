package com.symedex.bildkontakte.data.events;

/**
 * Internal event.
 * Indicates that we probably found an fake upload
 */
public class AuthenticityCheckEvent {

}
