/*
 * Builds the pages of a ViewPager that shows one user's discover profile: one page for each photo
 * or answer index, then one closing about page. getCount sizes the pager from the larger of the
 * image and summary lists and caches that size in totalSize. instantiateItem then uses totalSize
 * to decide whether a page shows a photo and bio or the about section. Each page inflates one
 * shared layout, shows or hides its sections, and sends taps on reactions, likes, media and the
 * info icon to the InterfaceShowDialog listener or to a premium upsell dialog. The adapter also
 * listens for sound clicks from the page's audio players and reports the page last made primary.
 */
package com.bribeno.android.ui.discover.adatpters

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.github.tommykw.tagview.DataTransform
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.extensions.setLikeIcon
import com.bribeno.android.extensions.setReactionEmoji
import com.bribeno.android.extensions.setTopMarin
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.interfaces.InterfaceSoundClick
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.models.Item
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyCustomVideoView
import com.bribeno.android.views.TagView
import com.bribeno.android.views.player.AudioListObserver
import com.bribeno.android.views.player.CustomAudioPlayerView

import java.util.ArrayList

/**
 * Every page is built from the one userDetails object, so all pages show the same anthem and
 * basic-info tags. Only the per-index photo and summary data, or the about section on the last
 * page, differ between pages.
 */
class DiscoverSummaryAdapter(private val context: BaseActivity?, private val userDetails: DiscoverDetails, private val isShowOptions: Boolean, private var interfaceListener: InterfaceShowDialog) : androidx.viewpager.widget.PagerAdapter(), InterfaceSoundClick {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index of the page the pager last made primary, set in setPrimaryItem and passed on by
     * onSoundClick.
     */
    private var currentPos: Int = 0
    /**
     * Larger of the image and summary list sizes, cached by getCount. instantiateItem reads it, so
     * getCount must have run on the current data first.
     */
    private var totalSize = 0

    /**
     * One extra page is added for the about section at the last index. For example, with 3 images
     * and 2 summaries, totalSize is 3 and the count is 4: positions 0 to 2 are photo pages and
     * position 3 is the about page.
     */
    override fun getCount(): Int {
        totalSize = if (userDetails.image_details.size > userDetails.summary_details.size) {
            userDetails.image_details.size
        } else {
            userDetails.summary_details.size
        }
        return totalSize + 1
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and recreate every page on
     * notifyDataSetChanged, so changes to userDetails always show.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = inflater.inflate(R.layout.fragment_discover, container, false)

        /* USING FOR ALL*/

        val cardViewAboutMe = itemView.findViewById(R.id.cardViewAboutMe) as CardView
        val rlAboutAudioContent = itemView.findViewById(R.id.rlAboutAudioContent) as RelativeLayout
        val llProfileContent = itemView.findViewById(R.id.llProfileContent) as LinearLayout
        val tvBasicInfo = itemView.findViewById(R.id.f_discover_tag_view_basic_info) as TagView<Item>
        val tvConversations = itemView.findViewById(R.id.f_discover_tv_conversations) as TextView
        val tvRecentActive = itemView.findViewById(R.id.f_discover_tv_recent_active) as TextView
        val tvResponseTime = itemView.findViewById(R.id.f_discover_tv_response_time) as TextView
        val ivInfo = itemView.findViewById(R.id.ivInfo) as ImageView
        val llConversations = itemView.findViewById(R.id.f_discover_ll_conversations) as LinearLayout
        val discoverAboutAudioPlayer = itemView.findViewById(R.id.f_discover_about_audio_player) as CustomAudioPlayerView
        val spotifyPlayerAboutMe = itemView.findViewById(R.id.spotifyPlayerAboutMe) as CustomAudioPlayerView
        val tvAnthemAboutMe = itemView.findViewById(R.id.tvAnthemAboutMe) as TextView
        val ivAboutReaction = itemView.findViewById(R.id.ivAboutReaction) as ImageView
        val ivAboutLike = itemView.findViewById(R.id.ivAboutLike) as ImageView

        // This first pass shows the about controls whenever options are enabled. The photo branch
        // below sets these visibilities again, so the about page keeps this setting.
        if (isShowOptions) {
            ivAboutLike.visibility = View.VISIBLE
            ivAboutReaction.visibility = View.VISIBLE
        }
        /***************************End Using for all ******************************/

        val rlPhotoContent = itemView.findViewById(R.id.rlPhotoContent) as CardView
        val ivPhoto = itemView.findViewById(R.id.f_discover_iv_photo) as ImageView
        val isMuteCheckbox = itemView.findViewById(R.id.cbIsMute) as CheckBox
        val videoPlayer = itemView.findViewById(R.id.videoViews) as MyCustomVideoView
        // Tags built from the position, such as "video_2" and "mute_2" for page 2, give each
        // page's player and checkbox a distinct tag that can be looked up later.
        isMuteCheckbox.tag = "mute_" + position.toString()
        videoPlayer.tag = "video_" + position.toString()
        videoPlayer.setAspectRatio()
        val ivPhotoReaction = itemView.findViewById(R.id.f_discover_iv_reaction) as ImageView
        val ivPhotoLike = itemView.findViewById(R.id.f_discover_iv_like_profile) as ImageView
        val spotifyPlayer = itemView.findViewById(R.id.spotifyPlayer) as CustomAudioPlayerView
        val tvAnthem = itemView.findViewById(R.id.tvAnthem) as TextView
        val ivImageVerify = itemView.findViewById(R.id.ivImageVerify) as ImageView
        val ivImageCaption = itemView.findViewById(R.id.ivImageCaption) as ImageView
        val captionAudioPlayer = itemView.findViewById(R.id.captionAudioPlayer) as CustomAudioPlayerView

        val rlBioContent = itemView.findViewById(R.id.rlBioContent) as RelativeLayout
        val ivBioReaction = itemView.findViewById(R.id.ivBioReaction) as ImageView
        val ivBioLike = itemView.findViewById(R.id.ivBioLike) as ImageView
        val tvQuestion = itemView.findViewById(R.id.f_discover_tv_question) as TextView
        val tvAnswer = itemView.findViewById(R.id.f_discover_tv_answer) as TextView
        val discoverAudioPlayer = itemView.findViewById(R.id.f_discover_audio_player) as CustomAudioPlayerView
        // The adapter registers as the sound-click listener of all three players, so any of them
        // can reach onSoundClick, which reports currentPos.
        discoverAboutAudioPlayer.SetListener(this)
        discoverAudioPlayer.SetListener(this)
        captionAudioPlayer.SetListener(this)
        /* ANTHEM*/
        tvAnthem.text = userDetails.anthem_song.song_name + " by " + userDetails.anthem_song.artist_name
        // Setting isSelected on the title TextView is a common way to enable marquee scrolling for
        // long single-line titles.
        tvAnthem.isSelected = true
        spotifyPlayer.setAudioTarget(userDetails.anthem_song.song_url)
        spotifyPlayer.setSongTitle(tvAnthem)
        tvAnthemAboutMe.text = userDetails.anthem_song.song_name + " by " + userDetails.anthem_song.artist_name
        tvAnthemAboutMe.isSelected = true
        spotifyPlayerAboutMe.setAudioTarget(userDetails.anthem_song.song_url)
        spotifyPlayerAboutMe.setSongTitle(tvAnthemAboutMe)
        if (userDetails.anthem_song.song_name.isEmpty()) {
            spotifyPlayer.visibility = View.GONE
            tvAnthem.visibility = View.GONE
            spotifyPlayerAboutMe.visibility = View.GONE
            tvAnthemAboutMe.visibility = View.GONE
        }
        /* USER DETAILS*/
        if (totalSize > position) {
            //signle image
            cardViewAboutMe.visibility = View.GONE
            llProfileContent.visibility = View.GONE
            rlPhotoContent.visibility = View.VISIBLE
            // A photo page past the last answer has no bio card; its summary reads use an empty
            // answer. A page past the last photo throws below; the catch leaves the views
            // already set and hides the answer views.
            rlBioContent.visibility = if (position < userDetails.summary_details.size) View.VISIBLE else View.GONE
            try {
                val summary = userDetails.summary_details.getOrElse(position) { SummaryListModel() }
                val image = userDetails.image_details[position].image_full_path
                val viewType = userDetails.image_details[position].image_type
                val fileName = userDetails.image_details[position].image_original_name
                val imageEmojiId = userDetails.image_details[position].image_emoji_id
                val bioReactionType = summary.is_bio_reaction

                val audio = summary.audio_answer_full_path
                val audioFileName = summary.audio_answer_original_name
                val captionText = userDetails.image_details[position].caption_text_message
                val captionAudioName = userDetails.image_details[position].caption_audio_original_name
                val captionAudioFullPath = userDetails.image_details[position].caption_audio_message_full_path
                ivImageVerify.visibility = if (userDetails.image_details[position].is_camera_captured) View.VISIBLE else View.GONE
                ivImageCaption.visibility = if (captionText.isNotEmpty()) View.VISIBLE else View.GONE
                captionAudioPlayer.visibility = if (captionAudioName.isNotEmpty()) View.VISIBLE else View.GONE
                // Media paths in the model are relative. Each one gets the base URL from the
                // "bribeno.backend" system property, or the given default when that property is
                // unset. This also happens when the caption path is empty, because only visibility
                // depends on the caption name.
                captionAudioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.app.example/") + captionAudioFullPath)
                // The second argument differs between photo reactions, which pass false, and bio
                // reactions, which pass true. This lets setReactionEmoji treat the two kinds
                // differently.
                ivPhotoReaction.setReactionEmoji(imageEmojiId, false)
                // The position is stored in each reaction view's tag, and the same view is passed
                // to the listener on click, so the listener can tell which page the view belongs
                // to.
                ivPhotoReaction.tag = position
                ivBioReaction.setReactionEmoji(bioReactionType, true)
                ivBioReaction.tag = position
                ivPhotoLike.setLikeIcon(userDetails.image_details[position].is_photo_liked)

                tvQuestion.text = summary.question_name
                tvAnswer.text = summary.text_answer


                //camera dialog tooltip
                ivImageVerify.setOnClickListener {
                    // The tooltip text is formatted with the image type, so photo and video pages
                    // get different wording from the same string resource.
                    Validator.showToolTipView(context!!, context.getString(R.string.lbl_verified_photo_video, userDetails.image_details[position].image_type), ivImageVerify)
                }


                // Only the exact value "photo" shows the ImageView. Any other image_type is
                // treated as a video, which also shows the mute checkbox.
                if (viewType == "photo") {
                    ivPhoto.visibility = View.VISIBLE
                    videoPlayer.visibility = View.GONE
                    isMuteCheckbox.visibility = View.GONE
                    ivPhoto.loadImage(System.getProperty("bribeno.backend", "https://services.app.example/") + image)
                } else {
                    videoPlayer.visibility = View.VISIBLE
                    ivPhoto.visibility = View.GONE
                    isMuteCheckbox.visibility = View.VISIBLE
                    videoPlayer.setVideoURL(System.getProperty("bribeno.backend", "https://services.app.example/") + image, fileName)
                    // Checking the box mutes this page's video and stops the shared
                    // AudioListObserver, so unmuted video does not play over another audio player.
                    // Unchecking unmutes the video but does not restart any audio.
                    isMuteCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                        run {
                            videoPlayer.setAudioMute(isChecked)
                            AudioListObserver.getInstance().stop()
                        }
                    }
                }
                // The answer type picks which view shows the answer. "text" shows tvAnswer, and
                // "audio" shows the player with a larger top margin on the question. Any other
                // value, including the empty model used when the page is past the last summary,
                // hides both.
                val answerType = summary.answer_type
                if (answerType == "text") {
                    discoverAudioPlayer.visibility = View.GONE
                    tvAnswer.visibility = View.VISIBLE
                    tvQuestion.setTopMarin(10)
                } else if (answerType == "audio") {
                    discoverAudioPlayer.visibility = View.VISIBLE
                    tvAnswer.visibility = View.GONE
                    tvQuestion.setTopMarin(50)
                    discoverAudioPlayer.hideTotalDurationLabel(true)
                    discoverAudioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.app.example/") + audio, audioFileName)
                    // The duration is set after setAudioTarget, and the built-in total label is
                    // hidden just before.
                    discoverAudioPlayer.setTotalDuration((summary.audio_answer_duration).toLong())

                } else {
                    tvAnswer.visibility = View.GONE
                    discoverAudioPlayer.visibility = View.GONE
                }


                if (isShowOptions) {
                    // When options are on, an empty image path makes the photo controls INVISIBLE
                    // rather than GONE, so they keep their space in the layout.
                    ivPhotoReaction.visibility = if (image.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                    ivPhotoLike.visibility = if (image.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                    ivBioReaction.visibility = View.VISIBLE
                    ivBioLike.visibility = View.VISIBLE
                    ivAboutLike.visibility = View.VISIBLE
                    ivAboutReaction.visibility = View.VISIBLE
                } else {
                    ivPhotoReaction.visibility = View.INVISIBLE
                    ivPhotoLike.visibility = View.INVISIBLE
                    ivBioReaction.visibility = View.INVISIBLE
                    ivBioLike.visibility = View.INVISIBLE
                    ivAboutLike.visibility = View.GONE
                    ivAboutReaction.visibility = View.GONE
                }

                // Opening the viewer first stops shared audio and mutes the video. The checkbox is
                // then marked checked so it matches the mute. On a video page this also fires the
                // checkbox listener set above. The listener receives the full image list plus this
                // position, so the viewer can start at the tapped item.
                ivPhoto.setOnClickListener {
                    AudioListObserver.getInstance().stop()
                    videoPlayer.setAudioMute(true)
                    isMuteCheckbox.isChecked = true
                    interfaceListener.onViewPhotoActivity(context, userDetails.image_details, position, isShowOptions)
                }


                // Same sequence as the photo tap, for pages showing a video instead.
                videoPlayer.setOnClickListener {
                    AudioListObserver.getInstance().stop()
                    videoPlayer.setAudioMute(true)
                    isMuteCheckbox.isChecked = true
                    interfaceListener.onViewPhotoActivity(context, userDetails.image_details, position, isShowOptions)
                }


            } catch (e: Exception) {
                //handle multiple exceptions
                e.printStackTrace()
                // On failure, the answer views are hidden, and anything already set on the page
                // stays as it was.
                tvAnswer.visibility = View.GONE
                discoverAudioPlayer.visibility = View.GONE
            }
        } else {
            /*About us Layout*/
            //aboutm me layout
            if (userDetails.anthem_song.song_name.isEmpty() && userDetails.about_audio_full_path.isEmpty()) {
                cardViewAboutMe.visibility = View.GONE
            } else {
                cardViewAboutMe.visibility = View.VISIBLE
            }
            llProfileContent.visibility = View.VISIBLE
            rlPhotoContent.visibility = View.GONE
            rlBioContent.visibility = View.GONE

            // The about emoji id is converted to a String because setReactionEmoji is given a
            // String here, and true marks it as the same kind as the bio reaction.
            ivAboutReaction.setReactionEmoji(userDetails.profile_about_emoji_id.toString(), true)

            // Premium members see the raw stats with suffixes, so start_conversation "40" becomes
            // "40%" and responce_time "2" becomes "2 days". Other members see the hidden label in
            // all three fields, plus the info icon that opens the upsell dialog.
            if (PreferenceHelper.isMembershipPremium) {
                /* add data for elevate pro*/
                ivInfo.visibility = View.GONE
                tvConversations.text = userDetails.start_conversation + "%"
                tvRecentActive.text = userDetails.recently_active
                tvResponseTime.text = userDetails.responce_time + " days"
            } else {
                ivInfo.visibility = View.VISIBLE
                tvConversations.text = context?.getString(R.string.lbl_hidden)
                tvRecentActive.text = context?.getString(R.string.lbl_hidden)
                tvResponseTime.text = context?.getString(R.string.lbl_hidden)
            }

            val sAudio = userDetails.about_audio_full_path
            val sAudioName = userDetails.about_audio_original_name
            val sAudioDuration = userDetails.about_audio_duration
            // About audio is shown only when its path is non-empty. The name and duration are used
            // only in that case.
            if (sAudio.isNotEmpty()) {
                rlAboutAudioContent.visibility = View.VISIBLE
                discoverAboutAudioPlayer.hideTotalDurationLabel(true)
                discoverAboutAudioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.app.example/") + sAudio, sAudioName)
                discoverAboutAudioPlayer.setTotalDuration(sAudioDuration.toLong())
            } else {
                rlAboutAudioContent.visibility = View.GONE
            }
        }

        // The basic-info tag list is built on every page, including photo pages. The numbers are
        // item ids that getDrawableIcon maps to icons below.
        val list = ArrayList<Item>()

        // Gender needs both its visibility flag and a non-empty value. When present,
        // other_gender_name takes priority over gender.
        if (userDetails.gender_visibility && userDetails.gender.isNotEmpty()) {
            if (userDetails.other_gender_name.isNotEmpty()) {
                list.add(Item(2, userDetails.other_gender_name))
            } else {
                list.add(Item(2, userDetails.gender))
            }
        }

        // Height and city are always added, with no visibility or empty check. Height is converted
        // from centimetres by convertCentimeterToFeet.
        list.add(Item(3, StaticData.convertCentimeterToFeet(userDetails.height)))
        list.add(Item(4, userDetails.city_name))

        if (userDetails.education_visibility && userDetails.education_name.isNotEmpty()) {
            list.add(Item(5, userDetails.education_name))
        }
        if (userDetails.occupation_visibility && userDetails.occupation.isNotEmpty()) {
            list.add(Item(6, userDetails.occupation))
        }
        if (userDetails.religion_visibility && userDetails.religion_name.isNotEmpty()) {
            list.add(Item(7, userDetails.religion_name))
        }

        if (userDetails.looking_for_visibility && userDetails.looking_for_name.isNotEmpty()) {
            list.add(Item(8, userDetails.looking_for_name))
        }
        if (userDetails.excercise_visibility && userDetails.excercise_name.isNotEmpty()) {
            list.add(Item(9, userDetails.excercise_name))
        }
        if (userDetails.drinking_visibility && userDetails.drinking_name.isNotEmpty()) {
            list.add(Item(10, userDetails.drinking_name))
        }
        if (userDetails.smoking_visibility && userDetails.smoking_name.isNotEmpty()) {
            list.add(Item(11, userDetails.smoking_name))
        }
        if (userDetails.pets_visibility && userDetails.pets_name.isNotEmpty()) {
            list.add(Item(12, userDetails.pets_name))
        }
        if (userDetails.cannabis_visibility && userDetails.cannabis_name.isNotEmpty()) {
            list.add(Item(13, userDetails.cannabis_name))
        }
        if (userDetails.kids_visibility && userDetails.kids_name.isNotEmpty()) {
            list.add(Item(14, userDetails.kids_name))
        }
        if (userDetails.star_sign_visibility && userDetails.star_sign_name.isNotEmpty()) {
            list.add(Item(15, userDetails.star_sign_name))
        }
        if (userDetails.politics_visibility && userDetails.politics_name.isNotEmpty()) {
            list.add(Item(16, userDetails.politics_name))
        }

        // Tapping the info icon or the conversations row opens the upsell dialog only for
        // non-premium members, and only when context is non-null. Premium members get no action.
        ivInfo.setOnClickListener { view ->
            if (!PreferenceHelper.isMembershipPremium) {
                context?.let { showElevateProfileMoreDialog(it, userDetails.name) }
            }
        }

        llConversations.setOnClickListener { view ->
            if (!PreferenceHelper.isMembershipPremium) {
                context?.let { showElevateProfileMoreDialog(it, userDetails.name) }
            }
        }

        // The transform sets the drawable icon for each item's id at the moment it turns that item
        // into its label. Icon and text therefore come from the same Item.
        tvBasicInfo.setTags(list, object : DataTransform<Item> {
            override fun transfer(item: Item): String {
                tvBasicInfo.setDrawableIcon(StaticData.getDrawableIcon(item.id))
                return item.name
            }
        })


        //PHOTO
        /*-----------------PHOTO View------------------*/
        ivPhotoReaction.setOnClickListener {
            // Each click listener captures this page's position and indexes the lists when it
            // runs. The type strings "photo", "bio" and "reaction" tell the listener which kind of
            // item was clicked.
            interfaceListener.onPhotoReactionClick(userDetails.image_details[position].image_id, "photo", ivPhotoReaction, position)
        }

        ivPhotoLike.setOnClickListener {
            interfaceListener.onLikePhotoDialogShow(userDetails.image_details[position])
        }
        ivBioReaction.setOnClickListener {
            interfaceListener.onBioReactionClick(userDetails.summary_details[position].summary_id, "bio", ivBioReaction, position)
        }
        ivBioLike.setOnClickListener {
            interfaceListener.onLikeBioDialogShow(userDetails.summary_details[position])
        }
        /*-----------------------------------------------*/

        ivAboutLike.setOnClickListener {
            // The about like and reaction use the user id rather than a list index, so they do not
            // depend on position.
            interfaceListener.onAboutMeLikeDialogShow(userDetails.user_id)
        }

        ivAboutReaction.setOnClickListener {
            interfaceListener.onAboutReactionClick(userDetails.user_id, "reaction", ivAboutReaction)
        }

        // The inflated view is both added to the container and returned as the page's key object.
        // isViewFromObject and destroyItem depend on that identity.
        container.addView(itemView, 0)

        return itemView
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key object is the page's root view, so removing it from the container discards the
        // whole page.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }


    /**
     * No adapter state is saved. After a restore, the pages are rebuilt only from userDetails.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * Records the page currently shown so a later sound click can report it.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        currentPos = position

    }

    /**
     * Called by the audio players registered in instantiateItem. The listener receives the current
     * page index, not the index of the page that owns the player.
     */
    override fun onSoundClick() {
        interfaceListener.onStopAudioVideo(currentPos)
    }


    /**
     * UNHIDE MORE DIALOG
     */
    private fun showElevateProfileMoreDialog(context: BaseActivity, name: String) {
        // The dialog title and message are both formatted with the profile owner's name. The
        // premium-member phrase inside the message is recolored by matching that substring.
        val dialog = CustomDialog(context, false)
        dialog.setContentView(R.layout.dialog_conversation_info)
        val title = dialog.findViewById(R.id.tvTitle) as TextView
        val message = dialog.findViewById(R.id.tvMessage) as TextView
        val btnUpgrade = dialog.findViewById(R.id.tvUnHide) as TextView
        val cancel = dialog.findViewById(R.id.tvDismiss) as TextView

        title.text = context.getString(R.string.title_engagement_trends, name)
        message.text = context.getString(R.string.lbl_use_this_advance_data_to_make_a_more, name)

        val subColor = context.getString(R.string.lbl_premium_member)

        message.setColorOfSubstring(subColor, R.color.colorBlack, true)


        // The upgrade button starts PremiumActivity for a result with REQUEST_CODE_PREMIUM, so the
        // result goes back to the hosting BaseActivity. The dialog is dismissed after the launch.
        btnUpgrade.setOnClickListener {
            val intent = Intent(context, PremiumActivity::class.java)
            context.startActivityForResult(intent, StaticData.REQUEST_CODE_PREMIUM)
            dialog.dismiss()
        }

        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.showDialog()
    }

}
