package com.bribeno.android.views.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bribeno.android.interfaces.InterfaceSoundClick
import com.bribeno.android.utils.FileUtils

/**
 * Play/pause button, progress bar and duration label for one audio file or URL, played with
 * MediaPlayer (streamed, so the file name callers pass is not needed). Starting one player stops
 * the others through AudioListObserver.
 */
class CustomAudioPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val ivPlay = ImageView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val tvDuration = TextView(context)

    private var target: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private var isPaused = false
    private var listener: InterfaceSoundClick? = null

    private val progressUpdater = object : Runnable {
        override fun run() {
            mediaPlayer?.let {
                progressBar.progress = it.currentPosition
                postDelayed(this, 200)
            }
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        ivPlay.setImageResource(android.R.drawable.ic_media_play)
        addView(ivPlay)
        addView(progressBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(tvDuration)
        ivPlay.setOnClickListener { toggle() }
    }

    fun setAudioTarget(url: String?, fileName: String? = null) {
        if (url != target) stop()
        target = url
    }

    fun setTotalDuration(seconds: Long) {
        tvDuration.text = String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    fun setTotalDurationFromPath(path: String?) {
        try {
            setTotalDuration(FileUtils.getTotalDurationFromPath(context, path).toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideTotalDurationLabel(hide: Boolean) {
        tvDuration.visibility = if (hide) GONE else VISIBLE
    }

    fun SetListener(listener: InterfaceSoundClick) {
        this.listener = listener
    }

    /** Tapping the song's title plays or pauses it too. */
    fun setSongTitle(title: TextView) {
        title.setOnClickListener { toggle() }
    }

    private fun toggle() {
        val player = mediaPlayer
        if (player != null && player.isPlaying) {
            player.pause()
            isPaused = true
            ivPlay.setImageResource(android.R.drawable.ic_media_play)
        } else {
            play()
        }
    }

    private fun play() {
        val url = target ?: return
        AudioListObserver.getInstance().onStart(this)
        listener?.onSoundClick()
        ivPlay.setImageResource(android.R.drawable.ic_media_pause)
        if (mediaPlayer != null && isPaused) {
            isPaused = false
            mediaPlayer!!.start()
            post(progressUpdater)
            return
        }
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setDataSource(context, Uri.parse(url))
            player.setOnPreparedListener {
                progressBar.max = it.duration
                it.start()
                post(progressUpdater)
            }
            player.setOnCompletionListener { stop() }
            player.setOnErrorListener { _, _, _ -> stop(); true }
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            stop()
        }
    }

    fun stop() {
        removeCallbacks(progressUpdater)
        mediaPlayer?.release()
        mediaPlayer = null
        isPaused = false
        progressBar.progress = 0
        ivPlay.setImageResource(android.R.drawable.ic_media_play)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
