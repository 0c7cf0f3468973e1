/*
 * Pages a ViewPager through a list of media items, showing each as a zoomable photo or a video,
 * with an optional text or audio caption, a verification badge and like and reaction buttons.
 * instantiateItem inflates and binds one page per position and routes taps to the
 * InterfaceShowDialog listener. setPrimaryItem records the visible page in currentPos, which
 * onSoundClick passes to the listener when a page's audio caption player reports a sound click.
 * Pages are added to and removed from the container as the pager asks, and no adapter state is
 * saved.
 */
package com.bribeno.android.ui.commons.adapters

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bribeno.android.R
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.extensions.setLikeIcon
import com.bribeno.android.extensions.setReactionEmoji
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.interfaces.InterfaceSoundClick
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.MyCustomVideoView
import com.bribeno.android.views.pinchtozoom.ImageMatrixTouchHandler
import com.bribeno.android.views.player.AudioListObserver
import com.bribeno.android.views.player.CustomAudioPlayerView
import java.util.ArrayList

/**
 * isAllowAction false hides the like and reaction buttons on every page, whatever the item holds.
 */
class ViewPhotoAdapter(val context: Context, private val photoDetails: ArrayList<ImageListModel>, private val isAllowAction: Boolean, listener: InterfaceShowDialog) : PagerAdapter(), InterfaceSoundClick {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var interfaceListener: InterfaceShowDialog = listener
    /**
     * Starts at 0 and changes only in setPrimaryItem, so onSoundClick reports 0 until the pager
     * first sets a primary page.
     */
    private var currentPos = 0

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.row_view_photo, view, false)
        val zoomView = imageLayout.findViewById(R.id.r_view_photo_zoom_view) as ImageView
        val videoView = imageLayout.findViewById(R.id.videoViews) as MyCustomVideoView
        val muteCheck = imageLayout.findViewById(R.id.mute) as CheckBox
        val audioView = imageLayout.findViewById(R.id.r_view_photo_audio_player) as CustomAudioPlayerView
        val ivImageVerify = imageLayout.findViewById(R.id.ivImageVerify) as ImageView
        val ivReaction = imageLayout.findViewById(R.id.r_view_photo_iv_react_caption) as ImageView
        val ivLike = imageLayout.findViewById(R.id.r_view_photo_iv_like_caption) as ImageView
        val tvCaption = imageLayout.findViewById(R.id.r_view_photo_tv_caption) as TextView
        val llVirtueCard = imageLayout.findViewById(R.id.llVirtueCard) as LinearLayout
        // The zoom handler has event consumption and translation switched off before it is
        // attached to the photo view.
        val matrixTouchHandler = ImageMatrixTouchHandler(view.context)
        matrixTouchHandler.setConsumeTouchEvent(false)
        matrixTouchHandler.setTranslateEnabled(false)
        zoomView.setOnTouchListener(matrixTouchHandler)
        tvCaption.text = photoDetails[position].caption_text_message
        ivReaction.setReactionEmoji(photoDetails[position].image_emoji_id, false)
        ivLike.setLikeIcon(photoDetails[position].is_photo_liked)
        videoView.setVideoMode()
        // Tags carry the position, so page 3 gets "mute_3" and "video_3", which keeps them
        // distinct across the pages the pager holds at once.
        muteCheck.tag = "mute_$position"
        videoView.tag = "video_$position"

        if (photoDetails[position].is_camera_captured) {
            ivImageVerify.visibility = View.VISIBLE
        } else {
            ivImageVerify.visibility = View.GONE
        }

        // The caption card is hidden only when both the text caption and the audio caption name
        // are empty; either one alone shows it.
        if (photoDetails[position].caption_text_message.isEmpty() && photoDetails[position].caption_audio_original_name.isEmpty()) {
            llVirtueCard.visibility = View.GONE
        } else {
            llVirtueCard.visibility = View.VISIBLE
        }


        // With no media path, like and reaction become INVISIBLE rather than GONE, so their space
        // in the layout is kept.
        if (photoDetails[position].image_full_path.isNotEmpty()) {
            ivLike.visibility = View.VISIBLE
            ivReaction.visibility = View.VISIBLE

            // Any image_type other than the exact string "photo" takes the video branch.
            if (photoDetails[position].image_type == "photo") {
                zoomView.visibility = View.VISIBLE
                videoView.visibility = View.GONE
                muteCheck.visibility = View.GONE

                // The original path wins when present. Each media URL is the stored relative path
                // appended to the "bribeno.backend" system property, or to the default base when
                // that property is unset.
                if (photoDetails[position].original_image_full_path.isNotEmpty()) {
                    zoomView.loadImage(System.getProperty("bribeno.backend", "https://media-host.example/") + photoDetails[position].original_image_full_path)
                } else {
                    zoomView.loadImage(System.getProperty("bribeno.backend", "https://media-host.example/") + photoDetails[position].image_full_path)
                }

            } else {
                //VIDEOS

                zoomView.visibility = View.GONE
                videoView.visibility = View.VISIBLE
                muteCheck.visibility = View.VISIBLE

                videoView.setVideoURL(System.getProperty("bribeno.backend", "https://media-host.example/") + photoDetails[position].image_full_path, photoDetails[position].image_original_name)
                videoView.setFullScreen()
                // Checking the box mutes this page's video and unchecking it restores sound.
                muteCheck.setOnCheckedChangeListener { buttonView, isChecked -> videoView.setAudioMute(isChecked) }
            }
        } else {
            ivLike.visibility = View.INVISIBLE
            ivReaction.visibility = View.INVISIBLE
        }

        ivImageVerify.setOnClickListener {
            val toolTipMessage = context.getString(R.string.lbl_verified_photo_video, photoDetails[position].image_type)
            Validator.showToolTipView(context, toolTipMessage, ivImageVerify)
        }
        ivReaction.setOnClickListener { interfaceListener.onPhotoReactionClick(photoDetails[position].image_id, "photo", ivReaction, position) }
        ivLike.setOnClickListener { interfaceListener.onLikePhotoDialogShow(photoDetails[position]) }

        // Empty caption_type hides both caption views, "text" shows the text view, and any other
        // value is treated as an audio caption.
        if (photoDetails[position].caption_type.isNotEmpty()) {
            if (photoDetails[position].caption_type == "text") {
                audioView.visibility = View.GONE
                tvCaption.visibility = View.VISIBLE
            } else {
                audioView.visibility = View.VISIBLE
                tvCaption.visibility = View.GONE
                audioView.setAudioTarget(System.getProperty("bribeno.backend", "https://media-host.example/") + photoDetails[position].caption_audio_message_full_path, photoDetails[position].caption_audio_original_name)
                audioView.hideTotalDurationLabel(true)
                audioView.setTotalDuration(photoDetails[position].caption_audio_duration.toLong())
                // Registers this adapter as the player's InterfaceSoundClick, which is what drives
                // onSoundClick.
                audioView.SetListener(this)
            }
        } else {
            audioView.visibility = View.GONE
            tvCaption.visibility = View.GONE
        }

        // This runs after the media branch, so it overrides the VISIBLE set there.
        if (!isAllowAction) {
            ivLike.visibility = View.INVISIBLE
            ivReaction.visibility = View.INVISIBLE
        }

        // Shared audio and this page's video are stopped first, and any exception is only printed,
        // so the listener is still told the position.
        zoomView.setOnClickListener {
            try {
                AudioListObserver.getInstance().stop()
                videoView.stopPlaying()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            interfaceListener.onGetCurrentPage(position)
        }

        videoView.setOnClickListener {
            try {
                AudioListObserver.getInstance().stop()
                videoView.stopPlaying()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            interfaceListener.onGetCurrentPage(position)
        }
        // The page is inserted at child index 0 of the container.
        view.addView(imageLayout, 0)
        return imageLayout
    }

    override fun getCount(): Int {
        return photoDetails.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        currentPos = position
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the inflated root view itself, so a page matches its object by
        // plain equality.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Nothing is restored, and saveState returns null, so pages are always rebuilt from
     * photoDetails.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }

    /**
     * Reports the page last set as primary, not necessarily the page whose audio player was
     * tapped.
     */
    override fun onSoundClick() {
        interfaceListener.onStopAudioVideo(currentPos)
    }
}
