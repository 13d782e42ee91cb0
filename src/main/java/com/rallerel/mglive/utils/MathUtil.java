package com.rallerel.mglive.utils;

/**
 * 数学工具
 */
public class MathUtil {

    /** 把 value 限制在 [min, max] 之间 */
    public static float clamp(float value, float min, float max) {
        // NaN fails both comparisons and comes back unchanged. If min > max, any value below min
        // returns min.
        return value < min ? min : (value > max ? max : value);
    }
}
