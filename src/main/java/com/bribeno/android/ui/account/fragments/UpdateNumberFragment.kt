/*
 * Collects a phone number, validates it and asks the view model to send an OTP to the country code
 * plus the trimmed number. Three LiveData observers drive the screen: loading toggles the progress
 * bar, a non-empty error re-enables Next and shows a red snackbar, and a successful response
 * navigates to the OTP screen with the full number. The Next click must run before a success
 * response arrives, since that observer reads the number the click stores.
 */
package com.bribeno.android.ui.account.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.account.viewmodels.UpdateNumberViewModel
import com.bribeno.android.utils.Validator
import kotlinx.android.synthetic.main.fragment_update_number.view.*

class UpdateNumberFragment : Fragment() {

    private lateinit var mActivity: BaseActivity
    private lateinit var authenticationViewModel: UpdateNumberViewModel
    // Set only in the Next click handler; being lateinit, reading it before any click throws.
    private lateinit var mStringNumber: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment has no activity or its host is not a BaseActivity.
        mActivity = (activity as BaseActivity?)!!
        authenticationViewModel = ViewModelProvider(this)[UpdateNumberViewModel::class.java]
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop when this view is destroyed even
        // if the fragment lives on.
        observeLiveData()
        requireView().tvNext.setOnClickListener {
            mStringNumber = requireView().etMobile.text.toString().trim()
            mActivity.hideKeyboard(requireView().etMobile)
            if (Validator.isValidPhoneNumber(requireView().etMobile)) {
                // Disabled to block repeat sends while a request is pending; only the error
                // observer turns it back on.
                requireView().tvNext.isEnabled = false
                // For example, code "+44" and input "7700900123" send "+447700900123".
                authenticationViewModel.sendOTP(requireView().etCode.selectedCountryCodeWithPlus + mStringNumber)
            }
        }
    }

    private fun observeLiveData() {
        authenticationViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            requireView().pBLoading.visibility = if (it) VISIBLE else INVISIBLE
        })

        authenticationViewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) {
                requireView().tvNext.isEnabled = true
                Validator.showSnackBarAlert(mActivity, requireView().tvNext, it, R.color.colorRed)
            }
        })

        authenticationViewModel.responseData.observe(viewLifecycleOwner, Observer {
            if (it.success) {
                val bundle = Bundle()
                // This key must match the one VerifyOtpFragment reads its number from.
                bundle.putString("bundle_number", requireView().etCode.selectedCountryCodeWithPlus + mStringNumber)

                findNavController().navigate(
                    R.id.action_nav_login_to_navigation_otp,
                    bundle
                )

                authenticationViewModel.refuseLoginSuccess()
            }
        })
    }
}
