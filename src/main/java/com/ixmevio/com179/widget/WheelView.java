/*
 * Draws a vertical picker from a WheelAdapter and turns it with touch. Drags arrive through the
 * GestureDetector's onScroll, and flings or settle moves through the Scroller and computeScroll,
 * but all of them reach doScroll. doScroll adds pixels to offset, moves currentItem by whole rows,
 * and keeps the leftover rows as the new offset. When a gesture or fling ends, justify starts a
 * short scroll to the nearest row. currentItem changes only through setCurrentItem, which notifies
 * the listeners, and the wheel is cyclic or clamped depending on the cyclic flag.
 */
package com.ixmevio.com179.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel showing five texts of a {@link WheelAdapter}; the middle one, between
 * two lines, is the current item. Dragging or flinging turns the wheel, which then settles on the
 * nearest item. A cyclic wheel wraps from the last item to the first. Each change of the current
 * item is reported to the {@link OnWheelChangedListener}s.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** How far (px) the wheel has turned past the current item; positive moves to later items. */
    private int offset;
    /**
     * Row height is twice the text size, so an 18sp text at 48 px makes 96 px rows.
     */
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * The scroller's y from the previous frame; each frame passes only the difference, and it is
     * reset to 0 before every fling or settle.
     */
    private int lastScrollY;
    /**
     * True while the scroller runs a fling, which must be followed by justify, and false for a
     * settle scroll.
     */
    private boolean flinging;
    /** The part of a drag below one pixel, kept for the next move. */
    private float scrollRemainder;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#57b631"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or settle and drops the leftover fraction of
                // an earlier drag.
                scroller.forceFinished(true);
                flinging = false;
                scrollRemainder = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which turns the wheel to later
                // items. The fraction is kept: 2.7 scrolls 2 and keeps 0.7, then a next move of
                // 0.6 scrolls 1 and keeps 0.3.
                float distance = distanceY + scrollRemainder;
                scrollRemainder = distance - (int) distance;
                doScroll((int) distance);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                flinging = true;
                // Velocity is negated so a downward flick gives decreasing y and moves to earlier
                // items; the wide bounds mean the fling ends by friction, not by a limit.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF / 2, 0x7FFFFFFF / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        // The current item is clamped into the new range, or set to 0 when empty, without
        // notifying listeners.
        if (currentItem >= count()) {
            currentItem = Math.max(0, count() - 1);
        }
        // A layout pass is needed because the width depends on the adapter's longest text.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (count() == 0) {
            return;
        }
        // A cyclic wheel wraps, so -1 with 12 items gives 11; otherwise the index is clamped into
        // the range.
        index = cyclic ? ((index % count()) + count()) % count() : Math.max(0, Math.min(count() - 1, index));
        // offset is always cleared here, which is why doScroll restores its leftover after this
        // call.
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Turns the wheel by {@code delta} px, moving the current item as whole items pass. */
    private void doScroll(int delta) {
        int count = count();
        if (count == 0) {
            return;
        }
        offset += delta;
        // Division truncates toward zero, so the leftover keeps the sign of offset: offset 130
        // with rows of 96 moves one item ahead and leaves 34, while -130 moves one item back and
        // leaves -34.
        int items = offset / itemHeight;
        int position = currentItem + items;
        int rest = offset - items * itemHeight;
        if (!cyclic) {
            // A non-cyclic wheel stops at its first and last items.
            if (position <= 0) {
                position = 0;
                // At the first item the leftover may not point further back; offset -30 at item 0
                // becomes 0, so the wheel cannot be dragged past the start.
                rest = Math.max(rest, 0);
                if (currentItem + items < 0) {
                    rest = 0;
                }
            }
            if (position >= count - 1) {
                position = count - 1;
                // At the last item the leftover may only point back, and an overshoot by whole
                // rows drops it.
                rest = Math.min(rest, 0);
                if (currentItem + items > count - 1) {
                    rest = 0;
                }
            }
        }
        setCurrentItem(position);
        // This must come after setCurrentItem, which resets offset to 0.
        offset = rest;
        invalidate();
    }

    /** Settles on the nearest item. */
    private void justify() {
        int target;
        // More than half a row ahead completes the move: offset 60 with rows of 96 gives target
        // 36, which brings offset to 96 and advances one item. Offset 30 gives -30 and returns to
        // the current item.
        if (offset > itemHeight / 2) {
            target = itemHeight - offset;
        } else if (offset < -itemHeight / 2) {
            target = -itemHeight - offset;
        } else {
            target = -offset;
        }
        if (target != 0) {
            lastScrollY = 0;
            flinging = false;
            // Starting from 0 and with flinging false, computeScroll feeds this 200 ms move
            // through doScroll and stops when it ends.
            scroller.startScroll(0, 0, 0, target, 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // When a fling ends, it is followed by justify, which starts a settle scroll; when a
            // settle scroll ends, nothing more happens.
            if (scroller.isFinished() || y == scroller.getFinalY()) {
                scroller.forceFinished(true);
                if (flinging) {
                    flinging = false;
                    justify();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Keeps a parent ScrollView from taking vertical drags away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // The detector runs first so an up event that starts a fling sets flinging, and justify is
        // then skipped until the fling ends.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !flinging) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        // The width is the width of "0" times the longest item length (at least 2) plus 2, and the
        // height is five rows plus padding.
        int width = (int) (textPaint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This shifts the baseline so text is centered on y rather than sitting on it.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Seven rows from -3 to 3 are drawn, one beyond each edge of the five visible rows, so
        // rows scrolling in are drawn while offset is non-zero.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Only the row within half a row of the center is drawn black.
            textPaint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), centerX, y + baseline, textPaint);
        }
        // The two lines mark the middle row's edges, half a row above and below the center.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
