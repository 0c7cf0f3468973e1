/*
 * Serializable status response with a success flag, message and like count.
 */
package com.bribeno.android.ui.commons.models

import kotlinx.serialization.Serializable

@Serializable
data class CommonStatus(
    val success: Boolean = false,
    val message: String = "",
    val total_today_likes: Int = 0,
)
