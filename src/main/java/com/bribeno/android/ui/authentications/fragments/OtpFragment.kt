/*
 * Shows the number a one-time code was sent to, checks a six-digit code as soon as it is entered,
 * and lets the user resend the code or go back to edit the number. The mobile number and type come
 * from fragment arguments. The stored user id is added, and they go to OtpViewModel for checking
 * and to LoginViewModel for resending. Observers set up in onViewCreated turn each view model's
 * loading, error and response data into the progress bar, snackbar alerts and navigation.
 */
package com.bribeno.android.ui.authentications.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.models.LoginUser
import com.bribeno.android.ui.authentications.viewmodels.LoginViewModel
import com.bribeno.android.ui.authentications.viewmodels.OtpViewModel
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.PinView

class OtpFragment : Fragment() {

    private lateinit var otpViewModel: OtpViewModel
    private lateinit var resendViewModel: LoginViewModel
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mTextViewNumber: TextView
    private lateinit var mPinView: PinView
    private lateinit var mActivity: BaseActivity
    private lateinit var mStringMobile: String
    private lateinit var mStringType: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
        otpViewModel = ViewModelProvider(this).get(OtpViewModel::class.java)
        resendViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_otp, container, false)
        mProgressBar = view.findViewById(R.id.f_otp_pb)
        mTextViewNumber = view.findViewById(R.id.f_otp_tv_sent_to)
        mPinView = view.findViewById(R.id.f_otp_pin)
        // If the arguments are missing, both values become empty strings, and verify and resend
        // requests are still sent with them.
        mStringMobile = arguments?.getString("bundle_number") ?: ""
        mStringType = arguments?.getString("bundle_type") ?: ""
        mTextViewNumber.text = getString(R.string.lbl_sent_to, mStringMobile)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLiveData()
        observeResendOtpLiveData()
        requireView().findViewById<TextView>(R.id.f_otp_tv_edit).setOnClickListener {
            mActivity.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.f_otp_tv_resend).setOnClickListener {
            mActivity.hideKeyboard(
                requireView().findViewById(R.id.f_otp_tv_resend)
            )
            // The stored user id is converted to text before being sent with the type from the
            // arguments.
            resendViewModel.reSendOTP(mStringType, PreferenceHelper.userId.toString())
        }
        mPinView.setPinViewEventListener { pinView, b ->
            // Verify as soon as all six digits have been entered
            if(pinView.pinLength == 6) {
                mActivity.hideKeyboard(mPinView)
                // The entered code is sent together with the stored device token.
                otpViewModel.verifyOTP(mStringType, PreferenceHelper.userId.toString(), pinView.value, PreferenceHelper.deviceToken)
            }
        }
    }

    private fun observeLiveData() {
        otpViewModel.isLoading.observe(viewLifecycleOwner, {
            mProgressBar.visibility = if (it) View.VISIBLE else View.INVISIBLE
        })
        otpViewModel.errorMessage.observe(viewLifecycleOwner, {
            // An empty message shows no alert.
            if (it.length > 0) {
                Validator.showSnackBarAlert(mActivity, mPinView, it, R.color.colorRed)
            }
        })
        otpViewModel.responseData.observe(viewLifecycleOwner, {
            // A response counts as verified only when user_id is non-empty. A user with no
            // email_id is sent to the email screen first.
            if (it.user_id.length > 0) {
                if (it.email_id.length == 0) {
                    findNavController().navigate(R.id.action_nav_otp_to_navigation_email)
                    // This is called only on the email branch, after navigating, to tell the view
                    // model that the success has been handled.
                    otpViewModel.refuseOTPSuccess()
                } else {
                    // Finishing the current activity before starting MainActivity means pressing
                    // back from MainActivity does not return to this screen.
                    mActivity.finish()
                    startActivity(Intent(mActivity,MainActivity::class.java))
                }
            }
        })
    }

    private fun observeResendOtpLiveData() {
        resendViewModel.isLoading.observe(viewLifecycleOwner, {
            mProgressBar.visibility = if (it) View.VISIBLE else View.INVISIBLE
            // The resend link stays disabled while a request is loading, so repeated taps cannot
            // start overlapping resends.
            requireView().findViewById<TextView>(R.id.f_otp_tv_resend).isEnabled = !it
        })
        resendViewModel.errorMessage.observe(viewLifecycleOwner, {
            if (it.length > 0) {
                Validator.showSnackBarAlert(mActivity, mPinView, it, R.color.colorRed)
            }
        })
        resendViewModel.responseData.observe(viewLifecycleOwner, {
            // The link is re-enabled on any response, even one with an empty user_id.
            requireView().findViewById<TextView>(R.id.f_otp_tv_resend).isEnabled = true
            if (it.user_id.length > 0) {
                // A successful resend is handed back to the view model once observed.
                resendViewModel.refuseLoginSuccess()
            }
        })
    }
}
