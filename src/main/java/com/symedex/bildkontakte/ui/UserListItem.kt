/*
 * Drives one home-screen box filled with users from a ResultProvider. loadUsers asks the provider
 * for the first users, copies them and posts them to the main thread. There they replace users and
 * are drawn into the bound view, if there is one. bind stores the view and draws the current
 * users. unbind removes the pictures and forgets the view only while it is still the bound one. A
 * tap on a picture goes to openUser, which either offers the unlock dialog or posts the open-user
 * event.
 */
package com.symedex.bildkontakte.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.data.models.BaseEvent
import com.symedex.bildkontakte.fragments.HomeFragment
import com.symedex.bildkontakte.fragments.UnlockWithCoinsFragment
import com.symedex.bildkontakte.resultproviders.ResultProvider
import com.symedex.bildkontakte.utils.FontUtils
import com.symedex.bildkontakte.utils.UIUtils
import de.greenrobot.event.EventBus
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.dto.User

/**
 * Home screen box with a headline and a row of user pictures, e.g. the latest profile visitors or
 * match partners. Tapping the box runs clickAction (open the full list); tapping a picture opens
 * that user, or offers to unlock a locked (basic view) user with coins.
 *
 * @param importance the box's sort order among the home boxes
 * @param headlineResource plurals resource of the headline, chosen by the number of users shown
 */
class UserListItem(
    private val importance: Int,
    private val headlineResource: Int,
    private val clickAction: Runnable,
    private var resultProvider: ResultProvider<User>
) : HomeFragment.BoxHandler {

    companion object {
        /**
         * Users asked from the result provider for one box.
         */
        private const val MAX_USERS = 10

        /**
         * Runs once when the class is first used. The returned id is the viewType of every box of
         * this class.
         */
        private val boxType = HomeFragment.registerBoxType { context, parent ->
            LayoutInflater.from(context).inflate(R.layout.item_home_user_list, parent, false)
        }
    }

    /**
     * Lets loadUsers be called from any thread; all changes to users and the views run on this
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Written and read on the main thread only.
     */
    private var users: List<User> = emptyList()
    private var unlockType = UnlockWithCoinsFragment.Type.Visitor
    /**
     * Null while no view is bound. A load that finishes then only stores the users, and the next
     * bind draws them.
     */
    private var boundView: View? = null

    override val sortOrder: Int
        get() = importance

    override val viewType: Int
        get() = boxType

    /**
     * Only later calls of loadUsers use the new provider; the users shown now stay until then.
     */
    fun setResultProvider(resultProvider: ResultProvider<User>) {
        this.resultProvider = resultProvider
    }

    /**
     * Loads the users of the box from the result provider; may be called from any thread. The users
     * are shown, and onLoaded runs, on the main thread.
     *
     * @param type what a tap on a locked user offers to unlock
     */
    fun loadUsers(type: UnlockWithCoinsFragment.Type, onLoaded: Runnable) {
        // Asks for results from index 0, at most MAX_USERS of them.
        resultProvider.loadResults(0, MAX_USERS, ResultProvider.ResultRunnable { _, _, results ->
            val loaded = ArrayList(results)
            // The results are copied on the provider's thread, so later changes to the provider's
            // list do not reach the shown users.
            mainHandler.post {
                users = loaded
                // Stored together with users, so a tap uses the type of the load that produced the
                // pictures on screen.
                unlockType = type
                boundView?.let { showUsers(it) }
                onLoaded.run()
            }
        })
    }

    override fun bind(view: View) {
        boundView = view
        view.setOnClickListener { clickAction.run() }
        FontUtils.getInst().setRobotoMediumBold(view.findViewById<TextView>(R.id.home_user_list_headline))
        showUsers(view)
    }

    override fun unbind(view: View) {
        view.setOnClickListener(null)
        view.findViewById<LinearLayout>(R.id.home_user_list_users).removeAllViews()
        // If the box was already bound to another view, unbinding the old one keeps the new
        // binding.
        if (boundView === view) {
            boundView = null
        }
    }

    private fun showUsers(view: View) {
        val context = view.context
        // The quantity is users.size, so an empty list picks the resource's form for 0.
        view.findViewById<TextView>(R.id.home_user_list_headline).text =
                context.resources.getQuantityString(headlineResource, users.size)

        val container = view.findViewById<LinearLayout>(R.id.home_user_list_users)
        // Clearing first keeps a redraw after a new load from adding to the old pictures.
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (user in users) {
            val image = inflater.inflate(R.layout.item_home_user_list_user, container, false) as ImageView
            UIUtils.loadImage(context, image, user.image)
            // Each listener keeps its own user, so a tap opens the user shown in that picture.
            image.setOnClickListener { openUser(it, user) }
            container.addView(image)
        }
    }

    private fun openUser(view: View, user: User) {
        // Only non-premium viewers get the unlock offer for a basic view user; premium viewers
        // open the user directly.
        if (user.basicView && !ProfileHandler.getInstance().isPremium) {
            // Without a FragmentActivity to show the dialog in, the tap does nothing.
            val activity = view.context as? FragmentActivity ?: return
            UnlockWithCoinsFragment.newInstanceForSubject(unlockType, user.id)
                    .show(activity.supportFragmentManager, "home_user_list_unlock_dialog")
        } else {
            // 1346: show the user with the id in extra_user_id
            val args = Bundle()
            args.putInt("extra_user_id", user.id)
            EventBus.getDefault().post(BaseEvent(null, 1346, args))
        }
    }
}
