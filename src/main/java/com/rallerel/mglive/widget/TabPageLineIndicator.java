/*
 * Only adds a setter for the underline colour, which writes the inherited line paint and redraws.
 */
package com.rallerel.mglive.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.UnderLineTabPageIndicator;

/**
 * The tag tabs of the all-stars page: an underlined tab row whose line colour the page sets.
 */
public class TabPageLineIndicator extends UnderLineTabPageIndicator {

    public TabPageLineIndicator(Context context) {
        super(context);
    }

    public TabPageLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
        // Needed because changing the paint alone does not redraw the line.
        invalidate();
    }
}
