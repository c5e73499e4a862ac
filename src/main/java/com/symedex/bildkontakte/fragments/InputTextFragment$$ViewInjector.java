/*
 * Binds the fragment's two views from an inflated layout and attaches a watcher that, on each text
 * change, first restyles the font via updateTextFont and then records the text via
 * saveTextToIntent. inject must run before the fragment touches inputText or subtitle, and reset
 * clears both fields once the view is gone.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class InputTextFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final InputTextFragment target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.edit_profile_input_text, "field 'inputText', method 'afterTextChanged', and method 'afterInput'");

    target.inputText = ((EditText)view);
    ((TextView)view).addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable) {}

      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

      // Every change runs here, including text set from code after injection. The cast expects the
      // buffer handed over to be an Editable, which is what an EditText passes.
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        InputTextFragment fragment = target;
        Editable editable = (Editable)text;
        fragment.updateTextFont(editable);
        target.saveTextToIntent(editable);
      }
    });
    target.subtitle = ((TextView)finder.findRequiredView(source, R.id.input_text_subtitle, "field 'subtitle'"));
  }

  public static void reset(InputTextFragment target)
  {
    target.inputText = null;
    target.subtitle = null;
  }
}
