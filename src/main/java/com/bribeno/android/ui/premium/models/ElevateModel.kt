package com.bribeno.android.ui.premium.models

import kotlinx.serialization.Serializable

/**
 * Model class for elevation status response
 *
 * @property success Whether the request was successful
 * @property is_elevated Whether the elevation is active
 * @property last_elevate_date The date when last elevated
 * @property remaining_sec Remaining seconds of the elevation
 * @property message Human-readable message
 */
@Serializable
data class ElevateModel(
    val success: Boolean = false,
    val is_elevated: Boolean = false,
    val last_elevate_date: String = "",
    val remaining_sec: Long = 0L,
    val message: String = ""
)
