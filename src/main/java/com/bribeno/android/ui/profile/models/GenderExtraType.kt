/*
 * Java-serializable response holding status fields and a list of GenderDetails. Since
 * GenderDetails is also Serializable, the whole object, list included, can be serialized.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class GenderExtraType (
    val success: Boolean = false,
    val message: String = "",
    val errorCode: String = "",
    val genders: java.util.ArrayList<GenderDetails> = java.util.ArrayList<GenderDetails>()
):
    Serializable
