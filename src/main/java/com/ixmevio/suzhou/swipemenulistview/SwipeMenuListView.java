/*
 * Wraps each adapter row in a SwipeMenuLayout that holds the caller's row view and its menu side
 * by side, and moves the menu in and out from touch input. onInterceptTouchEvent records the down
 * point and the touched row, and checkSwipe decides from the first movement past the touch slop
 * whether the gesture swipes the row or scrolls the list. onTouchEvent then drags the row and, on
 * release, animates it fully open or shut. openRow is shared by the touch code, the adapter and
 * the menu buttons, and each of them clears it when that row closes or is reused for another item.
 */
package com.ixmevio.suzhou.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixmevio.com179.myview.AutoListView;

/**
 * {@link AutoListView} whose rows can be swiped left to reveal a menu (built for each row by the
 * {@link SwipeMenuCreator}). Tapping a menu item closes the menu and reports the row's data
 * position (0-based, without the header row) and the item's index to the
 * {@link OnMenuItemClickListener}. Only one row is open at a time; touching elsewhere closes it.
 * Pull-down refresh, load-more and item clicks work as in AutoListView.
 */
public class SwipeMenuListView extends AutoListView {

    /**
     * States of one gesture: NONE until decided, SWIPE when it drags a row, SCROLL when it moves
     * the list, SWALLOW when its down only closed the open menu and the rest of the gesture is
     * consumed.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    private static final int TOUCH_SWALLOW = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * How far in pixels a finger must move before a gesture counts as a swipe or a scroll, taken
     * from the platform's scaled touch slop.
     */
    private final int touchSlop;
    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * Offset of the touched row at the down event, so a drag on an open row continues from its
     * open position; e.g. open at 300 and dragged 50 px to the right gives 300 + (-50) = 250.
     */
    private int downOffset;
    /**
     * Row under the current gesture's down point; null when that point is over no row or over a
     * view that MenuAdapter did not build.
     */
    private SwipeMenuLayout touchRow;
    /**
     * The single row whose menu is open or opening; null when none is.
     */
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any open row belongs to the previous adapter's views, so it is forgotten rather than
        // animated shut.
        openRow = null;
        // Every row of the caller's adapter then comes back as a SwipeMenuLayout; a null adapter
        // is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        // pointToPosition gives a position among all list rows, and subtracting the first visible
        // position turns it into an index among the visible children.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                touchRow = rowAt(downX, downY);
                if (openRow != null) {
                    // The open menu covers the row's right edge from width minus offset to width;
                    // e.g. a 400 px row opened by 150 px has its menu under x from 250 to 400.
                    boolean onOpenMenu = touchRow == openRow && downX >= openRow.getWidth() - openRow.getOffset();
                    if (!onOpenMenu) {
                        // A touch anywhere but the open menu only closes it.
                        openRow.smoothTo(0);
                        openRow = null;
                        // Intercepting the down with SWALLOW set makes onTouchEvent consume the
                        // rest of the gesture, so it neither scrolls the list nor clicks a row.
                        touchState = TOUCH_SWALLOW;
                        return true;
                    }
                }
                // A down with no open row, or on the open menu, may start a swipe from the row's
                // current offset.
                downOffset = touchRow == null ? 0 : touchRow.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the move is judged a swipe, intercepting takes the rest of the gesture away
                // from the row's own views.
                if (checkSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Decides from the first movement whether the gesture swipes a row; true when it does. */
    private boolean checkSwipe(MotionEvent ev) {
        // Only an undecided gesture is re-examined, so SCROLL or SWIPE stays set until the next
        // down.
        if (touchState == TOUCH_NONE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // Vertical movement is checked first, so a move past the slop both ways becomes a
            // scroll.
            if (dy > touchSlop) {
                touchState = TOUCH_SCROLL;
            } else if (dx > touchSlop && dx > dy && touchRow != null && touchRow.getMenuWidth() > 0) {
                touchState = TOUCH_SWIPE;
            }
        }
        return touchState == TOUCH_SWIPE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture whose down closed the open menu is eaten up to its end; its up or cancel
        // resets the state for the next one.
        if (touchState == TOUCH_SWALLOW) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        int action = ev.getActionMasked();
        // Moves can reach this method without passing through onInterceptTouchEvent, for instance
        // when no child took the down event, so the swipe decision is repeated here.
        if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_SWIPE && checkSwipe(ev)) {
            // Cancel the list's own press/click handling of this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (touchState == TOUCH_SWIPE) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Moving left of downX opens the menu further; setOffset clamps the result,
                    // e.g. downOffset 0, downX 300 and x 220 give an offset of 80.
                    touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the row snaps to the nearer end: with a 200 px menu an offset of
                    // 101 opens it fully and 100 closes it.
                    if (touchRow.getOffset() > touchRow.getMenuWidth() / 2) {
                        touchRow.smoothTo(touchRow.getMenuWidth());
                        // At this point openRow is null or this same row, because a down outside
                        // the open menu is swallowed, so at most one row is ever open.
                        openRow = touchRow;
                    } else {
                        touchRow.smoothTo(0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    touchState = TOUCH_NONE;
                    break;
            }
            return true;
        }
        // Gestures that are not swipes go to AutoListView for scrolling, refresh, load-more and
        // clicks.
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's data position (0-based, header row not counted)
         * @param menu     the row's menu
         * @param index    the index of the tapped item in the menu
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Wraps each row of the caller's adapter in a {@link SwipeMenuLayout}. */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            // A recycled row keeps the menu it was built with, and the caller's adapter gets the
            // row's inner content view to recycle.
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                View content = adapter.getView(position, row.getContent(), parent);
                row.setContent(content);
                if (row.position != position) {
                    // The row now shows another item: its menu starts closed.
                    if (row == openRow) {
                        openRow = null;
                    }
                    // setOffset also cancels a running open or close animation, so the reused row
                    // cannot slide back open.
                    row.setOffset(0);
                }
            } else {
                // The creator runs once per new row, not per position, so every row gets a menu of
                // the same shape whatever item it shows.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(parent.getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            }
            // Position in the caller's adapter, read by the menu buttons when tapped so they
            // report the row's current item.
            row.position = position;
            return row;
        }

        /**
         * Each remaining ListAdapter method forwards to the caller's adapter unchanged, so ids,
         * view types, enabled state and data-change notices match it.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * One row: the caller's row view with the menu just beyond its right edge. The offset moves
     * both left by up to the menu's width.
     */
    private class SwipeMenuLayout extends FrameLayout {

        private final LinearLayout menuView;
        private final int menuWidth;
        private View content;
        /**
         * How far in pixels the content and menu are shifted left; applyOffset keeps it in
         * 0..menuWidth.
         */
        private int offset;
        private ValueAnimator animator;
        /**
         * Adapter position of the shown item, rewritten by MenuAdapter.getView on every bind.
         */
        int position;

        SwipeMenuLayout(Context context, final SwipeMenu menu) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            // Each item becomes a centred icon on its background, placed left to right at its own
            // width; the widths add up to menuWidth, e.g. two 150 px items give 300.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                itemView.addView(icon);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes and openRow is cleared before the listener runs, so a
                        // listener that changes the list data leaves no stale open row behind.
                        smoothTo(0);
                        if (openRow == SwipeMenuLayout.this) {
                            openRow = null;
                        }
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuWidth = width;
            // The content is inserted later at index 0, before the menu; the two do not overlap
            // because the menu is laid out past the row's right edge.
            addView(menuView);
        }

        View getContent() {
            return content;
        }

        void setContent(View view) {
            // Rebinding with the view already shown, as when the caller's adapter reuses
            // convertView, leaves the hierarchy untouched.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            // A view still attached to another parent is detached first, since addView throws for
            // a child that already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0);
            // A new content view takes the row's current offset so it stays flush with the menu.
            view.setTranslationX(-offset);
        }

        int getMenuWidth() {
            return menuWidth;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int value) {
            // Cancelling first keeps a running animation from overwriting the dragged or reset
            // offset on its next frame.
            if (animator != null) {
                animator.cancel();
            }
            applyOffset(value);
        }

        private void applyOffset(int value) {
            // Clamped so the content never moves right and never uncovers more than the menu; e.g.
            // with a 300 px menu, 350 becomes 300 and -20 becomes 0.
            offset = Math.max(0, Math.min(menuWidth, value));
            if (content != null) {
                content.setTranslationX(-offset);
            }
            // Content and menu move by the same amount, so the menu's left edge stays against the
            // content's right edge.
            menuView.setTranslationX(-offset);
        }

        void smoothTo(int target) {
            if (animator != null) {
                animator.cancel();
            }
            // Animates from the current offset to the target over 200 ms, each frame going through
            // applyOffset and its clamp.
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row's size comes from its content alone; the menu is then measured at exactly
            // menuWidth by the row's height, so its buttons fill the row's height.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            int height = content.getMeasuredHeight();
            setMeasuredDimension(width, height);
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu sits just past the right edge and shows only when translated; e.g. width
            // 400 and offset 150 move it to 250..550, of which 250..400 is visible.
            menuView.layout(width, 0, width + menuWidth, b - t);
        }
    }
}
