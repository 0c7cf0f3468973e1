/*
 * Sends profile photo, question-summary and delete requests to the server and reports each outcome
 * to the UI through LiveData. Every public method sets isLoading, calls a WebMethod request with
 * the stored user id and token plus a status object, and handles an InterfaceWebResponse callback.
 * On success the callback checks the response's success flag and publishes the status to a result
 * stream or its message to errorMessage. A failure posts to errorMessage, and an expired token
 * posts to tokenExpired. Calls share statusMessage, so each response replaces whatever the
 * previous call stored.
 */
package com.bribeno.android.ui.profile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.models.SummaryStatus

class PhotoCaptionViewModel(application: Application)  :    AndroidViewModel(application){

    /**
     * Set to true when a request starts and back to false by onSuccess or onFailed.
     */
    var  isLoading: MutableLiveData<Boolean> =  MutableLiveData()
    val  errorMessage = MutableLiveData<String>()
    /**
     * Receives successful results from both addPhoto and the three-argument addQuestionSummary, so
     * an observer cannot tell from this stream alone which call produced a value.
     */
    var  responseData : MutableLiveData<CommonStatus> =  MutableLiveData()
    /**
     * Shared by deletePhotoItem and deleteSummaryItem, so either delete succeeding triggers the
     * same observers.
     */
    var  deleteResponseData : MutableLiveData<CommonStatus> =  MutableLiveData()
    /**
     * Carries the server message when a request reports that the session token has expired.
     */
    var  tokenExpired : MutableLiveData<String> =  MutableLiveData()
    /**
     * Receives only successful results from the five-argument addQuestionSummary, which parses
     * into SummaryStatus rather than CommonStatus.
     */
    var  addSummary : MutableLiveData<SummaryStatus> =  MutableLiveData()

    private var    webMethod: WebMethod =  WebMethod(application)
    /**
     * Passed to WebMethod by four of the five methods and overwritten with whatever CommonStatus
     * the callback returns.
     */
    private var    statusMessage : CommonStatus =  CommonStatus()
    private var    commonStatus : CommonStatus =  CommonStatus()

    private var   addSummaryStatus : SummaryStatus =  SummaryStatus()

    init{
        statusMessage =  CommonStatus()
        commonStatus =  CommonStatus()
        addSummaryStatus =  SummaryStatus()

        statusMessage =  CommonStatus()
        commonStatus =  CommonStatus()
        addSummaryStatus =  SummaryStatus()
        // Seeding the streams means a newly attached observer at once receives an empty status
        // object, not a real server result.
        responseData.setValue(CommonStatus())
        deleteResponseData.setValue(CommonStatus())
        addSummary.setValue(SummaryStatus())
    }

    /**
     * All parameters are forwarded in the same order after the user id and token, and the outcome
     * lands in responseData or errorMessage.
     */
    fun addPhoto(image_id: String,is_from_camera :String,image_type :String,caption_type :String,caption_text :String,image_path :String,original_image :String,audio_path :String ) {
        isLoading.setValue(true)
        webMethod.addMyPhoto(PreferenceHelper.userId,PreferenceHelper.userToken,image_id,is_from_camera,image_type,caption_type,caption_text,image_path,original_image,audio_path,statusMessage,   object : InterfaceWebResponse {
            override fun onTokenExpired(mObject: Any) {
                // The cast assumes WebMethod hands back a CommonStatus here; any other type would
                // throw ClassCastException.
                statusMessage = mObject as CommonStatus
                tokenExpired.setValue(statusMessage.message)
            }


            override fun onSuccess(mObject: Any) {
                statusMessage = mObject as CommonStatus
                isLoading.setValue(false)
                // A reply can arrive yet still carry success false, in which case only its message
                // is shown and responseData keeps its old value.
                if (statusMessage.success) {
                    responseData.setValue(statusMessage)
                } else {
                    errorMessage.setValue(statusMessage.message)
                }
            }

            // goBack is ignored here, so callers only ever see the message text.
            override fun onFailed(message : String,goBack :Boolean) {
                errorMessage.setValue(message)
                isLoading.setValue(false)
            }
        })

    }
    /**
     * This overload sends an answer type and audio path and reports through addSummary using
     * SummaryStatus.
     */
    fun addQuestionSummary(summary_id :String,question_id :String,answer_type :String,text_answer :String,audio_path :String ) {
        isLoading.setValue(true)
        webMethod.addQuestionSummary(PreferenceHelper.userId,PreferenceHelper.userToken,summary_id,question_id,answer_type,text_answer,audio_path,addSummaryStatus,   object : InterfaceWebResponse {
            override fun onTokenExpired(mObject: Any) {
                addSummaryStatus = mObject as SummaryStatus
                tokenExpired.setValue(addSummaryStatus.message)
            }


            override fun onSuccess(mObject: Any) {
                addSummaryStatus = mObject as SummaryStatus
                isLoading.setValue(false)
                if (addSummaryStatus.success) {
                    addSummary.setValue(addSummaryStatus)
                } else {
                    errorMessage.setValue(addSummaryStatus.message)
                }
            }

            override fun onFailed(message : String,goBack : Boolean) {
                errorMessage.setValue(message)
                isLoading.setValue(false)
            }
        })
    }

    /**
     * This overload differs from the one above only by arity: it calls the text-only endpoint and
     * reports through responseData with CommonStatus.
     */
    fun addQuestionSummary(summary_id :String,question_id :String,text_answer :String ) {
        isLoading.setValue(true)
        webMethod.addQuestionTextSummary(PreferenceHelper.userId,PreferenceHelper.userToken,summary_id,question_id,text_answer,statusMessage,   object : InterfaceWebResponse {
            override fun onTokenExpired(mObject: Any) {
                statusMessage = mObject as CommonStatus
                tokenExpired.setValue(statusMessage.message)
            }


            override fun onSuccess(mObject: Any) {
                statusMessage = mObject as CommonStatus
                isLoading.setValue(false)
                if (statusMessage.success) {
                    responseData.setValue(statusMessage)
                } else {
                    errorMessage.setValue(statusMessage.message)
                }
            }

            override fun onFailed(message : String,goBack : Boolean) {
                errorMessage.setValue(message)
                isLoading.setValue(false)
            }
        })

    }

    /**
     * Reports through deleteResponseData, where type is passed unchanged to WebMethod.deletePhoto.
     */
    fun deletePhotoItem(photo_id :String,type :String) {
        isLoading.setValue(true)
        webMethod.deletePhoto(PreferenceHelper.userId,PreferenceHelper.userToken,photo_id,type,statusMessage,   object : InterfaceWebResponse {
            override fun onTokenExpired(mObject: Any) {
                statusMessage = mObject as CommonStatus
                tokenExpired.setValue(statusMessage.message)
            }


            override fun onSuccess(mObject: Any) {
                statusMessage = mObject as CommonStatus
                isLoading.setValue(false)
                if (statusMessage.success) {
                    deleteResponseData.setValue(statusMessage)
                } else {
                    errorMessage.setValue(statusMessage.message)
                }
            }

            override fun onFailed(message : String,goBack : Boolean) {
                errorMessage.setValue(message)
                isLoading.setValue(false)
            }
        })

    }
    /**
     * Same callback handling as deletePhotoItem, including the shared deleteResponseData stream.
     */
    fun deleteSummaryItem(summary_id :String,type :String) {
        isLoading.setValue(true)
        webMethod.deleteSummaryItem(PreferenceHelper.userId,PreferenceHelper.userToken,summary_id,type,statusMessage,   object : InterfaceWebResponse {
            override fun onTokenExpired(mObject: Any) {
                statusMessage = mObject as CommonStatus
                tokenExpired.setValue(statusMessage.message)
            }


            override fun onSuccess(mObject: Any) {
                statusMessage = mObject as CommonStatus
                isLoading.setValue(false)
                if (statusMessage.success) {
                    deleteResponseData.setValue(statusMessage)
                } else {
                    errorMessage.setValue(statusMessage.message)
                }
            }

            override fun onFailed(message : String,goBack : Boolean) {
                errorMessage.setValue(message)
                isLoading.setValue(false)
            }
        })
    }



}
