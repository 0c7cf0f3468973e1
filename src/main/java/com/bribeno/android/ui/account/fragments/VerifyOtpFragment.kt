/*
 * Shows the full phone number passed in by the number screen and lets the user resend the OTP or
 * verify a six-digit code through the view model. Loading toggles the progress bar. A non-empty
 * error shows a red snackbar and then calls refuseOTPSuccess. A successful response saves the
 * number to PreferenceHelper and finishes the hosting activity, ending the flow.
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
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.account.viewmodels.OtpViewModel
import com.bribeno.android.utils.Validator
import kotlinx.android.synthetic.main.fragment_verify_otp.view.*

class VerifyOtpFragment : Fragment() {

    private lateinit var mActivity: BaseActivity
    private lateinit var otpViewModel: OtpViewModel
    private lateinit var mStringMobile: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mActivity = (activity as BaseActivity?)!!
        otpViewModel = ViewModelProvider(this)[OtpViewModel::class.java]
        val viewRoot = inflater.inflate(R.layout.fragment_verify_otp, container, false)

        // A missing argument leaves an empty string, which is then shown and passed unchanged to
        // resend and verify.
        mStringMobile = arguments?.getString("bundle_number") ?: ""
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the label's format argument with the number, e.g. "+447700900123".
        requireView().tvSendTo.text = getString(R.string.lbl_sent_to, mStringMobile)

        observeLiveData()

        requireView().tvEdit.setOnClickListener {
            // Delegates to the activity's back handling, leaving this screen without verifying.
            mActivity.onBackPressed()
        }

        requireView().tvResend.setOnClickListener {
            mActivity.hideKeyboard(requireView().tvResend)
            otpViewModel.reSendOTP(mStringMobile)
        }

        requireView().pinOtp.setPinViewEventListener { pinView, _ ->
            // Verify once all six digits are entered
            if (pinView.pinLength == 6) {
                mActivity.hideKeyboard(requireView().pinOtp)
                otpViewModel.verifyOTP(mStringMobile, pinView.value)
            }
        }
    }


    private fun observeLiveData() {
        otpViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            requireView().pbLoading.visibility = if (it) VISIBLE else INVISIBLE
        })
        otpViewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) {
                Validator.showSnackBarAlert(mActivity, requireView().pinOtp, it, R.color.colorRed)
                // Called only after a non-empty message has been shown in the snackbar.
                otpViewModel.refuseOTPSuccess()
            }
        })

        otpViewModel.responseData.observe(viewLifecycleOwner, Observer {
            if (it.success) {
                // Saved before finish so the stored number is in place once the activity closes.
                PreferenceHelper.mobile = mStringMobile
                mActivity.finish()
            }
        })
    }
}
