/*
 * Holds a decoded login response: status strings, a token, and nested user, notes and profile
 * objects, read from JSON by kotlinx.serialization.
 */
package com.bribeno.android.ui.authentications.models

import com.bribeno.android.ui.premium.models.NotesDetails
import com.bribeno.android.ui.profile.models.ProfileCompleteModel

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode as empty strings or default
 * nested objects.
 */
@Serializable
data class Login(
    val success: String = "",
    val token: String = "",
    val message: String = "",
    val errorCode: String = "",
    val otp_sent: String = "",
    val user_details: LoginUser = LoginUser(),
    val notes_details: NotesDetails = NotesDetails(),
    val total_answer: ProfileCompleteModel = ProfileCompleteModel()
)
