/*
 * Receives Firebase Cloud Messaging pushes and token changes. Incoming data payloads are turned
 * into notification objects by BildkontakteNotificationFactory, and the result is posted on the
 * EventBus. A new token is saved in the default shared preferences, its sent flag is reset, and it
 * is registered with the server through Calls. Each failed registration is retried after five
 * minutes until one succeeds. A successful registration sets the flag and calls every
 * TokenSentListener queued by notifyWhenTokenSent. The static lock covers both listener lists and
 * each change of the flag, so a listener either runs at once or waits for the next send.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = MessagingService.class.getSimpleName();

    /**
     * Shared by the registration path, onNewToken and the success callback, so a listener cannot
     * be queued just after the queue has been released.
     */
    private static final Object lock = new Object();
    /**
     * Each queued listener is called once, on the next successful send, and the list is then
     * cleared.
     */
    private static final List<TokenSentListener> tokenSentListeners = new ArrayList<>();
    private static final List<TokenRefreshListener> tokenRefreshListeners = new ArrayList<>();


    public interface TokenSentListener {
        void onTokenReady(String token);
    }

    public interface TokenRefreshListener {
        void onTokenRefreshed(String token);
    }

    public static boolean isTokenSent() {
        return PreferenceManager.getDefaultSharedPreferences(BildkontakteApp.getContext()).getBoolean("fcm_token_sent", false);
    }

    /**
     * If the flag is already set, the listener runs at once on the caller's thread with the stored
     * token; otherwise it waits for the next successful send.
     */
    public static void notifyWhenTokenSent(Context context, TokenSentListener listener) {
        synchronized (lock) {
            if (isTokenSent()) {
                listener.onTokenReady(getFcmToken());
            } else {
                tokenSentListeners.add(listener);
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one.
     */
    private static void retrySendToken(final String token, int millis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendTokenToServer(token);
            }
        }, millis);
    }

    /**
     * apply() writes to disk in the background, but the in-memory value changes at once, so
     * isTokenSent sees the new flag straight away.
     */
    private static void setBooleanPref(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BildkontakteApp.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void setStringPref(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BildkontakteApp.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null until onNewToken has stored a token.
     */
    public static String getFcmToken() {
        return PreferenceManager.getDefaultSharedPreferences(BildkontakteApp.getContext()).getString("fcm_token", null);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message notification Body: " + remoteMessage.getNotification().getBody());
        }


        // Starts as the EMPTY sentinel, so a parse failure leaves EMPTY and the check below drops
        // it. A null result from the factory is dropped the same way.
        BildkontakteNotification notification = BildkontakteNotification.EMPTY;

        // Parse exceptions are only logged, so a malformed push is ignored instead of stopping the
        // service.
        try {
            notification = BildkontakteNotificationFactory.createFromPush(remoteMessage.getData());
        } catch (Exception e) {
            Log.d(TAG, "Error parsing push notification: " + e.toString());
        }

        if (notification != null && notification != BildkontakteNotification.EMPTY) {
            Log.d(TAG, "New notification " + notification.getClass().getCanonicalName() +
                    " type=" + notification.getType().id +
                    " (" + notification.getType().name() + ")" +
                    " invisble=" + notification.isInvisible() +
                    " receivingUser=" + notification.getReceiverUserId()
            );

            // Subscribers receive the parsed object and match it by its concrete notification
            // class.
            EventBus.getDefault().post(notification);
        }
    }

    /**
     * Called with a refreshed token: stores it, informs the refresh listeners
     * and sends it to the server.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed Firebase firebaseToken");

        synchronized (lock) {
            setStringPref("fcm_token", token);
            // Cleared so that listeners registered from now on wait until this new token has been
            // registered.
            setBooleanPref("fcm_token_sent", false);

            for (TokenRefreshListener listener : tokenRefreshListeners) {
                listener.onTokenRefreshed(token);
            }
            // Refresh listeners are one-shot and are dropped once called.
            tokenRefreshListeners.clear();

            // This only starts the request, while still holding the lock; the callbacks run later
            // and take the lock again.
            sendTokenToServer(token);
        }
    }

    /**
     * On success the flag is set and the queued listeners get this token. On an error or a data
     * error the same token is sent again after 300000 ms (five minutes), repeating until one call
     * succeeds.
     */
    private static void sendTokenToServer(final String token) {
        Calls.registerGcmId(token, new ApiCallback<StateModel>() {
            @Override
            public void onSuccess(StateModel data, boolean appState) {
                synchronized (lock) {
                    setBooleanPref("fcm_token_sent", true);

                    for (TokenSentListener listener : tokenSentListeners) {
                        listener.onTokenReady(token);
                    }
                    tokenSentListeners.clear();
                }
            }

            @Override
            public void onError(ErrorType type, RetrofitError error, StateModel data) {
                retrySendToken(token, 300000);
            }

            @Override
            public void onDataError(ErrorType type, BaseModel<StateModel> baseModel) {
                retrySendToken(token, 300000);
            }
        });
    }
}
