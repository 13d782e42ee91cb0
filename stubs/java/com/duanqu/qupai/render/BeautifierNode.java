/*
 * Stand-in for the qupai SDK's skin-smoothing node (com.duanqu.qupai.render.BeautifierNode), a GL
 * stage that loads its shaders from the assets. Plain.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;

public class BeautifierNode extends RenderNode {

    public BeautifierNode(AssetManager assets) {
    }
}
