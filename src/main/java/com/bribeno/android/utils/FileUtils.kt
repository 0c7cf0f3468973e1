/*
 * Builds and resolves file locations for the app's media: folder paths under the public Pictures
 * directory, file names inside those folders, content-provider URIs and MediaStore entries for
 * images. getFolderDirectory is the shared base. getImagePath and getDirectoryPath append a file
 * name to the path it returns, and deleteRecursive rebuilds the same path to remove a folder.
 * Every member sits in the companion object, so callers use the class name with no instance, and
 * no state is kept between calls.
 */
package com.bribeno.android.utils

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.bribeno.android.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

class FileUtils {
    companion object {

        const val FOLDER_TYPE_IMAGE = ".photos"
        const val FOLDER_TYPE_AUDIO = ".audios"
        const val FOLDER_TYPE_VIDEO = ".videos"
        const val VIDEO_FORMAT = ".mp4"
        const val PHOTO_CAPTURE_CODE = 3

        //This function return the Folder Directory as per folder name and if directory is not exist than it create new directory
        fun getFolderDirectory(context: Context, mStringFolderName: String): String {
            var mFileFolder: File? = null
            var mFileDirectory: File?
            var mStringFolderPath: String
            try {
                mFileFolder =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                mFileDirectory = File(mFileFolder, context.getString(R.string.app_name)+"/"+mStringFolderName)
                if (!mFileDirectory.exists()) {
                    mFileDirectory.mkdirs()
                }
                mStringFolderPath = mFileDirectory.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                mStringFolderPath = ""
            }

            return mStringFolderPath
        }

        //delete Folder
        fun deleteRecursive(context: Context?, mStringFolderName: String) {
            var mFileFolder: File? = null
            var mFileDirectory: File? = null
            var mStringFolderPath: String? = null
            mFileFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            try {
                mFileDirectory = File(mFileFolder, context!!.getString(R.string.app_name)+"/"+mStringFolderName)
                mStringFolderPath = mFileDirectory.absolutePath
                File(mStringFolderPath).deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        //Get Image Path from Content URI
        fun getRealPathFromURI(context: Context, contentUri: Uri): String {
            var cursor: Cursor? = null
            try {

                val proj = arrayOf(MediaStore.Files.FileColumns.DATA)

                cursor = context.getContentResolver().query(contentUri, proj, null, null, null)

                val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)

                cursor.moveToFirst()

                return cursor.getString(column_index)

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            // No path could be read: an empty string, as getFolderDirectory gives on failure.
            return ""
        }

        /**
         * FileProvider throws IllegalArgumentException when the file lies outside the paths
         * configured for this authority.
         */
        fun getPathUri(context: Context, file: File): Uri {
            return FileProvider.getUriForFile(context, "com.bribeno.android.provider", file)
        }


        //This method return the video duration in seconds by passing path of file
        fun getTotalDurationFromPath(context: Context, path: String?): String {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, Uri.parse(path))
            val timeDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            // Integer division drops the leftover milliseconds, so 125430 ms becomes "125".
            return (timeDuration.toLong() / 1000).toString()
        }

        fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
            val outputStream = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            // A random UUID gives each image inserted through MediaStore a distinct title.
            val path = MediaStore.Images.Media.insertImage(
                inContext.getContentResolver(),
                inImage,
                UUID.randomUUID().toString() + ".png",
                "editPhoto"
            )
            return Uri.parse(path)
        }


        fun getImagePath(context: Context) : String{
            // Names the file by the current millisecond. If getFolderDirectory fails, its empty
            // string turns this into "/<millis>.png".
            return "${getFolderDirectory(context, FOLDER_TYPE_IMAGE)}/${System.currentTimeMillis()}.png"
        }

        fun getDirectoryPath(context: Context, name: String) : String{
            return "${getFolderDirectory(context, FOLDER_TYPE_VIDEO)}/$name"
        }
    }
}
