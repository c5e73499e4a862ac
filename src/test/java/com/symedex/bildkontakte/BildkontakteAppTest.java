/*
 * Checks that the app starts from its manifest in the test runtime: the runtime's application is
 * the app's singleton instance, start-up has already created the channel named
 * default_notification_channel, and the deep-link service can parse a profile link right after
 * boot.
 */
package com.symedex.bildkontakte;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;

import com.symedex.bildkontakte.services.DeepLinkingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BildkontakteAppTest extends AppTestBase {

    @Test
    public void appBootsFromTheManifest() {
        BildkontakteApp app = (BildkontakteApp) RuntimeEnvironment.getApplication();
        assertSame(app, BildkontakteApp.getApplicationInstance());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("default_notification_channel"));
        assertNotNull(DeepLinkingService.getInstance().parseAction("bildkontakte://link/profile/42"));
    }
}
