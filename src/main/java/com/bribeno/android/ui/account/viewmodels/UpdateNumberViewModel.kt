/*
 * Sends a new mobile number for the logged-in user through callUpdateNumberPAPI and publishes the
 * outcome through LiveData. isLoading is true from the call until a success or failure callback
 * arrives. A successful CommonStatus lands in responseData, while a server refusal or a transport
 * failure lands in errorMessage. refuseLoginSuccess resets both result fields to their empty
 * values.
 */
package com.bribeno.android.ui.account.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus

class UpdateNumberViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    var responseData = MutableLiveData<CommonStatus>()

    private var webMethod = WebMethod(application)
    private var numberParser = CommonStatus()

    init {
        numberParser = CommonStatus()
        responseData.value = CommonStatus()
    }

    fun refuseLoginSuccess() {
        responseData.value = CommonStatus()
        errorMessage.value = ""
    }

    fun sendOTP(mobileNo: String) {
        isLoading.value = true
        webMethod.callUpdateNumberPAPI(PreferenceHelper.userId, PreferenceHelper.userToken, mobileNo, numberParser, object :
            InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                // The parsed response replaces numberParser, which then becomes the object handed
                // to the next request.
                numberParser = mObject as CommonStatus
                isLoading.value = false
                if (numberParser.success) {
                   responseData.value = numberParser
                } else {
                    errorMessage.value = numberParser.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            // Token expiry keeps the interface's default handling and leaves isLoading unchanged.
            override fun onTokenExpired(mObject: Any?) {
                super.onTokenExpired(mObject)
            }

        })
    }
}
