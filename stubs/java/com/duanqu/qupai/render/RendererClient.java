/*
 * Stand-in for the qupai SDK's render graph (com.duanqu.qupai.render.RendererClient), a GL
 * renderer: nodes added or removed take effect on commit. Plain: keeps the committed node list.
 */
package com.duanqu.qupai.render;

import java.util.ArrayList;
import java.util.List;

public class RendererClient {

    private final List<RenderNode> mPending = new ArrayList<RenderNode>();
    private final List<RenderNode> mNodes = new ArrayList<RenderNode>();

    public void addNode(RenderNode node) {
        if (!mPending.contains(node)) mPending.add(node);
    }

    public void removeNode(RenderNode node) {
        mPending.remove(node);
    }

    public void commit() {
        mNodes.clear();
        mNodes.addAll(mPending);
    }

    public List<RenderNode> getNodes() {
        return mNodes;
    }
}
