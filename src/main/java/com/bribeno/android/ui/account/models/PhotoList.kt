package com.bribeno.android.ui.account.models

import android.net.Uri
import java.io.Serializable

/**
 * Uses java.io.Serializable, not kotlinx, so it can pass through a Bundle; imageData may be null
 * when no image is chosen.
 */
data class PhotoList(
    val name: String = "", val imageData: Uri?

) : Serializable
