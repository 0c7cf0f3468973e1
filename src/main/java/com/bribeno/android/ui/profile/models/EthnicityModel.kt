/*
 * One ethnicity option with a fixed selection flag, sent through Java serialization.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class EthnicityModel (
    val id: String = "",
    val name: String = "",
    val is_selected: Boolean = false
): Serializable
