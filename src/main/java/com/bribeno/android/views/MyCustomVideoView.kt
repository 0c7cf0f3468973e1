/*
 * Hosts an AndExoPlayerView that plays a video from a URL and caches it in a hidden folder under
 * the public Pictures directory. setVideoURL takes the file name from the URL's last path segment.
 * If that file is already cached, it plays the local copy. Otherwise it streams the URL muted
 * while PRDownloader fetches the file, then switches to the local copy once the download
 * completes. Every constructor asks the shared AudioListObserver to stop. The other public methods
 * set the volume, the aspect ratio and the resize mode of the player.
 */
package com.bribeno.android.views

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.potyvideo.library.AndExoPlayerView
import com.potyvideo.library.globalEnums.EnumAspectRatio
import com.potyvideo.library.globalEnums.EnumResizeMode
import com.bribeno.android.R
import com.bribeno.android.views.player.AudioListObserver
import java.io.File

class MyCustomVideoView : LinearLayout {

    private var videoView: AndExoPlayerView? = null
    /**
     * The URL and the derived name are kept in fields so that the download callback can rebuild
     * the local path.
     */
    private var mStringUrl = ""
    private var mStringName = ""

    constructor(context: Context?) : super(context) {
        @SuppressLint("InflateParams")
        val rootView =
            View.inflate(context, R.layout.my_custom_video_video, null)
        addView(rootView)

        videoView = rootView.findViewById(R.id.andExoPlayerView)
        AudioListObserver.getInstance().stop()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        @SuppressLint("InflateParams")
        val rootView =
            View.inflate(context, R.layout.my_custom_video_video, null)
        addView(rootView)

        videoView = rootView.findViewById(R.id.andExoPlayerView)
        AudioListObserver.getInstance().stop()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    ) {
        @SuppressLint("InflateParams")
        val rootView =
            View.inflate(context, R.layout.my_custom_video_video, null)
        addView(rootView)

        videoView = rootView.findViewById(R.id.andExoPlayerView)
        AudioListObserver.getInstance().stop()
    }

    fun setVideoURL(videoURL: String?, videourlFilePath: String?) {
        try {

            mStringUrl = videoURL!!
            // Keeps what follows the last '/': "media/v/clip.mp4" gives "clip.mp4"; with no '/',
            // lastIndexOf returns -1 and the whole string is kept.
            mStringName = videoURL.substring(videoURL.lastIndexOf('/') + 1, videoURL.length)
            // When a permission request has to be made this returns false and nothing plays, so
            // setVideoURL has to be called again after the user grants it.
            if (checkAndRequestPermissions()) {

                if (isFileExist(getFolderDirectory() + "/" + mStringName).not()) {
                    downloadFile(mStringUrl, mStringName)
                } else {
                    playVideo(getFolderDirectory() + "/" + mStringName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setAudioMute(mute: Boolean) {
        try {
            // Passes 0f when muted and 100f otherwise.
            videoView?.getPlayer()?.setVolume(if(mute)0f else 100f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setFullScreen() {
        videoView?.setAspectRatio(EnumAspectRatio.ASPECT_MATCH)

    }

    fun stopPlaying() {
        try {
            // Stops the player only while it is playing; a paused or idle player is left alone.
            if (videoView?.getPlayer()?.isPlaying == true) {
                videoView?.stopPlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setVideoMode() {
        try {
            videoView?.setResizeMode(EnumResizeMode.FIT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setAspectRatio() {
        try {

            videoView?.setAspectRatio(EnumAspectRatio.ASPECT_1_1)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isFileExist(path: String): Boolean {
        return File(path).exists()
    }

    private fun downloadFile(url: String, name: String) {

        // Streams straight from the URL with the volume at 0 so that something shows while the
        // file downloads.
        videoView?.setSource(url)
        videoView?.getPlayer()?.setVolume(0f)
        // Saves into the same folder and name that setVideoURL checks, so the next call for this
        // URL finds the cached file.
        PRDownloader.download(url, getFolderDirectory(), name)
            .build()
            .setOnStartOrResumeListener {

            }
            .setOnProgressListener {

            }
            .start(object : OnDownloadListener {
                // Stops the stream and replays from the finished local file.
                override fun onDownloadComplete() {
                    videoView?.stopPlayer()
                    playVideo(getFolderDirectory() + "/" + mStringName)
                }

                // A failed download leaves the stream from the URL playing.
                override fun onError(error: com.downloader.Error) {
                }
            })
    }

    fun playVideo(videoUri: String) {
        try {

            // Sets the source only when the player exists, and sets the volume to 0 first, so
            // local playback starts muted until setAudioMute(false) is called.
            videoView?.let { view ->
                view.getPlayer()?.let { player ->
                    player.setVolume(0f)
                    view.setSource(videoUri)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates Pictures/<app name>/.videos when it is missing, and returns an empty string if that
     * throws.
     */
    fun getFolderDirectory(): String {


        val folder = try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val videoFolder =
                File(dir, context.getString(R.string.app_name) + "/.videos/")
            if (!videoFolder.exists()) {
                videoFolder.mkdirs()
            }


            videoFolder
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return folder?.absolutePath ?: ""
    }

    /**
     * The request code passed to requestPermissions; the host Activity receives it in its
     * permission result.
     */
    private val PERMISSION_CALLBACK_CONSTANT: Int = 101

    private fun checkAndRequestPermissions(): Boolean {
        val writeStoragePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val listPermissionsNeeded = arrayListOf<String>()
        // From Android 11 scoped storage never grants this, and the cache is written without it.
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        return if (listPermissionsNeeded.isNotEmpty()) {
            // Casts the view's context to Activity, so the view must be built with an Activity
            // context; otherwise the cast throws and setVideoURL's catch absorbs it.
            ActivityCompat.requestPermissions(
                context as Activity, listPermissionsNeeded.toTypedArray(),
                PERMISSION_CALLBACK_CONSTANT
            )
            false
        } else {
            true
        }
    }
}
