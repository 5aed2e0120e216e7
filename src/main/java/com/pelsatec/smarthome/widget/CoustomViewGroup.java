/*
 * A horizontal scroll container whose single LinearLayout child holds two views: child 0, sized to
 * the screen, and child 1, whose width is the full scroll range. dispatchTouchEvent handles the
 * touches. It locks each gesture as horizontal or not on its first move where both velocities are
 * non-zero, scrolls by hand while the gesture is horizontal, and on release snaps to 0 or to
 * contentWidth. onScrollChanged then shrinks child 0 and grows child 1 in proportion to the
 * scroll, and menuOpen records which end the last snap chose.
 */
package com.pelsatec.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

public class CoustomViewGroup extends HorizontalScrollView implements
		View.OnClickListener {
	private float startX = 0f;
	private float startY = 0f;
	private float pendingX = 0f;
	private float pendingY = 0f;
	private boolean menuOpen = false;// 菜单的打开状态
	private float thresholdDistance = 35f;

	private View leftView;// 左视图
	private View rightView;// 右视图
	int menuOffset;
	int halfWidth = 0;// 滚动一半时
	int contentWidth;//右边的总长度
	/**
	 * Set by the first changed layout; until then, onMeasure looks up and sizes the children on
	 * every pass.
	 */
	private boolean layoutDone;
	boolean gestureDecided = false;
	boolean horizontalScroll = false;

	private int screenWidth;
	private int screenHeight;
	private VelocityTracker velocityTracker;

	public CoustomViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = getScreenWidth(context);
		screenHeight = getScreenHeight(context);
	}

	/**
	 * 获取手机屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		return wm.getDefaultDisplay().getWidth();
	}

	private void addVelocityMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * 获取手机屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		return wm.getDefaultDisplay().getHeight();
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

	private int getScrollVelocityY() {
		velocityTracker.computeCurrentVelocity(1000);// 以每秒像素数计算速率
		return (int) velocityTracker.getYVelocity();
	}

	/**
	 * 菜单打开时滚回左视图并标记为关闭
	 */
	public void closeMenu() {
		if (!menuOpen) {
			return;
		}
		this.smoothScrollTo(0, 0);
		menuOpen = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int scrollX = getScrollX();
		addVelocityMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getRawX();
			startY = ev.getRawY();
			gestureDecided = false;
			horizontalScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The tracker is non-null here because every event is added to it before the switch.
			int speedX = Math.abs(getScrollVelocity());
			int speedY = Math.abs(getScrollVelocityY());

			if (speedX != 0 && speedY != 0 && !gestureDecided) {
				gestureDecided = true;

				if (speedX > speedY && speedX != speedY) {
					horizontalScroll = true;
				}
			}
			Log.i("alan", "isInto----" + horizontalScroll);
			if (horizontalScroll) {
				// 确定是处理横向事件
				int x = (int) (startX - ev.getRawX());
				startX = ev.getRawX();

				if (x > 20) {
					int newX = x - menuOffset;
					scrollBy(newX, 0);
				} else if (x < -20) {
					int newX = x + menuOffset;
					scrollBy(newX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// scrollX was read before this event; with child 1 at 600 px wide, a release at 350
			// opens to 600 and one at 300 closes to 0. The open branch returns true without
			// calling super, so the children never see this UP.
			if (scrollX > halfWidth) {
				this.smoothScrollTo(contentWidth, 0);
				menuOpen = true;
				return true;
			} else {
				this.smoothScrollTo(0, 0);
				menuOpen = false;
				recycleVelocityTracker();
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		closeMenu();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		if (changed) {
			layoutDone = true;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (!layoutDone) {
			LinearLayout menu = (LinearLayout) this.getChildAt(0);
			rightView = menu.getChildAt(1);
			leftView = menu.getChildAt(0);

			rightView.setOnClickListener(this);

			leftView.getLayoutParams().width = screenWidth;
			leftView.getLayoutParams().height = screenHeight;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getWidth is the width from the last layout, so contentWidth and halfWidth stay 0 until
		// child 1 has been laid out once.
		contentWidth = rightView.getWidth();
		halfWidth = contentWidth / 2;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		float scale = (l * 1.0f) / contentWidth;

		// scale runs from 0 at scroll 0 to 1 at contentWidth; at half scroll, for example, the
		// left view is at 0.85 and the right view at 0.9.
		float leftScale = 1 - 0.3f * scale;// 1 ~ 0.7
		float rightScale = 0.8f + scale * 0.2f;// 0.8 ~ 1

		// 缩放
		ViewHelper.setScaleX(leftView, leftScale);
		ViewHelper.setScaleY(leftView, leftScale);

		// 设置右视图的缩放与透明度渐变
		ViewHelper.setPivotX(rightView, 0);
		// Pivoting on the left edge, vertically centered, makes child 1 grow out from the side
		// next to child 0.
		ViewHelper.setPivotY(rightView, rightView.getHeight() / 2);
		ViewHelper.setScaleX(rightView, rightScale);
		ViewHelper.setScaleY(rightView, rightScale);
		// Alpha is 0.2 at scale 0 and 0.6 at scale 1.
		ViewHelper.setAlpha(rightView, 0.6f + 0.4f * (scale - 1));

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Super is not called, so HorizontalScrollView's own touch scrolling in onTouchEvent is
		// skipped, and scrolling comes from dispatchTouchEvent.
		return horizontalScroll;
	}

}
