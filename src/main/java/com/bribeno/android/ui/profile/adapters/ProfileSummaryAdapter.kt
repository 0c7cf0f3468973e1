/*
 * Builds the swipeable pages of one user's profile for a ViewPager. getCount sizes the pager from
 * the longer of the image and summary lists plus one. It stores that length in totalSize, and
 * instantiateItem reads it to pick the page kind. Each position below totalSize pairs the image
 * and the question at that index, and the last position shows the profile details, the about-me
 * audio and the anthem. Every page inflates the same layout and switches sections by visibility.
 * setPrimaryItem records the page being shown, so a sound click from a page's audio players and
 * photo or video taps are passed to the InterfaceShowDialog listener.
 */
package com.bribeno.android.ui.profile.adapters

import android.content.Context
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
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.extensions.setTopMarin
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.interfaces.InterfaceSoundClick
import com.bribeno.android.ui.commons.models.Item
import com.bribeno.android.ui.profile.models.UserProfile
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyCustomVideoView
import com.bribeno.android.views.TagView
import com.bribeno.android.views.player.AudioListObserver
import com.bribeno.android.views.player.CustomAudioPlayerView

/**
 * Holds the profile and the listener for the pager's lifetime. It also acts as the
 * InterfaceSoundClick target for the audio players it binds, which is why instantiateItem passes
 * this to SetListener.
 */
class ProfileSummaryAdapter(
    private val context: Context,
    private val userDetails: UserProfile,
    listener: InterfaceShowDialog
) : PagerAdapter(),
    InterfaceSoundClick {

    /**
     * Built once from the adapter's context and reused for every page inflation.
     */
    private val inflater = LayoutInflater.from(context)

    private var interfaceListener: InterfaceShowDialog = listener

    /**
     * Written only by getCount and read by instantiateItem, so the pager must call getCount before
     * it instantiates pages; until then it stays 0 and every position is treated as the profile
     * page.
     */
    private var totalSize = 0

    // flag which list size is greater flag
    private var isImageRequire = false

    /**
     * Position of the page the pager last made primary, starting at 0; onSoundClick reports this
     * value.
     */
    private var currentPos: Int = 0

    /**
     * instantiateItem returns the inflated view itself as the page key, so the key can be removed
     * from the container directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Takes the longer of the two lists, with ties going to summary_details, and adds one page for
     * the profile details. For example, 3 images and 5 summaries give totalSize 5 and a count of
     * 6: positions 0 to 4 are photo and question pages, and position 5 is the profile page.
     * isImageRequire is true when the summary list is at least as long as the image list.
     */
    override fun getCount(): Int {
        if (userDetails.image_details.size > userDetails.summary_details.size) {
            totalSize = userDetails.image_details.size
            isImageRequire = false
        } else {
            totalSize = userDetails.summary_details.size
            isImageRequire = true
        }
        return totalSize + 1
    }


    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    /**
     * Keeps the base behaviour and then remembers the shown position for onSoundClick.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentPos = position
    }

    /**
     * Inflates a fresh page for each position and binds it from userDetails. The page type depends
     * on totalSize as set by getCount. The profile tags and the media click handlers are bound on
     * both page types.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = inflater.inflate(R.layout.fragment_discover, container, false)

        val cardViewAboutMe: CardView = view.findViewById(R.id.cardViewAboutMe)
        val rlAboutMeAudio: RelativeLayout = view.findViewById(R.id.rlAboutMeAudio)

        //First profile page
        val llProfileContent: LinearLayout = view.findViewById(R.id.llProfileContent)
        val tvConversations: TextView = view.findViewById(R.id.f_discover_tv_conversations)
        val tvRecentActive: TextView = view.findViewById(R.id.f_discover_tv_recent_active)
        val tvResponseTime: TextView = view.findViewById(R.id.f_discover_tv_response_time)
        val basicInfoTag: TagView<Item> = view.findViewById(R.id.f_discover_tag_view_basic_info)
        val llProfileConversation: LinearLayout =
            view.findViewById(R.id.f_discover_ll_conversations)
        val aboutAudioPlayer: CustomAudioPlayerView =
            view.findViewById(R.id.audioPlayerAboutMe)
        val spotifyPlayerAboutMe: CustomAudioPlayerView =
            view.findViewById(R.id.spotifyPlayerAboutMe)
        val tvAnthemAboutMe: TextView = view.findViewById(R.id.tvAnthemAboutMe)

        //Summary fragment page
        val rlPhotoLayout: CardView = view.findViewById(R.id.rlPhotoContent)
        val ivShadowView: ImageView = view.findViewById(R.id.ivShadow)
        val f_discover_iv_photo: ImageView = view.findViewById(R.id.f_discover_iv_photo)
        val videoIsMute: CheckBox = view.findViewById(R.id.videoIsMute)
        val videoView: MyCustomVideoView = view.findViewById(R.id.videoViews)
        val f_discover_iv_reaction: ImageView = view.findViewById(R.id.f_discover_iv_reaction)
        val f_discover_iv_mark_as_favorite: ImageView =
            view.findViewById(R.id.f_discover_iv_like_profile)

        val spotifyPlayer: CustomAudioPlayerView = view.findViewById(R.id.spotifyPlayer)
        val tvAnthem: TextView = view.findViewById(R.id.tvAnthem)

        //Profile image/video caption views
        val ivImageVerify: ImageView = view.findViewById(R.id.ivImageVerify)
        val ivImageCaption: ImageView = view.findViewById(R.id.ivImageCaption)
        val captionAudioPlayer: CustomAudioPlayerView = view.findViewById(R.id.captionAudioPlayer)

        //BIO Answer Section View
        val rlBioLayout: RelativeLayout = view.findViewById(R.id.rlBioContent)
        val ivBioReaction: ImageView = view.findViewById(R.id.ivBioReaction)
        val ivBioLike: ImageView = view.findViewById(R.id.ivBioLike)
        val tvBioQuestion: TextView = view.findViewById(R.id.f_discover_tv_question)
        val tvBioAnswer: TextView = view.findViewById(R.id.f_discover_tv_answer)

        val audioPlayerSummary: CustomAudioPlayerView = view.findViewById(R.id.f_discover_audio_player)
        val tvNoImage: TextView = view.findViewById(R.id.tvNoImage)
        val tvNoSummary: TextView = view.findViewById(R.id.tvNoSummary)

        // Registers the adapter with the about-me, summary and caption players, so a sound click
        // on any of them reaches onSoundClick. The two anthem players are not registered.
        aboutAudioPlayer.SetListener(this)
        audioPlayerSummary.SetListener(this)
        captionAudioPlayer.SetListener(this)

        // hide reaction and like views
        f_discover_iv_reaction.visibility = View.GONE
        f_discover_iv_mark_as_favorite.visibility = View.GONE
        ivBioReaction.visibility = View.INVISIBLE
        ivBioLike.visibility = View.INVISIBLE

        // set conversation visibility
        llProfileConversation.visibility = View.VISIBLE


        // The anthem text and audio target are set even when the song name is empty; the check
        // after the mute tags then hides both anthem players and titles in that case.
        tvAnthem.text =
            "${userDetails.anthem_song.song_name} by ${userDetails.anthem_song.artist_name}"
        // A TextView scrolls a marquee ellipsize only while it is selected, so long song titles
        // can move when the layout asks for a marquee.
        tvAnthem.isSelected = true
        spotifyPlayer.setAudioTarget(userDetails.anthem_song.song_url)
        spotifyPlayer.setSongTitle(tvAnthem)

        tvAnthemAboutMe.text  = "${userDetails.anthem_song.song_name} by ${userDetails.anthem_song.artist_name}"
        tvAnthemAboutMe.isSelected = true
        spotifyPlayerAboutMe.setAudioTarget(userDetails.anthem_song.song_url)
        spotifyPlayerAboutMe.setSongTitle(tvAnthemAboutMe)

        // tag mute box and video view with the position
        videoIsMute.tag = "mute_$position"
        // Tags are unique per page, for example position 2 gives "mute_2" and "video_2", so a
        // page's mute box or video can be found by tag within the pager.
        videoView.tag = "video_$position"
        // The page starts muted. No change listener is attached yet, so this line triggers no
        // callback.
        videoIsMute.isChecked = true

        if(userDetails.anthem_song.song_name.isEmpty()){
            spotifyPlayer.visibility = View.GONE
            tvAnthem.visibility = View.GONE

            spotifyPlayerAboutMe.visibility = View.GONE
            tvAnthemAboutMe.visibility = View.GONE
        }

        // positions below totalSize show photo and question pages, the last one the profile view
        if (totalSize > position) {

            // set visibility
            cardViewAboutMe.visibility = View.GONE
            llProfileContent.visibility = View.GONE
            rlPhotoLayout.visibility = View.VISIBLE
            rlBioLayout.visibility = View.VISIBLE

            // Any exception while binding media or answers is caught below, so the page is still
            // added to the container.
            try {
                // photo or video for this position
                if (userDetails.image_details.size > position) {

                    val caption_text_message =
                        userDetails.image_details[position].caption_text_message
                    val caption_audio_original_name =
                        userDetails.image_details[position].caption_audio_original_name
                    val is_camera_captured = userDetails.image_details[position].is_camera_captured
                    val captionAudioUrl =
                        userDetails.image_details[position].caption_audio_message_full_path

                    // The verified badge shows only for camera-captured media, the caption icon
                    // only for a non-empty caption text, and the caption player only when an audio
                    // file name is present.
                    ivImageVerify.visibility = if (is_camera_captured) View.VISIBLE else View.GONE
                    ivImageCaption.visibility = if (caption_text_message.isNotEmpty()) View.VISIBLE else View.GONE
                    captionAudioPlayer.visibility = if (caption_audio_original_name.isNotEmpty()) View.VISIBLE else View.GONE

                    // The caption audio target is set even when the caption player is hidden.
                    captionAudioPlayer.setAudioTarget(getImageUrl(captionAudioUrl))

                    ivImageVerify.setOnClickListener {
                        // Shows a tooltip anchored to the badge; the media's image_type is
                        // formatted into the verified-photo string.
                        Validator.showToolTipView(context,context.getString(R.string.lbl_verified_photo_video,userDetails.image_details[position].image_type),ivImageVerify)
                    }

                    // set data relative to position
                    if (userDetails.image_details[position].image_type == "photo") {
                        // video visibility false
                        f_discover_iv_photo.visibility = View.VISIBLE
                        videoView.visibility = View.GONE
                        videoIsMute.visibility = View.GONE
                        ivShadowView.visibility = View.VISIBLE

                        val userImagePath =
                            userDetails.image_details[position].image_full_path
                        f_discover_iv_photo.loadImage(getImageUrl(userImagePath))
                    } else if (userDetails.image_details[position].image_type == "video") {
                        //image visibility false
                        f_discover_iv_photo.visibility = View.GONE
                        videoView.visibility = View.VISIBLE
                        videoIsMute.visibility = View.VISIBLE
                        ivShadowView.visibility = View.VISIBLE

                        // ischecked video audio mute and unmute
                        videoIsMute.setOnCheckedChangeListener { buttonView, isChecked ->
                            // If video mute and unMute then stop the audio player
                            AudioListObserver.getInstance().stop()
                            videoView.setAudioMute(isChecked)
                        }

                        videoView.setVideoURL(
                            getImageUrl(userDetails.image_details[position].image_full_path),
                            userDetails.image_details[position].image_original_name
                        )
                    } else {
                        // video and image hide
                        f_discover_iv_photo.visibility = View.GONE
                        videoView.visibility = View.GONE
                        ivShadowView.visibility = View.GONE
                    }
                    // Reached only when an image entry exists for this position, so the
                    // placeholder is hidden.
                    tvNoImage.visibility = View.GONE
                } else {
                    // video and image hide
                    tvNoImage.visibility = View.VISIBLE
                    f_discover_iv_photo.visibility = View.GONE
                    videoView.visibility = View.GONE
                    ivShadowView.visibility = View.GONE
                }

                // question and answer for this position
                if (userDetails.summary_details.size > position) {
                    tvBioQuestion.text =
                        userDetails.summary_details[position].question_name
                    tvBioAnswer.text =
                        userDetails.summary_details[position].text_answer
                    tvNoSummary.visibility = View.GONE

                    // answer_type chooses the answer view. "text" shows the answer text with a
                    // small top margin. "audio" shows the player with a larger margin. Any other
                    // type hides both.
                    when (userDetails.summary_details[position].answer_type) {
                        "text" -> {
                            audioPlayerSummary.visibility = View.GONE
                            tvBioAnswer.visibility = View.VISIBLE
                            tvNoSummary.visibility = View.GONE
                            tvBioQuestion.setTopMarin(10)
                        }
                        "audio" -> {
                            audioPlayerSummary.visibility = View.VISIBLE
                            tvBioAnswer.visibility = View.GONE
                            tvNoSummary.visibility = View.GONE
                            tvBioQuestion.setTopMarin(50)
                            // The total-duration label is hidden while the duration itself comes
                            // from audio_answer_duration converted to Long.
                            audioPlayerSummary.hideTotalDurationLabel(true)
                            audioPlayerSummary.setAudioTarget(getImageUrl(userDetails.summary_details[position].audio_answer_full_path), userDetails.summary_details[position].audio_answer_original_name)
                            audioPlayerSummary.setTotalDuration(userDetails.summary_details[position].audio_answer_duration.toLong())
                        }
                        else -> {
                            tvBioAnswer.visibility = View.GONE
                            audioPlayerSummary.visibility = View.GONE
                        }
                    }
                } else {
                    // The question and answer views keep their layout state when no summary exists
                    // for this position; only the placeholder is shown.
                    tvNoSummary.visibility = View.VISIBLE
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Hides the summary player on failure, so a partly bound audio answer is not
                // shown.
                audioPlayerSummary.visibility = View.GONE
            }
        } else {
            val about_me_audio_full_path =
                userDetails.personal_details.about_audio_full_path
            val about_me_audio_original_name =
                userDetails.personal_details.about_audio_original_name
            val about_me_audio_duration =
                userDetails.personal_details.about_audio_duration

            // The about-me card appears when either an anthem song name or an about-me audio path
            // is present. When both are empty the whole card is hidden.
            if(userDetails.anthem_song.song_name.isNotEmpty() || userDetails.personal_details.about_audio_full_path.isNotEmpty()){
                cardViewAboutMe.visibility = View.VISIBLE
            }else {
                cardViewAboutMe.visibility = View.GONE
            }


            // set visibility
            llProfileContent.visibility = View.VISIBLE
            rlPhotoLayout.visibility = View.GONE
            rlBioLayout.visibility = View.GONE

            // Suffixes are added here, so start_conversation 80 becomes "80%" and responce_time 2
            // becomes "2 days".
            tvConversations.text =
                "${userDetails.personal_details.start_conversation}%"
            tvRecentActive.text =
                userDetails.personal_details.recently_active
            tvResponseTime.text =
                "${userDetails.personal_details.responce_time} days"

            // set about me audio speech with proper setting
            if (about_me_audio_full_path.isNotEmpty()) {
                rlAboutMeAudio.visibility = View.VISIBLE
                aboutAudioPlayer.hideTotalDurationLabel(true)
                aboutAudioPlayer.setAudioTarget(getImageUrl(about_me_audio_full_path),about_me_audio_original_name)
                aboutAudioPlayer.setTotalDuration(about_me_audio_duration.toLong())
            } else {
                rlAboutMeAudio.visibility = View.GONE
            }
        }

        // Builds the basic-info tags for every page, not only the profile page. The integer in
        // each Item identifies the field and is passed to StaticData.getDrawableIcon for its icon.
        var items = ArrayList<Item>()

            // Gender is shown only when it is visible and non-empty. A non-empty other_gender_name
            // replaces the stored gender.
            if(userDetails.personal_details.gender_visibility && userDetails.personal_details.gender.isNotEmpty()){
                if(userDetails.personal_details.other_gender_name.isNotEmpty()){
                    items.add(Item(2,userDetails.personal_details.other_gender_name))
                }else{
                    items.add(Item(2,userDetails.personal_details.gender))
                }
            }

        // Height and city are always added, with no visibility or emptiness check. Height is first
        // converted from centimetres by StaticData.
        items.add(Item(3,StaticData.convertCentimeterToFeet(userDetails.personal_details.height)))
        items.add(Item(4,userDetails.personal_details.city_name))
        if(userDetails.personal_details.education_visibility && userDetails.personal_details.education_name.isNotEmpty()){
            items.add(Item(5,userDetails.personal_details.education_name))
        }

        if(userDetails.personal_details.occupation_visibility && userDetails.personal_details.occupation.isNotEmpty()){
            items.add(Item(6,userDetails.personal_details.occupation))
        }
        if(userDetails.personal_details.religion_visibility && userDetails.personal_details.religion_name.isNotEmpty()){
            items.add(Item(7,userDetails.personal_details.religion_name))
        }
        // The looking-for tag shows a fixed "Open to anything" label when looking_for_all is set.
        // Otherwise it joins the names, for example "Dating, Friends".
        if(userDetails.personal_details.looking_for_visibility && userDetails.personal_details.looking_for.size > 0){

            if(userDetails.personal_details.looking_for_all) {
                items.add(Item(8,"Open to anything"))
            }else{
                items.add(Item(8,userDetails.personal_details.looking_for.joinToString(separator = ", ") { res -> res.name }))
            }
        }
        if(userDetails.personal_details.excercise_visibility && userDetails.personal_details.excercise_name.isNotEmpty()){
            items.add(Item(9,userDetails.personal_details.excercise_name))
        }
        if(userDetails.personal_details.drinking_visibility && userDetails.personal_details.drinking_name.isNotEmpty()){
            items.add(Item(10,userDetails.personal_details.drinking_name))
        }
        if(userDetails.personal_details.smoking_visibility && userDetails.personal_details.smoking_name.isNotEmpty()){
            items.add(Item(11,userDetails.personal_details.smoking_name))
        }
        if(userDetails.personal_details.pets_visibility && userDetails.personal_details.pets_name.isNotEmpty()){
            items.add(Item(12,userDetails.personal_details.pets_name))
        }
        if(userDetails.personal_details.cannabis_visibility && userDetails.personal_details.cannabis_name.isNotEmpty()){
            items.add(Item(13,userDetails.personal_details.cannabis_name))
        }
        if(userDetails.personal_details.kids_visibility && userDetails.personal_details.kids_name.isNotEmpty()){
            items.add(Item(14,userDetails.personal_details.kids_name))
        }
        if(userDetails.personal_details.star_sign_visibility && userDetails.personal_details.star_sign_name.isNotEmpty()){
            items.add(Item(15,userDetails.personal_details.star_sign_name))
        }
        if(userDetails.personal_details.politics_visibility && userDetails.personal_details.politics_name.isNotEmpty()){
            items.add(Item(16,userDetails.personal_details.politics_name))
        }

        basicInfoTag.setTags(items,
            object : DataTransform<Item> {
                // Sets the tag view's icon for this item's id just before returning its label, so
                // icon and text are produced together for each tag.
                override fun transfer(item: Item): String {
                    basicInfoTag.setDrawableIcon(StaticData.getDrawableIcon(item.id))
                    return item.name.toString()
                }

            })
        basicInfoTag.setClickListener(object : TagView.TagClickListener<Item> {
            override fun onTagClick(data: Item) {
                // Only the looking-for tag responds, and only when its label is the fixed "Open to
                // anything" text. The dialog then lists the full joined names under a title built
                // from the user's name.
                if (data.id == 8 && userDetails.personal_details.looking_for_all) {
                    val lookingList = userDetails.personal_details.looking_for.joinToString(separator = ", ") { res -> res.name }
                    val title = context.getString(R.string.lbl_is_looking_for,userDetails.personal_details.name)
                    showInfoDialog(context,title,lookingList)
                }
            }
        })

        // Both the photo and the video open the media viewer with the whole image list and this
        // page's position. Before that, any playing audio is stopped and the video and mute box
        // are forced to muted.
        f_discover_iv_photo.setOnClickListener {
            // stop the current sound
            AudioListObserver.getInstance().stop()
            videoView.setAudioMute(true)
            videoIsMute.isChecked = true
            interfaceListener.onViewPhotoActivity(
                context,
                userDetails.image_details,
                position,
                false
            )
        }
        videoView.setOnClickListener {
            // stop the current sound
            AudioListObserver.getInstance().stop()
            videoView.setAudioMute(true)
            videoIsMute.isChecked = true
            interfaceListener.onViewPhotoActivity(
                context,
                userDetails.image_details,
                position,
                false
            )
        }

        // Inserts the page at index 0 of the container and returns the same view, which
        // destroyItem and isViewFromObject rely on.
        container.addView(view, 0)
        return view
    }

    // full media url for a server path
    private fun getImageUrl(path: String?): String = System.getProperty("bribeno.backend", "https://api.app.example/") + path


    /**
     * Pages are keyed by their own view, so a view matches only the object returned for it by
     * instantiateItem.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * No state is restored and saveState returns null, so pages are rebuilt from userDetails
     * whenever the pager recreates them.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    override fun saveState(): Parcelable? {
        return null
    }

    /**
     * Fills a non-cancelable-flagged CustomDialog with the profile-info layout, sets the title and
     * text, and wires the close label to dismiss it before showing.
     */
    private fun showInfoDialog(context:Context, title:String, info:String){
        val dialog = CustomDialog(context, false)
        dialog.setContentView(R.layout.dialog_profile_info)
        val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
        val tvInfo: TextView = dialog.findViewById(R.id.tvInfo)
        val tvClose: TextView = dialog.findViewById(R.id.tvClose)
        tvTitle?.text = title
        tvInfo?.text = info
        tvClose.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    /**
     * Called by the about-me, summary and caption players when one is clicked. It asks the
     * listener to stop audio and video for the page last made primary.
     */
    override fun onSoundClick() {
        interfaceListener.onStopAudioVideo(currentPos)
    }
}
