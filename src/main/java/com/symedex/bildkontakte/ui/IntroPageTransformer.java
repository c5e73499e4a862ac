/*
 * Scales the intro page icon while pages slide in a ViewPager. A page at position 0 shows the icon
 * at normal size, and the icon grows as the page moves off to either side, capped at
 * CHANGE_FACTOR_MAX from half a page onward. Pages beyond position 1 are left unchanged.
 */
package com.symedex.bildkontakte.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.velvetia.bildkontakte.R;

public class IntroPageTransformer implements ViewPager.PageTransformer {

    /**
     * Scale added per unit of position. Half a page away gives 1 + 0.65 * 0.5 = 1.325, which
     * equals CHANGE_FACTOR_MAX, so the scale meets the cap without a jump.
     */
    private static final float CHANGE_FACTOR_INTERVAL = 0.65f;
    private static final float CHANGE_FACTOR_MAX = 1.325f;

    @Override
    public void transformPage(View page, float position) {

        // single adjustments
        if (position >= -1 && position <= 0) {
            View icon = page.findViewById(R.id.ui_intro_page_icon);
            // Position is negative here, so subtracting raises the scale; for example, -0.4 gives
            // 1 + 0.26 = 1.26.
            if (position > -0.5f) {
                float changeFactor = 1 - (CHANGE_FACTOR_INTERVAL * position);
                icon.setScaleX(changeFactor);
                icon.setScaleY(changeFactor);
            } else {
                icon.setScaleX(CHANGE_FACTOR_MAX);
                icon.setScaleY(CHANGE_FACTOR_MAX);
            }
        } else if (position <= 1) {
            View icon = page.findViewById(R.id.ui_intro_page_icon);
            // Same ramp for pages on the right; for example, 0.2 gives 1.13.
            if (position < 0.5f) {
                float changeFactor = 1 + (CHANGE_FACTOR_INTERVAL * position);
                icon.setScaleX(changeFactor);
                icon.setScaleY(changeFactor);
            } else {
                icon.setScaleX(CHANGE_FACTOR_MAX);
                icon.setScaleY(CHANGE_FACTOR_MAX);
            }
        }
    }
}
