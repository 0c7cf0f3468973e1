package com.bribeno.android.ui.profile.models

data class SummaryResponse(
    val summary_id_output: String = "",
    val output_msg: String = ""
)
