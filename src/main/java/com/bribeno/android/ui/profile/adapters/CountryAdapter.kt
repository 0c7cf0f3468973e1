/*
 * Backs a country spinner with the country_list inside a single CountryList. The closed spinner
 * reuses an inflated row through a holder stored in its tag. The open drop-down builds a plain
 * styled TextView for each entry, and both read the country name by position.
 */
package com.bribeno.android.ui.profile.adapters

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.bribeno.android.R
import com.bribeno.android.ui.profile.models.CountryList

class CountryAdapter(
    context: Context,
    private var countryList: CountryList,
    resource: Int
) : ArrayAdapter<CountryList>(context, resource) {

    /**
     * The inflater is created once and shared by every getView call.
     */
    private val mInflater : LayoutInflater = LayoutInflater.from(context)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val mTextView = TextView(context)
        mTextView.setTextColor(Color.BLACK)
        mTextView.setPadding(40, 40, 40, 40)

        // The two-argument setTextAppearance is used below API 23 (M) and the one-argument form
        // from M up. Both apply the same style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mTextView.setTextAppearance(context, R.style.style_normal_sing_light)
        } else {
            mTextView.setTextAppearance(R.style.style_normal_sing_light)
        }
        mTextView.text = countryList.country_list[position].country_name
        return mTextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val viewHolder: ItemRowHolder
        val row: View
        // A new row is inflated and tagged with its holder only when nothing can be recycled.
        // Otherwise the holder is taken back from the recycled row's tag.
        if (convertView == null) {
            row = mInflater.inflate(R.layout.row_country_spinner, parent, false)
            viewHolder = ItemRowHolder(row)
            row.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ItemRowHolder
            row = convertView
        }
        viewHolder.label.text = countryList.country_list[position].country_name
        return row
    }

    /**
     * The superclass is built without any objects, so this override is what makes the spinner show
     * country_list's entries at all.
     */
    override fun getCount(): Int {
        return countryList.country_list.size
    }

    override fun getItem(position: Int): CountryList? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return (0)
    }

    private class ItemRowHolder internal constructor(row: View?) {

        val label: TextView

        init {
            label = row!!.findViewById(R.id.r_country_spinner_tv) as TextView
        }
    }
}
