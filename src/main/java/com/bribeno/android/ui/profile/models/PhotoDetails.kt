/*
 * Holds one photo's source, id, media URL, permalink and media type as strings, each defaulting to
 * empty so missing keys still decode.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class PhotoDetails(
    var source: String = "",
    var id: String = "",
    var media_url: String = "",
    var permalink: String = "",
    var media_type: String = ""
)
