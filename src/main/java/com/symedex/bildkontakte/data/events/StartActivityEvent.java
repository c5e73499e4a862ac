package com.symedex.bildkontakte.data.events;

import android.content.Intent;

/**
 * Carries an intent through the event bus so that a subscriber with a suitable
 * context can start the activity.
 */
public class StartActivityEvent {

    /**
     * Intent to start; the subscriber supplies the context.
     */
    public final Intent intent;

    public StartActivityEvent(Intent intent) {
        this.intent = intent;
    }

}
