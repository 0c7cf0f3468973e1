/*
 * Describes the user record nested in a login response, decoded by kotlinx.serialization with
 * property names matching the JSON keys exactly.
 */
package com.bribeno.android.ui.authentications.models

import kotlinx.serialization.Serializable

/**
 * Missing keys default to empty strings or false; only age, date_of_birth, height and city_name
 * are var, so just those can be changed after decoding.
 */
@Serializable
data class LoginUser(
    val user_id: String = "",
    val role_id: String = "",
    val role_name: String = "",
    val name: String = "",
    var age: String = "",
    var date_of_birth: String = "",
    var height: String = "",
    var city_name: String = "",
    val email_id: String = "",
    val mobile_number: String = "",
    val gender: String = "",
    val default_profile_picture: String = "",
    val registration_date: String = "",
    val membership_status: String = "",
    val profile_visibility: Boolean = false,
    val is_unmatched_users: Boolean = false,
    val is_register_with_social_media: Boolean = false
)
