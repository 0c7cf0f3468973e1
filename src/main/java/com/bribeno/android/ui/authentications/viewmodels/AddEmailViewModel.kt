/*
 * Saves an email address to the signed-in account and reports the outcome through the isLoading,
 * errorMessage and responseData LiveData fields. addEmail sends the stored user id and token from
 * PreferenceHelper along with the email. Its callback clears isLoading first. It then either
 * records the login state and email in PreferenceHelper and publishes the parsed Login, or
 * publishes the server or failure message.
 */
package com.bribeno.android.ui.authentications.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.authentications.models.Login

class AddEmailViewModel(application: Application) : AndroidViewModel(application) {

    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    var responseData = MutableLiveData<Login>()
    private val webMethod = WebMethod(application)
    private var loginParser = Login()

    init {
        loginParser = Login()
        // Seeds responseData with an empty Login so an observer has a value before any request
        // finishes.
        responseData.value = Login()
    }

    fun addEmail(email: String) {
        isLoading.value = true
        webMethod.setUserAccount(PreferenceHelper.userId, PreferenceHelper.userToken,"email_id",email,"", loginParser, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                loginParser = mObject as Login
                isLoading.value = false
                // The success flag is a string compared ignoring case, so "true" and "TRUE" both
                // pass. Only then are the email and all six tutorial flags stored, each tutorial
                // flag set to true.
                if (loginParser.success.equals("true", true)) {
                    PreferenceHelper.isLogin = true
                    PreferenceHelper.email = email
                    PreferenceHelper.isDiscoverTutorial = true
                    PreferenceHelper.isMatchingTutorial = true
                    PreferenceHelper.isMessageTutorial = true
                    PreferenceHelper.isUnMatchingTutorial = true
                    PreferenceHelper.isProfileTutorial = true
                    PreferenceHelper.isProfileInCompeteTutorial = true
                    responseData.value = loginParser
                }else{
                    errorMessage.value = loginParser.message
                }
            }
            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }
        })
    }

}
