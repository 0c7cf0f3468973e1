/*
 * Loads the user's report through WebMethod and hands it to the UI as LiveData, along with
 * loading, error and token-expiry signals. Building the ViewModel starts a fetch at once.
 * getMoreInsights spends notes through a second call. On success it saves the remaining balance
 * and fetches the report again. Both calls share isLoading and errorMessage, and each keeps its
 * latest response in reportData or noteStatus.
 */
package com.bribeno.android.ui.reports.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.reports.models.DeductNoteModel
import com.bribeno.android.ui.reports.models.ReportModel

/**
 * ViewModel class for the report data
 * @see [AndroidViewModel]
 */
class ReportViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * To notify loading state changes
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * To notify the error message from api
     */
    var errorMessage: MutableLiveData<String> = MutableLiveData()

    /**
     * To notify the token expired response from api
     */
    var tokenExpired: MutableLiveData<String> = MutableLiveData()

    /**
     * To get and update the model class
     */
    var reportData: ReportModel

    /**
     * To get and update the model class
     */
    var noteStatus: DeductNoteModel

    /**
     * To notify the successful report response
     */
    var responseLiveData: MutableLiveData<ReportModel> = MutableLiveData()

    /**
     * Web method class
     */
    var webMethod: WebMethod


    /**
     * Init block to initialise the model class
     */
    init {
        // Kotlin runs property initializers and init in declaration order, so the LiveData fields
        // above already exist here, and webMethod must be set before the fetch below uses it.
        webMethod = WebMethod(application)
        reportData = ReportModel()
        noteStatus = DeductNoteModel()
        reportData = ReportModel()
        // Seeding a default model (success false) means observers get a value before the first
        // response arrives.
        responseLiveData.value = ReportModel()

        // The fetch starts during construction, so callers never need to trigger the first load.
        getMyReportDetails()
    }

    fun getMyReportDetails() {
        isLoading.value = true
        webMethod.getMyReportDetailsAPI(PreferenceHelper.userId,
            PreferenceHelper.userToken,
            reportData, object : InterfaceWebResponse {
                // These value assignments must run on the main thread, as LiveData.setValue
                // requires.
                override fun onSuccess(mObject: Any) {
                    // The cast throws if the response is not a ReportModel.
                    reportData = mObject as ReportModel
                    isLoading.value = false
                    // Only a successful response replaces the published report; otherwise the last
                    // one stays and the server message goes to errorMessage.
                    if (reportData.success)
                        responseLiveData.value = reportData
                    else
                        errorMessage.value = reportData.message
                }

                override fun onFailed(message: String, goBack: Boolean) {

                   errorMessage.value = message
                    isLoading.value = false
                }

                // isLoading is left unchanged on this path.
                override fun onTokenExpired(mObject: Any) {
                    reportData = mObject as ReportModel
                    tokenExpired.value = reportData.message
                }
            })
    }

    /**
     * Spends notes to unlock more insights, then reloads the report
     */
    fun getMoreInsights() {
        isLoading.value = true
        webMethod.extendConversationAPI(PreferenceHelper.userId,
            PreferenceHelper.userToken,
            "",
            "10", "report",
            noteStatus, object : InterfaceWebResponse {
                // isLoading is set false here even though a successful result at once sets it true
                // again through getMyReportDetails.
                override fun onSuccess(mObject: Any) {
                    noteStatus = mObject as DeductNoteModel
                    isLoading.value = false
                    if (noteStatus.success) {
                        // The stored note balance is taken from the response before the report is
                        // reloaded.
                        PreferenceHelper.myNotes =
                            noteStatus.notes_details.remaining_notes
                        getMyReportDetails()
                    } else
                        errorMessage.value = noteStatus.message

                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                // The token-expired payload is cast to DeductNoteModel, so it must have that shape
                // for this call.
                override fun onTokenExpired(mObject: Any) {
                    noteStatus = mObject as DeductNoteModel
                    tokenExpired.value = noteStatus.message
                }
            })
    }


}
