/*
 * Runs the first screen of the auth graph and offers two ways in. A mobile number is validated,
 * prefixed with the picker's country code and sent to LoginViewModel. A non-empty user_id in the
 * reply leads to the OTP step, carrying the number and type "mobile". The Facebook path logs in
 * through the Facebook SDK, stores the id and token, reads name, email and id from the Graph "me"
 * request and passes them to FacebookViewModel. The LoginUser from that reply picks the email step
 * or MainActivity. Both view models share one spinner and one red error snackbar.
 */
package com.bribeno.android.ui.authentications.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.models.LoginUser
import com.bribeno.android.ui.authentications.viewmodels.FacebookViewModel
import com.bribeno.android.ui.authentications.viewmodels.LoginViewModel
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.utils.Validator
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.hbb20.CountryCodePicker
import org.json.JSONObject

/**
 * Start of the auth graph: sends the OTP for a mobile number, or signs in with Facebook.
 */
class AuthenticationFragment : Fragment() {

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var facebookViewModel: FacebookViewModel
    private lateinit var mActivity: BaseActivity
    /**
     * Null until the Facebook button is tapped; each tap replaces it, and onActivityResult
     * forwards results only to the current one.
     */
    private var callbackManager: CallbackManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast requires a BaseActivity host, which supplies hideKeyboard and the snackbar
        // context.
        mActivity = activity as BaseActivity
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        facebookViewModel = ViewModelProvider(this).get(FacebookViewModel::class.java)
        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers go in before any click listener can start a request.
        observeLiveData()
        val etMobile = view.findViewById<EditText>(R.id.etMobile)
        view.findViewById<TextView>(R.id.tvNext).setOnClickListener {
            mActivity.hideKeyboard(etMobile)
            // For a picker showing "+1", the number sent is "+1" followed by the trimmed digits
            // with no separator.
            if (Validator.isValidPhoneNumber(etMobile)) {
                loginViewModel.sendOTP(
                    view.findViewById<CountryCodePicker>(R.id.etCode).selectedCountryCodeWithPlus + etMobile.text.toString().trim()
                )
            }
        }
        view.findViewById<TextView>(R.id.tvFacebook).setOnClickListener { callFbLogin() }
    }

    private fun observeLiveData() {
        loginViewModel.isLoading.observe(viewLifecycleOwner, { showLoading(it) })
        facebookViewModel.isLoading.observe(viewLifecycleOwner, { showLoading(it) })
        loginViewModel.errorMessage.observe(viewLifecycleOwner, { showError(it) })
        facebookViewModel.errorMessage.observe(viewLifecycleOwner, { showError(it) })
        loginViewModel.responseData.observe(viewLifecycleOwner, {
            // The seeded empty LoginUser has no user_id, so only a sent OTP moves on.
            if (it.user_id.isNotEmpty()) {
                val bundle = Bundle()
                // Key and type strings the OTP destination reads from its arguments.
                bundle.putString("bundle_number", it.mobile_number)
                bundle.putString("bundle_type", "mobile")
                findNavController().navigate(R.id.action_nav_login_to_navigation_otp, bundle)
                // Called only after navigate, so it runs once per sent OTP.
                loginViewModel.refuseLoginSuccess()
            }
        })
        // Every Facebook reply goes straight to openNext, with no success check here.
        facebookViewModel.responseData.observe(viewLifecycleOwner, { openNext(it) })
    }

    /**
     * As after the OTP: without an email the email step follows, otherwise MainActivity.
     */
    private fun openNext(user: LoginUser) {
        // An empty email_id sends the user to add one before MainActivity.
        if (user.email_id.isEmpty()) {
            // Navigates by destination id rather than by an action.
            findNavController().navigate(R.id.navigation_email)
        } else {
            mActivity.finish()
            startActivity(Intent(mActivity, MainActivity::class.java))
        }
    }

    private fun showLoading(isLoading: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility =
            if (isLoading) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        if (message.isNotEmpty()) {
            Validator.showSnackBarAlert(mActivity, requireView(), message, R.color.colorRed)
        }
    }

    private fun callFbLogin() {
        // A fresh manager per tap, so a second tap does not feed the earlier registration.
        callbackManager = CallbackManager.Factory.create()
        // Started from the activity, whose onActivityResult hands the result back to this fragment.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, listOf("public_profile", "email"))
        // Registering after the login starts still works, because the result comes back later
        // through onActivityResult.
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Id and token are kept in PreferenceHelper before the profile request runs.
                    PreferenceHelper.facebookId = loginResult.accessToken.userId
                    PreferenceHelper.facebookToken = loginResult.accessToken.token
                    getFBUserDetails(loginResult.accessToken)
                }

                // Cancel and error end the flow silently, with no message or spinner change.
                override fun onCancel() {}
                override fun onError(error: FacebookException) {}
            })
    }

    /**
     * Asks the Graph API for the logged-in user's profile with the token just obtained.
     */
    private fun getFBUserDetails(accessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                // A failed request gives no JSON object, and then nothing is sent to the backend.
                if (jsonObject != null) {
                    // optString gives "" for a missing field, such as an email the user did not
                    // share.
                    facebookViewModel.loginWithFacebook(
                        jsonObject.optString("name"),
                        jsonObject.optString("email"),
                        jsonObject.optString("id"),
                        PreferenceHelper.deviceToken
                    )
                }
            }
        })
        val parameters = Bundle()
        // Limits the reply to the three fields read above.
        parameters.putString("fields", "name, email, id")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests reach the manager too; it handles only its own, and does
        // nothing while it is still null.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
