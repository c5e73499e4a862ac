/*
 * Selectable offer row. Checking it swaps the inner radio image to its selected drawable and turns
 * the row's background green; unchecking restores the plain image and white. The radio image is
 * found once inflation finishes, so setChecked must not run before onFinishInflate, and the layout
 * must contain both radio ids.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.velvetia.bildkontakte.R;

/**
 * Will use background to indicate if checked or not
 */
public class OfferSelectionItem extends RelativeLayout implements Checkable {
    /**
     * Starts unchecked, but the drawable and colour are applied only on the first setChecked call.
     */
    private boolean checked = false;
    private RelativeLayout radioLayout;
    private ImageView radioButton;

    public OfferSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        radioLayout = (RelativeLayout) findViewById(R.id.premium_radioButton_internal_layout);
        // The image is searched only inside the inner radio layout, not the whole row.
        radioButton = (ImageView) radioLayout.findViewById(R.id.premium_radioButton);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            radioButton.setImageResource(R.drawable.btn_profiluebersicht_choose_profilepic_selected);
        } else {
            radioButton.setImageResource(R.drawable.btn_profiluebersicht_choose_profilepic);
        }
        setBackgroundColor(this.checked ? getResources().getColor(R.color.btn_green) : getResources().getColor(R.color.white));
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
