/*
 * Supplies pager pages that each show an image, title and body taken from three parallel arrays at
 * the same index. instantiateItem inflates a page, adds it to the container and returns the page
 * view itself as its key. That is why isViewFromObject compares by identity and destroyItem casts
 * the key back to a View to remove it.
 */
package com.bribeno.android.ui.premium.adapters

import android.content.res.TypedArray
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity

class FeatureSliderAdapter constructor(
    var context: BaseActivity,
    private val mArrayImage: TypedArray,
    private val mArrayTitle: Array<String>,
    private val mArrayBody: Array<String>
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // The page count comes from the image array alone, so the title and body arrays must hold
        // at least this many entries or binding a later page throws.
        return mArrayImage.length()
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val mLayoutItem = inflater.inflate(R.layout.row_feature_slider, view, false)!! // Inflating the layout
        val mIvImageSlider = mLayoutItem.findViewById(R.id.ivImage) as ImageView
        val mTvTitle = mLayoutItem.findViewById(R.id.tvTitle) as TextView
        val mTvBody = mLayoutItem.findViewById(R.id.tvBody) as TextView

        mIvImageSlider.setImageDrawable(mArrayImage.getDrawable(position))
        mTvTitle.text = mArrayTitle[position]
        mTvBody.text = mArrayBody[position]

        view.addView(mLayoutItem, 0) // Adding the layout created to the viewPager so that it can be displayed to the user

        return mLayoutItem
    }

    override fun saveState(): Parcelable? {
        // Returning null means the adapter saves no state, and restoreState below ignores whatever
        // it is given.
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}


}
