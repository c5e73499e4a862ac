/*
 * Binds MatchingFragment's decision buttons, their icons, the title and the pager from the
 * inflated view, and sends clicks on the three decision layouts to the fragment's onClick; reset
 * nulls the same eight fields.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.bildkontakte.ui.MatchingViewPager;

import de.velvetia.bildkontakte.R;

public class MatchingFragment$$ViewInjector
{
  /**
   * findRequiredView throws if an id is missing from the layout, and the string passed with it
   * names the field and method for that message. ButterKnife.inject in the fragment's
   * onViewCreated leads here.
   */
  public static void inject(ButterKnife.Finder finder, final MatchingFragment target, Object source)
  {
    target.selectNo = finder.findRequiredView(source, R.id.match_matching_decide_no_layout, "field 'selectNo' and method 'onClick'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so one tap can't submit two decisions.
    target.selectNo.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onClick(view);
      }
    });
    target.selectMaybe = finder.findRequiredView(source, R.id.match_matching_decide_maybe_layout, "field 'selectMaybe' and method 'onClick'");
    target.selectMaybe.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onClick(view);
      }
    });
    target.selectYes = finder.findRequiredView(source, R.id.match_matching_decide_yes_layout, "field 'selectYes' and method 'onClick'");
    target.selectYes.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onClick(view);
      }
    });
    target.selectNoIcon = finder.findRequiredView(source, R.id.match_matching_decide_no, "field 'selectNoIcon'");
    target.selectMaybeIcon = finder.findRequiredView(source, R.id.match_matching_decide_maybe, "field 'selectMaybeIcon'");
    target.selectYesIcon = finder.findRequiredView(source, R.id.match_matching_decide_yes, "field 'selectYesIcon'");
    target.decisionTitle = ((TextView)finder.findRequiredView(source, R.id.matching_decision_title, "field 'decisionTitle'"));
    target.pager = ((MatchingViewPager)finder.findRequiredView(source, R.id.match_matching_viewpager, "field 'pager'"));
  }
  
  /**
   * Reached through ButterKnife.reset in onDestroyView, so the fragment keeps no references to
   * destroyed views; callbacks that arrive later see these fields as null.
   */
  public static void reset(MatchingFragment target)
  {
    target.selectNo = null;
    target.selectYes = null;
    target.selectNoIcon = null;
    target.selectYesIcon = null;
    target.decisionTitle = null;
    target.pager = null;
    target.selectMaybeIcon = null;
    target.selectMaybe = null;
  }
}
