/*
 * A FrameLayout that lays out two ViewGroup children side by side: content first, with the second
 * child just to its right. ViewDragHelper lets either child be dragged horizontally. Each move
 * shifts the other child by the same dx, so the two stay joined. The content's left edge decides
 * the open, close or dragging state, and changes are reported to the listener. On release the row
 * animates to open (content moved left by the second child's width) or to closed.
 */
package com.ixmevio.suzhou.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	private ViewDragHelper viewDragHelper;
	private static final int V1State = 0;
	private static final int V2State = 1;
	private ViewGroup viewGroup;
	private ViewGroup viewGroup2;
	
	/**
	 * Static, so it is shared by every SwipeLayout instance. It is set to the kind of the last
	 * dragged child.
	 */
	private static int CurrentState = V1State;
	
	/**
	 * These three sizes are refreshed in each onMeasure pass and used for clamping, layout and the
	 * release threshold.
	 */
	private int secondWidth;
	private int firstWidth;
	private int heiht;
	
	private enum Staus{
		open,close,draging;
	}
	
	/**
	 * Starts closed and is recomputed by dispatchEvent after each position change.
	 */
	private Staus staus = Staus.close;
	
	private onStateChangedListener listener;

	public void setOnStateChangedListener(onStateChangedListener listener) {
		this.listener = listener;
	}

	public interface onStateChangedListener{
		void onOpen(SwipeLayout layout);
		void onClose(SwipeLayout layout);
		void onStartOpen(SwipeLayout layout);
		void onStartClose(SwipeLayout layout);
		void onDraging(SwipeLayout layout);
	}
	
	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Both shorter constructors chain here, so the drag helper is always created.
		viewDragHelper = ViewDragHelper.create(this, mCallback);
	}
	
	public SwipeLayout(Context context ) {
		this(context, null);
	}
	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
		
		@Override
		public boolean tryCaptureView(View arg0, int arg1) {
			
			// Any child may be captured, so either the content or the menu can start a drag.
			return true;
		}
		
		@Override
		public int getViewHorizontalDragRange(View child) {

			// A non-zero range lets the helper treat horizontal moves as drags. It is zero until
			// the first measure pass.
			return secondWidth;
		}
		
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Content left is kept in [-secondWidth, 0]. Menu left is kept in [firstWidth -
			// secondWidth, firstWidth]. For example, with firstWidth 1080 and secondWidth 200 the
			// menu stays between 880 and 1080.
			if(child == viewGroup){
				if(left >0){
					return 0;
				}else if(left<-secondWidth){
					return -secondWidth;
				}
			}else{
				if(left < firstWidth - secondWidth){
					return firstWidth - secondWidth;
				}else if(left > firstWidth){
					return firstWidth;
				}
			}
			
			return left;
		}
		
		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			if(changedView == viewGroup){
				CurrentState = V1State;
				// Moving the other child by the same dx keeps the menu flush against the content's
				// right edge.
				viewGroup2.offsetLeftAndRight(dx);
			}else
			{
				viewGroup.offsetLeftAndRight(dx);
				CurrentState = V2State;
			}
			invalidate();
			// Called on every move, so onDraging fires per frame, including during settle
			// animations.
			dispatchEvent();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {

			// Example with firstWidth 1080 and secondWidth 200: the threshold is 980, so a still
			// release with the menu at 950 opens. Any leftward velocity opens, and any rightward
			// velocity closes.
			if(xvel== 0 && viewGroup2.getLeft() < firstWidth - (secondWidth/2)){
				open();
			}else if(xvel<0){
				open();
			}else{
				close();
			}
		}
	};
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return this.viewDragHelper.shouldInterceptTouchEvent(ev);
	}
	
	/**
	 * onDraging fires on every call. The other callbacks fire only when the derived status
	 * changes. Entering dragging from closed gives onStartOpen, and from open gives onStartClose.
	 */
	protected void dispatchEvent() {
		if(null!=listener){
			listener.onDraging(this);
		}
		Staus preStaus = staus;
		
		staus = getStatus();
		if(preStaus!=staus && null!=listener){
			if(staus == Staus.open){
				listener.onOpen(this);
			}else if(staus==Staus.close){
				listener.onClose(this);
			}else if(staus==Staus.draging){
				if(preStaus ==Staus.close){
					listener.onStartOpen(this);
				}else if(preStaus==Staus.open){
					listener.onStartClose(this);
				}
			}
		}
	}
	private Staus getStatus() {
		// Exact equality is used, so every position strictly between 0 and -secondWidth counts as
		// dragging.
		int left = viewGroup.getLeft();
		if(left==0){
			return Staus.close;
		}else if(left==-secondWidth){
			return Staus.open;
		}
		return Staus.draging;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Exceptions from the helper are only printed. Returning true consumes the touch stream so
		// later move and up events still arrive here.
		try {
			viewDragHelper.processTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void close(){
		// Only the content is animated; the menu follows through onViewPositionChanged. The
		// invalidate leads to computeScroll, which keeps the settle going frame by frame.
		if(viewDragHelper.smoothSlideViewTo(viewGroup, 0, 0)){
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Re-posts while the helper still reports settling, which drives open and close animations
		// to their end.
		if(viewDragHelper.continueSettling(true)){
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	
	public void open(){
		if(viewDragHelper.smoothSlideViewTo(viewGroup, -secondWidth, 0)){
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// Expects the first two children to be ViewGroups, content first and menu second. The cast
		// fails otherwise.
		this.viewGroup = (ViewGroup) getChildAt(0);
		this.viewGroup2 = (ViewGroup) getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Always lays out in the closed position, so any layout pass resets an open or dragged row
		// to closed.
		layoutContent(false);
	}

	private void layoutContent(boolean isOpen) {
		// 摆放第一个子View
		Rect firstRect = computeFirstViewRecf(isOpen);
		viewGroup.layout(firstRect.left, firstRect.top, firstRect.right,
				firstRect.bottom);
		
		// 摆放第二个子View
		Rect secondRect = computeSecondViewRecf(firstRect);
		viewGroup2.layout(secondRect.left, secondRect.top,
				secondRect.right, secondRect.bottom);
		// Puts the content last in drawing order so it draws over the menu. The fields already
		// hold both children, so the new index order does not affect them.
		bringChildToFront(viewGroup);
	}


	private Rect computeSecondViewRecf(Rect firstRecf) {
		
		int left = firstRecf.right;
		
		// The menu starts at the content's right edge, outside the row's visible width when
		// closed.
		return new Rect(left,0,left+secondWidth,heiht);
	}

	private Rect computeFirstViewRecf(boolean isOpen) {
		int left = 0;
		if(isOpen){
			left = -secondWidth;
		}
		// With isOpen false, as onLayout passes it, this spans 0 to firstWidth.
		return new Rect(left,0,firstWidth-left, heiht);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Read after super.onMeasure has measured the children, so the measured sizes are current.
		this.firstWidth = viewGroup.getMeasuredWidth();
		this.secondWidth = viewGroup2.getMeasuredWidth();
		this.heiht = viewGroup.getMeasuredHeight();
	}
}
