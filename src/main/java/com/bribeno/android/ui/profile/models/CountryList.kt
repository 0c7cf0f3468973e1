/*
 * Response model decoded by kotlinx serialization, carrying a success flag, message, error code,
 * city name, country entries and city details.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

/**
 * If country_list or user_country_city_zipcode_details is absent from the input, it becomes a new
 * default instance instead of null.
 */
@Serializable
data class CountryList (
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val city_name: String = "",
    val country_list: java.util.ArrayList<CountryItemDetails> = java.util.ArrayList<CountryItemDetails>(),
    val user_country_city_zipcode_details: CityDetails = CityDetails()
)
