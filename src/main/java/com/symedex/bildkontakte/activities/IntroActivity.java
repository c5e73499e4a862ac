/*
 * Sets up the intro pager and the buttons, then chooses between the normal buttons and the
 * maintenance notice. The first choice comes from the launching intent's flag; the server's answer
 * to Calls.checkMaintenanceMode arrives later and replaces it. The retry button runs the same
 * check with userRequested set, which adds a toast when maintenance goes on. All clicks go through
 * one onClick, which sorts them by view id and sends them to popups, the pager or free mode. The
 * screen listens on the EventBus from onCreate to onDestroy, so a registration step finished in a
 * popup can open the photo upload from here.
 */
package com.symedex.bildkontakte.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.BaseActivity;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.events.StartRegisterProfilePhotoUploadEvent;
import com.symedex.bildkontakte.ui.CustomViewPager;
import com.symedex.bildkontakte.ui.IntroPageTransformer;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

/**
 * Welcome screen for users who are not logged in. MainActivity sends them here, and so do logout,
 * a revoked session, maintenance ("maintenance_active") and the open registration steps
 * ("extra_start_email_confirmation", "extra_start_profile_photo_upload"). It shows the intro pages
 * and opens log-in, registration, imprint and privacy in BasePopUpActivity, or starts MainActivity
 * in free mode for browsing without an account.
 */
public class IntroActivity
        extends BaseActivity
        implements View.OnClickListener
{
    private static final String logTag = LogUtils.makeLogTag(IntroActivity.class);

    /** Icon, title and text of each intro page, in page order. */
    private static final int[] PAGE_ICONS  = {R.drawable.bk_launcher, R.drawable.icon_hintbox_search,
            R.drawable.icon_hintbox_matching, R.drawable.ic_nav_messages};
    /**
     * PAGE_TITLES and PAGE_TEXTS must be as long as PAGE_ICONS: the adapter's count and the skip
     * logic use PAGE_ICONS.length, and each page indexes all three arrays by its position.
     */
    private static final int[] PAGE_TITLES = {R.string.user_message_bk_welcome, R.string.act_intro_page_search_title,
            R.string.act_intro_page_matching_title, R.string.act_intro_page_messages_title};
    private static final int[] PAGE_TEXTS  = {R.string.act_intro_page_welcome_text, R.string.act_intro_page_search_text,
            R.string.act_intro_page_matching_text, R.string.act_intro_page_messages_text};

    /**
     * These views are looked up once in onCreate. showMaintenance also uses them from the
     * maintenance answer, which can come long after onCreate.
     */
    CustomViewPager pager;
    View            skipButton;
    View            maintenanceView;
    View            buttonsView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        pager = (CustomViewPager) findViewById(R.id.intro_pager);
        skipButton = findViewById(R.id.intro_skip_button);
        maintenanceView = findViewById(R.id.intro_maintenance);
        buttonsView = findViewById(R.id.intro_buttons);

        pager.setAdapter(new IntroPagerAdapter());
        pager.setPageTransformer(false, new IntroPageTransformer());
        // Keeps the skip button in step with the page while the user swipes; showMaintenance
        // applies the same last-page rule when the state changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The skip button is only useful before the last page.
                skipButton.setVisibility(position < PAGE_ICONS.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // All of these clicks go to onClick below, which tells them apart by view id.
        skipButton.setOnClickListener(this);
        findViewById(R.id.intro_register_button).setOnClickListener(this);
        findViewById(R.id.intro_login_button).setOnClickListener(this);
        findViewById(R.id.intro_free_button).setOnClickListener(this);
        findViewById(R.id.intro_imprint).setOnClickListener(this);
        findViewById(R.id.intro_privacy).setOnClickListener(this);
        findViewById(R.id.intro_maintenance_retry).setOnClickListener(this);

        // Registered for the whole lifetime: the create-profile step posts its event while a
        // BasePopUpActivity is on top of this screen.
        EventBus.getDefault().register(this);

        // The intent's flag hides the buttons at once when the sender already knows of
        // maintenance, before the server has answered.
        boolean maintenance = getIntent().getBooleanExtra("maintenance_active", false);
        showMaintenance(maintenance);
        // The server may be back already, or in maintenance although nobody told this screen so
        // (the launcher goes on to MainActivity, which opens the intro plainly): the check shows
        // the state the server reports, and its answer counts the first start.
        checkMaintenance(false);

        // The registration steps are opened once; a recreated screen leaves them to the popup.
        if (savedInstanceState == null)
        {
            // When both flags are set, the email confirmation wins.
            if (getIntent().getBooleanExtra("extra_start_email_confirmation", false))
            {
                RegistrationHandler.getInstance().showEmailConfirmation(this);
            }
            else if (getIntent().getBooleanExtra("extra_start_profile_photo_upload", false))
            {
                RegistrationHandler.getInstance().showPhotoUpload(this);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Matches the register call in onCreate; without it the bus would keep delivering to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.intro_skip_button)
        {
            // Jumps to the last page; onPageSelected then hides the skip button.
            pager.setCurrentItem(PAGE_ICONS.length - 1);
        }
        else if (id == R.id.intro_login_button)
        {
            // Log-in uses the popup's own intent factory instead of a fragment type.
            startActivity(BasePopUpActivity.createIntent(this));
        }
        else if (id == R.id.intro_register_button)
        {
            startActivity(createPopUpIntent(R.id.fragment_type_register));
        }
        else if (id == R.id.intro_imprint || id == R.id.intro_privacy)
        {
            // BasePopUpActivity.showFragmentType knows these two view ids as fragment types.
            startActivity(createPopUpIntent(id));
        }
        else if (id == R.id.intro_free_button)
        {
            startFreeMode();
        }
        else if (id == R.id.intro_maintenance_retry)
        {
            // With true, a result that still shows maintenance, or a failed check, is reported
            // with a toast.
            checkMaintenance(true);
        }
    }

    /**
     * The create-profile step is done and the user logged in: the photo upload step comes next.
     */
    public void onEventMainThread(StartRegisterProfilePhotoUploadEvent event)
    {
        RegistrationHandler.getInstance().showPhotoUpload(this);
    }

    /**
     * The popup picks its fragment from the "fragment_type" extra.
     */
    private Intent createPopUpIntent(int fragmentType)
    {
        Intent intent = new Intent(this, BasePopUpActivity.class);
        intent.putExtra("fragment_type", fragmentType);
        return intent;
    }

    /**
     * Browsing without an account: MainActivity opens in free mode, with the free drawer and the
     * sections that need an account blocked.
     */
    private void startFreeMode()
    {
        // Free mode is switched on before MainActivity starts, so it is already set when that
        // screen comes up; finish() takes the intro off the back stack.
        SessionHandler.getInstance().setFreeMode(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * While maintenance is on, the log-in and registration buttons give way to the maintenance
     * notice with its retry button.
     */
    private void showMaintenance(boolean active)
    {
        // Exactly one of the notice and the buttons is visible at a time.
        maintenanceView.setVisibility(active ? View.VISIBLE : View.GONE);
        buttonsView.setVisibility(active ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space. The button stays hidden during
        // maintenance and on the last page: on page 3 of 4 it is hidden, on page 1 it is shown if
        // there is no maintenance.
        skipButton.setVisibility(active || pager.getCurrentItem() == PAGE_ICONS.length - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    private void checkMaintenance(final boolean userRequested)
    {
        // The answer is asynchronous, so it may replace the state set from the intent in onCreate.
        Calls.checkMaintenanceMode(new Calls.MaintenanceCheckCallback()
        {
            @Override
            public void onResult(boolean maintenance)
            {
                // The answer can arrive after the screen was closed; then nothing is changed.
                if (isFinishing())
                {
                    return;
                }
                showMaintenance(maintenance);
                if (maintenance)
                {
                    if (userRequested)
                    {
                        Toast.makeText(IntroActivity.this, R.string.act_intro_maintenance_still_active, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Only an answer without maintenance moves the installation phase on, up to
                    // FirstStart.
                    Utils.updateInstallationPhaseUpTo(Utils.InstallationTrackingPhase.FirstStart);
                }
            }

            @Override
            public void onError(Exception ex)
            {
                // The answer could not be read (no connection, unknown body): the notice stays.
                LogUtils.LOGE(logTag, "maintenance check failed: " + ex);
                // A failed check gets the same toast as ongoing maintenance, but only on retry;
                // the automatic check leaves just the log line.
                if (userRequested && !isFinishing())
                {
                    Toast.makeText(IntroActivity.this, R.string.act_intro_maintenance_still_active, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The intro pages: an icon (ui_intro_page_icon, which IntroPageTransformer scales), a title
     * and a text each.
     */
    private static class IntroPagerAdapter
            extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // The page count comes from PAGE_ICONS alone, which is why the three arrays must have
            // equal length.
            return PAGE_ICONS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each page is inflated anew and attached to the container here, and the view itself
            // is returned as the page key.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_intro_page, container, false);
            ((ImageView) page.findViewById(R.id.ui_intro_page_icon)).setImageResource(PAGE_ICONS[position]);
            ((TextView) page.findViewById(R.id.intro_page_title)).setText(PAGE_TITLES[position]);
            ((TextView) page.findViewById(R.id.intro_page_text)).setText(PAGE_TEXTS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view that instantiateItem returned as the key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Identity is enough because the key is the page view itself.
            return view == object;
        }
    }
}
