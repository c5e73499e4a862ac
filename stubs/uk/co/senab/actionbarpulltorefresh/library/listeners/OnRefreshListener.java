/*
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener (uk.co.senab.actionbarpulltorefresh.library.listeners),
 * because the package registry serves that library only as an apklib. Called by PullToRefreshLayout
 * when the user has pulled far enough to start a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /**
     * @param view the pulled view
     */
    void onRefreshStarted(View view);
}
