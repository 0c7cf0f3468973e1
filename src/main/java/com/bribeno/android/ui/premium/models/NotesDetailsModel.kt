/*
 * Wraps a NoteModel with a success flag and message; missing keys decode as false, empty text or a
 * default NoteModel.
 */
package com.bribeno.android.ui.premium.models

import com.bribeno.android.ui.profile.models.NoteModel
import kotlinx.serialization.Serializable

@Serializable
data class NotesDetailsModel(
    val success: Boolean = false,
    val message: String = "",
    val notes_details: NoteModel = NoteModel(),
)
