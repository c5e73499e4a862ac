/*
 * Shows the account's ignored users in a grid that switches between a multi-column gallery and a
 * one-column list, loads them page by page from the server, and lets the user delete a chosen set
 * of them. onViewCreated builds the footer spinner and the adapter, wires up the grid, resets the
 * paging state and fetches the first page. The adapter's pagination hook calls loadMore, which
 * moves the offset forward and fetches the next page. Each page that arrives replaces the contents
 * of users, and a copy goes to the adapter together with that page's offset. The selection action
 * mode collects the ids of checked users, deletes them in one call and then reloads from the first
 * page.
 */
package com.symedex.bildkontakte.fragments

import android.os.Bundle
import android.os.Handler
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ProgressBar
import android.widget.TextView

import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.adapters.IgnoredListAdapter
import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.events.ListPositionEvent
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.IgnoredUsersModel
import com.symedex.bildkontakte.data.models.StateModel
import com.symedex.bildkontakte.data.models.UserDataModel
import com.symedex.bildkontakte.ui.FooterGridView
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.bindView

import de.velvetia.bildkontakte.R
import de.greenrobot.event.EventBus
import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import retrofit.RetrofitError

class IgnoredListFragment : BasePaginationListFragment() {

    /**
     * The Adapter which will be used to populate the ListView/GridView with
     * Views.
     */
    private lateinit var listAdapter: IgnoredListAdapter

    /**
     * Shows both modes: applyViewMode only changes its column count and the adapter's grid flag.
     * It also carries the footer spinner and the multi-choice selection.
     */
    private val gridView: FooterGridView by bindView(R.id.matchpartner_gridview)

    /**
     * Set as the grid's empty view, so it spins while the adapter has no items. It is hidden once
     * users arrive or an error or empty message is shown.
     */
    private val progressBar: ProgressBar by bindView(R.id.matchpartner_progress)

    private val emptyTextView: TextView by bindView(R.id.matchpartner_textview)

    /**
     * Set when the selection mode opens and cleared when it ends, so onPause can finish an open
     * selection.
     */
    private var actionMode: ActionMode? = null
    /**
     * Footer spinner below the grid, visible only while a page request is running. It is assigned
     * in onViewCreated before the first load.
     */
    private lateinit var listFooterView: View

    /**
     * Holds only the most recently fetched page, because each successful load clears it first. Its
     * size decides whether the empty hint may replace the list.
     */
    private val users = mutableListOf<UserDataModel>()

    /**
     * Mode in which the users are displayed (either list or gallery)
     *
     * @see ViewMode
     */
    private var viewMode = ViewMode.Gallery

    enum class ViewMode {
        List,
        Gallery
    }

    /**
     * Sets the adapter's layout flag and tracks the change in the first block, then sets the
     * grid's column count in the second. Tracking is skipped when the application is not a
     * BildkontakteApp.
     */
    private fun applyViewMode(mode: ViewMode) {
        val activity = getActivity()
        val app = activity?.application as? BildkontakteApp
        when (mode) {
            IgnoredListFragment.ViewMode.List -> {
                listAdapter.setGrid(false)
                app?.trackLegacyEvent("ViewButton", "ChangeView", "Einstellungen/Mein Konto/Ignorierte Mitglieder/List")
            }
            IgnoredListFragment.ViewMode.Gallery -> {
                listAdapter.setGrid(true)
                app?.trackLegacyEvent("ViewButton", "ChangeView", "Einstellungen/Mein Konto/Ignorierte Mitglieder/Gallery")
            }
        }
        when (mode) {
            ViewMode.List -> {
                // This is necessary because one has to set it on the GridView (not just the ListView!) to have GridView
                // behave like a ListView
                gridView.setNumColumns(1)
            }

            ViewMode.Gallery -> {
                // This sets the number of columns to auto-fit
                gridView.setNumColumns(ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    /**
     * The icon follows the current viewMode. It is called after a toggle and whenever the menu is
     * built.
     */
    private fun updateToggleIcon(item: MenuItem) {
        when (viewMode) {
            ViewMode.List -> item.setIcon(R.drawable.icon_actionbar_listview)
            ViewMode.Gallery -> item.setIcon(R.drawable.icon_actionbar_galleryview)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so that onCreateOptionsMenu runs and adds the list/gallery toggle.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_ignored_users, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val app = getActivity()!!.application as BildkontakteApp

        when (item.itemId) {
            R.id.action_toggle_list -> {
                // The toggle does nothing while the adapter is empty, so the mode and the icon
                // stay unchanged.
                if (!listAdapter.isEmpty) {
                    viewMode = if (viewMode == ViewMode.List) ViewMode.Gallery else ViewMode.List
                    updateToggleIcon(item)
                    applyViewMode(viewMode)
                    // Setting the adapter again makes the grid rebuild its item views with the new
                    // layout, then it selects the firstVisiblePosition read at that moment.
                    gridView.run {
                        adapter = listAdapter
                        setSelection(firstVisiblePosition)
                    }
                    listAdapter.notifyDataSetChanged()
                    val handler = Handler()
                    handler.sendEmptyMessage(0)
                }
            }
            R.id.menu_help -> {
                app.trackScreenView("aktionOverflowButton/Click/Einstellungen/" + getActivity()!!.actionBar?.title + "/" + item.title)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unregisters from EventBus, restores the settings title and ends any open selection. Ending
     * it runs onDestroyActionMode, which clears the selected ids.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        getActivity()?.actionBar?.setTitle(R.string.settings_text)
        actionMode?.finish()
    }

    override fun onResume() {
        super.onResume()
        // A sticky registration delivers the last posted ListPositionEvent at once, so
        // onEventMainThread can run during this call.
        EventBus.getDefault().registerSticky(this)
        // Without an activity or action bar, the title and tracking are skipped; the EventBus
        // registration has already happened.
        val activity = getActivity() ?: return
        val actionBar = activity.actionBar ?: return
        // Tablets show the users as a list
        if (Utils.isTablet()) {
            viewMode = ViewMode.List
            // Rebuilds the options menu so that updateToggleIcon shows the list icon.
            activity.invalidateOptionsMenu()
        }
        actionBar.setTitle(R.string.settings_account_ignore_list_title)
        val app = activity.application as BildkontakteApp
        app.trackScreenView("Ignoreliste")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity the method returns here, before the adapter is created or anything
        // is loaded.
        listFooterView = (getActivity()?.layoutInflater?.inflate(R.layout.progress_layout, null)) ?: return
        listFooterView.visibility = View.GONE
        val that = this
        // The adapter starts with a copy of the still-empty users list. Later data reaches it only
        // through updateUsers.
        listAdapter = IgnoredListAdapter(ArrayList(users), getActivity(), true).apply {
            setPaginationListener({ loadMore(that) }, 6)
        }
        gridView.apply {
            addFooterView(listFooterView)
            setAdapter(listAdapter)
            // The spinner stands in for the grid until the first page fills the adapter.
            setEmptyView(progressBar)
            setMultiChoiceModeListener(MultiChoiceModeListener())
        }
        // Reset and first load come last, because both use listAdapter and listFooterView, which
        // only exist from this point. After the reset the first request asks for pageSize items
        // from offset 0.
        resetList()
        loadIgnoredUsers(pageSize, currentPage)
    }

    /**
     * Clears the paging markers and both lists. lastPage of -1 means no last-entry id has been
     * recorded for loadMore yet.
     */
    fun resetList() {
        lastPage = -1
        currentPage = 0
        users.clear()
        listAdapter.clearUsers()
    }

    fun loadIgnoredUsers(limit: Int, offset: Int) {
        listFooterView.visibility = View.VISIBLE
        // Calls.loadIgnoredUsers takes offset before limit, the reverse of this method's
        // parameters.
        Calls.loadIgnoredUsers(offset, limit, object : ApiCallback<IgnoredUsersModel> {
            override fun onSuccess(response: IgnoredUsersModel, fromCache: Boolean) {
                // A non-empty page replaces users with each entry's ignoredUser. The adapter
                // update is then posted to the UI thread, with the request offset passed on as
                // instigator.
                if (response.ignores != null && response.ignores.size > 0) {
                    users.clear()
                    for (i in 0..response.ignores.size - 1) {
                        users.add(response.ignores[i].ignoredUser)
                    }
                    val activity = getActivity()
                    val that = this@IgnoredListFragment
                    activity?.runOnUiThread { updateUsers(that, offset) }
                } else {
                    // This means that there are no results yet and we can show the
                    // 'No ignored users yet' hint
                    if (users.size == 0) {
                        showEmptyState()
                    }
                }
                // Runs in both branches, even if the fragment has already left the screen.
                listFooterView.visibility = View.GONE
            }

            override fun onError(type: ErrorType, error: RetrofitError, response: IgnoredUsersModel) {
                // Without a connection an error text and an alert are shown. Other errors show the
                // empty hint only if nothing has been loaded, so a failed later page leaves the
                // users already shown in place.
                if (type == ErrorType.NO_CONNECTION) {
                    listFooterView.visibility = View.GONE
                    val activity = getActivity()
                    if (activity != null) {
                        val that = this@IgnoredListFragment
                        activity.runOnUiThread { showLoadError(that) }
                    }
                } else if (users.isEmpty()) {
                    // This means that there is an error and we can only show
                    // 'No ignored users yet' hint
                    showEmptyState()
                }
            }

            override fun onDataError(type: ErrorType, data: BaseModel<IgnoredUsersModel>) {
                // Same rule as in onError: the hint replaces the list only when users is empty.
                if (users.isEmpty()) {
                    // This means that there is an error and we can only show
                    // 'No ignored users yet' hint
                    showEmptyState()
                }
            }

            // Hides the spinner, puts the error text where the list was and shows an alert over
            // the activity.
            private fun showLoadError(fragment: IgnoredListFragment) {
                fragment.progressBar.visibility = View.GONE
                val emptyTextView = fragment.emptyTextView
                emptyTextView.visibility = View.VISIBLE
                emptyTextView.text = emptyTextView.resources.getString(R.string.news_stream_no_news_error)
                Crouton.showText(fragment.getActivity(), R.string.dialog_text_no_connection, Style.ALERT)
            }

            private fun updateUsers(fragment: IgnoredListFragment, instigator: Int) {
                // The three checks on the fragment gate the UI update, because the response can
                // arrive after the fragment has left the screen and its views must not be touched
                // then (an answer that comes before the first frame is shown, too).
                if (fragment.view != null && fragment.isAdded() && !fragment.isRemoving()) {
                    // A copy is handed over, so the next load's users.clear() does not change the
                    // adapter's list.
                    fragment.listAdapter.updateUsers(ArrayList(fragment.users), instigator)
                    fragment.listAdapter.notifyDataSetChanged()
                    fragment.gridView.visibility = View.VISIBLE
                    fragment.progressBar.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Hides the footer and posts showEmptyMessage to the UI thread. Without an activity nothing is
     * shown.
     */
    fun showEmptyState() {
        listFooterView.visibility = View.GONE
        val activity = getActivity()
        if (activity != null) {
            val that = this
            activity.runOnUiThread { showEmptyMessage(that) }
        }
    }

    /**
     * EventBus calls this on the main thread because of the method name. Tablets ignore the event,
     * and so does position 0.
     */
    fun onEventMainThread(event: ListPositionEvent) {
        if (Utils.isTablet()) {
            return
        }
        if (event.position > 0) {
            val that = this
            // Posted so that the selection runs after the grid's pending layout.
            gridView.post { scrollToPosition(that, event) }
        }
    }

    /**
     * The toggle icon starts out matching viewMode, including List set by onResume on tablets.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_toggle_list, menu)
        val item = menu.findItem(R.id.action_toggle_list)
        updateToggleIcon(item)
    }

    /**
     * Callback to add context bar to grid view for the ability to delete
     * ignored users.
     */
    inner class MultiChoiceModeListener : AbsListView.MultiChoiceModeListener {

        /**
         * Entry ids of the checked users, sent together in the delete call. They are cleared when
         * the mode ends.
         */
        private val selectedIds = mutableListOf<Int>()
        private val app = getActivity()?.application as? BildkontakteApp
        /**
         * Set when delete is tapped and reset by the first check of a new selection. It decides
         * whether closing the mode is tracked as a cancel.
         */
        private var deleteRequested = false

        /**
         * Delete shows the spinner and sends all selected ids in one call. On success the mode is
         * finished, the paging is reset and the list is reloaded from offset 0.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_delete_ignored_user -> {
                    progressBar.visibility = View.VISIBLE
                    deleteRequested = true
                    app?.trackLegacyEvent("Icon", "Click", "Ignoreliste/IgnoresLoeschen/" + selectedIds.size)
                    Calls.deleteIgnoredUsers(selectedIds, object : ApiCallback<StateModel> {
                        override fun onSuccess(response: StateModel, fromCache: Boolean) {
                            mode.finish()
                            resetList()
                            loadIgnoredUsers(pageSize, currentPage)
                            if (listAdapter.isEmpty) {
                                app?.trackLegacyEvent("Layer", "Show", "Ignoreliste/IgnoresGeloescht")
                            }
                        }

                        // On failure only the spinner is hidden, and the mode stays open with its
                        // selection.
                        override fun onError(type: ErrorType, error: RetrofitError, response: StateModel) {
                            progressBar.visibility = View.GONE
                        }

                        override fun onDataError(type: ErrorType, data: BaseModel<StateModel>) {
                            progressBar.visibility = View.GONE
                        }
                    })
                    return true
                }
            }
            return false
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The mode opens with the first item checked, so its title starts at one. It is stored
            // so onPause can finish it.
            mode.title = "1"
            actionMode = mode
            getActivity()!!.menuInflater.inflate(R.menu.menu_delete_ignored_user, menu)
            return true
        }

        /**
         * Ids are cleared here, so a mode that is opened again starts empty.
         */
        override fun onDestroyActionMode(mode: ActionMode?) {
            actionMode = null
            selectedIds.clear()
            if (!deleteRequested) {
                app?.trackLegacyEvent("Icon", "Click", "Ignoreliste/DochNichtLoeschen")
            }
        }

        override fun onItemCheckedStateChanged(mode: ActionMode, position: Int, id: Long, checked: Boolean) {
            // An empty selection means a new edit starts here, so the start is tracked and the
            // delete flag is reset.
            if (selectedIds.size == 0) {
                app?.trackLegacyEvent("Button", "Click", "Ignoreliste/IgnorelisteBearbeiten")
                deleteRequested = false
            }
            // Positions are looked up in the adapter, which holds all loaded pages; positions
            // without a user are skipped.
            val item = if (position < listAdapter.count) listAdapter.getItem(position) as? UserDataModel else null
            if (item != null) {
                val entryId = item.id
                if (checked) {
                    selectedIds.add(entryId)
                } else {
                    selectedIds.remove(entryId)
                }
                // The title shows the grid's own checked count.
                mode.title = gridView.checkedItemCount.toString()
            }
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu needs no update.
            return false
        }
    }

    companion object {

        /**
         * The id of the adapter's last item marks how far loading has got. For example, the first
         * page ends with id 57 while lastPage is -1, so lastPage becomes 57, currentPage goes from
         * 0 to 20 and offset 20 is requested. A second call before that page arrives still sees 57
         * and returns false, so no duplicate request is made. An empty adapter also returns false.
         */
        private fun loadMore(fragment: IgnoredListFragment): Boolean {
            val listSize = fragment.listAdapter.count
            if (listSize == 0) {
                return false
            }

            val lastEntry = fragment.listAdapter.getItem(listSize - 1) as UserDataModel
            return if (lastEntry.id == fragment.lastPage) {
                false
            } else {
                fragment.lastPage = lastEntry.id

                fragment.currentPage += 20
                fragment.loadIgnoredUsers(fragment.pageSize, fragment.currentPage)

                true
            }
        }

        private fun showEmptyMessage(fragment: IgnoredListFragment) {
            // The text is always shown. While the fragment is visible and attached, the spinner is
            // hidden and the no-ignored-users text is set. Otherwise the error text and a
            // connection alert are shown.
            fragment.emptyTextView.visibility = View.VISIBLE
            if (fragment.isVisible() && fragment.isAdded() && !fragment.isRemoving()) {
                fragment.progressBar.visibility = View.GONE
                fragment.emptyTextView.text = fragment.getResources().getString(R.string.settings_account_no_ignored_users_text)
            } else {
                fragment.emptyTextView.text = fragment.getResources().getString(R.string.news_stream_no_news_error)
                Crouton.showText(fragment.getActivity(), R.string.dialog_text_no_connection, Style.ALERT)
            }
        }

        private fun scrollToPosition(fragment: IgnoredListFragment, event: ListPositionEvent) {
            // Selecting the position scrolls the grid to it.
            fragment.gridView.setSelection(event.position)
        }
    }
}
