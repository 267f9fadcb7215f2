// Replacement for PageIndicatorView, which is not served: a row of dots, the selected one filled.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 3;
    private int selection = 0;
    private float radiusPx = dpToPx(6);

    public PageIndicatorView(Context context) {
        super(context);
    }

    /**
     * This stub does not read the piv_ attributes, such as piv_count or piv_radius. The library
     * sets up the indicator from them.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    /** The radius in dp. */
    public int getRadius() {
        return Math.round(radiusPx / getResources().getDisplayMetrics().density);
    }

    public void setRadius(int radiusDp) {
        setRadius(dpToPx(radiusDp));
    }

    public void setRadius(float radiusPx) {
        this.radiusPx = radiusPx;
        requestLayout();
        invalidate();
    }

    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    // Dots are one diameter apart.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(radiusPx * 2 * Math.max(2 * count - 1, 0)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radiusPx * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = radiusPx * 2 * Math.max(2 * count - 1, 0);
        float x = (getWidth() - contentWidth) / 2 + radiusPx;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // This stub uses fixed dark and light grey with no setters. The library's selected and
            // unselected colours can be set.
            paint.setColor(i == selection ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, y, radiusPx, paint);
            x += radiusPx * 4;
        }
    }
}
