/*
 * Serializable response carrying status fields and two lists of entries; every field has a
 * default, so absent keys decode to defaults.
 */
package com.bribeno.android.ui.commons.models

import java.util.ArrayList

import kotlinx.serialization.Serializable

@Serializable
data class CommonListModel(
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val city_name: String = "",
    val data: ArrayList<CommonListDetails> = arrayListOf(),
    val reason_list: ArrayList<CommonListDetails> = arrayListOf(),
)
