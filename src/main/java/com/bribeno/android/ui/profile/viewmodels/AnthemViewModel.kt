/*
 * Runs the three anthem web calls on the profile screen (search, delete and set) and turns each
 * callback into LiveData values that the UI observes. Each method sets isLoading, then passes the
 * stored user id and token and the shared anthemData model to WebMethod. Each callback replaces
 * anthemData with the AnthemListModel it receives. A successful search publishes the whole model
 * to anthemList, while a successful delete or set publishes only its message to statusMessage. A
 * response with success false, or a failed call, sends a message to errorMessage, and token expiry
 * sends the returned message to tokenExpired.
 */
package com.bribeno.android.ui.profile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.profile.models.AnthemListModel

class AnthemViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set true when a call starts and false again in onSuccess and onFailed, so a spinner bound to
     * it covers the whole request.
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var errorMessage: MutableLiveData<String> = MutableLiveData()
    var statusMessage: MutableLiveData<String> = MutableLiveData()
    var tokenExpired: MutableLiveData<String> = MutableLiveData()
    var anthemList: MutableLiveData<AnthemListModel> = MutableLiveData()
    var webMethod: WebMethod = WebMethod(application)

    /**
     * Shared by all three calls: it is handed to WebMethod and then overwritten by whichever
     * callback finishes last, so it always holds the most recent response of any kind.
     */
    var anthemData = AnthemListModel()

    init {
        anthemData = AnthemListModel()
        // Gives observers and direct readers of anthemList a non-null, empty model before the
        // first search returns.
        anthemList.value = AnthemListModel()
    }

    fun searchAnthemList(songName: String) {
        isLoading.value = true
        webMethod.searchAnthemSongList(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            songName,
            anthemData,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    // The cast expects WebMethod to hand back an AnthemListModel; any other type
                    // throws ClassCastException inside this callback.
                    anthemData = mObject as AnthemListModel
                    isLoading.value = false
                    if (anthemData.success) {
                        // Only a search replaces anthemList, so observers receive the server's
                        // list model exactly as returned.
                        anthemList.value = anthemData
                    } else {
                        errorMessage.value = anthemData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    anthemData = mObject as AnthemListModel
                    tokenExpired.value = anthemData.message
                }
            })
    }

    fun deleteAnthem(songId: String) {
        isLoading.value = true
        webMethod.deleteAnthemSong(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            songId,
            anthemData,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    anthemData = mObject as AnthemListModel
                    isLoading.value = false
                    if (anthemData.success) {
                        // Delete reports only the server message; anthemList is not changed by
                        // this method, so the list it holds still contains the deleted entry.
                        statusMessage.value = anthemData.message
                    } else {
                        errorMessage.value = anthemData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    anthemData = mObject as AnthemListModel
                    tokenExpired.value = anthemData.message
                }
            })
    }

    /**
     * The song id, url, name and artist are forwarded to setMyAnthemSong in this order, after the
     * user id and token.
     */
    fun setMyAnthem(songId: String, songUrl: String, songName: String, artistName: String) {
        isLoading.value = true
        webMethod.setMyAnthemSong(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            songId,
            songUrl,
            songName,
            artistName,
            anthemData,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    anthemData = mObject as AnthemListModel
                    isLoading.value = false
                    if (anthemData.success) {
                        statusMessage.value = anthemData.message
                    } else {
                        errorMessage.value = anthemData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    anthemData = mObject as AnthemListModel
                    tokenExpired.value = anthemData.message
                }
            })
    }
}
