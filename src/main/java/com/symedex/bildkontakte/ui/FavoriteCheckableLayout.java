/*
 * A frame layout that keeps a checked flag and shows it by swapping between the selected and
 * normal rounded backgrounds. toggle flips the flag through setChecked, so the background always
 * follows the flag.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

import de.velvetia.bildkontakte.R;

public class FavoriteCheckableLayout extends FrameLayout implements Checkable {

    protected boolean checked;

    public FavoriteCheckableLayout(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackground(checked ? getResources().getDrawable(R.drawable.item_rounded_bg_selected)
                :  getResources().getDrawable(R.drawable.item_rounded_bg_normal));
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
