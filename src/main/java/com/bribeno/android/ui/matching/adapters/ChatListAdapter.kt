/*
 * Binds a list of conversation messages into RecyclerView rows, with one row per item.
 * createItemViewHolder inflates row_conversation and caches its views in MyViewHolder.
 * bindItemViewHolder then reads items[position], the item before it, PreferenceHelper state and
 * the caller-set mainActivity and isUnlimited. From these it chooses the avatar, day header,
 * counter, progress spinner and the video or audio player. setConversationActivity and
 * setUnlimitedCounter only affect rows bound after they are called.
 */
package com.bribeno.android.ui.matching.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telbeno.android.utils.DateUtils
import com.bribeno.android.R
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.extensions.loadCircleImage
import com.bribeno.android.extensions.setSeenMessageIcon
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.matching.models.ConversationListDetails
import com.bribeno.android.views.MyVideoView
import com.bribeno.android.views.player.CustomAudioPlayerView

/**
 * Because this is a getter, the system property is read again on every access rather than cached,
 * and the given default is used when the property is unset. The value is prefixed to
 * server-relative picture and media paths below.
 */
private val BASE_IMAGE_URL: String get() = System.getProperty("bribeno.backend", "https://media.chat-service.example/")

class ChatListAdapter : BaseRecyclerViewAdapter<ConversationListDetails, ChatListAdapter.MyViewHolder>() {
    // Holds the activity whose profile redirect runs when a sender avatar is tapped;
    // setConversationActivity replaces it.
    var mainActivity: ConversationActivity = ConversationActivity()
    // When true, the remaining-messages counter is never shown.
    var isUnlimited: Boolean = true

    fun setConversationActivity(activity: ConversationActivity) {
        this.mainActivity = activity
    }
    fun setUnlimitedCounter(setUnlimited: Boolean) {
        this.isUnlimited = setUnlimited
    }
    override fun createItemViewHolder(parent: ViewGroup): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.row_conversation, parent, false)
        return MyViewHolder(itemView)
    }

    // Every visibility is set both ways in each branch because RecyclerView reuses holders, so a
    // row must undo whatever a previously bound item turned on.
    override fun bindItemViewHolder(holder: MyViewHolder, position: Int) {
        val formatTime =
            DateUtils.getFormatDate(items[position].created_on, DateUtils.DATE_FORMAT_3)
        val formatDate =
            DateUtils.getFormatDate(items[position].created_on, DateUtils.DATE_FORMAT_4)

        // Show the day header only when the day differs from the previous message
        if (position == 0) {
            holder.tvCurrentDate.visibility = View.VISIBLE
        } else {
            val previousDay =
                DateUtils.getFormatDate(items[position - 1].created_on, DateUtils.DATE_FORMAT_1)
            val currentDay =
                DateUtils.getFormatDate(items[position].created_on, DateUtils.DATE_FORMAT_1)
            if (currentDay == previousDay) {
                holder.tvCurrentDate.visibility = View.GONE
            } else {
                holder.tvCurrentDate.visibility = View.VISIBLE
            }
        }

        holder.ivReceiver.loadCircleImage(PreferenceHelper.profilePicture)
        holder.ivSender.loadCircleImage(BASE_IMAGE_URL + items[position].match_profile_picture)
        holder.tvDate.text = formatTime
        holder.tvCurrentDate.text = formatDate
        // Rows whose is_updated is false keep a spinner, and the same flag decides below whether
        // media paths get the base URL prefix.
        holder.progressBar.visibility = if (items[position].is_updated) View.GONE else View.VISIBLE


        // For messages sent by the current user, ivReceiver shows the user's own picture and
        // ivSender is hidden. The seen icon receives the premium flag only in this branch.
        if (items[position].sender_user_id == PreferenceHelper.userId) {
            holder.ivReceiver.visibility = View.VISIBLE
            holder.ivSender.visibility = View.GONE

            holder.tvDate.setSeenMessageIcon(PreferenceHelper.isMembershipPremium, items[position].is_seen)

            // The counter shows only for non-premium users without unlimited messaging and at
            // least 5 messages.
            if (items[position].no_of_messages >= 5 && PreferenceHelper.isMembershipPremium.not() && isUnlimited.not()) {
               // For example, no_of_messages 7 shows 3 and 10 shows 0.
               holder.tvCounter.text = messagesLeft(items[position].no_of_messages).toString()
                holder.tvCounter.visibility = View.VISIBLE
            } else {
                holder.tvCounter.visibility = View.GONE
            }
        } else {
            holder.ivReceiver.visibility = View.GONE
            holder.ivSender.visibility = View.VISIBLE
            holder.tvCounter.visibility = View.GONE
            // Incoming rows pass false where own rows pass the premium flag, and they never show
            // the counter.
            holder.tvDate.setSeenMessageIcon(false, items[position].is_seen)
        }
        if (items[position].message_type == "video") {
            holder.ivVideo.visibility = View.VISIBLE
            holder.audioPlayer.visibility = View.GONE
            // Updated items hold a path relative to the base URL, while other items use
            // file_full_path unchanged.
            val mediaUrl = if (items[position].is_updated) BASE_IMAGE_URL + items[position].file_full_path else items[position].file_full_path
            holder.ivVideo.setVideoURL(mediaUrl, items[position].file_original_name)

        } else {
            holder.ivVideo.visibility = View.GONE
            holder.audioPlayer.visibility = View.VISIBLE
            val mediaUrl = if (items[position].is_updated) BASE_IMAGE_URL + items[position].file_full_path else items[position].file_full_path
            holder.audioPlayer.setAudioTarget(mediaUrl, items[position].file_original_name)
            // file_duration is widened to Long for the player's total duration.
            holder.audioPlayer.setTotalDuration(items[position].file_duration.toLong())
        }
        // contentId and contentType are set on the activity before redirectProfile is called, so
        // that call sees this photo context.
        holder.ivSender.setOnClickListener {
            mainActivity.apply {
                this.contentId = "0"
                this.contentType = "photo"
                this.redirectProfile()
            }
        }
    }

    // Maps the message count to messages left: counts 6 through 10 give 4 down to 0, and every
    // other value, including 5, yields 5.
    private fun messagesLeft(counter: Int) = when (counter) {
        6 -> 4
        7 -> 3
        8 -> 2
        9 -> 1
        10 -> 0
        else -> 5
    }

    // Looks up each row view once when the holder is created, so bindItemViewHolder reuses these
    // references instead of searching the layout on every bind.
    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView){
            val tvDate: TextView = itemView.findViewById(R.id.tvDate)
            val tvCurrentDate: TextView = itemView.findViewById(R.id.tvCurrentDate)

            val ivSender: ImageView = itemView.findViewById(R.id.ivSender)
            val ivReceiver: ImageView = itemView.findViewById(R.id.ivReceiver)
            val ivVideo: MyVideoView = itemView.findViewById(R.id.ivVideo)
            val audioPlayer: CustomAudioPlayerView = itemView.findViewById(R.id.audioPlayer)
            val tvCounter: TextView = itemView.findViewById(R.id.tvCounter)
            val progressBar: ProgressBar = itemView.findViewById(R.id.loadingBar)

        }
}
