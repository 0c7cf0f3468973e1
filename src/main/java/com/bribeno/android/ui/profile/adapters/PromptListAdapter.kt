/*
 * Shows a profile's summary answers in a reorderable RecyclerView, pads the list with "add" rows,
 * and reports reordering and deletions to the ProfileViewModel. Positions inside
 * userProfile.summary_details show a question with either its text answer or its audio answer, and
 * later positions show an add prompt. A drag can only start from the content area, and the device
 * vibrates when it does. The list itself is rearranged only when the drag finishes, and then the
 * whole new order is sent as one string. Removing a row asks the view model to delete it and then
 * drops it from the shared list.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.profile.activities.PromptListActivity
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.ui.profile.models.UserProfile
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.views.player.CustomAudioPlayerView
import java.util.Collections

/**
 * userProfile.summary_details is the one list that binding, ids and counts read, and that drag
 * finish and remove change in place; each change is made to it before notifyDataSetChanged is
 * called.
 */
class PromptListAdapter (
    private var userProfile: UserProfile,
    var mActivity: BaseActivity,
    private val profileViewModel: ProfileViewModel
) : RecyclerView.Adapter<PromptListAdapter.SummaryViewHolder>(),
    DraggableItemAdapter<PromptListAdapter.SummaryViewHolder> {

    /**
     * One holder layout serves both content rows and add rows, and binding switches visibility
     * between llContent and tvAddContent.
     */
    inner class SummaryViewHolder(view: View) : AbstractDraggableItemViewHolder(view) {
        val ivOrder: ImageView = view.findViewById(R.id.ivReorder)
        val ivRemove: ImageView = view.findViewById(R.id.ivRemove)
        val tvSummary: TextView = view.findViewById(R.id.tvTitle)
        val tvDetails: TextView = view.findViewById(R.id.tvDetails)
        val audioPlayer: CustomAudioPlayerView = view.findViewById(R.id.audioPlayer)
        val tvAddContent: TextView = view.findViewById(R.id.tvAdd)
        val llContent: LinearLayout = view.findViewById(R.id.llContent)
    }

    /**
     * x and y are in the row's coordinates and are tested against llContent's box, with the right
     * and bottom edges exclusive, so a touch elsewhere in the row does not start a drag.
     */
    override fun onCheckCanStartDrag(holder: SummaryViewHolder, position: Int, x: Int, y: Int): Boolean {
        val contentView: View = holder.llContent
        val width = contentView.width
        val height = contentView.height
        val contentLeft = contentView.left
        val contentTop = contentView.top
        return x >= contentLeft && x < contentLeft + width && y >= contentTop && y < contentTop + height
    }

    override fun getItemId(position: Int): Long {
        // Ids come from summary_id. An empty list, or any exception such as an add row's position
        // being past the end, gives 0, so several rows can share id 0.
        return if (userProfile.summary_details.size > 0) {
            try {
                userProfile.summary_details[position].summary_id.toLong()
            } catch (ex: Exception) {
                0
            }
        } else 0
    }

    override fun onItemDragStarted(position: Int) {
        val v = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 ms; VibrationEffect needs API 26, so older devices use the millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(200)
        }
    }

    override fun onGetItemDraggableRange(holder: SummaryViewHolder, position: Int): ItemDraggableRange? {
        return null
    }

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        // Only redraws; summary_details is not reordered until onItemDragFinished.
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        try {
            // If either position lands on an add row (at or past the list size), nothing is
            // swapped and no order is sent.
            if (fromPosition < userProfile.summary_details.size && toPosition < userProfile.summary_details.size) {
                var i : Int
                // Adjacent swaps move the dragged entry to toPosition and shift the entries
                // between by one. For example, [A,B,C] dragged from 0 to 2: swap(0,1) gives
                // [B,A,C], then swap(1,2) gives [B,C,A].
                if (fromPosition <= toPosition) {
                    i = fromPosition
                    while (i < toPosition) {
                        Collections.swap(userProfile.summary_details, i, i + 1)
                        i++
                    }
                } else {
                    i = fromPosition
                    while (i > toPosition) {
                        Collections.swap(userProfile.summary_details, i, i - 1)
                        i--
                    }
                }
                // New order is sent as "summaryId,position|" pairs, positions starting at 1
                var order = 0
                val stringBuilder = StringBuilder()
                val countSize = userProfile.summary_details.size
                if (countSize > 0){
                    for (counter in 0 until countSize){
                        order++
                        stringBuilder.append("${userProfile.summary_details[counter].summary_id},${order}|")
                    }
                }
                profileViewModel.setSummaryOrder(stringBuilder.toString())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
        return true
    }

    override fun onBindViewHolder(holder: SummaryViewHolder, position: Int) {
        // Positions within the list show content, and later positions are add rows.
        if (userProfile.summary_details.size > position) {
            holder.llContent.visibility = View.VISIBLE
            holder.tvAddContent.visibility = View.GONE
            holder.tvSummary.text = userProfile.summary_details[position].question_name
            holder.tvDetails.text = userProfile.summary_details[position].text_answer
            holder.audioPlayer.hideTotalDurationLabel(true)
            holder.audioPlayer.setTotalDuration(userProfile.summary_details[position].audio_answer_duration.toLong())
            // The audio source is the base from the "bribeno.backend" system property, or its
            // fixed default, joined with the answer's relative path. The player is set up even for
            // text answers.
            holder.audioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://api.sample.example/") + userProfile.summary_details[position].audio_answer_full_path, userProfile.summary_details[position].audio_answer_original_name)
            // Only "text" and "audio" set visibility. Any other answer_type keeps whatever
            // tvDetails and audioPlayer had from the holder's previous binding.
            when {
                userProfile.summary_details[position].answer_type == "text" -> {
                    holder.tvDetails.visibility = View.VISIBLE
                    holder.audioPlayer.visibility = View.GONE
                }
                userProfile.summary_details[position].answer_type == "audio" -> {
                    holder.audioPlayer.visibility = View.VISIBLE
                    holder.tvDetails.visibility = View.GONE
                }
            }
        } else {
            holder.llContent.visibility = View.GONE
            holder.tvAddContent.visibility = View.VISIBLE
        }
        holder.ivRemove.setOnClickListener {
            // The server delete is requested before the local list changes; position is the one
            // captured at bind time, and an "add" row has no entry to remove.
            if (position >= userProfile.summary_details.size) return@setOnClickListener
            profileViewModel.deleteSummaryItem(userProfile.summary_details[position].summary_id)
            // removeAt shifts later entries down, and notifyDataSetChanged rebinds every row so
            // the listeners capture the new positions.
            userProfile.summary_details.removeAt(position)
            notifyDataSetChanged()
        }
        holder.llContent.setOnClickListener {
            val intent = Intent(mActivity, PromptListActivity::class.java)
            // Editing passes the selected entry as the "summary_details" extra, with request code
            // 101.
            intent.putExtra("summary_details", userProfile.summary_details[position])
            mActivity.startActivityForResult(intent, 101)
        }

        holder.tvAddContent.setOnClickListener {
            val intent = Intent(mActivity, PromptListActivity::class.java)
            // The add row starts the same screen with the same request code but no extra.
            mActivity.startActivityForResult(intent, 101)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_prompt_list, parent, false)
        return SummaryViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is the list size plus one add row for 3–5 entries, exactly 6 for 6
        // entries, and otherwise 3. For example, 4 entries give 5 rows with the last an add row, 0
        // entries give 3 add rows, and 6 entries give no add row.
        return if (userProfile.summary_details.size in 3..5) {
            (userProfile.summary_details.size + 1)
        } else {
            when (userProfile.summary_details.size) {
                6 -> 6
                else -> 3
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the single row_prompt_list layout.
        return 0
    }
}
