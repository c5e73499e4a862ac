/*
 * Lists favorite users in a paged RecyclerView fed by FavoriteAdapter and swaps in an empty-state
 * view with a search button when the adapter reports no results. A tap opens the user, a long
 * press confirms and deletes the favorite, and a row's favorite button opens a note editor. On
 * phones the detail goes out as an EventBus event and the editor runs in BasePopUpActivity,
 * answering through onActivityResult; on tablets detail, editor and help pages replace each other
 * in detailframe and the editor answers with an InputResultEvent. Both note paths end in saveNote,
 * and events arrive only between onResume and onPause.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.UserListAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.events.SpecialDetailLayerEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.FavoriteUserDataModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.resultproviders.UserListResultProvider;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.viewholders.UserViewHolder;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;

public class FavoriteFragment extends Fragment {

    private static final String TAG = FavoriteFragment.class.getSimpleName();

    /**
     * Set to the InputTextFragment placed in detailframe by the tablet path of editNote.
     */
    private Fragment detailFragment;

    /**
     * View fields below are set by the view injector and nulled in onDestroyView; detailFrame and
     * resultsView can also be null while a view exists.
     */
    RecyclerView listView;
    View detailFrame;

    FrameLayout firstRowLayout;
    View resultsView;
    View noResultsView;
    ImageView noResultsImage;
    TextView noResultsTitle;
    TextView noResultsText;
    Button noResultsButton;

    /**
     * Created anew in every onViewCreated, before onStart first calls loadMore on it.
     */
    FavoriteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the host never calls onCreateOptionsMenu, and the help item would not
        // appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        if (Utils.isTablet())
            noResultsImage.setImageResource(R.drawable.icon_favorites_tablet_empty);
        else
            noResultsImage.setImageResource(R.drawable.icon_favorites_empty);

        FontUtils.getInst().setRobotoLight(noResultsText);
        FontUtils.getInst().setRobotoLight(noResultsTitle);
        FontUtils.getInst().setRobotoMedium(noResultsButton);

        noResultsTitle.setText(R.string.favorite_top_textview);
        noResultsText.setText(R.string.favorite_empty_list_text);
        noResultsButton.setText(R.string.favorite_empty_search_button);
        noResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NavigateAction(NavigateAction.Section.Search).perform();
            }
        });

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_divider_vertical));

        // Passes 160 as itemsPerPage and 40 as loadMoreThreshold to UserListAdapter, with a
        // provider bound to the favorites executor.
        adapter = new FavoriteAdapter(160, 40);
        adapter.setClickListener(new UserViewHolder.OnClickListener() {
            @Override
            public void onItemClick(int position, int id) {
                openUser(position);
            }
        });
        adapter.setLongClickListener(new UserViewHolder.OnLongClickListener() {
            @Override
            public boolean onLongClick(int position, int id) {
                return showDeleteConfirmation(position);
            }
        });
        // The row's favorite button edits the favorite's note here rather than changing the
        // favorite state.
        adapter.setFavoriteClickListener(new UserViewHolder.OnSetFavoriteClickListener() {
            @Override
            public void onSetFavoriteClick(int position, int id) {
                editNote(position);
            }
        });
        adapter.setResultListener(new UserListAdapter.OnResultListener() {
            @Override
            public void onItemsLoaded(UserListAdapter sender, List<UserListAdapter.Item> items) {

            }

            // Early returns cover a released view, where reset has nulled the fields; otherwise
            // whichever of resultsView and listView exist are hidden and the empty-state view is
            // shown.
            @Override
            public void onEmpty(UserListAdapter sender) {
                if (resultsView == null && listView == null)
                    return;

                if (noResultsView == null)
                    return;

                if (resultsView != null)
                    resultsView.setVisibility(View.GONE);

                if (listView != null)
                    listView.setVisibility(View.GONE);

                noResultsView.setVisibility(View.VISIBLE);
            }
        });

        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(itemDecoration);

        // The first-row container is added only when the child manager does not already hold one.
        if (getChildFragmentManager().findFragmentById(R.id.top_layout) != null)
            return;
        // Once a FirstRowContainerFragment sits in top_layout, a recreated view reuses the one the
        // child manager restored instead of adding a second.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Fragment childFragment = new FirstRowContainerFragment();
        // Only tablets pass arguments, setting special_user_fragment to true; on phones the child
        // gets none.
        if (Utils.isTablet()) {
            Bundle args = new Bundle();
            args.putBoolean("special_user_fragment", true);
            childFragment.setArguments(args);
            BildkontakteApp.logParcelable(childFragment.getArguments());
        }

        ft.add(R.id.top_layout, childFragment);
        ft.commit();
    }

    /**
     * Always returns true so the long click counts as handled. The row's model is read now, and
     * its id is what the server call deletes; the row is removed by the same position only after
     * the server confirms.
     */
    private boolean showDeleteConfirmation(final int position) {
        final FavoriteUserDataModel model = (FavoriteUserDataModel) adapter.getUser(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.favorite_delete_alert_text)
                .setTitle(R.string.favorite_delete_alert_title)
                .setPositiveButton(R.string.favorite_delete_alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Calls.deleteFavorite(model.getId(), new ApiCallback<StateModel>() {
                            @Override
                            public void onSuccess(StateModel data, boolean cached) {
                                Toast.makeText(Utils.getContext(), R.string.toast_fav_removed, Toast.LENGTH_SHORT).show();
                                adapter.removeItemAt(position);
                            }

                            @Override
                            public void onError(ErrorType et, RetrofitError error, StateModel data) {
                                // onError shows a generic alert, onDataError an alert for the
                                // server's error number; the row stays in either case.
                                Utils.unknownErrorAlert(getContext());
                            }

                            @Override
                            public void onDataError(ErrorType type, BaseModel<StateModel> data) {
                                Utils.errorAlert(data.errorNumber);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.favorite_delete_alert_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        builder.show();

        return true;
    }

    /**
     * Opens the note editor for the favorite at position with its id, image and position; the
     * current note is passed only when non-empty, so an empty note sends no extra_notice. Phones
     * start BasePopUpActivity with request code 6348, which onActivityResult checks; tablets put
     * an InputTextFragment with extra_run_as_activity false into detailframe on the "detail" back
     * stack.
     */
    private void editNote(final int position) {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "Favoriten/Uebersicht/NotizBearbeiten");
        FavoriteUserDataModel model = (FavoriteUserDataModel) adapter.getUser(position);
        if (!Utils.isTablet()) {
            Intent i = new Intent(Utils.getContext(), BasePopUpActivity.class);
            i.putExtra("fragment_type", R.id.fragment_type_text);
            if (!TextUtils.isEmpty(model.getNote())) {
                i.putExtra("extra_notice", model.getNote());
            }
            i.putExtra("extra_type", 0);
            i.putExtra("extra_user_id", model.getId());
            i.putExtra("extra_position", position);
            i.putExtra("extra_user_image", model.getImage());
            startActivityForResult(i, 6348);
        } else {
            Bundle args = new Bundle();
            if (!TextUtils.isEmpty(model.getNote())) {
                args.putString("extra_notice", model.getNote());
            }
            args.putInt("extra_type", 0);
            args.putInt("extra_user_id", model.getId());
            args.putInt("extra_position", position);
            args.putBoolean("extra_run_as_activity", false);
            args.putString("extra_user_image", model.getImage());
            detailFragment = new InputTextFragment();
            detailFragment.setArguments(args);
            BildkontakteApp.logParcelable(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.addToBackStack("detail");
            ft.replace(R.id.detailframe, detailFragment).commit();
        }
    }
    /**
     * For the help item the help URL and title are posted as layer type 1361: a plain BaseEvent on
     * phones, a SpecialDetailLayerEvent on tablets, which this fragment's own handler turns into
     * an InformationWebViewFragment while it is resumed. The super result is returned for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_help) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Favoriten/" + item.getTitle());

            Bundle args = new Bundle();
            args.putString("title_info", getString(R.string.information_help));
            args.putString("web_info", getString(R.string.help_url_favorites));

            if (!Utils.isTablet()) {
                EventBus.getDefault().post(new BaseEvent(null, 1361, args));
            } else {
                EventBus.getDefault().post(new SpecialDetailLayerEvent(null, 1361, args));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes the host rebuild its options menu so this fragment's help item is added.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already placed in the menu before menu_help is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; the adapter is already set since onViewCreated comes before
        // onStart.
        adapter.loadMore();
    }

    /**
     * Checks run in order: a deleted user only gets a toast and is not tracked, an ignored user is
     * tracked and then shown a non-cancelable alert, and any other user opens as a posted detail
     * event on phones or in detailframe on tablets.
     */
    void openUser(int position) {
        UserDataModel model = (FavoriteUserDataModel) adapter.getUser(position);
        if (model.isDeleted()) {
            Toast.makeText(Utils.getContext(), R.string.favorite_user_deleted, Toast.LENGTH_SHORT).show();
            return;
        }

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Member", "Click", "Favoriten/Uebersicht/Position/" + position);

        if (model.isIgnore()) {
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.user_ignored_dialog_title,
                    R.string.user_ignored_dialog_text, R.string.dialog_ok, null);
            return;
        }

        if (!Utils.isTablet()) {
            postUserDetailEvent(model, position, adapter.getResultProvider());
        } else {
            showUserDetailTablet(model);
        }
    }

    /**
     * Event type 1383 carries the model, the tapped position and a bundle from
     * BundleableCache.storeBundleable for the adapter's result provider, so the receiver gets the
     * list's provider and position together.
     */
    private void postUserDetailEvent(UserDataModel model, int position, Bundleable dataProvider) {
        Bundle extras = new Bundle();
        extras.putInt("position", position);
        extras.putBundle("provider", BundleableCache.storeBundleable(dataProvider));

        EventBus.getDefault().post(new BaseEvent(model, 1383, extras));
    }

    /**
     * Only the user id is passed; each detail replaces the previous one in detailframe and is
     * added to the "detail" back stack, so back returns to the earlier one.
     */
    private void showUserDetailTablet(UserDataModel baseModel) {
        Bundle args = new Bundle();
        args.putInt("extra_user_id", baseModel.getId());

        Fragment userFrag = new UserFragmentTablet();
        userFrag.setArguments(args);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.addToBackStack("detail");
        ft.replace(R.id.detailframe, userFrag).commit();
    }

    /**
     * Layer type 1361 gives the help web view, 1365 ProfileMyPicturesFragment and 1346
     * UserFragmentTablet; any other type is ignored. The event's args become the new fragment's
     * arguments unchanged.
     */
    public void onEventMainThread(SpecialDetailLayerEvent event) {
        Fragment fragment;
        if (1361 == event.getLayerType()) {
            fragment = new InformationWebViewFragment();
        } else if (1365 == event.getLayerType()) {
            fragment = new ProfileMyPicturesFragment();
        } else if (1346 == event.getLayerType()) {
            fragment = new UserFragmentTablet();
        } else {
            return;
        }

        fragment.setArguments(event.getArgs());

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.addToBackStack("detail");
        ft.replace(R.id.detailframe, fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            BildkontakteApp.getApplicationInstance().trackScreenView("Favoriten/Uebersicht");
        // registerSticky also delivers, right away, the latest sticky event already posted for
        // each handled type.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused are missed unless posted sticky.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tablet counterpart of onActivityResult: proceeds only for resultCode 0, reads the same
     * extras with -1 defaults, pops the editor with onBackPressed when attached, then saves.
     */
    public void onEventMainThread(InputTextFragment.InputResultEvent inputTextEvent) {
        if(inputTextEvent.resultCode != 0)
            return;

        Intent data = inputTextEvent.resultIntent;
        String resultNote = data.getStringExtra("extra_notice");
        int userId = data.getIntExtra("extra_user_id", -1);
        int position = data.getIntExtra("extra_position", -1);

        if(getActivity() != null)
            getActivity().onBackPressed();

        // Runs even when no activity is attached, so the note is still sent.
        saveNote(userId, resultNote, position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6348 is the request code editNote uses on phones.
        if (requestCode == 6348) {
            /**
             * Wenn der ResultCode nicht OK ist, dann wird abgebrochen.
             */
            if(resultCode != Activity.RESULT_OK)
                return;

            // With RESULT_OK the editor's data intent must be non-null, or these reads throw.
            String resultNote = data.getStringExtra("extra_notice");
            int userId = data.getIntExtra("extra_user_id", -1);
            int position = data.getIntExtra("extra_position", -1);

            saveNote(userId, resultNote, position);
        }
    }

    /**
     * Sends the note for userId to the server; on success a toast appears and the row at position
     * reloads, which is skipped for -1 from a missing extra. Both error callbacks are empty, so a
     * failed save shows nothing and changes no row.
     */
    private void saveNote(int userId, String resultNote, final int position) {
        Calls.changeFavouriteNote(userId, resultNote, new ApiCallback<StateModel>() {
            @Override
            public void onSuccess(StateModel data, boolean cached) {
                Toast.makeText(Utils.getContext(), R.string.favorite_note_saved, Toast.LENGTH_SHORT).show();
                if (position >= 0)
                    adapter.reloadItem(position);
            }

            @Override
            public void onError(ErrorType et, RetrofitError error, StateModel data) {

            }

            @Override
            public void onDataError(ErrorType type, BaseModel<StateModel> data) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Maps every model to an Item of view type 1, which getItemViewType reports as 5; any item
     * with another type keeps the base class's view type.
     */
    public static class FavoriteAdapter extends UserListAdapter {

        @Override
        protected List<Item> toItems(Collection<UserDataModel> models) {
            ArrayList<Item> items = new ArrayList<>(models.size());

            for (UserDataModel model : models) {
                items.add(new Item(model, 1));
            }

            return items;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItemAt(position).viewType != 1) {
                return super.getItemViewType(position);
            }
            return 5;
        }

        /**
         * Results come from a UserListResultProvider on its FAVORITES_EXECUTOR.
         */
        public FavoriteAdapter(int itemsPerPage, int loadMoreThreshold) {
            super(itemsPerPage, loadMoreThreshold, new UserListResultProvider(UserListResultProvider.FAVORITES_EXECUTOR));
        }
    }
}
