/*
 * Shows a dialog that sells premium access: a feature pager that advances on its own, three price
 * cells, and buy and cancel buttons. When the view is created it loads the available SKUs and
 * their billing details off the main thread. Back on the UI thread it keeps only offers that have
 * both, orders them by length, fills up to three cells and computes each cell's saving. The
 * selected offer drives the purchase on the buy button and the canceled-purchase report sent on
 * every dismissal. One Handler drives the auto scroll and is cleared when the view is destroyed.
 */
package com.symedex.bildkontakte.fragments

import android.os.Handler
import androidx.viewpager.widget.ViewPager

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.android.billingclient.api.SkuDetails
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.models.PurchaseStateModel
import com.symedex.bildkontakte.services.InAppPurchaseService.Items
import com.symedex.bildkontakte.services.InAppPurchaseService.Subscriptions
import com.symedex.bildkontakte.ui.BuyPremiumCell
import com.symedex.bildkontakte.ui.BuyPremiumCell.PeriodUnit.Month
import com.symedex.bildkontakte.ui.BuyPremiumCell.PeriodUnit.Week
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.apiCallback
import com.symedex.bildkontakte.utils.argString
import com.symedex.bildkontakte.utils.bindView
import com.symedex.bildkontakte.utils.buyProduct
import com.symedex.bildkontakte.utils.handleTrialOffer
import com.symedex.bildkontakte.utils.put
import com.symedex.bildkontakte.utils.runOnUiThread
import com.symedex.bildkontakte.utils.withArgs
import com.google.android.material.tabs.TabLayout

import de.velvetia.bildkontakte.R

import org.jetbrains.anko.doAsync

/**
 * Moves the pager by amount pages, wrapping in both directions, and does nothing while no adapter
 * is set. With 4 pages, amount -1 gives -1 % 4 = -1, so realAmount is 3 and page 0 moves to 3;
 * amount 1 from page 3 gives 4 % 4 = 0.
 */
fun ViewPager.scrollBy(amount: Int) {
    val pageCount = adapter?.count

    if (pageCount == null) return

    val realAmount = if (amount < 0) pageCount + (amount % pageCount) else amount % pageCount

    val newPosition = currentItem + realAmount

    currentItem = newPosition % pageCount
}

/**
 * Wraps the block in a Runnable and returns the Boolean result of postDelayed.
 */
fun Handler.postDelayedBlock(delayMillis: Long, block: () -> Unit) = postDelayed({ block.invoke() } , delayMillis)

/**
 * Forwards only page selection; scroll events and scroll state changes are ignored.
 */
fun ViewPager.setOnPageSelectedListener(block: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) = Unit
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
        override fun onPageSelected(position: Int) = block(position)
    })
}

class BuyPremiumDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(buyReason: String, trackingLabel: String) =
                BuyPremiumDialogFragment().withArgs {
                    put(ArgKeys.BuyReason, buyReason)
                    put(ArgKeys.TrackingLabel, trackingLabel)
                }

        /** The name the Java callers use. */
        @JvmStatic
        fun create(buyReason: String, trackingLabel: String) = newInstance(buyReason, trackingLabel)
    }

    private enum class ArgKeys {
        BuyReason,
        TrackingLabel
    }

    private val featurePager by bindView<ViewPager>(R.id.buyPremiumFeaturePager)
    private val featureDots by bindView<TabLayout>(R.id.buyPremiumFeatureDots)
    private val firstCell by bindView<BuyPremiumCell>(R.id.buyPremiumFirstCell)
    private val secondCell by bindView<BuyPremiumCell>(R.id.buyPremiumSecondCell)
    private val thirdCell by bindView<BuyPremiumCell>(R.id.buyPremiumThirdCell)
    private val buyButton by bindView<Button>(R.id.buyPremiumButton)
    private val cancelButton by bindView<Button>(R.id.buyPremiumCancel)
    private val loadingBar by bindView<ProgressBar>(R.id.buyPremiumLoading)
    private val offerContainer by bindView<LinearLayout>(R.id.buyPremiumOfferContainer)

    /**
     * Created on the thread that builds the fragment, normally the main thread, so posted blocks
     * run there and may touch views.
     */
    private val handler = Handler()
    private val autoScrollDelayMillis = 5000L

    /**
     * Candidate offers. Which SKUs are actually shown, and in what order, is decided after loading
     * in onViewCreated.
     */
    private val offers = listOf(
        PremiumOffer(Items.PremiumSpecial1WItem.skuId, PremiumOffer.Type.Consumable, 1, Week),
        PremiumOffer(Subscriptions.Premium1W.skuId, PremiumOffer.Type.Subscription, 1, Week),
        PremiumOffer(Items.PremiumSpecial1WItem.skuId, PremiumOffer.Type.Consumable, 1, Month),
        PremiumOffer(Subscriptions.Premium1M.skuId, PremiumOffer.Type.Subscription, 1, Month),
        PremiumOffer(Subscriptions.Premium3M.skuId, PremiumOffer.Type.Subscription, 3, Month),
        PremiumOffer(Subscriptions.Premium6M.skuId, PremiumOffer.Type.Subscription, 6, Month),
        PremiumOffer(Items.Premium3MItem.skuId, PremiumOffer.Type.Consumable, 3, Month),
        PremiumOffer(Items.Premium6MItem.skuId, PremiumOffer.Type.Consumable, 6, Month)
    )

    private val buyReason by argString(ArgKeys.BuyReason)

    private val buyReasonText by argString(ArgKeys.BuyReason)

    private val trackingLabel by argString(ArgKeys.TrackingLabel)

    /**
     * Stays on the first candidate when fewer than two offers load and no cell is tapped; this is
     * then the SKU reported in onDismiss.
     */
    private var selectedOffer = offers.first()

    private var selectedCell: BuyPremiumCell? = null

    private fun showOffers() {
        loadingBar.visibility = View.GONE
        offerContainer.visibility = View.VISIBLE
        buyButton.isEnabled = true
    }

    /**
     * Each run scrolls one page forward and posts itself again, so paging repeats every five
     * seconds until the handler is cleared.
     */
    private fun startAutoScroll() {
        handler.postDelayedBlock(autoScrollDelayMillis) {
            featurePager.scrollBy(1)
            startAutoScroll()
        }
    }

    private fun stopAutoScroll() {
        // A null token removes every pending callback and message on this handler, not just the
        // scroll.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        // Stops the posted scroll before the views go away, so no block runs against a destroyed
        // pager.
        stopAutoScroll()
        super.onDestroyView()
    }

    private fun onBuyClicked() {
        BildkontakteApp.tracker.trackLegacyEvent("PremiumLayer", "PremiumWerden", trackingLabel)
        BildkontakteApp.tracker.trackLegacyEvent("PremiumLayer", "PremiumKaufen", selectedOffer.sku)

        showLoading()
        // The callback always restores the offer view. The dialog closes only on a Finished state,
        // so in-progress or invalid results leave it open for another try.
        buyProduct(activity, selectedOffer.sku, buyReason, buyReason) { _, purchaseState, _ ->
            showOffers()
            if (purchaseState == PurchaseStateModel.State.Finished) {
                dismiss()
            }
        }
    }

    private fun startTrial() {
        // Cancel does more than close: it dismisses the dialog and then starts the trial offer
        // with a label prefixed by trial_.
        dismiss()
        handleTrialOffer(activity, "trial_$buyReason", buyReason)
    }

    private fun selectCell(cell: BuyPremiumCell?) {
        // Clears all three cells before marking the new one; a null cell leaves none selected.
        selectedCell = cell
        firstCell.selectedState = false
        secondCell.selectedState = false
        thirdCell.selectedState = false
        cell?.selectedState = true
    }

    private fun showLoading() {
        loadingBar.visibility = View.VISIBLE
        offerContainer.visibility = View.INVISIBLE
        buyButton.isEnabled = false
    }

    // Saving of each cell relative to the highest price per period unit
    private fun calculateSavingPercentages() {
        // Per-day price is priceMicros / period / unit days; after sorting ascending, last() is
        // the most expensive cell. For per-day values of 50, 80 and 100, the savings are 50, 20
        // and 0 percent.
        listOf(
            firstCell,
            secondCell,
            thirdCell
        ).map { cell -> cell to cell.priceMicros / cell.period / cell.unit.days }
                .sortedBy { it.second }
                .apply {
                    forEach { (cell, value) ->
                        cell.savingPercentage = (1.0 - (value.toDouble() / last().second.toDouble())) * 100.0
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.dialog_buy_premium, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BildkontakteApp.tracker.trackScreenView("PremiumLayer")

        // The dots are linked to the pager so they follow page changes.
        featurePager.adapter = PagerAdapter(childFragmentManager)
        buyButton.setOnClickListener { onBuyClicked() }
        cancelButton.setOnClickListener { startTrial() }
        featureDots.setupWithViewPager(featurePager, true)

        // Offers stay hidden and the buy button stays disabled until both billing queries have
        // returned and the cells are filled.
        showLoading()
        doAsync {
            // Nested callbacks: first the available SKUs, then billing details for exactly those
            // SKUs, then a switch to the UI thread before any view is touched.
            BildkontakteApp.inAppPurchaseService.loadAvailableSkus { availableSkus ->
                val skuList = availableSkus.map { it.sku }
                BildkontakteApp.inAppPurchaseService.querySkuDetailsForList(skuList) { _, skuDetails ->
                    runOnUiThread {
                        // Keeps offers whose SKU is available, attaches the details with the same
                        // SKU, and drops offers without details. Sorting by period times the
                        // unit's day count puts the shortest first. The zip with three cells keeps
                        // at most the first three offers.
                        val availableOffers = offers
                                .filter { skuList.contains(it.sku) }
                                .map { offer ->
                                    offer.copy(details = skuDetails.firstOrNull { offer.sku == it.sku })
                                }
                                .filter { it.details != null }
                                .sortedBy { it.period * it.periodUnit.days }
                                .zip(listOf(
                                        firstCell,
                                        secondCell,
                                        thirdCell))
                        availableOffers.forEach { (offer, cell) ->
                            cell.priceMicros = offer.details!!.priceAmountMicros
                            cell.period = offer.period
                            cell.unit = offer.periodUnit
                            // Tapping a cell selects it, makes its offer the one that is bought
                            // and reported, and tracks which position was tapped.
                            cell.setOnClickListener {
                                selectCell(cell)
                                selectedOffer = offer

                                // Maps the cell to its position label; the fallback label applies
                                // only if the cell is none of the three.
                                val eventTitle = listOf(
                                        firstCell to "LinksAuswählen",
                                        secondCell to "MitteAuswählen",
                                        thirdCell to "RechtsAuswählen").firstOrNull { it.first == cell }
                                        ?.second
                                        ?: "AuswahlFehler"
                                BildkontakteApp.tracker.trackLegacyEvent("PremiumLayer", eventTitle, trackingLabel)
                            }
                        }

                        // Runs once every filled cell has its price, period and unit set.
                        calculateSavingPercentages()

                        // The middle cell is preselected when there are at least two available
                        // offers.
                        if (availableOffers.size > 1) {
                            selectedOffer = availableOffers[1].first
                            selectCell(availableOffers[1].second)
                        }

                        showOffers()
                    }
                }
            }
        }

        // Any page selection, manual or from the auto scroll, clears pending callbacks and starts
        // a fresh five-second delay.
        featurePager.setOnPageSelectedListener {
            stopAutoScroll()
            startAutoScroll()
        }
        startAutoScroll()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No title and a transparent background, so only the inflated layout is visible.
        val dialog = Dialog(activity!!, R.style.Theme_AppCompat_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val dialogWidth = resources.getDimensionPixelSize(R.dimen.buyPremiumDialogWidth)
        val dialogHeight = resources.getDimensionPixelSize(R.dimen.buyPremiumDialogHeight)

        val metrics = dialog.context.resources.displayMetrics
        // Phones whose screen is no larger than the dialog size in either dimension get a
        // full-screen dialog; tablets and larger phones get the fixed size from the dimension
        // resources.
        if (Utils.isTablet().not() && (metrics.widthPixels <= dialogWidth || metrics.heightPixels <= dialogHeight)) {
            val wrapper = RelativeLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
            }
            dialog.setContentView(wrapper)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            val wrapper = RelativeLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(dialogWidth, dialogHeight)
            }
            dialog.setContentView(wrapper)
            dialog.window!!.setLayout(dialogWidth, dialogHeight)
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs on every dismissal, including the one after a finished purchase, and reports
        // whichever offer is currently selected. The empty handlers ignore errors from this call.
        Calls.trackCanceledPurchase2(selectedOffer.sku, apiCallback {
            onError { _, exception, _ ->
            }
            onDataError { _, error ->
            }
        })

        BildkontakteApp.tracker.trackLegacyEvent("PremiumLayer", "PremiumSchließen", trackingLabel)
    }

    private class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        companion object {
            /**
             * Builders rather than instances, so getItem creates a new fragment each time the
             * adapter asks for one; the list size sets the page count to four.
             */
            private val fragmentBuilders = listOf<() -> Fragment>(
                { PremiumFeatureFragment.newInstance(PremiumFeatureFragment.Variant.ViewProfileVisitors) },
                { PremiumFeatureFragment.newInstance(PremiumFeatureFragment.Variant.ViewMatchpartners) },
                { PremiumFeatureFragment.newInstance(PremiumFeatureFragment.Variant.ViewGallery) },
                { PremiumFeatureFragment.newInstance(PremiumFeatureFragment.Variant.ExtendedSearch) }
            )
        }

        override fun getCount() = fragmentBuilders.size

        override fun getItem(position: Int) = fragmentBuilders[position]()
    }

    /**
     * details is null in the candidate list and is filled in with copy once billing details have
     * loaded.
     */
    private data class PremiumOffer(val sku: String, val type: Type, val period: Int, val periodUnit: BuyPremiumCell.PeriodUnit, val details: SkuDetails? = null) {
        enum class Type {
            Subscription,
            Consumable
        }
    }
}
