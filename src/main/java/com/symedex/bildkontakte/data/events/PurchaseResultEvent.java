package com.symedex.bildkontakte.data.events;

/**
 * Signals a finished purchase transaction to whoever is interested.
 */
public class PurchaseResultEvent {

    /**
     * Signal only; the purchase outcome is not carried here.
     */
    public PurchaseResultEvent() {

    }

}
