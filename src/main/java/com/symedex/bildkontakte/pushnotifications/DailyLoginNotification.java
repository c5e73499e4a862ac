/*
 * Notification with a fixed text and no fields beyond the base ones.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;

import de.velvetia.bildkontakte.R;

import java.util.Map;

/**
 * A notification saying that the login process is done.
 */
public class DailyLoginNotification extends BildkontakteNotification {
    public DailyLoginNotification() {
        super();
    }

    protected DailyLoginNotification(Map<String, String> data) {
        super(data);
    }

    /**
     * Ignores plurals, so every instance returns the same resource string.
     */
    @Override
    public String getText(Context context, int plurals) {
        return context.getResources().getString(R.string.coins_dialog_login_done_text);
    }
}
