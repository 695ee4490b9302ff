/*
 * Builds one child per adapter item on each data change, lays them out in one row at their
 * measured widths, and scrolls by shifting every child sideways. scrollOffset is how far the strip
 * is scrolled, kept in 0..maxOffset, and onLayout derives maxOffset from the total width of the
 * children. The GestureDetector turns drags into direct offset changes, flings into a Scroller
 * that computeScroll steps each frame, and taps into item clicks found by hit-testing the
 * children.
 */
package com.ixmevio.suzhou.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right (the date strip of the booking screen). Every row of the adapter
 * is created and placed side by side at its own width; a drag or fling scrolls the strip, and a
 * tap on a row reports it to the {@link AdapterView.OnItemClickListener}.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int scrollOffset;
    private int maxOffset;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Any change to the adapter's data rebuilds every child, since no views are recycled.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, so the finger catches the strip where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag starts, ancestors are kept from intercepting the rest of it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so dragging left is positive,
                // raises the offset and brings later rows into view.
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling, with negative velocityX, must
                // raise the offset; the fling stays within 0..maxOffset and computeScroll applies
                // it.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are already shifted by the scroll, so the tap's x is compared with
                    // their current edges; the child index equals the adapter position because
                    // rebuild adds one child per item in order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end.
        scrollOffset = 0;
        rebuild();
    }

    private void rebuild() {
        // Children are replaced without the layout request removeAllViews would make; the one
        // requestLayout below covers the rebuild.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Rows without layout params take their own content width and the strip's
                    // height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already has the scroll subtracted, so adding it back gives the row's
            // position in the strip; scrollToOffset clamps the result.
            scrollToOffset(getChildAt(position).getLeft() + scrollOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        // Children may use at most the offered height, or any height when the parent sets no
        // limit.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width in a row's layout params is used exactly; otherwise the row measures
            // to its content width.
            int widthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child goes at its running x minus the scroll, so a relayout keeps the current
            // scroll position.
            child.layout(x - scrollOffset, getPaddingTop(),
                    x - scrollOffset + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // maxOffset is how far the row overhangs the view; e.g. ten 100 px rows with no padding in
        // a 600 px view give 400, and a strip narrower than the view gives 0 and cannot scroll.
        maxOffset = Math.max(0, x + getPaddingRight() - (right - left));
        if (scrollOffset > maxOffset) {
            // After rows shrink or the view widens, the offset is pulled back into range.
            scrollToOffset(maxOffset);
        }
    }

    private void scrollToOffset(int offset) {
        int target = Math.max(0, Math.min(maxOffset, offset));
        // Children move by dx without a relayout: raising the offset from 100 to 160 moves each
        // child 60 px left.
        int dx = scrollOffset - target;
        if (dx != 0) {
            scrollOffset = target;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the fling runs; each frame applies its x and asks
        // for another frame.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touches are handled here: drags scroll the strip and taps pick a row.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always consuming the event lets the detector see the whole gesture from down to up.
        return true;
    }
}
