/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts; the library is not
 * served). A View that draws its data's entries as slices, clockwise from the top, in the data
 * set's colours (with their values when the value text size is above 0, and the centre hole when
 * enabled), or the no-data text when there is no data.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import kotlin.math.cos
import kotlin.math.sin

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    var data: PieData? = null
    /**
     * This is stored but never read in this stub, which draws no centre text; in MPAndroidChart it
     * sets the size of the centre text's box as a percentage of the hole.
     */
    var centerTextRadiusPercent = 100f
    var isDrawHoleEnabled = true
    val legend = Legend()
    val description = Description()
    private var noDataText = "No chart data available."
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(247, 189, 51)
        textAlign = Paint.Align.CENTER
        textSize = 12 * density
    }

    fun setNoDataText(text: String) {
        noDataText = text
    }

    fun setNoDataTextColor(color: Int) {
        textPaint.color = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.dataSet
        if (set == null) {
            canvas.drawText(noDataText, width / 2f, height / 2f, textPaint)
            return
        }
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        val radius = minOf(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        val box = RectF(cx - radius, cy - radius, cx + radius, cy + radius)
        val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            textSize = set.valueTextSize * density
        }
        var angle = 270f
        set.entries.forEachIndexed { i, entry ->
            val sweep = if (total > 0) entry.value / total * 360f else 0f
            paint.color = set.colors[i % set.colors.size]
            canvas.drawArc(box, angle, sweep, true, paint)
            if (set.valueTextSize > 0) {
                val middle = Math.toRadians((angle + sweep / 2).toDouble())
                canvas.drawText(entry.value.toString(), cx + radius * 0.7f * cos(middle).toFloat(),
                    cy + radius * 0.7f * sin(middle).toFloat(), valuePaint)
            }
            angle += sweep
        }
        if (isDrawHoleEnabled) {
            paint.color = Color.WHITE
            canvas.drawCircle(cx, cy, radius * 0.5f, paint)
        }
    }
}
