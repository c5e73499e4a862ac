/*
 * Grid cell that implements Checkable, so a GridView in a choice mode can mark it. It shows its
 * checked state through the image of its child button.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.velvetia.bildkontakte.R;

/**
 * Cell of the profile picture selection grid; the checked cell shows its choose button in the
 * selected state.
 */
public class ProfilePictureSelectionGridItem extends FrameLayout implements Checkable {

    /**
     * Kept apart from the button image, so isChecked answers even when no button is found.
     */
    protected boolean checked;

    public ProfilePictureSelectionGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The button is looked up on every call. If it is missing, only the flag changes, and the
        // image follows on the next setChecked.
        ImageView button = (ImageView) findViewById(R.id.item_select_profile_picture_button);
        if (button != null) {
            button.setImageResource(checked ? R.drawable.btn_profiluebersicht_choose_profilepic_selected
                    : R.drawable.btn_profiluebersicht_choose_profilepic);
        }
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so the button image follows the toggle.
        setChecked(!checked);
    }
}
