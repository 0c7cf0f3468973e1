/*
 * Thumbnail entry whose thumbnail_images holds AnthemListDetails, which in turn hold AnthemPhoto
 * lists, so both types nest recursively.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class AnthemPhoto (
        var url: String = "",
        var height: String = "",
        var song_preview_url : String = "",
        var artist_name : String = "",
        val thumbnail_images : ArrayList<AnthemListDetails> = arrayListOf()
)
