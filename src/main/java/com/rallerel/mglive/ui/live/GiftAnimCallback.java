/*
 * Lets the gift panel hand a sent gift's image, text and screen start point to whatever view draws
 * the fly-in.
 */
package com.rallerel.mglive.ui.live;

/**
 * Plays the fly-in of a sent gift for the gift panel: the gift's image and text start at (x, y) on
 * the screen.
 */
public interface GiftAnimCallback {

    void startAnim(String image, String text, int x, int y);

    /**
     * How long one fly-in takes, in ms; the panel waits this long before the next.
     */
    int getAnimDuration();
}
