/*
 * Shows note plans from the base adapter's items list as rows of note, discount and price, and
 * reports a tapped row's plan to the listener. createItemViewHolder builds a row and
 * bindItemViewHolder fills it for a position. The view holder is inner, so its click handler reads
 * items and interfaceListener straight from this adapter.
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
import com.bribeno.android.ui.premium.models.NotePlanList

class NotePlanAdapter(listener: InterfaceNoteClick) :
    BaseRecyclerViewAdapter<NotePlanList, NotePlanAdapter.MyViewHolder>() {

    var interfaceListener: InterfaceNoteClick = listener

    override fun createItemViewHolder(parent: ViewGroup): NotePlanAdapter.MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_note_plan, parent, false)
        return MyViewHolder(view)
    }

    override fun bindItemViewHolder(viewHolder: NotePlanAdapter.MyViewHolder, position: Int) {
        val context = viewHolder.tvDiscount.context
        viewHolder.tvNote.text = items[position].notes
        viewHolder.tvDiscount.text = context.getString(R.string.lbl_discount_off, items[position].discount)
        viewHolder.tvPrice.text = context.getString(R.string.lbl_price_value, items[position].price)

        // Only the exact string "0" hides the label, so values such as "0.0" still show. INVISIBLE
        // rather than GONE keeps the label's space in the row.
        if (items[position].discount == "0"){
            viewHolder.tvDiscount.visibility = View.INVISIBLE
        }
        else{
            viewHolder.tvDiscount.visibility = View.VISIBLE
        }
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvNote = view.findViewById(R.id.tvNote) as TextView
        val tvDiscount = view.findViewById(R.id.tvDiscount) as TextView
        val tvPrice = view.findViewById(R.id.tvPrice) as TextView

        init {
            view.setOnClickListener {
                // The position is read when the click happens, so the plan passed is whatever item
                // the holder shows at tap time.
                interfaceListener.onNotePlanClick(items[adapterPosition])
            }
        }
    }
}
