/*
 * Binds the reason items from CommonListViewModel.commonListDetails into striped rows and keeps at
 * most one item selected. Every call reads the LiveData value again with !!, so that value must be
 * non-null whenever RecyclerView queries the adapter. Clicks change is_selected directly on the
 * model items. notifyDataSetChanged then rebinds every row, so each border reflects the model.
 */
package com.bribeno.android.ui.account.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel

class DeActivateReasonListAdapter(
    private val reasonViewModel: CommonListViewModel,
    var mActivity: BaseActivity
) : RecyclerView.Adapter<DeActivateReasonListAdapter.CommonViewHolder>() {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        holder.tvName.text = reasonViewModel.commonListDetails.value!!.get(position).name
        // Toggles the tapped reason; only one reason can be selected at a time
        holder.tvName.setOnClickListener {


            // Tapping an already selected reason clears it and leaves no reason selected.
            if(reasonViewModel.commonListDetails.value!!.get(position).is_selected){
                reasonViewModel.commonListDetails.value!!.get(position).is_selected = false
                holder.tvName.setBackground(null)

            }else{

                // Every item is cleared before the tapped one is set. For example, with items 0 to
                // 3 and item 1 selected, tapping item 3 leaves only item 3 true.
                val size = reasonViewModel.commonListDetails.value!!.size

                if (size > 0) {
                   for (index in 0 until size) {
                       reasonViewModel.commonListDetails.value!!.get(index).is_selected = false

                   }
                }
                reasonViewModel.commonListDetails.value!!.get(position).is_selected = true
            }

            // Rebinding all rows is what removes the border from the previously selected row.
            notifyDataSetChanged()
        }

        // The background is set in both branches because views are recycled, and a row reused from
        // a selected item would otherwise keep its border.
        if(reasonViewModel.commonListDetails.value!!.get(position).is_selected){
            holder.tvName.setBackgroundResource(R.drawable.bg_edit_text_border)
        }else{
            holder.tvName.setBackground(null)
        }

        // Even positions get white and odd positions get colorPrimaryLight, so position 0 is white
        // and position 1 is light.
        if (position % 2 == 0){
            holder.llBg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
        }else{
            holder.llBg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryLight))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeActivateReasonListAdapter.CommonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_reason_list, parent, false)
        return CommonViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if the LiveData value is still null.
        return reasonViewModel.commonListDetails.value!!.size
    }

    inner class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * lazy makes findViewById run once per holder, on first access.
         */
        val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.r_reason_list_tv_title) }
        val llBg: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.r_reason_list_ll_title) }

    }
}
