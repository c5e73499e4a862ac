/*
 * Pairs a notification id with its BildkontakteNotification object in one holder. Both fields are
 * final and set only by the constructor, so a receiver reads them directly.
 */
package com.symedex.bildkontakte.data.events;

import com.symedex.bildkontakte.pushnotifications.BildkontakteNotification;

/**
 * Carries a received push notification to in-app subscribers.
 */
public class InAppNotificationEvent {

    public final int notificationId;
    public final BildkontakteNotification notification;

    public InAppNotificationEvent(int notificationId, BildkontakteNotification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

}
