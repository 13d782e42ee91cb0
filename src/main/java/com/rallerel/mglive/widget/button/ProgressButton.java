/*
 * Paints a progress fill in onDraw beneath the button's text and sends clicks through its own
 * listener.
 */
package com.rallerel.mglive.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that fills with its foreground colour from the left as the progress (0..100) grows,
 * over its background; the text stays on top. A click goes to the OnProgressButtonClickListener.
 */
public class ProgressButton extends Button {

    public interface OnProgressButtonClickListener {
        void onClickListener();
    }

    private final Paint mPaint = new Paint();
    private int mProgress;
    private OnProgressButtonClickListener mListener;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This takes the button's click listener; calling setOnClickListener again would replace
        // it and cut off OnProgressButtonClickListener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickListener();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        mListener = listener;
    }

    /** The colour of the filled part. */
    public void setForeground(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress > 0) {
            // The fill ends at width × progress / 100, for example 80 px of a 200 px button at 40.
            // It is drawn before super.onDraw so the text paints over it; draw has already painted
            // the background.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        super.onDraw(canvas);
    }
}
