/*
 * Shows one discover profile as a card: a pager of photos and answers, a name line, and labels for
 * a like or a letter this person has already sent. setProfileDetails binds a DiscoverDetails to
 * the pager through DiscoverSummaryAdapter, which calls back into this view (InterfaceShowDialog)
 * to open like, reaction and photo-viewer dialogs. Actions from those dialogs go to the DiscoverVM
 * given to setViewModel, whose reactionStatus and isLikeBack LiveData this view observes to
 * refresh the pager or open the match dialog. The field state is shared across dialogs: the latest
 * like dialog owns etLetters and tvLike, which the note and admire dialogs then change, and
 * strAdmireType carries the chosen admire level into the next addLike. When the like-profile call
 * succeeds, onSuccess asks the view model to swipe this card away.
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
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.extensions.onPageScrollStateChanged
import com.bribeno.android.extensions.onPageScrolled
import com.bribeno.android.extensions.onPageSelected
import com.bribeno.android.interfaces.APICallback
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.ViewPhotoAdapter
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.discover.adatpters.DiscoverSummaryAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.discover.viewmodels.DiscoverVM
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.ui.premium.activities.PurchaseNoteActivity
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.player.CustomAudioPlayerView

/**
 * Serves both as the adapter's dialog callback and as the APICallback passed to addLike, so
 * results of a like come back to the same card that sent it.
 */
class DiscoveryView : RelativeLayout, InterfaceShowDialog, APICallback {

    /**
     * True when the shown user has already liked the current user (like_type is non-empty); set by
     * showLikeLatterLabel and sent with every addLike.
     */
    private var isLikeBack = false
    /**
     * Larger of the image count and the summary count, worked out in setUserData; for example, 4
     * images and 2 summaries give 4.
     */
    private var totalSize = 0
    /**
     * Page last reported by onPageSelected; the scroll-state listener uses it to find that page's
     * tagged mute box and video.
     */
    private var intCurrentPos = 0
    /**
     * Replaced on each call of showReactPopup or showReportUserPopup; each click handler dismisses
     * the popup that was current when it was shown.
     */
    private lateinit var popupWindow: PopupWindow
    private lateinit var mainView: View
    private lateinit var tvName: TextView
    private lateinit var tvNote: TextView
    private lateinit var tvLikeBack: TextView
    lateinit var mViewPager: ViewPager
    private lateinit var ivOption: ImageView
    private lateinit var tvLikeBackMessage: TextView
    private lateinit var pageIndicator: CirclePageIndicator
    /**
     * Set only by onViewPhotoActivity; onGetCurrentPage cancels it, so that callback relies on the
     * photo dialog having been opened first.
     */
    private lateinit var mDialogPhoto: CustomDialog
    /**
     * Null until setViewModel is called; every use goes through a safe call, so actions taken
     * before then reach no view model.
     */
    internal var viewModel: DiscoverVM? = null


    /**
     * Holds the video view last looked up by the mute handlers; setVideoView returns it.
     */
    var videoView: MyCustomVideoView? = null
    /**
     * Comment field of the like dialog opened most recently; showSpendNoteDialog unlocks it after
     * notes are spent.
     */
    private lateinit var etLetters: EditText
    /**
     * Starts as "simple", becomes "admire" or "admire_more" through showAdmireDialog, and is reset
     * to "simple" after each like is sent.
     */
    private var strAdmireType = "simple"
    /**
     * Set to "bio" or "about" when those dialogs open, and to "photo" when a photo like is sent.
     */
    private var strLikeType = ""
    private lateinit var summaryAdapter: DiscoverSummaryAdapter
    /**
     * Starts as an empty DiscoverDetails and is replaced by setProfileDetails; reactions and
     * dialogs read and change this same object.
     */
    internal var userProfileDetails = DiscoverDetails()
    /**
     * Like button of the like dialog opened most recently; showAdmireDialog relabels it to show
     * the chosen admire level.
     */
    private lateinit var tvLike: TextView


    /**
     * Each constructor inflates the same layout with no parent and adds it as the only child of
     * this layout; initializeViews must come after, since it finds every view inside mainView.
     */
    constructor(context: Context) : super(context) {
        mainView = View.inflate(
            context,
            R.layout.fragment_view_discover_profile,
            null
        )
        addView(mainView)
        initializeViews(mainView)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mainView = View.inflate(
            context,
            R.layout.fragment_view_discover_profile,
            null
        )
        addView(mainView)
        initializeViews(mainView)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mainView = View.inflate(
            context,
            R.layout.fragment_view_discover_profile,
            null
        )
        addView(mainView)
        initializeViews(mainView)
    }

    /**
     * The following overrides are called by the pager and photo adapters; most just open the
     * matching dialog or popup.
     */
    override fun onLikePhotoDialogShow(imageModel: ImageListModel) {
        showLikePhotoDialog(imageModel)
    }

    override fun onLikeBioDialogShow(summaryModel: SummaryListModel) {
        showLikeBioDialog(summaryModel)
    }

    /**
     * The id is not used here; the about-me dialog reads its audio from userProfileDetails
     * instead.
     */
    override fun onAboutMeLikeDialogShow(id: String) {
        showLikeAboutMeDialog()
    }

    /**
     * Looks up the views tagged "mute_<position>" and "video_<position>" in the pager, ticks the
     * mute box and mutes the video; for position 3 the tags are "mute_3" and "video_3".
     */
    override fun onStopAudioVideo(position: Int) {
        // The casts are to non-null types, so a page with no such tagged views throws; the catch
        // prints it and leaves the page as it was.
        try {

            val audioMute = mViewPager.findViewWithTag<View>("mute_$position") as CheckBox
            audioMute.isChecked = true
            videoView = mViewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
            videoView?.setAudioMute(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens a photo viewer dialog with its own pager and indicator, fed by ViewPhotoAdapter with
     * this view as its callback, and starts it at the tapped photo.
     */
    override fun onViewPhotoActivity(
        context: Context?,
        imageDetails: ArrayList<ImageListModel>,
        pos: Int,
        isShow: Boolean
    ) {
        mDialogPhoto = CustomDialog(context, true)
        mDialogPhoto.setContentView(R.layout.dialog_view_photo)
        val ivClose = mDialogPhoto.findViewById<ImageView>(R.id.ivClose)
        val pager = mDialogPhoto.findViewById<ViewPager>(R.id.viewPager)
        val indicator = mDialogPhoto.findViewById<CirclePageIndicator>(R.id.circleIndicator)
        mDialogPhoto.showDialog()
        // If context is null the adapter stays null and the dialog's pager shows no pages.
        pager.adapter = context?.let {
            ViewPhotoAdapter(
                it,
                imageDetails,
                true,
                this
            )
        }

        indicator.setViewPager(pager)
        indicator.setRadius(17f)
        // Each scroll-state change in the dialog mutes the audio and video of the dialog page that
        // is current at that moment.
        pager.onPageScrollStateChanged {
            try {
                val audioMute = pager.findViewWithTag<View>("mute_${pager.currentItem}") as CheckBox?
                audioMute?.isChecked = true
                this.videoView = pager.findViewWithTag<View>("video_${pager.currentItem}") as MyCustomVideoView?
                this.videoView?.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Follows the adapter assignment, so there are pages to select when the pager is moved to
        // pos.
        pager.currentItem = pos
        // Closing carries the photo the user ended on back to the card's pager before cancelling
        // the dialog.
        ivClose.setOnClickListener {
            mViewPager.currentItem = pager.currentItem
            mDialogPhoto.cancel()
        }
    }

    /**
     * The incoming type is ignored; each reaction callback passes its own fixed type: "photo",
     * "bio" or, for the about section, "reaction" with position 0.
     */
    override fun onPhotoReactionClick(id: String, type: String, view: ImageView, pos: Int) {
        showReactPopup(id, "photo", view, pos)
    }

    override fun onBioReactionClick(id: String, type: String, view: ImageView, pos: Int) {
        showReactPopup(id, "bio", view, pos)
    }

    /**
     * "reaction" matches neither "photo" nor "bio" in showReactPopup, so it takes the about-me
     * branch there.
     */
    override fun onAboutReactionClick(id: String, type: String, view: ImageView) {
        showReactPopup(id, "reaction", view, 0)
    }

    /**
     * Syncs the card's pager to the photo picked in the viewer and closes the viewer dialog.
     */
    override fun onGetCurrentPage(pos: Int) {
        mViewPager.currentItem = pos
        mDialogPhoto.cancel()
    }

    /**
     * Binds views from the inflated layout, shows the note balance and wires the pager listeners;
     * the constructors call it once.
     */
    private fun initializeViews(view: View) {

        this.tvName = view.findViewById(R.id.f_discover_tv_user_name)
        this.tvNote = view.findViewById(R.id.f_discover_tv_note)
        this.tvLikeBack = view.findViewById(R.id.tvLikeBack)
        this.tvLikeBackMessage = view.findViewById(R.id.tvLikeBackMessage)
        this.mViewPager = view.findViewById(R.id.f_discover_vp)
        this.ivOption = view.findViewById(R.id.f_discover_iv_option)
        this.pageIndicator = view.findViewById(R.id.f_discover_circle_indicator)
        this.pageIndicator.radius = 17f

        // The note balance comes straight from PreferenceHelper and is refreshed again each time
        // setUserData runs.
        this.tvNote.text = PreferenceHelper.myNotes
        // Records the selected page so the scroll-state listener below mutes the right one.
        this.mViewPager.onPageSelected { currentPosition -> this.intCurrentPos = currentPosition }
        // Runs on each scroll-state change and mutes whichever page intCurrentPos names at that
        // moment, so media does not keep playing while the user swipes.
        this.mViewPager.onPageScrollStateChanged {

            try {

                val audioMute = this.mViewPager.findViewWithTag<View>("mute_$intCurrentPos") as CheckBox?
                audioMute?.isChecked = true
                this.videoView =
                    this.mViewPager.findViewWithTag<View>("video_$intCurrentPos") as MyCustomVideoView?
                this.videoView?.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The like labels show only while the pager rests exactly on the first page: position 0
        // with offset 0 calls showLikeLatterLabel, while any other page or partial swipe, such as
        // position 0 with offset 0.4, hides both labels.
        this.mViewPager.onPageScrolled { position, positionOffSet ->
            if (position == 0 && positionOffSet == 0) {
                showLikeLatterLabel()
            } else {
                this.tvLikeBackMessage.visibility = View.GONE
                this.tvLikeBack.visibility = View.GONE
            }
        }

        registerClick()
    }

    /**
     * Options opens the report popup, the note balance opens PremiumActivity, and the letter label
     * opens the letter the shown user sent.
     */
    private fun registerClick() {
        this.ivOption.setOnClickListener {
            showReportUserPopup()
        }
        this.tvNote.setOnClickListener {
            this.context.startActivity(Intent(this.context, PremiumActivity::class.java))
        }
        this.tvLikeBackMessage.setOnClickListener {
            showMessageLetterDialog(userProfileDetails)
        }


    }

    /**
     * Fills the card from userProfileDetails; setProfileDetails must have stored the profile
     * first.
     */
    private fun setUserData(mActivity: BaseActivity?) {
        // An age of "0" shows the name alone; any other value gives "name, age", for example
        // "name, 27".
        this.tvName.text = if (this.userProfileDetails.age == "0") {
            this.userProfileDetails.name
        } else {
            "${this.userProfileDetails.name}, ${this.userProfileDetails.age}"

        }
        this.totalSize =
            if (this.userProfileDetails.image_details.size > this.userProfileDetails.summary_details.size) {
                this.userProfileDetails.image_details.size
            } else {
                this.userProfileDetails.summary_details.size
            }

        // A new adapter is built on every bind, with this view as its callback, and the indicator
        // is re-attached so its dots match the new pages.
        this.summaryAdapter = DiscoverSummaryAdapter(mActivity, this.userProfileDetails, true, this)

        this.mViewPager.adapter = this.summaryAdapter
        this.pageIndicator.setViewPager(this.mViewPager)
        this.tvNote.text = PreferenceHelper.myNotes

    }

    /**
     * Decides which like label to show from my_profile_like_details and sets isLikeBack, which
     * later goes along with addLike.
     */
    private fun showLikeLatterLabel() {
        // Three cases: a like with no letter, a like with a letter, or no like at all.
        if (this.userProfileDetails.my_profile_like_details.like_type.isNotEmpty()) {
            if (this.userProfileDetails.my_profile_like_details.latter.isEmpty()) {
                this.isLikeBack = true
                // A like without a letter is shown to premium members, or to anyone when the like
                // type is not "simple"; a simple like seen by a non-premium user keeps the label
                // hidden.
                this.tvLikeBack.visibility =
                    if (PreferenceHelper.isMembershipPremium || this.userProfileDetails.my_profile_like_details.like_type != "simple") {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            } else {
                // A letter shows the message label; tvLikeBack keeps whatever visibility it had.
                this.tvLikeBackMessage.visibility = View.VISIBLE
                this.isLikeBack = true
            }


        } else {
            this.tvLikeBackMessage.visibility = View.GONE
            this.tvLikeBack.visibility = View.GONE
            this.isLikeBack = false
        }
        // Both texts are filled in every case, so they are ready whenever a label becomes visible.
        this.tvLikeBack.text = this.context.getString(
            R.string.lbl_likes_you,
            StaticData.getHeSheCapitalLabel(this.userProfileDetails.gender)
        )
        this.tvLikeBackMessage.text = this.context.getString(
            R.string.lbl_sent_you_a_letter,
            this.userProfileDetails.name
        )
    }

    /**
     * Shows a three-emoji popup over the reaction icon and toggles one reaction on a photo, a bio
     * answer or the about section; the local model and the icon change at once, and the view model
     * is asked to save the change.
     */
    private fun showReactPopup(id: String, type: String, view: ImageView, pos: Int) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

// Inflate the custom layout/view
        val customView = inflater.inflate(R.layout.popup_react, null)

// Initialize a new instance of popup window
        this.popupWindow =
            PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    // Display the popup window at the top view/anchor view
        popupWindow.isOutsideTouchable = true

        // The y offset of minus twice the anchor's height lifts the popup above the icon; for an
        // icon 40 pixels tall it moves up 80.
        popupWindow.showAsDropDown(view, 0, -(view.height * 2), Gravity.TOP)
        val ivLove = customView.findViewById<ImageView>(R.id.p_react_iv_love)
        val ivLike = customView.findViewById<ImageView>(R.id.p_react_iv_like)
        val ivLaugh = customView.findViewById<ImageView>(R.id.p_react_iv_laugh)

        // Love is code "1". Tapping the reaction already stored clears it to "0"; otherwise it
        // replaces whatever was stored.
        ivLove.setOnClickListener {
            popupWindow.dismiss()
            if (type =="photo") {
                // pos indexes image_details, so it must be a valid photo position; the cleared
                // icon for photos is the white one.
                if (this.userProfileDetails.image_details[pos].image_emoji_id == "1") {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "0",
                        id,
                        type
                    )

                    this.userProfileDetails.image_details[pos].image_emoji_id = "0"
                    view.setImageResource(R.drawable.icon_emoji_react_white)

                } else {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "1",
                        id,
                        type
                    )
                    this.userProfileDetails.image_details[pos].image_emoji_id = "1"
                    view.setImageResource(R.drawable.icon_react_emoji_1)

                }
            }else if (type =="bio"){
                // For bio answers pos indexes summary_details, and a cleared reaction uses the
                // gray icon.
                if (this.userProfileDetails.summary_details[pos].is_bio_reaction == "1") {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "0",
                        id,
                        type
                    )

                    this.userProfileDetails.summary_details[pos].is_bio_reaction = "0"
                    view.setImageResource(R.drawable.icon_emoji_react_gray)

                } else {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "1",
                        id,
                        type
                    )
                    this.userProfileDetails.summary_details[pos].is_bio_reaction = "1"
                    view.setImageResource(R.drawable.icon_react_emoji_1)

                }
            }else{
                // The about reaction is stored as an Int and saved through addAboutReaction with
                // the id and the code as a string.
                if (this.userProfileDetails.profile_about_emoji_id == 1) {


                    this.userProfileDetails.profile_about_emoji_id = 0
                    this.viewModel?.addAboutReaction(
                        id,
                        "0"
                    )
                    view.setImageResource(R.drawable.icon_emoji_react_gray)

                } else {

                    this.userProfileDetails.profile_about_emoji_id = 1
                    this.viewModel?.addAboutReaction(
                        id,
                        "1"
                    )
                    view.setImageResource(R.drawable.icon_react_emoji_1)

                }
            }

        }
        // Like is code "2": for a photo holding "2" a tap sends "0" and shows the white icon; for
        // one holding "1" it sends "2" and shows the second emoji.
        ivLike.setOnClickListener {
            popupWindow.dismiss()
            if(type =="photo") {
                if (this.userProfileDetails.image_details[pos].image_emoji_id == "2") {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "0",
                        id,
                        type
                    )

                    this.userProfileDetails.image_details[pos].image_emoji_id = "0"
                    view.setImageResource(R.drawable.icon_emoji_react_white)

                } else {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "2",
                        id,
                        type
                    )
                    this.userProfileDetails.image_details[pos].image_emoji_id = "2"
                    view.setImageResource(R.drawable.icon_react_emoji_2)

                }
            }else if (type =="bio"){
                if (this.userProfileDetails.summary_details[pos].is_bio_reaction == "2") {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "0",
                        id,
                        type
                    )

                    this.userProfileDetails.summary_details[pos].is_bio_reaction = "0"
                    view.setImageResource(R.drawable.icon_emoji_react_gray)

                } else {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "2",
                        id,
                        type
                    )
                    this.userProfileDetails.summary_details[pos].is_bio_reaction = "2"
                    view.setImageResource(R.drawable.icon_react_emoji_2)

                }
            }else{
                if (this.userProfileDetails.profile_about_emoji_id == 2) {


                    this.userProfileDetails.profile_about_emoji_id = 0
                    this.viewModel?.addAboutReaction(
                        id,
                        "0"
                    )
                    view.setImageResource(R.drawable.icon_emoji_react_gray)

                } else {
                    this.userProfileDetails.profile_about_emoji_id = 2
                    this.viewModel?.addAboutReaction(
                        id,
                        "2"
                    )
                    view.setImageResource(R.drawable.icon_react_emoji_2)

                }
            }

        }
        // Laugh is code "3", toggled the same way as the other two.
        ivLaugh.setOnClickListener {
            popupWindow.dismiss()
            if(type =="photo") {
                if (this.userProfileDetails.image_details[pos].image_emoji_id == "3") {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "0",
                        id,
                        type
                    )

                    this.userProfileDetails.image_details[pos].image_emoji_id = "0"
                    view.setImageResource(R.drawable.icon_emoji_react_white)

                } else {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "3",
                        id,
                        type
                    )
                    this.userProfileDetails.image_details[pos].image_emoji_id = "3"
                    view.setImageResource(R.drawable.icon_react_emoji_3)

                }
            }else if (type =="bio"){
                if (this.userProfileDetails.summary_details[pos].is_bio_reaction == "3") {
                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "0",
                        id,
                        type
                    )

                    this.userProfileDetails.summary_details[pos].is_bio_reaction = "0"
                    view.setImageResource(R.drawable.icon_emoji_react_gray)

                } else {

                    this.viewModel?.addReaction(
                        this.userProfileDetails.user_id,
                        "3",
                        id,
                        type
                    )
                    this.userProfileDetails.summary_details[pos].is_bio_reaction = "3"
                    view.setImageResource(R.drawable.icon_react_emoji_3)

                }
            }else{
                if (this.userProfileDetails.profile_about_emoji_id == 3) {


                    this.userProfileDetails.profile_about_emoji_id = 0
                    this.viewModel?.addAboutReaction(
                        id,
                        "0"
                    )
                    view.setImageResource(R.drawable.icon_emoji_react_gray)

                } else {
                    this.userProfileDetails.profile_about_emoji_id = 3
                    this.viewModel?.addAboutReaction(
                        id,
                        "3"
                    )

                    view.setImageResource(R.drawable.icon_react_emoji_3)

                }
            }
        }
    }

    /**
     * Shows a one-item popup below the options icon; choosing it opens the report dialog for the
     * shown user.
     */
    private fun showReportUserPopup() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

// Inflate the custom layout/view
        val customView = inflater.inflate(R.layout.popup_report_user, null)

// Initialize a new instance of popup window
        this.popupWindow =
            PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)


// Display the popup window at the top view/anchor view
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(this.ivOption)

        val tvReport = customView.findViewById<TextView>(R.id.p_report_user_tv)

        tvReport.setOnClickListener {
            popupWindow.dismiss()
            showReportUserDialog(this.userProfileDetails.name)
        }
    }

    /**
     * Builds a report dialog whose reason buttons come from the view model's list, then confirms
     * and sends the report.
     */
    private fun showReportUserDialog(name: String) {
        val dialog = CustomDialog(context, false)
        dialog.setContentView(R.layout.dialog_report_user)

        // Id of the checked reason as a string, updated by the check listener.
        var strReasonId = ""

        val etReason = dialog.findViewById<EditText>(R.id.d_report_user_et_other)
        val tvSubmit = dialog.findViewById<TextView>(R.id.d_report_user_tv_submit)
        val tvClose = dialog.findViewById<TextView>(R.id.d_report_user_tv_close)
        val rgOption = dialog.findViewById<RadioGroup>(R.id.d_report_user_rg_options)





        this.viewModel?.getReportReasonList()
        // Each list replaces the reasons shown (the last one is delivered at once, then the fresh
        // one), and the observer goes with the dialog.
        val reasonObserver = Observer<ArrayList<CommonListDetails>> { reportReasonList ->

            if (reportReasonList.size > 0) {
                // Old buttons are removed first, so a newer list replaces the reasons instead of
                // adding to them.
                rgOption.removeAllViews()
                var counter = 0
                for (mReason in reportReasonList) {

                    val mReasonRadioButton = RadioButton(context)
                    // The reason id becomes the button's view id, so checkedId leads straight back
                    // to it; a reason with id "4" gives checkedId 4 and strReasonId "4".
                    mReasonRadioButton.id = mReason.id.toInt()
                    mReasonRadioButton.text = mReason.reason

                    mReasonRadioButton.setTextAppearance(context, R.style.style_normal_sing_light)

                    val padding = resources.getDimension(R.dimen._5sdp).toInt()
                    mReasonRadioButton.setPadding(padding, padding, padding, padding)

                    // The first reason is checked by default.
                    if (counter == 0) {
                        mReasonRadioButton.isChecked = true
                    }
                    rgOption.addView(mReasonRadioButton)
                    counter++
                }
                // Submit appears only after a non-empty list arrives; an empty list leaves the
                // dialog as it was.
                tvSubmit.visibility = View.VISIBLE
            }
        }
        this.viewModel?.commonListDetails?.observeForever(reasonObserver)
        dialog.setOnDismissListener { this.viewModel?.commonListDetails?.removeObserver(reasonObserver) }


        rgOption.setOnCheckedChangeListener { group, checkedId ->
            strReasonId = checkedId.toString()
            try {
                val checkedRadioButton: RadioButton = group.findViewById<View>(checkedId) as RadioButton
                // Only the reason whose label is "Other" shows the free-text field; picking any
                // other reason clears and hides it, so its text is not sent along.
                if (checkedRadioButton.text == "Other") {
                    etReason.visibility = View.VISIBLE
                } else {
                    etReason.setText("")
                    etReason.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Submit asks for confirmation first; only on yes is reportUser called with the user id,
        // the reason id and the trimmed text, and the dialog then closes.
        tvSubmit.setOnClickListener {
            hideKeyboard(this.mainView)
            Validator.showConfirmationDialog(
                this.context, this.context.getString(R.string.title_report_user),
                this.context.getString(R.string.alt_msg_report_user, name),
                this.context.getString(R.string.lbl_yes)
            ) {
                this.viewModel?.reportUser(
                    this.userProfileDetails.user_id,
                    strReasonId,
                    etReason.text.toString().trim()
                )
                dialog.dismiss()
            }

        }
        tvClose.setOnClickListener {
            hideKeyboard(mainView)
            dialog.dismiss()
        }

        dialog.showDialog()
    }

    /**
     * Shows the letter the shown user sent along with their like, together with the item they
     * liked, and lets the current user like them back.
     */
    private fun showMessageLetterDialog(userDetails: DiscoverDetails) {
        val dialog = CustomDialog(context, false)
        dialog.setContentView(R.layout.dialog_message_letter)
        val ivProfile = dialog.findViewById<ImageView>(R.id.ivProfile)
        val ivLikePhoto = dialog.findViewById<ImageView>(R.id.ivLikePhoto)
        val audioAnswerPlayer = dialog.findViewById<CustomAudioPlayerView>(R.id.audioPlayerAnswer)
        val captionAudioPlayer = dialog.findViewById<CustomAudioPlayerView>(R.id.captionAudioPlayer)

        val tvDialogTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvQuestion = dialog.findViewById<TextView>(R.id.tvQuestion)
        val tvAnswer = dialog.findViewById<TextView>(R.id.tvAnswer)
        val tvUserName = dialog.findViewById<TextView>(R.id.tvUserName)
        val tvComment = dialog.findViewById<TextView>(R.id.tvComment)
        val tvLikeBack = dialog.findViewById<TextView>(R.id.tvLikeBack)
        val tvClose = dialog.findViewById<TextView>(R.id.tvClose)
        val llPhotoContent = dialog.findViewById<RelativeLayout>(R.id.rlPhotoContent)
        val llBioContent = dialog.findViewById<LinearLayout>(R.id.llBioContent)


        // Media paths are appended to a base address read from a system property, falling back to
        // a built-in default.
        tvDialogTitle.text = this.context.getString(R.string.lbl_letter, userDetails.name)
        tvUserName.text = "${userDetails.name}:"

        ivProfile.loadCircleImage(
            System.getProperty("bribeno.backend", "https://services.app-host.example/") + userDetails.default_profile_picture
        )
        tvComment.text = userDetails.my_profile_like_details.latter
        // likes decides the content: "photo" shows the photo and, when a path exists, its caption
        // audio; "bio" shows the question with a text or audio answer; any other value plays the
        // about-me audio with no question.
        if (userDetails.my_profile_like_details.likes == "photo") {
            llPhotoContent.visibility = View.VISIBLE
            ivLikePhoto.loadImageCenterCrop(
                System.getProperty("bribeno.backend", "https://services.app-host.example/") +
                        userDetails.my_profile_like_details.likes_full_path
            )
            if (userDetails.my_profile_like_details.likes_caption_aduio_path.isNotEmpty()) {
                captionAudioPlayer.visibility = View.VISIBLE
                captionAudioPlayer.setAudioTarget(
                    System.getProperty("bribeno.backend", "https://services.app-host.example/")
                            + userDetails.my_profile_like_details.likes_caption_aduio_path,
                    userDetails.my_profile_like_details.likes_caption_aduio
                )

                // Durations are stored as strings and converted to Long for the player.
                captionAudioPlayer.setTotalDuration(userDetails.my_profile_like_details.likes_caption_audio_duration.toLong())
            }

        } else if (userDetails.my_profile_like_details.likes == "bio") {
            llBioContent.visibility = View.VISIBLE
            tvQuestion.text = userDetails.my_profile_like_details.bio_question_name
            tvAnswer.text = userDetails.my_profile_like_details.bio_text

            // Answer types other than "text" use the audio player.
            if (userDetails.my_profile_like_details.bio_answer_type == "text") {
                tvAnswer.visibility = View.VISIBLE
            } else {
                audioAnswerPlayer.visibility = View.VISIBLE
                audioAnswerPlayer.setAudioTarget(
                    System.getProperty("bribeno.backend", "https://services.app-host.example/") +
                            userDetails.my_profile_like_details.bio_audio_path,
                    userDetails.my_profile_like_details.bio_audio_name
                )
                audioAnswerPlayer.setTotalDuration(userDetails.my_profile_like_details.bio_audio_duration.toLong())
            }
        } else {
            llBioContent.visibility = View.VISIBLE
            tvQuestion.visibility = View.GONE
            tvAnswer.visibility = View.GONE
            audioAnswerPlayer.visibility = View.VISIBLE
            audioAnswerPlayer.setAudioTarget(
                System.getProperty("bribeno.backend", "https://services.app-host.example/") +
                        userDetails.my_profile_like_details.about_audio_full_path,
                userDetails.my_profile_like_details.about_audio_original_name
            )
            audioAnswerPlayer.setTotalDuration(userDetails.my_profile_like_details.about_audio_duration.toLong())
        }
        // Like-back sends the first image's id, so the profile needs at least one image.
        tvLikeBack.setOnClickListener {

            this.viewModel?.addLikeBack(
                userDetails.user_id,
                userDetails.image_details[0].image_id,
                userDetails
            )
            dialog.dismiss()
        }
        tvClose.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()

    }

    /**
     * Match dialog: shows a heart for 2 seconds, then the name, a chat button and a button back to
     * discovery.
     */
    private fun showLikeBackDialog(userDetails: DiscoverDetails) {
        val likeDialog = CustomDialog(context, true)

        likeDialog.setContentView(R.layout.dialog_like_back)
        val ivProfile = likeDialog.findViewById<ImageView>(R.id.d_like_back_iv_photo)
        val ivHeart = likeDialog.findViewById<ImageView>(R.id.d_like_back_iv_heart)
        val llContent = likeDialog.findViewById<LinearLayout>(R.id.d_like_back_ll_content)
        val tvTitle = likeDialog.findViewById<TextView>(R.id.d_like_back_tv_title)
        val tvName = likeDialog.findViewById<TextView>(R.id.d_like_back_tv_name)
        val tvTalk = likeDialog.findViewById<TextView>(R.id.d_like_back_tv_talk)
        val tvBackDiscovery = likeDialog.findViewById<TextView>(R.id.d_like_back_tv_back)

        likeDialog.showDialog()
        tvTitle.text = this.context.getString(
            R.string.lbl_woo_hoo,
            userDetails.name, userDetails.name
        )
        tvName.text = userDetails.name
        tvTalk.text = this.context.getString(R.string.lbl_talk_to, userDetails.name)
        ivProfile.loadCircleImage(
            System.getProperty("bribeno.backend", "https://services.app-host.example/") + userDetails.default_profile_picture
        )
        // Replaces the isLikeBack value with a fresh DiscoverDetails so it no longer holds the
        // matched user; the observer in setViewModel opens this dialog only for a non-empty
        // user_id.
        viewModel?.isLikeBack?.value = DiscoverDetails()
        // Swaps the heart for the content after 2000 ms.
        Handler().postDelayed(
            {
                ivHeart.visibility = View.GONE
                llContent.visibility = View.VISIBLE
            },
            2000
        )
        // The card is swiped away at once; 700 ms later the dialog closes and ConversationActivity
        // opens with the matched user's id under "userId".
        tvTalk.setOnClickListener {
            Handler().postDelayed(
                {
                    likeDialog.dismiss()

                    val conversationIntent = Intent(this.context, ConversationActivity::class.java)
                    conversationIntent.putExtra("userId", userDetails.user_id)
                    this.context.startActivity(conversationIntent)
                },
                700
            )
            viewModel?.swipeDislikeProfile(this)
        }
        // Back to discovery closes the dialog and swipes the card away as well.
        tvBackDiscovery.setOnClickListener {
            likeDialog.dismiss()
            viewModel?.swipeDislikeProfile(this)
        }
    }

    /**
     * Like dialog for one bio answer; the optional letter, the admire level and the isLikeBack
     * flag go into a single addLike call.
     */
    private fun showLikeBioDialog(summaryModel: SummaryListModel) {
        val dialogProfileLike = CustomDialog(context, true)
        dialogProfileLike.setContentView(R.layout.dialog_like_profile_bio)
        val tvTitle = dialogProfileLike.findViewById<TextView>(R.id.tvTitle)
        val tvQuestion = dialogProfileLike.findViewById<TextView>(R.id.tvQuestion)
        val tvAnswer = dialogProfileLike.findViewById<TextView>(R.id.tvAnswer)
        val audioAnswerPlayer = dialogProfileLike.findViewById<CustomAudioPlayerView>(R.id.audioPlayerView)
        val ivAdmireLike = dialogProfileLike.findViewById<ImageView>(R.id.ivAdmireLike)
        this.etLetters = dialogProfileLike.findViewById(R.id.etComment)
        this.tvLike = dialogProfileLike.findViewById(R.id.tvLike)
        val tvClose = dialogProfileLike.findViewById<TextView>(R.id.tvClose)

        // Only premium members can type a letter straight away; others must spend notes first
        // through showSpendNoteDialog.
        this.etLetters.isFocusable = PreferenceHelper.isMembershipPremium
        dialogProfileLike.showDialog()
        this.strLikeType = "bio"
        val answerType = summaryModel.answer_type
        val audioAnswer = summaryModel.audio_answer_full_path
        val audioName = summaryModel.audio_answer_original_name
        val audioDuration = summaryModel.audio_answer_duration
        val summaryId = summaryModel.summary_id


        tvTitle.text = this.context.getString(R.string.lbl_like_by, this.userProfileDetails.name)
        tvQuestion.text = summaryModel.question_name
        tvAnswer.text = summaryModel.text_answer
        // The audio target is always set, but the player is shown only when the answer is not
        // text.
        audioAnswerPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.app-host.example/") + audioAnswer, audioName)
        audioAnswerPlayer.setTotalDuration(audioDuration.toLong())

        if (answerType == "text"){
            tvAnswer.visibility = View.VISIBLE
        }else{
            audioAnswerPlayer.visibility = View.VISIBLE
            tvQuestion.gravity = Gravity.CENTER
        }
        // For non-premium users a tap on the letter field opens the spend-note dialog instead of
        // typing.
        this.etLetters.setOnClickListener {
            if (!PreferenceHelper.isMembershipPremium) {
                showSpendNoteDialog()
            }
        }
        ivAdmireLike.setOnClickListener {
            showAdmireDialog(this.userProfileDetails.name, this.userProfileDetails.gender)
        }
        // Passing this as the callback lets onSuccess swipe the card once the like is saved; the
        // admire level then resets and a short heart animation plays.
        this.tvLike.setOnClickListener {

            hideKeyboard(this.mainView)
            viewModel?.addLike(
                this.userProfileDetails.user_id,
                summaryId,
                this.strAdmireType,
                this.etLetters.text.toString().trim(),
                "bio",
                this.isLikeBack,
                this.userProfileDetails,
                this
            )
            this.strAdmireType = "simple"
            dialogProfileLike.dismiss()
            showLikeHeartDialog(true)
        }

        tvClose.setOnClickListener {
            hideKeyboard(this.mainView)
            dialogProfileLike.dismiss()
        }
    }

    /**
     * Like dialog for the about-me audio; it works like the bio dialog but sends "0" as the target
     * id and "about" as the like type.
     */
    private fun showLikeAboutMeDialog() {
        val dialogProfileLike = CustomDialog(context, true)
        dialogProfileLike.setContentView(R.layout.dialog_like_about_me)
        val tvTitle = dialogProfileLike.findViewById<TextView>(R.id.tvTitle)
        val audioPlayer = dialogProfileLike.findViewById<CustomAudioPlayerView>(R.id.audioPlayerView)
        val ivAdmireLike = dialogProfileLike.findViewById<ImageView>(R.id.ivAdmireLike)
        this.etLetters = dialogProfileLike.findViewById(R.id.etComment)
        this.tvLike = dialogProfileLike.findViewById(R.id.tvLike)
        val tvClose = dialogProfileLike.findViewById<TextView>(R.id.tvClose)

        this.etLetters.isFocusable = PreferenceHelper.isMembershipPremium
        dialogProfileLike.showDialog()
        this.strLikeType = "about"

        // The audio comes from the profile itself, not from a summary item.
        val audioAnswer = this.userProfileDetails.about_audio_full_path
        val audioName = this.userProfileDetails.about_audio_original_name
        val audioDuration = this.userProfileDetails.about_audio_duration

        tvTitle.text = this.context.getString(R.string.lbl_like_by, this.userProfileDetails.name)
        audioPlayer.setAudioTarget(System.getProperty("bribeno.backend", "https://services.app-host.example/") + audioAnswer, audioName)
        audioPlayer.setTotalDuration(audioDuration.toLong())
        this.etLetters.setOnClickListener {
            if (!PreferenceHelper.isMembershipPremium) {
                showSpendNoteDialog()
            }
        }
        ivAdmireLike.setOnClickListener {
            showAdmireDialog(this.userProfileDetails.name, this.userProfileDetails.gender)
        }
        this.tvLike.setOnClickListener {

            hideKeyboard(this.mainView)
            viewModel?.addLike(
                this.userProfileDetails.user_id,
                "0",
                this.strAdmireType,
                this.etLetters.text.toString().trim(),
                "about",
                this.isLikeBack,
                this.userProfileDetails,
                this
            )
            this.strAdmireType = "simple"
            dialogProfileLike.dismiss()
            showLikeHeartDialog(true)
        }

        tvClose.setOnClickListener {
            hideKeyboard(this.mainView)
            dialogProfileLike.dismiss()
        }
    }

    /**
     * Hides the keyboard after 200 ms, using the window token the given view has at that time.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager =
            this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Handler().postDelayed({ inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)}, 200)
    }

    /**
     * Like dialog for one photo, showing the image and, when present, its caption audio; the like
     * targets that photo's image_id.
     */
    private fun showLikePhotoDialog(imageModel: ImageListModel) {
        val dialogProfileLike = CustomDialog(context, true)
        dialogProfileLike.setContentView(R.layout.dialog_like_profile_photo)
        val tvTitle = dialogProfileLike.findViewById<TextView>(R.id.tvTitle)
        val audioPlayer = dialogProfileLike.findViewById<CustomAudioPlayerView>(R.id.captionAudioPlayer)
        val ivLikePhoto = dialogProfileLike.findViewById<RoundedImage>(R.id.ivProfile)
        val ivAdmireLike = dialogProfileLike.findViewById<ImageView>(R.id.ivAdmireLike)
        this.etLetters = dialogProfileLike.findViewById(R.id.etComment)
        this.tvLike = dialogProfileLike.findViewById(R.id.tvLike)
        val tvClose = dialogProfileLike.findViewById<TextView>(R.id.tvClose)
        this.etLetters.isFocusable = PreferenceHelper.isMembershipPremium
        dialogProfileLike.showDialog()

        // The caption player appears only when a caption audio path exists.
        if (imageModel.caption_audio_message_full_path.isNotEmpty()) {
            audioPlayer.visibility = View.VISIBLE
            audioPlayer.setAudioTarget(
                System.getProperty("bribeno.backend", "https://services.app-host.example/") + imageModel.caption_audio_message_full_path,
                imageModel.caption_audio_original_name
            )
        }

        tvTitle.text = this.context.getString(R.string.lbl_like_by, this.userProfileDetails.name)
        ivLikePhoto.loadImageCenterCrop(
            System.getProperty("bribeno.backend", "https://services.app-host.example/") + imageModel.image_full_path
        )
        ivAdmireLike.setOnClickListener {
            showAdmireDialog(this.userProfileDetails.name, this.userProfileDetails.gender)
        }
        this.etLetters.setOnClickListener {
            if (!PreferenceHelper.isMembershipPremium) {
                showSpendNoteDialog()
            }
        }
        // Sends the like with type "photo", then resets the admire level and closes the dialog
        // before the heart animation.
        this.tvLike.setOnClickListener {

            hideKeyboard(this.mainView)
            viewModel?.addLike(
                this.userProfileDetails.user_id,
                imageModel.image_id,
                this.strAdmireType,
                this.etLetters.text.toString().trim(),
                "photo",
                this.isLikeBack,
                this.userProfileDetails,
                this
            )
            this.strAdmireType = "simple"
            this.strLikeType = "photo"
            dialogProfileLike.dismiss()
            showLikeHeartDialog(true)
        }

        tvClose.setOnClickListener {
            hideKeyboard(this.mainView)
            dialogProfileLike.dismiss()
        }
    }

    /**
     * Shows a red heart for a like or the dislike icon otherwise, then closes itself after 700 ms.
     */
    private fun showLikeHeartDialog(isLike: Boolean) {
        val dialogLike = CustomDialog(context, true)
        dialogLike.setContentView(R.layout.dialog_like_heart)
        val ivHeather = dialogLike.findViewById<ImageView>(R.id.ivHeather)

        ivHeather.setImageResource(if (isLike) R.drawable.icon_like_heart_red else R.drawable.icon_dislike)

        dialogLike.showDialog()


        Handler().postDelayed(
            {
                ivHeather.visibility = View.GONE
                dialogLike.dismiss()
            },
            700
        )
    }

    /**
     * Lets a non-premium user spend 5 notes to unlock the letter field of the current like dialog.
     */
    private fun showSpendNoteDialog() {
        val dialog = CustomDialog(context, true)
        dialog.setContentView(R.layout.dialog_send_like_letter)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvSpendNotes = dialog.findViewById<TextView>(R.id.tvSpendNotes)
        val tvClose = dialog.findViewById<TextView>(R.id.tvClose)
        val tvNoteCountDialog = dialog.findViewById<TextView>(R.id.tvNoteCountDialog)

        // The balance is shown as stored in PreferenceHelper.myNotes, a numeric string.
        tvNoteCountDialog.text = PreferenceHelper.myNotes

        // Highlights the "5 notes" part of the title.
        val strMessageLatters = this.context.getString(R.string.lbl_5_notes)
        tvTitle.setColorOfSubstring(strMessageLatters, R.color.colorDarkRed, true)
        dialog.showDialog()

        tvSpendNotes.setOnClickListener {
            // A balance below 5 opens PurchaseNoteActivity and keeps the dialog open; for example,
            // "3" goes to purchase.
            if ((PreferenceHelper.myNotes)?.toInt()!! < 5) {
                this.context.startActivity(Intent(this.context, PurchaseNoteActivity::class.java))
            } else {
                try {
                    // Otherwise 5 is taken off the stored balance, so "12" becomes "7".
                    PreferenceHelper.myNotes =
                        ((PreferenceHelper.myNotes)!!.toInt() - 5).toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Both focus flags are needed so the field can take focus from touch and be typed
                // in.
                this.etLetters.isFocusable = true
                this.etLetters.isFocusableInTouchMode = true
                dialog.dismiss()
            }
        }

        tvClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Lets the user choose an admire level for the next like; the choice only changes
     * strAdmireType and the Like label, and no notes are taken here.
     */
    private fun showAdmireDialog(name: String, gender: String?) {
        val dialog = CustomDialog(context, true)


        dialog.setContentView(R.layout.dialog_admire)
        val tvTitle = dialog.findViewById<TextView>(R.id.d_admire_tv_title)
        val tvAdmire = dialog.findViewById<TextView>(R.id.d_admire_tv_admire)
        val tvAdmireMore = dialog.findViewById<TextView>(R.id.d_admire_tv_admire_more)
        val llAdmire = dialog.findViewById<LinearLayout>(R.id.d_admire_ll_admire)
        val llAdmireMore = dialog.findViewById<LinearLayout>(R.id.d_admire_ll_admire_more)
        val tvClose = dialog.findViewById<TextView>(R.id.d_admire_tv_close)
        val tvNoteCountDialog = dialog.findViewById<TextView>(R.id.tvNoteCountDialog)

        tvNoteCountDialog.text = PreferenceHelper.myNotes
        dialog.showDialog()

        // All three texts use the name and a him/her label derived from gender.
        tvTitle.text = this.context.getString(
            R.string.title_let_know_you_admire,
            name, StaticData.getHimHerLabel(gender)
        )

        tvAdmire.text = this.context.getString(
            R.string.lbl_admire_notes,
            name, StaticData.getHimHerLabel(gender)
        )

        tvAdmireMore.text = this.context.getString(
            R.string.lbl_admire_more_notes,
            name, StaticData.getHimHerLabel(gender)
        )
        // The 10-note and 25-note amounts are highlighted within the two option texts.
        val strNote = this.context.getString(R.string.lbl_10_notes)
        tvAdmire.setColorOfSubstring(strNote, R.color.colorText, true)

        val strNoteAdmireMore = this.context.getString(R.string.lbl_25_notes)
        tvAdmireMore.setColorOfSubstring(strNoteAdmireMore, R.color.colorText, true)


        // A balance of 0 or less opens PurchaseNoteActivity; any positive balance, even "1",
        // selects "admire" and relabels the Like button.
        llAdmire.setOnClickListener {
            if ((PreferenceHelper.myNotes)?.toInt()!! <= 0) {
                this.context.startActivity(Intent(this.context, PurchaseNoteActivity::class.java))
            } else {
                this.strAdmireType = "admire"
                this.tvLike.text = this.context.getString(R.string.lbl_admire_like)
                dialog.dismiss()
            }

        }

        // The same balance check applies to "admire_more".
        llAdmireMore.setOnClickListener {
            if ((PreferenceHelper.myNotes)?.toInt()!! <= 0) {
                this.context.startActivity(Intent(this.context, PurchaseNoteActivity::class.java))
            } else {
                this.strAdmireType = "admire_more"
                this.tvLike.text = this.context.getString(R.string.lbl_admire_more_like)
                dialog.dismiss()
            }

        }

        tvClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Stores the profile, rebuilds the pager, and then sets the like labels for the first page.
     */
    fun setProfileDetails(userDetails: DiscoverDetails, mActivity: BaseActivity?) {
        this.userProfileDetails = userDetails
        setUserData(mActivity)
        showLikeLatterLabel()
    }

    fun setViewModel(viewModel: DiscoverVM?) {
        // A card bound again to the same model keeps its observers, so they are attached once.
        if (viewModel === this.viewModel) return
        // A null argument leaves any existing model in place and attaches no observers.
        if (viewModel != null) {
            this.viewModel = viewModel
        }

        // When a saved reaction reports success, the adapter is refreshed so the pages show the
        // new reaction state.
        viewModel?.reactionStatus?.observeForever {
            if (viewModel.reactionStatus.value?.success!!) {
                this.summaryAdapter.notifyDataSetChanged()
            }
        }
        // A value with a non-empty user_id means a like-back produced a match, so the match dialog
        // opens for that user.
        viewModel?.isLikeBack?.observeForever {
            if (viewModel.isLikeBack.value?.user_id?.isNotEmpty()!!) {
                this.showLikeBackDialog(it)
            }
        }
    }

    /**
     * Returns the video view last looked up by the mute handlers, or null if none has been found
     * yet.
     */
    fun setVideoView(): MyCustomVideoView? {
        return videoView
    }

    /**
     * Only the like-profile call swipes the card away; results from any other API name are
     * ignored.
     */
    override fun onSuccess(mObject: Any?, apiName: String) {
        if (apiName == "api/v1/user/profile/like-profile") {
            this.viewModel?.swipeDislikeProfile(this)
        }
    }

}
