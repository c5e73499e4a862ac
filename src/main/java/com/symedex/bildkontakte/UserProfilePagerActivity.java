/*
 * Reuses UserProfileActivity's startup and overlay setting and only swaps the hosted fragment for
 * the pager.
 */
package com.symedex.bildkontakte;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.fragments.UserPagerFragment;

/**
 * Phone host of the profile pager (UserPagerFragment), started by MainActivity.showFragmentOrDetail
 * with the pager's arguments (user data, position, result provider) in "arg_data_bundle".
 */
public class UserProfilePagerActivity
        extends UserProfileActivity
{
    /**
     * Called from the inherited onCreate with the bundle taken from "arg_data_bundle".
     */
    @Override
    protected Fragment createFragment(Bundle args)
    {
        Fragment fragment = new UserPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
