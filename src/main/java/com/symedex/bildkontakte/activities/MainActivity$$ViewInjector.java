/*
 * Binds MainActivity's two frame views for ButterKnife: the content frame must be present, while
 * the detail frame is optional and stays null when absent; reset clears both.
 */
package com.symedex.bildkontakte.activities;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class MainActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, MainActivity target, Object source) {
        target.contentFrame = finder.findRequiredView(source, R.id.main_content_frame, "field 'contentFrame'");
        target.detailFrame = finder.findOptionalView(source, R.id.main_detail_frame);
    }

    public static void reset(MainActivity target) {
        target.contentFrame = null;
        target.detailFrame = null;
    }
}
