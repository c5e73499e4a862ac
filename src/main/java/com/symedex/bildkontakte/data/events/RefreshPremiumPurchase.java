package com.symedex.bildkontakte.data.events;

/**
 * A UI event that lets the application reload the premium purchase state.
 */
public class RefreshPremiumPurchase {

}
