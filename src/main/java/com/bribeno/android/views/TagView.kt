package com.bribeno.android.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.github.tommykw.tagview.DataTransform
import kotlin.math.max

/**
 * Wrapping row of rounded tags, one per item, each with the icon last set through setDrawableIcon
 * (the transform may set it for its item while it turns the item into text).
 */
class TagView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    interface TagClickListener<T> {
        fun onTagClick(data: T)
    }

    private val density = resources.displayMetrics.density
    private val spacing = (8 * density).toInt()
    /**
     * 0 means no icon.
     */
    private var drawableIcon = 0
    private var clickListener: TagClickListener<T>? = null

    fun setTags(items: List<T>, transform: DataTransform<T>) {
        // Each call replaces all tags.
        removeAllViews()
        for (item in items) {
            // transfer runs before the TextView is built, so an icon it sets through
            // setDrawableIcon applies to this tag.
            val label = transform.transfer(item)
            addView(TextView(context).apply {
                text = label
                gravity = Gravity.CENTER_VERTICAL
                setCompoundDrawablesWithIntrinsicBounds(drawableIcon, 0, 0, 0)
                compoundDrawablePadding = (6 * density).toInt()
                setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
                background = GradientDrawable().apply {
                    cornerRadius = 16 * density
                    // The stroke is at least 1px, even on screens with a density below 1.
                    setStroke(density.toInt().coerceAtLeast(1), Color.LTGRAY)
                }
                // The click passes the original item, not the label.
                setOnClickListener { clickListener?.onTagClick(item) }
            })
        }
    }

    fun setDrawableIcon(icon: Int) {
        drawableIcon = icon
    }

    fun setClickListener(listener: TagClickListener<T>) {
        clickListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // With an unspecified width, every tag fits on one row.
        val available = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var usedWidth = 0
        // usedWidth is the right edge of the widest row. onRight runs before the spacing is added,
        // so trailing spacing is not counted.
        val height = flow(available, false) { right -> usedWidth = max(usedWidth, right) }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout runs the same flow as measuring, so the positions match the measured height.
        flow(r - l - paddingLeft - paddingRight, true) {}
    }

    /** Places the tags left to right, wrapping to a new row when one does not fit; returns the height. */
    private fun flow(available: Int, layout: Boolean, onRight: (Int) -> Unit): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // x > 0 keeps a tag wider than the row on a row of its own instead of leaving an empty
            // row above it.
            if (x > 0 && x + child.measuredWidth > available) {
                x = 0
                // E.g. two rows 30px high with 8px spacing: the second row starts at 38 and the
                // height returned is 68.
                y += rowHeight + spacing
                rowHeight = 0
            }
            if (layout) child.layout(
                paddingLeft + x, paddingTop + y,
                paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight
            )
            x += child.measuredWidth
            onRight(x)
            x += spacing
            rowHeight = max(rowHeight, child.measuredHeight)
        }
        // No tags give a height of 0.
        return y + rowHeight
    }
}
