/*
 * A ListView whose rows can be dragged sideways and then flung or released off screen, after which
 * a RemoveListener is told the direction and the row position. dispatchTouchEvent records the
 * pressed row on DOWN and decides on MOVE whether the gesture is a swipe. onTouchEvent then
 * scrolls that row's content and, on UP, picks a slide-out or a reset. A Scroller animates the
 * slide-out, driven frame by frame by computeScroll, and setRemoveListener must be called before a
 * slide-out finishes.
 */
package com.pelsatec.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class SlideCutListView extends ListView {
	public enum SlideDirection {
		RIGHT, LEFT
	}

	private SlideDirection direction;
	private Scroller scroller;
	private int screenWidth;
	private int downX;
	private int downY;
	private int touchSlop;
	private int position;    //手指按下处item的位置
	private View swipedView;    //手指触碰到的某一行item

	private boolean swiping = false;
	private boolean allowSlideLeft = true;

	private RemoveListener removeListener;
	private VelocityTracker velocityTracker;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void slideOutRight() {
		direction = SlideDirection.RIGHT;
		int dx = screenWidth + swipedView.getScrollX();
		// Ends at scrollX -screenWidth, taking one ms per pixel; from -200 on a 1080 px screen, dx
		// is 880, and the row moves 880 px in 880 ms.
		scroller.startScroll(swipedView.getScrollX(), 0, -dx, 0, Math.abs(dx));
		postInvalidate();

	}

	private void addVelocityMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

	}

	private void slideOutLeft() {
		direction = SlideDirection.LEFT;
		int dx = screenWidth - swipedView.getScrollX();
		// Mirrors slideOutRight and ends at scrollX +screenWidth.
		scroller.startScroll(swipedView.getScrollX(), 0, dx, 0, Math.abs(dx));
		postInvalidate();
	}

	private void settlePosition() {
		// A positive scrollX means the content moved left. Past a third of the screen (360 px on
		// 1080) the row leaves that way; otherwise it snaps back without animation.
		if (swipedView.getScrollX() >= screenWidth / 3) {
			slideOutLeft();
		} else if (swipedView.getScrollX() <= -(screenWidth / 3)) {
			slideOutRight();
		} else {
			swipedView.scrollTo(0, 0);
		}

	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}

	public void setRemoveListener(RemoveListener removeListener,
								   boolean allowSlideLeft) {
		this.removeListener = removeListener;
		this.allowSlideLeft = allowSlideLeft;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			swipedView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();

			// computeScrollOffset still returns true on the frame that finishes the scroll, so
			// this check sees the final frame, and the row is reset before the listener runs.
			if (scroller.isFinished()) {
				if (removeListener == null) {
					throw new NullPointerException(
							"RemoveListener is null, we should called setRemoveListener()");
				}
				swipedView.scrollTo(0, 0);
				removeListener.onRemove(direction, SlideCutListView.this,
						position);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				addVelocityMovement(ev);
				// While a slide-out is still animating, the new press does not replace position or
				// swipedView.
				if (!scroller.isFinished()) {
					return super.dispatchTouchEvent(ev);
				}

				downX = (int) ev.getX();
				downY = (int) ev.getY();
				position = pointToPosition(downX, downY);

				if (position == AdapterView.INVALID_POSITION) {
					return super.dispatchTouchEvent(ev);
				}

				swipedView = getChildAt(position - getFirstVisiblePosition());
				break;

			case MotionEvent.ACTION_MOVE:
				int speed = Math.abs(getScrollVelocity());
				// Before swiping starts, only this gesture's DOWN has been added to the tracker,
				// so the speed is normally 0. The slop test then decides: more than touchSlop
				// sideways while under touchSlop vertically.
				if (speed > 100 || ((Math.abs(ev.getX() - downX) > touchSlop) && (Math
						.abs(ev.getY() - downY) < touchSlop))) {
					swiping = true;
				}

				break;

			case MotionEvent.ACTION_UP:
				// 手指离开时回收速度追踪器, once onTouchEvent has read it
				boolean handled = super.dispatchTouchEvent(ev);
				recycleVelocityTracker();
				return handled;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (swiping && position != AdapterView.INVALID_POSITION) {
			addVelocityMovement(ev);
			int action = ev.getAction();
			int x = (int) ev.getX();

			switch (action) {
				case MotionEvent.ACTION_MOVE:
					int deltaX = downX - x;
					downX = x;
					// A positive deltaX is a leftward drag, allowed only when allowSlideLeft is
					// true.
					if (deltaX < 0 || allowSlideLeft) {
						swipedView.scrollBy(deltaX, 0);
					}
					break;

				case MotionEvent.ACTION_UP:
					int velocity = getScrollVelocity();
					// Velocity is in pixels per second, and a positive value means a rightward
					// fling.
					if (velocity > 100) {
						slideOutRight();
					} else if (velocity < -100) {
						slideOutLeft();
					} else {
						settlePosition();
					}
					recycleVelocityTracker();
					// Reset so that the next gesture must pass the swipe test again.
					swiping = false;
					break;
			}

		} else {
			flag = super.onTouchEvent(ev);
		}

		return flag;
	}

	public interface RemoveListener {
		public void onRemove(SlideDirection direction, View view, int position);
	}
}
