/*
 * Holds a serializable result: success flag, message, error code and a nested NotesDetails value.
 */
package com.bribeno.android.ui.reports.models

import com.bribeno.android.ui.premium.models.NotesDetails
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any absent key decodes to it.
 */
@Serializable
data class DeductNoteModel(
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val notes_details: NotesDetails = NotesDetails()
)
