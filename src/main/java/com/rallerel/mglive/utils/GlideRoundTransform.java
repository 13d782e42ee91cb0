/*
 * A Glide bitmap transformation that draws the image through a clamped shader into a rounded
 * rectangle of the same size. The corner radius is fixed at construction, and getId folds it into
 * the cache key so results with different radii are cached apart.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角变换。radius 可以是尺寸资源 id(R.dimen.xxx)，也可以是像素值；
 * 圆角半径不小于图片短边一半时即为圆形(头像)。
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final float radius;

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        // 资源 id 的高字节是包号(非 0)，像素值没有
        if ((radius >>> 24) != 0) {
            this.radius = context.getResources().getDimension(radius);
        } else {
            this.radius = radius;
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The radius is capped at half the short side. For a 100x60 image with radius 40, r
        // becomes 30, which makes both short ends fully round.
        float r = Math.min(radius, Math.min(w, h) / 2f);
        canvas.drawRoundRect(new RectF(0f, 0f, w, h), r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is rounded to an int, so radii that differ by less than 0.5 share an id.
        return getClass().getName() + Math.round(radius);
    }
}
