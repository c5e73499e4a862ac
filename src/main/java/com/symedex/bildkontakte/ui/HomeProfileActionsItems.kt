/*
 * Shows a home-screen box of profile shortcut cards and a feedback button. The companion registers
 * a factory with HomeFragment that inflates the layout and sets fonts. `bind` looks up the cards
 * in that view and wires their clicks to post a `BaseEvent` on the default `EventBus`. It also
 * asks `ProfileHandler` for user data so it can relabel the premium card. `unbind` clears the
 * listeners and drops the view references, so clicks work only between a `bind` and the next
 * `unbind`.
 */
package com.symedex.bildkontakte.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.data.models.BaseEvent
import com.symedex.bildkontakte.data.models.UserDataModel
import com.symedex.bildkontakte.fragments.HomeFragment
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction
import com.symedex.bildkontakte.utils.ExtraTypefaces
import com.symedex.bildkontakte.utils.applyTo
import com.symedex.bildkontakte.utils.apiCallback
import de.velvetia.bildkontakte.R
import de.greenrobot.event.EventBus

/**
 * `importance` is returned unchanged as `sortOrder`.
 */
class HomeProfileActionsItems(private val importance: Int) : HomeFragment.BoxHandler {

    private var viewImagesCard: CardView? = null
    private var editProfileCard: CardView? = null
    private var authenticityCard: CardView? = null
    private var premiumCard: CardView? = null

    private var premiumStateText: TextView? = null

    private var feedbackButton: Button? = null

    /**
     * Listeners are removed while the references still exist; nulling first would leave the old
     * lambdas attached to the views.
     */
    override fun unbind(view: View) {
        viewImagesCard?.setOnClickListener(null)
        editProfileCard?.setOnClickListener(null)
        authenticityCard?.setOnClickListener(null)
        premiumCard?.setOnClickListener(null)
        feedbackButton?.setOnClickListener(null)

        viewImagesCard = null
        editProfileCard = null
        authenticityCard = null
        premiumCard = null

        premiumStateText = null

        feedbackButton = null
    }

    override fun bind(view: View) {
        viewImagesCard = view.findViewById(R.id.profileActionViewImages) as CardView
        editProfileCard = view.findViewById(R.id.profileActionEditProfile) as CardView
        authenticityCard = view.findViewById(R.id.profileActionViewAuthenticityChecks) as CardView
        premiumCard = view.findViewById(R.id.profileActionPremiumState) as CardView

        premiumStateText = view.findViewById(R.id.profileActionPremiumStateText) as TextView

        feedbackButton = view.findViewById(R.id.homeActionFeedbackButton) as Button

        viewImagesCard?.setOnClickListener { postScreenEvent(Screen.Pictures) }
        editProfileCard?.setOnClickListener { postScreenEvent(Screen.Edit) }
        authenticityCard?.setOnClickListener { postScreenEvent(Screen.Auth) }
        premiumCard?.setOnClickListener { postScreenEvent(Screen.Premium) }

        feedbackButton?.setOnClickListener { openFeedback() }

        // The callback reads the `premiumStateText` field when it fires, so if `unbind` has run by
        // then the `?.` skips the update.
        ProfileHandler.getInstance().fetchUserData(true, apiCallback<UserDataModel> {
            onSuccess { model, _ ->
                if(model?.isPremium() ?: false){
                    premiumStateText?.setText(R.string.profile_you_are_premium_member)
                }
            }
            // Errors are swallowed, so a failed fetch just keeps the default premium label.
            onError { _, _, _ -> }
            onDataError { _, _ -> }
        })
    }

    override val sortOrder: Int
        get() = importance

    override val viewType: Int
        get() = boxType

    /**
     * Feedback goes through `NavigateAction` rather than the event bus used by the cards.
     */
    private fun openFeedback(){
        NavigateAction(NavigateAction.Section.Info, "feedback").perform()
    }

    /**
     * The explicit `value`, not the ordinal, is what gets posted as the event's first argument.
     */
    enum class Screen(val value: Int){
        Pictures(0),
        Edit(1),
        Auth(2),
        Premium(3)
    }

    private fun postScreenEvent(screen: Screen){
        // Every card posts the same second argument, 1338; events differ only in the screen value.
        EventBus.getDefault().post(BaseEvent(screen.value, 1338))
    }

    /**
     * `boxType` is computed once when the companion loads, so all instances report the same
     * `viewType`.
     */
    companion object {
        // Registers the layout factory for this box; the returned id is its view type.
        private val boxType = HomeFragment.registerBoxType { context, parent ->
            
            val inflater = LayoutInflater.from(context)
            val gridLayout = inflater.inflate(R.layout.item_home_profile_actions, parent, false)

            ExtraTypefaces.robotoMedium.applyTo(arrayOf<Any>(
                    gridLayout.findViewById(R.id.profileActionViewImagesText) as TextView,
                    gridLayout.findViewById(R.id.profileActionEditProfileText) as TextView,
                    gridLayout.findViewById(R.id.profileActionViewAuthenticityChecksText) as TextView,
                    gridLayout.findViewById(R.id.profileActionPremiumStateText) as TextView,
                    gridLayout.findViewById(R.id.homeActionFeedbackTitle) as TextView,
                    gridLayout.findViewById(R.id.homeActionFeedbackButton) as TextView
            ))

            // The feedback message alone gets the light face; the titles and button above use
            // medium.
            ExtraTypefaces.robotoLight.applyTo(gridLayout.findViewById(R.id.homeActionFeedbackMessage) as TextView)

            gridLayout
        }
    }
}
