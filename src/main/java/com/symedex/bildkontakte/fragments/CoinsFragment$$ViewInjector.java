/*
 * Binds CoinsFragment's view fields to the views of an inflated layout, and later clears them.
 * ButterKnife.inject(this, view) in the fragment's onViewCreated leads to inject, which fills
 * every field by resource id and hooks the six achievement rows to the fragment's itemsClicked
 * handler. ButterKnife.reset(this) in onDestroyView leads to reset, which nulls the same fields.
 * The fields assigned here must match the @InjectView and @Optional annotations on the fragment,
 * because the fragment reads these fields directly.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class CoinsFragment$$ViewInjector {
    /**
     * The target is final so that the click listeners created below can call back into it. Source
     * is what the finder searches, here the fragment's root view.
     */
    public static void inject(ButterKnife.Finder finder, final CoinsFragment target, Object source) {
        View view;
        // findRequiredView fails with an error that names the quoted field when the id is missing
        // from the inflated layout. So every view bound this way must exist in each layout variant
        // the fragment inflates.
        target.coinsValue = (TextView) finder.findRequiredView(source, R.id.coins_value, "field 'coinsValue'");
        target.coinsTitle = (TextView) finder.findRequiredView(source, R.id.coins_title, "field 'coinsTitle'");
        target.coinsSubTitle = (TextView) finder.findRequiredView(source, R.id.coins_subtitle, "field 'coinsSubTitle'");
        target.titleReg = (TextView) finder.findRequiredView(source, R.id.list_title_reg, "field 'titleReg'");
        target.titleCheck = (TextView) finder.findRequiredView(source, R.id.list_title_check, "field 'titleCheck'");
        target.titleDay = (TextView) finder.findRequiredView(source, R.id.list_title_day, "field 'titleDay'");
        target.titleFill = (TextView) finder.findRequiredView(source, R.id.list_title_fill, "field 'titleFill'");
        target.titleMail = (TextView) finder.findRequiredView(source, R.id.list_title_mail, "field 'titleMail'");
        target.titleProfile = (TextView) finder.findRequiredView(source, R.id.list_title_profile, "field 'titleProfile'");
        target.valueReg = (TextView) finder.findRequiredView(source, R.id.list_value_reg, "field 'valueReg'");
        target.valueCheck = (TextView) finder.findRequiredView(source, R.id.list_value_check, "field 'valueCheck'");
        target.valueDay = (TextView) finder.findRequiredView(source, R.id.list_value_day, "field 'valueDay'");
        target.valueFill = (TextView) finder.findRequiredView(source, R.id.list_value_fill, "field 'valueFill'");
        target.valueMail = (TextView) finder.findRequiredView(source, R.id.list_value_mail, "field 'valueMail'");
        target.valueProfile = (TextView) finder.findRequiredView(source, R.id.list_value_profile, "field 'valueProfile'");
        target.checkEcheck = (ImageView) finder.findRequiredView(source, R.id.check_echeck, "field 'checkEcheck'");
        target.checkFill = (ImageView) finder.findRequiredView(source, R.id.check_fill, "field 'checkFill'");
        target.checkImage = (ImageView) finder.findRequiredView(source, R.id.check_image, "field 'checkImage'");
        target.checkMail = (ImageView) finder.findRequiredView(source, R.id.check_mail, "field 'checkMail'");
        target.checkRegister = (ImageView) finder.findRequiredView(source, R.id.check_register, "field 'checkRegister'");
        // Each clickable row is stored in a field and given a listener. The local view is reused,
        // so each row is looked up only once.
        view = finder.findRequiredView(source, R.id.coins_register, "field 'registerLayout' and method 'itemsClicked'");
        target.registerLayout = (RelativeLayout) view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens one dialog,
        // not two. All six rows go to the same itemsClicked, which tells them apart by the clicked
        // view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.itemsClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.coins_email, "field 'emailLayout' and method 'itemsClicked'");
        target.emailLayout = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.itemsClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.coins_profilbild, "field 'imageLayout' and method 'itemsClicked'");
        target.imageLayout = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.itemsClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.coins_profil, "field 'fillLayout' and method 'itemsClicked'");
        target.fillLayout = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.itemsClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.coins_echeck, "field 'checkLayout' and method 'itemsClicked'");
        target.checkLayout = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.itemsClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.coins_tageslogin, "field 'dailyLayout' and method 'itemsClicked'");
        target.dailyLayout = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.itemsClicked(clicked);
            }
        });
        // These four containers exist in only one of the phone or tablet layouts, so
        // findOptionalView may return null here. The fragment chooses which ones to use by
        // isTablet(), and the unused ones may stay null.
        target.achievementListPhone = (LinearLayout) finder.findOptionalView(source, R.id.achievement_list);
        target.achievementListTabletFirstLine = (LinearLayout) finder.findOptionalView(source, R.id.first_line);
        target.achievementListTabletSecondLine = (LinearLayout) finder.findOptionalView(source, R.id.second_line);
        target.achievementListTabletThirdLine = (LinearLayout) finder.findOptionalView(source, R.id.third_line);
        // The pool is required because every row is parked in it before being placed into a list
        // or line.
        target.achievementPool = (LinearLayout) finder.findRequiredView(source, R.id.achievement_pool, "field 'achievementPool'");
    }

    /**
     * Nulls every field that inject set, so after onDestroyView the fragment no longer holds the
     * destroyed view hierarchy. Any callback that arrives later sees null fields, which is why the
     * fragment null-checks coinsValue and the check icons in its asynchronous callbacks.
     */
    public static void reset(CoinsFragment target) {
        target.coinsValue = null;
        target.coinsTitle = null;
        target.coinsSubTitle = null;
        target.titleReg = null;
        target.titleCheck = null;
        target.titleDay = null;
        target.titleFill = null;
        target.titleMail = null;
        target.titleProfile = null;
        target.valueReg = null;
        target.valueCheck = null;
        target.valueDay = null;
        target.valueFill = null;
        target.valueMail = null;
        target.valueProfile = null;
        target.checkEcheck = null;
        target.checkFill = null;
        target.checkImage = null;
        target.checkMail = null;
        target.checkRegister = null;
        target.registerLayout = null;
        target.emailLayout = null;
        target.imageLayout = null;
        target.fillLayout = null;
        target.checkLayout = null;
        target.dailyLayout = null;
        target.achievementListPhone = null;
        target.achievementListTabletFirstLine = null;
        target.achievementListTabletSecondLine = null;
        target.achievementListTabletThirdLine = null;
        target.achievementPool = null;
    }
}
