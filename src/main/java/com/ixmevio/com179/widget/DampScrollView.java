/*
 * Adds a rubber-band effect to a ScrollView by moving its single child with translationY while the
 * scroll is already at an edge. Each move adds half the finger's change to the translation.
 * Translated moves are consumed, while all other events go to the normal ScrollView handling. When
 * the finger lifts or the gesture is cancelled, the child animates back to translation 0.
 */
package com.ixmevio.com179.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with damped over-scroll: dragging past the top or the bottom moves the content by
 * half the finger's distance, and it springs back when the finger lifts.
 */
public class DampScrollView extends ScrollView {

    private static final float DAMPING = 0.5f;

    /**
     * The last y seen, so each move uses only the change since the previous event.
     */
    private float lastY;

    public DampScrollView(Context context) {
        super(context);
    }

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no child there is nothing to move, and plain scrolling applies.
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves down.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                float translation = content.getTranslationY();
                // The effect applies when pulling down at the top or up at the bottom, or while
                // the child is still displaced; the second case lets a reverse drag undo the
                // stretch gradually.
                if ((atTop && (dy > 0 || translation > 0)) || (atBottom && (dy < 0 || translation < 0))) {
                    // For example, translation 40 and dy -100 give -10, which the check below
                    // turns into 0.
                    float next = translation + dy * DAMPING;
                    // Do not cross back over the rest position in one move.
                    if ((translation > 0 && next < 0) || (translation < 0 && next > 0)) {
                        next = 0;
                    }
                    content.setTranslationY(next);
                    if (next != 0) {
                        // The move is consumed so the ScrollView does not also scroll; once back
                        // at 0 it falls through and normal scrolling resumes.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content.getTranslationY() != 0) {
                    // Lifting or cancelling the gesture animates the child back over 200 ms.
                    content.animate().translationY(0).setDuration(200).start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
