/*
 * Displays one discovered user as a card: their name, a pager of photos and bio entries, labels
 * showing that they liked you, and dialogs for liking, reacting, admiring, reporting and reading a
 * letter they sent. setViewModel must be called before any dialog is used, and setProfileDetails
 * is then called for each profile. setProfileDetails stores the DiscoverDetails that every dialog
 * and reaction reads, and that reactions also change. The adapters this view creates call back
 * through InterfaceShowDialog to open like dialogs, reaction popups and the full-screen photo
 * viewer, and to mute video. Like dialogs share tvLike, etLetters, strAdmireType and isLikeBack as
 * fields, so the admire and spend-note dialogs act on the like dialog opened most recently.
 */
package com.bribeno.android.views

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.jackandphantom.circularimageview.RoundedImage
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadCircleImage
import com.bribeno.android.extensions.loadImageCenterCrop
import com.bribeno.android.extensions.onPageScrollStateChanged
import com.bribeno.android.extensions.onPageScrolled
import com.bribeno.android.extensions.onPageSelected
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.ViewPhotoAdapter
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.discover.adatpters.DiscoverSummaryAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.discover.viewmodels.DiscoverViewModel
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.ui.premium.activities.PurchaseNoteActivity
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.player.CustomAudioPlayerView

/**
 * Implements InterfaceShowDialog so that DiscoverSummaryAdapter and ViewPhotoAdapter, both created
 * with this as their callback, can hand dialog requests back to the card; all three constructors
 * inflate the same layout and bind views in the same way.
 */
class DiscoveryProfileView : RelativeLayout, InterfaceShowDialog {

    private lateinit var mainView: View

    /**
     * Public lateinit with no default, so any dialog action that reaches it before setViewModel
     * throws UninitializedPropertyAccessException.
     */
    lateinit var discoverViewModel: DiscoverViewModel

    private lateinit var tvName: TextView
    private lateinit var tvNote: TextView
    private lateinit var mViewPager: ViewPager
    private lateinit var pageIndicator: CirclePageIndicator
    private lateinit var ivOption: ImageView
    private lateinit var popupWindow: PopupWindow
    /**
     * Holds the admire tier for the next like: "simple" by default, "admire" or "admire_more"
     * after a choice in showAdmireDialog, and reset to "simple" after every like is sent.
     */
    private var strAdmireType = "simple"

    private var strLikeType = ""

    var userProfileDetails = DiscoverDetails()

    private lateinit var summaryAdapter: DiscoverSummaryAdapter

    /**
     * Index of the page last selected on the card pager; the mute pass appends it to the "mute_"
     * and "video_" tags to find that page's views.
     */
    private var intCurrentPos: Int = 0
    /**
     * Larger of the image and summary counts, for example 4 images and 6 summaries give 6.
     */
    private var totalSize: Int = 0
    private lateinit var tvLike: TextView
    private lateinit var etLetters: EditText

    /**
     * Assigned only by onViewPhotoActivity, so onGetCurrentPage, which cancels it, depends on the
     * viewer having been opened first.
     */
    private lateinit var mDialogPhoto: CustomDialog
    /**
     * Holds the last video view a mute pass found, or null when the searched page had none;
     * setVideoView hands it out.
     */
    var videoView: MyCustomVideoView? = null
    /**
     * True when the viewed user has already liked the current user (like_type not empty); each
     * addLike call passes it along.
     */
    private var isLikeBack: Boolean = false
    private lateinit var tvLikeBack: TextView
    private lateinit var tvLikeBackMessage: TextView

    constructor(context: Context?) : super(context) {
        // Inflating with no root and then calling addView attaches the layout with default
        // RelativeLayout params, not the params declared on the layout's root.
        mainView = inflate(getContext(), R.layout.fragment_view_discover_profile, null)
        addView(mainView)
        initializeViews(mainView)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mainView = inflate(getContext(), R.layout.fragment_view_discover_profile, null)
        addView(mainView)
        initializeViews(mainView)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mainView = inflate(getContext(), R.layout.fragment_view_discover_profile, null)
        addView(mainView)
        initializeViews(mainView)
    }


    /**
     * Opens the photo like dialog for the image the adapter passes in.
     */
    override fun onLikePhotoDialogShow(imageModel: ImageListModel) {
        showLikePhotoDialog(imageModel)
    }

    override fun onLikeBioDialogShow(summaryModel: SummaryListModel) {
        showLikeBioDialog(summaryModel)
    }

    /**
     * The id is not used; the about dialog reads its audio and name from userProfileDetails.
     */
    override fun onAboutMeLikeDialogShow(id: String) {
        showLikeAboutMeDialog()
    }

    override fun onStopAudioVideo(position: Int) {
        // findViewWithTag returns null when a page has no tagged view, and the hard casts then
        // throw; the catch absorbs both that and a wrong view type, so pages without video are
        // skipped. Checking the mute box keeps its state in step with the muted video.
        try {
            val vwAudio: CheckBox = mViewPager.findViewWithTag<View>("mute_" + position) as CheckBox
            vwAudio.isChecked = true
            videoView = mViewPager.findViewWithTag<View>("video_" + position) as MyCustomVideoView
            videoView?.setAudioMute(true)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onViewPhotoActivity(context: Context?, imageDetails: ArrayList<ImageListModel>, pos: Int, isShow: Boolean) {

        // The viewer dialog is built and shown first; its pager gets ViewPhotoAdapter with this as
        // callback, so a tap on a page returns through onGetCurrentPage.
        mDialogPhoto = CustomDialog(context, true)
        mDialogPhoto.setContentView(R.layout.dialog_view_photo)
        val ivClose: ImageView = mDialogPhoto.findViewById(R.id.ivClose)
        val viewPager: ViewPager = mDialogPhoto.findViewById(R.id.viewPager)
        val pageIndicator: CirclePageIndicator = mDialogPhoto.findViewById(R.id.circleIndicator)

        mDialogPhoto.showDialog()

        // When context is null the adapter stays null and the viewer shows no pages.
        viewPager.adapter = context?.let { ViewPhotoAdapter(it, imageDetails, true, this) }
        pageIndicator.setViewPager(viewPager)
        pageIndicator.radius = 17F
        // Each scroll-state change mutes the current page, so a swipe silences the page it leaves.
        // The safe casts skip pages that have no video.
        viewPager.onPageScrollStateChanged {
            try {
                val vwAudio: CheckBox? = viewPager.findViewWithTag<View>("mute_" + viewPager.currentItem) as? CheckBox
                vwAudio?.isChecked = true
                videoView = viewPager.findViewWithTag<View>("video_" + viewPager.currentItem) as? MyCustomVideoView
                videoView?.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Set after the adapter is attached so the index maps onto existing pages: pos 2 opens the
        // viewer on the third photo.
        viewPager.currentItem = pos

        // Closing syncs the card pager to the viewer's page, so leaving the viewer on page 3
        // leaves the card on page 3 too.
        ivClose.setOnClickListener {
            mViewPager.currentItem = viewPager.currentItem
            mDialogPhoto.cancel()
        }
    }

    override fun onPhotoReactionClick(id: String, type: String, view: ImageView, pos: Int) {
        // The category is fixed by which callback fires; the incoming type argument is not used.
        showReactPopup(id, "photo", view, pos)
    }

    override fun onBioReactionClick(id: String, type: String, view: ImageView, pos: Int) {
        showReactPopup(id, "bio", view, pos)
    }

    override fun onAboutReactionClick(id: String, type: String, view: ImageView) {
        // About reactions have no list index, so position is always 0 here and reactWithEmoji does
        // not index into a list for them.
        showReactPopup(id, "reaction", view, 0)
    }

    override fun onGetCurrentPage(pos: Int) {
        // Same sync as the viewer's close button, triggered from inside ViewPhotoAdapter.
        mViewPager.currentItem = pos
        mDialogPhoto.cancel()
    }


    /**
     * Runs once per construction: binds views, shows the note balance from PreferenceHelper and
     * attaches pager and click listeners.
     */
    private fun initializeViews(view: View) {
        tvName = view.findViewById(R.id.f_discover_tv_user_name)
        tvNote = view.findViewById(R.id.f_discover_tv_note)
        tvLikeBack = view.findViewById(R.id.tvLikeBack)
        tvLikeBackMessage = view.findViewById(R.id.tvLikeBackMessage)
        mViewPager = view.findViewById(R.id.f_discover_vp)
        ivOption = view.findViewById(R.id.f_discover_iv_option)
        pageIndicator = view.findViewById(R.id.f_discover_circle_indicator)
        pageIndicator.radius = 17F
        tvNote.text = PreferenceHelper.myNotes

        mViewPager.onPageSelected {
            // Selection fires before scrolling settles, so intCurrentPos already points at the new
            // page by the time the idle state arrives.
            intCurrentPos = it
        }
        // This mirrors the full-screen viewer, so video on the card pager is muted whenever
        // scrolling changes state: the selected page's, which until the new page is selected is
        // the one being left.
        mViewPager.onPageScrollStateChanged {
            try {
                val vwAudio: CheckBox? = mViewPager.findViewWithTag<View>("mute_" + intCurrentPos) as? CheckBox
                vwAudio?.isChecked = true
                videoView = mViewPager.findViewWithTag<View>("video_" + intCurrentPos) as? MyCustomVideoView
                videoView?.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Like-back labels show only while the first page is fully at rest (position 0 with offset
        // 0). Any scroll hides both labels, and settling back on page 0 calls showLikeLatterLabel
        // again.
        mViewPager.onPageScrolled { position, positionOffset ->
            if (position == 0 && positionOffset == 0) {
                showLikeLatterLabel()
            } else {
                tvLikeBackMessage.visibility = View.GONE
                tvLikeBack.visibility = View.GONE
            }
        }
        registerClick()
    }

    private fun registerClick() {
        // The option icon opens the report popup, the note balance opens PremiumActivity, and the
        // letter label opens the letter dialog for the current profile.
        ivOption.setOnClickListener {
            showReportUserPopup()
        }
        tvNote.setOnClickListener {
            context.startActivity(Intent(context, PremiumActivity::class.java))
        }
        tvLikeBackMessage.setOnClickListener {
            showMessageLetterDialog(userProfileDetails)
        }
    }

    private fun setUserData(mActivity: BaseActivity) {
        // An age of "0" is treated as unknown and only the name is shown; otherwise the label
        // reads like "name, 27".
        tvName.text = when (userProfileDetails.age == "0") {
            true -> userProfileDetails.name
            else -> "${userProfileDetails.name}, ${userProfileDetails.age}"
        }
        // Takes the larger list size: 3 images and 5 summaries give totalSize 5.
        totalSize = if (userProfileDetails.image_details.size > userProfileDetails.summary_details.size) {
            userProfileDetails.image_details.size
        } else {
            userProfileDetails.summary_details.size
        }
        // A new adapter is built for each profile with this as callback, and the indicator is
        // rebound to it so its dot count matches the new page count.
        summaryAdapter = DiscoverSummaryAdapter(mActivity, userProfileDetails, true, this)
        mViewPager.adapter = summaryAdapter
        pageIndicator.setViewPager(mViewPager)
        tvNote.text = PreferenceHelper.myNotes

    }

    /**
     * There are three cases. An empty like_type hides both labels and clears isLikeBack. A like
     * with no letter shows tvLikeBack only to premium members or for a non-"simple" like, so
     * "admire" shows it to everyone and "simple" hides it from non-premium users. A like with a
     * letter shows the message label and leaves tvLikeBack as it was.
     */
    private fun showLikeLatterLabel() {
        if (userProfileDetails.my_profile_like_details.like_type.isNotEmpty()) {
            if (userProfileDetails.my_profile_like_details.latter.isEmpty()) {
                isLikeBack = true
                tvLikeBack.visibility =
                    if (PreferenceHelper.isMembershipPremium || userProfileDetails.my_profile_like_details.like_type != "simple") {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            } else {
                tvLikeBackMessage.visibility = View.VISIBLE
                isLikeBack = true
            }
        } else {
            tvLikeBackMessage.visibility = View.GONE
            tvLikeBack.visibility = View.GONE
            isLikeBack = false
        }
        // Both texts are set in every case, even while the labels are hidden, so a later change to
        // visibility shows current text.
        tvLikeBack.text = context.getString(
            R.string.lbl_likes_you,
            StaticData.getHeSheCapitalLabel(userProfileDetails.gender)
        )
        tvLikeBackMessage.text = context.getString(R.string.lbl_sent_you_a_letter, userProfileDetails.name)

    }

    private fun showReactPopup(type_id: String, type: String, ivReact: ImageView, position: Int) {
        // popupWindow is a shared field, so opening this popup replaces the reference to any
        // earlier report or react popup.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_react, null)
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        // The negative y offset of twice the icon height lifts the popup above the icon; a 48 px
        // icon puts it 96 px up.
        popupWindow.showAsDropDown(ivReact, 0, -(ivReact.height * 2), Gravity.TOP)
        val ivLove: ImageView = popupView.findViewById(R.id.p_react_iv_love)
        val ivLike: ImageView = popupView.findViewById(R.id.p_react_iv_like)
        val ivLaugh: ImageView = popupView.findViewById(R.id.p_react_iv_laugh)
        // Each choice dismisses the popup first and then passes the same emoji as both a String
        // and an Int, which reactWithEmoji needs for its two stored types.
        ivLove.setOnClickListener {
            popupWindow.dismiss()
            reactWithEmoji(type, position, type_id, ivReact, "1", 1)
        }
        ivLike.setOnClickListener {
            popupWindow.dismiss()
            reactWithEmoji(type, position, type_id, ivReact, "2", 2)
        }
        ivLaugh.setOnClickListener {
            popupWindow.dismiss()
            reactWithEmoji(type, position, type_id, ivReact, "3", 3)
        }
    }

    /**
     * Picking the emoji that is already set clears the reaction. The server gets "0", the stored
     * id goes back to "0", and the icon is reset. Photo and bio reactions are stored as strings,
     * so they compare against emojiId. The about reaction is stored as an Int, so it compares
     * against aboutEmojiId. Both arguments must describe the same emoji.
     */
    private fun reactWithEmoji(type: String, position: Int, type_id: String, ivReact: ImageView,
            emojiId: String, aboutEmojiId: Int) {
        // isBio is forced false for photos, and any type other than "photo" or "bio" falls to the
        // about branch; showReactPopup passes "reaction" for about.
        val isPhoto = type == "photo"
        val isBio = if (isPhoto) {
            false
        } else {
            type == "bio"
        }
        if (isPhoto) {
            // position indexes image_details directly, so the adapter's page position must equal
            // the list index. For example, a stored "2" with like tapped again sends "0" and shows
            // the white icon, while love tapped instead sends "1" and shows emoji 1.
            if (userProfileDetails.image_details[position].image_emoji_id == emojiId) {
                discoverViewModel.addReaction(userProfileDetails.user_id, "0", type_id, type)
                userProfileDetails.image_details[position].image_emoji_id = "0"
                ivReact.setImageResource(R.drawable.icon_emoji_react_white)
            } else {
                discoverViewModel.addReaction(userProfileDetails.user_id, emojiId, type_id, type)
                userProfileDetails.image_details[position].image_emoji_id = emojiId
                ivReact.setImageResource(
                    when (emojiId) {
                        "1" -> R.drawable.icon_react_emoji_1
                        "2" -> R.drawable.icon_react_emoji_2
                        else -> R.drawable.icon_react_emoji_3
                    }
                )
            }
        } else {
            if (isBio) {
                // Same toggle as photos, but against summary_details and with the gray icon on
                // reset; the photo branch resets to the white icon.
                if (userProfileDetails.summary_details[position].is_bio_reaction == emojiId) {
                    discoverViewModel.addReaction(userProfileDetails.user_id, "0", type_id, type)
                    userProfileDetails.summary_details[position].is_bio_reaction = "0"
                    ivReact.setImageResource(R.drawable.icon_emoji_react_gray)
                } else {
                    discoverViewModel.addReaction(userProfileDetails.user_id, emojiId, type_id, type)
                    userProfileDetails.summary_details[position].is_bio_reaction = emojiId
                    ivReact.setImageResource(
                        when (emojiId) {
                            "1" -> R.drawable.icon_react_emoji_1
                            "2" -> R.drawable.icon_react_emoji_2
                            else -> R.drawable.icon_react_emoji_3
                        }
                    )
                }
            } else if (userProfileDetails.profile_about_emoji_id == aboutEmojiId) {
                // The about branch calls addAboutReaction with the item id and emoji only; user_id
                // is not passed as it is for photos and bios.
                userProfileDetails.profile_about_emoji_id = 0
                discoverViewModel.addAboutReaction(type_id, "0")
                ivReact.setImageResource(R.drawable.icon_emoji_react_gray)
            } else {
                userProfileDetails.profile_about_emoji_id = aboutEmojiId
                discoverViewModel.addAboutReaction(type_id, emojiId)
                ivReact.setImageResource(
                    when (emojiId) {
                        "1" -> R.drawable.icon_react_emoji_1
                        "2" -> R.drawable.icon_react_emoji_2
                        else -> R.drawable.icon_react_emoji_3
                    }
                )
            }
        }
    }

    private fun showReportUserPopup() {
        // The report popup drops down below the option icon with no offset; its single entry
        // closes the popup before opening the dialog.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_report_user, null)

        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(ivOption)
        val tvReport: TextView = popupView.findViewById(R.id.p_report_user_tv)
        tvReport.setOnClickListener {
            popupWindow.dismiss()
            showReportUserDialog(userProfileDetails.name)
        }
    }

    private fun showReportUserDialog(userName: String) {
        // Reasons come from the view model. Each reason becomes a radio button whose view id is
        // its numeric id, and submit sends the id of the reason the group last reported as
        // checked, plus any free text.
        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_report_user)
        val etOther: EditText = mDialog.findViewById(R.id.d_report_user_et_other)
        val tvSubmit: TextView = mDialog.findViewById(R.id.d_report_user_tv_submit)
        val tvClose: TextView = mDialog.findViewById(R.id.d_report_user_tv_close)
        val rgOptions: RadioGroup = mDialog.findViewById(R.id.d_report_user_rg_options)
        // Updated only by the group's change listener, as the checked button's id in string form.
        var checkedRadioButtonId = ""

        discoverViewModel.getReportReasonList()
        // The observer lives as long as the dialog, and each emission appends a set of buttons
        // (resetData empties the list when a dialog closes). tvSubmit stays hidden until at least
        // one reason arrives.
        val reasonObserver = Observer<ArrayList<CommonListDetails>> { list ->
            if (list.size > 0) {
                // The first reason is pre-checked. details.id must be numeric, since toInt()
                // throws NumberFormatException otherwise. Reason id "4" becomes view id 4, and the
                // listener stores "4".
                list.forEachIndexed { index, details ->
                    val rdbtn = RadioButton(context)
                    rdbtn.id = details.id.toInt()
                    rdbtn.text = details.reason
                    rdbtn.setTextAppearance(context, R.style.style_normal_sing_light)
                    val padding = resources.getDimension(R.dimen._5sdp).toInt()
                    rdbtn.setPadding(padding, padding, padding, padding)
                    if (index == 0) {
                        rdbtn.isChecked = true
                    }
                    rgOptions.addView(rdbtn)
                }
                tvSubmit.visibility = View.VISIBLE
            }

        }
        discoverViewModel.commonListDetails.observeForever(reasonObserver)
        mDialog.setOnDismissListener { discoverViewModel.commonListDetails.removeObserver(reasonObserver) }
        // The checked id arrives as the reason id because button ids were set from details.id.
        rgOptions.setOnCheckedChangeListener { group, checkedId ->
            checkedRadioButtonId = checkedId.toString()
            try {
                val radioButton = group.findViewById<View>(checkedId) as RadioButton
                // Compares the visible label with the literal "Other"; only that reason reveals
                // the free-text field, and switching away clears it so no leftover text is sent.
                if (radioButton.text == "Other") {
                    etOther.visibility = View.VISIBLE
                } else {
                    etOther.setText("")
                    etOther.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The report is sent only from the confirmation dialog's positive action. When
        // commonStatus reports success, the toast shows, the dialog closes and the view-model data
        // is reset; dismissal also removes reasonObserver through the dismiss listener.
        tvSubmit.setOnClickListener {
            hideKeyboard(mainView)
            Validator.showConfirmationDialog(
                context,
                context.getString(R.string.title_report_user),
                context.getString(R.string.alt_msg_report_user, userName),
                context.getString(R.string.lbl_yes)
            ) {
                discoverViewModel.sendUserReport(userProfileDetails.user_id, checkedRadioButtonId, etOther.text.toString().trim())
            }
            discoverViewModel.commonStatus.observeForever {
                if (it.success) {
                    Validator.showToastMessage(context, it.message)
                    mDialog.dismiss()
                    discoverViewModel.resetData()
                }
            }
        }
        tvClose.setOnClickListener {
            // Resetting before dismissing clears the reason list for the next report dialog.
            hideKeyboard(mainView)
            discoverViewModel.resetData()
            mDialog.dismiss()
        }
        mDialog.showDialog()
    }

    /**
     * Shows the letter the viewed user sent with their like. The likes value picks the content:
     * "photo" shows the liked photo and its caption audio when a path exists, "bio" shows the
     * question with a text or audio answer, and anything else plays the about audio. Media paths
     * are relative and are prefixed with a base URL read from a system property, with a built-in
     * fallback.
     */
    private fun showMessageLetterDialog(userDetails: DiscoverDetails) {
        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_message_letter)

        val ivProfile: ImageView = mDialog.findViewById(R.id.ivProfileImage)
        val ivLikePhoto: ImageView = mDialog.findViewById(R.id.ivLikePhoto)
        val audioAnswerPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.audioPlayerAnswer)
        val captionAudioPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.captionAudioPlayer)
        val tvTitle: TextView = mDialog.findViewById(R.id.tvTitle)
        val tvQuestion: TextView = mDialog.findViewById(R.id.tvQuestion)
        val tvAnswer: TextView = mDialog.findViewById(R.id.tvAnswer)
        val tvUserName: TextView = mDialog.findViewById(R.id.tvUserName)
        val tvComment: TextView = mDialog.findViewById(R.id.tvComment)
        val tvLikeBack: TextView = mDialog.findViewById(R.id.tvLikeBack)
        val tvClose: TextView = mDialog.findViewById(R.id.tvClose)
        val rlPhotoContent: RelativeLayout = mDialog.findViewById(R.id.rlPhotoContent)
        val llBioContent: LinearLayout = mDialog.findViewById(R.id.llBioContent)

        tvTitle.text = context.getString(R.string.lbl_letter, userDetails.name)
        tvUserName.text = "${userDetails.name}:"
        ivProfile.loadCircleImage(System.getProperty("bribeno.backend", "https://services.example/") + userDetails.default_profile_picture)
        tvComment.text = userDetails.my_profile_like_details.latter
        if (userDetails.my_profile_like_details.likes == "photo") {
            rlPhotoContent.visibility = View.VISIBLE
            ivLikePhoto.loadImageCenterCrop(System.getProperty("bribeno.backend", "https://services.example/") + userDetails.my_profile_like_details.likes_full_path)
            if (userDetails.my_profile_like_details.likes_caption_aduio_path.isNotEmpty()) {
                captionAudioPlayer.visibility = View.VISIBLE
                captionAudioPlayer.setAudioTarget(
                        System.getProperty("bribeno.backend", "https://services.example/") + userDetails.my_profile_like_details.likes_caption_aduio_path,
                        userDetails.my_profile_like_details.likes_caption_aduio)
                // Duration strings must parse as whole numbers; toLong throws on empty or decimal
                // text.
                captionAudioPlayer.setTotalDuration(userDetails.my_profile_like_details.likes_caption_audio_duration.toLong())
            }
        } else if (userDetails.my_profile_like_details.likes == "bio") {
            llBioContent.visibility = View.VISIBLE
            tvQuestion.text = userDetails.my_profile_like_details.bio_question_name
            tvAnswer.text = userDetails.my_profile_like_details.bio_text
            if (userDetails.my_profile_like_details.bio_answer_type == "text") {
                tvAnswer.visibility = View.VISIBLE
            } else {
                audioAnswerPlayer.visibility = View.VISIBLE
                audioAnswerPlayer.setAudioTarget(
                   System.getProperty("bribeno.backend", "https://services.example/") + userDetails.my_profile_like_details.bio_audio_path,
                    userDetails.my_profile_like_details.bio_audio_name
                )
                audioAnswerPlayer.setTotalDuration(userDetails.my_profile_like_details.bio_audio_duration.toLong())
            }
        } else {
            llBioContent.visibility = View.VISIBLE
            tvQuestion.visibility = View.GONE
            tvAnswer.visibility = View.GONE
            audioAnswerPlayer.visibility = View.VISIBLE
            audioAnswerPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.example/") + userDetails.my_profile_like_details.about_audio_full_path,
                userDetails.my_profile_like_details.about_audio_original_name)
            audioAnswerPlayer.setTotalDuration(userDetails.my_profile_like_details.about_audio_duration.toLong())
        }

        tvLikeBack.setOnClickListener {
            // Like back always uses the first image's id, so image_details must hold at least one
            // entry or the index throws. The result returns through isLikeBack and opens
            // showLikeBackDialog.
            val image_id = userDetails.image_details[0].image_id
            discoverViewModel.addLikeBack(userDetails.user_id, image_id, userDetails)
            mDialog.dismiss()
        }
        tvClose.setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.showDialog()

    }

    private fun showLikeBackDialog(userDetails: DiscoverDetails) {
        // Shown when a like back produces a match: the heart shows for 2 s, then the title and
        // buttons appear. Both buttons call removeItemAt(0, false) on the view model. "Talk" waits
        // 700 ms, then closes the dialog and opens ConversationActivity with the user's id.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_like_back)
        val ivUser: ImageView = mDialog.findViewById(R.id.d_like_back_iv_photo)
        val ivHeart: ImageView = mDialog.findViewById(R.id.d_like_back_iv_heart)
        val llContent: LinearLayout = mDialog.findViewById(R.id.d_like_back_ll_content)
        val tvTitle: TextView = mDialog.findViewById(R.id.d_like_back_tv_title)
        val tvUserName: TextView = mDialog.findViewById(R.id.d_like_back_tv_name)
        val tvTalk: TextView = mDialog.findViewById(R.id.d_like_back_tv_talk)
        val tvBack: TextView = mDialog.findViewById(R.id.d_like_back_tv_back)

        mDialog.showDialog()
        tvTitle.text = context.getString(
            R.string.lbl_woo_hoo, userDetails.name,
            userDetails.name
        )
        tvUserName.text = userDetails.name
        tvTalk.text = context.getString(R.string.lbl_talk_to, userDetails.name)
        ivUser.loadCircleImage(System.getProperty("bribeno.backend", "https://services.example/") + userDetails.default_profile_picture)

        // The observer in setViewModel only opens this dialog for a value with a non-empty
        // user_id, so replacing the value stops the same result from opening it again.
        discoverViewModel.isLikeBack.value = DiscoverDetails()

        Handler().postDelayed({
            ivHeart.visibility = View.GONE
            llContent.visibility = View.VISIBLE
        }, 2000)

        tvTalk.setOnClickListener {
            Handler().postDelayed({
                mDialog.dismiss()
                context.startActivity(Intent(context, ConversationActivity::class.java).apply {
                    putExtra("userId", userDetails.user_id)
                })
            }, 700)
            discoverViewModel.removeItemAt(0, false)
        }
        tvBack.setOnClickListener {
            mDialog.dismiss()
            discoverViewModel.removeItemAt(0, false)
        }
    }


    private fun showLikeBioDialog(summaryModel: SummaryListModel) {
        // Text entry for the letter is focusable only for premium members; for others, a tap opens
        // the spend-note dialog, which can unlock the field. Sending calls addLike with the
        // summary id, admire tier, trimmed comment, "bio" and isLikeBack, then resets the tier and
        // plays the heart animation.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_like_profile_bio)
        val tvTitle: TextView = mDialog.findViewById(R.id.tvTitle)
        val tvQuestion: TextView = mDialog.findViewById(R.id.tvQuestion)
        val tvAnswer: TextView = mDialog.findViewById(R.id.tvAnswer)
        val audioPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.audioPlayer)
        val ivAdmire: ImageView = mDialog.findViewById(R.id.ivAdmireLike)
        // Stored in fields rather than locals so showAdmireDialog and showSpendNoteDialog can
        // relabel or unlock them; opening another like dialog rebinds them.
        tvLike = mDialog.findViewById(R.id.tvLike)
        etLetters = mDialog.findViewById(R.id.etComment)
        val tvClose: TextView = mDialog.findViewById(R.id.tvClose)

        etLetters.isFocusable = PreferenceHelper.isMembershipPremium

        mDialog.showDialog()
        strLikeType = "bio"
        val answerType = summaryModel.answer_type
        val audio_answer_full_path = summaryModel.audio_answer_full_path
        val audio_answer_original_name = summaryModel.audio_answer_original_name
        val audio_answer_duration = summaryModel.audio_answer_duration
        val summary_id = summaryModel.summary_id

        tvTitle.text = context.getString(
            R.string.lbl_like_by,
            userProfileDetails.name
        )
        tvQuestion.text = summaryModel.question_name
        tvAnswer.text = summaryModel.text_answer
        // The audio target is set even for text answers; answer_type only decides which of the two
        // views becomes visible.
        audioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.example/") + audio_answer_full_path, audio_answer_original_name)
        audioPlayer.setTotalDuration(audio_answer_duration.toLong())
        if (answerType == "text") {
            tvAnswer.visibility = View.VISIBLE
        } else {
            audioPlayer.visibility = View.VISIBLE
            tvQuestion.gravity = Gravity.CENTER
        }
        etLetters.setOnClickListener {
            if (!PreferenceHelper.isMembershipPremium) {
                showSpendNoteDialog()
            }
        }
        ivAdmire.setOnClickListener {
            showAdmireDialog(userProfileDetails.name, userProfileDetails.gender)
        }
        tvLike.setOnClickListener {
            hideKeyboard(mainView)
            val commentText = etLetters.text.toString().trim()
            discoverViewModel.addLike(
                userProfileDetails.user_id, summary_id, strAdmireType, commentText, "bio", isLikeBack,
                    userProfileDetails
            )
            strAdmireType = "simple"
            mDialog.dismiss()
            showLikeHeartDialog(true)
        }
        tvClose.setOnClickListener {
            hideKeyboard(mainView)
            mDialog.dismiss()
        }
    }

    private fun showLikeAboutMeDialog() {
        // Same flow as the bio like dialog, but for the profile's about audio. Since it is no list
        // item, addLike gets "0" as the target id and "about" as the kind.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_like_about_me)
        val tvTitle: TextView = mDialog.findViewById(R.id.tvTitle)
        val audioPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.audioPlayer)
        val ivAdmire: ImageView = mDialog.findViewById(R.id.ivAdmireLike)
        tvLike = mDialog.findViewById(R.id.tvLike)
        etLetters = mDialog.findViewById(R.id.etComment)
        val tvClose: TextView = mDialog.findViewById(R.id.tvClose)

        etLetters.isFocusable = PreferenceHelper.isMembershipPremium
        mDialog.showDialog()

        strLikeType = "about"
        val audio_answer_full_path = userProfileDetails.about_audio_full_path
        val audio_answer_original_name = userProfileDetails.about_audio_original_name
        val audio_answer_duration = userProfileDetails.about_audio_duration

        tvTitle.text = context.getString(R.string.lbl_like_by, userProfileDetails.name)
        audioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.example/") + audio_answer_full_path, audio_answer_original_name)
        audioPlayer.setTotalDuration(audio_answer_duration.toLong())

        etLetters.setOnClickListener {
            if (!PreferenceHelper.isMembershipPremium) {
                showSpendNoteDialog()
            }
        }
        ivAdmire.setOnClickListener {
            showAdmireDialog(userProfileDetails.name, userProfileDetails.gender)
        }
        tvLike.setOnClickListener {
            hideKeyboard(mainView)
            val commentText = etLetters.text.toString().trim()
            discoverViewModel.addLike(
                userProfileDetails.user_id, "0", strAdmireType, commentText, "about", isLikeBack,
                    userProfileDetails
            )
            strAdmireType = "simple"
            mDialog.dismiss()
            showLikeHeartDialog(true)
        }

        tvClose.setOnClickListener {
            hideKeyboard(mainView)
            mDialog.dismiss()
        }
    }

    /*Hide Soft Keyboard*/
    fun hideKeyboard(view: View) {
        // The hide runs 200 ms later on the calling thread's looper, after the rest of the click
        // handler, including the dialog dismiss, has finished.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Handler().postDelayed({
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }, 200)
    }

    private fun showLikePhotoDialog(imageModel: ImageListModel) {
        // Same flow as the other like dialogs, with the liked photo's image_id as the target.
        // Caption audio is shown only when its path is non-empty, and no duration is set for it
        // here.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_like_profile_photo)
        val tvTitle: TextView = mDialog.findViewById(R.id.tvTitle)
        val captionAudioPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.captionAudioPlayer)
        val ivPhoto: RoundedImage = mDialog.findViewById(R.id.ivProfileImage)
        val ivLove: ImageView = mDialog.findViewById(R.id.ivAdmireLike)
        tvLike = mDialog.findViewById(R.id.tvLike)
        etLetters = mDialog.findViewById(R.id.etComment)
        val tvClose: TextView = mDialog.findViewById(R.id.tvClose)

        etLetters.isFocusable = PreferenceHelper.isMembershipPremium
        mDialog.showDialog()

        if (imageModel.caption_audio_message_full_path.isNotEmpty()) {
            captionAudioPlayer.visibility = View.VISIBLE
            captionAudioPlayer.setAudioTarget(
                System.getProperty("bribeno.backend", "https://services.example/") + imageModel.caption_audio_message_full_path,
                imageModel.caption_audio_original_name
            )
        }

        tvTitle.text = context.getString(R.string.lbl_like_by, userProfileDetails.name)
        ivPhoto.loadImageCenterCrop(System.getProperty("bribeno.backend", "https://services.example/") + imageModel.image_full_path)
        ivLove.setOnClickListener {
            showAdmireDialog(userProfileDetails.name, userProfileDetails.gender)
        }

        etLetters.setOnClickListener {
            if (!PreferenceHelper.isMembershipPremium) {
                showSpendNoteDialog()
            }
        }
        tvLike.setOnClickListener {
            hideKeyboard(mainView)
            discoverViewModel.addLike(
                userProfileDetails.user_id, imageModel.image_id, strAdmireType, etLetters.text.toString().trim(),
                "photo", isLikeBack, userProfileDetails
            )
            strAdmireType = "simple"
            // strLikeType is set to "photo" only at send time, whereas the bio and about dialogs
            // set it when they open.
            strLikeType = "photo"
            mDialog.dismiss()
            showLikeHeartDialog(true)
        }

        tvClose.setOnClickListener {
            hideKeyboard(mainView)
            mDialog.dismiss()
        }

    }

    private fun showLikeHeartDialog(like: Boolean) {
        // Brief feedback: a red heart for a like or the dislike icon otherwise, closed
        // automatically after 700 ms.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_like_heart)
        val ivLike: ImageView = mDialog.findViewById(R.id.ivLike)
        ivLike.setImageResource(if (like) R.drawable.icon_like_heart_red else R.drawable.icon_dislike)
        mDialog.showDialog()
        Handler().postDelayed({
            ivLike.visibility = View.GONE
            mDialog.dismiss()
        }, 700)
    }

    private fun showSpendNoteDialog() {
        // Offers to unlock the letter field: the current balance is shown and the "5 notes" text
        // inside the title is recolored.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_send_like_letter)
        val tvSpend5Note: TextView = mDialog.findViewById(R.id.tvTitle)
        val tvSpendNotes: TextView = mDialog.findViewById(R.id.tvSpendNotes)
        val tvCancel: TextView = mDialog.findViewById(R.id.tvClose)
        val tvNotes: TextView = mDialog.findViewById(R.id.tvNotes)
        tvNotes.text = PreferenceHelper.myNotes
        val strFiveNotes = context.getString(R.string.lbl_5_notes)
        tvSpend5Note.setColorOfSubstring(strFiveNotes, R.color.colorDarkRed, true)
        mDialog.showDialog()

        tvSpendNotes.setOnClickListener {
            // myNotes is parsed as an Int, and the !! throws if it is null. A balance of 0 or less
            // opens PurchaseNoteActivity and leaves the dialog open; otherwise etLetters becomes
            // editable and the dialog closes.
            if (PreferenceHelper.myNotes?.toInt()!! <= 0) {
                context.startActivity(Intent(context, PurchaseNoteActivity::class.java))
            } else {
                etLetters.isFocusable = true
                etLetters.isFocusableInTouchMode = true
                mDialog.dismiss()
            }
        }
        tvCancel.setOnClickListener {
            mDialog.dismiss()
        }
    }

    private fun showAdmireDialog(username: String?, gender: String?) {
        // Offers two admire tiers, with the "10 notes" and "25 notes" substrings recolored. A
        // choice only sets strAdmireType and relabels tvLike; the tier takes effect when the like
        // dialog's send is tapped.
        val mDialog = CustomDialog(context, true)
        mDialog.setContentView(R.layout.dialog_admire)
        val tvLetKnowTitle: TextView = mDialog.findViewById(R.id.d_admire_tv_title)
        val tvAdmire: TextView = mDialog.findViewById(R.id.d_admire_tv_admire)
        val tvAdmireMore: TextView = mDialog.findViewById(R.id.d_admire_tv_admire_more)
        val llAdmire: LinearLayout = mDialog.findViewById(R.id.d_admire_ll_admire)
        val llAdmireMore: LinearLayout = mDialog.findViewById(R.id.d_admire_ll_admire_more)
        val tvCancel: TextView = mDialog.findViewById(R.id.d_admire_tv_close)
        val tvNotes: TextView = mDialog.findViewById(R.id.tvNotes)
        tvNotes.text = PreferenceHelper.myNotes

        mDialog.showDialog()

        tvLetKnowTitle.text = context.getString(
            R.string.title_let_know_you_admire,
            username, StaticData.getHimHerLabel(gender)
        )
        tvAdmire.text =
            context.getString(
                R.string.lbl_admire_notes, username,
                StaticData.getHimHerLabel(gender)
            )
        tvAdmireMore.text =
            context.getString(
                R.string.lbl_admire_more_notes, username,
                StaticData.getHimHerLabel(gender)
            )
        val strTenNotes = context.getString(R.string.lbl_10_notes)
        tvAdmire.setColorOfSubstring(strTenNotes, R.color.colorText, true)
        val strTwentyFiveNotes = context.getString(R.string.lbl_25_notes)
        tvAdmireMore.setColorOfSubstring(strTwentyFiveNotes, R.color.colorText, true)

        llAdmire.setOnClickListener {
            // The same balance rule as the spend-note dialog: 0 or less sends the user to
            // PurchaseNoteActivity and keeps this dialog open.
            if (PreferenceHelper.myNotes?.toInt()!! <= 0) {
                context.startActivity(Intent(context, PurchaseNoteActivity::class.java))
            } else {
                strAdmireType = "admire"
                tvLike.text = context.getString(R.string.lbl_admire_like)
                mDialog.dismiss()
            }
        }
        llAdmireMore.setOnClickListener {
            if (PreferenceHelper.myNotes?.toInt()!! <= 0) {
                context.startActivity(Intent(context, PurchaseNoteActivity::class.java))
            } else {
                strAdmireType = "admire_more"
                tvLike.text = context.getString(R.string.lbl_admire_more_like)
                mDialog.dismiss()
            }
        }
        tvCancel.setOnClickListener {
            mDialog.dismiss()
        }
    }

    /*Set Profile Details*/
    fun setProfileDetails(userDetails: DiscoverDetails, mActivity: BaseActivity) {
        // Order matters: the details must be stored before setUserData builds the adapter and
        // before the like-back labels read my_profile_like_details.
        userProfileDetails = userDetails
        setUserData(mActivity)
        showLikeLatterLabel()
    }

    /*Set View Model*/
    fun setViewModel(viewModel: DiscoverViewModel) {
        // Call this before any dialog is used, since discoverViewModel is lateinit. The observers
        // are attached once per model, though the card is set up again for each profile shown.
        if (this::discoverViewModel.isInitialized && discoverViewModel === viewModel) return
        this.discoverViewModel = viewModel
        // Refreshes the summary adapter after a successful reaction, so setProfileDetails must
        // already have created summaryAdapter when a status arrives; the !! throws if the value or
        // its success is null.
        viewModel.reactionStatus.observeForever {
            if (discoverViewModel.reactionStatus.value?.success!!) {
                summaryAdapter.notifyDataSetChanged()
            }
        }
        discoverViewModel.isLikeBack.observeForever {
            // Opens the match dialog only for a value whose user_id is non-empty, which is how
            // showLikeBackDialog's reset value is skipped.
            if (discoverViewModel.isLikeBack.value?.user_id?.isNotEmpty()!!) {
                showLikeBackDialog(it)
            }
        }

    }

    /*Get Video View*/
    fun setVideoView(): MyCustomVideoView? {
        // Returns the video view found by the latest mute pass, or null if no pass has found one
        // yet.
        return videoView
    }
}
