/*
 * Fetches the user's unmatched list and deletes unmatched entries, publishing loading, error,
 * token-expiry and result state as LiveData for the UI. Both calls send the user id and token from
 * PreferenceHelper through WebMethod and handle the reply in an InterfaceWebResponse callback. A
 * list fetch sets unMatchedList and isEmpty, and a delete sets unMatchStatus.
 */
package com.bribeno.android.ui.matching.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.matching.models.UnMatchesListMoedel

class UnMatchViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading = MutableLiveData<Boolean>()
    var errorMessage = MutableLiveData<String>()
    var tokenExpired = MutableLiveData<String>()
    var unMatchedList = MutableLiveData<UnMatchesListMoedel>()
    var webMethod: WebMethod
    var unMatchedData: UnMatchesListMoedel
    var unMatchStatus: MutableLiveData<Boolean>
    var isEmpty: MutableLiveData<Boolean>
    private var commonStatus: CommonStatus

    init {
        webMethod = WebMethod(application)
        unMatchedData = UnMatchesListMoedel()
        unMatchStatus = MutableLiveData()
        isEmpty = MutableLiveData()
        commonStatus = CommonStatus()
        // unMatchedList and isEmpty get starting values here, so observers see an empty model and
        // false before any response arrives.
        unMatchedList.value = UnMatchesListMoedel()
        isEmpty.value = false
    }

    fun getUnMathcedList() {
        isLoading.value = true
        webMethod.unMatchedList(PreferenceHelper.userId, PreferenceHelper.userToken, unMatchedData, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                // The callback object replaces unMatchedData, so the next request is passed the
                // most recent response.
                unMatchedData = mObject as UnMatchesListMoedel
                isLoading.value = false
                if (unMatchedData.success) {
                    unMatchedList.value = unMatchedData
                    // isEmpty is true only when the returned list has zero entries. For example, a
                    // list of 0 items gives true and a list of 3 gives false.
                    isEmpty.value = unMatchedData.unmatch_user_detail_list.size == 0
                } else {
                    errorMessage.value = unMatchedData.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                unMatchedData = mObject as UnMatchesListMoedel
                tokenExpired.value = unMatchedData.message
            }

        })
    }

    /**
     * messageId and matchId may be null and are passed unchanged to WebMethod.deleteMatched. This
     * method does not fetch the list again itself.
     */
    fun deleteUnmatched(messageId: String?, matchId: String?) {
        isLoading.value = true
        webMethod.deleteMatched(PreferenceHelper.userId, PreferenceHelper.userToken, messageId, matchId, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                isLoading.value = false
                if (commonStatus.success) {
                    // This branch runs only when success is true, so unMatchStatus is only ever
                    // set to true.
                    unMatchStatus.value = commonStatus.success
                } else {
                    errorMessage.value = commonStatus.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            // On token expiry, isLoading is not reset here, and only tokenExpired receives the
            // message.
            override fun onTokenExpired(mObject: Any) {
                commonStatus = mObject as CommonStatus
                tokenExpired.value = commonStatus.message
            }

        })
    }
}
