/*
 * Stand-in for the qupai SDK's blur node (com.duanqu.qupai.render.BlurNode), a GL stage blurring
 * along a direction (x, y). Plain: keeps its radius.
 */
package com.duanqu.qupai.render;

public class BlurNode extends RenderNode {

    private final int mDx, mDy;
    private int mRadius;

    public BlurNode(int dx, int dy) {
        mDx = dx;
        mDy = dy;
    }

    public void setBlurRadius(int radius) {
        mRadius = radius;
    }
}
