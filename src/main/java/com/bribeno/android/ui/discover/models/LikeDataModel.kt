/*
 * Immutable record of twenty text properties, each defaulting to an empty string, so a caller may
 * set any subset by name and leave the rest.
 */
package com.bribeno.android.ui.discover.models

import java.io.Serializable

/**
 * Equality, hashing and copy() cover all twenty properties; with no declared serialVersionUID,
 * Java serialization derives one from the class shape, so adding or renaming a property makes
 * previously serialized instances unreadable.
 */
data class LikeDataModel(
	val likes: String = "",
	val like_type: String = "",
	val latter: String = "",
	val likes_image_type: String = "",
	val likes_full_path: String = "",
	val likes_full_name: String = "",
	val likes_image_caption_type: String = "",
	val likes_caption_text: String = "",
	val likes_caption_aduio_path: String = "",
	val likes_caption_aduio: String = "",
	val likes_caption_audio_duration: String = "",
	val bio_question_name: String = "",
	val bio_answer_type: String = "",
	val bio_text: String = "",
	val bio_audio_path: String = "",
	val bio_audio_name: String = "",
	val bio_audio_duration: String = "",
	val about_audio_original_name: String = "",
	val about_audio_full_path: String = "",
	val about_audio_duration: String = ""
): Serializable
