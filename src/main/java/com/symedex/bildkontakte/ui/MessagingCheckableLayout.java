/*
 * FrameLayout that implements Checkable by switching between a selected and a normal rounded
 * background. Containers that check Checkable children, such as a ListView in choice mode, can
 * then mark the row itself.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import de.velvetia.bildkontakte.R;

/**
 * Will use background to indicate if checked or not
 */
public class MessagingCheckableLayout extends FrameLayout implements Checkable {
    /**
     * Starts false, but no background is applied until the first setChecked call, so the layout's
     * own background stays until then.
     */
    protected boolean checked;

    public MessagingCheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The background is replaced on every call, even when the state does not change.
        this.checked = checked;
        if (checked) {
            setBackground(getResources().getDrawable(R.drawable.item_rounded_bg_selected));
        } else {
            setBackground(getResources().getDrawable(R.drawable.item_rounded_bg_normal));
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
