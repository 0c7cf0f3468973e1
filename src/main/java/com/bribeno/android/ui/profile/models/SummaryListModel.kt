/*
 * One summary entry that ties a question to its answer type, text answer and audio answer path,
 * name and durations.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

/**
 * Every field is a mutable var; list_order and both durations are strings rather than numbers, and
 * is_selected is the only Boolean, starting false.
 */
data class SummaryListModel(
        var summary_id :String = "",
        var question_id :String = "",
        var question_name :String = "",
        var answer_type :String = "",
        var text_answer :String = "",
        var audio_answer_full_path :String = "",
        var audio_answer_original_name :String = "",
        var list_order :String = "",
        var caption_audio_duration : String = "",
        var audio_answer_duration : String = "",
        var is_bio_reaction : String = "",
        var is_bio_liked : String = "",
        var is_selected : Boolean = false

                           ): Serializable
