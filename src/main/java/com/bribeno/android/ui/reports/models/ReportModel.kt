/*
 * Describes the report response: request status and message, an insights flag kept as a string,
 * and several reaction detail blocks.
 */
package com.bribeno.android.ui.reports.models

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON may omit any field and ReportModel() serves as an empty
 * placeholder.
 */
@Serializable
data class ReportModel(
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val is_allow_more_insights: String = "no",
    val reaction_1_details: ReportDetails = ReportDetails(),
    val reaction_2_details: ReportDetails = ReportDetails(),
    val reaction_3_details: ReportDetails = ReportDetails(),
    val most_like_details: ReportDetails = ReportDetails(),
    val reaction_per_details: ReactionPerDetails = ReactionPerDetails()
)
