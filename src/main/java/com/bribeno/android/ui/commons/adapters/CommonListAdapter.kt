/*
 * Shows the items in the view model's commonListDetails LiveData as text rows and toggles each
 * item's is_selected flag when its row is tapped. In single-choice mode, selecting an item first
 * clears every other item. In multi-choice mode, a tap flips only the tapped item. The selection
 * is stored on the item objects, not in the adapter, and notifyDataSetChanged redraws the rows so
 * the green background follows the flag. The LiveData value must be non-null whenever the list is
 * laid out or bound.
 */
package com.bribeno.android.ui.commons.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel

class CommonListAdapter(
    private val viewModel: CommonListViewModel,
    private val isSingleChoice: Boolean
) : RecyclerView.Adapter<CommonListAdapter.CommonViewHolder>() {
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Every read goes through value!!, so the list must be set before the RecyclerView binds
        // rows.
        holder.tvName.text = viewModel.commonListDetails.value!![position].name

        holder.tvName.setOnClickListener {

            // Single-choice example: with items A, B and C and A selected, tapping C clears all
            // three and then selects C. Tapping C again deselects it and leaves nothing selected.
            if (isSingleChoice) {
                if (viewModel.commonListDetails.value!![position].is_selected) {
                    viewModel.commonListDetails.value!![position].is_selected = false
                    // The background is cleared right away, and the notifyDataSetChanged below
                    // rebinds every row anyway.
                    holder.tvName.background = null
                } else {
                    val size = viewModel.commonListDetails.value!!.size
                    if (size > 0) {
                        for (x in 0 until size) {
                            viewModel.commonListDetails.value!![x].is_selected = false
                        }
                    }

                    viewModel.commonListDetails.value!![position].is_selected = true
                }
                notifyDataSetChanged()
            } else {
                // In multi-choice mode, a tap flips only this item's flag.
                if (viewModel.commonListDetails.value!![position].is_selected) {
                    viewModel.commonListDetails.value!![position].is_selected = false
                    holder.tvName.background = null
                } else {
                    if (viewModel.commonListDetails.value!![position].is_selected){
                        viewModel.commonListDetails.value!![position].is_selected = false
                        notifyDataSetChanged()
                    } else{
                        viewModel.commonListDetails.value!![position].is_selected = true
                        notifyDataSetChanged()
                    }
                }
            }
        }

        // The background is set from the flag on every bind, because a recycled holder still has
        // the background of the row it last showed.
        if (viewModel.commonListDetails.value!![position].is_selected) {
            holder.tvName.setBackgroundResource(R.drawable.button_round_green_light_selector)
        } else {
            holder.tvName.background = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return CommonViewHolder(inflater.inflate(R.layout.row_common_list, parent, false))
    }

    override fun getItemCount() = viewModel.commonListDetails.value!!.size

    inner class CommonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The TextView is looked up once per holder, on first access.
         */
        val tvName: TextView by lazy {
            view.findViewById<TextView>(R.id.r_common_list_tv_title)
        }
    }
}
