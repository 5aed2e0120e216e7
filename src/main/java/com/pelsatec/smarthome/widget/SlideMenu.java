package com.pelsatec.smarthome.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsatec.smarthome.R;

/**
 * Side menu of the main screen. attachTo moves the activity's content into this view, above the
 * menu panel (slide_menu) at the left edge; opening slides the content to the right and uncovers
 * the panel. The activity hands every touch of its window to dispatchTouchEvent. With the menu
 * open, a tap or a leftward swipe on the content closes it; with it closed, a rightward swipe
 * opens it, and a vertical drag is reported step by step through onMenuToggle and ends with
 * onMenuSettle (the main screen turns its semicircle menu with these).
 */
public class SlideMenu extends FrameLayout {

    /** The rightward swipe that opens the menu. */
    public static final int SWIPE_OPEN = 0;
    /** The leftward swipe that closes the menu. */
    public static final int SWIPE_CLOSE = 1;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    public interface MenuListener {
        /** One step of a vertical drag, down or up. */
        void onMenuToggle(boolean down);

        void onMenuOpened();

        void onMenuClosed();

        /** The vertical drag has ended. */
        void onMenuSettle();
    }

    private static final int[] MENU_BUTTONS = {R.id.btn_set_net, R.id.btn_set_security,
            R.id.btn_set_down_load, R.id.btn_set_user, R.id.btn_set_cancel};

    private static final int DRAG_NONE = 0;
    private static final int DRAG_HORIZONTAL = 1;
    private static final int DRAG_VERTICAL = 2;

    private View menuView;
    private View contentView;
    private MenuListener menuListener;
    private boolean[] swipeDisabled = new boolean[2];
    /** The state the menu is in or sliding to. */
    private boolean open = false;
    private int menuWidth;
    private int touchSlop;
    /** Finger travel for one onMenuToggle step. */
    private int stepPixels;
    private float downX;
    private float downY;
    private float lastY;
    private int drag = DRAG_NONE;
    private ObjectAnimator animator;

    public SlideMenu(Context context) {
        super(context);
        menuWidth = getResources().getDisplayMetrics().widthPixels * 3 / 5;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        stepPixels = Math.max(1, (int) (2 * getResources().getDisplayMetrics().density));
        menuView = LayoutInflater.from(context).inflate(R.layout.slide_menu, this, false);
        addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        menuView.setVisibility(View.INVISIBLE);
    }

    /**
     * Wraps the activity's content view: it moves into this view, which takes its place.
     */
    public void attachTo(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView = root.getChildAt(0);
        root.removeView(contentView);
        if (contentView.getBackground() == null) {
            // The panel lies under the content, so the content needs the window's background.
            TypedArray a = activity.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowBackground});
            contentView.setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener gets the clicks of the menu panel's buttons.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        for (int id : MENU_BUTTONS) {
            menuView.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * @param direction SWIPE_OPEN or SWIPE_CLOSE; that swipe no longer moves the menu
     */
    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void toggleMenu() {
        slide(!open);
    }

    /**
     * @param state STATE_OPEN or STATE_CLOSED
     */
    public void setMenuState(int state) {
        if ((state == STATE_OPEN) != open) {
            slide(state == STATE_OPEN);
        }
    }

    /**
     * Takes an event of the activity's window and dispatches it in this view's coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] location = new int[2];
        getLocationInWindow(location);
        ev.offsetLocation(-location[0], -location[1]);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(location[0], location[1]);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            drag = DRAG_NONE;
            // While open, the content only closes the menu.
            return open && downX >= menuWidth;
        case MotionEvent.ACTION_MOVE:
            return startDrag(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_MOVE:
            if (drag == DRAG_NONE) {
                startDrag(ev);
            } else if (drag == DRAG_HORIZONTAL) {
                float x = (open ? menuWidth : 0) + ev.getX() - downX;
                contentView.setTranslationX(Math.max(0, Math.min(menuWidth, x)));
            } else {
                while (Math.abs(ev.getY() - lastY) >= stepPixels) {
                    boolean down = ev.getY() > lastY;
                    lastY += down ? stepPixels : -stepPixels;
                    if (menuListener != null) {
                        menuListener.onMenuToggle(down);
                    }
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (drag == DRAG_HORIZONTAL) {
                slide(contentView.getTranslationX() > menuWidth / 2);
            } else if (drag == DRAG_VERTICAL) {
                if (menuListener != null) {
                    menuListener.onMenuSettle();
                }
            } else if (open && downX >= menuWidth
                    && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // a tap on the content
                slide(false);
            }
            drag = DRAG_NONE;
            return true;
        default:
            return true;
        }
    }

    /**
     * Decides from the finger's travel whether a drag starts, and which one.
     *
     * @return true when this view takes over the gesture
     */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            boolean allowed = open ? dx < 0 && !swipeDisabled[SWIPE_CLOSE]
                    : dx > 0 && !swipeDisabled[SWIPE_OPEN];
            if (allowed) {
                drag = DRAG_HORIZONTAL;
                menuView.setVisibility(View.VISIBLE);
                return true;
            }
        } else if (!open && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            drag = DRAG_VERTICAL;
            lastY = ev.getY();
            return true;
        }
        return false;
    }

    /**
     * Slides the content to the open or closed place; the listener hears the end.
     */
    private void slide(final boolean toOpen) {
        if (animator != null) {
            animator.cancel();
        }
        open = toOpen;
        menuView.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X,
                contentView.getTranslationX(), toOpen ? menuWidth : 0);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (!toOpen) {
                    menuView.setVisibility(View.INVISIBLE);
                }
                if (menuListener != null) {
                    if (toOpen) {
                        menuListener.onMenuOpened();
                    } else {
                        menuListener.onMenuClosed();
                    }
                }
            }
        });
        animator.start();
    }
}
