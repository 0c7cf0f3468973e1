/*
 * Carries a flat string record: a likes_ group of image, caption and audio fields and a bio_ group
 * of question, text and audio fields.
 */
package com.bribeno.android.ui.reports.models

import kotlinx.serialization.Serializable

/**
 * Property names are the serial keys, so renaming any of them, even aduio, breaks decoding.
 */
@Serializable
data class ReportDetails(
    val reaction_on: String = "",
    val likes_on: String = "",
    val likes_image_type: String = "",
    val likes_full_path: String = "",
    val likes_original_name: String = "",
    val likes_image_caption_type: String = "",
    val likes_caption_text: String = "",
    val likes_caption_aduio_path: String = "",
    val likes_caption_aduio: String = "",
    val likes_caption_audio_duration: String = "",
    val emoji_id: String = "",
    val bio_question_name: String = "",
    val bio_answer_type: String = "",
    val bio_text: String = "",
    val bio_audio_path: String = "",
    val bio_audio_name: String = "",
    val bio_audio_duration: String = "",
)
