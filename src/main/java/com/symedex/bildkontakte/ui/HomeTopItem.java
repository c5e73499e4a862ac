/*
 * Home-screen header box that greets the current user, shows a round profile image and mailbox and
 * matching badge counts, and turns taps on its buttons into analytics logs plus EventBus posts.
 * The static initializer registers its layout inflater with HomeFragment once, and every instance
 * shares the view type it returns. The host calls bind with an inflated view; bind injects the
 * views, applies fonts and, if a user is already set, fills them in. setUser may come before or
 * after bind and refreshes views only while bound. unbind drops the image target and the view
 * references.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.pushnotifications.BadgeCountNotification;
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.squareup.picasso.Target;

import de.velvetia.bildkontakte.R;
import de.velvetia.bildkontakteapi.dto.CurrentUser;
import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class HomeTopItem implements HomeFragment.BoxHandler {
    /**
     * Registration runs when the class is initialized, so it happens once no matter how many items
     * exist.
     */
    static final private int viewType = HomeFragment.Companion.register(new HomeFragment.BoxViewInflater() {
        @Override
        public View inflate(Context ctx, ViewGroup container) {
            return LayoutInflater.from(ctx).inflate(R.layout.item_home_top, container, false);
        }
    });

    /**
     * Last user passed to setUser; bind uses it to fill views that are injected after the user
     * arrived.
     */
    private CurrentUser user;

    // view stuff
    TextView mailboxBadge;
    TextView matchingBadge;
    ImageView userImage;
    TextView searchButtonText;
    TextView mailboxButtonText;
    TextView matchingButtonText;
    TextView greetingUsername;

    /**
     * Picasso target for the profile image, reused across bindUserProfile calls while bound. It is
     * kept in a field because Picasso holds its Targets only weakly.
     */
    Target imageTarget;
    /**
     * True only between bind and unbind. The image target's policy returns this flag, and setUser
     * touches views only while it is true.
     */
    private boolean imageChangeAllowed = false;

    private void bindUserProfile(Context ctx, CurrentUser user) {
        // Without a context the image size resources cannot be read, so nothing is updated.
        if (ctx == null) return;

        // Set image and text at the same time
        final int width = (int) ctx.getResources().getDimension(R.dimen.home_user_profile_picture_width);
        final int height = (int) ctx.getResources().getDimension(R.dimen.home_user_profile_picture_height);
        if (greetingUsername != null) {
            // The greeting format string is read from the application context's resources rather
            // than ctx, with the nickname filled in.
            String text = String.format(BildkontakteApp.getApplicationInstance().getApplicationContext().getResources().getString(R.string.home_greeting_tablet), user.getNickname());
            greetingUsername.setText(text);
        }
        if (userImage != null) {
            // The target is created once per binding. unbind clears it, so the next bind builds a
            // fresh one around the newly injected image view.
            if (imageTarget == null) {
                imageTarget = new UIUtils.RoundedUserImageTarget(userImage, new UIUtils.RoundedUserImageTarget.ImageChangeAllowedPolicy() {
                    @Override
                    public boolean mayChangeImage(UIUtils.RoundedUserImageTarget sender) {
                        return imageChangeAllowed;
                    }
                });
            }
            // The same small placeholder is shown while the image loads and again if loading
            // fails.
            UIUtils.getPicassoRequestCreatorForImage(ctx, user.getImage(), width, height, false)
                    .error(R.drawable.platzhalterbild_small)
                    .placeholder(R.drawable.platzhalterbild_small)
                    .into(imageTarget);
        }
    }

    /**
     * A badge is only shown when its count is above zero; a count of zero or less hides the badge.
     */
    private void setBadgeCounts(int unreadMessagesCount, int openMatchesCount, int matchesCount) {
        if (mailboxBadge != null) {
            if (unreadMessagesCount > 0) {
                mailboxBadge.setText(NumberFormat.getInstance().format(unreadMessagesCount));
                mailboxBadge.setVisibility(View.VISIBLE);
            } else {
                mailboxBadge.setVisibility(View.GONE);
            }
        }
        if (matchingBadge != null) {
            // The matching badge sums open matches and matches; for example, 2 open plus 3 matches
            // shows 5. NumberFormat formats with the default locale.
            int count = openMatchesCount + matchesCount;
            if (count > 0) {
                matchingBadge.setText(NumberFormat.getInstance().format(count));
                matchingBadge.setVisibility(View.VISIBLE);
            } else {
                matchingBadge.setVisibility(View.GONE);
            }
        }
    }

    // view stuff
    @Override
    public int getViewType() {
        return viewType;
    }

    // view stuff
    @Override
    public int getSortOrder() {
        // The lowest possible int, so no other box can report a smaller sort order.
        return Integer.MIN_VALUE;
    }

    @Override
    public void bind(View view) {
        // Injection must come first, because the font calls and bindUserProfile read the fields it
        // fills, and any of those fields may stay null.
        ButterKnife.inject(this, view);
        // Set before the user is bound so the new image target's policy already allows the first
        // load.
        imageChangeAllowed = true;

        FontUtils.getInst().setRobotoRegular(searchButtonText);
        FontUtils.getInst().setRobotoRegular(mailboxButtonText);
        FontUtils.getInst().setRobotoRegular(matchingButtonText);
        FontUtils.getInst().setRobotoRegular(mailboxBadge);
        FontUtils.getInst().setRobotoRegular(matchingBadge);
        FontUtils.getInst().setRobotoMediumBold(greetingUsername);

        // With no user known yet, the views keep their layout defaults until setUser supplies one.
        if (user == null) return; // nothing to do

        bindUserProfile(view.getContext(), user);
        showBadgeCounts(user);
    }

    @Override
    public void unbind(View view) {
        // Cleared first so setUser stops touching views and the policy of a still-referenced image
        // target returns false.
        imageChangeAllowed = false;
        imageTarget = null;

        // Nulls the view fields through the injector; the click listeners stay on the views.
        ButterKnife.reset(this);
    }

    // view stuff, clicks
    public void onGreetingClicked() {

        // log action
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance()).event("element_clicked").set("field", getClass().getSimpleName() + "/Begrüßung").create().log();

        // notify listeners
        EventBus.getDefault().post(new BaseEvent(null, 1364, null));
    }

    // view stuff, clicks
    public void onMailboxClicked() {
        // log action
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance()).event("element_clicked").set("field", getClass().getSimpleName() + "/Postfach").create().log();

        // notify listeners
        EventBus.getDefault().post(new BaseEvent(null, 1351));
    }

    // view stuff, clicks
    public void onMatchingClicked() {
        // log action
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance()).event("element_clicked").set("field", getClass().getSimpleName() + "/Matching").create().log();

        // notify listeners
        EventBus.getDefault().post(new BaseEvent(null, 1349));
    }

    // view stuff, clicks
    public void onSearchClicked() {

        // log action
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance()).event("element_clicked").set("field", getClass().getSimpleName() + "/Suche").create().log();

        // notify listeners
        EventBus.getDefault().post(new BaseEvent(null, 1345));
    }

    /**
     * The user is stored even while unbound so the next bind can show it. Views are refreshed only
     * while bound and only for a non-null user; a null user is stored and leaves the current views
     * as they are.
     */
    public void setUser(Context ctx, CurrentUser user) {
        this.user = user;
        if (imageChangeAllowed && user != null) {
            bindUserProfile(ctx, user);
            showBadgeCounts(user);
        }
    }

    // view stuff, badges
    public void onBadgeCountChanged(BadgeCountNotification badgeCountNotification) {

        // Push counts replace whatever was shown, including hiding a badge whose new count is
        // zero.
        setBadgeCounts(badgeCountNotification.getUnreadMessages(), badgeCountNotification.getOpenMatches(), badgeCountNotification.getMatches());
    }

    // view stuff, badges
    public void showBadgeCounts(CurrentUser user) {

        // Same badge update, fed from the user's own counts; user and getBadgeCounts() must be
        // non-null here.
        setBadgeCounts(user.getBadgeCounts().getUnreadedMessages(), user.getBadgeCounts().getOpenMatches(), user.getBadgeCounts().getMatches());
    }
}
