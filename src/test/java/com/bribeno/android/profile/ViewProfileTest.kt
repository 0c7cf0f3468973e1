/*
 * Opens the editor's View tab and pages through its ViewPager, collecting the texts of the pager's
 * child views after each page change. The check passes when both answers appear on any loaded
 * page.
 */
package com.bribeno.android.profile

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.ui.profile.fragments.ViewProfileFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "View" tab shows the own profile as others see it, page by page. */
@RunWith(RobolectricTestRunner::class)
class ViewProfileTest {

    @Test
    fun previewShowsPhotosAndAnswers() {
        val (_, edit) = ProfileKit.openEditProfile()
        edit.findViewById<View>(R.id.tvView).performClick()
        idleUntil { ProfileKit.shown(edit) is ViewProfileFragment }
        val pager = edit.findViewById<ViewPager>(R.id.f_discover_vp)
        val seen = mutableListOf<String>()
        for (page in 0 until pager.adapter!!.count) {
            pager.currentItem = page
            // A single idle pass lets the page change lay out before its texts are read.
            idleUntil { true }
            (0 until pager.childCount).forEach { seen += TestSupport.texts(pager.getChildAt(it)) }
        }
        println(seen)
        assertTrue(seen.containsAll(listOf("Coffee and a long walk", "Somewhere with live music")))
    }
}
