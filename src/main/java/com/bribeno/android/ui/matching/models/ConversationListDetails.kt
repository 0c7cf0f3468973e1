/*
 * Holds one conversation or message entry, used alone and inside ConversationList's list.
 */
package com.bribeno.android.ui.matching.models

import java.io.Serializable

/**
 * Properties are var, so they can change after creation; is_seen and is_updated default to true,
 * not false.
 */
data class ConversationListDetails(
    var message_id: String = "",
    var sender_user_id: String= "",
    var reciever_user_id: String= "",
    var match_profile_picture: String= "",
    var message_type:String= "",
    var file_original_name:String= "",
    var file_full_path:String= "",
    var file_duration:String= "",
    var created_on: String= "",
    var is_deleted: String= "",
    var is_seen: Boolean= true,
    var is_updated: Boolean= true,
    var no_of_messages:Int= 0

) :Serializable
