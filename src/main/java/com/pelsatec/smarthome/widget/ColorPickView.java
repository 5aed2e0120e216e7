/*
 * Draws a square color-wheel image with a round thumb that the user drags, and reports the color
 * under the thumb to a listener. The view always measures to a square of twice the radius, and the
 * wheel bitmap is scaled to that size. As a result, view and bitmap share coordinates, and
 * getPixel can read the thumb position directly. Touches inside the inner circle, whose radius is
 * the radius less the thumb radius, move the thumb there. Touches beyond it project the thumb onto
 * that circle's edge.
 */
package com.pelsatec.smarthome.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelsatec.smarthome.R;

/**
 * 自定义颜色选择
 */
public class ColorPickView extends View {
	/**
	 * 取色器半径
	 */
	private int radius;
	/**
	 * Last touch distance from the center in whole pixels, truncated.
	 */
	private int distance;

	/**
	 * 取色器中心点
	 */
	private Point center;

	/**
	 * 取色器拇指半径
	 */
	private int pointerRadius;

	/**
	 * 拇指当前位置
	 */
	private Point pointer;

	/**
	 * 色盘图片
	 */
	private Bitmap colorBitmap;
	private Paint bitmapPaint;
	private Paint pointerPaint;

	/**
	 * 初始颜色
	 */
	private int initialColor;
	private Context context;
	private OnColorChangedListener listener;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ColorPickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(attrs);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(attrs);
	}

	/**
	 * Returns the angle in radians of the ray from center to current, from -π to π, and negative
	 * when current lies above the center in screen coordinates.
	 */
	public static float angleBetween(Point center, Point current) {
		float dx = current.x - center.x + 0.0f;
		float dy = current.y - center.y + 0.0f;

		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		float angle = (float) Math.acos(dx / distance);

		angle = (current.y < center.y) ? -angle : angle;

		return angle;
	}

	public static int distanceBetween(float x1, float y1, float x2, float y2) {
		return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public static Point pointOnCircle(Point center, Point current, int radius) {
		// With center (100,100), a touch at (100,50) and radius 90, the angle is -π/2, so the
		// result is (100,10).
		float angle = angleBetween(center, current);
		int x = center.x + (int) (radius * Math.cos(angle));
		int y = center.y + (int) (radius * Math.sin(angle));
		return new Point(x, y);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.color_picker);
		try {
			// Defaults when the attributes are unset are a radius of 100 px, a thumb radius of 10
			// px and an opaque white thumb.
			radius = a.getDimensionPixelOffset(0, 100);
			pointerRadius = a.getDimensionPixelOffset(1, 10);
			initialColor = a.getColor(2, 0xFFFFFFFF);
		} finally {
			a.recycle();
		}

		colorBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.piccolor);
		colorBitmap = Bitmap.createScaledBitmap(colorBitmap, radius * 2,
				radius * 2, false);

		center = new Point(radius, radius);
		pointer = new Point(center);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		pointerPaint = new Paint();
		pointerPaint.setColor(initialColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(colorBitmap, 0, 0, bitmapPaint);
		canvas.drawCircle(pointer.x, pointer.y, pointerRadius, pointerPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(radius * 2, radius * 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			distance = distanceBetween(event.getX(), event.getY(), center.x,
					center.y);

			// Keeps the thumb's center within radius - pointerRadius (90 px with the defaults), so
			// the drawn thumb stays inside the bitmap and the pixel read stays within it.
			if (distance <= radius - pointerRadius) {
				pointer.set((int) event.getX(), (int) event.getY());
			} else {
				pointer = pointOnCircle(center, new Point((int) event.getX(),
						(int) event.getY()), radius - pointerRadius);
			}

			if (listener != null) {
				listener.onColorChanged(colorBitmap.getPixel(pointer.x,
						pointer.y));
			}
			break;
		case MotionEvent.ACTION_DOWN:
			distance = distanceBetween(event.getX(), event.getY(), center.x,
					center.y);

			// A press outside the inner circle returns without redrawing; the thumb itself moves
			// only on ACTION_MOVE.
			if (distance > radius - pointerRadius) {
				return true;
			}
			break;
		}

		invalidate();
		return true;
	}
}
