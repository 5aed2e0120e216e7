/*
 * Draws a scaled background image behind a RelativeLayout's children, vertically centered on the
 * screen and shifted down by margin pixels. initBackground, which every constructor calls, decodes
 * and scales the image once.
 */
package com.pelsatec.smarthome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelsatec.smarthome.R;

public class CustomRelativeLayout extends RelativeLayout {
	private Bitmap backgroundBitmap;
	private int screenWidth;
	private int yOffset;

	public final int margin = 20;

	public CustomRelativeLayout(Context context) {
		super(context);
		initBackground();
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBackground();
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	private void initBackground() {
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;

		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_semicircle_bg);
		float dimen = getResources().getDimension(R.dimen.zoom_radios);
		// getDimension returns pixels, so dividing by density recovers the dp number, which is
		// used as a fraction of the screen width. With a 1080 px screen and a value of 0.6, the
		// image becomes 648 px wide and keeps its aspect ratio.
		float factor = (screenWidth * (dimen / getResources().getDisplayMetrics().density)) / backgroundBitmap.getWidth();

		int w = (int) (backgroundBitmap.getWidth() * factor);
		int h = (int) (backgroundBitmap.getHeight() * factor);
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, w, h, true);
		yOffset = ((screenHeight - backgroundBitmap.getHeight()) / 2) + margin;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before the children, so the bitmap sits behind them.
		canvas.drawBitmap(backgroundBitmap, 0, yOffset, null);
		super.dispatchDraw(canvas);
	}
}
