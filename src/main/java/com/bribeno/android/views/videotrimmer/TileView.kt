package com.bribeno.android.views.videotrimmer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.View

/**
 * Film strip of a video: as many frames as fit across the view at its height, taken at even
 * intervals and drawn side by side. The frames are read on a worker thread.
 */
class TileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var frames: List<Bitmap> = emptyList()

    /** Call once the view has its size (e.g. from post {}). */
    fun setVideo(uri: Uri) {
        val viewWidth = width
        val viewHeight = height
        if (viewWidth == 0 || viewHeight == 0) return
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L) * 1000
                val first = retriever.getFrameAtTime(0) ?: return@Thread
                val tileWidth = maxOf(1, viewHeight * first.width / maxOf(1, first.height))
                val count = (viewWidth + tileWidth - 1) / tileWidth
                val list = ArrayList<Bitmap>()
                for (i in 0 until count) {
                    val frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        ?: continue
                    list.add(Bitmap.createScaledBitmap(frame, tileWidth, viewHeight, false))
                }
                post {
                    frames = list
                    invalidate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var x = 0f
        for (frame in frames) {
            canvas.drawBitmap(frame, x, 0f, null)
            x += frame.width
        }
    }
}
