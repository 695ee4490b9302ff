package com.ixmevio.suzhou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sliding underline under a row of tabs. The view is split into {@link #setTabNum(int)}
 * equal parts; the part of the current tab is filled with the selected colour and the rest with
 * the other colour. {@link #setOffset(int, float)} moves the bar along with a ViewPager's scroll.
 */
public class ScllorTabView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tabNum = 1;
    private float position;
    private int selectedColor = Color.parseColor("#57b631");
    private int otherColor = Color.WHITE;

    public ScllorTabView(Context context) {
        super(context);
    }

    public ScllorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabNum(int tabNum) {
        this.tabNum = Math.max(1, tabNum);
        invalidate();
    }

    /** Puts the bar under tab {@code currentNum}. */
    public void setCurrentNum(int currentNum) {
        this.position = currentNum;
        invalidate();
    }

    public void setSelectedColor(int selectedColor, int otherColor) {
        this.selectedColor = selectedColor;
        this.otherColor = otherColor;
        invalidate();
    }

    /** Puts the bar {@code positionOffset} of the way from tab {@code position} to the next one. */
    public void setOffset(int position, float positionOffset) {
        this.position = position + positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(otherColor);
        float tabWidth = getWidth() / (float) tabNum;
        paint.setColor(selectedColor);
        float left = position * tabWidth;
        canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
    }
}
