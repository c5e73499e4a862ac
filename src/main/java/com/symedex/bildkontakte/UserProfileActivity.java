/*
 * Wraps a UserFragment, built once from the intent's argument bundle, in the shared fragment
 * container with the action-bar overlay flag turned on.
 */
package com.symedex.bildkontakte;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.fragments.UserFragment;

/**
 * Phone host of another member's profile. MainActivity.showFragmentOrDetail starts it with the
 * arguments of the UserFragment in the extra "arg_data_bundle"; the fragment is shown through
 * BaseFragmentContainerActivity, with the action bar laid over the profile header as for every
 * profile screen.
 */
public class UserProfileActivity
        extends BaseFragmentContainerActivity
{
    @Override
    protected void onCreate(Bundle savedBundle)
    {
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedBundle == null)
        {
            // The fragment is handed to the base class before super.onCreate runs.
            setPendingFragment(createFragment(getIntent().getBundleExtra("arg_data_bundle")));
        }
        // The flag is written into the intent before super.onCreate, so it is already set when the
        // base class reads the intent.
        getIntent().putExtra("key_actionbar_overlay", true);
        super.onCreate(savedBundle);
    }

    /**
     * Hook for subclasses: they keep the same arguments and startup and return another fragment.
     */
    protected Fragment createFragment(Bundle args)
    {
        Fragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
