/*
 * Response wrapper with a success flag, message, errorCode, city name and the list of songs;
 * absent keys decode to empty or false.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class AnthemListModel(
        val success: Boolean = false,
        val message: String = "",
        val errorCode: String = "",
        val city_name : String = "",
        val songs : ArrayList<AnthemListDetails> = arrayListOf(),
)
