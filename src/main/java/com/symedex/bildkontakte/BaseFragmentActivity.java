/*
 * Base AppCompat activity that queues in-app notification events and shows them one by one as
 * snackbars, about three seconds apart. onEventMainThread(InAppNotificationEvent) appends to
 * pendingNotifications and starts notificationDispatcher when no chain is running. The dispatcher
 * shows the head, removes it and reposts itself through handler until the queue is empty.
 * Conversation resume and pause events keep activeConversations current, so message notifications
 * for an open conversation are dropped; orientation and permission forwarding match BaseActivity.
 */
package com.symedex.bildkontakte;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;

import androidx.appcompat.app.AppCompatActivity;

import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.events.ConversationPauseEvent;
import com.symedex.bildkontakte.data.events.ConversationResumeEvent;
import com.symedex.bildkontakte.data.events.InAppNotificationEvent;
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotification;
import com.symedex.bildkontakte.pushnotifications.MessageNotification;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import de.velvetia.bildkontakte.R;

import java.util.LinkedList;
import java.util.List;

public class BaseFragmentActivity
        extends AppCompatActivity
{

    /**
     * Waiting notifications in arrival order; read and changed only while holding
     * notificationLock.
     */
    private List<InAppNotificationEvent> pendingNotifications = new LinkedList<>();
    private long nextNotificationTime = 0;
    private final Object notificationLock = new Object();
    /**
     * True from the first dispatcher run until a run finds the queue empty; keeps a second
     * dispatch chain from starting.
     */
    boolean notificationShowing = false;
    /**
     * Created on first use inside the dispatcher; the no-argument Handler binds to the looper of
     * the thread running it, which is the main thread when the chain is started from the event
     * handler.
     */
    Handler handler;
    /**
     * Example: three events arriving together are shown at about 0, 3 and 6 seconds; the run at
     * about 9 seconds finds the queue empty and clears notificationShowing.
     */
    Runnable notificationDispatcher = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (notificationLock)
            {
                notificationShowing = true;
                if (pendingNotifications.size() > 0)
                {
                    showInAppNotification(pendingNotifications.get(0));
                    pendingNotifications.remove(0);
                    nextNotificationTime = System.currentTimeMillis() + 3000;

                    // Always about 3000 ms, less only by the milliseconds elapsed between the two
                    // clock reads.
                    long interval = nextNotificationTime - System.currentTimeMillis();
                    if (handler == null)
                    {
                        handler = new Handler();
                    }
                    handler.postDelayed(this, interval);
                }
                else
                {
                    notificationShowing = false;
                }
            }
        }

    };

    /**
     * Conversation id to true while that conversation is resumed and false after it is paused; ids
     * never seen are absent.
     */
    private SparseBooleanArray activeConversations = new SparseBooleanArray();

    private void showInAppNotification(final InAppNotificationEvent event)
    {
        if (event.notification instanceof MessageNotification)
        {
            int userId = ((MessageNotification) event.notification).getUserIdValue();
            // The sender's user id is looked up as a key among the ids stored by the conversation
            // events; only a true entry suppresses the snackbar.
            if (activeConversations.indexOfKey(userId) >= 0)
            {
                if (activeConversations.get(userId))
                {
                    return;
                }
            }
        }

        final String text = event.notification.getText(this, event.notificationId);
        // A notification skipped here or above still counts as dispatched, so the dispatcher waits
        // the full three seconds before the next one.
        if (text == null)
        {
            return;
        }

        Snackbar snackbar = Snackbar.with(this)
                .text(text)
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT);

        // Only the listed types get a view action that opens the notification through
        // MainActivity; other types show plain text.
        switch (event.notification.getType())
        {
            case Message:
            case FavoriteLogin:
            case ProfileVisitorBasic:
            case ProfileVisitorPremium:
            case MatchBasic:
            case MatchPremium:
            case OpenMatch:
            case FyberReward:
                snackbar
                        .actionLabel(getString(R.string.notification_inapp_view_label))
                        .actionColorResource(R.color.snack_action_button_text_color)
                        .actionListener(new ActionClickListener()
                        {
                            @Override
                            public void onActionClicked(Snackbar snackbar)
                            {
                                Intent intent = MainActivity.NotificationIntentHandler.createOpenNotificationIntent(BaseFragmentActivity.this, event.notification);
                                BaseFragmentActivity.this.startActivity(intent);
                                LogUtils.LOGI("BaseFragmentContainerActivity", "[snackManager]: onActionClicked");
                            }
                        });
                break;
            default:
                break;
        }

        SnackbarManager.show(snackbar, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UIUtils.setOrientation(this);
    }

    public void onEventMainThread(ConversationResumeEvent event)
    {
        activeConversations.put(event.conversationId, true);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        Permissions.getInstance().onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    public void onEventMainThread(ConversationPauseEvent event)
    {
        activeConversations.put(event.conversationId, false);
    }

    public void onEventMainThread(InAppNotificationEvent event)
    {
        synchronized (notificationLock)
        {
            // Calling run() while holding the lock works because Java monitors are reentrant, so
            // the same thread can enter the dispatcher's own synchronized block.
            pendingNotifications.add(event);

            if (!notificationShowing)
            {
                notificationDispatcher.run();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
