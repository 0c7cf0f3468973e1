/*
 * One country entry for kotlinx serialization; every field has a default, so keys missing from the
 * input decode to empty strings or zero.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class CountryItemDetails (
    val country_id: String = "",
    val country_code: String = "",
    val country_name: String = "",
    val list_order: Int = 0,
    val selected_country: String = ""
)
