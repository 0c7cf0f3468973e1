/*
 * Pages the intro screens, inflating one page per index from the texts and images arrays. Pages
 * are built on demand, and each view is itself the key object that ViewPager matches back in
 * isViewFromObject and destroyItem. Only the last page gets a start action, which records that the
 * intro was seen, opens AuthenticationActivity and finishes the current activity.
 */
package com.bribeno.android.ui.authentications.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bribeno.android.R
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.activities.AuthenticationActivity

/**
 * Intro pages, one per text and image at the same position. The last page leads on to the number
 * entry and marks the presentation as seen.
 */
class PresentationAdapter(
    private val context: Context,
    private val texts: IntArray,
    private val images: IntArray
) : PagerAdapter() {

    /**
     * The page count comes from texts alone, so images must be at least as long, or
     * instantiateItem goes out of bounds.
     */
    override fun getCount(): Int = texts.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_presentation, container, false)
        itemView.findViewById<ImageView>(R.id.i_presentation_iv_image).setImageResource(images[position])
        itemView.findViewById<TextView>(R.id.i_presentation_tv_text).setText(texts[position])
        val tvStart = itemView.findViewById<TextView>(R.id.i_presentation_tv_start)
        // Every page is newly inflated, so pages other than the last keep the start view's layout
        // visibility; for 3 texts only position 2 takes this branch.
        if (position == texts.size - 1) {
            tvStart.visibility = View.VISIBLE
            tvStart.setOnClickListener {
                // Stored before the new activity starts, so the intro is marked seen even if this
                // one is killed right after.
                PreferenceHelper.isCompletedPresentation = true
                context.startActivity(Intent(context, AuthenticationActivity::class.java))
                (context as Activity).finish()
            }
        }
        // The page must be added to the container by the adapter itself, and the returned view is
        // what destroyItem later removes.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
}
