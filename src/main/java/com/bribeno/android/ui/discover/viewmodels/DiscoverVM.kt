/*
 * Runs a one-card-at-a-time discovery deck. getDiscoverList loads a batch of profiles into
 * discoverList and gives only its first entry to discoverAdapter. swipeDislikeProfile later drops
 * that head card from both lists, then either pushes the next batch entry or fetches a new batch
 * once the list is empty. Like, dislike and deck responses set the private isSwipedOn flag, and
 * swipeCountUpdate reads it to decide whether a swipe is counted before the dislike. Results reach
 * the screen through the MutableLiveData fields and through APICallback.onSuccess, which carries
 * an endpoint path string so a shared callback can tell a report from a deck load.
 */
package com.bribeno.android.ui.discover.viewmodels

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.bribeno.android.base.BaseVM
import com.bribeno.android.interfaces.APICallback
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.discover.adatpters.DiscoverAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.utils.StaticData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DiscoverVM : BaseVM() {

    /**
     * Set from the last deck, like or dislike response. It starts false, so until a response
     * arrives swipeCountUpdate takes its direct-dislike branch.
     */
    private var isSwipedOn = false

    val discoverAdapter = DiscoverAdapter()

    /**
     * Holds the whole batch from the last deck fetch. Index 0 matches the card discoverAdapter
     * shows, and swipeDislikeProfile keeps the two in step by removing from both.
     */
    var discoverList: ArrayList<DiscoverDetails> = arrayListOf()
    var isLoading = MutableLiveData<Boolean>()
    var reactionStatus = MutableLiveData<CommonStatus>()
    var commonListDetails = MutableLiveData<ArrayList<CommonListDetails>>()
    var isLikeBack = MutableLiveData<DiscoverDetails>()
    var isOutOfMatches = MutableLiveData<Boolean>()
    var isOutOfLikeStatus = MutableLiveData<Boolean>()

    /**
     * Gives observers a non-null starting value: an empty reason list and a blank DiscoverDetails.
     */
    init {
        commonListDetails.value = arrayListOf()
        isLikeBack.value = DiscoverDetails()
    }

    fun getDiscoverList(apiCallback: APICallback) {
        isLoading.value = true
        // Emptied before the request, so while it is in flight swipeDislikeProfile sees size 0. On
        // success the field is replaced by the response list, not filled.
        discoverList.clear()
        subscription = (
            apiService.getDiscoverAPI(
                token,
                userId,
                PreferenceHelper.currentLatitude,
                PreferenceHelper.currentLongitude
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ model ->
                    if (model.success) {
                        isSwipedOn = model.swiped_on
                        discoverList = model.user_detail_list
                        // The out-of-likes flag comes from diduct_notes. The remaining note count
                        // is kept in PreferenceHelper, where it outlives this view model.
                        isOutOfLikeStatus.value = model.diduct_notes
                        PreferenceHelper.myNotes = model.notes_details.remaining_notes
                        // Only the head of the batch goes to the adapter; the rest wait in
                        // discoverList. An empty batch adds no card, but the callback below still
                        // fires.
                        if (discoverList.size > 0)
                            discoverAdapter.addItem(discoverList[0])
                        // This path string is the tag reportUser's callback checks to ignore deck
                        // reloads.
                        apiCallback.onSuccess(model, "api/v1/user/premium/user-list")

                    } else {
                        onStatusFailed(model.message)
                    }
                    // Cleared on both success and server failure; the error branch below clears it
                    // too.
                    isLoading.value = false
                }, { er ->
                    isLoading.value = false
                    StaticData.myLog("---getDiscoverList--", er.toString())

                }))
    }

    fun addDisLike(oppositeId: String) {
        subscription = (
            apiService.disLikeProfile(token, userId, oppositeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ model ->
                    if (model.success) {
                        // The dislike response refreshes the same three values a like does,
                        // including isOutOfMatches, which is taken from totalSlotsBooked.
                        isSwipedOn = model.swipedOn
                        isOutOfMatches.value = model.totalSlotsBooked
                        isOutOfLikeStatus.value = model.diductNotes
                    } else {
                        onStatusFailed(model.message)
                    }
                }, { er ->
                    StaticData.myLog("---addDisLike--", er.toString())

                }))
    }

    fun swipeCountUpdate(oppositeId: String) {
        // A swipe is counted on the server only when the last response set swiped_on and the
        // member is not premium. Without it the dislike goes at once for the head card, which is
        // still oppositeId here; after a counted swipe it goes for oppositeId.
        if (!isSwipedOn || PreferenceHelper.isMembershipPremium) {
            // Uses the adapter's current head card, not oppositeId. Nothing is sent when the
            // adapter is empty.
            discoverAdapter.getItemAt(0)?.let {
                addDisLike(it.user_id)
            }
        } else {
            // Unlike the other requests, this one reads its credentials straight from
            // PreferenceHelper and shows no progress, because its start and finish hooks are
            // empty.
            subscription = (
                apiService.swipeCountAPI(
                    PreferenceHelper.userToken,
                    PreferenceHelper.userId,
                    oppositeId
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { }
                    .doOnTerminate {
                    }
                    .subscribe({
                        // The dislike follows any successful count response, whatever it contains.
                        // If the count call errors, it is only logged and no dislike is sent.
                        addDisLike(oppositeId)
                    }, { er ->
                        StaticData.myLog("---swipeCountUpdate--", er.toString())

                    })
            )

        }
    }

    /**
     * Passes its callback on to getDiscoverList, so on success the caller hears from the deck
     * load, not from the reset.
     */
    fun resetDiscoverList(apiCallback: APICallback) {
        subscription = (
            apiService.resetDiscoverAPI(token, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ status ->
                    if (status.success) {
                        // call again
                        getDiscoverList(apiCallback)
                    } else {
                        onStatusFailed(status.message)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    /**
     * The work runs after 500 ms. The order matters: the swipe is reported for the head card
     * before it is removed, and only then is the next card chosen. Example: with a batch of 3, the
     * first swipe leaves 2 entries and the new index 0 is shown; after the third swipe the size is
     * 0 and a fresh batch is fetched with the same callback.
     */
    fun swipeDislikeProfile(apiCallback: APICallback) {
        Handler().postDelayed({
            discoverAdapter.getItemAt(0)?.let {
                swipeCountUpdate(it.user_id)
            }
            discoverAdapter.removeItem(0)
            // also remove api list
            if (discoverList.size > 0)
                discoverList.removeAt(0)
            if (discoverList.size == 0) {
                Thread.sleep(1000)
                getDiscoverList(apiCallback)
            } else {
                discoverAdapter.addItem(discoverList[0])
            }
        }, 500)
    }

    /**
     * Only a successful response reaches reactionStatus; a server failure goes to onStatusFailed
     * and a network error to onNetworkResponseError.
     */
    fun addReaction(oppositeId: String, emoji: String, summary_id: String, type: String) {
        subscription = (
            apiService.addReactionAPI(
                token,
                userId,
                oppositeId,
                emoji,
                summary_id,
                type
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ status ->
                    if (status.success) {
                        reactionStatus.value = status
                    } else {
                        onStatusFailed(status.message)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    /**
     * Publishes to the same reactionStatus as addReaction, so an observer cannot tell from that
     * field alone which kind of reaction succeeded.
     */
    fun addAboutReaction(oppositeId: String, emoji: String) {
        subscription = (
            apiService.addAboutReactionAPI(
                token,
                userId,
                oppositeId,
                emoji
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ status ->
                    if (status.success) {
                        reactionStatus.value = status
                    } else {
                        onStatusFailed(status.message)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    fun getReportReasonList() {
        subscription = (
            apiService.getReportReasonAPI(token, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ model ->
                    if (model.success) {
                        // Replaces the empty list set in init with the server's reasons.
                        commonListDetails.value = model.reason_list
                    } else {
                        onStatusFailed(model.message)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    fun sendUserReport(
        oppositeId: String,
        reasonId: String,
        reason: String,
        apiCallback: APICallback
    ) {
        subscription = (
            apiService.reportUserAPI(token, userId, oppositeId, reasonId, reason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ status ->
                    if (status.success) {
                        // The tag lets a shared callback single out the report result.
                        apiCallback.onSuccess(status, "api/v1/user/profile/report")
                    } else {
                        onStatusFailed(status.message)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    /**
     * The report dialog's call: like DiscoveryViewReportUserAction, a successful report shows the
     * server message and swipes the reported card away.
     */
    fun reportUser(oppositeId: String, reasonId: String, reason: String) {
        sendUserReport(oppositeId, reasonId, reason, object : APICallback {
            override fun onSuccess(mObject: Any?, apiName: String) {
                // The deck reload that may follow reuses this callback; only the report swipes.
                if (apiName == "api/v1/user/profile/report") {
                    onStatusSuccess((mObject as CommonStatus).message)
                    // Passes this same callback on, so a deck reload set off by the swipe calls
                    // back here with the deck tag, which the check above ignores.
                    swipeDislikeProfile(this)
                }
            }
        })
    }

    /*-------------------------add like---------------------------*/
    fun addLikeBack(oppositeId: String, imageId: String, details: DiscoverDetails) {
        // Sends a like with fixed arguments and imageId in the slot addLike uses for summary_id. A
        // success publishes details to isLikeBack without swiping the card. A failure both sets
        // errorMessage and passes the whole model to onStatusFailed.
        subscription = (
            apiService.addLikeAPI(
                token,
                userId,
                oppositeId, imageId, "simple", "", "photo"
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ model ->
                    if (model.success) {
                        isSwipedOn = model.swipedOn
                        isOutOfMatches.value = model.totalSlotsBooked
                        isOutOfLikeStatus.value = model.diductNotes
                        isLikeBack.value = details
                    } else {
                        errorMessage.value = model.message
                        onStatusFailed(model)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    /**
     * The deck stays put only on a successful like with is_liked true, or on a network error. A
     * success with is_liked false and any server failure both swipe the head card away.
     */
    fun addLike(
        oppositeId: String,
        summary_id: String,
        like_type: String,
        comment: String,
        type: String,
        is_liked: Boolean,
        details: DiscoverDetails,
        apiCallback: APICallback
    ) {
        subscription = (
            apiService.addLikeAPI(
                token,
                userId,
                oppositeId, summary_id, like_type, comment, type
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ model ->
                    if (model.success) {
                        isSwipedOn = model.swipedOn
                        isOutOfMatches.value = model.totalSlotsBooked
                        isOutOfLikeStatus.value = model.diductNotes
                        // When is_liked is true the card stays and details go to isLikeBack;
                        // otherwise the card is swiped away like a dislike.
                        if (is_liked) {
                            this@DiscoverVM.isLikeBack.value = details
                        } else swipeDislikeProfile(apiCallback)
                    } else {
                        swipeDislikeProfile(apiCallback)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    fun getMoreLikes(apiCallback: APICallback) {
        subscription = (
            apiService.getMoreLikeAPI(token, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onNetworkCallStart() }
                .doOnTerminate { onNetworkCallFinish() }
                .subscribe({ status ->
                    if (status.success) {
                        // The out-of-likes flag is cleared before the reload. The reload then sets
                        // it again from the new response's diduct_notes.
                        isOutOfLikeStatus.value = false
                        getDiscoverList(apiCallback)
                    } else {
                        onStatusFailed(status.message)
                    }
                }, { error ->
                    onNetworkResponseError(error)
                })
        )
    }

    /*-------------------------like ends---------------------------*/


}
