/*
 * Loads the signed-in user's preference details and saves one or two preference changes through
 * WebMethod, and publishes the results to observers through LiveData. getPreferenceDetails sets
 * isLoading around its profile request; the setPreference overloads never set it. Every request
 * reads the user id and token from PreferenceHelper at call time. Failures and unsuccessful
 * responses go to errorMessage, and token-expiry messages go to tokenExpired. The userProfile and
 * commonStatus objects are handed to each request and then replaced by whatever object the
 * callback returns.
 */
package com.bribeno.android.ui.preference.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.models.PreferenceDetails
import com.bribeno.android.ui.profile.models.UserProfile

class PreferenceViewModel(application: Application) : AndroidViewModel(application)  {

    /**
     * Only getPreferenceDetails writes this flag: true when the request starts, false on any of
     * its three callbacks.
     */
    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Set to an empty PreferenceDetails in init, so observers get a non-null value before the
     * first response arrives.
     */
    var responseData = MutableLiveData<PreferenceDetails>()
    /**
     * Carries the server message from an expired-token response, kept apart from errorMessage so
     * observers can handle the two cases differently.
     */
    var tokenExpired = MutableLiveData<String>()
    private var webMethod = WebMethod(application)

    private var userProfile = UserProfile()
    private var commonStatus = CommonStatus()

    init {
        userProfile = UserProfile()
        commonStatus = CommonStatus()
        responseData.value = PreferenceDetails()
    }

    fun getPreferenceDetails(){
        isLoading.value = true
        // userProfile is passed in as the object to fill, and the callbacks cast the returned
        // object back to UserProfile, so WebMethod has to return that type here.
        webMethod.getMyProfile(PreferenceHelper.userId, PreferenceHelper.userToken,
            userProfile,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    userProfile=  mObject as UserProfile
                    // Loading is cleared before the success check, so it ends whether the server
                    // reports success or not.
                    isLoading.value = false
                    if (userProfile.success)
                        // Only the user_preferences part of the profile is published; the rest
                        // stays in userProfile.
                        responseData.value = userProfile.user_preferences
                    else
                        errorMessage.value=userProfile.message
                }

                // goBack is ignored; only the message is passed on.
                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value=message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.value = false
                    userProfile = mObject as UserProfile
                    tokenExpired.value = userProfile.message
                }
            })
    }




    /**
     * Sends one key/value pair; loading state is not toggled, and on success nothing is published
     * except an error when success is false. Token expiry is posted to observers.
     */
    fun setPreference(key: String, value: String){
        webMethod.setPreference(PreferenceHelper.userId, PreferenceHelper.userToken,
            key, value,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    // The returned object replaces commonStatus, so the next setPreference call
                    // passes in this last response.
                    commonStatus=  mObject as CommonStatus
                    if (!commonStatus.success)
                        errorMessage.value=commonStatus.message
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value=message
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    tokenExpired.value = commonStatus.message
                }
            })
    }

    /**
     * Sends two key/value pairs in a single request and, like the single-pair overload, posts
     * token expiry to observers.
     */
    fun setPreference(
        key_1: String, value_1: String,
        key_2: String, value_2: String
    ) {
        // Both pairs go in one request, so a failure yields one message covering both changes.
        webMethod.setPreference(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            key_1, value_1,key_2, value_2,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus=  mObject as CommonStatus
                    if (!commonStatus.success)
                        errorMessage.value=commonStatus.message
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value=message
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    tokenExpired.value = commonStatus.message
                }
            })
    }



}
