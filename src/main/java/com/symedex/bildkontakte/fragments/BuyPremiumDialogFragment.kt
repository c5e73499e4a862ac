package com.symedex.bildkontakte.fragments

import android.os.Handler
import androidx.viewpager.widget.ViewPager

fun ViewPager.scrollBy(amount: Int) {
    val pageCount = adapter?.count

    if (pageCount == null) return

    // Negative amounts wrap backward, e.g. with 5 pages -7 gives 5 + (-2) = 3, so stepping forward
    // 3 is the same as stepping back 2.
    val realAmount = if (amount < 0) pageCount + (amount % pageCount) else amount % pageCount

    val newPosition = currentItem + realAmount

    // The result wraps past the last page, e.g. item 4 plus 3 in 5 pages lands on 2.
    currentItem = newPosition % pageCount
}

fun Handler.postDelayedBlock(delayMillis: Long, block: () -> Unit) = postDelayed({ block.invoke() } , delayMillis)

fun ViewPager.setOnPageSelectedListener(block: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) = Unit
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
        override fun onPageSelected(position: Int) = block(position)
    })
}
