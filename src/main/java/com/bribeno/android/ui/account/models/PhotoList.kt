package com.bribeno.android.ui.account.models

import android.net.Uri
import java.io.Serializable

/**
 * Uses java.io.Serializable, not kotlinx, so it can pass through a Bundle; imageData may be null
 * when no image is chosen. Uri is not Serializable, so it is written as its text and parsed back.
 */
data class PhotoList(
    val name: String = "", @Transient val imageData: Uri?

) : Serializable {
    private val imageText = imageData?.toString()

    private fun readResolve(): Any = PhotoList(name, imageText?.let { Uri.parse(it) })
}
