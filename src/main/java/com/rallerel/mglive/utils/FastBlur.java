/*
 * Blurs a bitmap with two separable box-averaging passes, first along rows and then along columns.
 * blur() shrinks the image to an eighth of its size first, so radius 8 on the small image covers
 * roughly 64 original pixels each way. doBlur overwrites its input only when allowed and the
 * bitmap is mutable; otherwise it works on a copy.
 */
package com.rallerel.mglive.utils;

import android.graphics.Bitmap;

/**
 * 高斯近似模糊(box blur 的栈式实现)，用于毛玻璃背景
 */
public class FastBlur {

    /** 先缩小到 1/8 再模糊，半径 8 */
    public static Bitmap blur(Bitmap source) {
        if (source == null) {
            return null;
        }
        // Math.max(1, ...) keeps a tiny source from scaling to zero width or height; for example,
        // 800x600 becomes 100x75.
        int w = Math.max(1, source.getWidth() / 8);
        int h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return doBlur(small, 8, true);
    }

    /**
     * @param canReuseInBitmap true 时直接在传入的位图上模糊
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            // A null config is replaced by ARGB_8888 so the copy always has one. The copy is
            // mutable so setPixels can write to it.
            bitmap = sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
        }
        // A radius below 1 returns the bitmap, possibly a copy, without blurring it.
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // 横向、纵向各做一次滑动窗口平均
        boxPass(pix, tmp, w, h, radius, true);
        boxPass(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * in and out must be different arrays, because the window keeps reading input after outputs
     * have been written. Each line starts with a window of 2r+1 samples clamped to the edge pixel,
     * so count is always 2r+1 (17 for r = 8).
     */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int k = Math.min(len - 1, Math.max(0, i));
                int c = in[index(line, k, w, horizontal)];
                a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (rr / count) << 16 | (g / count) << 8 | (b / count));
                // After writing position i, the window slides: the sample at i-r leaves and the
                // one at i+r+1 enters. Both indices are clamped to [0, len-1], so the border pixel
                // repeats at the edges.
                int outK = Math.max(0, i - r);
                int inK = Math.min(len - 1, i + r + 1);
                int co = in[index(line, outK, w, horizontal)];
                int ci = in[index(line, inK, w, horizontal)];
                a += (ci >>> 24) - (co >>> 24);
                rr += ((ci >> 16) & 0xff) - ((co >> 16) & 0xff);
                g += ((ci >> 8) & 0xff) - ((co >> 8) & 0xff);
                b += (ci & 0xff) - (co & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
