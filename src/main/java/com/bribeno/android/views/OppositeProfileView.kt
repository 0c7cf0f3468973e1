/*
 * A RelativeLayout that inflates a profile layout, shows the profile's pages in a ViewPager and
 * serves as the InterfaceShowDialog callback for the pager adapters. setProfileDetails stores the
 * details and rebuilds the adapter, so it must run before setCurrentView can look up real ids.
 * Pages are found by the tags "mute_N" and "video_N", where N is the page index. On a scroll-state
 * change or onStopAudioVideo, the code ticks that mute box and mutes that video.
 * onViewPhotoActivity opens a photo dialog with its own pager. Closing the dialog or calling
 * onGetCurrentPage moves the main pager and cancels the dialog.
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
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.onPageScrollStateChanged
import com.bribeno.android.interfaces.InterfaceShowDialog
import com.bribeno.android.ui.commons.adapters.ViewPhotoAdapter
import com.bribeno.android.ui.discover.adatpters.DiscoverSummaryAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.profile.models.ImageListModel
import com.bribeno.android.ui.profile.models.SummaryListModel

class OppositeProfileView : RelativeLayout, InterfaceShowDialog {

    private lateinit var pageIndicator: CirclePageIndicator
    private lateinit var summaryAdapter: DiscoverSummaryAdapter
    private lateinit var mViewPager: ViewPager
    private lateinit var videoView: MyCustomVideoView
    private lateinit var mDialogPhoto: CustomDialog
    /**
     * Holds a default instance until setProfileDetails replaces it, so setCurrentView can read it
     * even before any data arrives.
     */
    private var userProfileDetails: DiscoverDetails = DiscoverDetails()


    /**
     * Each constructor differs only in its super call: it inflates the same layout with no root,
     * adds it as the only child and binds the pager.
     */
    constructor(context: Context?) : super(context) {
        val view = inflate(getContext(), R.layout.fragment_view_profile, null)
        this.addView(view)
        initializeViews(view)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val view = inflate(getContext(), R.layout.fragment_view_profile, null)
        this.addView(view)
        initializeViews(view)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val view = inflate(getContext(), R.layout.fragment_view_profile, null)
        this.addView(view)
        initializeViews(view)
    }


    private fun initializeViews(view: View) {
        mViewPager = view.findViewById(R.id.f_discover_vp)
        pageIndicator = view.findViewById(R.id.f_discover_circle_indicator)
        pageIndicator.radius = 17f

        // Mute the video of the current page whenever scrolling changes state, so a swipe
        // silences the page it leaves
        mViewPager.onPageScrollStateChanged {
            try {
                // The safe cast leaves muteBox null when the tag is missing, while the hard cast
                // below throws and is caught, leaving the video untouched.
                val muteBox = mViewPager.findViewWithTag<View>("mute_${mViewPager.currentItem}") as? CheckBox
                muteBox?.isChecked = true
                videoView = mViewPager.findViewWithTag<View>("video_${mViewPager.currentItem}") as MyCustomVideoView
                videoView.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setUserData(mActivity: BaseActivity?) {
        // Passes this view as the callback the adapter calls back into, and each call replaces the
        // previous adapter.
        summaryAdapter = DiscoverSummaryAdapter(mActivity, userProfileDetails, false, this)
        mViewPager.adapter = summaryAdapter
        pageIndicator.setViewPager(mViewPager)
    }

    fun setProfileDetails(userProfileDetails: DiscoverDetails, mActivity: BaseActivity?) {
        this.userProfileDetails = userProfileDetails
        setUserData(mActivity)
    }

    override fun onLikePhotoDialogShow(imageModel: ImageListModel) {
        TODO("not implemented")
    }

    override fun onPhotoReactionClick(id: String, type: String, view: ImageView, pos: Int) {

    }

    override fun onLikeBioDialogShow(summaryModel: SummaryListModel) {
        TODO("Not yet implemented")
    }

    override fun onViewPhotoActivity(context: Context?, imageDetails: ArrayList<ImageListModel>, pos: Int, isShow: Boolean) {
        // A fresh dialog is built on every call and overwrites mDialogPhoto, so later cancels
        // reach only the newest one.
        mDialogPhoto = CustomDialog(context, true)
        mDialogPhoto.setContentView(R.layout.dialog_view_photo)
        val cancelBtn = mDialogPhoto.findViewById<View>(R.id.ivClose) as ImageView
        val vp = mDialogPhoto.findViewById<View>(R.id.viewPager) as ViewPager
        val pageIndicator = mDialogPhoto.findViewById<View>(R.id.circleIndicator) as CirclePageIndicator
        mDialogPhoto.showDialog()
        // A null context leaves the adapter null, so the dialog pager has no pages.
        vp.adapter = context?.let { ViewPhotoAdapter(it, imageDetails, false, this) }
        pageIndicator.setViewPager(vp)
        pageIndicator.radius = 17f
        vp.currentItem = pos

        vp.onPageScrollStateChanged {
            try {
                (vp.findViewWithTag<View>("mute_${vp.currentItem}") as CheckBox).isChecked = true
                videoView = vp.findViewWithTag<View>("video_${vp.currentItem}") as MyCustomVideoView
                videoView.setAudioMute(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Keep the profile pager in sync with the photo the dialog was closed on
        cancelBtn.setOnClickListener {
            mViewPager.currentItem = vp.currentItem
            mDialogPhoto.cancel()
        }
    }

    /**
     * mDialogPhoto must already be set by onViewPhotoActivity; otherwise the lateinit read throws.
     */
    override fun onGetCurrentPage(pos: Int) {
        mViewPager.currentItem = pos
        mDialogPhoto.cancel()
    }

    /**
     * position must match the index the adapter used in its tags, or the lookup fails and the
     * exception is only printed.
     */
    override fun onStopAudioVideo(position: Int) {
        try {
            (mViewPager.findViewWithTag<View>("mute_$position") as CheckBox).isChecked = true
            videoView = mViewPager.findViewWithTag<View>("video_$position") as MyCustomVideoView
            videoView.setAudioMute(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every matching id sets the page, so with duplicates the last match wins, and with no match
     * the pager stays put. For example, photo ids [a, b, c] with contentID "b" select page 1.
     */
    fun setCurrentView(contentID: String?, type: String?) {
        when {
            type == "bio" -> {
                userProfileDetails.summary_details.forEachIndexed { index, listModel ->
                    if (listModel.summary_id == contentID) {
                        mViewPager.currentItem = index
                    }
                }
            }
            type == "photo" -> {
                userProfileDetails.image_details.forEachIndexed { index, listModel ->
                    if (listModel.image_id == contentID) {
                        mViewPager.currentItem = index
                    }
                }
            }
            else -> {
                // Any other type, including null, lands on the about page, which the pager puts
                // after the longer of the photo and bio lists.
                mViewPager.currentItem = maxOf(userProfileDetails.image_details.size, userProfileDetails.summary_details.size)
            }
        }
    }
}
