/*
 * Connects the email confirmation layout to EmailConfirmationFragment: inject looks up three views
 * by id, stores them in the fragment's package-private fields and makes the next and change
 * buttons call the fragment's next() and changeEmail(); reset nulls those same fields when the
 * view goes away.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class EmailConfirmationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EmailConfirmationFragment target, Object source) {
    View view;
    target.email = (TextView) finder.findRequiredView(source, R.id.email_confirm_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.email_confirm_next, "field 'next' and method 'next'");
    target.next = (Button) view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap triggers next() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.next();
        }
      });
    view = finder.findRequiredView(source, R.id.email_confirm_change, "field 'changeEmail' and method 'changeEmail'");
    target.changeEmail = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changeEmail();
        }
      });
  }

  public static void reset(EmailConfirmationFragment target) {
    target.email = null;
    target.next = null;
    target.changeEmail = null;
  }
}
