/*
 * Serializable note counts kept as strings, not numbers, so any field missing when decoded becomes
 * an empty string.
 */
package com.bribeno.android.ui.premium.models

import kotlinx.serialization.Serializable

@Serializable
data class NotesDetails(
    val total_notes: String = "",
    val used_notes: String = "",
    val premium_notes: String = "",
    val purchase_notes: String = "",
    val remaining_notes: String = ""
)
