/*
 * Song reference that implements java.io.Serializable, lacking a kotlinx @Serializable annotation;
 * fields default empty.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class AnthemModel(
        val song_id: String = "",
        val song_url: String = "",
        val song_name: String = "",
        val artist_name: String = ""
) : Serializable
