/*
 * Has no fields; the event's type is its whole message.
 */
package com.symedex.bildkontakte.data.events;

public class SettingsProfileVisitorsEvent {

    public SettingsProfileVisitorsEvent() {
    }

}
