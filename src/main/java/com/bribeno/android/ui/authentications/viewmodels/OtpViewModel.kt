/*
 * Checks an OTP with the server and, on a successful reply, copies the user's token and profile
 * data into PreferenceHelper and publishes the user through responseData. The view calls
 * verifyOTP, watches isLoading, responseData and errorMessage, and calls refuseOTPSuccess to reset
 * the last result. setProfile turns the reply's image and answer counts plus the user's basic
 * fields into profile-completion flags. All values are set through LiveData's value setter, which
 * must run on the main thread, so verifyOTP and its callbacks need to run there.
 */
package com.bribeno.android.ui.authentications.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.authentications.models.Login
import com.bribeno.android.ui.authentications.models.LoginUser
import com.bribeno.android.ui.profile.models.ProfileCompleteModel

class OtpViewModel(application: Application) : AndroidViewModel(application) {
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Starts as an empty LoginUser from init, so an observer gets a non-null user before any reply
     * arrives.
     */
    var responseData: MutableLiveData<LoginUser> = MutableLiveData()

    private var webMethod: WebMethod = WebMethod(application)
    /**
     * Passed into the request, then replaced by whatever object the success callback delivers.
     */
    private var loginParser: Login = Login()
    val errorMessage: MutableLiveData<String> = MutableLiveData()

    init {
        loginParser = Login()
        responseData.value = LoginUser()
    }

    /**
     * Observers get a fresh empty user and an empty error, so one that re-attaches does not act on
     * the earlier result again.
     */
    fun refuseOTPSuccess() {
        responseData.value = LoginUser()
        errorMessage.value = ""
    }

    fun verifyOTP(type: String, user_id: String, otp_code: String, deviceToken: String?) {
        // Set back to false in onSuccess and onFailed; onTokenExpired leaves it unchanged.
        isLoading.value = true
        webMethod.callVerifyOTPAPI(
            type,
            user_id,
            otp_code,
            deviceToken,
            loginParser,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    // A reply of any other type would throw ClassCastException here.
                    loginParser = mObject as Login
                    isLoading.value = false
                    // success is a string compared ignoring case, so "TRUE" also passes; any other
                    // value sends the reply's message to errorMessage.
                    if (loginParser.success.equals("true", ignoreCase = true)) {
                        // Setting the value notifies active observers at once, so an observer that
                        // reads PreferenceHelper in its callback sees the values from before the
                        // writes below.
                        responseData.value = loginParser.user_details
                        PreferenceHelper.userToken = loginParser.token
                        PreferenceHelper.mobile = loginParser.user_details.mobile_number
                        PreferenceHelper.email = loginParser.user_details.email_id
                        PreferenceHelper.userName = loginParser.user_details.name
                        PreferenceHelper.profilePicture =
                            loginParser.user_details.default_profile_picture
                        PreferenceHelper.myNotes = loginParser.notes_details.remaining_notes
                        // Premium only when the status is exactly "premium_user", compared
                        // case-sensitively.
                        PreferenceHelper.isMembershipPremium =
                            loginParser.user_details!!.membership_status == "premium_user"
                        PreferenceHelper.profileVisibility =
                            loginParser.user_details.profile_visibility
                        PreferenceHelper.isUnmatchedUser = loginParser.user_details.is_unmatched_users
                        // Runs before the email check, so the completion flags are written for
                        // every successful reply.
                        setProfile(loginParser.total_answer, loginParser.user_details)
                        // The login flag is set only when the reply carries an email; then every
                        // tutorial flag is reset to false.
                        if (loginParser.user_details.email_id.isNotEmpty()) {
                            PreferenceHelper.isLogin = true
                            PreferenceHelper.isDiscoverTutorial = false
                            PreferenceHelper.isMatchingTutorial = false
                            PreferenceHelper.isMessageTutorial = false
                            PreferenceHelper.isUnMatchingTutorial = false
                            PreferenceHelper.isProfileTutorial = false
                            PreferenceHelper.isProfileInCompeteTutorial = false
                        }
                    } else
                        errorMessage.value = loginParser.message
                }

                // goBack is not used; only the message is shown.
                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }


                override fun onTokenExpired(mObject: Any?) {
                    super.onTokenExpired(mObject)
                }
            })
    }

    fun setProfile(profileCompleteModel: ProfileCompleteModel, basicInfo: LoginUser) {
        val totalImages = profileCompleteModel.total_images
        val totalAnswers = profileCompleteModel.total_text_answers
        val totalVoice = profileCompleteModel.total_voice_answers
        val totalPercentage = profileCompleteModel.app_percentage
        // Example: 4 images, 2 text and 1 voice answer, with name, gender and city set and age and
        // height not "0", meets the requirement; 4 images and 2 text answers with no voice answer
        // does not.
        if (totalImages >= 3 && (totalAnswers + totalVoice) >= 3 && totalVoice >= 1 && basicInfo.name.isNotEmpty() && basicInfo.gender.isNotEmpty()
            && basicInfo.age != "0" && basicInfo.height != "0" && basicInfo.city_name.isNotEmpty()
        ) {
            // Completed also needs the image count to equal the answer count: 3 images with 2 text
            // and 1 voice gives true, 4 images with the same answers gives false.
            PreferenceHelper.isProfileCompleted = totalImages == totalAnswers + totalVoice
            PreferenceHelper.isProfileCompleteRequirement = true
            PreferenceHelper.isProfileInCompeteTutorial = false
        } else {
            PreferenceHelper.isProfileCompleted = false
            PreferenceHelper.isProfileCompleteRequirement = false
        }
        // These per-item flags are written whether or not the basic fields pass the check above.
        PreferenceHelper.isTotalImages = totalImages >= 3
        PreferenceHelper.isTotalAnswers = totalAnswers >= 3
        PreferenceHelper.isTotalVoice = totalVoice >= 1
        PreferenceHelper.totalPercentage = totalPercentage
    }
}
