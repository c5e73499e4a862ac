/*
 * Lets a fragment request user-data refreshes and hear when they finish.
 */
package com.symedex.bildkontakte.fragments;

public interface UserDataUpdateable {
    public abstract boolean isUpdateRequired();

    public abstract void onUserDataUpdated(int updateRequestCount);

    public abstract int getUpdateCount();
}
