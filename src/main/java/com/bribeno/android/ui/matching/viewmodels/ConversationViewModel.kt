/*
 * Backs a one-to-one chat screen: it loads a conversation, holds its messages in a ChatListAdapter
 * it owns, and sends media messages by showing them in the list before the upload finishes. It
 * also runs the match actions on the same screen: extending the conversation, sending a meet
 * request, unmatching, and loading and sending user reports. getConversation and
 * sendConversationMessage use the RxJava apiService, while the other actions go through WebMethod
 * callbacks. Every result reaches the UI only through the MutableLiveData fields, and isLoading,
 * errorMessage and tokenExpired are shared by all requests. commonStatus is also shared by three
 * of the actions, so a later response replaces an earlier one.
 */
package com.bribeno.android.ui.matching.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.telbeno.android.utils.DateUtils
import com.google.gson.Gson
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.network.NetworkApi
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.commons.models.CommonListDetails
import com.bribeno.android.ui.commons.models.CommonListModel
import com.bribeno.android.ui.commons.models.CommonStatus
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.discover.models.LastMessageModel
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.matching.adapters.ChatListAdapter
import com.bribeno.android.ui.matching.models.ConversationList
import com.bribeno.android.ui.matching.models.ConversationListDetails
import com.bribeno.android.ui.reports.models.DeductNoteModel
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.StaticData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ConversationViewModel(application: Application) : AndroidViewModel(application) {
    private var webMethod: WebMethod
    /**
     * Becomes true once the loaded conversation holds a video sent by the current user, and after
     * any message is sent through sendConversationMessage, whatever its type. Nothing in this
     * class sets it back to false.
     */
    var isFirstMessageVideo = false
    private var conversationList = ConversationList()
    /**
     * Shared by sendWeMeet, unMatched and sendUserReport. Each call passes it to WebMethod, and
     * its callback replaces it with the response object, so overlapping calls overwrite each
     * other's result.
     */
    private var commonStatus = CommonStatus()
    /**
     * Passed to extendConversationAPI and replaced by the DeductNoteModel returned in its
     * callback.
     */
    private var noteStatus = DeductNoteModel()
    private var commonList = CommonListModel()
    private var sendDataModel = ConversationList()

    //This is our rx subscription.
    var subscription: Disposable? = null

    val apiService = NetworkApi.create()


    /**
     * Held by the view model rather than the activity, so the message list is kept here and both
     * loading and sending change this one instance.
     */
    private val chatListAdapter = ChatListAdapter()

    fun getChatListAdapter(): ChatListAdapter {
        return chatListAdapter
    }

    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var isShowFirstLikeData: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage = MutableLiveData<String>()
    val conversationData = MutableLiveData<ConversationList>()
    var tokenExpired = MutableLiveData<String>()
    var responseStatus = MutableLiveData<CommonStatus>()
    var reportReasonList = MutableLiveData<ArrayList<CommonListDetails>>()
    var unMatchStatus = MutableLiveData<Boolean>()
    var isWeMeetStatus = MutableLiveData<Boolean>()
    var sendResponse = MutableLiveData<Int>()
    var userProfile = MutableLiveData<DiscoverDetails>()

    /**
     * Seeds the LiveData fields with empty models, zero and false, so observers get a non-null
     * value when they first subscribe.
     */
    init {
        webMethod = WebMethod(application)
        conversationData.value = ConversationList()
        responseStatus.value = CommonStatus()
        sendResponse.value = 0
        userProfile.value = DiscoverDetails()
        isWeMeetStatus.value = false
    }

    fun setActivity(activity: ConversationActivity) {
        chatListAdapter.setConversationActivity(activity)
    }

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread, where
     * LiveData.value must be set. isLoading is raised on subscribe and cleared on terminate, and
     * it is also cleared at the start of the success handler.
     */
    fun getConversation(senderId: String?) {
        apiService.getConversationAPI(
            PreferenceHelper.userToken,
            PreferenceHelper.userId,
            senderId
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { isLoading.value = true }
            .doOnTerminate { isLoading.value = false }
            .subscribe({ it ->
                isLoading.value = false
                if (it.success) {
                    this.userProfile.value = (it.personal_details)
                    // Clears the list before adding the loaded items, so a reload replaces the
                    // list instead of appending to it. Any item still waiting for its send
                    // response is dropped here.
                    this.chatListAdapter.clearAllItems()
                    this.chatListAdapter.addAll(it.conversation_list)
                    // Only the exact string "yes" turns the unlimited counter on. Any other value,
                    // including null, turns it off.
                    this.chatListAdapter.setUnlimitedCounter(it.conversation_is_unlimited == "yes")
                    this.conversationData.value = (it)
                    // True only when the conversation has no messages, for example a
                    // conversation_list of size 0.
                    this.isShowFirstLikeData.value = (it.conversation_list.size <= 0)
                    checkFirstMessage(it.conversation_list)
                } else {
                    this.errorMessage.value = (it.message)
                    // A server-side failure is published as an error first, then checked for the
                    // token-expiry text.
                    tokenExpiredCheck(it.message)
                }

            }, {
                this.errorMessage.value = (it.toString())
                isLoading.value = false
            })
    }

    /**
     * Only sets the flag to true and never resets it, so a reload with no video from the current
     * user keeps an earlier true.
     */
    private fun checkFirstMessage(list: ArrayList<ConversationListDetails>) {
        for (l in list) {
            if (l.sender_user_id == PreferenceHelper.userId && l.message_type == "video") {
                isFirstMessageVideo = true
            }
        }
    }

    /**
     * Case-sensitive substring match, so only messages containing exactly "Token expired" reach
     * tokenExpired.
     */
    private fun tokenExpiredCheck(message: String) {
        if (message.contains("Token expired"))
            this.tokenExpired.value = (message)
    }

    /**
     * Shows the message at once by adding a local item to the adapter and publishing its index. It
     * then uploads the file as multipart and, on success, overwrites that same index with the
     * server's copy. The index is captured when the item is added, so anything that reorders or
     * clears the adapter before the response arrives changes which item gets overwritten.
     */
    fun sendConversationMessage(
        context: Context,
        senderId: String?,
        type: String,
        filePath: String,
        fileName: String
    ) {
        val data: ConversationListDetails =
            ConversationListDetails()
        // Continues the running per-message counter. With fewer than 5 items the new message
        // counts as 1; otherwise it takes the last item's no_of_messages plus one, so a last item
        // at 7 gives 8.
        val previousCount = this.chatListAdapter.getItems().size
        var previousSendCount = 1
        if (previousCount >= 5) {
            previousSendCount =
                this.chatListAdapter.getItems()[this.chatListAdapter.getItemCount() - 1].no_of_messages + 1
        }
        // The ids are left empty because the server's conversation_data replaces this item on a
        // successful send.
        data.message_id=""
        data.sender_user_id = PreferenceHelper.userId.toString()
        data.reciever_user_id = ""
        data.match_profile_picture = ""
        data.message_type = type
        data.file_original_name = fileName
        data.file_full_path = filePath
        // The duration is read from the local file before upload, so it is filled in even if the
        // send later fails.
        data.file_duration =
            FileUtils.getTotalDurationFromPath(context, filePath)
        data.created_on = DateUtils.getCurrentFullDate()
        data.is_updated = false
        data.is_seen=false
        data.no_of_messages = previousSendCount

        this.chatListAdapter.addItem(data)
        val position = this.chatListAdapter.getItemCount() - 1

        // Publishes the index of the new item, here the last index, for example 4 when the list
        // now holds 5 items.
        this.sendResponse.value = (position)
        this.isShowFirstLikeData.value = (false)
        this.isFirstMessageVideo=true

        val lastMessage = LastMessageModel()
        lastMessage.message_id = ""
        // senderId must be non-null. The !! throws here, after the local item has already been
        // added to the adapter.
        lastMessage.message_from_id = senderId!!
        lastMessage.message_type = type
        lastMessage.is_send = false

        val g = Gson()
        // Stores the pending message as JSON with is_send false. It is reset to an empty
        // LastMessageModel on success and to an empty string on any failure.
        PreferenceHelper.lastMessageData = g.toJson(lastMessage)

        val userId: RequestBody = PreferenceHelper.userId.toString()
            .toRequestBody("text/plain".toMediaTypeOrNull())
        val oppositeUserId: RequestBody = senderId
            .toRequestBody("text/plain".toMediaTypeOrNull())
        val messageType: RequestBody = type
            .toRequestBody("text/plain".toMediaTypeOrNull())

        val file = File(filePath)
        val requestPhoto: RequestBody = file
            .asRequestBody("$type*".toMediaTypeOrNull())
        // The multipart field is named after the message type, and the file name is the last part
        // of filePath.
        val imageBody = MultipartBody.Part.createFormData(type, file.name, requestPhoto)

        apiService.sendMessageAPI(
            PreferenceHelper.userToken
            , userId
            , oppositeUserId
            , messageType
            , imageBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { println("----doOnSubscribe") }
            .doOnTerminate {
                println("----doOnTerminate")
            }
            .subscribe({ it ->
                if (it.success) {
                    println("----success")
                    // Replaces the local item with the server's version and republishes the same
                    // index so observers refresh that row.
                    this.chatListAdapter.updateItemAt(position, it.conversation_data)
                    this.sendResponse.value = (position)

                    PreferenceHelper.lastMessageData = g.toJson(LastMessageModel())

                    // A success and both failure paths each send a broadcast with the action
                    // ACTION_FROM_NOTIFICATION and type SEND_MESSAGE. Only the messageType extra
                    // tells them apart.
                    val sendBroadcast = Intent(StaticData.ACTION_FROM_NOTIFICATION)
                    sendBroadcast.putExtra("type", "SEND_MESSAGE")
                    sendBroadcast.putExtra("messageType", "SEND_MESSAGE_SUCCESS")
                    context.sendBroadcast(sendBroadcast)
                } else {
                    val sendBroadcast = Intent(StaticData.ACTION_FROM_NOTIFICATION)
                    sendBroadcast.putExtra("type", "SEND_MESSAGE")
                    sendBroadcast.putExtra("messageType", "SEND_MESSAGE_FAILED")
                    context.sendBroadcast(sendBroadcast)
                    PreferenceHelper.lastMessageData = ""
                    println("----failed1")
                }
            }, {
                // A transport or parsing error is handled the same way as a server failure: a
                // FAILED broadcast and a cleared lastMessageData. The local item stays in the list
                // unchanged.
                val sendBroadcast = Intent(StaticData.ACTION_FROM_NOTIFICATION)
                sendBroadcast.putExtra("type", "SEND_MESSAGE")
                sendBroadcast.putExtra("messageType", "SEND_MESSAGE_FAILED")
                context.sendBroadcast(sendBroadcast)
                PreferenceHelper.lastMessageData = ""
                println("----error--$it")
            })
    }

    /**
     * Sends the fixed arguments "10" and "message" with the request. On success it switches the
     * adapter to the unlimited counter and stores the remaining note balance in
     * PreferenceHelper.myNotes.
     */
    fun extendConversation(oppositeId: String?) {
        isLoading.value = true
        webMethod.extendConversationAPI(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            "10",
            "message",
            noteStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(obj: Any) {
                    noteStatus = obj as DeductNoteModel
                    isLoading.value = false
                    if (noteStatus.success) {
                        chatListAdapter.setUnlimitedCounter(true)
                        // Keeps the locally stored note balance in step with the server's count
                        // after the deduction.
                        PreferenceHelper.myNotes = noteStatus.notes_details.remaining_notes
                    } else {
                        errorMessage.value = (noteStatus.message)
                    }
                }

                // isLoading is not cleared in onTokenExpired.
                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = (message)
                    isLoading.value = false
                }

                override fun onTokenExpired(obj: Any) {
                    noteStatus = obj as DeductNoteModel
                    tokenExpired.value = (noteStatus.message)
                }
            })
    }

    /**
     * isWeMeetStatus only ever moves to true here. A failed request leaves the earlier value and
     * reports through errorMessage.
     */
    fun sendWeMeet(oppositeId: String, status: String) {
        isLoading.value = true
        webMethod.sendWeMeet(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            status,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(obj: Any) {
                    commonStatus = obj as CommonStatus
                    isLoading.value = false
                    if (commonStatus.success) {
                        isWeMeetStatus.value = (true)
                    } else {
                        errorMessage.value = (commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = (message)
                    isLoading.value = false
                }

                override fun onTokenExpired(obj: Any) {
                    commonStatus = obj as CommonStatus
                    tokenExpired.value = (commonStatus.message)
                }
            })
    }

    /**
     * On success unMatchStatus receives commonStatus.success, which is always true in that branch.
     */
    fun unMatched(oppositeId: String, message: String) {
        isLoading.value = true
        webMethod.unMatched(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            message,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(obj: Any) {
                    commonStatus = obj as CommonStatus
                    isLoading.value = false
                    if (commonStatus.success) {
                        unMatchStatus.value = (commonStatus.success)
                    } else {
                        errorMessage.value = (commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = (message)
                    isLoading.value = false
                }

                override fun onTokenExpired(obj: Any) {
                    commonStatus = obj as CommonStatus
                    tokenExpired.value = (commonStatus.message)
                }
            })
    }

    /**
     * Publishes an empty list so observers drop reasons left over from a previous load.
     */
    fun resetData() {
        this.reportReasonList.value = ArrayList()
    }

    /**
     * The reasons are published only when success is true. commonList keeps the last response.
     */
    fun getReportReasonList() {
        isLoading.value = true
        webMethod.getReportReasonList(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            commonList,
            object : InterfaceWebResponse {
                override fun onSuccess(obj: Any) {
                    commonList = obj as CommonListModel
                    isLoading.value = false
                    if (commonList.success) {
                        reportReasonList.value = (commonList.reason_list)
                    } else {
                        errorMessage.value = (commonList.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = (message)
                    isLoading.value = false
                }

                override fun onTokenExpired(obj: Any) {
                    commonList = obj as CommonListModel
                    // As in the other callbacks, the token-expired path replaces the stored model
                    // and forwards only its message, leaving isLoading as it was.
                    tokenExpired.value = (commonList.message)
                }
            })
    }

    /**
     * On success the whole CommonStatus object is published through responseStatus, not just a
     * flag.
     */
    fun sendUserReport(oppositeId: String, reasonId: String, reason: String) {
        isLoading.value = true
        webMethod.sendReportUser(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            oppositeId,
            reasonId,
            reason,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(obj: Any) {
                    commonStatus = obj as CommonStatus
                    isLoading.value = false
                    if (commonStatus.success) {
                        responseStatus.value = (commonStatus)
                    } else {
                        errorMessage.value = (commonStatus.message)
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = (message)
                    isLoading.value = false
                }

                override fun onTokenExpired(obj: Any) {
                    // Replaces the shared commonStatus, which also changes what sendWeMeet and
                    // unMatched hold until their next response.
                    commonStatus = obj as CommonStatus
                    tokenExpired.value = (commonStatus.message)
                }
            })
    }

}
