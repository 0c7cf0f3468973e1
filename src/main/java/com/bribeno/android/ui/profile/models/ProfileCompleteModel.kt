/*
 * Counts of profile images, text answers and voice answers plus a completion percentage, each
 * defaulting to zero.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class ProfileCompleteModel(
    val total_images : Int = 0,
    val total_text_answers :Int = 0,
    val total_voice_answers :Int = 0,
    val app_percentage : Float = 0F
): Serializable
