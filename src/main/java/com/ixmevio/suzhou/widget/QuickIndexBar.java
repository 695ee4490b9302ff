/*
 * Draws the 27 labels in equal vertical cells and maps each touch's y coordinate to a cell index.
 * That index is kept in touchIndex, which both onTouchEvent and onDraw read, so every change of
 * cell triggers a redraw with the new highlight. The listener hears a letter only when the cell
 * changes within a gesture. Lifting or cancelling resets the index, so touching the same letter
 * again reports it again.
 */
package com.ixmevio.suzhou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z bar (and "#" for names that start with no letter) beside a list. Touching or
 * sliding over a letter reports it (upper case, once per change of letter) to the
 * {@link onLetterChangeListener}; the touched letter is drawn highlighted until the finger lifts.
 */
public class QuickIndexBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onLetterChangeListener listener;
    /**
     * -1 means no letter is touched; it matches no cell, so onDraw highlights nothing.
     */
    private int touchIndex = -1;

    public QuickIndexBar(Context context) {
        super(context);
        init();
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterChangeListener(onLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal share of the height: for example, 540 px / 27 labels = 20 px
        // per cell.
        float cellHeight = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchIndex ? Color.parseColor("#57b631") : Color.DKGRAY);
            // Ascent is negative, so subtracting half of (ascent + descent) moves the baseline
            // down until the text's middle sits on the cell centre. For cell 0 of 20 px, the
            // centre is 10.
            float y = cellHeight * i + cellHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The cell is y divided by the cell height, truncated. For example, y = 45 with 20
                // px cells gives 2.25, so 2 ("C"). Truncation runs toward zero, so y just above
                // the top (say -5) also gives 0. A y below the bottom gives 27 or more.
                int index = (int) (event.getY() / (getHeight() / (float) LETTERS.length));
                // Out-of-range indexes are dropped, and a repeat of the current cell is ignored,
                // so a slide within one letter reports it once.
                if (index >= 0 && index < LETTERS.length && index != touchIndex) {
                    touchIndex = index;
                    if (listener != null) {
                        listener.onLetterChange(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                break;
        }
        // Consumes every event, so after ACTION_DOWN the view keeps getting the MOVE and UP events
        // of the same gesture.
        return true;
    }

    public interface onLetterChangeListener {
        void onLetterChange(String letter);
    }
}
