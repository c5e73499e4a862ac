/*
 * Carries no data; the event's arrival alone is the signal.
 */
package com.symedex.bildkontakte.data.events;

public class NewMatchEvent {

    public NewMatchEvent() {

    }

}
