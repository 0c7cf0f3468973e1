/*
 * Shows a profile screen: it inflates the virtue profile layout and passes the hosting
 * BaseActivity's userProfile to VirtueProfileView with false as the second argument.
 */
package com.bribeno.android.ui.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.views.VirtueProfileView

class ViewProfileFragment : Fragment() {
    private lateinit var mActivity: BaseActivity

    private lateinit var profileViewModel: ProfileViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws ClassCastException unless the host activity is a BaseActivity.
        mActivity = activity as BaseActivity
        // The ViewModel is scoped to this fragment, so it lasts across configuration changes of
        // this screen only.
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        return inflater.inflate(R.layout.view_virtue_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val virtueProfileView = view.findViewById<VirtueProfileView>(R.id.virtueProfileView)
        // The profile is read from the activity when the view is created.
        virtueProfileView.setProfileDetails(mActivity.userProfile, false)

    }
}
