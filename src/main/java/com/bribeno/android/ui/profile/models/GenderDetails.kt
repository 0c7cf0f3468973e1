/*
 * Gender option with mutable fields, so is_selected can be toggled in place; the class is
 * Java-serializable.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class GenderDetails (
    var id: String = "",
    var gender_name: String = "",
    var is_selected: Boolean = false
):
    Serializable
