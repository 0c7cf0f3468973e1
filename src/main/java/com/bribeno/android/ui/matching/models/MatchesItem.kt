/*
 * Carries a matches result: status fields, an unmatch count kept as text, a seen flag and the
 * matched users.
 */
package com.bribeno.android.ui.matching.models

import com.bribeno.android.ui.discover.models.DiscoverDetails

import java.io.Serializable
import java.util.ArrayList

/**
 * Uses java.io.Serializable, not the kotlinx annotation the other models use.
 */
data class MatchesItem(
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val no_of_unmatch_users: String = "",
    val is_unmatch_list_seen: Boolean =false,
    val match_user_detail_list: ArrayList<DiscoverDetails> = arrayListOf()

) : Serializable
