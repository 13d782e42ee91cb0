/*
 * Holds shared constants and mutable statics. It scales lengths from the 750x1334 design to the
 * real screen, multiplying before dividing so that integer division loses less. Until sRealWidth
 * and sRealHeight are set, both scalers return 0.
 */
package com.rallerel.mglive.common;

import android.content.Context;

/**
 * App-wide constants and the screen scale of the 750x1334 design (sRealWidth/sRealHeight are set
 * by MaxApplication at start).
 */
public class Constant {

    /** Rows per page of the paged lists. */
    public static final Integer PAGE_SIZE = 10;

    /** Free flowers left to give (0..5). */
    public static int FREE_NORMAL_GIFT_LEFT = 0;
    /** When the free-gift timer cycle started, in ms; -1 when none runs. */
    public static long FREE_GITL_ANIMA_START_TIME = -1;

    /** The screen's size in pixels. */
    public static int sRealWidth;
    public static int sRealHeight;

    private static final int DESIGN_WIDTH = 750;
    private static final int DESIGN_HEIGHT = 1334;

    /** A length on the 750-wide design in screen pixels. */
    public static int toPix(int designPx) {
        // Example: 30 on a 1080-wide screen is 32400 / 750 = 43 (43.2 truncated), whereas dividing
        // first would give 0.
        return designPx * sRealWidth / DESIGN_WIDTH;
    }

    /** A length on the 1334-high design in screen pixels. */
    public static int toPixByHeight(int designPx) {
        // Example: 100 on a 1920-high screen is 192000 / 1334 = 143 after truncation.
        return designPx * sRealHeight / DESIGN_HEIGHT;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimen, and then a height of 0 is
        // returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
