/*
 * Pages through a user's profile in a ViewPager with a circle indicator, and acts as the
 * InterfaceShowDialog callback handed to ProfileSummaryAdapter and ViewPhotoAdapter.
 * setProfileDetails stores the profile, rebuilds the adapter and reopens the page saved in
 * PreferenceHelper, which onPageSelected keeps current. Video pages are found by the tags "mute_N"
 * and "video_N": on scroll-state changes or onStopAudioVideo, the checkbox is checked and the
 * video muted. onViewPhotoActivity opens a photo dialog with its own pager, and closing it moves
 * the profile pager to the photo last shown.
 */
package com.bribeno.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.extensions.onPageScrollStateChanged
import com.bribeno.android.extensions.onPageSelected
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.ViewPhotoAdapter
import com.bribeno.android.ui.profile.adapters.ProfileSummaryAdapter
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.ui.profile.models.UserProfile

/**
 * View that shows the profile details of a user in a pager.
 */
class VirtueProfileView : RelativeLayout, InterfaceShowDialog {

    /**
     * Created anew on each setUserData call, with this view as its dialog callback.
     */
    private lateinit var summaryAdapter: ProfileSummaryAdapter
    /**
     * Stays an empty UserProfile until setProfileDetails replaces it.
     */
    private var userProfileDetails: UserProfile = UserProfile()
    private lateinit var mViewPager: ViewPager
    private lateinit var mCirclePageIndicator: CirclePageIndicator
    private var isAllowAction = false
    /**
     * Public, and reassigned to the video on whichever page was muted most recently, by any of the
     * three muting paths.
     */
    lateinit var videoView: MyCustomVideoView
    /**
     * Assigned only by onViewPhotoActivity, so onGetCurrentPage and the close button rely on that
     * call having run.
     */
    private lateinit var mDialogPhoto: CustomDialog

    /**
     * Each constructor inflates the same layout with no parent, adds it as a child and then runs
     * initializeViews, which must come before any other method because it sets the lateinit pager
     * and indicator.
     */
    constructor(context: Context?) : super(context) {
        val view = View.inflate(context, R.layout.fragment_view_profile, null)
        addView(view)
        initializeViews(view)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val view = View.inflate(context, R.layout.fragment_view_profile, null)
        addView(view)
        initializeViews(view)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = View.inflate(context, R.layout.fragment_view_profile, null)
        addView(view)
        initializeViews(view)
    }

    /**
     * Initialized layout views.
     */
    private fun initializeViews(itemView: View) {
        mViewPager = itemView.findViewById(R.id.f_discover_vp)
        mCirclePageIndicator = itemView.findViewById(R.id.f_discover_circle_indicator)
        mCirclePageIndicator.setRadius(17f)

        // Saves every selected page so setUserData can reopen it later.
        mViewPager.onPageSelected { position -> PreferenceHelper.profileLastPage = position }

        mViewPager.onPageScrollStateChanged {
            try {
                // The current page is muted on each scroll-state change, so a swipe silences the
                // page it leaves.
                val position = mViewPager.currentItem
                // The tag is built from the page index: page 2 gives "mute_2" and "video_2". If no
                // view has the tag, the cast of null fails and the catch only logs it.
                val cb = mViewPager.findViewWithTag<View>("mute_$position") as CheckBox
                cb.isChecked = true
                videoView = mViewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
                videoView.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets user profile data.
     */
    private fun setUserData() {
        // A new adapter replaces the old one, so the pager and indicator are rebound to it.
        summaryAdapter = ProfileSummaryAdapter(this.context, userProfileDetails, this)
        mViewPager.adapter = summaryAdapter
        mCirclePageIndicator.setViewPager(mViewPager)
        try {
            // One stored page is shared by every profile shown, not kept per user.
            mViewPager.currentItem = PreferenceHelper.profileLastPage
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the new user details.
     */
    fun setProfileDetails(userProfileDetails: UserProfile, isAllowAction: Boolean) {
        this.userProfileDetails = userProfileDetails
        this.isAllowAction = isAllowAction
        // Both fields are set before setUserData, which reads userProfileDetails.
        setUserData()
    }

    /**
     * Shows the photos in a dialog, starting at the given position.
     */
    override fun onViewPhotoActivity(context: Context?, imageDetails: ArrayList<ImageListModel>, pos: Int, isShow: Boolean) {
        // A new dialog is built on every call and replaces the reference any earlier one held.
        mDialogPhoto = CustomDialog(context, true)
        mDialogPhoto.setContentView(R.layout.dialog_view_photo)
        val ivClose = mDialogPhoto.findViewById<View>(R.id.ivClose) as ImageView
        val viewPager = mDialogPhoto.findViewById<View>(R.id.viewPager) as ViewPager
        val circleIndicator = mDialogPhoto.findViewById<View>(R.id.circleIndicator) as CirclePageIndicator
        mDialogPhoto.showDialog()
        // With a null context no adapter is set and the dialog pager stays empty.
        viewPager.adapter = context?.let { ViewPhotoAdapter(it, imageDetails, false, this) }
        circleIndicator.setViewPager(viewPager)
        circleIndicator.setRadius(17f)
        // This muting matches the profile pager's but searches the dialog's pages, so videoView
        // then points at a dialog video.
        viewPager.onPageScrollStateChanged {
            try {
                val position = viewPager.currentItem
                val cb = viewPager.findViewWithTag<View>("mute_$position") as CheckBox
                cb.isChecked = true
                videoView = viewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
                videoView.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The start page is applied only after the adapter and indicator are attached.
        viewPager.currentItem = pos
        ivClose.setOnClickListener {
            // Closing on photo 3 also moves the profile pager to page 3.
            mViewPager.currentItem = viewPager.currentItem
            mDialogPhoto.cancel()
        }
    }

    /**
     * Mutes the video on the given page.
     * @param position This is the current page in pager view.
     */
    override fun onStopAudioVideo(position: Int) {
        try {
            // Searches only the profile pager, not the photo dialog's pager.
            val cb = mViewPager.findViewWithTag<View>("mute_$position") as CheckBox
            cb.isChecked = true
            videoView = mViewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
            videoView.setAudioMute(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Moves the profile pager to the given page and closes the photo dialog.
     */
    override fun onGetCurrentPage(pos: Int) {
        // Reads the lateinit dialog, so calling this before onViewPhotoActivity throws.
        mViewPager.currentItem = pos
        mDialogPhoto.cancel()
    }

    /**
     * On Like Bio Dialog Show. Does nothing here.
     */
    override fun onLikeBioDialogShow(summaryModel: SummaryListModel) {
    }

    /**
     * On Like Photo Dialog Show. Does nothing here.
     */
    override fun onLikePhotoDialogShow(imageModel: ImageListModel) {
    }
}
