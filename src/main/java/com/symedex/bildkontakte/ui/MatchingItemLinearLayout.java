/*
 * LinearLayout that forces its measured size so that the height always exceeds the width by 20dp.
 * It shrinks the width or grows the height, whichever keeps that rule, and passes both sizes on as
 * exact.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MatchingItemLinearLayout extends LinearLayout {

    public MatchingItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep a 20dp difference between width and height
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Width is cut to the height minus 20dp; for example, 400x300 px at density 2 becomes
        // 260x300.
        if (parentWidth > parentHeight) {
            parentWidth = Math.round(parentHeight - ((float) 20 * getContext().getResources().getDisplayMetrics().density));
        } else {
            // Otherwise the height is derived from the width; for example, 300x500 at density 2
            // becomes 300x340. The result can be larger than the height offered.
            parentHeight = Math.round(parentWidth + ((float) 20 * getContext().getResources().getDisplayMetrics().density));
        }
        // Both specs become EXACTLY, so the children are measured against the adjusted box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
    }
}
