/*
 * Binds BaseTabContainerFragment's pager: inject looks up the required R.id.pager view in the
 * source and stores it in viewPager, and reset clears that field again.
 */
package com.symedex.bildkontakte.fragments;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class BaseTabContainerFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, BaseTabContainerFragment fragment, Object source)
    {
        fragment.viewPager = ((ViewPager)finder.findRequiredView(source, R.id.pager, "field 'viewPager'"));
    }
    
    public static void reset(BaseTabContainerFragment fragment) {
    	fragment.viewPager = null;
    }
}
