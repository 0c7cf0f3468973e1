/*
 * Carries note counts as read-only, Java-serializable strings that default to empty, so parse
 * before arithmetic.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class NoteModel(
    val total_notes: String = "",
    val used_notes: String = "",
    val premium_notes: String = "",
    val purchase_notes: String = "",
    val remaining_notes: String = ""
): Serializable
