/*
 * Binds the profile overview fragment's view fields and click handlers to views found in an
 * inflated layout, and clears those fields again. inject looks up each view by resource id through
 * the finder, casts it to the field's type and assigns it to the target. The four
 * selected-indicator views are looked up as optional, so they may be absent and stay null. Six
 * views get debouncing click listeners that call the target's show methods, and both the profile
 * image and the pictures row lead to showMyPictures. reset nulls all eleven fields that inject
 * assigned.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class ProfileOverviewFragment$$ViewInjector
{
    /**
     * The third argument of each findRequiredView call names the field or method being bound, so
     * the finder can report which binding failed when the layout lacks the view.
     */
    public static void inject(final ButterKnife.Finder finder, final ProfileOverviewFragment target, Object source)
    {
        target.premiumStatusTextView = (TextView)finder.findRequiredView(source, R.id.profile_overview_premium_status_text, "field 'premiumStatusTextView'");
        target.userName = (TextView)finder.findRequiredView(source, R.id.provile_overview_name, "field 'userName'");
        target.mottoText = (TextView)finder.findRequiredView(source, R.id.profile_overview_motto_textview, "field 'mottoText'");
        target.ageText = (TextView)finder.findRequiredView(source, R.id.profile_overview_age, "field 'ageText'");
        target.locationText = (TextView)finder.findRequiredView(source, R.id.profile_overview_location, "field 'locationText'");
        View view;
        // One lookup serves two purposes here: the image is stored in profileImage and also
        // receives a click listener, so view is kept in a local instead of being cast inline.
        view= finder.findRequiredView(source, R.id.profile_overview_image, "field 'profileImage' and method 'myPictures'");
        target.profileImage = (ImageView)view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives right after
        // another, so a double tap does not post two navigation events.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showMyPictures();
            }
        });

        target.topMessageFrame = (FrameLayout)finder.findRequiredView(source, R.id.profile_top_messages_frame, "field 'topMessageFrame'");
        // Optional lookups yield null when the layout has no such view; the fragment copes by
        // checking myPicturesSelectedIndicator before touching any indicator.
        target.myPicturesSelectedIndicator = finder.findOptionalView(source, R.id.profile_overview_my_pictures_selected_indicator);
        target.editProfileSelectedIndicator = finder.findOptionalView(source, R.id.profile_overview_edit_profile_selected_indicator);
        target.checksSelectedIndicator = finder.findOptionalView(source, R.id.profile_overview_checks_selected_indicator);
        target.premiumSelectedIndicator = finder.findOptionalView(source, R.id.profile_overview_premium_selected_indicator);
        // These rows are only click targets, so no field keeps a reference to them.
        finder.findRequiredView(source, R.id.profile_overview_my_pictures_layout, "method 'myPictures'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showMyPictures();
            }
        });
        finder.findRequiredView(source, R.id.profile_overview_edit_profile_layout, "method 'editProfile'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showEditProfile();
            }
        });
        finder.findRequiredView(source, R.id.profile_overview_checks_layout, "method 'checkProfile'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showChecksSection();
            }
        });
        finder.findRequiredView(source, R.id.profile_overview_premium_layout, "method 'premiumStatus'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showPremium();
            }
        });
        // The header leads to showOwnProfile, which does nothing until user data has arrived.
        finder.findRequiredView(source, R.id.profile_overview_header, "method 'showMyProfile'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showOwnProfile();
            }
        });
    }

    /**
     * Called through ButterKnife.reset from onDestroyView, so the fragment stops holding views
     * from a destroyed hierarchy.
     */
    public static void reset(ProfileOverviewFragment target)
    {
        target.premiumStatusTextView = null;
        target.userName = null;
        target.mottoText = null;
        target.ageText = null;
        target.locationText = null;
        target.profileImage = null;
        target.topMessageFrame = null;
        target.myPicturesSelectedIndicator = null;
        target.editProfileSelectedIndicator = null;
        target.checksSelectedIndicator = null;
        target.premiumSelectedIndicator = null;
    }
}
