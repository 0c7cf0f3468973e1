/*
 * Drives an OTP screen: verifyOTP and reSendOTP each set isLoading to true, call a WebMethod
 * request with the stored user id and token, and report back through LiveData that the screen
 * observes. A successful verification replaces responseData with the server's CommonStatus. A
 * refusal, a transport failure or any resend result goes to errorMessage instead. refuseOTPSuccess
 * puts responseData back to an empty CommonStatus and errorMessage to an empty string.
 */
package com.bribeno.android.ui.account.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus

class OtpViewModel(application: Application) : AndroidViewModel(application) {

    var isLoading = MutableLiveData<Boolean>()
    var responseData = MutableLiveData<CommonStatus>()
    val errorMessage = MutableLiveData<String>()

    private var webMethod = WebMethod(application)
    private var otpParser = CommonStatus()
    private var resendParser  = CommonStatus()

    init {
        otpParser = CommonStatus()
        // responseData starts as an empty CommonStatus rather than null, so an observer attached
        // before any request still gets a non-null value.
        responseData.value = CommonStatus()
        resendParser = CommonStatus()

    }

    fun refuseOTPSuccess() {
        responseData.value = CommonStatus()
        errorMessage.value = ""
    }

    fun verifyOTP(mobile: String,otp_code : String) {
        isLoading.value = true
        webMethod.callVerifyOtpPAPI(PreferenceHelper.userId, PreferenceHelper.userToken, mobile, otp_code,otpParser, object :
            InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                // The callback's result replaces otpParser, so the object handed to the next
                // verify request is the last response received.
                otpParser = mObject as CommonStatus
                isLoading.value = false
                // The success flag picks the channel: true sets responseData, false sets
                // errorMessage to the server message. isLoading is already false in both cases.
                if (otpParser.success) {
                    responseData.value = otpParser
                } else {
                    errorMessage.value = otpParser.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            // Token expiry keeps the interface's default handling and does not set isLoading back
            // to false.
            override fun onTokenExpired(mObject: Any?) {
                super.onTokenExpired(mObject)
            }
        })
    }

    /**
     * reSendOTP goes through the same update-number request that UpdateNumberViewModel.sendOTP
     * uses, with its own parser object.
     */
    fun reSendOTP(mobile: String){
        isLoading.value = true
        webMethod.callUpdateNumberPAPI(PreferenceHelper.userId, PreferenceHelper.userToken, mobile, resendParser, object :
            InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                resendParser = mObject as CommonStatus
                isLoading.value = false
                // Both outcomes post the server message to errorMessage, so a resend result
                // reaches the screen only as a message and responseData stays unchanged.
                if (resendParser.success) {
                    errorMessage.value = resendParser.message
                } else {
                    errorMessage.value = resendParser.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any?) {
                super.onTokenExpired(mObject)
            }

        })
    }
}
