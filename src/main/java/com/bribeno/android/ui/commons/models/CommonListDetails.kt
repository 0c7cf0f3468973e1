/*
 * Serializable list entry whose mutable is_selected flag can change after decoding.
 */
package com.bribeno.android.ui.commons.models

import kotlinx.serialization.Serializable

@Serializable
data class CommonListDetails(
    val id: String = "",
    val name: String = "",
    val reason: String = "",
    var is_selected: Boolean = false,
)
