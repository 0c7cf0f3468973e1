/*
 * Wraps a SummaryResponse with a success flag and message; a missing data field decodes to an
 * empty SummaryResponse.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class SummaryStatus(
    val success: Boolean = false,
    val message: String = "",
    val data: SummaryResponse = SummaryResponse()
)
