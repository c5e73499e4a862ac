/*
 * Shows the user's coin balance and a coin history that loads page by page, and reacts to taps on
 * history entries. onViewCreated binds the views, registers on the EventBus, builds the adapter
 * and starts the first history page and the balance refresh. The adapter's pagination listener
 * then asks for further pages by offset, and each non-empty response is appended on the UI thread.
 * Tapping a paid entry passes its subject id onward as an event on phones or as a child fragment
 * on tablets. For item type 5 it instead fetches a click count and shows it in a dialog. A
 * PurchaseResultEvent restarts the history from offset 0 and refreshes the balance.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.BasePaginationAdapter;
import com.symedex.bildkontakte.adapters.CoinsListTitleAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.events.PurchaseResultEvent;
import com.symedex.bildkontakte.data.events.SpecialDetailLayerEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.CoinsHistory;
import com.symedex.bildkontakte.data.models.FirstRowClickModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class 
        CoinsHistoryFragment
                extends
                BasePaginationListFragment
{
    /**
     * Holds the detail fragment last opened on tablets. Each tap on a paid entry replaces it.
     */
    private Fragment userFragment;

    /**
     * Replaced by each non-empty page in onSuccess, so it holds the latest page, not the whole
     * history.
     */
    private ArrayList<CoinsHistory.Histrory> historyItems;
    private boolean loaded   = false;

    /**
     * These six views are bound in onViewCreated and nulled in onDestroyView. Callbacks that can
     * arrive later must check them before use.
     */
    TextView  coinsValue;
    TextView  coinsTitle;
    TextView  coinsSubTitle;
    ListView                  historyList;
    ProgressBar               progressBar;
    TextView                  noInternet;

    /**
     * Created in onViewCreated. resetPagination and the click handler both depend on it already
     * existing.
     */
    CoinsListTitleAdapter historyAdapter;

    /**
     * One builder is shared by all first-row dialogs. firstRowDialog keeps the last dialog
     * created, so a second one is not stacked while it is still open.
     */
    private AlertDialog.Builder  dialogBuilder;
    private AlertDialog          firstRowDialog;

    /**
     * Shows the cached credit count at once, then asks the handler for a fresh count and writes it
     * when the callback arrives. On tablets both steps are skipped and the label is left as it is.
     */
    private void updateCoinsValue() {
        if ( !Utils.isTablet() ) {
            // Prefixing "" turns the int into text. Passing the bare int to setText would make it
            // be read as a string resource id.
            coinsValue.setText("" + CoinsSpendingHandler.getInstance().getCredits());
            CoinsSpendingHandler.getInstance().refreshCredits(new CoinsSpendingHandler.OnCreditsRefreshedInterface() {
                @Override
                public void onCreditsRefreshed(int credits) {

                    // The refresh can finish after the views were reset in onDestroyView, so a null
                    // check guards the late write.
                    if ( null != coinsValue )
                        coinsValue.setText("" + credits);
                }
            });
        }
    }

    public CoinsHistoryFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_coins_history, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the views are reset stops the event handlers below from touching
        // views that are about to be nulled.
        if ( EventBus.getDefault().isRegistered(this) )
        {
            EventBus.getDefault().unregister(this);
        }
        // Calls the injector's reset, which nulls all six bound views.
        ButterKnife.reset(this);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Only menu_help is handled here. The result of super is returned in every case, including
        // after help was handled.
        switch (item.getItemId()) {
            /**
             * Info
             */
            case R.id.menu_help:
                // The bundle carries the help title and the coins help page address, both taken
                // from string resources.
                Bundle b = new Bundle();
                b.putString("title_info", getString(R.string.information_help));
                b.putString("web_info", getString(R.string.help_url_coins));

                // On phones the request is posted as action 1361, the same action number that the
                // SpecialDetailLayerEvent handler below accepts.
                if ( !Utils.isTablet() ) {
                    EventBus.getDefault().post(new BaseEvent(null,
                            1361,
                            b));
                }
                else {
                    // On tablets the help page opens at once as a dialog in the child fragment
                    // manager, with an empty tag.
                    InformationWebViewFragment fragment = new InformationWebViewFragment();
                    fragment.setArguments(b);

                    BildkontakteApp.setDetailArguments(fragment.getArguments());

                    fragment.show(getChildFragmentManager(),"");
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Init UI
     */
    @Override
    public void onViewCreated( View v , Bundle savedInstanceState )
    {
        super.onViewCreated( v , savedInstanceState );

        // Injection must come first, because every step below reads a bound view.
        ButterKnife.inject( this , v );
        // Registration here pairs with the unregister in onDestroyView, so the event handlers run
        // only while the views exist.
        EventBus.getDefault().register( this );

        // The spinner stays visible until a non-empty page arrives or a connection error hides it.
        progressBar.setVisibility( View.VISIBLE );

        applyFonts();

        setHasOptionsMenu( true ); // enable options menu

        // The adapter must exist before resetPagination runs, because that method calls clearItems
        // on it.
        historyItems = new ArrayList<CoinsHistory.Histrory>();
        historyAdapter  = new CoinsListTitleAdapter(	historyItems, Utils.getContext() );
        historyList.setAdapter( historyAdapter );
        historyAdapter.setPaginationListener(new BasePaginationAdapter.PaginationListener() {
            @Override
            public boolean loadMore() {
                boolean result = false;
                int count = historyAdapter.getCount();
                if ( count == 0 ) {
                    // nothing to paginate in an empty list
                    result = false;
                } else {
                    // pagination active
                    boolean lastItem = ((int) historyAdapter
                            .getItemId(historyAdapter.getCount() - 1) == lastPage);
                    if ( !lastItem ) {
                        lastPage = (int) historyAdapter
                                .getItemId(historyAdapter.getCount() - 1);
                        // The offset always advances by a fixed 20, whatever value pageSize holds.
                        currentPage += 20;
                        loadHistory(pageSize , currentPage);
                        result = true;

                    } else {
                        result = false;
                    }
                }
                return result;
            }

        } , 6);

        updateCoinsValue();

        // Sets the offset to 0 and lastPage to -1 before the first request, since loadHistory
        // reads currentPage. The balance refresh above runs alongside this request.
        resetPagination();
        loadHistory( pageSize , currentPage );

        // getActivity() is the hosting activity. The builder is reused for every first-row dialog.
        dialogBuilder    = new AlertDialog.Builder( getActivity() );
    }

    /**
     * Returns pagination to its start and empties the adapter, so the next loadHistory builds a
     * fresh list instead of appending. A lastPage of -1 lets the next loadMore go ahead unless the
     * last row's id is itself -1.
     */
    public void resetPagination()
    {
        lastPage = -1;
        currentPage = 0;
        historyAdapter.clearItems();
    }

    /**
     * Load history
     * @param pageSize -> count per page
     * @param page -> offset of the first entry
     */
    public void loadHistory(int pageSize, final int page) {

        // While detached, no request is made and no callback will follow. The page argument is the
        // offset of the first entry, not a page number.
        if ( getActivity() != null )
            Calls.getCoinsHistory( pageSize , page , new ApiCallback< CoinsHistory >() {
                @Override
                public void onError( ErrorType errorType , RetrofitError error , CoinsHistory result ) {
                    // Only NO_CONNECTION changes the UI: the spinner is hidden and the no-internet
                    // text is shown. Other error types leave the spinner as it is.
                    if ( errorType == ErrorType.NO_CONNECTION ) {
                        if ( getActivity() != null )
                            getActivity().runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    // Views are touched only while the fragment is added, visible
                                    // and not being removed, because the response can arrive after
                                    // the user has left the screen.
                                    if ( isAdded() && isVisible() && !isRemoving() ) {
                                        progressBar.setVisibility(View.GONE);
                                        noInternet.setVisibility(View.VISIBLE);
                                    }
                                }
                            } );
                    }
                }

                @Override
                public void onSuccess( CoinsHistory result , boolean refreshed ) {
                    if ( getActivity() != null ) {

                        // A null or empty page skips all of the steps below, including hiding the
                        // spinner.
                        if ( result.history != null && result.history.size() > 0 ) {

                            // The Runnable below reads this field when it runs, together with the
                            // page offset captured from loadHistory's argument.
                            historyItems = result.history;

                            // These null checks cover a response that arrives after onDestroyView
                            // has cleared the views.
                            if ( progressBar != null )
                                progressBar.setVisibility(View.GONE);
                            if ( historyList != null )
                                historyList.setVisibility(View.VISIBLE);

                            getActivity().runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    // add the history entries to the adapter
                                    historyAdapter.appendPage( historyItems, page );
                                    historyAdapter.notifyDataSetChanged();
                                }
                            } );
                        } else {
                            // Empty state is reached only while the stored page is empty. Once a
                            // page has loaded, an empty further page changes nothing.
                            if ( historyItems.size() < 1 )
                                showEmptyState();
                        }
                    }
                }

                @Override
                public void onDataError( ErrorType errorType , BaseModel< CoinsHistory > response ) {

                }
            } );
    }

    public void showEmptyState()
    {

    }

    void onHistoryClicked( int position )
    {
        // position comes straight from the list's item click.
        CoinsHistory.Histrory item = (CoinsHistory.Histrory)historyAdapter.getItem( position );

        if ( item == null )
            return;

        // Phones track the click and then navigate through an event or a dialog. Tablets skip
        // tracking and open the detail as a child fragment.
        if ( !Utils.isTablet() ) {
            // analytics tracking
            String activityName = null;
            // item.type is dereferenced, so entries need a non-null type.
            if ( item.type.equals("PAY") ) {
                // itemType values 1 to 6 each map to a label. Any other value leaves activityName
                // null, and string concatenation then renders it as "null" in the tracking label.
                switch ( item.itemType )
                {
                    case 1: activityName = getString( R.string.coins_matchpartner );            break;
                    case 2: activityName = getString( R.string.coins_you_want_know );           break;
                    case 3: activityName = getString( R.string.coins_from_matching_to_profile );break;
                    case 4: activityName = getString( R.string.coins_profilevisitor );          break;
                    case 5: activityName = getString( R.string.coins_first_row );               break;
                    case 6: activityName = getString( R.string.coins_want_to_know_me );         break;
                }
            } else if ( item.type.equals("CHARGE") ) {
                activityName = getString( R.string.coins_charged );
            } else if (item.type.equals("GIFT")) {
                String[] data = Utils.getContext().getResources().getStringArray(R.array.coins_title_list);
                // subjectId is a 1-based index into coins_title_list, so a value of 3 picks
                // data[2]. Zero, negative values and values past the array's length fall back to
                // the unknown label. A non-numeric subjectId makes parseInt throw
                // NumberFormatException.
                int value = Integer.parseInt( item.subjectId );

                if ( value >= 1 && value <= data.length )
                    activityName = data[ value - 1 ];
                else
                    activityName = getString( R.string.coins_title_list_unknown );
            }

            BildkontakteApp.getTracker().trackEvent( "Coins", "Click", "Coins/Verlauf/" + activityName );

            /**
             * Open User-Details for Payed Actions.
             * "First Row" entries show their click count in a dialog instead.
             */
            if ( item.type.equals("PAY") && item.itemType != 5 )
            {
                // For paid entries other than type 5, subjectId is parsed as a user id and posted
                // as action 1346. A non-numeric subjectId throws here.
                Bundle bundle = new Bundle();
                bundle.putInt("extra_user_id", Integer.parseInt(item.subjectId));
                EventBus.getDefault().post(new BaseEvent(null, 1346, bundle));
            }
            else if ( item.type.equals("PAY") && item.itemType == 5 ) {
                // Type 5 asks the server for the click count of the entry's subjectId before any
                // dialog appears.
                Calls.getFirstRowClicks( Integer.parseInt( item.subjectId ), new ApiCallback<FirstRowClickModel>() {
                    @Override
                    public void onSuccess(FirstRowClickModel result, boolean refreshed) {

                        // The answer can arrive after the fragment has left its activity.
                        // getResources and getString would then throw, so the method returns
                        // first.
                        if ( !isAdded() )
                            return;

                        // The click count fills the placeholder in the format string resource.
                        String text = String.format(
                                getResources().getString( R.string.microtransactions_first_row_views ), result.clicks );

                        // While an earlier first-row dialog is still open, the new count is
                        // dropped instead of stacking a second dialog.
                        if ( firstRowDialog != null && firstRowDialog.isShowing() )
                            return;

                        // The shared builder keeps whatever values were last set, so the title,
                        // message, button and cancelable flag are set anew before each create.
                        dialogBuilder.setTitle( getString( R.string.microtransactions_first_row_views_title ) );
                        dialogBuilder.setMessage( text );
                        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setCancelable( true );
                        firstRowDialog = dialogBuilder.create();

                        firstRowDialog.show();
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, FirstRowClickModel response) {
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<FirstRowClickModel> response) {
                    }
                } );
            }
        } else {

            /**
             * Open User-Details for Payed Actions.
             * "First Row" entries show their click count in a dialog instead.
             */
            if ( item.type.equals("PAY") && item.itemType != 5 ) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_user_id", Integer.parseInt(item.subjectId));

                // Kept in the field, and passed the same bundle that setDetailArguments receives
                // below.
                userFragment = new UserFragmentTablet();
                userFragment.setArguments(bundle);

                BildkontakteApp.setDetailArguments(userFragment.getArguments());

                // Insert the fragment by replacing any existing fragment
                getChildFragmentManager().beginTransaction().addToBackStack("detail").replace(R.id.favorite_contentframe, userFragment).commit();
            }
            else if ( item.type.equals("PAY") && item.itemType == 5 ) {
                // Follows the same steps as the phone branch: fetch the count, check isAdded, skip
                // if a dialog is already open, then build and show the dialog.
                Calls.getFirstRowClicks( Integer.parseInt( item.subjectId ), new ApiCallback<FirstRowClickModel>() {
                    @Override
                    public void onSuccess(FirstRowClickModel result, boolean refreshed) {

                        if ( !isAdded() )
                            return;

                        String text = String.format(
                                getResources().getString( R.string.microtransactions_first_row_views ), result.clicks );

                        if ( firstRowDialog != null && firstRowDialog.isShowing() )
                            return;

                        dialogBuilder.setTitle( getString( R.string.microtransactions_first_row_views_title ) );
                        dialogBuilder.setMessage(text);
                        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setCancelable(true);
                        firstRowDialog = dialogBuilder.create();

                        firstRowDialog.show();
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, FirstRowClickModel response) {
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<FirstRowClickModel> response) {
                    }
                } );
            }
        }
    }

    public void applyFonts()
    {
        // All three header views are optional bindings.
        FontUtils.getInst().setRobotoLight( coinsValue );
        FontUtils.getInst().setRobotoMedium( coinsSubTitle );
        FontUtils.getInst().setRobotoLight( coinsTitle );
    }

    /**
     * A finished purchase changes the balance and adds an entry, so both are loaded again, the
     * history from its first page.
     */
    public void onEventMainThread( PurchaseResultEvent event )
    {
        updateCoinsValue();
        // Clearing the rows and setting the offset to 0 first makes loadHistory request offset 0
        // instead of appending after the old last page.
        resetPagination();
        loadHistory( pageSize , currentPage );
    }

    /**
     * Menu item
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu( Menu menu , MenuInflater inflater )
    {
        // Clearing removes items already in the menu, so after inflation it holds only menu_help's
        // items before super runs.
        menu.clear();

        inflater.inflate(R.menu.menu_help , menu);

        super.onCreateOptionsMenu( menu , inflater );
    }

    /**
     * EventBus
     * @param event
     */
    public void onEventMainThread( SpecialDetailLayerEvent event )
    {
        int action = event.getLayerType();

        // Only action 1361, the help request from onOptionsItemSelected on phones, is handled;
        // other actions are ignored.
        if ( 1361 == action ) {

            // The event's own bundle becomes the help fragment's arguments, and setDetailArguments
            // receives it too.
            Bundle b = event.getArgs();
            Fragment fragment = new InformationWebViewFragment();
            fragment.setArguments(b);

            BildkontakteApp.setDetailArguments(fragment.getArguments());

            // Insert the fragment by replacing any existing fragment
            getChildFragmentManager().beginTransaction().addToBackStack("detail").replace(R.id.favorite_contentframe, fragment).commit();
        }
    }
}
