/*
 * Builds a home dashboard of boxes in a RecyclerView from the signed-in user's data. Each time the
 * fragment resumes, it clears the screen and loads the current user on a background thread, then
 * that user's profile visitors and match partners. Non-empty visitor and partner lists are
 * inserted into the adapter at once. After that, populateBoxes rebuilds the whole list from the
 * user's flags and the adapter sorts it by each box's sortOrder. While resumed, EventBus
 * notifications trigger narrower refreshes that reuse the stored user future. View types are
 * indexes into a registry of inflaters kept in the companion object.
 */
package com.symedex.bildkontakte.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.velvetia.bildkontakte.R
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.data.SessionHandler
import com.symedex.bildkontakte.pushnotifications.BadgeCountNotification
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotification
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory.Type
import com.symedex.bildkontakte.resultproviders.StaticResultProvider
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction
import com.symedex.bildkontakte.ui.HomeDynamicBanner
import com.symedex.bildkontakte.ui.HomeHeadlineItem
import com.symedex.bildkontakte.ui.HomeNotificationItem
import com.symedex.bildkontakte.ui.HomeNotificationItem.Factory.NotificationType.EMAIL_CHECK
import com.symedex.bildkontakte.ui.HomeNotificationItem.Factory.NotificationType.MATCH_PLAY
import com.symedex.bildkontakte.ui.HomeNotificationItem.Factory.NotificationType.OPEN_INVOICE
import com.symedex.bildkontakte.ui.HomeNotificationItem.Factory.NotificationType.PROFILE_DATA
import com.symedex.bildkontakte.ui.HomeNotificationItem.Factory.NotificationType.PROFILE_PHOTO
import com.symedex.bildkontakte.ui.HomeNotificationItem.Factory.NotificationType.SEARCH_OTHERS
import com.symedex.bildkontakte.ui.HomeProfileActionsItems
import com.symedex.bildkontakte.ui.HomeTopItem
import com.symedex.bildkontakte.ui.UserListItem
import com.symedex.bildkontakte.utils.ApiExtras
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent
import com.symedex.bildkontakte.utils.UserUtils
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.apiCallback
import de.velvetia.bildkontakteapi.ApiCallException
import de.velvetia.bildkontakteapi.ApiServerException
import de.velvetia.bildkontakteapi.dto.CurrentUser
import de.velvetia.bildkontakteapi.dto.MatchPartners
import de.velvetia.bildkontakteapi.dto.ProfileVisitors
import de.greenrobot.event.EventBus
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import javax.net.ssl.SSLPeerUnverifiedException
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.error
import org.jetbrains.anko.uiThread

class HomeFragment : Fragment() {

    private val logger = AnkoLogger(HomeFragment::class.java)

    /**
     * Kept for the fragment's lifetime, so every rebuild adds these same two instances. topItem
     * also receives badge count changes from notifications.
     */
    private val topItem = HomeTopItem()
    private val bannerItem = HomeDynamicBanner()
    /**
     * Null until a load returns a non-empty list. Loads only assign these when a list is
     * non-empty, so an item created earlier keeps its instance. populateBoxes then adds it to
     * every rebuild.
     */
    private var matchItem: UserListItem? = null
    private var visitorItem: UserListItem? = null
    /**
     * Set before get() is called in loadContent and in updateUserData. The notification-driven
     * updates do nothing while it is null, and otherwise block on it to read premium.
     */
    private var userFuture: Future<CurrentUser>? = null

    private val visitorClickAction = Runnable {
        NavigateAction(NavigateAction.Section.ProfileVisitors).perform()
    }
    private val matchClickAction = Runnable {
        NavigateAction(NavigateAction.Section.Matching, "partner").perform()
    }

    private var adapter: BoxAdapter? = null

    /**
     * True only between onStop and the next onStart. The reg-code popup is shown only while it is
     * false, so the popup does not open after the fragment has been stopped.
     */
    private var resumed = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = BoxAdapter()
        // setHasFixedSize tells the RecyclerView that content changes will not resize the list
        // view itself.
        view.findViewById<RecyclerView>(R.id.home_recycler).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.home_recycler).setHasFixedSize(true)

        view.findViewById<RecyclerView>(R.id.home_recycler).adapter = this.adapter

        // The retry button only becomes visible through showError, after a connection or server
        // failure.
        view.findViewById<Button>(R.id.home_retry).setOnClickListener { reload() }

        val app = activity?.application
        FirebaseAnalyticsEvent.Builder.with(app)
                .event("view_screen")
                .set("screen", HomeFragment::class.java.simpleName)
                .create().log()

        // ask if we should show the regcode popup
        ProfileHandler.getInstance().fetchUserData(true, apiCallback {
            onSuccess {model, _ ->
                model?.let {
                    val activity = activity
                    // The activity is checked again inside the callback because the fetch can
                    // finish after the activity is finishing or destroyed. Showing a dialog on
                    // such an activity would fail.
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed && !resumed)
                    {
                        activity.runOnUiThread {
                            // Same rule as the EMAIL_CHECK box in populateBoxes: an emailValidated
                            // value of 0 means the address is unconfirmed.
                            if (model.emailValidated == 0)
                                RegCodeDialogFragment.newInstance().show(activity.supportFragmentManager, "regcode_dialog")
                        }
                    }
                }
            }
            // Failures are ignored here, so no popup appears and the dashboard load is not
            // affected.
            onError { _, _, _ -> }
            onDataError { _, _ -> }
        })
    }

    /**
     * Hides the error and content views, shows the spinner, then does every network call on a
     * background thread. The visitor and partner requests wait for the user because premium sets
     * their page size. For example, premium 0 fetches 1 entry each, and any other value fetches
     * 10.
     */
    private fun loadContent() {
        hideError()
        hideContent()
        showProgress()

        doAsync {
            ApiExtras.apiCall(this, {
                handleError(it)
            }) {
                val session = SessionHandler.getInstance().session
                // The future is stored before get() blocks. That way an update started by a
                // notification during the load can already read it.
                val futureUser = CurrentUser.get(session, true, !UserUtils.getUserStatusVisibility()).also {
                    userFuture = it
                }
                val user = futureUser.get()
                val profileVisitorsFuture = ProfileVisitors.get(session, 0, if (user.premium != 0) 10 else 1, 1)
                val matchingFuture = MatchPartners.get(session, 0, if (user.premium != 0) 10 else 1, 1)

                val visitors = profileVisitorsFuture.get().visitors
                val partners = matchingFuture.get().matches.map { it.partner }

                // Each list is inserted on the UI thread as soon as it is known, so it appears
                // before the full rebuild. An empty result creates no box.
                if (visitors.isNotEmpty()) {
                    visitorItem = UserListItem(4, de.velvetia.bildkontakte.R.plurals.home_profile_visitor_headline, visitorClickAction, StaticResultProvider(visitors))
                    uiThread { adapter?.insertSorted(visitorItem!!) }
                    visitorItem?.loadUsers(UnlockWithCoinsFragment.Type.Visitor, Runnable { })
                }

                if (partners.isNotEmpty()) {
                    matchItem = UserListItem(4, de.velvetia.bildkontakte.R.plurals.home_matching_partner_headline, matchClickAction, StaticResultProvider(partners))
                    uiThread { adapter?.insertSorted(matchItem!!) }
                    matchItem?.loadUsers(UnlockWithCoinsFragment.Type.Matchpartner, Runnable { })
                }

                // populateBoxes replaces the adapter's list, including the items inserted above.
                // Content becomes visible only on this success path.
                uiThread {
                    populateBoxes(user)
                    topItem.setUser(context, user)
                    hideProgress()
                    showContent()
                }
            }
        }
    }

    /**
     * Sort orders place boxes in groups. 0 is the important headline, 1 the invoice, 2 photo and
     * email, 3 profile data, 4 the user lists, 5 the tips headline, 6 the tips and 7 the profile
     * actions. A headline is added only if its group has at least one box. Example: a user whose
     * only gap is an unconfirmed email gets headline 0, email 2 and actions 7, plus the banner and
     * top item.
     */
    private fun populateBoxes(user: CurrentUser) {
        // Returns quietly if the fragment is detached before the background work finishes.
        val context = context ?: return
        val activity = activity ?: return
        context.resources ?: return

        val boxes = ArrayList<BoxHandler>()
        boxes.add(bannerItem)
        boxes.add(topItem)

        // important information
        var importantInformation = false

        if (user.openInvoice == 1) {
            boxes.add(HomeNotificationItem.Factory.create(context, 1, OPEN_INVOICE))
            importantInformation = true
        } // opened invoices

        if (ApiExtras.isMissingProfilePicture(user)) {
            boxes.add(HomeNotificationItem.Factory.create(context, 2, PROFILE_PHOTO))
            importantInformation = true
        } // no propic

        if (user.emailValidated == 0) {
            boxes.add(HomeNotificationItem.Factory.create(context, 2, EMAIL_CHECK))
            importantInformation = true
        } // no email confirmed

        if (user.profileDataFilled == 0) {
            boxes.add(HomeNotificationItem.Factory.create(context, 3, PROFILE_DATA))
            importantInformation = true
        } // no profile data

        // tips
        var tips = false

        // Tips depend on locally stored flags from UserUtils, not on the server response.
        if (!UserUtils.getHasPerformedMatching()) { // no matching made
            boxes.add(HomeNotificationItem.Factory.create(context, 6, MATCH_PLAY))
            tips = true
        }
        if (!UserUtils.getHasPerformedSearch()) { // no search made
            boxes.add(HomeNotificationItem.Factory.create(context, 6, SEARCH_OTHERS))
            tips = true
        }

        // Rest

        visitorItem?.let {
            boxes.add(it)
        }

        matchItem?.let {
            boxes.add(it)
        }

        if (importantInformation)
            boxes.add(HomeHeadlineItem(0, getString(de.velvetia.bildkontakte.R.string.home_headline_important_information)))

        if (tips)
            boxes.add(HomeHeadlineItem(5, getString(de.velvetia.bildkontakte.R.string.home_headline_tips)))

        boxes.add(HomeProfileActionsItems(7))

        // Adapter changes must happen on the UI thread, so the new list is posted there.
        activity.runOnUiThread {
            adapter?.setItems(boxes)
        }
    }

    /**
     * Entry point for the retry button.
     */
    private fun reload() {
        hideError()
        showProgress()
        loadContent()
    }

    /**
     * Refreshes only the partner list of an existing matchItem. If no partner box was ever
     * created, the new provider is dropped.
     */
    private fun updateMatchingPartners() {
        if (userFuture == null) return

        doAsync {
            ApiExtras.apiCall(this, {
                handleError(it)
            }) {
                val session = SessionHandler.getInstance().session
                // The page-size test is inverted compared with loadContent but gives the same
                // result: premium 0 gets 1 entry and anything else gets 10.
                val matching = MatchPartners.get(session, 0, if (userFuture?.get()?.premium == 0) 1 else 10, 1).get()
                val partners = matching.matches.map { it.partner }

                val provider = StaticResultProvider(partners)
                uiThread {
                    matchItem?.setResultProvider(provider)
                    matchItem?.loadUsers(UnlockWithCoinsFragment.Type.Matchpartner, Runnable { })
                }
            }
        }
    }

    /**
     * Same pattern as updateMatchingPartners, for the visitor box.
     */
    private fun updateProfileVisitor() {
        if (userFuture == null) return

        doAsync {
            ApiExtras.apiCall(this, {
                handleError(it)
            }) {
                val session = SessionHandler.getInstance().session
                val visitors = ProfileVisitors.get(session, 0, if (userFuture?.get()?.premium == 0) 1 else 10, 1)

                val provider = StaticResultProvider(visitors.get().visitors)
                uiThread {
                    visitorItem?.setResultProvider(provider)
                    visitorItem?.loadUsers(UnlockWithCoinsFragment.Type.Visitor, Runnable { })
                }
            }
        }
    }

    /**
     * Reloads the user and rebuilds all boxes. Unlike loadContent, it does not touch the spinner,
     * error or content visibility. It also replaces userFuture, which later list updates then
     * read.
     */
    private fun updateUserData() {
        doAsync {
            ApiExtras.apiCall(this, { error ->
                handleError(error)
            }) {
                val session = SessionHandler.getInstance().session
                val futureUser = CurrentUser.get(session, true, !UserUtils.getUserStatusVisibility())
                userFuture = futureUser
                val user = futureUser.get()

                uiThread {
                    topItem.setUser(context, user)
                    populateBoxes(user)
                }
            }
        }
    }

    /**
     * ExecutionException, thrown by Future.get(), is unwrapped recursively so its cause is handled
     * by type. Certificate pinning failures go to Utils. API errors raise an alert with their
     * error number. IO and server failures show the retry state. Any other exception is rethrown
     * on the calling thread.
     */
    private fun handleError(ex: Throwable) {
        if (ex is ExecutionException) {
            handleError(ex.cause as Exception)
        } else if (ex is SSLPeerUnverifiedException) {
            Utils.handlePinningException(ex)
        } else if (ex is ApiCallException) {
            logger.debug("Api call error: ${ex.error.errno}\n${ex.error.errorDescription.joinToString("\n")}")
            Utils.errorAlert(ex.error.errno)
        } else if (ex is IOException || ex is ApiServerException) {
            if (ex is ApiServerException)
                logger.error("Api error: status ${ex.response.code()}\n${ex.response.errorBody()?.string() ?: "null"}", ex)
            else
                logger.error("Api call failed", ex)

            // Content stays hidden after this because loadContent hid it and only its success path
            // shows it.
            showError(de.velvetia.bildkontakte.R.string.home_no_connection)
            hideProgress()
        } else {
            throw ex
        }
    }

    /**
     * All visibility helpers post to the UI thread and tolerate a missing activity or view. They
     * are therefore safe to call from background callbacks after the fragment is detached.
     */
    private fun showProgress() {
        activity?.runOnUiThread {
            view?.findViewById<ProgressBar>(R.id.home_progress)?.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        activity?.runOnUiThread {
            view?.findViewById<ProgressBar>(R.id.home_progress)?.visibility = View.GONE
        }
    }

    private fun showContent() {
        activity?.runOnUiThread {
            view?.findViewById<LinearLayout>(R.id.home_content)?.visibility = View.VISIBLE
        }
    }

    private fun hideContent() {
        activity?.runOnUiThread {
            view?.findViewById<LinearLayout>(R.id.home_content)?.visibility = View.GONE
        }
    }

    /**
     * Shows the message together with the retry button.
     */
    private fun showError(msg: Int) {
        activity?.runOnUiThread {
            view?.findViewById<TextView>(R.id.home_error)?.setText(msg)
            view?.findViewById<TextView>(R.id.home_error)?.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.home_retry)?.visibility = View.VISIBLE
        }
    }

    private fun hideError() {
        activity?.runOnUiThread {
            view?.findViewById<TextView>(R.id.home_error)?.visibility = View.GONE
            view?.findViewById<Button>(R.id.home_retry)?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(de.velvetia.bildkontakte.R.layout.fragment_home, container, false)
    }

    /**
     * Restores the action bar elevation that onResume removed and stops receiving notifications.
     * Events are therefore delivered only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()

        Utils.getSupportActionBar(this)?.elevation = this.resources.getDimension(de.velvetia.bildkontakte.R.dimen.action_bar_elevation)
        EventBus.getDefault().unregister(this)
    }

    /**
     * A full reload runs on every resume, not just the first.
     */
    override fun onResume() {
        super.onResume()

        Utils.getSupportActionBar(this)?.elevation = 0f
        loadContent()
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        resumed = false
    }

    override fun onStop() {
        super.onStop()
        resumed = true
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Each notification type
     * refreshes only the part of the dashboard it affects.
     */
    fun onEventMainThread(notification: BildkontakteNotification) {
        when (notification.type) {
            Type.BadgeCount -> topItem.onBadgeCountChanged(notification as BadgeCountNotification)

            Type.MatchPremium, Type.MatchBasic, Type.Message -> updateMatchingPartners()
            Type.ProfileVisitorBasic, Type.ProfileVisitorPremium -> updateProfileVisitor()

            Type.ProfileActivated, Type.ProfilePictureEnabled -> updateUserData()

            // The other notifications don't change the dashboard.
            else -> Unit
        }
    }

    /**
     * Registered through the companion object. Its position in the registry is the view type that
     * boxes report.
     */
    interface BoxViewInflater {
        fun inflate(context: Context, parent: ViewGroup): View
    }

    /**
     * viewType must be a value returned by register. sortOrder places the box within the list, and
     * equal values keep their insertion order.
     */
    interface BoxHandler {
        val viewType: Int
        val sortOrder: Int

        fun bind(view: View)
        fun unbind(view: View)
    }

    inner class BoxAdapter : RecyclerView.Adapter<BoxAdapter.ViewHolder>() {
        private var items: MutableList<BoxHandler> = ArrayList()

        /**
         * A binary search over the list, which is already sorted by sortOrder. Example: with
         * orders [0,2,7] and a new item of 4, index 1 holds 2 so start becomes 2. Index 2 then
         * holds 7 and start reaches end, so the item is inserted at 2, giving [0,2,4,7]. A match
         * on an equal order inserts before that element.
         */
        fun insertSorted(item: BoxHandler) {
            if (items.isEmpty()) {
                items.add(item)
                notifyItemInserted(0)
                return
            }

            // binary search for the insert position by sort order
            var index = 0
            var start = 0
            var end = items.size - 1
            val sortOrder = item.sortOrder

            while(true) {
                index = (end - start) / 2 + start
                val objectSortOrder = items[index].sortOrder
                if (start >= end || objectSortOrder == sortOrder)
                    break
                if (objectSortOrder > sortOrder)
                    end = index - 1
                else
                    start = index + 1
            }
            items.add(index, item)
            notifyItemInserted(index)
        }

        /**
         * Uses the given list itself, not a copy, and sorts it in place. sortBy is stable, so
         * boxes with equal orders keep the order they were added in.
         */
        fun setItems(items: MutableList<BoxHandler>) {
            this.items = items
            this.items.sortBy { item -> item.sortOrder }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(createBoxView(viewType, parent))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindHandler(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            private var handler: BoxHandler? = null

            /**
             * Holders are recycled across positions, so the handler last bound to this view is
             * unbound before the new one binds.
             */
            fun bindHandler(newHandler: BoxHandler) {
                handler?.unbind(view)
                newHandler.bind(view)
                handler = newHandler
            }
        }
    }

    companion object {
        /**
         * Shared by every HomeFragment instance. Registration order decides each inflater's view
         * type, so an index stays valid only as long as nothing is removed.
         */
        private val boxTypes = ArrayList<HomeFragment.BoxViewInflater>()

        fun register(inflater: HomeFragment.BoxViewInflater): Int {
            HomeFragment.boxTypes.add(inflater)

            return HomeFragment.boxTypes.size - 1
        }

        /**
         * Wraps a lambda in a BoxViewInflater. crossinline is needed because the lambda is called
         * from inside an object, not inline at the call site.
         */
        inline fun registerBoxType(crossinline block: (Context, ViewGroup) -> View): Int {
            return HomeFragment.register(object : HomeFragment.BoxViewInflater {
                override fun inflate(context: Context, parent: ViewGroup): View {
                    return block(context, parent)
                }
            })
        }
    }

    private fun createBoxView(type: Int, viewGroup: ViewGroup): View {
        // The view type is used directly as a registry index. context!! throws if the fragment is
        // detached when a view is created.
        return HomeFragment.boxTypes[type].inflate(context!!, viewGroup)
    }
}
