/*
 * Runs the mobile-number sign-in step. sendOTP submits the number and, on success, publishes
 * user_details and stores the returned user id and mobile in PreferenceHelper. reSendOTP asks for
 * a new code by type and user id. Each request raises isLoading before it starts, and every
 * callback clears it. refuseLoginSuccess resets both outputs.
 */
package com.bribeno.android.ui.authentications.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.authentications.models.Login
import com.bribeno.android.ui.authentications.models.LoginUser

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    var responseData = MutableLiveData<LoginUser>()
    private val webMethod = WebMethod(application)
    private var loginParser = Login()
    
    init {
        loginParser = Login()
        // An empty LoginUser gives observers a starting value instead of null.
        responseData.value = LoginUser()
    }

    /**
     * Puts responseData back to an empty LoginUser and clears errorMessage to an empty string, so
     * observers no longer hold the previous user or message.
     */
    fun refuseLoginSuccess() {
        responseData.value = LoginUser()
        errorMessage.value = ""
    }

    fun sendOTP(mobileNo: String) {
        isLoading.value = true
        webMethod.callLoginAPI(mobileNo, loginParser, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                loginParser = mObject as Login
                isLoading.value = false
                if (loginParser.success.equals("true", true)) {
                    // responseData is set before the id and mobile are stored, and setValue
                    // notifies active observers at once, so such an observer still reads the
                    // previous PreferenceHelper values.
                    responseData.value = loginParser.user_details
                    PreferenceHelper.userId = loginParser.user_details.user_id
                    PreferenceHelper.mobile = loginParser.user_details.mobile_number
                } else errorMessage.value = loginParser.message
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }
        })
    }

    fun reSendOTP(type: String, user_id: String) {
        isLoading.value = true
        webMethod.callResendOtpAPI(type, user_id, loginParser, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                loginParser = mObject as Login
                isLoading.value = false
                if (loginParser.success.equals("true", true)) {
                    responseData.value = loginParser.user_details
                    // The reply's message is posted on success as well, so errorMessage observers
                    // receive it whether or not the resend succeeded.
                    errorMessage.value = loginParser.message
                } else errorMessage.value = loginParser.message
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }
        })
    }


}
