/*
 * Activity that shows one popup screen at a time in R.id.main_content_frame, floating as a dimmed,
 * fixed-width window on tablets. The factory methods build intents whose "fragment_type" extra
 * onCreate hands to showFragmentType, together with all intent extras as the fragment's arguments.
 * After that, EventBus events drive the registration photo steps through replaceFragment, which
 * stacks them under the back-stack name "photoedit". currentFragment, set by showFragmentType and
 * replaceFragment, decides back and home handling and the overflow menu tracking label.
 */
package com.symedex.bildkontakte;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symedex.bildkontakte.data.events.PhotoImportEvent;
import com.symedex.bildkontakte.data.events.StartRegisterProfilePhotoUploadEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.fragments.ChangeEmailFragment;
import com.symedex.bildkontakte.fragments.ConversationSpamFragment;
import com.symedex.bildkontakte.fragments.CreateProfileFragment;
import com.symedex.bildkontakte.fragments.EmailConfirmationFragment;
import com.symedex.bildkontakte.fragments.HelpFragmentTabsManager;
import com.symedex.bildkontakte.fragments.InformationFeedbackFragment;
import com.symedex.bildkontakte.fragments.InformationImpressumFragment;
import com.symedex.bildkontakte.fragments.InformationWebViewFragment;
import com.symedex.bildkontakte.fragments.InputTextFragment;
import com.symedex.bildkontakte.fragments.LoginFragment;
import com.symedex.bildkontakte.fragments.PasswordRecoverFragment;
import com.symedex.bildkontakte.fragments.PhotoEditFragment;
import com.symedex.bildkontakte.fragments.RegisterFragment;
import com.symedex.bildkontakte.fragments.RegisterUploadProfilePictureFragment;
import com.symedex.bildkontakte.fragments.SearchFragment;
import com.symedex.bildkontakte.fragments.SettingsChangePasswordFragment;
import com.symedex.bildkontakte.fragments.UserExtraSpaceFragment;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

/**
 * Activity responsible for the popups.
 */
public class BasePopUpActivity
    extends AppCompatActivity
{
    /* fragment name sent with the overflow menu tracking events */
    private String analyticsFragmentName;

    /** Reference to the currently active fragment. */
    private Fragment currentFragment = null;

    /** True while no menu is open, so that the next open (and its close) gets tracked. */
    private boolean shouldTrackMenuOpen = true;

    /**
     * Every factory opens the login screen; they differ only in the register flag and the
     * username, which may be null.
     */
    public static Intent createIntent(Context context)
    {
        return createLoginIntent(context, false, null);
    }

    public static Intent createRegisterIntent(Context context, boolean fromRegister)
    {
        return createLoginIntent(context, fromRegister, null);
    }

    public static Intent createLoginIntentWithUsername(Context context, String username)
    {
        return createLoginIntent(context, false, username);
    }

    public static Intent createLoginIntent(Context ctx, boolean from_register, String username)
    {
        // Built from the application context; the login case of showFragmentType reads the extras
        // below back under the same enum names.
        Intent intent = new Intent(ctx.getApplicationContext(), BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_login);

        intent.putExtra(LoginFragment.Arguments.FromRegister.name(), from_register);
        intent.putExtra(LoginFragment.Arguments.Username.name(), username);
        return intent;
    }

    public String getAppName()
    {
        return getString(R.string.app_name);
    }

    /**
     * Maps a type id to a new fragment, optionally pushes it on the back stack under its class
     * name, and commits it. A type matching no case leaves currentFragment as it was, and nothing
     * is committed while it is still null.
     */
    public void showFragmentType(int type, boolean addToBackStack, Bundle args)
    {
        switch (type)
        {
            case R.id.intro_imprint:
                currentFragment = new InformationImpressumFragment();
                break;
            case R.id.intro_privacy:
                currentFragment = new InformationWebViewFragment();
                // Any passed args are dropped here and replaced by a bundle holding only the title
                // and the privacy URL.
                args = new Bundle();
                args.putString("title_info", getString(R.string.information_datenschutz));
                args.putString("web_info", getString(R.string.privacy_url));
                break;
            case R.id.fragment_type_register:
                currentFragment = new RegisterFragment();
                break;
            case R.id.fragment_type_login:
                // Reads the intent extras, not args, so the intent must carry extras; the onCreate
                // path checks this before calling.
                String username = getIntent().getExtras().getString(LoginFragment.Arguments.Username.name());
                boolean fromRegister = getIntent().getExtras().getBoolean(LoginFragment.Arguments.FromRegister.name());
                currentFragment = LoginFragment.newInstance(fromRegister, username);
                break;
            case R.id.fragment_type_search:
                currentFragment = new SearchFragment();
                break;
            case R.id.fragment_type_password_recover:
                currentFragment = new PasswordRecoverFragment();
                break;
            case R.id.fragment_type_change_email:
                currentFragment = new ChangeEmailFragment();
                break;
            case R.id.fragment_type_create_profile:
                // Clears every stored registration value so the new profile form starts empty.
                UserUtils.setRegisterSize(null);
                UserUtils.setRegisterWeight(null);
                UserUtils.setRegisterBirthday(null);
                UserUtils.setRegisterZip(null);
                UserUtils.setRegisterCity(null);
                UserUtils.setRegisterCountry(null);
                currentFragment = new CreateProfileFragment();
                break;
            case R.id.fragment_type_upload_profile_picture:
                currentFragment = new RegisterUploadProfilePictureFragment();
                break;
            case R.id.fragment_type_bilderhilfe:
                // On tablets the action bar is hidden for the help tabs.
                if (Utils.isTablet())
                {
                    ActionBar supportActionBar = Utils.getSupportActionBar(this);
                    supportActionBar.hide();
                }

                currentFragment = new HelpFragmentTabsManager();
                break;
            case R.id.fragment_type_text:
                currentFragment = new InputTextFragment();
                break;
            case R.id.fragment_type_extra_space:
                currentFragment = new UserExtraSpaceFragment();
                break;
            case R.id.fragment_change_settings:
                currentFragment = new SettingsChangePasswordFragment();
                break;
            case R.id.fragment_type_email_confirmation:
                currentFragment = new EmailConfirmationFragment();
                break;
            case R.id.fragment_type_conversation_spam:
                currentFragment = new ConversationSpamFragment();
                break;
            case R.id.fragment_type_feedback:
                currentFragment = new InformationFeedbackFragment();
        }

        if (currentFragment != null)
        {
            if (args != null)
            {
                // From onCreate this is the whole intent extras bundle, so keys such as
                // fragment_type and width_override reach the fragment too.
                currentFragment.setArguments(args);
                BildkontakteApp.logParcelable(args);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (addToBackStack)
            {
                transaction.addToBackStack(currentFragment.getClass().getName());
            }

            // commitAllowingStateLoss lets the change go through even after the state was saved,
            // for example when an event arrives while paused, at the cost of the change not being
            // restored.
            transaction.replace(R.id.main_content_frame, currentFragment).commitAllowingStateLoss();
        }
    }

    public void showFragment(int type, boolean addToBackStack)
    {
        showFragmentType(type, addToBackStack, null);
    }

    /**
     * Each call pushes one back-stack entry named "photoedit". Example: a photo import pushes the
     * edit screen with popPhotoEdit false, so back returns to the screen below it; event 2343 then
     * pops that entry and pushes a new upload screen instead of stacking on top.
     */
    private void replaceFragment(Fragment fragment, boolean popPhotoEdit)
    {
        if (popPhotoEdit)
        {
            // The named entry itself is popped too, so earlier photo steps are removed before the
            // new one is added.
            getSupportFragmentManager().popBackStackImmediate("photoedit", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Set before the commit so back, home and menu handling see the new fragment at once.
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .addToBackStack("photoedit")
                .replace(R.id.main_content_frame, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed()
    {
        // curFrag is what the frame holds now; currentFragment only changes in showFragmentType
        // and replaceFragment, not when the back stack is popped.
        Fragment curFrag = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);

        // The confirmation screen closes the whole popup instead of going back to an earlier step.
        if (currentFragment instanceof EmailConfirmationFragment)
        {
            finish();
        }

        else if (curFrag instanceof InformationWebViewFragment && ((InformationWebViewFragment) curFrag).canGoBack())
        {
            ((InformationWebViewFragment) curFrag).goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window settings come before super.onCreate and setContentView, since window features
        // must be requested before content is added. The window dims what is behind it by half and
        // wraps its height.
        if (Utils.isTablet())
        {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams windowManager = getWindow().getAttributes();
            windowManager.alpha = 1f;
            windowManager.dimAmount = 0.5f;
            getWindow().setAttributes(windowManager);

            int defaultWidth = getResources().getDimensionPixelSize(R.dimen.activity_popup_width);
            int width = defaultWidth;
            // Example: without extras, or without "width_override", the width is
            // R.dimen.activity_popup_width in pixels; with it, the given int is used as pixels
            // unchanged.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                if (extras.containsKey("width_override"))
                {
                    width = extras.getInt("width_override");
                }
            }

            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        super.onCreate(savedInstanceState);
        UIUtils.setOrientation(this);
        ActionBar supportActionBar = Utils.getSupportActionBar(this);
        supportActionBar.setTitle(getAppName());
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_frame);

        // Runs on every creation, recreation included, so a new fragment of the intent's type
        // replaces one the fragment manager restored. A missing "fragment_type" reads as 0 and
        // matches no case.
        if (getIntent().getExtras() != null)
            showFragmentType(getIntent().getExtras().getInt("fragment_type"), false, getIntent().getExtras());

        // Registered after the layout exists, since the handlers below replace fragments in its
        // frame; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        Permissions.getInstance().onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    /* EVENTBUS */
    public void onEventMainThread(BaseEvent event)
    {
        // Type 2342 carries an email address and opens the confirmation screen; type 2343 opens
        // the upload screen. Both first pop the photo-edit steps; other types are ignored.
        switch (event.getType())
        {

            case 2342:
                // The base object must be a String for this type, or the cast throws
                // ClassCastException.
                String email = (String) event.getBaseObject();
                EmailConfirmationFragment emailConfirmationFragment = new EmailConfirmationFragment();
                Bundle dataBundle = new Bundle();
                dataBundle.putString("email", email);
                emailConfirmationFragment.setArguments(dataBundle);

                BildkontakteApp.logParcelable(emailConfirmationFragment.getArguments());

                replaceFragment(emailConfirmationFragment, true);
                break;

            case 2343:
                replaceFragment(new RegisterUploadProfilePictureFragment(), true);
                break;
        }

    }

    public void onEventMainThread(StartRegisterProfilePhotoUploadEvent event)
    {
        // Closes the popup once the profile photo upload starts.
        finish();
    }

    /**
     * Called when photo has been selected for register button.
     */
    public void onEventMainThread(PhotoImportEvent event)
    {

        // Stacked without popping, so the screen below stays on the back stack and back returns to
        // it.
        PhotoEditFragment photoFragment = new PhotoEditFragment();

        Bundle args = new Bundle();
        // getUri() must be non-null here, since toString() is called on it.
        args.putString("uri", event.getUri().toString());
        args.putBoolean("from_register", true);

        photoFragment.setArguments(args);
        BildkontakteApp.logParcelable(args);

        replaceFragment(photoFragment, false);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        ActionBar supportActionBar = Utils.getSupportActionBar(this);

        if (shouldTrackMenuOpen)
        {
            // currentFragment must be non-null when the menu opens; its simple class name is the
            // starting label.
            analyticsFragmentName = currentFragment.getClass().getSimpleName();
            LogUtils.LOGE("analytics", "fragment:" + analyticsFragmentName);

            // Example: InputTextFragment with the title "Notiz" gives "Favoriten/Notiz"; unlisted
            // names are sent unchanged. The derived label stays in analyticsFragmentName, so the
            // close event reports the same label.
            switch (analyticsFragmentName)
            {
                case "BaseTabContainerFragment":
                    analyticsFragmentName = "Suche/" + supportActionBar.getTitle();
                    break;

                case "FavoriteFragment":
                    // Needs favorite_title to be at least nine characters long, or substring
                    // throws.
                    analyticsFragmentName = getResources().getString(R.string.favorite_title).substring(0, 9) + "/" + supportActionBar.getTitle();
                    break;

                case "InputTextFragment":
                    analyticsFragmentName = "Favoriten/" + supportActionBar.getTitle();
                    break;

                case "MatchingContainerFragment":
                    analyticsFragmentName = "Matching/" + supportActionBar.getTitle();
                    break;

                case "ConversationFragment":
                    analyticsFragmentName = getResources().getString(R.string.messaging_text);
                    break;

                case "ProfileOverviewFragment":
                case "ProfileMyPicturesFragment":
                    analyticsFragmentName = getResources().getString(R.string.profile_overview_title) + "/" + supportActionBar.getTitle();
                    break;

                case "ProfileVisitorsFragment":
                    analyticsFragmentName = getResources().getString(R.string.profile_visitors_title) + "/" + supportActionBar.getTitle();
                    break;
            }

            BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Open", analyticsFragmentName);
            // Blocks tracking of repeated onMenuOpened calls until onPanelClosed resets the flag.
            shouldTrackMenuOpen = false;
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu)
    {
        if (!shouldTrackMenuOpen)
        {
            shouldTrackMenuOpen = true;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Close", analyticsFragmentName);
        }
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // On the upload screen, home does nothing here beyond the super call. On the photo
            // edit screen it shows the upload screen again, without a back-stack entry and with
            // the intent extras as arguments; anywhere else it acts like back.
            if (!(currentFragment instanceof RegisterUploadProfilePictureFragment))
            {
                if (currentFragment instanceof PhotoEditFragment)
                {
                    showFragmentType(R.id.fragment_type_upload_profile_picture,
                            false, getIntent().getExtras());
                }
                else
                {
                    onBackPressed();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
