/*
 * Holds three string fields about a like, each defaulting to an empty string.
 */
package com.bribeno.android.ui.discover.models

import java.io.Serializable

data class AboutLikeModel(
    val is_about_liked: String = "",
    val about_like_type: String = "",
    val about_comments: String = ""
) : Serializable
