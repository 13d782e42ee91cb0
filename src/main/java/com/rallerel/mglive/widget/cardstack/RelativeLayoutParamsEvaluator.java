/*
 * Lets an animator tween RelativeLayout params: each frame copies the start params and moves all
 * four margins linearly toward the end params by the fraction.
 */
package com.rallerel.mglive.widget.cardstack;

import android.animation.TypeEvaluator;
import android.os.Build;
import android.widget.RelativeLayout;

/**
 * Evaluates RelativeLayout params between two values by interpolating their margins.
 */
public class RelativeLayoutParamsEvaluator
        implements TypeEvaluator<RelativeLayout.LayoutParams> {

    @Override
    public RelativeLayout.LayoutParams evaluate(float fraction, RelativeLayout.LayoutParams startValue,
                                                RelativeLayout.LayoutParams endValue) {

        // A fresh copy per call keeps startValue unchanged across frames; a null startValue yields
        // null here, so the margin lines throw NullPointerException.
        RelativeLayout.LayoutParams result = copyLP(startValue);

        // result.leftMargin still equals the start margin. For start 0, end 100 and fraction 0.25:
        // 0 + 100 × 0.25 = 25; the int cast truncates toward zero, so −12.5 becomes −12.
        result.leftMargin = (int) (result.leftMargin + (endValue.leftMargin - startValue.leftMargin) * fraction);
        result.rightMargin = (int) (result.rightMargin + (endValue.rightMargin - startValue.rightMargin) * fraction);
        result.topMargin = (int) (result.topMargin + (endValue.topMargin - startValue.topMargin) * fraction);
        result.bottomMargin = (int) (result.bottomMargin + (endValue.bottomMargin - startValue.bottomMargin) * fraction);
        return result;
    }

    private RelativeLayout.LayoutParams copyLP(RelativeLayout.LayoutParams  source) {
        RelativeLayout.LayoutParams copy ;
        if (source == null) {
            copy = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            copy = new RelativeLayout.LayoutParams(source);
        } else {
            copy = new RelativeLayout.LayoutParams(source.width, source.height);
            copy.leftMargin = source.leftMargin;
            copy.topMargin = source.topMargin;
            copy.rightMargin = source.rightMargin;
            copy.bottomMargin = source.bottomMargin;
        }
        return copy;
    }

}
