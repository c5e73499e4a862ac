/*
 * Routes events through two maps filled in this process: strategiesByEvent, filled by
 * registerStrategyForEvent, and listenersByTag, filled by showRatingDialog. init must be called
 * before any event arrives. onEventMainThread then forwards each RatingEvent to the listener
 * stored under its tag and passes other events to the matching strategies. dialogShowing is set
 * when a dialog is shown and cleared only through onRatingDismissed, so this controller opens at
 * most one dialog at a time. The rated flag lives in private SharedPreferences and survives
 * restarts.
 */
package com.symedex.bildkontakte.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.fragments.RateAppFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Decides when to ask the user to rate the app. Display strategies (utils.ratingdisplaystrategies)
 * register for the EventBus events that may trigger the question (a new match, the main screen
 * resuming, a finished authenticity check …); when such an event is posted, each strategy
 * registered for its class decides and may call {@link #showRatingDialog}. The dialog
 * ({@link RateAppFragment}) reports what the user does as {@link RatingEvent}s, which go back to
 * the strategy that asked. Once the user has rated (or was sent to feedback or the store), the
 * state is stored and strategies stop asking.
 */
public class AppRatingController {

    private static final String PREFERENCES = "rate_app_preferences";
    private static final String USER_RATED_APP = "user_rated_app";
    private static final String DIALOG_TAG = "rate_app_dialog";

    public enum RatingEventType {
        Shown, AppRated, FeedbackOpened, RedirectedToPlayStore, Closed
    }

    /**
     * Decides on the events it registered for whether the rating dialog is shown.
     */
    public interface RatingDialogDisplayStrategy {
        void handleEvent(Object event);

        /**
         * Called once by {@link #registerStrategy}; the strategy keeps the controller and calls
         * {@link #registerStrategyForEvent} for each event class it wants.
         */
        void registerToController(AppRatingController controller);
    }

    /**
     * Hears what the user does with a dialog shown through {@link #showRatingDialog}.
     */
    public interface RatingDialogListener {
        void onShown(RateAppFragment fragment);

        void onAppRated(RateAppFragment fragment, int ratingValue);

        void onFeedbackOpened(RateAppFragment fragment, int ratingValue);

        void onRedirectedToPlayStore(RateAppFragment fragment, int ratingValue);

        void onClosed(RateAppFragment fragment);
    }

    /**
     * Posted by {@link RateAppFragment}; eventTag names the listener that asked for the dialog,
     * rating is null for Shown and Closed.
     */
    public static class RatingEvent {
        private final RateAppFragment fragment;
        private final long eventTag;
        private final RatingEventType type;
        private final Integer rating;

        public RatingEvent(RateAppFragment fragment, long eventTag, RatingEventType type, Integer rating) {
            this.fragment = fragment;
            this.eventTag = eventTag;
            this.type = type;
            this.rating = rating;
        }

        public RateAppFragment getFragment() {
            return fragment;
        }

        public long getEventTag() {
            return eventTag;
        }

        public RatingEventType getType() {
            return type;
        }

        public Integer getRating() {
            return rating;
        }
    }

    private final Context context;
    /**
     * Keyed by the exact class given at registration; onEventMainThread walks the event's
     * superclasses to find entries.
     */
    private final Map<Class<?>, List<RatingDialogDisplayStrategy>> strategiesByEvent = new HashMap<>();
    /**
     * The listener of every dialog shown in this process, by the tag the dialog carries. Entries
     * stay, because a dialog still reports FeedbackOpened after its Closed.
     */
    private final Map<Long, RatingDialogListener> listenersByTag = new HashMap<>();
    /**
     * Incremented before use, so the first tag is 1; tags are unique only within one process.
     */
    private long lastEventTag = 0;
    private boolean dialogShowing = false;

    public AppRatingController(Context context) {
        this.context = context;
    }

    /**
     * Starts listening to the EventBus.
     */
    public void init() {
        // The check makes repeated init calls harmless, since EventBus refuses a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The strategy picks its own event classes in registerToController; this method only hands it
     * the controller.
     */
    public void registerStrategy(RatingDialogDisplayStrategy strategy) {
        strategy.registerToController(this);
    }

    public void registerStrategyForEvent(Class<?> eventClass, RatingDialogDisplayStrategy strategy) {
        List<RatingDialogDisplayStrategy> strategies = strategiesByEvent.get(eventClass);
        // The list for a class is created on its first registration.
        if (strategies == null) {
            strategies = new ArrayList<>();
            strategiesByEvent.put(eventClass, strategies);
        }
        // A strategy registered twice for one class still gets each event only once.
        if (!strategies.contains(strategy)) {
            strategies.add(strategy);
        }
    }

    public boolean hasRated() {
        // Stays false until persistRatedState(true) has stored the flag.
        return getPreferences().getBoolean(USER_RATED_APP, false);
    }

    public void persistRatedState(boolean rated) {
        // apply writes to disk in the background, but later hasRated calls already see the new
        // value in memory.
        getPreferences().edit().putBoolean(USER_RATED_APP, rated).apply();
    }

    /**
     * Shows the rating dialog on the current activity for the given listener. Nothing is shown
     * while another rating dialog is open, or when there is no activity that can show one (none
     * current, finishing, or its state already saved); the method then returns false.
     */
    public boolean showRatingDialog(RatingDialogListener listener) {
        if (dialogShowing) {
            return false;
        }
        Activity activity = BildkontakteApp.getApplicationInstance().getCurrentActivity();
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return false;
        }
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // Showing a DialogFragment commits a fragment transaction, which throws once the state is
        // saved, so the method gives up here instead.
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        // The listener is stored before the dialog is shown, so every event the dialog posts finds
        // it.
        long eventTag = ++lastEventTag;
        listenersByTag.put(eventTag, listener);
        // Set before show, so a trigger that arrives while the dialog is opening is refused.
        dialogShowing = true;
        RateAppFragment.newInstance(eventTag).show(fragmentManager, DIALOG_TAG);
        return true;
    }

    /**
     * Called by the dialog when it goes away, so the next trigger may show one again.
     */
    public void onRatingDismissed() {
        dialogShowing = false;
    }

    /**
     * Every event posted on the EventBus arrives here, on the main thread: the dialog's own
     * RatingEvents go to the listener that asked for the dialog, other events to the strategies
     * registered for their class or one of its superclasses (as EventBus itself delivers them).
     */
    public void onEventMainThread(Object event) {
        if (event instanceof RatingEvent) {
            dispatchRatingEvent((RatingEvent) event);
            return;
        }
        // Example: for an event of class B that extends A, strategies registered for B run first,
        // then those for A, then any registered for Object; interfaces are not looked up.
        for (Class<?> eventClass = event.getClass(); eventClass != null; eventClass = eventClass.getSuperclass()) {
            List<RatingDialogDisplayStrategy> strategies = strategiesByEvent.get(eventClass);
            if (strategies == null) {
                continue;
            }
            // The loop runs over a copy, so a strategy may register for more events while handling
            // one without disturbing it.
            for (RatingDialogDisplayStrategy strategy : new ArrayList<>(strategies)) {
                strategy.handleEvent(event);
            }
        }
    }

    private void dispatchRatingEvent(RatingEvent event) {
        RatingDialogListener listener = listenersByTag.get(event.getEventTag());
        if (listener == null) {
            // a dialog restored from an earlier process: nobody asked for it in this one
            return;
        }
        // A missing rating becomes 0; Shown and Closed don't pass it on.
        int rating = event.getRating() != null ? event.getRating() : 0;
        switch (event.getType()) {
            case Shown:
                listener.onShown(event.getFragment());
                break;
            case AppRated:
                listener.onAppRated(event.getFragment(), rating);
                break;
            case FeedbackOpened:
                listener.onFeedbackOpened(event.getFragment(), rating);
                break;
            case RedirectedToPlayStore:
                listener.onRedirectedToPlayStore(event.getFragment(), rating);
                break;
            case Closed:
                listener.onClosed(event.getFragment());
                break;
        }
    }

    private SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
