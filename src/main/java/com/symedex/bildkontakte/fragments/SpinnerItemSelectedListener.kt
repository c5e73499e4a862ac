/*
 * Wraps two callbacks for a spinner and drops the first selection event it reports, using the
 * spinner's tag as a one-shot flag shared by both handlers.
 */
package com.symedex.bildkontakte.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

class SpinnerItemSelectedListener(private val spinner: Spinner, private val nothingSelectedAction: (AdapterView<*>?) -> Unit,
                                  private val itemSelectedAction: (AdapterView<*>?, View?, Int, Long) -> Unit)
    : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(view: AdapterView<*>?) {
        // The spinner's tag is false until the first callback, which is swallowed
        if (spinner.tag as Boolean == false) {
            spinner.tag = true
            return
        }
        nothingSelectedAction(view)
    }

    override fun onItemSelected(view: AdapterView<*>?, v: View?, p: Int, id: Long) {
        // Both handlers read the same flag, so only whichever fires first is swallowed. The tag
        // must already hold a Boolean, or the cast fails.
        if (spinner.tag as Boolean == false) {
            spinner.tag = true
            return
        }
        itemSelectedAction(view, v, p, id)
    }
}
