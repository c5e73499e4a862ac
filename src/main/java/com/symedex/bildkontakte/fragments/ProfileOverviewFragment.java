/*
 * Shows the signed-in user's profile overview, with premium status, name, motto, age, city and
 * picture, plus a row of section buttons. onViewCreated injects the views, sets fonts, embeds the
 * top-messages child fragment and hides the keyboard. When offline, it shows an alert and falls
 * back to the stored picture. The fragment listens on the EventBus only while resumed: onResume
 * asks ProfileHandler to refresh, a delivered UserDataModel fills the fields and sets currentUser,
 * and other events toggle the top messages or swap the picture. Each button handler marks its
 * indicator, tracks the click and posts a BaseEvent of type 1338 carrying a section index from 0
 * to 4.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.ProfilePictureChangedEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ProfileOverviewFragment extends Fragment
{
    /**
     * These fields are package-private so the generated injector in the same package can assign
     * them; they are valid only between onViewCreated and onDestroyView.
     */
    TextView premiumStatusTextView;
    TextView userName;
    TextView mottoText;
    TextView ageText;
    TextView locationText;
    ImageView profileImage;
    FrameLayout topMessageFrame;
    /**
     * Holds the last user delivered on the bus; it stays null until the first event, and
     * showOwnProfile returns early while it is null.
     */
    private UserDataModel currentUser;

    /**
     * These may be null in layouts without indicators; the handlers test only the first one,
     * relying on all four being present or absent together.
     */
    View myPicturesSelectedIndicator;
    View editProfileSelectedIndicator ;
    View checksSelectedIndicator;
    View premiumSelectedIndicator;

    /***
     * life cycle
     ***/

    @Override
    public View onCreateView( LayoutInflater   inflater
                            , ViewGroup        container
                            , Bundle           savedInstanceState
                            )
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_profile_overview, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the injected fields so later code cannot reach views that no longer exist.
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated( View view
                             , Bundle savedInstanceState
                             )
    {
        super.onViewCreated(view, savedInstanceState);

        // Must come before any use of the fields below; they are null until this call.
        ButterKnife.inject(this, view);

        // Initial text comes from ProfileHandler, and onEventMainThread(UserDataModel) overwrites
        // it once fresh data arrives.
        if (ProfileHandler.getInstance().isPremium())
        {
            // tells the user that they already have premium status
            premiumStatusTextView.setText(R.string.profile_you_are_premium_member);
        } else {
            // invites the user to become a premium member
            premiumStatusTextView.setText(R.string.profile_become_premium_member);
        }

        FontUtils.getInst().setRobotoMedium(premiumStatusTextView);

        // These three labels have no fields, so they are looked up directly just to set their
        // font.
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.profile_overview_my_pictures_text));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.profile_overview_edit_profile_text));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.profile_overview_profile_checks_text));

        FontUtils.getInst().setRobotoMedium(userName);
        FontUtils.getInst().setRobotoLight(mottoText);
        FontUtils.getInst().setRobotoLight(ageText);
        FontUtils.getInst().setRobotoLightItalian(locationText);


        // The child fragment manager ties the top messages fragment to this fragment's lifetime,
        // and replace keeps a recreated view from stacking a second copy.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.profile_top_messages_frame, new TopMessagesContainerFragment());
        transaction.commit();

        // Sets the starting visibility; a BaseEvent of type 1441 can change it later.
        UIUtils.toggleVisibility(topMessageFrame, UserUtils.showTopMessages());

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view holds focus, and there is then no window token
        // to pass.
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // In the offline branch the top messages are hidden and the picture comes from
        // ProfileHandler's stored data, or a placeholder when there is no user data or no image.
        if (!Utils.isNetworkAvailable())
        {
            Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);

            // hide the top messages while offline
            UIUtils.toggleVisibility(topMessageFrame, false);

            // show user image
            if (ProfileHandler.getInstance().getUserData() != null && !TextUtils.isEmpty(ProfileHandler.getInstance().getUserData().getImage())) {
                UIUtils.loadImage(getActivity() , profileImage, ProfileHandler.getInstance().getUserData().getImage());
            } else {
                profileImage.setImageResource(R.drawable.icon_profilepic_placeholder_listview);
            }
        }
    }

    /***
     * events
     ***/

    /* === eventbus === */

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregisters in the mirror step of onResume's register, so events are only handled while
        // this fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registering here rather than in onCreate means the handlers run only while the injected
        // views exist.
        EventBus.getDefault().register(this);

        ProfileHandler profileHandler = ProfileHandler.getInstance();
        // The fragment is registered before the refresh, so any result the refresh posts on the
        // bus can already be received.
        profileHandler.refreshUserData();

        // correct the title
        Utils.getSupportActionBar(this).setTitle(R.string.profile_overview_title);
        BildkontakteApp.getApplicationInstance().trackScreenView( "Profil\u00fcbersicht/Uebersicht" );


        // Each flag is removed once acted on, so coming back to this fragment does not reopen the
        // section; if several are set, all run in order and show_upload ends up selected.
        if (getArguments() != null && getArguments().getBoolean("show_edit_profile"))
        {
            getArguments().remove("show_edit_profile");
            showEditProfile();
        }

        if (getArguments() != null && getArguments().getBoolean("show_echeck"))
        {
            getArguments().remove("show_echeck");
            showChecksSection();
        }

        if (getArguments() != null && getArguments().getBoolean("show_upload"))
        {
            getArguments().remove("show_upload");
            showMyPictures();
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread and picks the method
     * by the posted object's type, so touching views here is allowed.
     */
    public void onEventMainThread(UserDataModel user)
    {
        currentUser = user;

        if (user.isPremium())
        {
            // tells the user that they already have premium status
            premiumStatusTextView.setText(R.string.profile_you_are_premium_member);
        } else {
            // invites the user to become a premium member
            premiumStatusTextView.setText(R.string.profile_become_premium_member);
        }

        // update the UI
        userName.setText(user.getNickname());
        mottoText.setText(user.getMottoBetweenQuotes());
        // Concatenating with an empty string turns the age into text, so setText shows the number
        // instead of reading it as a string resource id.
        ageText.setText( user.getAge()+"" );
        locationText.setText( user.getCity() );

        // Picture fallback order is the event's image, then ProfileHandler's stored image, then
        // the upload icon that invites the user to add one.
        if (!TextUtils.isEmpty(user.getImage())) {
             UIUtils.loadImage(getActivity(), profileImage, user.getImage());
        }
        else if (!TextUtils.isEmpty(ProfileHandler.getInstance().getUserData().getImage())) {
            UIUtils.loadImage(getActivity(), profileImage, ProfileHandler.getInstance().getUserData().getImage());
        }
        else {
            profileImage.setImageResource(R.drawable.icon_profilepic_upload);
        }
    }

    public void onEventMainThread(BaseEvent event)
    {
        // top messages visibility changed
        if (event.getType() == 1441)
        {
            // The base object must be a Boolean for this event type; the cast unboxes it.
            boolean visible = (boolean)event.getBaseObject();
            UIUtils.toggleVisibility(topMessageFrame, visible);
        }
    }

    public void onEventMainThread(ProfilePictureChangedEvent event)
    {
        // An empty pictureId is ignored, so the current picture stays in place.
        if (!TextUtils.isEmpty(event.pictureId))
        {
            UIUtils.loadImage(getActivity(), profileImage, event.pictureId);
        }
    }


    /***
     * on click actions
     ***/

    void showMyPictures()
    {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil\u00fcbersicht/Uebersicht/Bilder");

        // Exactly one indicator becomes visible and the rest are hidden, so the row shows which
        // section is open.
        if (myPicturesSelectedIndicator != null) {
            myPicturesSelectedIndicator.setVisibility(View.VISIBLE);
            editProfileSelectedIndicator.setVisibility(View.INVISIBLE);
            checksSelectedIndicator.setVisibility(View.INVISIBLE);
            premiumSelectedIndicator.setVisibility(View.INVISIBLE);
        }

        // navigation event (1338) to the pictures section (0)
        EventBus.getDefault().post(new BaseEvent(0, 1338));
    }

    void showEditProfile()
    {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil\u00fcbersicht/Uebersicht/ProfilBearbeiten");

        if (myPicturesSelectedIndicator != null) {
            myPicturesSelectedIndicator.setVisibility(View.INVISIBLE);
            editProfileSelectedIndicator.setVisibility(View.VISIBLE);
            checksSelectedIndicator.setVisibility(View.INVISIBLE);
            premiumSelectedIndicator.setVisibility(View.INVISIBLE);
        }

        // Section index 1 opens profile editing.
        EventBus.getDefault().post(new BaseEvent(1, 1338));
    }

    void showChecksSection()
    {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil\u00fcbersicht/Uebersicht/Echtheitschecks");

        if (myPicturesSelectedIndicator != null) {
            myPicturesSelectedIndicator.setVisibility(View.INVISIBLE);
            editProfileSelectedIndicator.setVisibility(View.INVISIBLE);
            checksSelectedIndicator.setVisibility(View.VISIBLE);
            premiumSelectedIndicator.setVisibility(View.INVISIBLE);
        }

        // Section index 2 opens the checks section.
        EventBus.getDefault().post(new BaseEvent(2, 1338));
    }

    void showPremium()
    {
        // Only the tracking label depends on premium state; the posted event is the same either
        // way.
        if (ProfileHandler.getInstance().isPremium())
        {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil\u00fcbersicht/Uebersicht/PremiumWerden");
        }
        else
        {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil\u00fcbersicht/Uebersicht/Premium");
        }

        if (myPicturesSelectedIndicator != null) {
            myPicturesSelectedIndicator.setVisibility(View.INVISIBLE);
            editProfileSelectedIndicator.setVisibility(View.INVISIBLE);
            checksSelectedIndicator.setVisibility(View.INVISIBLE);
            premiumSelectedIndicator.setVisibility(View.VISIBLE);
        }

        // Section index 3 opens the premium section.
        EventBus.getDefault().post(new BaseEvent(3, 1338));
    }

    void showOwnProfile()
    {
        // The user id is needed for the bundle, so nothing happens before the first UserDataModel
        // event.
        if (currentUser == null)    return;

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil\u00fcbersicht/Uebersicht/profilAnsicht");

        // Own profile is not one of the four sections, so every indicator is hidden.
        if (myPicturesSelectedIndicator != null) {
            myPicturesSelectedIndicator.setVisibility(View.INVISIBLE);
            editProfileSelectedIndicator.setVisibility(View.INVISIBLE);
            checksSelectedIndicator.setVisibility(View.INVISIBLE);
            premiumSelectedIndicator.setVisibility(View.INVISIBLE);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", currentUser.getId());
        bundle.putBoolean("extra_own_prfile", true);

        // Section index 4 is the only navigation event that carries a bundle, which holds the user
        // id and the own-profile flag.
        EventBus.getDefault().post(new BaseEvent(4, 1338, bundle));
    }
}
