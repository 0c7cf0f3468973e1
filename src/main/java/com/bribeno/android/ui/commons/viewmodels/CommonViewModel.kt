/*
 * Reports a login-history event of the given type for the signed-in user. It builds a
 * SystemDetailsModel holding the device manufacturer and model with "Android" as OS, serialises it
 * with Gson, and sends it through WebMethod.setLoginStatus. Nothing is sent when
 * PreferenceHelper.isLogin is false. On success the parsed CommonStatus replaces statusData;
 * failure and token expiry are ignored.
 */
package com.bribeno.android.ui.commons.viewmodels

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.commons.models.SystemDetailsModel

class CommonViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading = MutableLiveData<Boolean>()
    var errorMessage = MutableLiveData<String>()
    var webMethod: WebMethod = WebMethod(application)
    var statusData = CommonStatus()

    fun setUserLoginHistory(type: String) {
        val systemDetailsModel = SystemDetailsModel()
        // The value has the form "<manufacturer> - <model>", taken from android.os.Build.
        systemDetailsModel.model = "${Build.MANUFACTURER} - ${Build.MODEL}"
        systemDetailsModel.os = "Android"
        // The JSON is built before the login check, so it is also produced when no request
        // follows.
        val systemDetails = Gson().toJson(systemDetailsModel)
        if (PreferenceHelper.isLogin) {
            webMethod.setLoginStatus(PreferenceHelper.userId, PreferenceHelper.userToken, type, systemDetails, statusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    statusData = mObject as CommonStatus
                }

                override fun onFailed(message: String, goBack: Boolean) {

                }

                override fun onTokenExpired(mObject: Any) {

                }
            })
        }
    }

}
