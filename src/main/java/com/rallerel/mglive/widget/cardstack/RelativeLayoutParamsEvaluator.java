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

        RelativeLayout.LayoutParams result = copyLP(startValue);

        result.leftMargin = (int) (result.leftMargin + (endValue.leftMargin - startValue.leftMargin) * fraction);
        result.rightMargin = (int) (result.rightMargin + (endValue.rightMargin - startValue.rightMargin) * fraction);
        result.topMargin = (int) (result.topMargin + (endValue.topMargin - startValue.topMargin) * fraction);
        result.bottomMargin = (int) (result.bottomMargin + (endValue.bottomMargin - startValue.bottomMargin) * fraction);
        return result;
    }

    private RelativeLayout.LayoutParams copyLP(RelativeLayout.LayoutParams  LP) {
        RelativeLayout.LayoutParams mNewLP ;
        if (LP == null) {
            mNewLP = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mNewLP = new RelativeLayout.LayoutParams(LP);
        } else {
            mNewLP = new RelativeLayout.LayoutParams(LP.width, LP.height);
            mNewLP.leftMargin = LP.leftMargin;
            mNewLP.topMargin = LP.topMargin;
            mNewLP.rightMargin = LP.rightMargin;
            mNewLP.bottomMargin = LP.bottomMargin;
        }
        return mNewLP;
    }

}
