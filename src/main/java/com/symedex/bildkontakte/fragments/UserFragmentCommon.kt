/*
 * Keeps the loaded user model for a profile screen and decides whether that screen shows its
 * content or a status message. A UserFragment registers through attachFragment and is released by
 * detachFragment; updateUserData and showUnavailability return early while none is attached.
 * updateUserData stores the model, picks the first matching unavailability reason in a fixed order
 * and, for an available profile, may send a tracking call, refreshes the options menu and notifies
 * the fragment.
 */
package com.symedex.bildkontakte.fragments

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.StateModel
import com.symedex.bildkontakte.data.models.UserDataModel
import com.symedex.bildkontakte.utils.UserUtils
import com.symedex.bildkontakte.utils.Utils

import de.velvetia.bildkontakte.R

import retrofit.RetrofitError

@Suppress("SpellCheckingInspection")
class UserFragmentCommon {
    enum class UnavailabilityReason {
        None, Deleted, Ignored, IgnoredByUser, Scammer, Suspended
    }

    /**
     * Implemented by the profile fragment; a null hostActivity stops updateUserData before any
     * data is stored.
     */
    interface UserFragment {
        val hostActivity: Activity?
        val statusView: TextView
        val bannerView: View
        val content: View
        fun onUserDataLoaded()
    }

    private var fragment: UserFragment? = null
    var userData: UserDataModel? = null
        private set

    /**
     * Data is stored only while a fragment and its activity are present, so a model delivered
     * while detached is dropped; checks run scammer, ignored, ignores-me, suspended, so a user who
     * is both ignored and suspended gets the ignored message.
     */
    fun updateUserData(data: UserDataModel) {
        val fragment = fragment ?: return
        val activity = fragment.hostActivity ?: return

        this.userData = data

        // A finishing activity keeps the stored data but skips every view change and callback.
        if (Utils.isAnyNull(activity, fragment.bannerView, fragment.content, fragment.statusView)
                || activity.isFinishing) {
            return
        }

        if (data.isScammer) {
            showUnavailability(UnavailabilityReason.Scammer)
        } else if (data.isIgnore) {
            showUnavailability(UnavailabilityReason.Ignored)
        } else if (data.isIgnoresMe) {
            showUnavailability(UnavailabilityReason.IgnoredByUser)
        } else if (data.isSuspended()) {
            showUnavailability(UnavailabilityReason.Suspended)
        } else {
            showUnavailability(UnavailabilityReason.None)

            if (UserUtils.getUserVisitorStatusVisibility(false)
                    && UserUtils.getUserVisitorStatusVisibility(false)) {
                // The tracking call's outcome is ignored in every branch.
                Calls.trackProfile(data.id, object : ApiCallback<StateModel> {
                    override fun onSuccess(response: StateModel?, fromCache: Boolean) {}
                    override fun onError(type: ErrorType?, error: RetrofitError?, response: StateModel?) {}
                    override fun onDataError(type: ErrorType?, data: BaseModel<StateModel>?) {}
                })
            }

            // Lets the menu be rebuilt now that userData is set.
            activity.invalidateOptionsMenu()
            fragment.onUserDataLoaded()
        }
    }

    fun attachFragment(fragment: UserFragment) {
        this.fragment = fragment
    }

    fun detachFragment() {
        fragment = null
    }

    /**
     * Hides banner and content and shows the status view first, and None reverses this; Scammer
     * needs both userData and hostActivity non-null because of the two !! operators.
     */
    fun showUnavailability(reason: UnavailabilityReason) {
        val fragment = fragment ?: return
        fragment.bannerView.visibility = View.GONE
        fragment.content.visibility = View.GONE
        fragment.statusView.visibility = View.VISIBLE
        when (reason) {
            UnavailabilityReason.Suspended -> fragment.statusView.setText(R.string.conversation_partner_locked)
            UnavailabilityReason.Deleted -> fragment.statusView.setText(R.string.user_main_profil_deleted)
            UnavailabilityReason.Ignored -> fragment.statusView.setText(R.string.user_main_profile_ignored)
            UnavailabilityReason.IgnoredByUser -> fragment.statusView.setText(R.string.user_main_profile_ignores_me)
            UnavailabilityReason.Scammer -> fragment.statusView.text = fragment.hostActivity!!.getString(
                    R.string.user_main_profile_scammer, userData!!.nickname
            )
            UnavailabilityReason.None -> {
                fragment.bannerView.visibility = View.VISIBLE
                fragment.content.visibility = View.VISIBLE
                fragment.statusView.visibility = View.GONE
            }
        }
    }

    /** userData under the name UserFragmentTablet and UserFromMatchingFragment read it by. */
    val user: UserDataModel?
        get() = userData
}
