package com.bribeno.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a picked file's Uri into a path on disk. When the provider gives no readable path, the
 * content is copied into the cache folder under its display name and that copy's path is returned.
 */
object RealPathUtil {

    @JvmStatic
    fun getRealPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // A file Uri already carries the path; nothing is queried or copied.
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        var contentUri: Uri = uri
        var selection: String? = null
        var args: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The document id is "<type>:<rest>", e.g. "image:42" splits into ["image", "42"].
            val split = DocumentsContract.getDocumentId(uri).split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" -> if ("primary".equals(split[0], true) && split.size > 1) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
                "com.android.providers.media.documents" -> {
                    contentUri = when (split[0]) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    selection = "_id=?"
                    // For media documents the part after the colon is the row id in the chosen
                    // media table.
                    args = arrayOf(split[1])
                }
            }
        }
        val path = query(context, contentUri, MediaStore.MediaColumns.DATA, selection, args)
        // A DATA path that exists but cannot be read is not returned; the content is copied
        // instead.
        if (path != null && File(path).canRead()) return path
        // The copy reads from the Uri as picked, not the rewritten media Uri.
        return copyToCache(context, uri)
    }

    private fun query(context: Context, uri: Uri, column: String, selection: String?, args: Array<String>?): String? =
        try {
            // A missing column throws, and the catch below turns that into null.
            context.contentResolver.query(uri, arrayOf(column), selection, args, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(column)) else null
            }
        } catch (e: Exception) {
            null
        }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val name = query(context, uri, OpenableColumns.DISPLAY_NAME, null, null)
            ?: "picked_" + System.currentTimeMillis()
        // Only the last segment of the display name is used, so the copy always lands directly in
        // cacheDir. A second pick with the same name overwrites the earlier copy.
        val file = File(context.cacheDir, File(name).name)
        return try {
            // A null stream from the resolver makes the result null.
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
                file.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
