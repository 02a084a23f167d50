package com.dorvovio.wisefans.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a multi-line text field inside a scrolling container: while a finger is on
 * the field, the parents may not take the touch, so the field's own text scrolls.
 */
public class ScrollTextEvent implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The request is made on every event, including the first down, because a parent may take
        // the touch at any event of the gesture.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When the finger lifts or the gesture is cancelled, the parents may take touches
                // again, so the container can scroll.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event is not consumed, so the text field still handles it.
        return false;
    }
}
