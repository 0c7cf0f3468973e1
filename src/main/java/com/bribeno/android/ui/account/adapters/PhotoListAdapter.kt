/*
 * Lists the screenshots attached to the help/feedback dialog, each row showing the image from its
 * content URI and its name. The adapter never changes its own list on delete: the holder only
 * forwards the tapped position to the listener.
 */
package com.bribeno.android.ui.account.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.interfaces.InterfaceListItemClick
import com.bribeno.android.ui.account.models.PhotoList

/**
 * Screenshots attached to the help/feedback dialog. Delete only reports the position; the
 * listener's owner removes the row.
 */
class PhotoListAdapter(
    private val listener: InterfaceListItemClick
) : BaseRecyclerViewAdapter<PhotoList, PhotoListAdapter.MyViewHolder>() {

    override fun createItemViewHolder(parent: ViewGroup): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_feedback_photo, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Each bind reads the row straight from items, so the list must already hold an entry at this
     * position.
     */
    override fun bindItemViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.ivPhoto.setImageURI(items[position].imageData)
        viewHolder.tvName.text = items[position].name
    }

    /**
     * Inner so that the click handler can reach the adapter's listener.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView = view.findViewById(R.id.i_feedback_photo_iv_photo)
        val tvName: TextView = view.findViewById(R.id.i_feedback_photo_tv_name)

        init {
            view.findViewById<ImageView>(R.id.i_feedback_photo_iv_delete).setOnClickListener {
                // adapterPosition is read at tap time, so it follows rows that moved after this
                // holder was bound.
                listener.onItemClick(adapterPosition)
            }
        }
    }
}
