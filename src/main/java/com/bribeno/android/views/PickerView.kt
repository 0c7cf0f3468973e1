package com.bribeno.android.views

import android.animation.ValueAnimator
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
 * Vertical wheel of strings: the selected item is drawn large in the middle, its neighbours
 * smaller and fainter above and below. Dragging moves the selection one item per row height; on
 * release the wheel settles and the listener gets the selected text.
 */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface onSelectListener {
        fun onSelect(text: String)
    }

    private val density = resources.displayMetrics.density
    private val itemHeight = 40 * density
    /**
     * The text size uses scaledDensity, so it follows the user's font scale.
     */
    private val maxTextSize = 22 * resources.displayMetrics.scaledDensity
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.BLACK
    }
    private var data: List<String> = emptyList()
    private var selected = 0
    private var offset = 0f
    private var lastY = 0f
    private var listener: onSelectListener? = null
    private var animator: ValueAnimator? = null

    /** The selected item, or "" while there is no data. */
    val text: String
        get() = data.getOrElse(selected) { "" }

    fun setOnSelectListener(listener: onSelectListener) {
        this.listener = listener
    }

    fun setData(list: List<String>) {
        data = list
        // New data always starts at the first item, and no listener call is made.
        selected = 0
        offset = 0f
        invalidate()
    }

    fun setData(array: Array<String>) = setData(array.toList())

    /** Selects the item equal to text; unknown text leaves the selection as it is. */
    fun setSelected(text: String) {
        val position = data.indexOf(text)
        // With duplicate items, the first match is selected.
        if (position >= 0) setSelected(position)
    }

    fun setSelected(position: Int) {
        if (position in data.indices) {
            selected = position
            offset = 0f
            invalidate()
        }
    }

    fun setSelectedItemPosition(position: Int) = setSelected(position)

    fun setFontColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // By default the view is 80dp wide and five rows tall.
        setMeasuredDimension(
            resolveSize((80 * density).toInt(), widthMeasureSpec),
            resolveSize((5 * itemHeight).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        // Setting alpha below changes paint.color, so the colour is saved here and restored after
        // the loop.
        val color = paint.color
        for (i in data.indices) {
            // offset is the current drag distance; a positive value moves every row down.
            val y = centerY + (i - selected) * itemHeight + offset
            // The scale falls from 1 at the centre to 0.4 at centerY or more away. E.g. with
            // height 200, a row 50px off centre gets 1 - 0.5 * 0.6 = 0.7.
            val scale = 1f - minOf(1f, abs(y - centerY) / centerY) * 0.6f
            // Rows more than one row height outside the view are skipped.
            if (y < -itemHeight || y > height + itemHeight) continue
            paint.textSize = maxTextSize * scale
            paint.alpha = (Color.alpha(color) * scale).toInt()
            // The baseline is shifted so the middle of the glyphs sits on y.
            canvas.drawText(data[i], width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
        paint.color = color
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stop a running settle so it does not overwrite the new drag offset.
                animator?.cancel()
                lastY = event.y
                // Keeps a scrolling parent from taking over the vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                // Each half row dragged moves the selection one item and takes a full row back off
                // the offset. The loops cover fast moves across several rows. Dragging down
                // selects earlier items.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--
                    offset -= itemHeight
                }
                while (offset < -itemHeight / 2 && selected < data.size - 1) {
                    selected++
                    offset += itemHeight
                }
                // At the first or last item the wheel cannot be pulled more than half a row.
                offset = offset.coerceIn(-itemHeight / 2, itemHeight / 2)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> settle()
        }
        // Every event is consumed; otherwise MOVE and UP would not follow DOWN.
        return true
    }

    private fun settle() {
        // Only the leftover offset is animated; the selection is already final.
        animator = ValueAnimator.ofFloat(offset, 0f).apply {
            duration = 150
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            start()
        }
        // The listener fires at release, before the animation ends. Nothing is sent while there is
        // no data.
        if (data.isNotEmpty()) listener?.onSelect(text)
    }
}
