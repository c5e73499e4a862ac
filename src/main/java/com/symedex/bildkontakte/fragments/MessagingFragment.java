/*
 * Shows a paginated grid of message conversations loaded from the server, with pull-to-refresh, an
 * empty state, multi-select deletion and click handling that routes each conversation out through
 * the event bus. onViewCreated binds the views, registers on the EventBus, builds the adapter with
 * a load-more listener and starts the first load. loadConversations requests one page, drops the
 * entries isFiltered rejects and hands the rest to the adapter on the UI thread. Subclasses supply
 * the layout, the conversation type sent to the API, and optionally the filter and the per-click
 * extras. The inherited paging fields lastPage and currentPage, together with refNumber, are
 * rewound by resetConversations before every fresh load.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.BasePaginationAdapter;
import com.symedex.bildkontakte.adapters.MessageConversationsAdapter;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.RefreshConversationsListInBackgroundEvent;
import com.symedex.bildkontakte.data.events.RefreshUnreadConversationsEvent;
import com.symedex.bildkontakte.data.events.SystemMessageDeletedEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationsModel;
import com.symedex.bildkontakte.data.models.ConversationsModel.ConversationModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.FooterGridView;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.SafeToast;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class MessagingFragment extends BasePaginationListFragment {
    /**
     * Set by the view injector in onViewCreated and nulled by ButterKnife.reset in onDestroyView,
     * so these are only usable while the view exists.
     */
    PullToRefreshLayout pullToRefreshLayout;
    FooterGridView conversationsGrid;
    ProgressBar progressBar;
    TextView noDataText;
    TextView noDataSubText;
    LinearLayout noDataLayout;
  TextView noNewsTextView;

    protected MessageConversationsAdapter adapter;
    /**
     * onSuccess reassigns this field to each response's filtered list, so after a load it holds
     * the latest page rather than everything displayed.
     */
    protected ArrayList<ConversationModel> conversations;
    protected LayoutInflater layoutInflater;
    /**
     * Footer row at the end of the grid, visible while a page request is in flight.
     */
    protected View progressLayout;
    /**
     * Holds the multi-select action mode while it is open; onDestroyActionMode sets it back to
     * null.
     */
    protected ActionMode actionMode;
    /**
     * Paging key for conversations with partner id 3: the refNumber of the last such item that
     * triggered a load, or -1 when the last paged item had another partner.
     */
    public long refNumber = -1;

    /**
     * The inflated layout must contain every view id the injector requires.
     */
    protected abstract int getLayoutId();

    /**
     * Sent as the type argument of Calls.loadMessageConversations; the subclasses here return
     * "all" and "unread".
     */
    protected abstract String getConversationType();

    /**
     * Result count reported by the most recent successful response.
     */
    protected int totalCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The argument true is passed to setHasOptionsMenu before the view is inflated.
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the views are reset keeps event handlers from running against
        // fields that are about to become null.
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Null when the activity has no support action bar, in which case nothing is changed.
        ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }

        super.onPause();
    }


    /**
     * Rewinds paging so that the next loadConversations(pageSize, currentPage) asks for offset 0,
     * and clears the partner id that loadMore recorded. Both conversations and adapter are created
     * in onViewCreated, so calling this earlier throws a NullPointerException.
     */
    public void resetConversations() {
        lastPage = -1;
        currentPage = 0;
        conversations.clear();
        adapter.clearConversations();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any use of conversationsGrid, progressBar or pullToRefreshLayout below.
        ButterKnife.inject(this, view);

        // Registered after the views are bound so that delivered events find them; this is paired
        // with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        conversations = new ArrayList<ConversationModel>();

        layoutInflater = getActivity().getLayoutInflater();
        // The footer is inflated without a parent and stays hidden until loadConversations shows
        // it.
        progressLayout = layoutInflater.inflate(R.layout.progress_layout, null);
        conversationsGrid.addFooterView(progressLayout);
        progressLayout.setVisibility(View.GONE);

        adapter = new MessageConversationsAdapter(conversations, getActivity());
        // Decides whether to fetch the next page from the last item in the adapter. Its partner id
        // is remembered in lastPage so that the same tail does not trigger a second request. For
        // partner 3 the refNumber also counts. For example, if the last item has partner 57 and
        // lastPage is 57, nothing loads. If the last item has partner 3 with refNumber 13 while
        // the field holds 12, the next page loads. Each load moves the offset on by 20: 20, then
        // 40, then 60.
        adapter.setPaginationListener(new BasePaginationAdapter.PaginationListener() {
            @Override
            public boolean loadMore() {
                // With an empty adapter there is no last item to page from; the first page comes
                // from onViewCreated or a refresh instead.
                if (adapter.getCount() == 0) {
                    return false;
                }

                ConversationModel conversation = adapter.getRawItem(adapter.getCount() - 1);
                final int partnerId = conversation.partner.getId();
                final long refNumber = conversation.refNumber;
                if (partnerId != lastPage || (3 == partnerId && refNumber != MessagingFragment.this.refNumber)) {
                    lastPage = partnerId;

                    // set global reference number
                    MessagingFragment.this.refNumber = -1;
                    if (3 == partnerId) {
                        MessagingFragment.this.refNumber = refNumber;
                    }

                    currentPage += 20;

                    loadConversations(pageSize, currentPage);

                    return true;
                } else {
                    return false;
                }
            }
        }, 6);

        conversationsGrid.setAdapter(adapter);
        // A single column makes the grid behave like a list.
        conversationsGrid.setNumColumns(1);

        conversationsGrid.setMultiChoiceModeListener(new MultiChoiceModeListener());

        // The grid shows the progress bar in place of its rows while the adapter is empty.
        conversationsGrid.setEmptyView(progressBar);

        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {

                    @Override
                    public void onRefreshStarted(View view) {
                        // A pull shows the progress bar, rewinds paging and reloads from offset 0.
                        showProgress();
                        resetConversations();
                        loadConversations(pageSize, currentPage);
                    }

                })
                .setup(pullToRefreshLayout);

        if (Utils.isTablet()) {
            conversationsGrid.setSelector(getResources().getDrawable(R.drawable.item_rounded_bg_tablet_selected));
        }

        // Paging fields live on the fragment instance and survive a recreated view, so they are
        // rewound before the first load of each new view.
        resetConversations();
        loadConversations(pageSize, currentPage);

        FontUtils.getInst().setRobotoLight(noDataText);
        FontUtils.getInst().setRobotoLight(noDataSubText);
    }

    protected void showGrid() {
        // Returns quietly when the fragment is detached or its views have been reset.
        if (Utils.isAnyNull(getActivity(), conversationsGrid, progressBar)) {
            return;
        }

        conversationsGrid.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    void onConversationClicked(int position) {
        // Positions at or past the adapter count belong to the footer row and are ignored.
        if (position >= adapter.getCount()) {
            return;
        }

        ConversationModel conversation = adapter.getRawItem(position);

        // The click is tracked before the partner check, so clicks on rows without a partner are
        // counted too.
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("List", "Click", "Postfach/Unterhaltungen/" + position);

        if (conversation.partner == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("partnerName", conversation.partner.getNickname());
        bundle.putInt("partnerId", conversation.partner.getId());
        bundle.putString("partnerPhoto", conversation.partner.getImage());
        bundle.putBoolean("partnerAccountSuspended", conversation.partner.isSuspended());
        bundle.putBoolean("partnerAccountScammer", conversation.partner.isScammer());
        bundle.putString("conversationId", conversation.id);
        bundle.putBoolean("partnerVip", conversation.partner.isVip());
        if (ProfileHandler.getInstance().getUserData() != null) {
            bundle.putInt("conversationCount", ProfileHandler.getInstance().getUserData().getConversationCount());
        }

        // partner 3 sends the service's own system messages
        if (conversation.partner.getId() == 3) {
            final int unreadMessages = conversation.unreadMessages;
            // Locally marks the system conversation as read and takes one off the global unread
            // count. For example, with 4 unread messages, 1 is removed here, and the generic
            // branch below removes the remaining 3. The birthday and welcome branches remove only
            // this 1.
            if (conversation.unreadMessages > 0) {
                ProfileHandler.getInstance().decrementUnreadMessages(1);
                conversation.unreadMessages = 0;
                conversation.state = "read";
                adapter.notifyDataSetChanged();
            }

            final String msg = conversation.lastMessage;
            // Drops the first 10 characters of the last message before comparing it with the
            // string resources. A message of 10 characters or fewer yields an empty string, for
            // example "abc" becomes "".
            final String cutMessage = msg.substring(Math.min(10, msg.length()));
            bundle.putString("conversationId", conversation.id);

            // Each birthday text sets its own birthdate_type: 0, 2 or 1, in the order the
            // resources are checked. All three then post the same event code.
            if (cutMessage.equals(getResources().getString(R.string.intern_message_geburtstag))) {
                bundle.putInt("birthdate_type", 0);
                EventBus.getDefault().post(new BaseEvent(null, 1354, bundle));
            } else if (cutMessage.equals(getResources().getString(R.string.intern_message_favHatGeburtstag))) {
                bundle.putInt("birthdate_type", 2);
                EventBus.getDefault().post(new BaseEvent(null, 1354, bundle));
            } else if (cutMessage.equals(getResources().getString(R.string.intern_message_freundHatGeburtstag))) {
                bundle.putInt("birthdate_type", 1);
                EventBus.getDefault().post(new BaseEvent(null, 1354, bundle));
            } else if (cutMessage.equals(getResources().getString(R.string.intern_message_willkommen))) {
                EventBus.getDefault().post(new BaseEvent(null, 1355, bundle));
            } else {
                bundle.putBoolean("from_bildkontakte", true);
                // Uses the count saved before it was zeroed above, minus the 1 already taken off,
                // so the total decrement equals the original unread count.
                if (unreadMessages > 0) {
                    bundle.putBoolean("unread_from_all", true);
                    ProfileHandler.getInstance().decrementUnreadMessages(unreadMessages - 1);
                }
                EventBus.getDefault().post(new BaseEvent(null, 1352, bundle));
            }
        } else {
            // When the picture restriction applies and the partner is not VIP, the restriction
            // handler runs instead, and neither an event nor an unread change happens.
            if (AlertsHandler.getInstance().hasPictureRestriction() && !conversation.partner.isVip()) {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 3, "Postfach/Unterhaltungen");
            } else {
                if (conversation.unreadMessages > 0) {
                    ProfileHandler.getInstance().decrementUnreadMessages(conversation.unreadMessages);
                }
                bundle.putString("partnerStatus", conversation.partner.getOnlineState().toString());
                EventBus.getDefault().post(new BaseEvent(null, 1352, bundle));
            }
        }

        // Runs for every click whose partner is non-null, after the event has been posted or the
        // restriction has been handled.
        addExtrasForConversation(position, conversation, bundle);
    }

    /**
     * Hook for subclasses; by default it does nothing.
     */
    protected void addExtrasForConversation(int position, ConversationModel conversation, Bundle bundle) {

    }

    /**
     * Requests limit conversations starting at offset for this fragment's type. The callbacks make
     * their view changes through runOnUiThread and only show the empty state when the adapter
     * holds nothing, so a failed later page leaves the rows already shown in place.
     */
    public void loadConversations(int limit, final int offset) {
        // progressLayout is still null if this is called before onViewCreated.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        Calls.loadMessageConversations(limit, offset, getConversationType(), new ApiCallback<ConversationsModel>() {
            @Override
            public void onError(final ErrorType errorType, RetrofitError error, ConversationsModel data) {
                if (errorType == ErrorType.NO_CONNECTION) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views are touched only while the fragment is added, visible and not
                            // being removed, because after onDestroyView the bound fields are
                            // null.
                            if (isAdded() && isVisible() && !isRemoving()) {
                                progressBar.setVisibility(View.GONE);
                                noNewsTextView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
                            }
                        }
                    });
                } else {
                    if (adapter.getConversations().isEmpty()) {
                        showNoData();
                    }
                }
            }

            @Override
            public void onSuccess(ConversationsModel data, boolean fromCache) {
                if (getActivity() == null) {
                    return;
                }

                if (data.conversations != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("List", "Result", "Postfach/Unterhaltungen/Gefunden");

                    totalCount = data.resultCount;
                    conversations = data.conversations;

                    // Matches are collected first and removed in a second pass, because removing
                    // from an ArrayList inside its for-each loop throws
                    // ConcurrentModificationException.
                    List<ConversationModel> tmp = new ArrayList<ConversationModel>();
                    // filter and remove if it should be skipped
                    for (ConversationModel conversation : conversations) {
                        if (isFiltered(conversation)) {
                            tmp.add(conversation);
                        }
                    }
                    for (ConversationModel model : tmp) {
                        conversations.remove(model);
                    }

                    // If filtering emptied the page, the empty state appears only when nothing
                    // else is displayed.
                    if (conversations.size() > 0) {
                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("List", "Result", "Postfach/Unterhaltungen/Gefunden");

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The request offset is passed along so the adapter receives the
                                // page position together with its rows.
                                adapter.updateConversations(conversations, offset);

                                if (noDataLayout != null) {
                                    noDataLayout.setVisibility(View.GONE);
                                }

                                if (pullToRefreshLayout != null) {
                                    pullToRefreshLayout.setRefreshComplete();
                                }

                                showGrid();
                            }
                        });
                    } else {
                        if (adapter.getConversations().isEmpty()) {
                            showNoData();
                        }
                    }
                }

                // Hidden after every successful response, including one with no conversation list.
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<ConversationsModel> data) {
                if (adapter.getConversations().isEmpty()) {
                    showNoData();
                }
            }
        });
    }

    /**
     * Returning true drops a conversation from a loaded page before display; by default every
     * conversation is kept.
     */
    protected boolean isFiltered(ConversationModel conversationsModel) {
        return false;
    }

    public void showNoData() {
        if (getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("List", "Result", "Postfach/Unterhaltungen/Leer");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable may run after the view has been destroyed, when the bound
                    // fields are already null.
                    if (getView() == null) {
                        return;
                    }

                    // The empty view is progressBar, set in onViewCreated, so it and the next line
                    // hide the same view.
                    conversationsGrid.getEmptyView().setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // The grid is made visible too, so the empty layout inside the layout shows
                    // and the grid is not left hidden by showProgress.
                    showGrid();

                    // Ends the pull-to-refresh spinner when a pull led to an empty result.
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshComplete();
                    }
                }
            });
        }
    }

    void openSearch() {

        EventBus.getDefault().post(new BaseEvent("Search", 1345));
    }


    protected void showProgress() {
        if (Utils.isAnyNull(getActivity(), conversationsGrid, progressBar)) {
            return;
        }

        // Reversed by showGrid once results arrive, or by showNoData when there are none.
        conversationsGrid.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }



    public void onEventMainThread(RefreshConversationsListInBackgroundEvent event) {
        // Reloads everything paged so far in one request from offset 0, with the limit set to
        // pageSize plus currentPage. For example, after two load-more steps currentPage is 40, so
        // the limit is pageSize plus 40. The paging fields themselves are left unchanged.
        loadConversations(pageSize + currentPage, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity != null) {
            // Makes the activity rebuild its options menu, since this fragment declares one in
            // onCreateView.
            activity.invalidateOptionsMenu();
        }
    }

    public void onEventMainThread(SystemMessageDeletedEvent event) {
        // Removes the first conversation whose id matches the event from the list getConversations
        // returns. The break is needed because iterating on after a removal would throw
        // ConcurrentModificationException.
        synchronized (adapter) {
            ArrayList<ConversationModel> conversations = adapter.getConversations();
            for (ConversationModel conversation : conversations) {
                if (conversation.id.equals(event.messageId)) {
                    conversations.remove(conversation);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void onEventMainThread(RefreshUnreadConversationsEvent event) {
        // A full reset followed by a reload from offset 0, the same as a pull-to-refresh but
        // without showing the progress bar.
        resetConversations();
        loadConversations(pageSize, currentPage);
    }

    /**
     * Tracks which conversation ids are checked during multi-select and deletes the checked ones
     * through the API.
     */
    protected class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
        /**
         * Maps conversation id to its checked state. Unchecked items stay in the map as false,
         * which is why the delete action filters on the value.
         */
        protected Map<String, Boolean> selectedIds = new HashMap<String, Boolean>();

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete_favourite:

                    // Collects only ids whose current state is checked.
                    final List<String> ids = new ArrayList<String>();
                    for (Map.Entry<String, Boolean> entry : selectedIds.entrySet()) {
                        if (entry.getValue()) {
                            ids.add(entry.getKey());
                        }
                    }

                    // On success the mode closes, the list reloads from offset 0, and a toast
                    // reports one or several deletions. On either error callback nothing happens
                    // and the action mode stays open.
                    Calls.deleteConversations(ids, new ApiCallback<StateModel>() {
                        @Override
                        public void onSuccess(StateModel data, boolean fromCache) {
                            mode.finish();
                            resetConversations();
                            loadConversations(pageSize, currentPage);
                            // The toast goes to the application's current activity rather than
                            // through the fragment, and is skipped when there is none.
                            Activity activity = BildkontakteApp.getApplicationInstance().getCurrentActivity();
                            if (activity != null) {
                                // Picks the singular or plural message; an empty id list shows no
                                // toast.
                                if (ids.size() == 1) {
                                    SafeToast.create(activity, R.string.toast_conversation_deleted, Toast.LENGTH_LONG).show();
                                } else if (ids.size() > 1) {
                                    SafeToast.create(activity, R.string.toast_multiple_conversations_deleted, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onError(ErrorType errorType, RetrofitError error, StateModel data) {

                        }

                        @Override
                        public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {

                        }
                    });

                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The initial title is replaced by the checked-item count in
            // onItemCheckedStateChanged.
            mode.setTitle("1");

            MessagingFragment.this.actionMode = mode;

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_delete_context_menu, menu);
            // Cleared so that checks from an earlier action mode do not carry over into this
            // deletion.
            selectedIds.clear();

            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Positions past the list, such as the footer row, are not recorded; the title still
            // shows the grid's checked count.
            if (position < adapter.getConversations().size()) {
                selectedIds.put(adapter.getConversations().get(position).id, checked);
            }

            mode.setTitle("" + conversationsGrid.getCheckedItemCount());
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returns false because the menu needs no changes after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }

    }
}
