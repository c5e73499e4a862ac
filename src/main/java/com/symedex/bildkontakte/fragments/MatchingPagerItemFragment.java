/*
 * Shows one partner in the swipeable matching pager and turns taps on its nickname, gallery button
 * and echeck badge into actions. Partner data arrives through setPartner and the view through
 * onViewCreated; bindPartner runs after each and fills the view only once both are present. Taps
 * post event types 9000 to 9002 on the default EventBus, and every registered page receives them,
 * so the active flag set through setActive decides which page acts in onEventMainThread. A
 * separate onEvent handler reacts when the nickname item for this page's partner has been unlocked
 * and opens that profile.
 */
package com.symedex.bildkontakte.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.PartnerModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * MatchingPagerItemFragment represents the content of a matching swipe item.
 * All of it's layout logic is in binding the values.
 * Children of MatchingFragment
 */
public class MatchingPagerItemFragment extends MatchingFragment.MatchingFragmentChild {
    private static final String TAG = MatchingPagerItemFragment.class.getSimpleName();

    TextView nickname;

    TextView age;

    TextView city;

    ImageView image;

    View echeck;

    View echeckDivider;

    View swipeNo;

    View swipeYes;

    View morePics;

    /**
     * Set by setPartner; the event handlers read partner, gallery and isUnlocked from it, so a
     * page that acts on an event needs it set.
     */
    private PartnerModel partnerModel;

    /**
     * Non-null only between onViewCreated and onDestroyView; bindPartner uses it as the sign that
     * the injected views exist.
     */
    private View rootView;

    /**
     * Page index given to setPartner; stored as the root view's tag during binding and returned by
     * getPosition, which gives 0 until setPartner runs.
     */
    private int position;

    /**
     * Only a page marked active through setActive handles the 9000 to 9002 tap events.
     */
    private boolean active = false;

    /**
     * Does nothing until both the partner and the view exist, so whichever of setPartner and
     * onViewCreated comes second does the binding. Appending an empty string turns values such as
     * the age into text.
     */
    private void bindPartner() {
        if (partnerModel != null && partnerModel.partner != null &&
                rootView != null) {
            rootView.setTag(this.position);
            nickname.setText(partnerModel.partner.getNickname() + "");
            age.setText(partnerModel.partner.getAge() + "");
            city.setText(partnerModel.partner.getCity() + "");

            // The echeck badge and its divider are shown or hidden together, e.g. an echeck value
            // of 0 hides both.
            if (partnerModel.partner.getEcheck() > 0) {
                echeckDivider.setVisibility(View.VISIBLE);
                echeck.setVisibility(View.VISIBLE);
            } else {
                echeck.setVisibility(View.GONE);
                echeckDivider.setVisibility(View.GONE);
            }
            // The more-pictures button needs at least two gallery entries: a gallery with one
            // entry or none hides it.
            if (partnerModel.gallery != null && partnerModel.gallery.size() > 1) {
                morePics.setVisibility(View.VISIBLE);
            } else {
                morePics.setVisibility(View.GONE);
            }

            // load the image once the view has been measured
            final ViewTreeObserver viewTreeObserver = image.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A layout pass can run before the image has a size, so the listener stays
                    // registered until both sides are positive, then loads the image once and
                    // removes itself.
                    if(image != null && image.getWidth() > 0 && image.getHeight() > 0) {
                        UIUtils.loadImage(getActivity(), image, partnerModel.partner.getImage());
                        image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields and stops event delivery; dropping rootView makes later
        // setPartner calls skip binding into the destroyed view.
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be injected before the fonts are set and before bindPartner runs, since both
        // use the fields.
        ButterKnife.inject(this, view);

        rootView = view;

        FontUtils.getInst().setRobotoMedium(nickname);
        FontUtils.getInst().setRobotoLight(age);
        FontUtils.getInst().setRobotoLightItalian(city);

        // Registration happens after the views exist and is undone in onDestroyView, so events
        // arrive only while the view is alive.
        EventBus.getDefault().register(this);

        bindPartner();
    }

    /**
     * May be called before or after the view exists; bindPartner handles both orders.
     */
    public void setPartner(PartnerModel partnerModel, int position) {
        this.partnerModel = partnerModel;
        this.position = position;
        bindPartner();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(UnlockItemFragment.UnlockItemEvent event) {
        if(event.itemId != ItemsForCoinsModel.Item.Type.ClickableNickname.getId()) { return; }
        if(event.state != UnlockItemFragment.UnlockItemEvent.UnlockState.ItemUnlocked) { return; }

        Bundle args = event.extras;
        if(args == null || !args.containsKey("subject_id")) { return; }

        int subjectId = args.getInt("subject_id");
        if(subjectId != partnerModel.partner.getId()) { return; }

        // Phones post event 1346 with the user id and a from-matching flag; tablets show the
        // profile as a dialog in this fragment's child fragment manager instead.
        if(!Utils.isTablet()){
            Bundle bundle = new Bundle();
            bundle.putInt("extra_user_id", subjectId);
            bundle.putBoolean("extra_from_matching", true);
            EventBus.getDefault().post( new BaseEvent(null, 1346, bundle) );
        }
        else {
            FragmentManager fm = getChildFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_user_id", subjectId);
            bundle.putBoolean("extra_from_matching", true);
            UserFromMatchingFragment fragment = new UserFromMatchingFragment();
            fragment.setArguments(bundle);
            BildkontakteApp.logParcelable(fragment.getArguments());
            fragment.show(fm, "");
        }
    }

    /**
     * Handles an event thrown via the EventBus
     *
     * @param event the event
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 9000:
                // Nickname tap posted by showProfile. Inactive pages return at once, as do all
                // pages while getHasPerformedMatching is false.
                if(!active || !UserUtils.getHasPerformedMatching()) { return; }
                if(AlertsHandler.getInstance().hasMatchRestriction()) {
                    AlertsHandler.getInstance().handleRestrictions(getActivity(), 1, "Matching/Match");
                } else {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Matching/Matching/Spitzname");
                    // Premium users and partners already unlocked go straight to the profile;
                    // everyone else gets the unlock-with-coins dialog for this partner.
                    if (ProfileHandler.getInstance().isPremium() || partnerModel.isUnlocked) {
                        // premium user, can view profile
                        if (!Utils.isTablet()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_user_id", partnerModel.partner.getId());
                            EventBus.getDefault().post(new BaseEvent(null, 1346, bundle));
                        }
                        else {
                            // This branch takes the fragment manager from getParentFragment() while
                            // the nickname unlock handler uses getChildFragmentManager().
                            FragmentManager fm = getParentFragment().getChildFragmentManager();
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_user_id", partnerModel.partner.getId());
                            UserFromMatchingFragment fragment = new UserFromMatchingFragment();
                            fragment.setArguments(bundle);
                            BildkontakteApp.logParcelable(fragment.getArguments());
                            fragment.show(fm, "");
                        }
                    } else {
                        FragmentManager fm = getChildFragmentManager();
                            UnlockWithCoinsFragment.newInstanceForSubject(UnlockWithCoinsFragment.Type.MatchingListName, partnerModel.partner.getId()).show(fm, "fragment_matchinglistname_click_dialog");
                    }
                }
                break;

            // Gallery tap posted by showGallery, gated by the same active, tutorial and match
            // restriction checks as 9000.
            case 9001:
                if (!active || !UserUtils.getHasPerformedMatching()) { return; }
                if(AlertsHandler.getInstance().hasMatchRestriction()) {
                    AlertsHandler.getInstance().handleRestrictions(getActivity(), 1, "Matching/Match");
                }  else {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Matching/MehrBilder");
                    Bundle args = new Bundle();
                    args.putBoolean("open_profile_picture_full_screen", false);
                    args.putInt("extra_user_id", partnerModel.partner.getId());
                    args.putBoolean(UserPictureFragment.FROM_MATCHING_KEY, true);
                    ArrayList<String> images = new ArrayList<>();
                    ArrayList<String> comments = new ArrayList<>();
                    // Builds two parallel lists from the gallery, so index i in extra_gallery and
                    // extra_comments refers to the same picture.
                    for (int i = 0; i < partnerModel.gallery.size(); i++) {
                        images.add(partnerModel.gallery.get(i).image);
                        comments.add(partnerModel.gallery.get(i).description);
                    }
                    args.putStringArrayList("extra_comments", comments);
                    args.putStringArrayList("extra_gallery", images);
                    args.putString("extra_username", partnerModel.partner.getNickname());
                    EventBus.getDefault().post( new BaseEvent(null, 1348, args) );
                }
                break;

            case 9002:
                // Echeck tap posted by showEcheck; unlike 9000 and 9001 it has no match
                // restriction check.
                if(!active || !UserUtils.getHasPerformedMatching()) { return; }
                String dialogMessage = "";
                String usernameAndGender;
                String echeckMessage;
                // Both branches use the same template with the nickname as first and a
                // gender-specific string as second argument; only that second string differs.
                if (partnerModel.partner.isMale()) {
                    echeckMessage = getString(R.string.user_echeck_dialog_text);
                    usernameAndGender = getString(R.string.user_echeck_dialog_text_male);
                    dialogMessage = String.format(echeckMessage, partnerModel.partner.getNickname(), usernameAndGender);
                } else {
                    echeckMessage = getString(R.string.user_echeck_dialog_text);
                    usernameAndGender = getString(R.string.user_echeck_dialog_text_female);
                    dialogMessage = String.format(echeckMessage, partnerModel.partner.getNickname(), usernameAndGender);
                }

                DialogHandler.showNonCancelableStringAlert(getActivity(), getString(R.string.user_echeck_dialog_title), dialogMessage, R.string.dialog_ok, R.string.more_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button carries "more info" and opens the echeck
                        // explanation.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        }
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                            // On phones the more-info action posts event 1338 with value 2; on
                            // tablets it posts 1364 with show_echeck set.
                            if(!Utils.isTablet()){
                                EventBus.getDefault().post(new BaseEvent(2, 1338));
                            }
                            else {
                                Bundle args = new Bundle();
                                args.putBoolean("show_echeck", true);
                                EventBus.getDefault().post(new BaseEvent(null, 1364, args));
                            }
                        }
                    }
                });
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_matching_pager_item, container, false);
    }

    /**
     * Tap handlers only post an event, so the active check in onEventMainThread decides which page
     * reacts.
     */
    void showProfile() {
        EventBus.getDefault().post(new BaseEvent(null, 9000));
    }

    void showGallery() {
        EventBus.getDefault().post(new BaseEvent(null, 9001));
    }

    void showEcheck() {
        EventBus.getDefault().post(new BaseEvent(null, 9002));
    }

    public int getPosition() {
        return position;
    }

    /**
     * Sets the transparency of the no and yes swipe overlays, e.g. 0 fully transparent and 1 fully
     * opaque; needs the view to exist.
     */
    public void setSwipeNoAlpha(float alpha) {
        swipeNo.setAlpha(alpha);
    }

    public void setSwipeYesAlpha(float alpha) {
        swipeYes.setAlpha(alpha);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
