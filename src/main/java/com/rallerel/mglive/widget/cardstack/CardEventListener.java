/*
 * Callbacks from a swipeable card stack: swipe phases with section and distances returning
 * booleans, discard, and top-card tap.
 */
package com.rallerel.mglive.widget.cardstack;

public interface CardEventListener {


    public boolean swipeStart(int section, float distance);

    public boolean swipeContinue(int section, float distanceX, float distanceY);

    public boolean swipeEnd(int section, float distance);

    public void discarded(int mIndex, int direction);

    public void topCardTapped();

}
