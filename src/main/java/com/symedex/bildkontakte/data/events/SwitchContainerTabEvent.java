package com.symedex.bildkontakte.data.events;

/**
 * Used to remote control the tab host containing the main tabs.
 */
public class SwitchContainerTabEvent {

    /**
     * Index of the tab to switch to.
     */
    public final int tab;

    public SwitchContainerTabEvent(int tab) {
        this.tab = tab;
    }

}
