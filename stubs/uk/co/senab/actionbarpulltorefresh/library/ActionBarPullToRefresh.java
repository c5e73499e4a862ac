/*
 * Stand-in for ActionBar-PullToRefresh's setup builder (uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh),
 * because the package registry serves that library only as an apklib. from(activity) starts a setup
 * that names the pullable views and the listener, and setup(layout) applies it to a PullToRefreshLayout.
 * Only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {
        private final Activity activity;
        private boolean allChildrenArePullable;
        private OnRefreshListener listener;

        private SetupWizard(Activity activity) {
            this.activity = activity;
        }

        /**
         * Every child the layout holds at setup time can be pulled.
         */
        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Applies the setup; the refresh indicator is created in the activity's theme.
         */
        public void setup(PullToRefreshLayout layout) {
            List<View> pullable = new ArrayList<>();
            if (allChildrenArePullable) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    pullable.add(layout.getChildAt(i));
                }
            }
            layout.setUp(activity, pullable, listener);
        }
    }
}
