/*
 * A subclass that only forwards to GlideRoundTransform. Its cache id still differs, because getId
 * uses the runtime class name.
 */
package com.rallerel.mglive.utils;

import android.content.Context;

/**
 * 圆角变换(与 GlideRoundTransform 相同)
 */
public class GlideRoundTransformv2 extends GlideRoundTransform {

    public GlideRoundTransformv2(Context context, int radius) {
        super(context, radius);
    }
}
