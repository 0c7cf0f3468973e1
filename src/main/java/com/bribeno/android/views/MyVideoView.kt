/*
 * A thumbnail tile for one video, with a play button and a circular download progress bar,
 * inflated the same way by each of its three constructors. setVideoURL stores a URL and a file
 * name and loads the thumbnail. A tap stops list audio and checks the storage permission. It then
 * opens PlayVideoActivity with either the remote URL or a path under folderDirectory, depending on
 * whether that file already exists. downloadFile saves a video into the same folder with
 * PRDownloader, tracks progress on the bar and plays the local copy when it finishes.
 */
package com.bribeno.android.views

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.bribeno.android.R
import com.bribeno.android.extensions.loadVideoThumb
import com.bribeno.android.ui.commons.activities.PlayVideoActivity
import com.bribeno.android.views.player.AudioListObserver

import java.io.File

/**
 * Custom video view to handle videos.
 */
class MyVideoView : LinearLayout {

    private var mProgressBar: CircleProgressBar
    private var mImageViewPlay: ImageView
    private var mImageViewThumb: ImageView

    /**
     * Both fields start empty and are only replaced by setVideoURL; the click handler reads them,
     * so a tap before setVideoURL works on empty values.
     */
    private var mStringUrl: String? = ""
    private var mStringName: String? = ""

    /**
     * The inflated layout is added as a child, and the three views are looked up in it, so
     * R.layout.view_video_thumb must contain all three ids.
     */
    constructor(context: Context?) : super(context) {
        val view = View.inflate(getContext(), R.layout.view_video_thumb, null)
        this.addView(view)
        mProgressBar = view.findViewById(R.id.v_circular_progressbar)
        mImageViewPlay = view.findViewById(R.id.v_iv_play)
        mImageViewThumb = view.findViewById(R.id.v_iv_thumb)
        mImageViewPlay.setOnClickListener {
            // Audio from AudioListObserver is stopped before any permission check, so a tap always
            // silences it even when playback does not start.
            AudioListObserver.getInstance().stop()
            if (checkAndRequestPermissions()) {
                // A non-empty name with no local file streams from the URL; an existing file, or
                // an empty name, takes the local path instead.
                if (mStringName!!.isNotEmpty() && !isFileExist(folderDirectory + "/" + mStringName)) {
                    playVideo(mStringUrl, false)
                } else {
                    playVideo(folderDirectory + "/" + mStringName, true)
                }
            }
        }
    }

    /**
     * The two-argument form is the one Android uses when the view is declared in XML; the setup
     * matches the one-argument constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val view = View.inflate(getContext(), R.layout.view_video_thumb, null)
        this.addView(view)
        mProgressBar = view.findViewById(R.id.v_circular_progressbar)
        mImageViewPlay = view.findViewById(R.id.v_iv_play)
        mImageViewThumb = view.findViewById(R.id.v_iv_thumb)
        mImageViewPlay.setOnClickListener {
            AudioListObserver.getInstance().stop()
            if (checkAndRequestPermissions()) {
                if (mStringName!!.isNotEmpty() && !isFileExist(folderDirectory + "/" + mStringName)) {
                    playVideo(mStringUrl, false)
                } else {
                    playVideo(folderDirectory + "/" + mStringName, true)
                }
            }
        }

    }

    /**
     * Three-argument form with a default style attribute; the setup matches the other
     * constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val view = View.inflate(getContext(), R.layout.view_video_thumb, null)
        this.addView(view)
        mProgressBar = view.findViewById(R.id.v_circular_progressbar)
        mImageViewPlay = view.findViewById(R.id.v_iv_play)
        mImageViewThumb = view.findViewById(R.id.v_iv_thumb)
        mImageViewPlay.setOnClickListener {
            AudioListObserver.getInstance().stop()
            if (checkAndRequestPermissions()) {
                if (mStringName!!.isNotEmpty() && !isFileExist(folderDirectory + "/" + mStringName)) {
                    playVideo(mStringUrl, false)
                } else {
                    playVideo(folderDirectory + "/" + mStringName, true)
                }
            }
        }
    }

    fun setVideoURL(videoUrl: String?, videoName: String?) {
        mStringUrl = videoUrl
        mStringName = videoName
        // The thumbnail always comes from the remote URL, whether or not a local copy exists.
        mImageViewThumb.loadVideoThumb(videoUrl)
        if (isFileExist(folderDirectory + "/" + videoName)) {
            mImageViewPlay.setImageResource(R.drawable.icon_play_video)
        } else {
            mImageViewPlay.setImageResource(R.drawable.icon_play_video)
        }
    }

    private fun isFileExist(path: String): Boolean {
        return File(path).exists()
    }

    private fun downloadFile(url: String, name: String) {
        mProgressBar.visibility = VISIBLE
        // The file is written into folderDirectory under the given name, the same path that the
        // click handler and onDownloadComplete look up.
        PRDownloader.download(url, folderDirectory, name)
            .build()
            .setOnStartOrResumeListener { }
            .setOnProgressListener { progress ->
                val progressPercent =
                    progress.currentBytes.toFloat() / progress.totalBytes * 100
                // currentBytes is turned into a Float before dividing, so the result is a
                // percentage and not an integer quotient: 512 of 2048 bytes gives 512f / 2048 *
                // 100 = 25.0.
                mProgressBar.progress = progressPercent
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    mImageViewPlay.setImageResource(R.drawable.icon_play_video)
                    mProgressBar.visibility = GONE
                    // Playback uses the stored mStringName, not the name passed to downloadFile,
                    // so the two are expected to match.
                    playVideo("$folderDirectory/$mStringName", true)
                }

                override fun onError(error: com.downloader.Error) {
                    mProgressBar.visibility = GONE
                }
            })
    }

    /**
     * The activity receives the string under the "video_path" extra, whether it is a remote URL or
     * an absolute file path.
     */
    fun playVideo(videoUri: String?, isExist: Boolean) {
        val intent = Intent(context, PlayVideoActivity::class.java)
        intent.putExtra("video_path", videoUri)
        context.startActivity(intent)
    }

    /**
     * The getter runs on every read, so each access builds the path and creates the hidden
     * ".videos" folder under the app-named directory if it is missing.
     */
    val folderDirectory: String
        get() {
            return try {
                val folder = File(
                    Environment.getExternalStorageDirectory(),
                    context.getString(R.string.app_name) + "/.videos/"
                )
                if (!folder.exists()) folder.mkdirs()
                folder.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    /**
     * Function to check and request for run-time permission
     */
    private fun checkAndRequestPermissions(): Boolean {
        // Only write access is checked, and only below Android 11, where scoped storage never
        // grants it. Reading and playing a local file rely on the same grant.
        val writeStorage =
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        if (writeStorage != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            // The cast requires the view's context to be an Activity; the result comes back to
            // that activity's permission callback with request code 101.
            ActivityCompat.requestPermissions(
                context as Activity,
                listPermissionsNeeded.toTypedArray(),
                101
            )
            // After a request the tap does nothing else, so playback needs a second tap once
            // permission is granted.
            return false
        }
        return true
    }
}
