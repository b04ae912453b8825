/*
 * Stand-in for com.liuguangqiang.swipeback.SwipeBackLayout (the SwipeBack library), which no
 * package registry serves. It holds the screen's content; dragging that content sideways past a
 * third of the width finishes the host activity, a shorter drag slides it back. With fling back
 * enabled a fast sideways fling finishes it too, however short.
 */
package com.liuguangqiang.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private static final float FINISH_FRACTION = 1f / 3f;

    private final int touchSlop;
    private final int minFlingVelocity;
    private boolean enableFlingBack = true;
    private boolean dragging;
    private float downX, downY;
    private VelocityTracker velocityTracker;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    /**
     * Takes the gesture over from the children only once it is clearly sideways, so taps and
     * vertical scrolls still reach the content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                track(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                track(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                moveContent(dx);
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                boolean fling = enableFlingBack
                        && Math.abs(velocityTracker.getXVelocity()) > minFlingVelocity;
                if (Math.abs(dx) > getWidth() * FINISH_FRACTION || fling) {
                    finishActivity();
                } else {
                    slideBack();
                }
                release();
                return true;
            case MotionEvent.ACTION_CANCEL:
                slideBack();
                release();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void release() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void moveContent(float dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(dx);
        }
    }

    private void slideBack() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().translationX(0).setDuration(200).start();
        }
    }

    private void finishActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
