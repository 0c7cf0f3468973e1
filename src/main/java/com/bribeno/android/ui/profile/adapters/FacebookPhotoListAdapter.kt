/*
 * Shows photos as a RecyclerView grid of images, each loaded from the photo's source. Tapping a
 * photo hands its source to the supplied click listener. The items list comes from
 * BaseRecyclerViewAdapter, which calls createItemViewHolder and bindItemViewHolder.
 */
package com.bribeno.android.ui.profile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bribeno.android.R
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.interfaces.InterfaceFacebookPhotoClick
import com.bribeno.android.ui.profile.models.PhotoDetails

class FacebookPhotoListAdapter(
    var clickListener: InterfaceFacebookPhotoClick
) : BaseRecyclerViewAdapter<PhotoDetails, FacebookPhotoListAdapter.MyViewHolder>() {

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun createItemViewHolder(parent: ViewGroup): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_facebook_photo, parent, false)
        return MyViewHolder(view)
    }

    override fun bindItemViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.ivPhoto.loadImage(items[position].source)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView by lazy { view.findViewById(R.id.r_facebook_photo_iv_photo) as ImageView }

        init {
            // The source is read at the holder's position when the tap happens, so the callback
            // receives the photo the row currently shows.
            view.setOnClickListener {
                clickListener.onItemClick(items[adapterPosition].source)
            }
        }
    }
}
