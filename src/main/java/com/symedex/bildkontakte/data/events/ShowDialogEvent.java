/*
 * Wraps one DialogFragment in a final field so it travels as a single object.
 */
package com.symedex.bildkontakte.data.events;

import androidx.fragment.app.DialogFragment;

public class ShowDialogEvent {

    public final DialogFragment dialog;

    public ShowDialogEvent(DialogFragment dialog) {
        this.dialog = dialog;
    }

}
