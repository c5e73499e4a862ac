/*
 * Shows one premium purchase option as a cell of price, period, per-month price and saving badge,
 * built by inflating a fixed layout into itself. Each public property setter stores its value and
 * at once rewrites the views that depend on it, so callers just assign properties after
 * construction. The price setters also refresh the per-month text, and the period and unit setters
 * refresh both the plural label and the per-month text. The selection flag swaps colors and
 * backgrounds and decides whether the saving badge is shown with a grow animation.
 */
package com.symedex.bildkontakte.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import de.velvetia.bildkontakte.R
import java.text.NumberFormat
import java.util.Currency

class BuyPremiumCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle : Int = 0) :
        RelativeLayout(context, attrs, defStyle) {

    /**
     * The days value puts a price on a 30-day-month basis, and pluralsResId picks the label's
     * wording from the current period count.
     */
    enum class PeriodUnit(val days : Int, val pluralsResId : Int) {
        Week(7, R.plurals.buy_premium_period_unit_week),
        Month(30, R.plurals.buy_premium_period_unit_month)
    }

    /**
     * These resources are resolved lazily on first use, which is the first selection or color
     * update.
     */
    private val productNormalColor by lazy { context.resources.getColor(R.color.buyPremiumNormalColor) }
    private val productSelectedColor by lazy { context.resources.getColor(R.color.buyPremiumSelectedColor) }
    private val productNormalBoxBackground by lazy { context.resources.getDrawable(R.drawable.buy_premium_cell_background) }
    private val productSelectedBoxBackground by lazy { context.resources.getDrawable(R.drawable.buy_premium_cell_background_selected) }

    /**
     * These lookups work only because init has already inflated the layout with this cell as the
     * parent, and the first result is cached.
     */
    private val periodTextView by lazy { findViewById<TextView>(R.id.buyPremiumCellPeriod) }
    private val unitTextView by lazy { findViewById<TextView>(R.id.buyPremiumCellPeriodUnit) }
    private val priceTextView by lazy { findViewById<TextView>(R.id.buyPremiumCellPrice) }
    private val pricePerMonthTextView by lazy { findViewById<TextView>(R.id.buyPremiumCellPricePerMonth) }
    private val savingTextView by lazy { findViewById<TextView>(R.id.buyPremiumCellSaving) }
    private val box by lazy { findViewById<LinearLayout>(R.id.buyPremiumBox) }

    /**
     * Changing the count also rewrites the unit label, because the plural form depends on it, so
     * "1 Month" becomes "3 Months".
     */
    var period : Int = 1
        set(value) {
            field = value
            periodTextView.text = value.toString()
            unitTextView.text = resources.getQuantityText(unit.pluralsResId, period)
            updatePricePerMonthText()
        }

    var unit : PeriodUnit = PeriodUnit.Month
        set(value) {
            field = value
            unitTextView.text = resources.getQuantityText(unit.pluralsResId, period)
            updatePricePerMonthText()
        }

    /**
     * The price is in millionths of a currency unit, so 1000000 shows as 1.00.
     */
    var priceMicros : Long = 1000000L
        set(value) {
            field = value
            updatePriceText()
        }

    var currencyCode : String = "EUR"
        set(value) {
            field = value
            updatePriceText()
        }

    var savingPercentage : Double = 0.0
        set(value) {
            field = value
            updateSavingText()
        }

    var selectedState : Boolean = false
        set(value) {
            field = value
            updateSelectionColors()
            updateSavingText()
        }

    init {
        // Passing attachToRoot true makes the layout's views children of this cell, which is what
        // the lazy findViewById calls rely on.
        LayoutInflater.from(context).inflate(R.layout.component_buy_premium_cell, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // This applies the default property values to views inflated from XML. The price text is
        // written only by the priceMicros and currencyCode setters.
        updateSelectionColors()
        updatePricePerMonthText()
        updateSavingText()
    }

    private fun updateSelectionColors() {
        if (selectedState) {
            box.background = productSelectedBoxBackground
            periodTextView.setTextColor(productSelectedColor)
            unitTextView.setTextColor(productSelectedColor)
            priceTextView.setTextColor(productSelectedColor)
            // The per-month line keeps the normal color in both states.
            pricePerMonthTextView.setTextColor(productNormalColor)
        } else {
            box.background = productNormalBoxBackground
            periodTextView.setTextColor(productNormalColor)
            unitTextView.setTextColor(productNormalColor)
            priceTextView.setTextColor(productNormalColor)
            pricePerMonthTextView.setTextColor(productNormalColor)
        }
    }

    private fun updatePriceText() {
        // The formatter uses the default locale's symbols and layout but the currency code set on
        // this cell.
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(currencyCode)
        priceTextView.text = format.format(priceMicros / 1000000.0)

        updatePricePerMonthText()
    }

    private fun updatePricePerMonthText() {
        val month = PeriodUnit.Month
        // Long integer arithmetic scales the price to 30 days and truncates. With 3 months at
        // 9990000 this gives 9990000*30/90 = 3330000, or 3.33. With 1 week at 1990000 it gives
        // 59700000/7 = 8528571, or 8.53.
        val pricePerMonth = priceMicros * month.days / (period * unit.days)
        if (unit == PeriodUnit.Month && period == 1) {
            // INVISIBLE rather than GONE keeps the line's space, so cells stay the same height.
            pricePerMonthTextView.visibility = View.INVISIBLE
        } else {
            pricePerMonthTextView.visibility = View.VISIBLE
            val perMonthFormat = resources.getString(R.string.buy_premium_per_month)
            val format = NumberFormat.getCurrencyInstance()
            format.currency = Currency.getInstance(currencyCode)
            pricePerMonthTextView.text = String.format(perMonthFormat, format.format(pricePerMonth / 1000000.0))
        }
    }

    private fun updateSavingText() {
        // The percentage is truncated for display, so 33.7 shows as 33.
        savingTextView.text = String.format(resources.getString(R.string.buy_premium_saving), savingPercentage.toInt())
        if (selectedState && savingPercentage > 0) {
            savingTextView.visibility = View.VISIBLE
            // Each call while selected restarts the scale from 0 to 1 over 300 ms, so setting
            // savingPercentage replays the animation too.
            ObjectAnimator.ofFloat(savingTextView, "scaleX", 0f, 1f).setDuration(300).start()
            ObjectAnimator.ofFloat(savingTextView, "scaleY", 0f, 1f).setDuration(300).start()
        } else {
            savingTextView.visibility = View.INVISIBLE
            // Resetting the scale to 0 makes the next time the badge appears start from nothing.
            savingTextView.scaleX = 0f
            savingTextView.scaleY = 0f
        }
    }
}
