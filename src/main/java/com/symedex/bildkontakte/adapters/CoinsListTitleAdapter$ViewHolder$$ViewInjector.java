/*
 * Binds CoinsListTitleAdapter.ViewHolder fields to views in a row layout with ButterKnife. inject
 * looks up each id in the source through the Finder and casts the result to the field type, and
 * reset drops all seven references.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class CoinsListTitleAdapter$ViewHolder$$ViewInjector {

    /**
     * findRequiredView fails with the given field description if an id is missing from the layout,
     * so the layout must contain all seven ids, including histroy_detail as spelled.
     */
    public static void inject(ButterKnife.Finder finder, CoinsListTitleAdapter.ViewHolder target, Object source) {
        target.historyType = (TextView) finder.findRequiredView(
                source,
                R.id.history_type,
                "field 'historyType'");
        target.historyDetail = (TextView) finder.findRequiredView(
                source,
                R.id.histroy_detail,
                "field 'historyDetail'");
        target.historyImage = (ImageView) finder.findRequiredView(
                source,
                R.id.history_image,
                "field 'historyImage'");
        target.historyLink = (TextView) finder.findRequiredView(
                source,
                R.id.history_link,
                "field 'historyLink'");
        target.historyLink2 = (TextView) finder.findRequiredView(
                source,
                R.id.history_link2,
                "field 'historyLink2'");
        target.view = finder.findRequiredView(
                source,
                R.id.view,
                "field 'view'");
        target.orangeIcon = (ImageView) finder.findRequiredView(
                source,
                R.id.orange_icon,
                "field 'orangeIcon'");
    }

    /**
     * Clears exactly the fields set in inject. A field added to one method must be added to the
     * other.
     */
    public static void reset(CoinsListTitleAdapter.ViewHolder target) {
        target.historyType = null;
        target.historyDetail = null;
        target.historyImage = null;
        target.historyLink = null;
        target.historyLink2 = null;
        target.view = null;
        target.orangeIcon = null;
    }

}
