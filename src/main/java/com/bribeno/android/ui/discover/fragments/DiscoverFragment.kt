package com.bribeno.android.ui.discover.fragments

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.base.BaseFragment
import com.bribeno.android.interfaces.APICallback
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.TutorialAdapter
import com.bribeno.android.ui.discover.models.DiscoveryListModel
import com.bribeno.android.ui.discover.viewmodels.DiscoverVM
import com.bribeno.android.views.CirclePageIndicator
import com.bribeno.android.views.TutorialDialog
import com.google.android.gms.location.LocationServices

/**
 * The navigation_discover tab: hosts DiscoverVM's one-card deck (DiscoverAdapter of DiscoveryViews).
 */
class DiscoverFragment : BaseFragment<DiscoverVM>(R.layout.fragment_discover_list), APICallback,
    InterfacePermissionRequestAllow {

    /**
     * Scoped to this fragment, so the deck survives configuration changes.
     */
    override fun buildViewModel(): DiscoverVM = ViewModelProvider(this).get(DiscoverVM::class.java)

    override fun initViews() {
        setBaseViewModel(viewModel, true)
        viewModel.discoverAdapter.setBaseActivity(mActivity, viewModel)
        val rcvDiscover = requireView().findViewById<RecyclerView>(R.id.rcvDiscover)
        rcvDiscover.layoutManager = LinearLayoutManager(mActivity)
        rcvDiscover.adapter = viewModel.discoverAdapter
        // With location already allowed the deck waits for the last known fix; otherwise it loads
        // with the stored coordinates at once.
        if (mActivity.checkLocationPermissions(this)) onAllowPermission()
        else viewModel.getDiscoverList(this)
        // The tutorial shows on every open while the flag stays set.
        if (PreferenceHelper.isDiscoverTutorial) showTutorialDialog()
        // Passing takes the card on show away, so there must be one.
        requireView().findViewById<View>(R.id.tvPass).setOnClickListener {
            if (viewModel.discoverAdapter.itemCount > 0) viewModel.swipeDislikeProfile(this)
        }
        requireView().findViewById<View>(R.id.tvReset).setOnClickListener { viewModel.resetDiscoverList(this) }
        requireView().findViewById<View>(R.id.tvMoreLikes).setOnClickListener { viewModel.getMoreLikes(this) }
    }

    override fun initLiveDataObservers() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (it) View.VISIBLE else View.GONE
        })
        // The out-of-likes panel follows this flag alone, apart from the empty panel set in
        // onSuccess.
        viewModel.isOutOfLikeStatus.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.llOutOfLikes).visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    override fun onAllowPermission() {
        // A null lastLocation means no recent fix. The stored coordinates then stay in use.
        LocationServices.getFusedLocationProviderClient(mActivity).lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                PreferenceHelper.currentLatitude = location.latitude.toString()
                PreferenceHelper.currentLongitude = location.longitude.toString()
            }
            // A grant that comes after the first load only keeps the fix for the next one, so the
            // deck is not filled twice.
            if (viewModel.discoverAdapter.itemCount == 0) viewModel.getDiscoverList(this)
        }
    }

    /**
     * The deck moves on by itself in DiscoverVM; the tab only shows the empty panel (with its reset)
     * when a load brings no profiles and likes are not out.
     */
    override fun onSuccess(mObject: Any?, apiName: String) {
        // Other endpoints answering this callback leave the empty panel as it is.
        if (apiName == "api/v1/user/premium/user-list") {
            // The cast holds only for this path's answer.
            val model = mObject as DiscoveryListModel
            requireView().findViewById<View>(R.id.llEmpty).visibility =
                if (model.user_detail_list.isEmpty() && !model.diduct_notes) View.VISIBLE else View.GONE
        }
    }

    private fun showTutorialDialog() {
        // Not cancelable, so the tutorial is closed from its own controls.
        val dialog = TutorialDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_tutorial_discover)
        val viewPager = dialog.findViewById(R.id.viewPager) as ViewPager
        val circleIndicator = dialog.findViewById(R.id.circleIndicator) as CirclePageIndicator
        viewPager.adapter = TutorialAdapter(mActivity, arrayListOf(R.drawable.tutorial_discover_1), dialog, "discover", viewPager)
        circleIndicator.setViewPager(viewPager)
        circleIndicator.radius = 15f
        dialog.showDialog()
    }
}
