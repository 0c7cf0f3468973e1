package com.bribeno.android.views.videotrimmer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Two thumbs over a film strip selecting a start and an end, as percentages (0..100) of the video.
 * After initMaxWidth() the selection can be no longer than it was then: dragging one thumb further
 * pulls the other along.
 */
class CustomRangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val thumbWidth = 12 * resources.displayMetrics.density
    private val values = floatArrayOf(0f, 100f)
    private var maxWidth = 100f
    private var currentThumb = -1
    private val listeners = ArrayList<OnRangeSeekBarChangeListener>()
    private val shadePaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun addOnRangeSeekBarListener(listener: OnRangeSeekBarChangeListener) {
        listeners.add(listener)
    }

    fun setThumbValue(index: Int, value: Int) {
        values[index] = value.toFloat().coerceIn(0f, 100f)
        invalidate()
    }

    fun initMaxWidth() {
        maxWidth = values[1] - values[0]
    }

    private fun track() = width - 2 * thumbWidth

    private fun xOf(index: Int) = thumbWidth + values[index] / 100f * track()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val start = xOf(0)
        val end = xOf(1)
        canvas.drawRect(0f, 0f, start - thumbWidth, height.toFloat(), shadePaint)
        canvas.drawRect(end + thumbWidth, 0f, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(start - thumbWidth, 0f, start, height.toFloat(), thumbPaint)
        canvas.drawRect(end, 0f, end + thumbWidth, height.toFloat(), thumbPaint)
        canvas.drawRect(start, 0f, end, thumbWidth / 4, thumbPaint)
        canvas.drawRect(start, height - thumbWidth / 4, end, height.toFloat(), thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (track() <= 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb is taken; touches far from both are ignored.
                val index = if (abs(event.x - (xOf(0) - thumbWidth / 2)) <= abs(event.x - (xOf(1) + thumbWidth / 2))) 0 else 1
                val thumbX = if (index == 0) xOf(0) - thumbWidth / 2 else xOf(1) + thumbWidth / 2
                if (abs(event.x - thumbX) > 2 * thumbWidth) return false
                currentThumb = index
                parent?.requestDisallowInterceptTouchEvent(true)
                listeners.forEach { it.onSeekStart(this, index, values[index]) }
            }
            MotionEvent.ACTION_MOVE -> {
                if (currentThumb < 0) return false
                val x = if (currentThumb == 0) event.x + thumbWidth / 2 else event.x - thumbWidth / 2
                moveThumb(currentThumb, ((x - thumbWidth) / track() * 100f).coerceIn(0f, 100f))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (currentThumb < 0) return false
                listeners.forEach { it.onSeekStop(this, currentThumb, values[currentThumb]) }
                currentThumb = -1
            }
        }
        return true
    }

    private fun moveThumb(index: Int, value: Float) {
        val other = 1 - index
        values[index] = if (index == 0) minOf(value, values[1]) else maxOf(value, values[0])
        if (values[1] - values[0] > maxWidth) {
            values[other] = if (index == 0) values[0] + maxWidth else values[1] - maxWidth
            listeners.forEach { it.onSeek(this, other, values[other]) }
        }
        listeners.forEach { it.onSeek(this, index, values[index]) }
        invalidate()
    }
}
