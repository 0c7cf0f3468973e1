package com.bribeno.android.ui.profile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.profile.adapters.GenderAdapter
import com.bribeno.android.ui.profile.models.BasicProfileInfo
import com.bribeno.android.ui.profile.models.GenderDetails
import com.bribeno.android.ui.profile.models.GenderExtraType
import com.bribeno.android.ui.profile.models.ProfileCompleteModel
import com.bribeno.android.ui.profile.models.SummaryOrderStatus
import com.bribeno.android.ui.profile.models.UserProfile

/**
 *View model class used for the fragment lifecycle and holding data
 */
class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    var profileInfo: MutableLiveData<UserProfile> = MutableLiveData()
    /**
     * This receives profile results only from reloads that did not show the loader.
     */
    var refreshData: MutableLiveData<UserProfile> = MutableLiveData()

    /**
     * This carries the server message when any request reports an expired token, except the two
     * delete calls.
     */
    var tokenExpired: MutableLiveData<String> = MutableLiveData()

    var orderResponse: MutableLiveData<SummaryOrderStatus> = MutableLiveData()
    var deleteResponseData: MutableLiveData<CommonStatus> = MutableLiveData()
    var deleteAboutMeData: MutableLiveData<CommonStatus> = MutableLiveData()
    var responseStatus: MutableLiveData<CommonStatus> = MutableLiveData()
    /**
     * This is given an empty GenderDetails at start-up and is not written anywhere else in this
     * class.
     */
    var otherGenderSelection: MutableLiveData<GenderDetails> = MutableLiveData()
    /**Class instances*/
    private lateinit var webMethod: WebMethod
    private lateinit var userProfile: UserProfile
    private lateinit var commonStatus: CommonStatus
    private lateinit var orderStatus : SummaryOrderStatus
    /**
     * The adapter is owned by the view model, so gender data fetched once stays across fragment
     * recreation.
     */
    val genderAdapter: GenderAdapter = GenderAdapter()

    init {
        webMethod = WebMethod(application)
        userProfile = UserProfile()
        commonStatus = CommonStatus()
        orderStatus = SummaryOrderStatus()
        // These repeat the assignments just above. Each field is replaced again by the first
        // response anyway.
        userProfile = UserProfile()
        commonStatus = CommonStatus()
        orderStatus = SummaryOrderStatus()
        // Starting values are set so observers get a non-null object before the first response
        // arrives.
        profileInfo.setValue(UserProfile())
        responseStatus.setValue(CommonStatus())
        otherGenderSelection.setValue(GenderDetails())
    }

    /**
     * Calling profile api to get the details of the user
     *
     * On response, check token expired and failure and success.
     * Show the validation response text details to the profile Fragment
     *
     */
    fun getProfileDetails(isLoadingRequired : Boolean) {
        // A fresh object is built per request and passed to getMyProfile along with the callback.
        userProfile = UserProfile()
        isLoading.setValue(isLoadingRequired)
        webMethod.getMyProfile(
            PreferenceHelper.userId, PreferenceHelper.userToken,userProfile,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    // The request template is replaced by the parsed response. Later failure
                    // handlers in this class read whatever userProfile holds at that moment.
                    userProfile = mObject as UserProfile
                    isLoading.setValue(false)
                    if (userProfile.success) {
                        // The completion flags in preferences are updated before observers are
                        // notified. This lets observers of profileInfo or refreshData read flags
                        // that match this response.
                        setProfile(userProfile.total_answer,userProfile.personal_details)
                        // A call with the loader goes to profileInfo. A silent refresh, used after
                        // every successful update in this class, goes to refreshData, so observers
                        // can tell a first load from a reload.
                        if(isLoadingRequired){
                            profileInfo.setValue(userProfile)
                        }else{
                            refreshData.setValue(userProfile)
                        }

                        // The !! throws if the response has no notes_details, and it runs after
                        // the observers above have already been notified.
                        PreferenceHelper.myNotes = userProfile.notes_details!!.remaining_notes
                    } else {
                        errorMessage.setValue(userProfile.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                    isLoading.setValue(false)

                }

                // The payload is cast to UserProfile. A different response type here throws
                // ClassCastException.
                override fun onTokenExpired(mObject: Any) {
                    isLoading.setValue(false)
                    userProfile = mObject as UserProfile
                    tokenExpired.setValue(userProfile.message)

                }
            }
        )
    }

    /**After re ordering changes we have preserve the order in  photo list*/
    fun setPhotoListOrder(order: String){
        webMethod.setPhotoListOrder(
            PreferenceHelper.userId, PreferenceHelper.userToken,
            order,orderStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    // Both order calls share orderStatus and orderResponse. Observers cannot tell
                    // a photo-order result from a summary-order result.
                    orderStatus = mObject as SummaryOrderStatus
                    if (orderStatus.success) {
                        orderResponse.setValue(orderStatus)

                    } else {
                        errorMessage.setValue(orderStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                }

                override fun onTokenExpired(mObject: Any) {
                    orderStatus = mObject as SummaryOrderStatus
                    tokenExpired.setValue(orderStatus.message)
                }
            }
        )
    }

    /**After re ordering changes we have preserve the order in  summary list
     * @param order order details
     * */
    fun setSummaryOrder(order: String){
        webMethod.setSummaryListOrder(
            PreferenceHelper.userId, PreferenceHelper.userToken,
            order,orderStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    orderStatus = mObject as SummaryOrderStatus
                    if (orderStatus.success) {
                        orderResponse.setValue(orderStatus)
                    } else {
                        errorMessage.setValue(orderStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                }

                override fun onTokenExpired(mObject: Any) {
                    orderStatus = mObject as SummaryOrderStatus
                    tokenExpired.setValue(orderStatus.message)
                }
            }
        )
    }

    /**Set the profile completion percentage of app.*/
    fun setProfile(profileCompleteModel: ProfileCompleteModel,basicInfo: BasicProfileInfo) {
        val totalImages = profileCompleteModel.total_images
        val totalChatAnswers = profileCompleteModel.total_text_answers
        val totalVoiceAnswers = profileCompleteModel.total_voice_answers
        // app_percentage is copied straight into preferences. It is not recomputed from the
        // counts.
        val completionPercentage = profileCompleteModel.app_percentage

        // Voice answers count toward the total as well as toward their own minimum. For example, 2
        // text and 1 voice gives 3, which meets both the total of 3 and the voice minimum of 1.
        val totalAnswer = totalChatAnswers + totalVoiceAnswers
        if (totalImages >= 3 && totalAnswer >= 3 && totalVoiceAnswers >= 1 &&
            basicInfo.name.isNotEmpty() && basicInfo.gender.isNotEmpty() &&
            basicInfo.age != "0" && basicInfo.height != "0" && basicInfo.city_name.isNotEmpty()) {
            PreferenceHelper.isProfileCompleteRequirement = true
            // Completion needs the requirement set above and also exact parity of images and
            // answers. For example, 3 images and 4 answers keeps the requirement flag true but
            // leaves profileCompleted false.
            PreferenceHelper.isProfileCompleted = totalImages == totalAnswer
        } else {
            PreferenceHelper.isProfileCompleted = false
            PreferenceHelper.isProfileCompleteRequirement = false
        }
        // These per-item flags are written whatever the branch above decided, so the screen can
        // show which single threshold is still missing.
        PreferenceHelper.isTotalImages = totalImages >= 3
        // This flag checks text answers alone, not the combined total used above. So it can be
        // false while the requirement check passed with voice answers making up the count.
        PreferenceHelper.isTotalAnswers = totalChatAnswers >= 3
        PreferenceHelper.isTotalVoice = totalVoiceAnswers >= 1
        PreferenceHelper.totalPercentage = completionPercentage
    }

    /** Calling profile api to delete the image
     *
     * On response, check token expired and failure and success.
     *
     * @param item_id id of the item to delete
     * @param type type of the item
     */
    fun deletePhotoItem(item_id: String, type: String) {
        webMethod.deletePhoto(
            PreferenceHelper.userId, PreferenceHelper.userToken, item_id, type,
            commonStatus, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    if (commonStatus.success) {
                        deleteResponseData.setValue(commonStatus)

                    } else {
                        errorMessage.setValue(commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                }

                // Token expiry only stores the response here. tokenExpired is not posted, so
                // observers are not told.
                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                }
            })
    }

    /** Calling profile api to delete the summary
     *
     * On response, check token expired and failure and success.
     * Show the validation response text details to the profile Fragment
     * */
    fun deleteSummaryItem(item_id: String) {
        webMethod.deleteSummary(
            PreferenceHelper.userId, PreferenceHelper.userToken, item_id,
            commonStatus, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    if (commonStatus.success) {
                        // Photo and summary deletes post to the same deleteResponseData.
                        deleteResponseData.setValue(commonStatus)

                    } else {
                        errorMessage.setValue(commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                }

                // As in deletePhotoItem, tokenExpired is not posted on expiry.
                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                }
            }
        )
    }

    /** Calling profile api to send about me audio to server
     * On response, check token expired and failure and success.
     * Show the response data  as string to the profile Fragment
     * */
    fun setAboutMe(audioPath: String) {
        webMethod.setAboutMeAPI(
            PreferenceHelper.userId,
            PreferenceHelper.userToken, audioPath,
            commonStatus, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    if (commonStatus.success) {
                        // A successful upload is followed by a silent profile reload. Its result
                        // arrives on refreshData, not on a dedicated LiveData.
                        getProfileDetails(false)

                    } else {
                        errorMessage.setValue(commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)

                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    tokenExpired.setValue(commonStatus.message)

                }
            })
    }

    /** Calling profile api to remove about me audio  to server
     * On response, check token expired and failure and success.
     * Show the response data  as string to the profile Fragment
     * */
    fun removeAboutMe() {
        webMethod.removeAboutMeAPI(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            commonStatus, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    if (commonStatus.success) {
                        deleteAboutMeData.setValue(commonStatus)

                    } else {
                        errorMessage.setValue(commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    tokenExpired.setValue(commonStatus.message)
                }
            })
    }

    /** Calling profile api to update basic information details to server
     * On response, check token expired and failure and success.
     * @param key which field of basic info to be changed
     * @param value value of field
     * */
    fun setBasicInfo(key: String, value: String) {
        isLoading.setValue(true)
        // This sets the same value twice in a row. Observers may see true posted twice.
        isLoading.setValue(true)
        webMethod.setBasicInfo(
            PreferenceHelper.userId, PreferenceHelper.userToken, key, value,
            commonStatus, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.setValue(false)
                    // When success is false, nothing is posted except the loader being cleared, so
                    // the failure message is not shown.
                    if (commonStatus.success)
                        getProfileDetails(false)
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                    isLoading.setValue(false)
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.setValue(false)
                    commonStatus = mObject as CommonStatus
                    tokenExpired.setValue(commonStatus.message)
                }
            })
    }

    /** Calling profile api to update Name and Occupation details to server
     * @param key_1 field of basic info to be changed (name)
     * @param value_1 value of name
     * @param key_2 field of basic info to be changed (occupation)
     * @param value_2 return occupation
     * */
    fun setBasicInfo(key_1: String, value_1: String, key_2: String, value_2: String) {
        // This overload clears the loader instead of showing it, unlike the other setBasicInfo
        // overloads.
        isLoading.setValue(false)
        webMethod.setNameAndOccupation(
            PreferenceHelper.userId, PreferenceHelper.userToken, key_1, value_1,
            key_2, value_2, commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.setValue(false)
                    if (commonStatus.success) {
                        getProfileDetails(false)

                    } else {
                        errorMessage.setValue(commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                    isLoading.setValue(false)
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.setValue(false)
                    commonStatus = mObject as CommonStatus
                    tokenExpired.setValue(commonStatus.message)
                }
            })
    }

    /** Calling profile api to update city info to server
     * @param key_1 first field to be changed
     * @param value_1 value of first field
     * @param key_2 second field to be changed
     * @param value_2 value of second field
     * @param key_3 third field to be changed
     * @param value_3 value of third field
     * */
    fun setBasicInfo(key_1: String, value_1: String, key_2: String, value_2: String, key_3: String, value_3: String) {
        isLoading.setValue(true)
        webMethod.setCity(
            PreferenceHelper.userId, PreferenceHelper.userToken,
            key_1, value_1, key_2, value_2, key_3, value_3, commonStatus, object :
                InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.setValue(false)
                    // When success is false, the failure message is not shown.
                    if (commonStatus.success)
                        getProfileDetails(false)
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                    isLoading.setValue(false)
                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.setValue(false)
                    commonStatus = mObject as CommonStatus
                    tokenExpired.setValue(commonStatus.message)
                }
            })
    }

    /** Calling profile api to update basic info details to server
     * @param key_1 first field to be changed
     * @param value_1 value of first field
     * @param key_2 second field to be changed
     * @param value_2 value of second field
     * @param key_3 third field to be changed
     * @param value_3 value of third field
     * @param key_4 fourth field to be changed
     * @param value_4 value of fourth field
     * */
    fun setBasicInfo(key_1: String, value_1: String, key_2: String, value_2: String, key_3: String, value_3: String, key_4: String, value_4: String) {
        isLoading.setValue(true)
        webMethod.setBasicInf(
            PreferenceHelper.userId, PreferenceHelper.userToken,
            key_1, value_1, key_2, value_2, key_3, value_3, key_4, value_4, commonStatus
            , object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as CommonStatus
                    isLoading.setValue(false)
                    // When success is false, the failure message is not shown.
                    if (commonStatus.success)
                        getProfileDetails(false)
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.setValue(message)
                    isLoading.setValue(false)

                }

                override fun onTokenExpired(mObject: Any) {
                    isLoading.setValue(false)
                    commonStatus = mObject as CommonStatus
                    tokenExpired.setValue(commonStatus.message)
                }
            })
    }

    /** Calling profile api to get Gender List from server and fill the gender adapter
     * */
    fun getGenderList(){

        // This is local, not a field. Each call gets its own holder, which the callbacks capture
        // and reassign.
        var genderExtraType = GenderExtraType()
        webMethod.getGenderExtraTypeList(PreferenceHelper.userId, PreferenceHelper.userToken,
            genderExtraType,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    genderExtraType = mObject as GenderExtraType
                    if (genderExtraType.success) {
                        // The true flag is passed to the adapter together with the genders list
                        // from the response.
                        genderAdapter.addAll(genderExtraType.genders,true)
                    } else {
                        errorMessage.setValue(genderExtraType.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    // isLoading is cleared here even though this method never sets it.
                    errorMessage.setValue(message)
                    isLoading.setValue(false)
                }

                override fun onTokenExpired(mObject: Any) {
                    genderExtraType = mObject as GenderExtraType
                    tokenExpired.setValue(genderExtraType.message)
                }
            })
    }
}
