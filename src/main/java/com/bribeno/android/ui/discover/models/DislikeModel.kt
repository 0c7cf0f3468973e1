/*
 * Carries the reply to a dislike, mapping snake_case JSON keys onto camelCase properties through
 * Gson's SerializedName on the backing fields.
 */
package com.bribeno.android.ui.discover.models

import com.google.gson.annotations.SerializedName

/**
 * Unlike the sibling models it does not implement Serializable, and it adds errorCode and
 * totalTodaySwipe beyond the fields shared with DiscoveryListModel.
 */
data class DislikeModel(
    @field:SerializedName("diduct_notes")
    val diductNotes: Boolean = false,
    @field:SerializedName("errorCode")
    val errorCode: String = "",
    @field:SerializedName("message")
    val message: String = "",
    @field:SerializedName("success")
    val success: Boolean = false,
    @field:SerializedName("swiped_on")
    val swipedOn: Boolean = false,
    @field:SerializedName("total_slots_booked")
    val totalSlotsBooked: Boolean = false,
    @field:SerializedName("total_today_likes")
    val totalTodayLikes: Int = 0,
    @field:SerializedName("total_today_swipe")
    val totalTodaySwipe: Int = 0
)
