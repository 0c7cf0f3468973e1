package com.bribeno.android.views.videotrimmer.utils

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Request codes of the video and photo pickers, and file look-ups for picked videos.
 */
object FileUtil {

    const val VIDEO_CAPTURE_REQUEST_CODE = 201
    const val REQUEST_VIDEO_TRIMMER = 202
    const val FACEBOOK_IMAGE_ACTIVITY_REQUEST_CODE = 203

    /**
     * A file path for the Uri: the path of a file Uri, the media store's path of a content Uri, or,
     * when the provider gives none, a copy of the content in the app's cache.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst() && !cursor.getString(column).isNullOrEmpty()) {
                    return cursor.getString(column)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val copy = File(context.cacheDir, "picked_${System.currentTimeMillis()}.mp4")
        input.use { source -> copy.outputStream().use { source.copyTo(it) } }
        return copy.absolutePath
    }

    /** Duration of the video in milliseconds, 0 when it cannot be read. */
    fun getTotalDurationFromPath(context: Context, uri: Uri?): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        } finally {
            retriever.release()
        }
    }
}
