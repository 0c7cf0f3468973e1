/*
 * Models one conversation-list reply: status and error fields, a nullable conversation count,
 * personal details, a single conversation entry, a list of entries and first-like details.
 */
package com.bribeno.android.ui.matching.models

import com.bribeno.android.ui.discover.models.DiscoverDetails
import java.io.Serializable
import java.util.ArrayList

/**
 * Every property has a default, so a no-argument instance is never null-filled.
 */
data class ConversationList(
    val success: Boolean = false,
    val message: String= "",
    val errorCode:String= "",
    val conversation_counts:Int?= 0,
    val conversation_is_unlimited:String= "",
    val personal_details: DiscoverDetails= DiscoverDetails(),
    val conversation_data: ConversationListDetails= ConversationListDetails(),
    val conversation_list: ArrayList<ConversationListDetails> = arrayListOf(),
    val my_first_likes: FirstLikeDetails= FirstLikeDetails(),
) :Serializable
