/*
 * Country and city record decoded by kotlinx.serialization; every field is a String defaulting to
 * empty.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class CityDetails(
    val country_id: String = "",
    val country_code: String = "",
    val country_name: String = "",
    val city_name: String = "",
    val zipcode: String = "",
)
