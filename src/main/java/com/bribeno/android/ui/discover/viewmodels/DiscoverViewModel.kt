/*
 * Drives the discover card screen by sending requests to the server and reporting every outcome
 * through LiveData fields that the screen observes. Most calls go through WebMethod with an
 * InterfaceWebResponse callback, while the card list and swipe counts use NetworkApi with RxJava,
 * running on the IO scheduler and delivering results on the main thread. Each callback casts its
 * response to the model it expects and keeps it in a shared field. It then either publishes the
 * data, sets errorMessage, or sets tokenExpired. Some results chain into further calls: a
 * successful reset or a successful extra-likes purchase reloads the list, and a plain like marks
 * the front card as handled.
 */
package com.bribeno.android.ui.discover.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.network.NetworkApi
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.commons.models.CommonListModel
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.discover.models.DiscoveryListModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DiscoverViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds a disposable only if another caller assigns one; the Rx subscriptions made below are
     * not kept here.
     */
    var subscription: Disposable? = null
    val apiService: NetworkApi = NetworkApi.create()

    /**
     * Shared by every request, so when two calls overlap, the first to finish clears the indicator
     * while the other is still running.
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()


    private var webMethod: WebMethod = WebMethod(application)
    /**
     * Each of these three holds the last response of its kind. It is passed back into the next
     * WebMethod call of the same family.
     */
    private var discoveryData: DiscoveryListModel = DiscoveryListModel()
    /**
     * Every CommonStatus callback below overwrites this one instance. With several requests in
     * flight, it ends up holding whichever response arrived last.
     */
    private var commonStatusData: CommonStatus = CommonStatus()
    private var commonList: CommonListModel = CommonListModel()

    var discoveryList: MutableLiveData<DiscoveryListModel> = MutableLiveData()
    var tokenExpired: MutableLiveData<String> = MutableLiveData()

    var commonStatus: MutableLiveData<CommonStatus> = MutableLiveData()
    var likeStatus: MutableLiveData<CommonStatus> = MutableLiveData()
    var commonListDetails: MutableLiveData<ArrayList<CommonListDetails>> = MutableLiveData()
    var isSwipeStatus: MutableLiveData<Boolean> = MutableLiveData()
    var isOutOfLikeStatus: MutableLiveData<Boolean> = MutableLiveData()
    var isOutOfMatches: MutableLiveData<Boolean> = MutableLiveData()
    var isResetStatus: MutableLiveData<Boolean> = MutableLiveData()
    var isLikeBack: MutableLiveData<DiscoverDetails> = MutableLiveData()
    /**
     * swipeCountUpdate sends a count only while this is true.
     */
    private var isSwipedOn = false

    var reactionStatus: MutableLiveData<CommonStatus> = MutableLiveData()

    /**
     * Carries a pulse, true then false, from removeItemAt, not a lasting state.
     */
    var rejectLive: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Seeds non-null starting values so that observers get a usable first value. It also lets
     * removeItemAt read discoveryList.value with !! without a null check.
     */
    init {
        discoveryList.value = DiscoveryListModel()
        commonListDetails.value = arrayListOf()
        commonStatus.value = CommonStatus()
        isLikeBack.value = DiscoverDetails()
        rejectLive.value = false
    }

    /**
     * Loads the reasons a user can pick when reporting a profile. On success the list is published
     * through commonListDetails.
     */
    fun getReportReasonList() {
        isLoading.value = true
        webMethod.getReportReasonList(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            commonList,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    // A failed call sets errorMessage and leaves commonListDetails holding the
                    // previous list.
                    commonList = mObject as CommonListModel
                    isLoading.value = false
                    if (commonList.success) {
                        commonListDetails.value = commonList.reason_list
                    } else {
                        errorMessage.value = commonList.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                // Unlike onFailed, this path does not clear isLoading; it only publishes the
                // server message on tokenExpired.
                override fun onTokenExpired(mObject: Any) {
                    commonList = mObject as CommonListModel
                    tokenExpired.value = commonList.message
                }
            })
    }

    /**
     * Reports the profile oppositeId with the chosen reason id and text. Success is published
     * through commonStatus, which addReaction and the like calls do not use.
     */
    fun sendUserReport(oppositeId: String, reasonId: String, reason: String) {
        isLoading.value = true
        webMethod.sendReportUser(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            reasonId,
            reason,
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        commonStatus.value = commonStatusData
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Fetches the card stack for the stored user and current coordinates, and publishes the whole
     * response through discoveryList.
     */
    fun getDiscoverList() {

        isLoading.value = true
        apiService.getDiscoverAPI(
            PreferenceHelper.userToken, PreferenceHelper.userId,
            PreferenceHelper.currentLatitude, PreferenceHelper.currentLongitude
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnTerminate { isLoading.setValue(false) }
            .subscribe({ result ->
                isLoading.value = false
                if (result.success) {
                    // Keeps the server's remaining notes count in preferences, so other screens
                    // can read it without this response.
                    PreferenceHelper.myNotes = result.notes_details.remaining_notes
                    discoveryList.value = result
                    println("===Size===" + result.user_detail_list.size)
                    // The two flags are mutually exclusive per response. If slots are booked, only
                    // isOutOfMatches is set. Otherwise, for example with 0 users and slots not
                    // booked, isResetStatus becomes true, and with 3 users it becomes false.
                    if (result.total_slots_booked) {
                        isOutOfMatches.value = result.total_slots_booked
                    } else {
                        isResetStatus.value = result.user_detail_list.size <= 0
                    }

                    // Set on every successful response, so a later fetch can turn the out-of-likes
                    // state off again.
                    isOutOfLikeStatus.value = result.diduct_notes

                } else {
                    errorMessage.value = result.message
                    // A failed result can still mean an expired session, so the message is checked
                    // in addition to being shown.
                    tokenExpiredCheck(result.message)
                }

            }, { error -> errorMessage.value = error.toString(); isLoading.value = false }
            )
    }

    /**
     * Matches by case-sensitive substring. For example, "Token expired, login again" triggers
     * tokenExpired, while "token expired" does not.
     */
    private fun tokenExpiredCheck(message: String) {
        if (message.contains("Token expired")) {
            tokenExpired.value = message
        }
    }

    /**
     * Sends an emoji reaction tied to a summary id and type. addAboutReaction publishes to the
     * same reactionStatus, so an observer cannot tell the two apart.
     */
    fun addReaction(oppositeId: String, emoji: String, summary_id: String, type: String) {
        isLoading.value = true
        webMethod.addReaction(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            emoji,
            summary_id,
            type,
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        reactionStatus.value = commonStatusData
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Same flow as addReaction, but without a summary id or type, through a separate WebMethod
     * call.
     */
    fun addAboutReaction(oppositeId: String, emoji: String) {
        isLoading.value = true
        webMethod.addAboutReactionLike(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            emoji,
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        reactionStatus.value = commonStatusData
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Sends a like with its type and comment. On success, is_liked chooses between announcing a
     * like-back for details and moving past the front card.
     */
    fun addLike(
        oppositeId: String,
        summary_id: String,
        like_type: String,
        comment: String,
        type: String,
        is_liked: Boolean,
        details: DiscoverDetails
    ) {
        isLoading.value = true
        webMethod.addLikeProfile(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            summary_id,
            like_type,
            comment,
            type,
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        likeStatus.value = commonStatusData
                        if (is_liked) {
                            // The caller's details object is published as-is, so the screen can
                            // show the matched profile.
                            isLikeBack.value = details
                        } else {
                            // A like that is not a like-back drops the front card, which also
                            // sends a swipe count for that profile, but no dislike.
                            removeItemAt(0,false)
                        }
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Runs silently, without touching isLoading. Success is signalled only by isSwipeStatus
     * becoming true, and the value is never reset here.
     */
    fun addDisLike(oppositeId: String) {
        webMethod.addDisLikeProfile(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    if (commonStatusData.success) {
                        isSwipeStatus.value = true
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Sends a count only when isSwipedOn is true and the member is not premium. The response and
     * any error are both discarded.
     */
    fun swipeCountUpdate(oppositeId: String) {
        if (isSwipedOn) {
            if (!PreferenceHelper.isMembershipPremium) {
                apiService.swipeCountAPI(
                    PreferenceHelper.userToken,
                    PreferenceHelper.userId, oppositeId
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { }
                    .doOnTerminate { }
                    .subscribe({ result ->


                    }, { error -> })
            }
        }
    }

    /**
     * Reuses the like endpoint with fixed values: imageId in the summary slot, "simple" as the
     * like type, an empty comment and "photo" as the type. Success sets only isLikeBack, not
     * likeStatus.
     */
    fun addLikeBack(oppositeId: String, imageId: String, details: DiscoverDetails) {
        isLoading.value = true
        webMethod.addLikeProfile(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId, imageId, "simple", "", "photo",
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        isLikeBack.value = details
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Asks the server to reset the discover stack. On success it chains into getDiscoverList,
     * which turns loading back on until the new list arrives.
     */
    fun resetDiscoverList() {
        isLoading.value = true
        webMethod.resetDiscoverAPI(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        getDiscoverList()
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Requests extra likes with the fixed amount argument "5". On success it clears
     * isOutOfLikeStatus before reloading, so the out-of-likes state is hidden even before the new
     * list returns.
     */
    fun getMoreLikes() {
        isLoading.value = true
        webMethod.getMoreLikesAPI(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            "5",
            commonStatusData, object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    isLoading.value = false
                    if (commonStatusData.success) {
                        isOutOfLikeStatus.value = false
                        getDiscoverList()
                    } else {
                        errorMessage.value = commonStatusData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatusData = mObject as CommonStatus
                    tokenExpired.value = commonStatusData.message
                }
            })
    }

    /**
     * Empties the report reason list, so a reopened report screen does not show the previous
     * reasons.
     */
    fun resetData() {
        commonListDetails.value = arrayListOf()
    }

    /**
     * Handles the card at position without changing user_detail_list itself. The caller must pass
     * a valid index, because get(position) is not range-checked. When the list is already empty,
     * it reloads instead.
     */
    fun removeItemAt(position: Int, isDisLike: Boolean) {
        if (discoveryList.value!!.user_detail_list.size > 0) {

            // Emit a one-shot reject event for observers
            rejectLive.value = true
            // setValue dispatches to active observers at once, so each of them sees true and then
            // false. An observer that becomes active later only receives false, so the event fires
            // once.
            rejectLive.value = false
            // The dislike call is made only for an explicit dislike. A like that reaches this path
            // passes false, so no dislike is sent for a liked profile.
            if (isDisLike) discoveryList.value?.user_detail_list?.get(position)?.user_id?.let { addDisLike(it) }
            discoveryList.value?.user_detail_list?.get(position)?.user_id?.let { swipeCountUpdate(it) }
        } else {
            getDiscoverList()
        }
    }

}
