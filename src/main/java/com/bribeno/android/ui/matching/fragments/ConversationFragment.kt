/*
 * Shows one match conversation. On view creation it reads the match id from the arguments and asks
 * the host activity's conversation view model to load the conversation. It then observes that
 * model's LiveData to fill the two first-like cards, the chat list, the loader and the scroll
 * position. The host must be both a BaseActivity and a ConversationActivity, and the fragment
 * writes contentId and contentType into the host before asking it to open the profile. Audio and
 * video messages come from a recording dialog or a recording activity, and the chosen type is kept
 * across the permission request so the same flow can resume. A broadcast receiver registered on
 * the activity reloads the conversation or closes the screen.
 */
package com.bribeno.android.ui.matching.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telbeno.android.utils.DateUtils
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadCircleImage
import com.bribeno.android.extensions.loadImageCenterCrop
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.activities.RecordVideoActivity
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.matching.models.ConversationList
import com.bribeno.android.ui.matching.models.FirstLikeDetails
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyCircularAudioRecorder
import com.bribeno.android.views.player.AudioListObserver
import com.bribeno.android.views.player.CustomAudioPlayerView
import com.bribeno.android.views.videotrimmer.utils.FileUtil

class ConversationFragment : Fragment(), InterfacePermissionRequestAllow {
    /**
     * mActivity and mConversationActivity are the same host object cast to two types. Both are
     * assigned in onCreateView, so any use before that throws because they are lateinit.
     */
    private lateinit var mActivity: BaseActivity
    private lateinit var mConversationActivity: ConversationActivity
    /**
     * This becomes null when the arguments lack "match_id". It stays "" when there are no
     * arguments, and then the broadcast receiver skips reloading.
     */
    private var matchUserId: String? = ""
    /**
     * This is only filled once a successful conversation has arrived. While it is empty, the audio
     * and video buttons do nothing.
     */
    private var matchName: String = ""
    private var matchPhoto: String = ""

    /**
     * These hold the path and name of the last recorded clip. The recorder callback or the video
     * result writes them, and the send calls read them.
     */
    private var mStringFilePath: String = ""
    private var mStringFileName: String = ""
    /**
     * This records which recording flow onAllowPermission should resume: "audio" opens the audio
     * dialog and any other value records video.
     */
    private var mStringType: String = "audio"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both casts throw ClassCastException if the fragment is hosted by any other activity. The
        // view model is given the activity before the first load in onViewCreated.
        mActivity = activity as BaseActivity
        mConversationActivity = activity as ConversationActivity
        mActivity.conversationViewModel.setActivity(mConversationActivity)

        return inflater.inflate(R.layout.fragment_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // getString returns null for a missing key, and that null is passed straight to
            // getConversation.
            matchUserId = requireArguments().getString("match_id")
            mActivity.conversationViewModel.getConversation(matchUserId)
        }

        // Any non-empty value from tokenExpired opens the expiry dialog, whatever its content.
        mActivity.conversationViewModel.tokenExpired.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                mActivity.showExpiredDialog()
            }
        }
        mActivity.conversationViewModel.userProfile.observe(viewLifecycleOwner) {
            // A blank user_id is ignored, so an empty profile value never overwrites the
            // activity's userDetails.
            if (it.user_id.isNotBlank()) {
                mConversationActivity.userDetails = it
                mConversationActivity.setProfile()
            }
        }

        mActivity.conversationViewModel.conversationData.observe(viewLifecycleOwner) {
            // Failed responses leave the screen untouched. matchName and matchPhoto are set first
            // because setFirstLikeDetails reads matchPhoto and the click handlers read matchName.
            // Each successful reload attaches the adapter again.
            if (it.success) {
                matchName = it.personal_details.name
                matchPhoto = it.personal_details.default_profile_picture
                setProfileContent(it.my_first_likes)
                setConversationList()
                setFirstLikeDetails(it)
                if (it.personal_details.name.isNotEmpty()) {
                    mConversationActivity.showTutorialDialog()
                }
            }
        }

        mActivity.conversationViewModel.sendResponse.observe(viewLifecycleOwner) {
            // The value is the list position to scroll to, and values of 0 or below are ignored.
            // For example, 5 scrolls to item 5 after 50 ms. The delayed lambdas use the nullable
            // view, so they do nothing if the view is gone by then.
            if (it > 0) {
                requireView().findViewById<RecyclerView>(R.id.rcvConversation).postDelayed({
                    view?.findViewById<RecyclerView>(R.id.rcvConversation)
                        ?.smoothScrollToPosition(it)
                }, 50)
                requireView().findViewById<NestedScrollView>(R.id.scrollView).post {
                    view?.findViewById<NestedScrollView>(R.id.scrollView)
                        ?.fullScroll(NestedScrollView.FOCUS_DOWN)
                }
            }
        }

        mActivity.conversationViewModel.isLoading.observe(viewLifecycleOwner) {
            // The loader follows isLoading: true shows it and false removes it from layout.
            requireView().findViewById<ProgressBar>(R.id.progressBarLoader).visibility =
                if (it) View.VISIBLE else View.GONE
        }



        // Listeners are attached here because requireView only works once the view exists.
        setClickListeners()

        // The receiver is registered on the activity, not the fragment. onDestroy unregisters it
        // from that same activity.
        mActivity.registerReceiver(
            broadcastReceiver,
            IntentFilter(StaticData.ACTION_FROM_NOTIFICATION)
        )

    }

    /**
     * The receiver is created with the fragment, so it already exists when onViewCreated registers
     * it.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {

                val extras = intent.extras

                // Broadcasts without extras are ignored. "USER_UNMATCHED" closes the host
                // activity. Any other extras reload the conversation, but only when a match id is
                // known.
                extras?.let {
                    if (extras.getString("type") == "USER_UNMATCHED") {
                        mActivity.finish()
                    } else if (matchUserId?.isNotEmpty() == true) {
                        mActivity.conversationViewModel.getConversation(matchUserId)
                    }
                }
            } catch (e: Exception) {
                // Failures while handling a broadcast are only logged.
                e.printStackTrace()
            }
        }
    }

    private fun setProfileContent(firstLike: FirstLikeDetails) {
        // An empty me_id becomes "-1". contentType keeps "bio" and "photo" and maps any other
        // value to "about", so "prompt" would become "about".
        mConversationActivity.contentId = if (firstLike.me_id.isNotEmpty()) firstLike.me_id else "-1"
        when (firstLike.me_likes_type) {
            "bio" -> mConversationActivity.contentType = "bio"
            "photo" -> mConversationActivity.contentType = "photo"
            else -> mConversationActivity.contentType = "about"
        }
    }

    /**
     * The list is configured again on every successful load.
     */
    private fun setConversationList() {

        // The date header is cleared here; the scroll listener fills it from the first visible
        // message.
        requireView().findViewById<TextView>(R.id.tvDate).text = ""
        requireView().findViewById<RecyclerView>(R.id.rcvConversation).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rcvConversation).adapter =
            mActivity.conversationViewModel.getChatListAdapter()
        // The posted scroll runs after layout, so fullScroll sees the final content height and
        // lands at the bottom.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).post {
            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                .fullScroll(NestedScrollView.FOCUS_DOWN)
        }
        // The scroll view is set visible one second later. The lambda uses the nullable view, so
        // nothing happens if the view is destroyed first.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).postDelayed(
            { view?.findViewById<NestedScrollView>(R.id.scrollView)?.visibility = View.VISIBLE },
            1000
        )

    }

    /**
     * Fills two cards: what the user liked of the match, and what the match liked of the user.
     * Remote media paths are relative. Each one is appended to a base URL read from a JVM system
     * property, with a fixed fallback when the property is unset.
     */
    private fun setFirstLikeDetails(it: ConversationList) {

        requireView().findViewById<ImageView>(R.id.ivOtherPhoto)
            .loadCircleImage(System.getProperty("bribeno.backend", "https://media.app.example/") + matchPhoto)

        requireView().findViewById<TextView>(R.id.tvMatchedWith).text = getString(
            R.string.lbl_you_matched_with,
            it.personal_details.name
        )

        requireView().findViewById<TextView>(R.id.tvLikeOther).text = getString(
            R.string.lbl_what_other_liked,
            StaticData.getHeSheLabel(it.personal_details.gender)
        )

        requireView().findViewById<ImageView>(R.id.ivMyLikePhoto)
            .loadImageCenterCrop(System.getProperty("bribeno.backend", "https://media.app.example/") + it.my_first_likes.me_likes_full_path)
        // A caption is handled only when an audio path or caption text exists. Type "text" hides
        // the caption image; any other type shows the audio player pointed at the audio path.
        if (it.my_first_likes.me_likes_caption_aduio_path.isNotEmpty() || it.my_first_likes.me_likes_caption_text.isNotEmpty()) {
            if (it.my_first_likes.me_likes_image_caption_type == "text") {
                requireView().findViewById<ImageView>(R.id.ivMyCaption).visibility = View.GONE
            } else {
                requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerCaptionMy).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerCaptionMy)
                    .setAudioTarget(System.getProperty("bribeno.backend", "https://media.app.example/") + it.my_first_likes.me_likes_caption_aduio_path)
            }
        }

        // The sender row shows the match with their remote photo. The receiver row shows the
        // current user's stored profile picture, used as-is with no base URL.
        requireView().findViewById<ImageView>(R.id.ivSender)
            .loadCircleImage(System.getProperty("bribeno.backend", "https://media.app.example/") + matchPhoto)
        requireView().findViewById<TextView>(R.id.tvSenderLatter).text =
            it.my_first_likes.other_likes_comments
        // Each comment row is shown only when its comment text is non-empty.
        requireView().findViewById<LinearLayout>(R.id.llSenderComments).visibility =
            if (it.my_first_likes.other_likes_comments.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<ImageView>(R.id.ivReceiver)
            .loadCircleImage(PreferenceHelper.profilePicture)
        requireView().findViewById<TextView>(R.id.tvReceiverLatter).text =
            it.my_first_likes.me_likes_comments
        requireView().findViewById<LinearLayout>(R.id.llReceiverComments).visibility =
            if (it.my_first_likes.me_likes_comments.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<ImageView>(R.id.ivPhotoOther)
            .loadImageCenterCrop(System.getProperty("bribeno.backend", "https://media.app.example/") + it.my_first_likes.other_likes_full_path)
        if (it.my_first_likes.other_likes_caption_aduio_path.isNotEmpty() || it.my_first_likes.other_likes_caption_text.isNotEmpty()) {
            if (it.my_first_likes.other_likes_image_caption_type == "text") {
                requireView().findViewById<ImageView>(R.id.ivCaptionOther).visibility = View.GONE
            } else {
                requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerCaptionOther).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerCaptionOther)
                    .setAudioTarget(System.getProperty("bribeno.backend", "https://media.app.example/") + it.my_first_likes.other_likes_caption_aduio_path)
            }
        }
        //Comments
        if (it.my_first_likes.other_likes_comments.isNotEmpty()) {
            // When the match left a comment, the letter banner is shown with the his/her label,
            // and the bio/photo/about switch for the user's like is skipped entirely.
            requireView().findViewById<RelativeLayout>(R.id.rlMyLikeLetter).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvMyLikeLetter).text = getString(
                R.string.lbl_you_liked_letter,
                StaticData.getHisHerLabel(it.personal_details.gender)
            )
        } else {
            // Type "bio" shows the question with a text or audio answer. "photo" shows the photo
            // block. Any other type shows the "you liked about" label in the question slot.
            when (it.my_first_likes.me_likes_type) {
                "bio" -> {
                    requireView().findViewById<LinearLayout>(R.id.llMyLikBioContent).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlMyLikePhotoContent).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvMyLikeQuestion).text =
                        it.my_first_likes.me_likes_bio_question_name

                    // Only "text" shows the typed answer. Any other answer type is treated as
                    // audio: the stored duration is passed as a Long and the total-duration label
                    // is hidden.
                    if (it.my_first_likes.me_likes_bio_answer_type == "text") {
                        requireView().findViewById<TextView>(R.id.tvMyLikeAnswer).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvMyLikeAnswer).text =
                            it.my_first_likes.me_likes_bio_text
                    } else {
                        requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerMyLike).visibility =
                            View.VISIBLE
                        requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerMyLike)
                            .hideTotalDurationLabel(true)
                        requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerMyLike)
                            .setTotalDuration(it.my_first_likes.me_likes_bio_audio_duration.toLong())
                        requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerMyLike)
                            .setAudioTarget(System.getProperty("bribeno.backend", "https://media.app.example/") + it.my_first_likes.me_likes_bio_audio_path)
                    }
                }
                "photo" -> {
                    requireView().findViewById<RelativeLayout>(R.id.rlMyLikePhotoContent).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llMyLikBioContent).visibility =
                        View.GONE
                }
                else -> {
                    requireView().findViewById<LinearLayout>(R.id.llMyLikBioContent).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlMyLikePhotoContent).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvMyLikeQuestion).text = getString(
                        R.string.lbl_you_liked_about,
                        StaticData.getHisHerLabel(it.personal_details.gender)
                    )
                }
            }
        }

        // The match's side is always switched, whether or not a comment exists. It uses the same
        // type rules, and its "about" label uses the capitalised he/she form.
        when (it.my_first_likes.other_likes_type) {
            "bio" -> {
                requireView().findViewById<LinearLayout>(R.id.llBioContentOther).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlOtherPhotoContent).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvQuestionOther).text =
                    it.my_first_likes.other_likes_bio_question_name

                if (it.my_first_likes.other_likes_bio_answer_type == "text") {
                    requireView().findViewById<TextView>(R.id.tvAnswerOther).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvAnswerOther).text =
                        it.my_first_likes.other_likes_bio_text
                } else {
                    requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerOther).visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerOther)
                        .hideTotalDurationLabel(true)
                    requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerOther)
                        .setTotalDuration(it.my_first_likes.other_likes_bio_audio_duration.toLong())
                    requireView().findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswerOther)
                        .setAudioTarget(System.getProperty("bribeno.backend", "https://media.app.example/") + it.my_first_likes.other_likes_bio_audio_path)
                }
            }
            "photo" -> {
                requireView().findViewById<RelativeLayout>(R.id.rlOtherPhotoContent).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llBioContentOther).visibility =
                    View.GONE
            }
            else -> {
                requireView().findViewById<LinearLayout>(R.id.llBioContentOther).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlOtherPhotoContent).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvQuestionOther).text = getString(
                    R.string.lbl_liked_your_about,
                    StaticData.getHeSheCapitalLabel(it.personal_details.gender)
                )
            }
        }
    }

    private fun setClickListeners() {
        requireView().findViewById<ImageView>(R.id.ivSender).setOnClickListener {
            // Tapping the match's avatar or photo overwrites contentId with "0" and contentType
            // with "photo" before redirecting. The my-like blocks below redirect with whatever
            // setProfileContent or an earlier avatar tap left.
            mConversationActivity.contentId = "0"
            mConversationActivity.contentType = "photo"
            mConversationActivity.redirectProfile()
        }
        requireView().findViewById<ImageView>(R.id.ivOtherPhoto).setOnClickListener {
            mConversationActivity.contentId = "0"
            mConversationActivity.contentType = "photo"
            mConversationActivity.redirectProfile()
        }

        requireView().findViewById<RelativeLayout>(R.id.rlMyLikePhotoContent).setOnClickListener {
            mConversationActivity.redirectProfile()
        }
        requireView().findViewById<LinearLayout>(R.id.llMyLikBioContent).setOnClickListener {
            mConversationActivity.redirectProfile()
        }


        requireView().findViewById<TextView>(R.id.tvExtendConversation).setOnClickListener {
            showExtendConversationDialog()
        }

        //Comments
        requireView().findViewById<RelativeLayout>(R.id.rlMyLikeLetter).setOnClickListener {
            // Tapping the letter banner highlights the sender's comment green for 1500 ms. The
            // background is then cleared to null rather than restored.
            requireView().findViewById<LinearLayout>(R.id.llSenderComments)
                .setBackgroundResource(R.drawable.bg_green)
            requireView().findViewById<LinearLayout>(R.id.llSenderComments).postDelayed({
                view?.findViewById<LinearLayout>(R.id.llSenderComments)?.background = null
            }, 1500)
        }

        requireView().findViewById<ImageView>(R.id.ivAudio).setOnClickListener {
            // Clicks before the conversation has loaded are ignored, and any playing audio is
            // stopped. The type is stored before the permission check, so if
            // checkStoragePermissions returns false, onAllowPermission can later resume the same
            // flow.
            if (matchName.isNotEmpty()) {
                AudioListObserver.getInstance().stop()
                mStringType = "audio"
                if (mActivity.checkStoragePermissions(this)) {
                    showSendAudioDialog()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.ivVideo).setOnClickListener {
            if (matchName.isNotEmpty()) {
                AudioListObserver.getInstance().stop()
                mStringType = "video"
                if (mActivity.checkStoragePermissions(this)) {
                    recordVideo()
                }
            }
        }

        // The header shows the date of the first visible message. This assumes adapter positions
        // match conversation_list indexes one to one.
        requireView().findViewById<RecyclerView>(R.id.rcvConversation)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    try {
                        // The header is set only when conversationData has a value with a list.
                        // Lookup failures are logged and leave the header unchanged, for example
                        // position -1 when nothing is visible.
                        val firstVisiblePosition =
                            (requireView().findViewById<RecyclerView>(R.id.rcvConversation).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                        (if (mActivity.conversationViewModel.conversationData.value != null
                            && mActivity.conversationViewModel.conversationData.value!!.conversation_list != null
                        ) mActivity.conversationViewModel.conversationData.value!!.conversation_list[firstVisiblePosition]
                        else null)?.let {
                            requireView().findViewById<TextView>(R.id.tvDate).text =
                                DateUtils.getFormatDate(it.created_on, DateUtils.DATE_FORMAT_4)

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Offers to extend the conversation by spending notes or by upgrading. Both actions close the
     * dialog.
     */
    private fun showExtendConversationDialog() {
        val dialog = CustomDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_extend_conversation)

        val tvNotNow = dialog.findViewById<TextView>(R.id.tvNotNow)
        val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
        val tvSpendNote = dialog.findViewById<TextView>(R.id.tvSpendNotes)
        val tvUpgrade = dialog.findViewById<TextView>(R.id.tvUpgrade)

        // The message names the match. The text of R.string.lbl_10_notes is then coloured dark red
        // where it appears inside that message.
        tvMessage.text = getString(
            R.string.lbl_you_and_will_be_able_to_send_unlimited_message,
            matchName
        )
        val colorString = getString(R.string.lbl_10_notes)
        tvMessage.setColorOfSubstring(colorString, R.color.colorDarkRed, true)


        tvSpendNote.setOnClickListener {
            // The stored note count is read as a string and parsed. For example, "0" opens the
            // premium screen, while "3" asks the view model to extend the conversation for this
            // match.
            val myNotes = PreferenceHelper.myNotes
            if (myNotes!!.toInt() <= 0) {
                startActivityForResult(
                    Intent(
                        context,
                        PremiumActivity::class.java
                    ), StaticData.REQUEST_CODE_PREMIUM
                )
            } else {
                mActivity.conversationViewModel
                    .extendConversation(matchUserId)
            }

            dialog.dismiss()
        }

        tvUpgrade.setOnClickListener {
            startActivityForResult(
                Intent(
                    context,
                    PremiumActivity::class.java
                ), StaticData.REQUEST_CODE_PREMIUM
            )
            dialog.dismiss()
        }

        tvNotNow.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    /**
     * Lets the user record, review, delete and send one audio clip. Premium members get 120
     * seconds and others 60. Files go to the ".audios" folder.
     */
    private fun showSendAudioDialog() {
        val dialog = CustomDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_send_audio_message)

        val tvClose: TextView = dialog.findViewById(R.id.d_send_audio_message_tv_close)
        val audioRecorder: MyCircularAudioRecorder =
            dialog.findViewById(R.id.d_send_audio_message_recorder)
        val audioPlayer: CustomAudioPlayerView =
            dialog.findViewById(R.id.d_send_audio_message_audio_player)

        val llPlayer: LinearLayout = dialog.findViewById(R.id.d_send_audio_message_ll_player)
        val ivDelete: ImageView = dialog.findViewById(R.id.d_send_audio_message_iv_delete)
        val ivSend: ImageView = dialog.findViewById(R.id.d_send_audio_message_iv_send)

        val maxDuration = if (PreferenceHelper.isMembershipPremium) 120 else 60
        audioRecorder.setMaximumDurationSeconds(maxDuration)
        audioRecorder.setOutputFolderPath(FileUtils.getFolderDirectory(mActivity, ".audios"))
        audioRecorder.setAudioRecorderListener(object :
            MyCircularAudioRecorder.AudioRecorderListener {
            // When recording finishes, the clip's path and name go into the fragment fields. The
            // recorder and close button are hidden and the player is shown, preloaded with the
            // file and its duration.
            override fun onFinish(outputPath: String, outputName: String) {

                mStringFilePath = outputPath
                mStringFileName = outputName
                llPlayer.visibility = View.VISIBLE
                audioRecorder.visibility = View.GONE
                tvClose.visibility = View.GONE
                audioPlayer.setAudioTarget(outputPath, outputName)
                audioPlayer.setTotalDurationFromPath(outputPath)
            }
        })

        ivDelete.setOnClickListener {
            showDeleteAudioDialog(audioRecorder, llPlayer, tvClose)
        }

        ivSend.setOnClickListener {
            // Send uses the fragment fields, so it sends whatever onFinish last stored. Playback
            // is stopped before the dialog is dismissed.
            mActivity.conversationViewModel
                .sendConversationMessage(
                    mActivity,
                    matchUserId,
                    "audio",
                    mStringFilePath,
                    mStringFileName
                )
            audioPlayer.stop()
            dialog.dismiss()
        }
        // The close button is only visible before a recording finishes. Deleting a recording shows
        // it again.
        tvClose.setOnClickListener {
            audioPlayer.stop()
            dialog.dismiss()
        }
        dialog.showDialog()
    }

    /**
     * Confirming resets the recorder and swaps back from the player to the recorder. The fragment
     * fields keep the previous path and name until the next onFinish.
     */
    private fun showDeleteAudioDialog(
        audioRecorder: MyCircularAudioRecorder,
        llPlayer: LinearLayout,
        tvClose: TextView

    ) {
        val dialog = CustomDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_delete_audio)
        val tvYes = dialog.findViewById<TextView>(R.id.tvYes)
        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)
        tvYes.setOnClickListener {
            audioRecorder.initMediaRecorder()
            llPlayer.visibility = View.GONE
            audioRecorder.visibility = View.VISIBLE
            tvClose.visibility = View.VISIBLE
            dialog.dismiss()
        }
        tvNo.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }


    /**
     * Agreeing is saved in preferences and then starts recording. Later recordVideo calls may skip
     * this dialog.
     */
    private fun showSafeNoteDialog() {
        val dialog = CustomDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_safe_note)
        val tvAgree = dialog.findViewById<TextView>(R.id.tvAgree)
        tvAgree.setOnClickListener {
            PreferenceHelper.isAgreeVideoChat = true
            startActivityForResult(
                Intent(mActivity, RecordVideoActivity::class.java),
                FileUtil.VIDEO_CAPTURE_REQUEST_CODE
            )
            dialog.dismiss()
        }

        dialog.showDialog()
    }

    private fun recordVideo() {
        // Recording starts directly only when the conversation already has messages and the user
        // has agreed. For example, an agreed user with an empty list still sees the dialog. The
        // video button only reaches here after a successful load, which has set conversationData.
        if (mActivity.conversationViewModel.conversationData.value!!.conversation_list
                .isNotEmpty() && PreferenceHelper.isAgreeVideoChat
        ) {
            startActivityForResult(
                Intent(mActivity, RecordVideoActivity::class.java),
                FileUtil.VIDEO_CAPTURE_REQUEST_CODE
            )
        } else {
            showSafeNoteDialog()
        }
    }

    /**
     * This resumes the flow chosen in the click handler once permission is granted: "audio"
     * reopens the recording dialog and anything else goes to video recording.
     */
    override fun onAllowPermission() {
        if (mStringType == "audio") {
            showSendAudioDialog()
        } else {
            recordVideo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful video capture with data is handled, and both the "video_name" and
        // "video_path" extras are required. Results for the premium request code are not acted on
        // here.
        if (requestCode == FileUtil.VIDEO_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            mStringFileName =
                data.getStringExtra("video_name")!!
            mStringFilePath =
                data.getStringExtra("video_path")!!
            mActivity.conversationViewModel
                .sendConversationMessage(
                    mActivity,
                    matchUserId,
                    "video",
                    mStringFilePath,
                    mStringFileName
                )
        }
    }


    override fun onDestroy() {
        // This unregisters the receiver from the same activity it was registered on in
        // onViewCreated.
        mActivity.unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }
}
