/*
 * Carries any payload plus a flag. The one-argument constructor leaves the flag at its default of
 * false.
 */
package com.symedex.bildkontakte.data.events;

public class UserDataAlertEvent {
    private Object data;
    private boolean flag;

    public UserDataAlertEvent(Object data) {
        this.data = data;
    }

    public UserDataAlertEvent(Object data, boolean flag) {
        this.data = data;
        this.flag = flag;
    }

    public Object getData() {
        return data;
    }

    public boolean getFlag() {
        return flag;
    }

}
