package com.dorvovio.wisefans.solarimpulse.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvovio.wisefans.solarimpulse.horizontalListView.widget.HListView;

/**
 * The horizontal strip of a time line feed's videos and images: a list that lays its adapter's
 * items side by side and scrolls sideways, inside the time line's vertical list.
 */
public class TwoWayView extends HListView {

    /**
     * All three constructors pass straight through to HListView, so inflating from XML with
     * attributes or a style works as it does for the parent.
     */
    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
