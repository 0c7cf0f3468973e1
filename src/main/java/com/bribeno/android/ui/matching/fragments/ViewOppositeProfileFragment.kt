/*
 * Shows another user's profile from the arguments bundle. The bundle carries a DiscoverDetails and
 * an optional content id and type, and once the view exists these are passed to the
 * OppositeProfileView: first the details, then the content selection.
 */
package com.bribeno.android.ui.matching.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.views.OppositeProfileView

class ViewOppositeProfileFragment : Fragment() {
    private lateinit var mActivity: BaseActivity
    private lateinit var profileViewModel: ProfileViewModel
    private var userDetails = DiscoverDetails()
    private var contentID: String? = ""
    private var contentType: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mActivity = activity as BaseActivity
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        return inflater.inflate(R.layout.view_opposite_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "user_data" argument is required: if it or the whole bundle is missing, the non-null
        // cast throws. contentId and contentType may be null.
        userDetails = arguments?.getSerializable("user_data") as DiscoverDetails
        contentID = arguments?.getString("contentId")
        contentType = arguments?.getString("contentType")
        // The profile details are set before the current content view is chosen.
        requireView().findViewById<OppositeProfileView>(R.id.virtueProfileView)
            .setProfileDetails(userDetails, mActivity)
        requireView().findViewById<OppositeProfileView>(R.id.virtueProfileView)
            .setCurrentView(contentID, contentType)
    }
}
