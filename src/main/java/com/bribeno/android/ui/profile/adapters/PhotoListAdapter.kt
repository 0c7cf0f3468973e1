/*
 * Drives a fixed grid of six photo slots for a profile, with drag-to-reorder through the
 * advrecyclerview draggable API. Slots below userProfile.image_details.size show that image with
 * edit, delete and verified-badge actions. The other slots show an add button that opens
 * AddPhotoActivity with request code 101. During a drag, onMoveItem only redraws;
 * onItemDragFinished then moves the item in image_details by adjacent swaps and sends the full
 * order to profileViewModel. Deleting and reordering both change image_details in place, so that
 * list is state shared between this adapter and the profile.
 */
package com.bribeno.android.ui.profile.adapters

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.ui.profile.activities.AddPhotoActivity
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.UserProfile
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.Validator

import java.util.Collections

class PhotoListAdapter(
    private val userProfile: UserProfile,
    var mActivity: BaseActivity,
    private val profileViewModel: ProfileViewModel
) : RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder>(),
    DraggableItemAdapter<PhotoListAdapter.PhotoViewHolder> {

    /**
     * Only redraws while dragging; image_details is reordered once, in onItemDragFinished.
     */
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        notifyDataSetChanged()
    }

    override fun onCheckCanStartDrag(
        holder: PhotoViewHolder,
        position: Int,
        x: Int,
        y: Int
    ): Boolean {
        // x, y --- relative from the itemView's top-left
        val containerView = holder.ivPhoto

        // A drag may start only when the touch point lies inside ivPhoto's rectangle, measured in
        // the same item-relative coordinates as its left and top.
        return (x >= containerView.left) && (x < containerView.left + containerView.width) &&
                (y >= containerView.top) && (y < containerView.top + containerView.height)
    }


    override fun onGetItemDraggableRange(
        holder: PhotoViewHolder,
        position: Int
    ): ItemDraggableRange? {
        // no drag-sortable range specified
        return null
    }

    override fun getItemId(position: Int): Long {

        // Positions past the end of image_details, and any failure in the lookup or conversion,
        // give 0, so the empty slots all share that id.
        return if (userProfile.image_details.size > 0) {
            try {
                userProfile.image_details[position]?.image_id?.toLong() ?: 0
            } catch (ex: Exception) {
                0
            }
        } else
            0

    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // getItemCount always reports 6, so positions past the stored images become add slots.
        if (userProfile.image_details.size > position) {
            holder.ivPhoto.visibility = View.VISIBLE
            holder.ivAdd.visibility = View.INVISIBLE
            holder.ivDelete.visibility = View.VISIBLE
            // The URL is the bribeno.backend system property, or its built-in default, followed by
            // the image's image_full_path.
            holder.ivPhoto.loadImage(System.getProperty("bribeno.backend", "https://images.example/") + userProfile.image_details[position]?.image_full_path)
            holder.ivPhoto.setOnClickListener {
                val intent = Intent(mActivity, AddPhotoActivity::class.java)
                intent.putExtra("image_details", userProfile.image_details[position])
                mActivity.startActivityForResult(intent, 101)
            }
            holder.ivDelete.setOnClickListener {
                // Passes the image_id with the "delete_photo" tag to the view model, then removes
                // the entry locally and redraws so later images move up one slot.
                profileViewModel.deletePhotoItem(
                    userProfile.image_details[position].image_id,
                    "delete_photo"
                )
                userProfile.image_details.removeAt(position)
                notifyDataSetChanged()

            }
            // The verified badge shows only for camera-captured images; tapping it shows a tooltip
            // that includes the image_type.
            holder.ivGifVerified.visibility = if (userProfile.image_details[position]?.is_camera_captured==true) View.VISIBLE else View.GONE
            holder.ivGifVerified.setOnClickListener {
                val stringToolTipText = mActivity.getString(
                    R.string.lbl_verified_photo_video,
                    userProfile.image_details[position]?.image_type
                )
                Validator.showToolTipView(mActivity, stringToolTipText, holder.ivGifVerified)
            }
        } else {
            // Photo and badge are GONE while delete is only INVISIBLE, so the delete view keeps
            // its layout space in empty slots.
            holder.ivPhoto.visibility = View.GONE
            holder.ivGifVerified.visibility = View.GONE
            holder.ivAdd.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.INVISIBLE
            holder.ivAdd.setOnClickListener {
                val intent = Intent(mActivity, AddPhotoActivity::class.java)
                mActivity.startActivityForResult(intent, 101)
            }
        }


    }

    override fun onItemDragStarted(position: Int) {
        val v = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Gives 200 ms of vibration as drag feedback; from API 26 this goes through a
        // VibrationEffect, and older versions take the duration directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(200)
        }

    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
        return true
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {

        try {


            // A drop that starts or ends on an empty slot leaves image_details unchanged and sends
            // no order.
            if (fromPosition < userProfile.image_details.size && toPosition < userProfile.image_details.size) {
                // Forward move by bubbling: going from 1 to 3 swaps (1,2) then (2,3), so the
                // dragged image lands at 3 and the images between move back one place.
                if (fromPosition <= toPosition) {
                    var i = fromPosition
                    if (i < toPosition) {
                        i++
                        while (true) {
                            Collections.swap(userProfile.image_details, i - 1, i)
                            if (i >= toPosition)
                                break
                            i++
                        }
                    }
                } else {
                    // Backward move: going from 3 to 1 sets i to 2, swaps (3,2), decrements from,
                    // swaps (2,1), then stops because from equals i.
                    var from = fromPosition
                    val i = toPosition + 1
                    if (i <= from) {
                        while (true) {
                            Collections.swap(userProfile.image_details, from, from - 1)

                            if (from == i)
                                break
                            from--
                        }
                    }
                }

                // Builds id,rank pairs with 1-based ranks, each followed by a pipe, so ids 7 and 9
                // give "7,1|9,2|".
                val stringBuilder = StringBuilder()
                var i = 0
                val n = userProfile.image_details.size
                if (n > 0) {
                    while (true) {


                        stringBuilder.append(userProfile.image_details[i]?.image_id)
                        stringBuilder.append(",")
                        stringBuilder.append(i + 1)
                        stringBuilder.append("|")
                        i++
                        if (i >= n)
                            break

                    }
                }
                profileViewModel.setPhotoListOrder(stringBuilder.toString())
            }
        } catch (ex: Exception) {
            // Any exception during the reorder or the order upload is only printed.
            ex.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val vh = LayoutInflater.from(parent.context).inflate(R.layout.row_photo_list, parent, false)
        return PhotoViewHolder(vh)
    }

    override fun getItemCount(): Int {
        return 6

    }

    inner class PhotoViewHolder(view: View) : AbstractDraggableItemViewHolder(view) {
        val ivGifVerified: ImageView = view.findViewById(R.id.ivGifVerified)
        val ivPhoto: ImageView = view.findViewById(R.id.ivPhoto)
        val ivDelete: ImageView = view.findViewById(R.id.ivDelete)
        val ivAdd: ImageView = view.findViewById(R.id.ivAdd)

    }


}
