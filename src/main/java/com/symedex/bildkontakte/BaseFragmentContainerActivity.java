/*
 * Activity that hosts one fragment in R.id.main_content_frame. The caller stores the fragment
 * through setPendingFragment before starting it, and onCreate commits it after the layout is set,
 * keeping its simple class name for saved state and analytics. Intent extras choose an overlay
 * action bar and whether the screen may rotate. While alive it is registered with EventBus and
 * finishes on event type 1353. Overflow menu opens and closes are tracked with a label built from
 * the fragment name, and the home button finishes the activity unless the shown fragment carries
 * @NoCloseOnActionBarHomeClick.
 */
package com.symedex.bildkontakte;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.annotations.NoCloseOnActionBarHomeClick;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class BaseFragmentContainerActivity
        extends BaseFragmentActivity
{

    /**
     * Simple class name of the committed fragment, or the value restored from saved state under
     * "name"; may stay null.
     */
    private String currentFragmentName;
    private boolean actionBarOverlay;

    /**
     * Fragment to be shown when this activity is created. It is set through this static field
     * and cleared once the activity has committed it.
     */
    public static Fragment pendingFragment;

    /** True while no menu is open, so that the next open (and its close) gets tracked. */
    private boolean shouldTrackMenuOpen = true;

    /**
     * Set this to have the pending fragment launched on activity creation.
     */
    public static void setPendingFragment(Fragment fragment)
    {
        // One static slot shared by all instances: a second call before the next onCreate replaces
        // the first fragment.
        pendingFragment = fragment;
    }

    private void commitPendingFragment()
    {
        if (pendingFragment != null)
        {
            // Commits with commit(), unlike BasePopUpActivity which uses commitAllowingStateLoss()
            // for its transactions.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, pendingFragment).commit();
            currentFragmentName = pendingFragment.getClass().getSimpleName();
            // Cleared so that an instance created later does not commit the same fragment object
            // again.
            pendingFragment = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);


        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // getBoolean returns false for a missing key, so the overlay is off unless the intent
            // asks for it.
            actionBarOverlay = getIntent().getExtras().getBoolean("key_actionbar_overlay");
            if (actionBarOverlay)
            {
                // Requested before setContentView below, which the window feature requires.
                requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                setTheme(R.style.NoActionBarShadowTheme);
            }

            if (getIntent().getExtras().getBoolean("key_allow_orientation_change"))
            {
                // Replaces the fixed orientation that BaseFragmentActivity.onCreate has already
                // applied, allowing every sensor orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
            else
            {
                UIUtils.setOrientation(this);
            }
        }
        else
        {
            UIUtils.setOrientation(this);
        }


        // getSupportActionBar() must not return null here; the action bar title and home button
        // are set right away.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(getAppName());
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_frame);

        // Needs the content view set just above, so that the injected views exist.
        ButterKnife.inject(this);

        // EventBus also finds the inherited onEventMainThread methods, so registering here turns
        // on the notification and conversation handling of BaseFragmentActivity.
        EventBus.getDefault().register(this);

        // Runs after setContentView so the target frame exists; commit() schedules the transaction
        // rather than running it at once.
        commitPendingFragment();

        //restore fragment name if no pending fragment provided one
        if (currentFragmentName == null && savedBundle != null)
        {
            currentFragmentName = savedBundle.getString("name");
        }
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("name", currentFragmentName);
        BildkontakteApp.logParcelable(outState);
    }

    /**
     * EventBus
     */
    public void onEventMainThread(BaseEvent event)
    {
        // Only type 1353 is acted on; every other type is ignored.
        switch (event.getType())
        {
            case 1353:
                finish();
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set on every start; nothing in this class resets it.
        Utils.uiVisible = true;
    }

    public String getAppName()
    {
        return getString(R.string.app_name);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        ActionBar supportActionBar = getSupportActionBar();

        LogUtils.LOGE("analytics", "fragment:" + currentFragmentName);
        // Only the first open after a close is tracked; onPanelClosed sets the flag back.
        if (shouldTrackMenuOpen)
        {
            // currentFragmentName is null when no fragment was committed and nothing was
            // restored; that case matches no label below.
            String trackedName = currentFragmentName == null ? "" : currentFragmentName;
            // Example: MatchingContainerFragment with the title "Profil" gives "Matching/Profil";
            // names not listed, and the empty name, are sent unchanged.
            switch (trackedName)
            {
                case "BaseTabContainerFragment":
                    trackedName = "Suche/" + supportActionBar.getTitle();
                    break;

                case "FavoriteFragment":
                    // Needs favorite_title to be at least nine characters long, or substring
                    // throws.
                    trackedName = getResources().getString(R.string.favorite_title).substring(0, 9) + "/" + supportActionBar.getTitle();
                    break;

                case "MatchingContainerFragment":
                    trackedName = "Matching/" + supportActionBar.getTitle();
                    break;

                case "ConversationFragment":
                    trackedName = getResources().getString(R.string.messaging_text);
                    break;

                case "IgnoredListFragment":
                    trackedName = "Einstellungen/" + supportActionBar.getTitle();
                    break;

                case "ProfileOverviewFragment":
                case "ProfileMyPicturesFragment":
                    trackedName = getResources().getString(R.string.profile_overview_title) + "/" + supportActionBar.getTitle();
                    break;

                case "ProfileVisitorsFragment":
                    trackedName = getResources().getString(R.string.profile_visitors_title) + "/" + supportActionBar.getTitle();
                    break;
            }

            BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Open", trackedName);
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
            // The close event carries the plain fragment name, not the derived label sent on open.
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Close", currentFragmentName == null ? "" : currentFragmentName);
        }
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        Permissions.getInstance().onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);

            // First, check if the fragment inside this activity has the @NoCloseOnActionBarHomeClick annotation
            if (mainFragment != null && mainFragment.getClass().isAnnotationPresent(NoCloseOnActionBarHomeClick.class))
            {
                // Skip normal behaviour if the main content fragment has the annotation @NoCloseOnActionBarHomeClick.
                return false;
            }
            else
            {
                // Finishes, then still passes the item to super, whose result is returned.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
