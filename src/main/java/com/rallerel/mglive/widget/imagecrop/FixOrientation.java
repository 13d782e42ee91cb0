/*
 * Two int constants telling horizontal (1) from vertical (2).
 */
package com.rallerel.mglive.widget.imagecrop;

public class FixOrientation {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
}
