/*
 * Card-style page animation for the matching pager, with the branch chosen from each page's
 * Integer tag. A page tagged 1, or an untagged page at exactly position 1, is treated as the
 * visible card: it shifts, tilts and fades near the end. Every other page slides back into place
 * and fades with distance. A page at position 0 is always reset to neutral.
 */
package com.symedex.bildkontakte.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MatchingPageTransformer implements ViewPager.PageTransformer {
    public MatchingPageTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        float positionForCalc = position;

        // A tag, if present, must be an Integer. It only picks the branch; the motion below still
        // uses the real position.
        if (page.getTag() != null) {
            if (((Integer) page.getTag()) == 1) {
                positionForCalc = 1f;
            } else {
                positionForCalc = ((Integer) page.getTag());
            }
        }
        // The visible card shifts 30% of its width against the swipe; for example, position 0.5 on
        // a 1000px page gives -150px.
        float offset = 0.3f;

        int transitionWidth = page.getWidth();

        float absPos = Math.abs(position);
        // Handle all pages differently and individually
        if (positionForCalc == 1) {
            // The visible page
            page.setTranslationX(transitionWidth * offset * -position);
            // Tilts 30 degrees per page of offset, so position 0.5 gives -15 degrees.
            page.setRotation(position * -30);
            // Offsets beyond one page are folded back, so 1.9 fades like 0.9.
            if (absPos > 1.0f) {
                absPos -= 1.0f;
            }
            if (absPos > 0.8f) {
                // Fades over the last fifth of the offset; absPos 0.9 gives alpha (1 - 0.9) / 0.2
                // = 0.5.
                page.setAlpha((1-absPos)/0.2f);
            } else {
                page.setAlpha(1);
            }
        } else {
            // All the hidden pages
            page.setTranslationX(-position * transitionWidth);
            page.setRotation(0f);
            page.setAlpha(1 - absPos);

        }

        // Undoes any shift, tilt or fade from either branch for the page at rest.
        if (position == 0) {
            page.setTranslationX(0);
            page.setRotation(0f);
            page.setAlpha(1);
        }
    }
}
