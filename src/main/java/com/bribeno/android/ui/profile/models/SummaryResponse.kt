/*
 * Pairs a summary id with an output message, each empty when missing.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class SummaryResponse(
    val summary_id_output: String = "",
    val output_msg: String = ""
)
