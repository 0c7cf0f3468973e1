package com.bribeno.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bribeno.android.R;

/**
 * One dot per page of a ViewPager, centred in the view; the current page's dot is filled with the
 * primary colour and follows the scroll. Java getter/setter pairs, because callers use both
 * setRadius(..) and radius = ...
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default radius is 3dp.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.argb(0x80, 0x9E, 0x9E, 0x9E));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public float getRadius() {
        return radius;
    }

    /** Dot radius in pixels. */
    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detach from the previous pager so its scrolling no longer moves this indicator.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Zero without a pager or adapter; onDraw then draws nothing.
     */
    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page takes a 4 * radius slot: a 2 * radius dot plus an equal gap. E.g. 5 pages at
        // radius 6px need 120px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + pageCount() * 4 * radius);
        // The extra pixel makes up for the cast down to int.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) return;
        float gap = 4 * radius;
        // left is the centre of the first slot once the row is centred. E.g. width 100, no
        // padding, 5 dots, gap 12: (100 - 60) / 2 + 6 = 26.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * gap) / 2 + gap / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, radius, pagePaint);
        }
        // The filled dot is drawn last so it covers the page dot beneath it. At page 1 with offset
        // 0.5 it sits halfway between dots 1 and 2.
        canvas.drawCircle(left + (currentPage + pageOffset) * gap, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge of the scroll; positionOffset runs from 0 towards
        // 1 as the next page comes in.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
