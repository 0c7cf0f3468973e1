/*
 * Carries a success flag, message and default profile picture; kotlinx decoding uses these
 * defaults for absent fields.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class SummaryOrderStatus(
    val success: Boolean = false,
    val message: String = "",
    val default_profile_picture : String = ""
)
