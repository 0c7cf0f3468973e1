package com.bribeno.android.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.bribeno.android.R

/**
 * Numeric one-time-code input drawn as one box per digit (six boxes). The listener is called on
 * every change; pinLength is the number of digits entered so far and value the digits themselves.
 */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    fun interface PinViewEventListener {
        fun onDataEntered(pinView: PinView, fromUser: Boolean)
    }

    /**
     * Six boxes; the same number caps the input length below.
     */
    private val boxCount = 6
    private val density = resources.displayMetrics.density
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
    }
    private val digitPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val box = RectF()
    private var listener: PinViewEventListener? = null

    val pinLength: Int
        get() = text?.length ?: 0

    val value: String
        get() = text?.toString() ?: ""

    init {
        // Numeric keyboard only.
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(boxCount))
        // The cursor is hidden; the highlighted box marks where the next digit goes.
        isCursorVisible = false
        // Removes the default underline, so only the boxes show.
        background = null
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                invalidate()
                // fromUser is always true, also when the text is set in code.
                listener?.onDataEntered(this@PinView, true)
            }
        })
    }

    fun setPinViewEventListener(listener: PinViewEventListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // EditText measures first; its result is then replaced. E.g. 6 * 48 + 5 * 8 = 328dp wide
        // and 48dp tall.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = (48 * density).toInt()
        val gap = (8 * density).toInt()
        setMeasuredDimension(
            resolveSize(boxCount * size + (boxCount - 1) * gap, widthMeasureSpec),
            resolveSize(size, heightMeasureSpec)
        )
    }

    // The caret always stays after the last digit, so digits are typed and deleted in order.
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val length = text?.length ?: 0
        // setSelection re-enters this method with both ends at length, which ends the recursion.
        if (length > 0 && (selStart != length || selEnd != length)) setSelection(length)
        super.onSelectionChanged(selStart, selEnd)
    }

    /**
     * super.onDraw is never called, so EditText's own text never appears; only the boxes and
     * digits drawn here do.
     */
    override fun onDraw(canvas: Canvas) {
        val gap = 8 * density
        // The box side is the smaller of the height and an equal share of the width left after the
        // gaps.
        val size = minOf(height.toFloat(), (width - (boxCount - 1) * gap) / boxCount)
        val left = (width - boxCount * size - (boxCount - 1) * gap) / 2
        val top = (height - size) / 2
        val digits = value
        // Copies the EditText's paint, so the digits keep its typeface and text size.
        digitPaint.set(paint)
        digitPaint.color = currentTextColor
        digitPaint.textAlign = Paint.Align.CENTER
        for (i in 0 until boxCount) {
            val x = left + i * (size + gap)
            box.set(x, top, x + size, top + size)
            // The box for the next digit is highlighted. With all six digits entered, no box is.
            boxPaint.color = if (i == digits.length)
                ContextCompat.getColor(context, R.color.colorPrimary) else Color.GRAY
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint)
            if (i < digits.length) {
                val baseline = box.centerY() - (digitPaint.descent() + digitPaint.ascent()) / 2
                canvas.drawText(digits, i, i + 1, box.centerX(), baseline, digitPaint)
            }
        }
    }
}
