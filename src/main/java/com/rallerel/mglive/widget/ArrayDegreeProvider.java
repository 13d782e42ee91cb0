/*
 * Gives a SatelliteMenu one angle per item from a fixed array. The last angle is repeated when
 * there are more items than angles, and 0 is used when the array is empty.
 */
package com.rallerel.mglive.widget;

/**
 * 卫星菜单各项的角度取自给定数组(第 i 项用第 i 个角度)
 */
public class ArrayDegreeProvider implements SatelliteMenu.DegreeProvider {
    private final float[] degrees;

    public ArrayDegreeProvider(float[] degrees) {
        this.degrees = degrees;
    }

    @Override
    public float[] getDegrees(int count) {
        float[] d = new float[count];
        for (int i = 0; i < count; i++) {
            // Example: {30, 60} for 4 items gives 30, 60, 60, 60.
            d[i] = i < degrees.length ? degrees[i] : degrees.length > 0 ? degrees[degrees.length - 1] : 0;
        }
        return d;
    }
}
