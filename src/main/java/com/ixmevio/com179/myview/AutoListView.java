/*
 * Extends a ListView with a header row that is revealed by pulling down from the top and a footer
 * row that shows the load status. Touch events drive a small state machine. PULL holds while the
 * header is partly shown, and RELEASE once the pull passes the header's height. Lifting the finger
 * in RELEASE enters REFRESHING, which calls onRefresh and lasts until onRefreshComplete. The
 * footer is visible only while a load listener is set. A load runs through startLoad, which allows
 * one at a time until onLoadComplete, none during a refresh, and none once setResultSize has set
 * isLoadFull.
 */
package com.ixmevio.com179.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and load-more at the end.
 * <p>
 * It always holds one header row (the pull-down tip), so item positions seen by click listeners
 * are one ahead of the data index. Pulling the list down past the header's height and letting go
 * calls {@link OnRefreshListener#onRefresh()}; scrolling to the end (or tapping the footer) calls
 * {@link OnLoadListener#onLoad()} while more rows remain. Callers pass the server's total row
 * count to {@link #setPageSize(int)} and the number of rows they hold to {@link #setResultSize(int)};
 * loading more stops once the rows held reach the total.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Pull-to-refresh states; updateHeader shows what each one displays.
     */
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    /** Pull distance is divided by this so the header follows the finger at half speed. */
    private static final int RATIO = 2;

    private LinearLayout header;
    private TextView headerTip;
    private ProgressBar headerProgress;
    /**
     * The header's natural height, measured once in init; a top padding of minus this value hides
     * the header.
     */
    private int headerHeight;

    private LinearLayout footer;
    private TextView footerTip;
    private ProgressBar footerProgress;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    private int state = NONE;
    /**
     * True once this gesture has started at, or reached, the top of the list; only then does
     * finger movement count as a pull, measured from startY.
     */
    private boolean isRecorded;
    /** True once this gesture has pulled the header; the list then must not take it as a tap. */
    private boolean pulled;
    private int startY;

    /**
     * isLoading blocks further onLoad calls until onLoadComplete; isLoadFull blocks them once
     * setResultSize reports that all rows are held.
     */
    private boolean isLoading;
    private boolean isLoadFull;
    /**
     * Defaults to the largest int, so before setPageSize is called only a result size of 0 or less
     * sets isLoadFull.
     */
    private int pageSize = Integer.MAX_VALUE;

    public AutoListView(Context context) {
        super(context);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int pad = dp(10);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress);
        headerTip = new TextView(context);
        headerTip.setTextColor(Color.GRAY);
        headerTip.setPadding(pad, pad, pad, pad);
        headerTip.setText("下拉刷新");
        header.addView(headerTip);
        // Measured unconstrained before it is attached, since it has no layout yet; its height
        // drives the hide offset and the release threshold.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        // Added as not selectable and with no data, so it takes position 0 ahead of every adapter
        // row.
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress);
        footerTip = new TextView(context);
        footerTip.setTextColor(Color.GRAY);
        footerTip.setPadding(pad, pad, pad, pad);
        footer.addView(footerTip);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoad();
            }
        });
        // Hidden until setOnLoadListener calls updateFooter.
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);

        // The list listens to its own scrolling to detect the end; a caller's setOnScrollListener
        // call replaces this listener.
        super.setOnScrollListener(this);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void setHeaderTop(int top) {
        // Negative top padding pulls the header up out of view; -headerHeight hides it fully and 0
        // shows it fully.
        header.setPadding(0, top, 0, 0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
        updateFooter();
    }

    /**
     * The total number of rows the server holds for this list.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The number of rows loaded so far; decides whether "load more" can go on.
     */
    public void setResultSize(int resultSize) {
        // A result of 0 or less, or one reaching the total, ends loading: with pageSize 45, 40
        // rows keep loading open and 45 close it.
        isLoadFull = resultSize <= 0 || resultSize >= pageSize;
        // Only a result of 0 or less counts as empty and shows the no-data tip instead of the
        // all-loaded tip.
        updateFooter(resultSize <= 0);
    }

    /** Ends the refresh started by a pull and hides the header again. */
    public void onRefreshComplete() {
        state = NONE;
        updateHeader();
    }

    /** Ends the load started at the end of the list. */
    public void onLoadComplete() {
        isLoading = false;
        updateFooter();
    }

    private void updateFooter() {
        updateFooter(false);
    }

    private void updateFooter(boolean empty) {
        if (onLoadListener == null) {
            footer.setVisibility(View.GONE);
            return;
        }
        footer.setVisibility(View.VISIBLE);
        if (isLoading) {
            footerProgress.setVisibility(View.VISIBLE);
            footerTip.setText("加载中...");
        } else {
            footerProgress.setVisibility(View.GONE);
            if (empty) {
                footerTip.setText("暂无数据");
            } else if (isLoadFull) {
                footerTip.setText("已加载全部");
            } else {
                footerTip.setText("上拉加载更多");
            }
        }
    }

    private void startLoad() {
        // These guards let a load start only once at a time and never during a refresh.
        if (onLoadListener == null || isLoading || isLoadFull || state == REFRESHING) {
            return;
        }
        isLoading = true;
        updateFooter();
        onLoadListener.onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load only when scrolling stops with the last adapter position, the footer,
        // visible, and only if at least one data row exists; the adapter count includes the header
        // and the footer.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private boolean atTop() {
        // The list is at the top when row 0 is first and its top has not scrolled above the top
        // padding, or when there are no children.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a refresh runs, or when no refresh listener is set, touches go straight to the
        // ListView.
        if (onRefreshListener != null && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A gesture that starts at the top can pull at once; otherwise the check
                    // repeats on each move.
                    isRecorded = atTop();
                    pulled = false;
                    startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) ev.getY();
                    if (!isRecorded && atTop()) {
                        isRecorded = true;
                        // Reaching the top mid-gesture resets the origin, so the pull is measured
                        // from this point, not from where the finger went down.
                        startY = y;
                    }
                    if (isRecorded) {
                        // Example: a finger 120 px below startY with a header height of 50 gives
                        // space 60, so the state becomes RELEASE with a top padding of 10.
                        int space = (y - startY) / RATIO;
                        if (space > 0 && atTop()) {
                            state = space > headerHeight ? RELEASE : PULL;
                            setHeaderTop(space - headerHeight);
                            updateHeader();
                            // Pins the list at the header and returns true so the ListView does
                            // not also scroll with the pull.
                            setSelection(0);
                            pulled = true;
                            return true;
                        } else if (state != NONE) {
                            state = NONE;
                            updateHeader();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCEL is handled like lifting the finger, so an interrupted pull
                    // past the threshold still refreshes.
                    if (state == RELEASE) {
                        state = REFRESHING;
                        updateHeader();
                        onRefreshListener.onRefresh();
                    } else if (state == PULL) {
                        state = NONE;
                        updateHeader();
                    }
                    isRecorded = false;
                    if (pulled) {
                        pulled = false;
                        // The ListView receives a cancel instead of the real event, so a pull is
                        // not taken as a tap on a row.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeader() {
        switch (state) {
            case NONE:
                // Only NONE and REFRESHING set the padding here; during PULL and RELEASE the touch
                // handler sets it from the pull distance.
                setHeaderTop(-headerHeight);
                headerProgress.setVisibility(View.GONE);
                headerTip.setText("下拉刷新");
                break;
            case PULL:
                headerProgress.setVisibility(View.GONE);
                headerTip.setText("下拉刷新");
                break;
            case RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerTip.setText("松开刷新");
                break;
            case REFRESHING:
                // The header stays fully shown until onRefreshComplete.
                setHeaderTop(0);
                headerProgress.setVisibility(View.VISIBLE);
                headerTip.setText("正在刷新...");
                break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
