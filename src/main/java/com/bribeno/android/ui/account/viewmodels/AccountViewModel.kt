/*
 * Backs the account settings screen by sending each account action to WebMethod with the stored
 * userId and userToken, then turning its callbacks into LiveData updates that the UI observes.
 * Successful account fetches are also copied into PreferenceHelper, so stored settings follow the
 * server. The userAccount and commonStatus fields are shared across calls: each is passed into a
 * request and replaced by the object its callback returns. Logout runs as a chain in which the
 * login-history call must succeed before callLogoutAPI runs. A separate Rx request exchanges an
 * Instagram authorization code for a token.
 */
package com.bribeno.android.ui.account.viewmodels

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.bribeno.android.interfaces.InterfaceListItemClick
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.network.NetworkApi
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.account.adapters.PhotoListAdapter
import com.bribeno.android.ui.account.models.PhotoList
import com.bribeno.android.ui.account.models.UserAccount
import com.bribeno.android.ui.account.models.UserAccountDetails
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.commons.models.SystemDetailsModel
import com.bribeno.android.ui.profile.models.InstaToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The view model is the click listener for its own photoListAdapter, so a tapped photo's position
 * goes straight into photoDelete.
 */
class AccountViewModel(application: Application) : AndroidViewModel(application),
        InterfaceListItemClick {

    private var webMethod: WebMethod = WebMethod(application)
    /**
     * Holds the last account response; setUserAccountDetail and setFBLink republish its
     * user_details, so they show whatever getUserAccountDetails (or an expired-token reply) stored
     * last.
     */
    private var userAccount: UserAccount = UserAccount()
    /**
     * Passed into most WebMethod calls and overwritten by the status object those callbacks
     * return.
     */
    private var commonStatus: CommonStatus = CommonStatus()
    private val apiService: NetworkApi = NetworkApi.Factory.create()
    /**
     * Only getInstagramToken assigns this, and each call replaces the previous disposable.
     */
    var subscription: Disposable? = null
    var imagePath: String = ""
    val photoListAdapter = PhotoListAdapter(this)
    /**
     * Holds -1 when no photo is chosen, otherwise the adapter position passed to onItemClick.
     */
    var photoDelete = MutableLiveData<Int>()

    var isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    var responseData = MutableLiveData<UserAccountDetails>()
    var tokenExpired = MutableLiveData<String>()
    var successStatus = MutableLiveData<Boolean>()
    var isLogout = MutableLiveData<Boolean>()

    /**
     * Seeds the LiveData so observers see defined values at once; responseData starts as an empty
     * UserAccountDetails rather than null.
     */
    init {
        photoDelete.value = -1
        userAccount = UserAccount()
        commonStatus = CommonStatus()
        responseData.value = UserAccountDetails()
        successStatus.value = false
        isLogout.value = false
    }

    /**
     * Applies a setting locally first, then sends it to the server. Boolean.valueOf yields true
     * only for "true" in any case, so "1" or "yes" store false. A key not matched below changes no
     * preference but is still sent.
     */
    fun setUserAccountDetail(key: String, value: String, reason: String = "") {

        when (key) {
            "profile_visibility" -> PreferenceHelper.profileVisibility = java.lang.Boolean.valueOf(value)
            "likes_notification" -> PreferenceHelper.pushLikeNotification = java.lang.Boolean.valueOf(value)
            "admires_notification" -> PreferenceHelper.pushAdmireNotification = java.lang.Boolean.valueOf(value)
            "matches_email_notification" -> PreferenceHelper.pushMatchEmailNotification = java.lang.Boolean.valueOf(value)
            "reminders_notification" -> PreferenceHelper.pushReminderNotification = java.lang.Boolean.valueOf(value)
            "matches_notification" -> PreferenceHelper.pushMatchNotification = java.lang.Boolean.valueOf(value)
            "push_notification" -> PreferenceHelper.pushNotification = java.lang.Boolean.valueOf(value)
            "email_notification" -> PreferenceHelper.emailNotification = java.lang.Boolean.valueOf(value)
            "email_id" -> PreferenceHelper.email = value
            "reminders_email_notification" -> PreferenceHelper.pushReminderEmailNotification = java.lang.Boolean.valueOf(value)
            "admires_email_notification" -> PreferenceHelper.pushAdmireEmailNotification = java.lang.Boolean.valueOf(value)
            "likes_email_notification" -> PreferenceHelper.pushLikeEmailNotification = java.lang.Boolean.valueOf(value)
        }

        // Republishes the cached user_details so observers refresh; the preference changed above
        // lives separately from this object.
        responseData.value = userAccount.user_details
        isLoading.value = false
        webMethod.setUserAccount(PreferenceHelper.userId, PreferenceHelper.userToken, key, value, reason, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                isLoading.value = false
                // When the server rejects the change, the account is reloaded, and its success
                // path overwrites preferences with server values, undoing the local write for the
                // fields it copies.
                if (!commonStatus.success) {
                    errorMessage.value = commonStatus.message
                    getUserAccountDetails()
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
                commonStatus = mObject as CommonStatus
                tokenExpired.value = commonStatus.message
            }
        })
    }

    /**
     * Unlike setUserAccountDetail, the fbLink preference changes only after the server reports
     * success.
     */
    fun setFBLink(isLink: Boolean, fb_id: String) {
        isLoading.value = false
        webMethod.setFBLinked(PreferenceHelper.userId, PreferenceHelper.userToken, fb_id, isLink, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                isLoading.value = false
                if (commonStatus.success) {
                    PreferenceHelper.fbLink = isLink
                    responseData.value = userAccount.user_details
                } else {
                    errorMessage.value = commonStatus.message
                }
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
                commonStatus = mObject as CommonStatus
                tokenExpired.value = commonStatus.message
            }
        })
    }

    /**
     * Fetches the account and, on success, copies its fields into PreferenceHelper before
     * publishing them, so preference reads match the latest server state.
     */
    fun getUserAccountDetails() {
        isLoading.value = false
        webMethod.getUserAccount(PreferenceHelper.userId, PreferenceHelper.userToken, userAccount, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                userAccount = mObject as UserAccount
                isLoading.value = false
                if (userAccount.success) {
                    // Premium means any membership_status other than "normal_user", ignoring case:
                    // "Normal_User" gives false, while any other value, such as "gold", gives
                    // true.
                    PreferenceHelper.isMembershipPremium = !userAccount.user_details.membership_status.equals("normal_user", ignoreCase = true)
                    PreferenceHelper.profileVisibility = userAccount.user_details.profile_visibility
                    PreferenceHelper.mobile = userAccount.user_details.mobile_number
                    PreferenceHelper.email = userAccount.user_details.email_id
                    PreferenceHelper.fbLink = userAccount.user_details.fb_linked
                    PreferenceHelper.pushNotification = userAccount.user_details.push_notification
                    PreferenceHelper.pushMatchNotification = userAccount.user_details.matches_notification
                    PreferenceHelper.pushAdmireNotification = userAccount.user_details.admires_notification
                    PreferenceHelper.pushLikeNotification = userAccount.user_details.likes_notification
                    PreferenceHelper.pushReminderNotification = userAccount.user_details.reminders_notification
                    PreferenceHelper.emailNotification = userAccount.user_details.email_notification
                    // This comparison is case-sensitive, so "Facebook" sets isRegisterFromSocial
                    // to false.
                    PreferenceHelper.isRegisterFromSocial = userAccount.user_details.social_media_type.equals("facebook", ignoreCase = false)

                    responseData.value = userAccount.user_details
                } else
                    errorMessage.value = userAccount.message
            }

            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                // The expired-token response replaces userAccount, so later republishing of
                // user_details uses that object.
                userAccount = mObject as UserAccount
                tokenExpired.value = userAccount.message
            }
        })
    }

    /**
     * Records a "logout" event together with a JSON description of the device, and calls
     * callLogoutAPI only if that succeeds. isLoading stays true across both requests until the
     * logout callback clears it.
     */
    fun setUserLoginHistory() {
        isLoading.value = true

        val systemDetailsModel = SystemDetailsModel()
        // A manufacturer "M" with model "N" is sent as "M - N".
        systemDetailsModel.model = Build.MANUFACTURER + " - " + Build.MODEL
        systemDetailsModel.os = "Android"
        val params = Gson().toJson(systemDetailsModel)

        webMethod.setLoginStatus(PreferenceHelper.userId, PreferenceHelper.userToken, "logout", params, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                if (commonStatus.success) {
                    callLogoutAPI()
                } else {
                    errorMessage.value = commonStatus.message
                    isLoading.value = false
                }
            }

            // A failed or expired history call is reported and clears loading; the logout call is
            // not made.
            override fun onFailed(message: String, goBack: Boolean) {
                errorMessage.value = message
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
                commonStatus = mObject as CommonStatus
                tokenExpired.value = commonStatus.message
            }
        })
    }

    /**
     * isLogout becomes true only on a successful status. Failure and token expiry just clear
     * loading without setting errorMessage, and the result goes into a local value, leaving
     * commonStatus untouched.
     */
    fun callLogoutAPI() {
        webMethod.callLogout(PreferenceHelper.userId, PreferenceHelper.userToken, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                isLoading.value = false
                val status = mObject as CommonStatus
                if (status.success)
                    isLogout.value = true
            }

            override fun onFailed(message: String, goBack: Boolean) {
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
            }
        })
    }

    /**
     * Deleting the account signals through the same isLogout LiveData as logout, so observers
     * react to both in the same way.
     */
    fun callDeleteAccountAPI() {
        isLoading.value = true
        webMethod.callDeleteAccount(PreferenceHelper.userId, PreferenceHelper.userToken, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                isLoading.value = false
                val status = mObject as CommonStatus
                if (status.success)
                    isLogout.value = true
            }

            override fun onFailed(message: String, goBack: Boolean) {
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
            }
        })
    }

    /**
     * successStatus mirrors the server's success flag. Failures only clear loading, so
     * successStatus keeps its earlier value (false from init on the first call).
     */
    fun callSendFeedbackAndHelpAPI(type: String, email: String, message: String) {
        isLoading.value = true
        webMethod.callFeedbackAndHelp(PreferenceHelper.userId, PreferenceHelper.userToken, type, email, message, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                isLoading.value = false
                successStatus.value = commonStatus.success
            }

            override fun onFailed(message: String, goBack: Boolean) {
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
            }
        })
    }

    /**
     * Same flow as the overload above, but this WebMethod call also receives the chosen photos.
     */
    fun callSendFeedbackAndHelpAPI(type: String, email: String, message: String, photos: ArrayList<PhotoList>) {
        isLoading.value = true
        webMethod.callFeedbackAndHelp(PreferenceHelper.userId, PreferenceHelper.userToken, type, email, message, photos, commonStatus, object : InterfaceWebResponse {
            override fun onSuccess(mObject: Any) {
                commonStatus = mObject as CommonStatus
                isLoading.value = false
                successStatus.value = commonStatus.success
            }

            override fun onFailed(message: String, goBack: Boolean) {
                isLoading.value = false
            }

            override fun onTokenExpired(mObject: Any) {
                isLoading.value = false
            }
        })
    }

    /**
     * Runs the network call on the io scheduler and delivers results on the main thread, where
     * LiveData's value setter may be used. Errors only clear loading.
     */
    fun getInstagramToken(code: String) {
        isLoading.value = true
        subscription = apiService.getInstaToken(
                "YOUR_INSTAGRAM_APP_ID", "YOUR_INSTAGRAM_APP_SECRET",
                code, "authorization_code", "https://instagram.com/"
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { isLoading.value = false }
                .doOnTerminate { isLoading.value = false }
                .subscribe({ token: InstaToken ->
                    isLoading.value = false
                    // An empty access token is ignored. Otherwise the Instagram id and token are
                    // stored, the link flag is set, and the account is reloaded so the screen
                    // reflects the new link.
                    if (token.access_token.isNotEmpty()) {
                        PreferenceHelper.instagramId = token.user_id
                        PreferenceHelper.instagramToken = token.access_token
                        PreferenceHelper.instagramLink = true
                        getUserAccountDetails()
                    }
                }, { _ ->
                    isLoading.value = false
                })
    }

    /**
     * Called by photoListAdapter with the tapped position; observers of photoDelete handle the
     * removal.
     */
    override fun onItemClick(position: Int) {
        photoDelete.value = position
    }
}
