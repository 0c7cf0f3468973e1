/*
 * Describes the latest message in a conversation, including an attached file's name and path.
 */
package com.bribeno.android.ui.discover.models

import java.io.Serializable

/**
 * Only id, sender, type, seen state and is_send are mutable; is_send starts as true.
 */
data class LastMessageModel(
    var message_id: String = "",
    var message_from_id: String = "",
    var message_type: String = "",
    val file_original_name: String = "",
    val file_full_path: String = "",
    var is_seen: String = "",
    val created_on: String = "",
    var is_send: Boolean = true
) : Serializable
