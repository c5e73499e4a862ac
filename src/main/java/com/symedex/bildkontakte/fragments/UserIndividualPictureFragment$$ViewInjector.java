/*
 * Binds the photo ImageView and comment TextView of UserIndividualPictureFragment, failing if
 * either is missing from the layout; reset clears both so no view references remain after the view
 * is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class UserIndividualPictureFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, UserIndividualPictureFragment target, Object source) {
        target.photo = (ImageView) finder.findRequiredView(source, R.id.user_individual_picture, "field 'photo'");
        target.comment = (TextView) finder.findRequiredView(source, R.id.user_individual_comment, "field 'comment'");
    }

    public static void reset(UserIndividualPictureFragment target) {
        target.photo = null;
        target.comment = null;
    }
}
