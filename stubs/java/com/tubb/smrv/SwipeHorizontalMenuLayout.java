package com.tubb.smrv;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeHorizontalMenuLayout (outside library, served by no registry): a row whose
 * first child is the content and whose second child is a menu laid out past the end edge. Opening
 * the menu scrolls the row by the menu's width; while swiping is enabled, a horizontal drag opens
 * or closes it too.
 */
public class SwipeHorizontalMenuLayout extends FrameLayout {

    private static final int DEFAULT_DURATION = 300;

    private final int touchSlop;
    private boolean swipeEnable = true;
    private ObjectAnimator scrollAnimator;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void smoothOpenMenu(int duration) {
        smoothScrollTo(getMenuWidth(), duration);
    }

    public void smoothCloseMenu(int duration) {
        smoothScrollTo(0, duration);
    }

    public void smoothOpenEndMenu() {
        smoothOpenMenu(DEFAULT_DURATION);
    }

    public void smoothCloseEndMenu() {
        smoothCloseMenu(DEFAULT_DURATION);
    }

    private int getMenuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void smoothScrollTo(int x, int duration) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (duration <= 0) {
            scrollTo(x, 0);
            return;
        }
        scrollAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
        scrollAnimator.setDuration(duration);
        scrollAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            checkDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDrag(ev);
                }
                if (dragging) {
                    int x = downScrollX - Math.round(ev.getX() - downX);
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getScrollX() > getMenuWidth() / 2) {
                        smoothOpenEndMenu();
                    } else {
                        smoothCloseEndMenu();
                    }
                    // A drag is no click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScrollX = getScrollX();
        dragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            cancelLongPress();
            setPressed(false);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
