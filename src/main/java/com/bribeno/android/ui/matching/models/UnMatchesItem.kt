/*
 * Describes one unmatched entry, where every field is a required string with no default.
 */
package com.bribeno.android.ui.matching.models

import kotlinx.serialization.Serializable

@Serializable
data class UnMatchesItem(
    val lastMessage: String,
    val name: String,
    val picture: String,
    val id:String,
    val date: String
)
