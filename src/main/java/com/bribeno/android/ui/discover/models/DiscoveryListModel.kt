/*
 * Wraps a discovery response with a success flag, a message, daily counters, note details and a
 * list of DiscoverDetails entries.
 */
package com.bribeno.android.ui.discover.models

import com.bribeno.android.ui.profile.models.NoteModel
import java.io.Serializable

/**
 * user_detail_list is a var, so the list can be swapped after construction; it starts empty.
 */
data class DiscoveryListModel(
    val success: Boolean = false,
    val message: String = "",
    val total_today_likes: Int = 0,
    val total_my_matches: Int = 0,
    val total_slots_booked: Boolean = false,
    val diduct_notes: Boolean = false,
    val swiped_on: Boolean = false,
    val notes_details: NoteModel = NoteModel(),
    var user_detail_list: ArrayList<DiscoverDetails> = arrayListOf()
) : Serializable
