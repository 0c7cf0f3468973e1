/*
 * Holds token and error fields; defaults let kotlinx.serialization decode JSON that lacks any key.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class InstaToken(
    var access_token: String = "",
    var user_id: String = "",
    var error_type: String = "",
    var error_message: String = ""

)
