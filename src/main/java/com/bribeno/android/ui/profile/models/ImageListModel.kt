/*
 * Describes one image entry with its caption (text or audio) and its selection, camera-capture and
 * local flags, as a mutable data class that Java serialization can write.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

/**
 * Every property has a default, so ImageListModel() builds an empty entry; order, duration and
 * like state are strings, so callers must parse them before comparing or computing.
 */
data class ImageListModel(
    var image_id: String = "",
    var image_type: String = "",
    var image_full_path: String = "",
    var original_image_full_path: String = "",
    var image_original_name: String = "",
    var caption_type: String = "",
    var caption_text_message: String = "",
    var caption_audio_message_full_path: String = "",
    var caption_audio_original_name: String = "",
    var caption_audio_duration: String = "",
    var list_order: String = "",
    var image_emoji_id: String = "",
    var is_photo_liked: String = "",
    var is_selected: Boolean = false,
    var is_camera_captured: Boolean = false,
    var is_local: Boolean = false
)
: Serializable
{

}
