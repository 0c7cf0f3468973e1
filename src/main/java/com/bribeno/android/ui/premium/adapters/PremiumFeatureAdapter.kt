/*
 * Supplies pager pages that each show a title and a description taken from two parallel arrays at
 * the same index. Each page view is inflated, added to the container and returned as its own key.
 * isViewFromObject therefore compares by identity, and destroyItem removes the key as a View. No
 * state is saved or restored.
 */
package com.bribeno.android.ui.premium.adapters

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity

class PremiumFeatureAdapter constructor(
    var context: BaseActivity,
    private val mArrayTextList: Array<String>,
    private val mArrayDisc: Array<String>
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // The count follows the title array, so the description array must be at least as long or
        // a later page throws on indexing.
        return mArrayTextList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val mLayoutItem = inflater.inflate(R.layout.row_premium_feature, view, false)!! // Inflating the layout

        val title = mLayoutItem.findViewById(R.id.r_premium_feature_tv_title) as TextView
        val desc = mLayoutItem.findViewById(R.id.r_premium_feature_tv_desc) as TextView

        title.text = mArrayTextList[position]
        desc.text = mArrayDisc[position]

        view.addView(mLayoutItem, 0) // Adding the layout created to the viewPager so that it can be displayed to the user

        return mLayoutItem
    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}


}
