/*
 * Wraps a list of PhotoDetails under the key data; if data is absent, the list is empty.
 */
package com.bribeno.android.ui.profile.models

import kotlinx.serialization.Serializable

@Serializable
data class FacebookPhotoListModel (
    val data: java.util.ArrayList<PhotoDetails> = java.util.ArrayList<PhotoDetails>()
)
