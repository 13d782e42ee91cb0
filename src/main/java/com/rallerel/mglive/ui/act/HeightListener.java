/*
 * Lets a ranking page report its content height in pixels to its host.
 */
package com.rallerel.mglive.ui.act;

public interface HeightListener {
    void changeHeight(int height);
}
