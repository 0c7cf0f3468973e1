package com.bribeno.android.views.pinchtozoom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView

/**
 * Touch listener for an ImageView: two fingers zoom the image (between its fitted size and four
 * times that), one finger pans it while zoomed if translation is enabled. The view's scale type is
 * switched to MATRIX, starting from the matrix it was drawn with.
 */
class ImageMatrixTouchHandler(context: Context) : View.OnTouchListener {

    private var consumeTouchEvent = true
    private var translateEnabled = true
    private var imageView: ImageView? = null
    private val matrix = Matrix()
    /**
     * The scale of the image as first drawn; zoom never goes below it.
     */
    private var baseScale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val view = imageView ?: return false
            val current = currentScale()
            // The zoom is clamped between the fitted size and four times it. E.g. base 0.5 allows
            // 0.5 to 2.0. Posting target / current makes the resulting scale equal target.
            val target = (current * detector.scaleFactor).coerceIn(baseScale, baseScale * 4)
            // Without translation the zoom is centred on the view, so the image cannot drift away.
            val focusX = if (translateEnabled) detector.focusX else view.width / 2f
            val focusY = if (translateEnabled) detector.focusY else view.height / 2f
            matrix.postScale(target / current, target / current, focusX, focusY)
            view.imageMatrix = matrix
            return true
        }
    })

    fun setConsumeTouchEvent(consume: Boolean) {
        consumeTouchEvent = consume
    }

    fun setTranslateEnabled(enabled: Boolean) {
        translateEnabled = enabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val image = view as? ImageView ?: return false
        if (image.drawable == null) return false
        // Re-seed when the view changes or something reset the scale type. Copying the drawn
        // matrix stops the image from jumping on the first touch.
        if (imageView !== image || image.scaleType != ImageView.ScaleType.MATRIX) {
            imageView = image
            matrix.set(image.imageMatrix)
            baseScale = currentScale()
            image.scaleType = ImageView.ScaleType.MATRIX
            image.imageMatrix = matrix
        }
        // The detector sees every event before the pan check, so isInProgress is current.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Pan only with one finger, outside a pinch, and only while zoomed past the fitted
                // size.
                if (translateEnabled && event.pointerCount == 1 && !scaleDetector.isInProgress && currentScale() > baseScale) {
                    matrix.postTranslate(event.x - lastX, event.y - lastY)
                    image.imageMatrix = matrix
                }
                // Updated even when not panning, so a pan that starts after a pinch does not jump.
                lastX = event.x
                lastY = event.y
            }
        }
        // false leaves the event to the view's own touch handling.
        return consumeTouchEvent
    }

    private fun currentScale(): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        // Zoom here always scales x and y by the same factor, so the x scale stands for both.
        return values[Matrix.MSCALE_X]
    }
}
