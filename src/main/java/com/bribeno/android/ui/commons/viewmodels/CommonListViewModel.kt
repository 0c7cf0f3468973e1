/*
 * Loads a list of CommonListDetails from one of three WebMethod requests, using the stored user id
 * and token, and publishes the result through LiveData. Each fetch first sets isLoading to true.
 * The callback clears it on success or failure, then posts the list to commonListDetails when
 * success is true, or posts the server message to errorMessage otherwise. A token-expired response
 * only posts its message to tokenExpired. All three methods share commonList, which is passed into
 * each request and replaced by the parsed response.
 */
package com.bribeno.android.ui.commons.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.commons.models.CommonListModel

class CommonListViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading = MutableLiveData<Boolean>()
    var errorMessage = MutableLiveData<String>()
    var commonListDetails = MutableLiveData<ArrayList<CommonListDetails>>()
    var tokenExpired = MutableLiveData<String>()
    var webMethod: WebMethod = WebMethod(application)
    var commonList = CommonListModel()

    init {
        // Starts with an empty list so readers get a non-null value before any fetch completes.
        commonListDetails.value = ArrayList()
    }

    fun getCommonList(type: String) {
        // Assigning value on MutableLiveData requires the main thread, so this method and its
        // callbacks are expected to run there.
        isLoading.value = true
        // The response arrives as Any and is cast to CommonListModel, so a response of another
        // type throws ClassCastException.
        webMethod.getCommonList(PreferenceHelper.userId, PreferenceHelper.userToken, type, commonList, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonList = mObject as CommonListModel
                isLoading.value = false
                // When success is false, commonListDetails keeps its previous value, so an earlier
                // list stays published.
                if (commonList.success) {
                    commonListDetails.value = commonList.data
                } else {
                    errorMessage.value = commonList.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            // On this path only tokenExpired changes; isLoading, errorMessage and
            // commonListDetails keep their values.
            override fun onTokenExpired(mObject: Any) {
                commonList = mObject as CommonListModel
                tokenExpired.value = commonList.message
            }
        })
    }

    /**
     * Follows the same flow as getCommonList, but calls getPreferenceList with the given type.
     */
    fun getPreferenceList(type: String) {
        isLoading.value = true
        webMethod.getPreferenceList(PreferenceHelper.userId, PreferenceHelper.userToken, type, commonList, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonList = mObject as CommonListModel
                isLoading.value = false
                if (commonList.success) {
                    commonListDetails.value = commonList.data
                } else {
                    errorMessage.value = commonList.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                commonList = mObject as CommonListModel
                tokenExpired.value = commonList.message
            }
        })
    }

    /**
     * Takes no type and, on success, publishes reason_list instead of data into the same
     * commonListDetails, so an observer cannot tell which fetch filled it.
     */
    fun getDeactivateReasons() {
        isLoading.value = true
        webMethod.getDeactiveReasonList(PreferenceHelper.userId, PreferenceHelper.userToken, commonList, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonList = mObject as CommonListModel
                isLoading.value = false
                if (commonList.success) {
                    commonListDetails.value = commonList.reason_list
                } else {
                    errorMessage.value = commonList.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                commonList = mObject as CommonListModel
                tokenExpired.value = commonList.message
            }
        })
    }
}
