/*
 * Stand-in for the qupai SDK's render processor (com.duanqu.qupai.render.RendererProcessor), the GL
 * renderer that draws a RendererClient's graph for a camera. Plain.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;

import com.duanqu.qupai.android.camera.CameraClient;

public class RendererProcessor implements CameraClient.RendererCallback {

    private final RendererClient mClient;
    private final ShaderCache mCache = new ShaderCache();

    public RendererProcessor(RendererClient client, AssetManager assets) {
        mClient = client;
    }

    public ShaderCache getCache() {
        return mCache;
    }
}
