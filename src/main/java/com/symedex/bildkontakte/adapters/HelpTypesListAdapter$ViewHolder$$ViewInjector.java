/*
 * Wires a help-type row's holder to its views: inject looks up the image and the text view by id
 * in the given source and stores them, failing with the field name if either is absent, and reset
 * sets both back to null.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HelpTypesListAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final HelpTypesListAdapter.ViewHolder target, Object source) {
        target.typeImage = (ImageView) finder.findRequiredView(source, R.id.help_types_list_image, "field 'typeImage'");
        target.typeText = (TextView) finder.findRequiredView(source, R.id.help_types_list_text, "field 'typeText'");
    }

    public static void reset(HelpTypesListAdapter.ViewHolder target) {
        target.typeImage = null;
        target.typeText = null;
    }
}
