/*
 * Holds three serializable Float values that default to 0.0 when absent.
 */
package com.bribeno.android.ui.reports.models

import kotlinx.serialization.Serializable

@Serializable
data class ReactionPerDetails(
    val reaction_1_per: Float = 0.0f,
    val reaction_2_per: Float = 0.0f,
    val reaction_3_per: Float = 0.0f
)
