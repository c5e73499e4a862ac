package com.symedex.bildkontakte.data.events;

import android.net.NetworkInfo;

/**
 * Fires an event if network state has changed.
 */
public class NetworkStateChangedEvent {

    /**
     * Connectivity flag kept separately from the detailed network state.
     */
    public final boolean connected;
    /**
     * Detailed Android network state at the moment of the change.
     */
    public final NetworkInfo.State state;

    public NetworkStateChangedEvent(boolean connected, NetworkInfo.State state) {
        this.connected = connected;
        this.state = state;
    }


}
