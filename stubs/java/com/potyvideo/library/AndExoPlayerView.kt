/*
 * Stand-in for AndExoPlayerView of AndExoPlayer (com.potyvideo.library; not served). A FrameLayout
 * holding a SurfaceView; it plays its source (a file path or an http(s) URL) through Android's
 * MediaPlayer and starts as soon as the source is prepared. A source that cannot be played is
 * logged, as the library reports player errors without throwing.
 */
package com.potyvideo.library

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.potyvideo.library.globalEnums.EnumAspectRatio
import com.potyvideo.library.globalEnums.EnumResizeMode

class AndExoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    inner class Player internal constructor() {
        internal val media = MediaPlayer()
        internal var volume = 1f
        val isPlaying: Boolean get() = media.isPlaying

        /** 0 is silent, 1 (or more) is full volume. */
        fun setVolume(volume: Float) {
            this.volume = volume.coerceIn(0f, 1f)
            media.setVolume(this.volume, this.volume)
        }
    }

    /** Listens to the MediaPlayer: starts it once prepared, fits the picture, logs errors. */
    inner class ComponentListener : MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener {
        init {
            player.media.setOnPreparedListener(this)
            player.media.setOnVideoSizeChangedListener(this)
            player.media.setOnErrorListener(this)
        }

        override fun onPrepared(mp: MediaPlayer) {
            mp.setVolume(player.volume, player.volume)
            mp.start()
        }

        override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
            videoWidth = width
            videoHeight = height
            fitSurface()
        }

        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            Log.e("AndExoPlayerView", "playback error $what/$extra")
            return true
        }
    }

    private val player = Player()
    private val surfaceView = SurfaceView(context)
    private var surfaceHolder: SurfaceHolder? = null
    private var aspectRatio = EnumAspectRatio.ASPECT_MATCH
    private var resizeMode = EnumResizeMode.FILL
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceHolder = holder
                player.media.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceHolder = null
                player.media.setDisplay(null)
            }
        })
        ComponentListener()
    }

    fun getPlayer() = player

    fun setSource(source: String) {
        try {
            player.media.reset()
            player.media.setDataSource(source)
            surfaceHolder?.let { player.media.setDisplay(it) }
            player.media.prepareAsync()
        } catch (e: Exception) {
            Log.e("AndExoPlayerView", "cannot play $source", e)
        }
    }

    fun stopPlayer() {
        player.media.reset()
    }

    fun setAspectRatio(aspectRatio: EnumAspectRatio) {
        this.aspectRatio = aspectRatio
        requestLayout()
    }

    fun setResizeMode(resizeMode: EnumResizeMode) {
        this.resizeMode = resizeMode
        fitSurface()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, if (aspectRatio == EnumAspectRatio.ASPECT_1_1) widthMeasureSpec else heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { fitSurface() }
    }

    private fun fitSurface() {
        val params = surfaceView.layoutParams
        if (resizeMode == EnumResizeMode.FIT && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            val scale = minOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
            params.width = (videoWidth * scale).toInt()
            params.height = (videoHeight * scale).toInt()
        } else {
            params.width = LayoutParams.MATCH_PARENT
            params.height = LayoutParams.MATCH_PARENT
        }
        surfaceView.layoutParams = params
    }
}
