/*
 * Carries an unmatch list result: status fields, a city name and the unmatched users.
 */
package com.bribeno.android.ui.matching.models

import com.bribeno.android.ui.discover.models.DiscoverDetails

import java.util.ArrayList

import kotlinx.serialization.Serializable

/**
 * With kotlinx serialization, these defaults fill any field missing from the input.
 */
@Serializable
data class UnMatchesListMoedel(
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val city_name: String = "",
    val unmatch_user_detail_list: ArrayList<DiscoverDetails> = arrayListOf()

)
