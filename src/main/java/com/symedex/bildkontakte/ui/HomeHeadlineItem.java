/*
 * Shows a fixed headline as one box in the home list run by HomeFragment, with the item id serving
 * as sort order. bind injects the text view, sets a medium bold Roboto font and the headline, and
 * unbind nulls the field again, so headlineText is valid only between the two calls.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;

public class HomeHeadlineItem implements HomeFragment.BoxHandler {
    TextView headlineText;

    private String headline;
    private int itemId;
    /**
     * Registered once when the class is initialised, so every instance reports this one number;
     * the inflater leaves attaching the view to container to the caller.
     */
    private static final int viewType = HomeFragment.Companion.register(new HomeFragment.BoxViewInflater() {
        @Override
        public View inflate(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_home_headline, container, false);
            return view;
        }
    });

    public HomeHeadlineItem(int itemId, String headline) {
        this.itemId = itemId;
        this.headline = headline;
    }

    @Override
    public int getSortOrder() {
        return itemId;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public void bind(View view) {
        // Injection repeats on each bind so headlineText refers to the view passed now, not one
        // bound earlier.
        ButterKnife.inject(this, view);

        FontUtils.getInst().setRobotoMediumBold(headlineText);
        headlineText.setText(headline);
    }

    @Override
    public void unbind(View view) {
        ButterKnife.reset(this);
    }
}
