/*
 * Turns off auto play in its constructor, so refresh plays no card until onStart sets the started
 * flag.
 */
package com.rallerel.mglive.widget.cardstack;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card stack of the PK screen: the same stack, but nothing plays until onStart (the screen
 * starts it when its intro animation ends).
 */
public class ActPkCardStack extends CardStack {

    public ActPkCardStack(Context context) {
        this(context, null);
    }

    public ActPkCardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoPlay(false);
    }
}
