/*
 * Shows premium plans from the base adapter's items as rows of duration and price, and reports a
 * tapped row's plan to the listener. Binding picks one of two label formats by duration. A single
 * month shows the price alone, while longer plans show the total and a per-month share. The inner
 * view holder reads items and interfaceListener from this adapter when clicked.
 */
package com.bribeno.android.ui.premium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bribeno.android.R
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.interfaces.InterfaceNoteClick
import com.bribeno.android.ui.premium.models.PlanListDetails

class PremiumPlanAdapter(listener: InterfaceNoteClick) :
    BaseRecyclerViewAdapter<PlanListDetails, PremiumPlanAdapter.MyViewHolder>() {

    var interfaceListener: InterfaceNoteClick = listener

    override fun createItemViewHolder(parent: ViewGroup): PremiumPlanAdapter.MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_premium_plan, parent, false)
        return MyViewHolder(view)
    }

    override fun bindItemViewHolder(viewHolder: PremiumPlanAdapter.MyViewHolder, position: Int) {
        val context = viewHolder.tvDuration.context
        val price = items[position].price
        val duration = items[position].duration
        // A duration of exactly 1 uses the singular labels, and any other value takes the branch
        // below.
        if (duration == 1) {
            viewHolder.tvDuration.text = context.getString(R.string.lbl_duration_value, duration.toString())
            viewHolder.tvPrice.text = context.getString(R.string.lbl_per_month, price.toString())
        }
        else{
            viewHolder.tvDuration.text = context.getString(R.string.lbl_duration_values, duration.toString())
            // The second argument is price divided by duration, so a price of 30 over a duration
            // of 3 gives 10.
            viewHolder.tvPrice.text = context.getString(R.string.lbl_price_value_per_month, price.toString(),
                (price.div(duration)).toString())
        }
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvDuration = view.findViewById(R.id.tvDuration) as TextView
        val tvPrice = view.findViewById(R.id.tvPrice) as TextView

        init {
            view.setOnClickListener {
                interfaceListener.onPremiumPlanClick(items[adapterPosition])
            }
        }
    }
}
