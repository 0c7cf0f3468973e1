/*
 * Signs a user in with Facebook details and copies the returned account into PreferenceHelper.
 * loginWithFacebook sends the name, email, Facebook id and optional device token. On success its
 * callback stores the token, contact, identity, notes, membership and visibility values, and calls
 * setProfile to derive profile-completion flags. It then sets the tutorial flags and publishes
 * user_details to responseData. Failed calls and unsuccessful replies go to errorMessage, and
 * isLoading brackets each request.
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

class FacebookViewModel(application: Application) : AndroidViewModel(application) {

    var isLoading = MutableLiveData<Boolean>()
    var responseData = MutableLiveData<LoginUser>()
    val errorMessage = MutableLiveData<String>()
    private val webMethod = WebMethod(application)
    /**
     * Passed into the request, then replaced in onSuccess by the parsed reply.
     */
    private var loginParser = Login()

    fun loginWithFacebook(name: String, email: String, facebook_id: String, deviceToken: String?) {
        isLoading.value = true
        webMethod.callFacebookLoginAPI(name, email, facebook_id, deviceToken, loginParser, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                loginParser = mObject as Login
                isLoading.value = false
                // This is a case-insensitive string check, and any other value, including an empty
                // one, sends the reply's message to errorMessage.
                if (loginParser.success.equals("true", true)) {
                    PreferenceHelper.isLogin = true
                    PreferenceHelper.userToken = loginParser.token
                    PreferenceHelper.mobile = loginParser.user_details.mobile_number
                    PreferenceHelper.email = loginParser.user_details.email_id
                    PreferenceHelper.userId = loginParser.user_details.user_id
                    PreferenceHelper.userName = loginParser.user_details.name
                    PreferenceHelper.profilePicture = loginParser.user_details.default_profile_picture
                    PreferenceHelper.myNotes = loginParser.notes_details.remaining_notes
                    // Premium only when membership_status equals "premium_user" exactly; any other
                    // status stores false.
                    PreferenceHelper.isMembershipPremium = loginParser.user_details.membership_status == "premium_user"
                    PreferenceHelper.profileVisibility = loginParser.user_details.profile_visibility
                    PreferenceHelper.isUnmatchedUser = loginParser.user_details.is_unmatched_users
                    // Runs before the tutorial block below, and both branches of that block set
                    // isProfileInCompeteTutorial, so the value setProfile gives that flag does not
                    // survive this path.
                    setProfile(loginParser.total_answer,loginParser.user_details)
                    // Accounts flagged as registered through social media get every tutorial
                    // turned off; all others get all six turned on.
                    if(loginParser.user_details.is_register_with_social_media){
                        PreferenceHelper.isLogin = true
                        PreferenceHelper.isDiscoverTutorial = false
                        PreferenceHelper.isMatchingTutorial = false
                        PreferenceHelper.isMessageTutorial = false
                        PreferenceHelper.isUnMatchingTutorial = false
                        PreferenceHelper.isProfileTutorial = false
                        PreferenceHelper.isProfileInCompeteTutorial = false
                    }else{
                        PreferenceHelper.isDiscoverTutorial = true
                        PreferenceHelper.isMatchingTutorial = true
                        PreferenceHelper.isMessageTutorial = true
                        PreferenceHelper.isUnMatchingTutorial = true
                        PreferenceHelper.isProfileTutorial = true
                        PreferenceHelper.isProfileInCompeteTutorial = true
                    }

                    responseData.value = loginParser.user_details
                } else  errorMessage.value = loginParser.message
            }
            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }
        })
    }

    /**
     * Derives profile-completion flags from the reply's counts and the basic user info, and writes
     * them to PreferenceHelper together with app_percentage.
     */
    fun setProfile(profileCompleteModel: ProfileCompleteModel, basicInfo: LoginUser) {
        val total_images = profileCompleteModel.total_images
        val total_text_answers = profileCompleteModel.total_text_answers
        val total_voice_answers = profileCompleteModel.total_voice_answers
        val app_percentage = profileCompleteModel.app_percentage
        val totalAnswers = total_text_answers + total_voice_answers
        // The requirement needs at least three images, at least three answers of either kind
        // including one voice answer, a non-empty name, gender and city, and age and height other
        // than "0". For example, 3 images with 2 text and 1 voice answer pass, while 3 images with
        // 3 text answers fail for lack of a voice answer.
        if (total_images >= 3 && totalAnswers >= 3 && total_voice_answers >= 1 && basicInfo.name.isNotEmpty() && basicInfo.gender.isNotEmpty() && basicInfo.age != "0" && basicInfo.height != "0" && basicInfo.city_name.isNotEmpty()) {
            // Completed also needs the image count to equal the answer count: 3 images with 3
            // answers gives true, and 4 images with 3 answers gives false.
            PreferenceHelper.isProfileCompleted = total_images == totalAnswers
            PreferenceHelper.isProfileCompleteRequirement = true
            PreferenceHelper.isProfileInCompeteTutorial = false
        } else {
            PreferenceHelper.isProfileCompleted = false
            PreferenceHelper.isProfileCompleteRequirement = false
        }
        // These per-item flags are written whichever branch ran above. isTotalAnswers counts text
        // answers alone, so 2 text plus 1 voice answer gives false here even though the
        // requirement above passes.
        PreferenceHelper.isTotalImages = total_images >= 3
        PreferenceHelper.isTotalAnswers = total_text_answers >= 3
        PreferenceHelper.isTotalVoice = total_voice_answers >= 1
        PreferenceHelper.totalPercentage = app_percentage
    }


}
