package com.bribeno.android.extensions

import androidx.viewpager.widget.ViewPager

/**
 * Each call adds its own listener; the action gets the new scroll state.
 */
fun ViewPager.onPageScrollStateChanged(action: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrollStateChanged(state: Int) = action(state)
    })
}

/**
 * Each call adds another listener. The action gets the index of the newly selected page.
 */
fun ViewPager.onPageSelected(action: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = action(position)
    })
}

/**
 * The action gets the first visible page and its offset in pixels.
 */
fun ViewPager.onPageScrolled(action: (Int, Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        // The fractional positionOffset is dropped, so only the pixel offset reaches the action.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
            action(position, positionOffsetPixels)
    })
}
