/*
 * Shows a list of gender options with a case-insensitive text filter and single selection. Rows
 * are bound from filterList. filterList starts as the base adapter's items and is replaced each
 * time the filter publishes, while getItems() stays the full list that filtering searches. Tapping
 * a row clears is_selected on every shown item, marks the tapped one, tells interfaceListener and
 * redraws, so only that row gets the green translucent background.
 */
package com.bribeno.android.ui.profile.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bribeno.android.R
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.interfaces.InterfaceGenderListItemClick
import com.bribeno.android.ui.profile.models.GenderDetails

import java.util.Locale

class GenderAdapter : BaseRecyclerViewAdapter<GenderDetails, GenderAdapter.MyViewHolder>(),
    Filterable {
    /**
     * Receives the tapped position and item; while it is null, a tap only changes selection.
     */
    var interfaceListener: InterfaceGenderListItemClick? = null
    /**
     * The displayed list: binding, counting and click handling all index this list, not
     * getItems(), so positions are relative to the current filter result.
     */
    var filterList: MutableList<GenderDetails> = getItems()

    override fun createItemViewHolder(parent: ViewGroup): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_question_list, parent, false)
        return MyViewHolder(v)

    }


    override fun bindItemViewHolder(holder: MyViewHolder, position: Int) {

        val genderDetails = filterList[position]
        holder.tvName.setText(genderDetails?.gender_name)
        // Sets the background on every bind, and TRANSPARENT resets rows recycled from a
        // previously selected item.
        holder.tvName.setBackgroundColor(if (genderDetails?.is_selected==true) ContextCompat.getColor(holder.tvName.context, R.color.colorGreenTransparent) else Color.TRANSPARENT)
    }


    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches substrings after lowercasing both sides in Locale.ROOT, so the query "MA"
             * keeps both "Male" and "Female"; an empty query restores the full item list.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charStringData = charSequence.toString()
                val results = if (charStringData.isEmpty())
                    getItems()
                else {
                    val filteredList = ArrayList<GenderDetails>()
                    getItems().forEach { item ->
                        if (item.gender_name.toLowerCase(Locale.ROOT)
                                .contains(charStringData.toLowerCase(Locale.ROOT))
                        ) {
                            filteredList.add(item)
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                // Built on the filter's worker thread; filterList itself is replaced only in
                // publishResults, on the main thread.
                filterResults.values = results
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Replaces the list and redraws everything, since rows may have been added,
                // removed or reordered.
                filterList = filterResults.values as ArrayList<GenderDetails>
                notifyDataSetChanged()
            }
        }
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.r_question_list_tv_question)

        init {
            view.setOnClickListener {
                // Only the shown items are cleared, so an item hidden by the current filter keeps
                // its earlier is_selected flag.
                filterList.forEach { item ->
                    item.is_selected = false
                }
                filterList[adapterPosition].is_selected = true
                interfaceListener?.onItemClick(adapterPosition, filterList[adapterPosition])
                notifyDataSetChanged()
            }
        }
    }

    fun setOnItemClickListener(listener: InterfaceGenderListItemClick) {
        this.interfaceListener = listener
    }

}
