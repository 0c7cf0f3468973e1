/*
 * Per-user account settings decoded with kotlinx; every property defaults to empty or false, so
 * absent keys decode as unset.
 */
package com.bribeno.android.ui.account.models

import kotlinx.serialization.Serializable

/**
 * Only email_notification is a var, so it alone can change in place; other fields need copy().
 */
@Serializable
data class UserAccountDetails(
    val membership_status: String = "",
    val mobile_number: String = "",
    val email_id: String = "",
    val social_media_type: String = "",
    val fb_linked: Boolean = false,
    val facebook_profile_id: String = "",
    val profile_visibility: Boolean = false,
    val push_notification: Boolean = false,
    val matches_notification: Boolean = false,
    val admires_notification: Boolean = false,
    val likes_notification: Boolean = false,
    val reminders_notification: Boolean = false,
    var email_notification: Boolean = false

)
