/*
 * Gathers personal details, preferences, images, summaries, anthem, notes and answer totals into
 * one profile result with a success flag and message.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

/**
 * Uses java.io.Serializable rather than the kotlinx annotation, so Java serialization needs every
 * nested type to be serializable too; only personal_details is var and can be reassigned.
 */
data class UserProfile(
    val success: Boolean = false,
    val message: String = "",
    var personal_details: BasicProfileInfo = BasicProfileInfo(),
    val user_preferences: PreferenceDetails = PreferenceDetails(),
    val image_details: ArrayList<ImageListModel> = ArrayList(),
    val summary_details: ArrayList<SummaryListModel> = ArrayList(),
    val anthem_song: AnthemModel = AnthemModel(),
    val notes_details: NoteModel = NoteModel(),
    val total_answer: ProfileCompleteModel = ProfileCompleteModel()
) : Serializable
