/*
 * One song entry decoded with kotlinx.serialization, whose snake_case property names act as the
 * JSON keys; every default makes its key optional. The mutable is_playing flag can be toggled on
 * the decoded object.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class AnthemListDetails(
        var song_id : String = "",
        var song_name : String = "",
        var song_preview_url : String = "",
        var artist_name : String = "",
        var is_playing : Boolean = false,
        val thumbnail_images : ArrayList<AnthemPhoto> = arrayListOf()
)
