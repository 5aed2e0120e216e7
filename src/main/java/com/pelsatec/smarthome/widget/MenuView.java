/*
 * Places the first seven children on a circle whose center sits on the view's left edge, and shows
 * child 7, an ImageView, as a half-disc background beside them. currentAngle, in degrees, is child
 * 0's angle, and each following child sits angleSpacing further back. rotateUp and rotateDown move
 * it in steps of 2. run animates it toward 70 in steps of angleStep every frameInterval ms and
 * reposts itself until it arrives. Every layout restarts that animation, and both measure and
 * layout recompute the radius from the current size.
 */
package com.pelsatec.smarthome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsatec.smarthome.R;
import com.nineoldandroids.view.ViewHelper;

public class MenuView extends RelativeLayout implements Runnable {

    public enum MenuDirection {normal, top, bottom}

    private static int animDuration = 1000;
    private static int frameInterval = 50;
    /**
     * 180 / (1000 / 50) gives 9 degrees per frame.
     */
    private final static int angleStep = 180 / (animDuration / frameInterval);

    private float startX = 0f;
    private float startY = 0f;

    private MenuDirection direction = MenuDirection.bottom;

    private int radius;
    private int itemCount = 7;
    private int topMargin = 30;
    private int angleSpacing = 0;
    private int currentAngle = 200;
    private int itemPadding = 30;
    int iconHalfWidth = 0;

    private Bitmap backgroundBitmap;

    private boolean bitmapReady = false;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_semicircle_bg);
        Bitmap pressBm = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_securityalarm_press);
        iconHalfWidth = iconHalfWidth + pressBm.getWidth() / 2;
        // 179 / 7 gives 25 degrees between neighboring items, so the seven items span 150 degrees.
        angleSpacing = 179 / itemCount;
    }

    private void computeRadius(View v) {
        int rightOffset = v.getWidth() - iconHalfWidth;
        // Height 1000 and iconHalfWidth 40 give 485 - 40 - 30 = 415; radius is the smaller of this
        // and the horizontal room.
        int verticalSpace = (getHeight() - topMargin) / 2 - iconHalfWidth - itemPadding;
        radius = Math.min(getWidth() - rightOffset - itemPadding, verticalSpace);
    }

    private void layoutItems() {
        // Matches the top that layoutBackground uses, so the circle lines up with the background
        // image.
        int verticalOffset = topMargin + (getHeight() - radius * 2) / 2;
        int centerY = verticalOffset + radius;
        for (int i = itemCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int angle = currentAngle - angleSpacing * i;
            // x is measured from the view's left edge, which is the circle's center, and
            // subtracting iconHalfWidth centers each icon on the circle. At currentAngle 70 with
            // radius 300 and iconHalfWidth 40, child 0 at 70° gets x 62 and child 6 at -80° gets x
            // 12.
            int x = (int) (radius * Math.cos(angle * Math.PI / 180)) - iconHalfWidth;
            int y = (int) (radius * Math.sin(angle * Math.PI / 180)) + centerY - iconHalfWidth;
            ViewHelper.setX(child, x);
            ViewHelper.setY(child, y);
            // Visibility is only ever set to VISIBLE here, once an item's x is positive.
            if (x > 0) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    private void layoutBackground() {
        if (radius > 0) {

            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, radius, radius * 2, true);
            bitmapReady = true;
            // Requires a child at index 7 that is an ImageView.
            ImageView imageView = (ImageView) getChildAt(7);
            imageView.setImageBitmap(backgroundBitmap);
            int verticalOffset = (getHeight() - radius * 2) / 2 + topMargin;
            imageView.layout(0, verticalOffset, backgroundBitmap.getWidth(), backgroundBitmap.getHeight() + verticalOffset);
        }
    }

    public void settle() {
        // At 60, for example, the direction is bottom, and the first run step gives 51, which is
        // below 70, so the angle snaps to 70 at once.
        if (currentAngle <= 50) {
            direction = MenuDirection.top;
        } else {
            direction = MenuDirection.bottom;
        }
        if (currentAngle != 70)
            post(this);
    }

    /** 向上滚动半圆菜单 */
    public void rotateUp() {
        if (currentAngle > -90) {
            currentAngle -= 2;
            layoutItems();
        }
        // The direction set here decides which way a run already posted by onLayout moves.
        direction = MenuDirection.top;
    }

    /** 向下滚动半圆菜单 */
    public void rotateDown() {
        if (currentAngle < 270) {
            currentAngle += 2;
            layoutItems();
        }
        direction = MenuDirection.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {
        // Each layout schedules a frame, in place of one still pending. From the start angle of 200
        // going bottom, run takes 15 frames (about 750ms) to reach 70.
        removeCallbacks(this);
        postDelayed(this, frameInterval);
        super.onLayout(changed, l, t, r, b);
        computeRadius(getChildAt(0));
        layoutBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View v = getChildAt(0);
        // getWidth and getHeight still hold the previous layout's size here. On the first measure
        // the radius can be non-positive, and layoutBackground then does nothing; onLayout
        // computes it again from the new size.
        computeRadius(v);
        layoutBackground();
    }

    @Override
    public void run() {
        switch (direction) {
            case top:
                currentAngle += angleStep;
                // Clamps to 70 instead of overshooting; 44 steps to 53 and 62, then to 71, which
                // becomes 70.
                if (currentAngle < 70) {
                    postDelayed(this, frameInterval);
                } else {
                    currentAngle = 70;
                }
                break;
            case bottom:
                currentAngle -= angleStep;
                if (currentAngle >= 70) {
                    postDelayed(this, frameInterval);
                } else {
                    currentAngle = 70;
                }
                break;
            // The angle does not change, but the items are still repositioned below.
            case normal:

                break;
        }
        layoutItems();
    }
}
