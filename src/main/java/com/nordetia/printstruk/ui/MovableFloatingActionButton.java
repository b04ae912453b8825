package com.nordetia.printstruk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button the user can drag anywhere inside its parent, so it never hides what
 * is under it. A touch that moves less than CLICK_DRAG_TOLERANCE is still a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    private static final float CLICK_DRAG_TOLERANCE = 10;

    private float downRawX, downRawY;
    private float dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The offset from the finger to the button's corner keeps the grab point under the
                // finger. Raw screen coordinates are used because view-relative ones shift as the
                // button moves.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Consuming the down event is what delivers the move and up events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Kept inside the parent so the button cannot be dragged off the screen.
                View parent = (View) view.getParent();
                // If the parent is narrower than the button, the min goes negative and the max
                // pins the button at 0.
                float newX = Math.max(0, Math.min(parent.getWidth() - view.getWidth(), event.getRawX() + dX));
                float newY = Math.max(0, Math.min(parent.getHeight() - view.getHeight(), event.getRawY() + dY));
                view.setX(newX);
                view.setY(newY);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    // The listener consumes every touch, so the normal click never fires and is
                    // raised here instead. The tolerance is 10 raw pixels, not dp.
                    return performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
