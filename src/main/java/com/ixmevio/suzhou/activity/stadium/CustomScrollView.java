/*
 * Pans a FrameLayout's content in both directions. Children are measured at their natural size,
 * and the position is the view's own scrollX and scrollY, which scrollTo clamps to limits taken
 * from the children's edges. onInterceptTouchEvent takes the gesture only after the touch slop is
 * passed or while a fling is running. onTouchEvent then drags by finger deltas and, on release,
 * starts an OverScroller fling that computeScroll steps frame by frame.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Container that scrolls its content both ways (the seat and block map). The content is
 * measured at its own full size; dragging or flinging moves it within its bounds, while taps
 * still reach the content's buttons.
 */
public class CustomScrollView extends FrameLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Both specs are UNSPECIFIED, so each child picks its own size, whatever this view's size,
        // layout params or margins are.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private int maxScrollX() {
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth = Math.max(contentWidth, getChildAt(i).getRight());
        }
        // The rightmost child edge plus the right padding, less the visible width. For example, an
        // edge at 1500 with a width of 1080 gives 420. Narrower content gives 0.
        return Math.max(0, contentWidth + getPaddingRight() - getWidth());
    }

    private int maxScrollY() {
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentHeight = Math.max(contentHeight, getChildAt(i).getBottom());
        }
        return Math.max(0, contentHeight + getPaddingBottom() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Drags, flings and the re-clamp after layout all pass through here, keeping scrollX in
        // 0..maxScrollX() and scrollY in 0..maxScrollY().
        super.scrollTo(Math.max(0, Math.min(maxScrollX(), x)), Math.max(0, Math.min(maxScrollY(), y)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content may have shrunk (a new day's blocks): keep the view within it.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // A touch that lands during a fling is taken as a drag at once, so it stops the
                // fling rather than tapping what is under the finger.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is measured from the down point. lastX and lastY reset here, so the
                // first drag step does not jump by the slop distance.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger. Moving the finger 30 px left gives lastX - x =
                // 30, so scrollX grows by 30.
                scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated because scroll offsets run opposite to finger motion.
                // computeCurrentVelocity(1000) gives pixels per second.
                int vx = (int) -velocityTracker.getXVelocity();
                int vy = (int) -velocityTracker.getYVelocity();
                if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
                    scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, maxScrollX(), 0, maxScrollY());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the scroller has frames left, each draw moves to its position and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
