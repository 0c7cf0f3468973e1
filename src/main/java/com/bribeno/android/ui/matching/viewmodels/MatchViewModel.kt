/*
 * Loads the signed-in user's match list and lets the user lock or unlock a slot, exposing the
 * results to the UI through LiveData fields. Requests go through WebMethod with the user id and
 * token from PreferenceHelper, and each reply arrives in an InterfaceWebResponse callback. A
 * success fills the adapter, a failure or unsuccessful reply sets errorMessage, and an expired
 * token sets tokenExpired. Tapping an item in the adapter calls onItemClick, which runs
 * lockUnlockSlot, and a successful change then reloads the list.
 */
package com.bribeno.android.ui.matching.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceMatchClick
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.matching.adapters.MatchAdapter
import com.bribeno.android.ui.matching.models.MatchesItem

class MatchViewModel(application: Application) : AndroidViewModel(application),
    InterfaceMatchClick {
    /**
     * The adapter gets this view model as its click listener, so item taps come back to
     * onItemClick.
     */
    private val matchAdapter = MatchAdapter(this)
    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    var tokenExpired = MutableLiveData<String>()
    var isUnMatchUser = MutableLiveData<Boolean>()
    private var webMethod: WebMethod
    var matchingList: MatchesItem
    private var commonStatus: CommonStatus

    init {
        webMethod = WebMethod(application)
        matchingList = MatchesItem()
        commonStatus = CommonStatus()
        // This starts as true and keeps that value until a successful list response replaces it
        // with is_unmatch_list_seen.
        isUnMatchUser.value = true
    }

    fun getMatchAdapter(): MatchAdapter {

        return matchAdapter
    }

    /**
     * isNeedLoading decides whether the loading indicator is raised. lockUnlockSlot passes false,
     * so the reload after a slot change shows no loader.
     */
    fun getMatchingList(isNeedLoading: Boolean) {
        isLoading.value = isNeedLoading
        // The old entries are cleared before the request, and the same object is handed to
        // WebMethod. When the reply arrives, the field is replaced by the response object cast to
        // MatchesItem.
        matchingList.match_user_detail_list.clear()
        webMethod.getMatchingList(PreferenceHelper.userId, PreferenceHelper.userToken, matchingList, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                matchingList = mObject as MatchesItem
                isLoading.value = false
                // On a reply with success false, the adapter is left unchanged and only the server
                // message is shown.
                if (matchingList.success) {
                    isUnMatchUser.value = matchingList.is_unmatch_list_seen
                    matchAdapter.addAll(matchingList.match_user_detail_list, true)
                } else {
                    errorMessage.value = matchingList.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                matchingList = mObject as MatchesItem
                tokenExpired.value = matchingList.message
            }

        })
    }

    private fun tokenExpiredCheck(message: String) {
        if (message.contains("Token expired")) {
            tokenExpired.value = message
        }
    }

    override fun onItemClick(slotId: String) {
        lockUnlockSlot(slotId)
    }

    fun lockUnlockSlot(slotId: String) {
        webMethod.setLockUnlockSlot(PreferenceHelper.userId, PreferenceHelper.userToken, slotId, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                if (commonStatus.success) {
                    // A successful lock or unlock reloads the whole list without a loader, so the
                    // adapter shows the slot's new state.
                    getMatchingList(false)
                } else {
                    errorMessage.value = commonStatus.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
            }

            override fun onTokenExpired(mObject: Any) {
                commonStatus = mObject as CommonStatus
                tokenExpired.value = commonStatus.message
            }

        })
    }
}
