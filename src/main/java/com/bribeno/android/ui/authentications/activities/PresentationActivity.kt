/*
 * Shows the introductory slides. A ViewPager is fed by PresentationAdapter with the paired text
 * and image resource arrays, and a CirclePageIndicator is tied to that same pager.
 */
package com.bribeno.android.ui.authentications.activities

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.authentications.adapters.PresentationAdapter
import com.bribeno.android.views.CirclePageIndicator

class PresentationActivity : BaseActivity() {

    /**
     * Both lists are read by the same page position, so they must keep the same length and order.
     */
    private val introductionTextList = intArrayOf(R.string.welcome_msg_1, R.string.welcome_msg_2, R.string.welcome_msg_3, R.string.welcome_msg_4)
    private val introductionImageList = intArrayOf(R.drawable.icon_welcome_screen1, R.drawable.icon_welcome_screen2, R.drawable.icon_welcome_screen3, R.drawable.icon_welcome_screen4)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_presentation)

        // The adapter receives both arrays, four entries each, paired by index.
        this.findViewById<ViewPager>(R.id.a_presentation_pager).adapter = PresentationAdapter(this, introductionTextList, introductionImageList)
        // The pager is looked up again by the same id, so the indicator follows the pager that
        // holds the adapter.
        findViewById<CirclePageIndicator>(R.id.a_presentation_indicator).setViewPager(findViewById<ViewPager>(R.id.a_presentation_pager))
        findViewById<CirclePageIndicator>(R.id.a_presentation_indicator).setRadius(22.0f)
    }

}
