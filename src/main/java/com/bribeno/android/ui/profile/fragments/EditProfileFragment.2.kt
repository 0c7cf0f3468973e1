package com.bribeno.android.ui.profile.fragments

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.profile.activities.AnthemActivity
import com.bribeno.android.ui.profile.adapters.PhotoListAdapter
import com.bribeno.android.ui.profile.adapters.PromptListAdapter
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.views.player.AudioListObserver

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {

    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var mActivity: BaseActivity
    private lateinit var mRecyclerViewPhotos: RecyclerView
    private lateinit var mRecyclerViewSummary: RecyclerView
    private val REQUEST_CODE_BASIC_INFO = 123
    private lateinit var summaryAdapter: PromptListAdapter
    private lateinit var photoListAdapter: PhotoListAdapter

    private fun onRemoveAboutMeClick(v: View) {
        profileViewModel.removeAboutMe()
    }

    private fun onStarSignClick(v: View) {
        showListDialog(getString(R.string.lbl_star_sign), "star_sign", true, view!!.findViewById(R.id.tvStarSign) as TextView, mActivity.userProfile.personal_details.star_sign_visibility)
    }

    private fun onPoliticsClick(v: View) {
        showListDialog(getString(R.string.lbl_politics), "politics", true, view!!.findViewById(R.id.tvPolitics) as TextView, mActivity.userProfile.personal_details.politics_visibility)
    }

    private fun onAnthemClick(v: View) {
        val intent = Intent(mActivity, AnthemActivity::class.java)
        // A later putExtra with the same key replaces this value, so AnthemActivity receives the
        // song id from mActivity.userProfile. The !! still throws if profileInfo has no value yet.
        intent.putExtra("song_id", profileViewModel.profileInfo.value!!.anthem_song.song_id)
        intent.putExtra("song_id", mActivity.userProfile.anthem_song.song_id)
        startActivityForResult(intent, REQUEST_CODE_BASIC_INFO)
    }

    private fun onAnthemEditClick(v: View) {
        val intent = Intent(mActivity, AnthemActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_BASIC_INFO)
    }

    private fun onAboutMeClick(v: View) {
        // The dialog opens only if the permission is already granted. Otherwise the permission
        // callback interface this fragment implements takes over.
        if (mActivity.checkStoragePermissions(this)) {
            showAddAboutMeDialog()
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * not duplicated when the view is recreated.
     */
    private fun getUserProfile() {
        profileViewModel.profileInfo.observe(viewLifecycleOwner) {
            if (it.success) {
                mActivity.userProfile = it
                setProfileData()
            }
        }
        profileViewModel.orderResponse.observe(viewLifecycleOwner) {
            if (it.success) {
                PreferenceHelper.setProfilePicture(it.default_profile_picture)
            }
        }
        // The loading flag hides the content and shows the progress bar. When loading ends, the
        // bar is removed from layout with GONE.
        profileViewModel.isLoading().observe(viewLifecycleOwner) {
            (view?.findViewById<View>(R.id.scrollView) as NestedScrollView).visibility =
                if (it) View.INVISIBLE else View.VISIBLE
            (view?.findViewById<View>(R.id.progressLoading) as ProgressBar).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        profileViewModel.tokenExpired.observe(viewLifecycleOwner) {
            // Any non-empty value shows the expired-session dialog. An empty value is ignored.
            if (it.isNotEmpty()) {
                mActivity.showExpiredDialog()
            }
        }
        profileViewModel.deleteResponseData.observe(viewLifecycleOwner) {
            if (it.success) {
                // After a delete, the profile is fetched again so the screen shows the server
                // state. Results arrive through the observers here.
                profileViewModel.getProfileDetails(false)
            }
        }
        profileViewModel.refreshData.observe(viewLifecycleOwner) {
            if (it.success) {
                mActivity.userProfile = it
                // Reads the same value as it, so total_answer comes from the response just
                // delivered.
                setIceBreakersRequire(profileViewModel.refreshData.value!!.total_answer)
                setAboutMe()
                setBasicInfo(it.personal_details)
            }
        }
        profileViewModel.deleteAboutMeData.observe(viewLifecycleOwner) {
            // Views are switched before the refetch so the About Me block hides at once instead of
            // waiting for the reload.
            if (it.success) {
                (view?.findViewById<View>(R.id.rlAboutMe) as RelativeLayout).visibility = View.GONE
                (view?.findViewById<View>(R.id.tvAddAboutMe) as TextView).visibility = View.VISIBLE
                profileViewModel.getProfileDetails(false)
            }
        }
    }

    private fun setProfileData() {
        setBasicInfo(mActivity.userProfile.personal_details)
        setIceBreakersRequire(mActivity.userProfile.total_answer)
        setSummaryList()
        setAnthem()
        setAboutMe()
    }

    private fun setSummaryList() {


        // This runs on every profile update, so the audio observer may be registered on this
        // lifecycle more than once.
        AudioListObserver.getInstance().registerLifecycle(lifecycle);


        val mRecyclerViewDragDropManagerPhoto = RecyclerViewDragDropManager()
        val mRecyclerViewDragDropManagerSummary = RecyclerViewDragDropManager()

        // Dragging starts only on long press, so a plain swipe over an item still scrolls the
        // page.
        mRecyclerViewDragDropManagerPhoto.setInitiateOnLongPress(true)
        mRecyclerViewDragDropManagerPhoto.setInitiateOnMove(false)

        mRecyclerViewDragDropManagerSummary.setInitiateOnLongPress(true)
        mRecyclerViewDragDropManagerSummary.setInitiateOnMove(false)

        photoListAdapter = PhotoListAdapter(mActivity.userProfile, mActivity, profileViewModel)
        // Stable ids must be set before the adapter is wrapped and attached, because the drag-drop
        // wrapper relies on them to track items while they move.
        photoListAdapter.setHasStableIds(true)
        summaryAdapter = PromptListAdapter(mActivity.userProfile, mActivity, profileViewModel)
        summaryAdapter.setHasStableIds(true)

        // The wrapped adapters, not the raw ones, must go to the RecyclerViews, or dragging has no
        // effect. Each list has its own manager, since one manager attaches to one RecyclerView.
        val mWrappedAdapter =
            mRecyclerViewDragDropManagerPhoto.createWrappedAdapter(photoListAdapter)
        val myItemAdapter =
            mRecyclerViewDragDropManagerSummary.createWrappedAdapter(summaryAdapter)

        val animator: GeneralItemAnimator = DraggableItemAnimator() // DraggableItemAnimator is supplied by library


        // Photos are laid out in a grid of three columns. For example, six photos fill two rows.
        mRecyclerViewPhotos.layoutManager = GridLayoutManager(context, 3)
        mRecyclerViewPhotos.adapter = mWrappedAdapter
        // Attach only after the adapter and layout manager are set, because the manager hooks
        // touch handling on the view as it is configured.
        mRecyclerViewDragDropManagerPhoto.attachRecyclerView(mRecyclerViewPhotos)
        // Nested scrolling is off so the outer NestedScrollView scrolls the whole page instead of
        // each list scrolling separately.
        mRecyclerViewPhotos.isNestedScrollingEnabled = false

        mRecyclerViewSummary.layoutManager = LinearLayoutManager(mActivity)
        mRecyclerViewSummary.adapter = myItemAdapter
        mRecyclerViewSummary.itemAnimator = animator
        mRecyclerViewDragDropManagerSummary.attachRecyclerView(mRecyclerViewSummary)
        mRecyclerViewSummary.isNestedScrollingEnabled = false

    }

}
