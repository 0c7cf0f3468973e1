/*
 * Fetches the user's question list from the server and exposes it through LiveData for a profile
 * screen. getQuestionList sets isLoading, passes the stored user id and token with the
 * questionList object to WebMethod, and the callback replaces questionList with the returned
 * object. On success the question_list array goes to responseData; otherwise the message goes to
 * errorMessage or tokenExpired.
 */
package com.bribeno.android.ui.profile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.models.QuestionDetails
import com.bribeno.android.ui.profile.models.QuestionList

import java.util.ArrayList

class QuestionViewModel(application: Application) :
    AndroidViewModel(application) {

    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage = MutableLiveData<String>()
    val responseData: MutableLiveData<ArrayList<QuestionDetails>> =
        MutableLiveData()
    var tokenExpired: MutableLiveData<String> = MutableLiveData()

    private var webMethod: WebMethod = WebMethod(application)
    /**
     * Public and replaced by each response, so after a call it holds the latest QuestionList,
     * including its success flag and message.
     */
    var questionList: QuestionList =
        QuestionList()
    private var commonStatus: CommonStatus =
        CommonStatus()

    init {
        questionList =
            QuestionList()
        commonStatus =
            CommonStatus()
        // Starts as an empty list so observers can render nothing before the first fetch finishes.
        responseData.value = ArrayList()
    }

    fun getQuestionList() {
        isLoading.value = true
        webMethod.getQuestionList(
            PreferenceHelper.userId,PreferenceHelper.userToken, questionList, object : InterfaceWebResponse {
                override fun onTokenExpired(mObject: Any) {
                    questionList = mObject as QuestionList
                    tokenExpired.setValue(questionList.message)


                }

                override fun onSuccess(mObject: Any) {
                    questionList = mObject as QuestionList
                    isLoading.value = false
                    // A reply with success false leaves responseData holding the previous list and
                    // only shows the message.
                    if (questionList.success) {
                        responseData.value = questionList.question_list

                    } else {
                        errorMessage.value = questionList.message
                    }
                }

                // goBack is not used, and the message is shown as it arrives.
                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }
            })

    }
}
