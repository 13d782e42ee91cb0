/*
 * Stand-in for the qupai SDK's render-graph node (com.duanqu.qupai.render): a GL filter stage.
 * Plain: keeps its shader cache and the nodes it takes input from; draws nothing.
 */
package com.duanqu.qupai.render;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderNode {

    private ShaderCache mCache;
    private final List<RenderNode> mRely = new ArrayList<RenderNode>();

    public void setShaderCache(ShaderCache cache) {
        mCache = cache;
    }

    public void addRelyNode(RenderNode node) {
        mRely.add(node);
    }

    public List<RenderNode> getRelyNodes() {
        return mRely;
    }
}
