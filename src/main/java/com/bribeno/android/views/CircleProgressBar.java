package com.bribeno.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bribeno.android.R;

/**
 * Ring that fills clockwise from the top in proportion to progress / max (max defaults to 100).
 * Java getter/setter pairs, because callers use both setMax(..) and max = ..., and pass the
 * progress as a Float or as a Long (a countdown in milliseconds).
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private int max = 100;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use the same 4dp stroke, so the arc lies exactly on the track.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x40, 0x9E, 0x9E, 0x9E));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * For a countdown, max has to be set in the same unit, e.g. milliseconds.
     */
    public void setProgress(long progress) {
        setProgress((float) progress);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the outer edge of the ring is not clipped by the view
        // bounds.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, trackPaint);
        // Progress above max draws a full ring; max of zero or less draws no arc. E.g. 25 of 100
        // gives a sweep of 90 degrees.
        float sweep = max <= 0 ? 0 : 360f * Math.min(progress, max) / max;
        // -90 degrees starts the arc at twelve o'clock.
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
    }
}
