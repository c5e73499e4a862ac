/*
 * Shows the user's first-row button beside a horizontal strip of first-row entries, and handles
 * joining the row and opening an entry. loadFirstRow first sizes the button from the cached
 * profile flag. It then starts two server calls: user data, which refreshes the image, id and
 * button state, and the first-row list, which stores the returned ids in preferences and installs
 * the adapter. Entry clicks post an event carrying the user id. Button clicks either apply
 * restrictions, open the unlock dialog or reload. While the view exists, EventBus events switch
 * the button to its joined look after an unlock and put the user's own entry at the front of the
 * strip.
 */
package com.symedex.bildkontakte.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.FirstRowAdapter;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.RefreshFirstRowEvent;
import com.symedex.bildkontakte.data.events.SpecialDetailLayerEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.FirstRowModel;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Represents the horizontal list container that shows the wall of fame ike first row contacts merged
 */
public class FirstRowContainerFragment extends Fragment {

    /**
     * Log tag for this class.
     */
    public static String TAG = FirstRowContainerFragment.class.getSimpleName();

    ImageView firstRowButton;

    RecyclerView horizontalList;

    /**
     * True while the button shows the joined state; loadFirstRow, its user data callback and the
     * refresh event set it.
     */
    public boolean firstRowActive;

    FirstRowAdapter adapter;

    /**
     * Collects entry ids from each successful list response; its comma-joined form is stored under
     * the "firstRow" preference and sent on the next load.
     */
    private ArrayList<Integer> firstRowIds;

    private ArrayList<Integer> tempIds;

    /**
     * Button sizes in pixels, computed in loadFirstRow from 60dp, 50dp and 5dp.
     */
    private int largeButtonPx;

    private int smallButtonPx;

    private int buttonMarginPx;

    /**
     * Display scale factor and dpi, read in loadFirstRow; densityDpi picks between a fixed small
     * button and wrap-content sizing.
     */
    private float density;

    private int densityDpi;

    /**
     * Read from the "special_user_fragment" argument; it selects the restriction code and the kind
     * of detail event that is posted.
     */
    private boolean specialUser;

    /**
     * Filled from the user data response; a non-empty userImage is what lets the button open the
     * unlock dialog.
     */
    public String userImage;

    public int userId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_first_row_container, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below touches firstRowButton or horizontalList, which stay null
        // until injected.
        ButterKnife.inject(this, view);
        // Created before loadFirstRow so its callbacks have lists to append to.
        firstRowIds = new ArrayList<>();
        tempIds = new ArrayList<>();

        // Without arguments, specialUser stays false.
        if (getArguments() != null) {
            specialUser = getArguments().getBoolean("special_user_fragment", false);
        }

        horizontalList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Registration is paired with the unregister in onDestroyView; the subscriber methods below
        // only fire while the view exists.
        EventBus.getDefault().register(this);
        loadFirstRow();
    }

    /**
     * Restores the cached ids, sizes the button from the cached first-row flag so it looks right
     * at once, then requests fresh user data and the first-row list. Both callbacks update the UI
     * only while the fragment is still added and visible.
     */
    private void loadFirstRow() {
        SharedPreferences prefs = Utils.getContext().getSharedPreferences("com.symedex.bildkontakte", 0);
        // Null when nothing has been saved yet; then idList stays empty and the request carries no
        // ids.
        String ids = prefs.getString("firstRow", null);
        ArrayList<Integer> idList = new ArrayList<>();
        if (ids != null) {
            // A saved value of "12,7" yields the ids 12 and 7.
            List<String> myIdList = Arrays.asList(TextUtils.split(ids, ","));

            for (String id : myIdList) {

                int i = Integer.parseInt(id);
                idList.add(i);
            }
        }
        density = getResources().getDisplayMetrics().density;
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Rounds dp to whole pixels: at density 2.0, 60 * 2 + 0.5 = 120.5, truncated to 120 px; at
        // 1.5, 50dp gives 75.5 → 75 px.
        largeButtonPx = (int) (60 * density + 0.5f);
        smallButtonPx = (int) (50 * density + 0.5f);
        buttonMarginPx = (int) (5 * density + 0.5f);
        LogUtils.LOGI(TAG, "[init]: Scale: " +density + "density dpi: " + densityDpi + " dp as px: " + largeButtonPx + ", " + smallButtonPx);

        if(ProfileHandler.getInstance().isFirstRow()) {
            firstRowActive = true;
            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = largeButtonPx;
            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = largeButtonPx;
            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).setMargins(0,0,0,0);
            firstRowButton.setImageDrawable(getResources().getDrawable(R.drawable.layer_erstereihe2));
        }else {
            firstRowActive = false;

            // At 240 dpi or lower the inactive button gets a fixed 50dp size with 5dp margins;
            // above that it wraps its drawable's own size.
            if(densityDpi <= 240) {
                ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = smallButtonPx;
                ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = smallButtonPx;
                ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).setMargins(buttonMarginPx, buttonMarginPx,
                        buttonMarginPx, buttonMarginPx);
            }else {
                ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            firstRowButton.setImageDrawable(getResources().getDrawable(R.drawable.layer_erstereihe1));
        }

        // The response repeats the sizing from the cached branch and writes the result back to
        // ProfileHandler, so the next load starts from the server's answer.
        Calls.loadUserData(true, !UserUtils.getUserStatusVisibility(), new ApiCallback<UserDataModel>() {

            @Override
            public void onSuccess(UserDataModel model, boolean cached) {
                // The response can arrive after the fragment was removed or hidden; UI updates are
                // skipped then.
                if (isAdded() && !isRemoving() && isVisible()) {
                    userImage = model.getImage();
                    userId = model.getId();

                    UIUtils.loadBackFirstRow(firstRowButton, Utils.getContext(), model.getImage());

                    if (model.isFirstRow()) {
                        firstRowActive = true;
                        ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = largeButtonPx;
                        ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = largeButtonPx;
                        ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).setMargins(0,0,0,0);
                        firstRowButton.setImageDrawable(getResources().getDrawable(R.drawable.layer_erstereihe2));
                        ProfileHandler.getInstance().setFirstRow(true);
                    }else {
                        firstRowActive = false;

                        if(densityDpi <= 240) {
                            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = smallButtonPx;
                            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = smallButtonPx;
                            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).setMargins(buttonMarginPx, buttonMarginPx,
                                    buttonMarginPx, buttonMarginPx);
                        }else {
                            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        firstRowButton.setImageDrawable(getResources().getDrawable(R.drawable.layer_erstereihe1));
                        ProfileHandler.getInstance().setFirstRow(false);
                    }
                }
            }

            // Failures are ignored, so the button keeps the state taken from the cached flag.
            @Override
            public void onError(ErrorType errorType, RetrofitError retrofitError, UserDataModel model) {
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> model) {
            }
        });


        // Sends the cached ids from preferences along with the request.
        Calls.loadFirstRow(idList, 40, new ApiCallback<FirstRowModel>() {
            @Override
            public void onSuccess(FirstRowModel model, boolean cached) {
                if (isAdded() && !isRemoving() && isVisible()) {

                    ArrayList<FirstRowModel.Entry> entries = model.entries;
                    // With no entries nothing is stored and no adapter is set, so the strip stays
                    // as it was.
                    if (entries == null)
                        return;

                    for (FirstRowModel.Entry entry : entries) {
                        firstRowIds.add(entry.id);
                    }

                    SharedPreferences prefs = Utils.getContext().getSharedPreferences("com.symedex.bildkontakte", 0);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // Ids 12 and 7 are joined to "12,7", the form parsed at the top of this
                    // method; apply() writes in the background.
                    prefsEditor.putString("firstRow", TextUtils.join(",", firstRowIds));
                    prefsEditor.apply();

                    // A new adapter is built for every successful response and replaces the
                    // previous one; pHandler receives its entry clicks.
                    adapter = new FirstRowAdapter(model.entries, R.layout.item_favorite_horizontal_list, pHandler);
                    horizontalList.setAdapter(adapter);
                }
            }

            // On failure no adapter is installed, and the strip stays empty if this was the first
            // load.
            @Override
            public void onError(ErrorType errorType, RetrofitError retrofitError, FirstRowModel model) {
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<FirstRowModel> model) {
            }
        });


    }

    /**
     * Handles taps on strip entries: checks the network, warns about ignored users, tracks the tap
     * and asks for the user's detail view.
     */
    FirstRowAdapter.ViewHolder.OnClickListener pHandler = new FirstRowAdapter.ViewHolder.OnClickListener() {
        @Override
        public void onEntryClicked(FirstRowModel.Entry entry) {
            // Offline taps show a notice and neither track nor open anything.
            if (!Utils.isNetworkAvailable()) {
                UIUtils.showNoConnection(getActivity());
                return;
            }

            // The alert does not return, so the tracking call and the detail event still follow.
            if (entry.ignoreMe) {
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.user_ignored_dialog_title, R.string.user_ignored_dialog_text, R.string.dialog_ok, null);
            }

            // The tracking result is not used; every callback is empty.
            Calls.trackFirstRow(entry.id, new ApiCallback<StateModel>() {
                @Override
                public void onSuccess(StateModel model, boolean cached) {

                }

                @Override
                public void onError(ErrorType errorType, RetrofitError retrofitError, StateModel model) {
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                }
            });

            Bundle bundle = new Bundle();
            // The entry's long userId is narrowed to int for the bundle.
            bundle.putInt("extra_user_id", (int) entry.userId);
            // On tablets a special-user fragment posts SpecialDetailLayerEvent; everything else
            // posts a plain BaseEvent with the same code and bundle.
            if (Utils.isTablet() && specialUser) {
                EventBus.getDefault().post(new SpecialDetailLayerEvent(null, 1346, bundle));
            } else {
                EventBus.getDefault().post(new BaseEvent(null, 1346, bundle));
            }
        }
    };

    /**
     * Runs on a debounced click of firstRowButton. It tracks the click and then checks the
     * network. A restriction is handed to AlertsHandler; otherwise it opens the unlock dialog or
     * reloads if the user image is still unknown.
     */
    void onAddToFirstRowClicked() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "ErsteReihe/Uebersicht/BildInErsteReihe");

        if (!Utils.isNetworkAvailable()) {
            UIUtils.showNoConnection(getActivity());
            return;
        }

        // The restriction code passed is 5 for a normal fragment and 4 for a special-user one.
        if(AlertsHandler.getInstance().hasFirstRowRestriction()){
            if (!specialUser)
            {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 5, "ErsteReihe");
            }else {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 4, "ErsteReihe");
            }
        }else {

            // userImage is only set once user data has loaded; until then the click reloads both
            // requests instead of opening the dialog.
            if(userImage != null && !userImage.isEmpty()) {
                FragmentManager fm = getFragmentManager();
                UnlockFirstRowFragment fragment = UnlockFirstRowFragment.newInstance();
                fragment.show(fm, "");
                // This fragment becomes the dialog's target with request code -10.
                fragment.setTargetFragment(this, -10);
            }else {
                loadFirstRow();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackScreenView("ErsteReihe/Uebersicht");
        }
    }

    /**
     * Reacts only to an unlocked item of the WallOfFameEntry type; any other item or state returns
     * early.
     */
    public void onEvent(UnlockItemFragment.UnlockItemEvent event) {
        if (event.itemId != ItemsForCoinsModel.Item.Type.WallOfFameEntry.getId())
            return;

        if (event.state != UnlockItemFragment.UnlockItemEvent.UnlockState.ItemUnlocked)
            return;

        applyAddedFirstRowLayout();

        // Once handled here, the event's delivery is cancelled, so no further subscriber gets it.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    /**
     * Switches the button to its large joined look and marks the profile as first-row. It returns
     * early when the fragment has no activity or is not added, since resources and views are
     * needed.
     */
    private void applyAddedFirstRowLayout() {
        if (getActivity() == null) return;

        if (!isAdded()) return;

        final float scale = getResources().getDisplayMetrics().density;

        // The same 60dp-to-pixel rounding as largeButtonPx, recomputed from the current density.
        int px = (int) (60 * scale + 0.5f);

        ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).width = px;
        ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).height = px;
        ((RelativeLayout.LayoutParams) firstRowButton.getLayoutParams()).setMargins(0,0,0,0);
        firstRowButton.setImageDrawable(getResources().getDrawable(R.drawable.layer_erstereihe2));
        ProfileHandler.getInstance().setFirstRow(true);

        Toast.makeText(getActivity().getApplicationContext(), R.string.first_row_added_toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Delivered on the main thread, so views can be changed here. It builds an entry for the
     * current user with id 0 and the loaded userImage, puts it first in the strip and scrolls
     * there. It then saves firstRowIds again.
     */
    public void onEventMainThread(RefreshFirstRowEvent event){

        FirstRowModel.Entry entry = new FirstRowModel.Entry();
        entry.id = 0;
        entry.userId = Long.valueOf(ProfileHandler.getInstance().getUserId());
        entry.ignoreMe = false;
        entry.ignore = false;
        entry.imageName = userImage;
        entry.category = "";
        // Relies on the adapter from a successful list load.
        adapter.insertEntry(0, entry);
        horizontalList.scrollToPosition(0);
        firstRowActive = true;


        SharedPreferences prefs = Utils.getContext().getSharedPreferences("com.symedex.bildkontakte", 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("firstRow", TextUtils.join(",", firstRowIds));
        prefsEditor.apply();

    }

    @Override
    public void onDestroyView() {
        // Unregistering before reset keeps event handlers from running against views that have
        // been nulled.
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
        super.onDestroyView();
    }
}
