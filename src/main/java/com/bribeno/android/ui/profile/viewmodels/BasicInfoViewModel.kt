/*
 * Loads the user's basic profile details and saves edits to them, reporting results through
 * LiveData. getBasicInfoDetails fetches a UserProfile and publishes only its personal_details to
 * responseData. The three setBasicInfo overloads send one, two or three key/value pairs through
 * different WebMethod calls, and each stores the returned CommonStatus. setVisibility changes only
 * the BasicProfileInfo already held in responseData and makes no network call. Failed calls and
 * responses with success false post their message to errorMessage, and token expiry posts its
 * message to tokenExpired.
 */
package com.bribeno.android.ui.profile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.models.BasicProfileInfo
import com.bribeno.android.ui.profile.models.UserProfile

class BasicInfoViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    var responseData: MutableLiveData<BasicProfileInfo> = MutableLiveData()
    var tokenExpired: MutableLiveData<String> = MutableLiveData()
    var responseStatus: MutableLiveData<CommonStatus> = MutableLiveData()
    private var webMethod: WebMethod = WebMethod(application)

    /**
     * userProfile holds the latest getMyProfile result. commonStatus is passed to every save call
     * and replaced by each callback, so it reflects whichever save finished last.
     */
    private var userProfile = UserProfile()
    private var commonStatus = CommonStatus()

    init {
        userProfile = UserProfile()
        commonStatus = CommonStatus()
        // These non-null starting values matter: setVisibility dereferences responseData.value
        // with !!, which would throw if no model had been set yet.
        responseData.value = BasicProfileInfo()
        responseStatus.value = CommonStatus()
    }

    fun getBasicInfoDetails() {
        isLoading.value = true
        webMethod.getMyProfile(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            userProfile,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    userProfile = mObject as UserProfile
                    isLoading.value = false
                    if (userProfile.success) {
                        // Only the personal_details part reaches observers; the rest of the
                        // response stays in userProfile.
                        responseData.value = userProfile.personal_details
                    } else {
                        errorMessage.value = userProfile.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    // Unlike the anthem calls, token expiry here also clears the loading flag, so
                    // the spinner stops before tokenExpired fires.
                    isLoading.value = false
                    userProfile = mObject as UserProfile
                    tokenExpired.value = userProfile.message
                }
            })
    }

    /**
     * Saves a single key/value pair. A successful save publishes nothing; only failures reach
     * errorMessage.
     */
    fun setBasicInfo(key: String, value: String) {
        isLoading.value = true
        isLoading.value = true
        webMethod.setBasicInfo(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            key,
            value,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.value = false
                    if (!commonStatus.success) {
                        errorMessage.value = commonStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.value = false
                    commonStatus = mObject as CommonStatus
                    tokenExpired.value = commonStatus.message
                }
            })
    }

    /**
     * Saves two pairs through setNameAndOccupation. When isBack is true, isLoading is set to
     * false, so no spinner is shown, and success is reported through responseStatus.
     */
    fun setBasicInfo(
        key_1: String,
        value_1: String,
        key_2: String,
        value_2: String,
        isBack: Boolean
    ) {
        isLoading.value = !isBack
        webMethod.setNameAndOccupation(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            key_1,
            value_1,
            key_2,
            value_2,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.value = false
                    // Only the combination of isBack true and success true publishes
                    // responseStatus. For example, isBack false with success true, or isBack true
                    // with success false, both post commonStatus.message to errorMessage.
                    if (isBack && commonStatus.success) {
                        responseStatus.value = commonStatus
                    } else {
                        errorMessage.value = commonStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.value = false
                    commonStatus = mObject as CommonStatus
                    tokenExpired.value = commonStatus.message
                }
            })
    }

    /**
     * Saves three pairs through setCity. As with the single-pair overload, a successful save
     * publishes nothing.
     */
    fun setBasicInfo(
        key_1: String,
        value_1: String,
        key_2: String,
        value_2: String,
        key_3: String,
        value_3: String
    ) {
        isLoading.value = true
        isLoading.value = true
        webMethod.setCity(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            key_1,
            value_1,
            key_2,
            value_2,
            key_3,
            value_3,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.value = false
                    if (!commonStatus.success) {
                        errorMessage.value = commonStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.value = false
                    commonStatus = mObject as CommonStatus
                    tokenExpired.value = commonStatus.message
                }
            })
    }

    /**
     * Mutates the held model's field in place instead of assigning responseData.value, so
     * observers of responseData are not notified. The key must exactly match one of the twelve
     * names, including the spelling "excercise_visibility"; any other key leaves the model
     * unchanged.
     */
    fun setVisibility(key: String, value: Boolean) {
        when (key) {
            "politics_visibility" -> {
                responseData.value!!.politics_visibility = value
            }
            "kids_visibility" -> {
                responseData.value!!.kids_visibility = value
            }
            "looking_for_visibility" -> {
                responseData.value!!.looking_for_visibility = value
            }
            "pets_visibility" -> {
                responseData.value!!.pets_visibility = value
            }
            "religion_visibility" -> {
                responseData.value!!.religion_visibility = value
            }
            "smoking_visibility" -> {
                responseData.value!!.smoking_visibility = value
            }
            "education_visibility" -> {
                responseData.value!!.education_visibility = value
            }
            "cannabis_visibility" -> {
                responseData.value!!.cannabis_visibility = value
            }
            "star_sign_visibility" -> {
                responseData.value!!.star_sign_visibility = value
            }
            "excercise_visibility" -> {
                responseData.value!!.excercise_visibility = value
            }
            "drinking_visibility" -> {
                responseData.value!!.drinking_visibility = value
            }
            "ethnicity_visibility" -> {
                responseData.value!!.ethnicity_visibility = value
            }
        }

    }
}
