/*
 * Drives a one-second Handler tick that lowers the ring angle by 2 degrees, so a full 360-degree
 * turn lasts 180 seconds, matching PERIOD. startAnim seeds the angle from mStartAngle, backdates
 * the shared start time in Constant to match, and posts the first tick. Each tick then either
 * reports the seconds left (angle / 2) or, on reaching zero, resets to 360, restamps the start
 * time and reports one added flower. It reposts itself only while mRunning holds; stopAnim and
 * detachment cancel it, and onDraw paints the optional dark disk and, only while running, the arc.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.rallerel.mglive.common.Constant;

/**
 * The countdown ring over the free flower: a free flower is added every 180 s. The ring is drawn
 * from the start angle down to nothing at 2 degrees a second; each second reports the seconds left,
 * each full turn adds one flower and starts the next turn. Starting records when the running turn
 * began (Constant.FREE_GITL_ANIMA_START_TIME, in ms), so that other cards can pick the count up.
 */
public class FreeGiftAnimation extends View {

	public interface CallBack {
		void getTimeLeft(int time);

		void numberAdded(int number);
	}

	/** Seconds for one free flower. */
	static final int PERIOD = 180;

	private final int mWidth;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Handler mHandler = new Handler();
	private CallBack mCallBack;
	private int mStartAngle = 360;
	private int mAngle;
	private boolean mRunning;
	private boolean mShowBg;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Two degrees per tick makes angle / 2 the seconds left; for example 270 becomes 268
			// and reports 134.
			mAngle -= 2;
			// On the tick that reaches zero, getTimeLeft is not called; numberAdded(1) is reported
			// instead.
			if (mAngle <= 0) {
				// A full turn: one more flower, and the next turn starts now.
				mAngle = 360;
				Constant.FREE_GITL_ANIMA_START_TIME = System.currentTimeMillis();
				if (mCallBack != null) {
					mCallBack.numberAdded(1);
				}
			} else if (mCallBack != null) {
				mCallBack.getTimeLeft(mAngle / 2);
			}
			invalidate();
			// Checked after invalidate so that a stop between ticks ends the chain; stopAnim also
			// removes the post already queued.
			if (mRunning) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public FreeGiftAnimation(Context context, int width) {
		super(context);
		mWidth = width;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(Constant.toPix(4));
		mRingPaint.setColor(0xffff7919);
		mBgPaint.setColor(0x66000000);
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	/** Where the next start begins: 360 is a whole turn to go, 270 three quarters. */
	public void setStartAngle(int angle) {
		mStartAngle = angle;
	}

	public void startAnim() {
		// Drops any tick already queued so that two tick chains never run at once.
		mHandler.removeCallbacks(mTick);
		mAngle = mStartAngle;
		// Backdates the stamp by the seconds already spent in the turn: a start angle of 270 means
		// (360 - 270) / 2 = 45 s, so the stamp is now minus 45000 ms. The division is integer, so
		// an odd angle loses half a second.
		Constant.FREE_GITL_ANIMA_START_TIME = System.currentTimeMillis() - (360 - mStartAngle) / 2 * 1000L;
		// The start angle applies to one start only; later starts run a whole turn unless it is
		// set again.
		mStartAngle = 360;
		mRunning = true;
		if (mCallBack != null) {
			mCallBack.getTimeLeft(mAngle / 2);
		}
		mHandler.postDelayed(mTick, 1000);
		invalidate();
	}

	/** Ends the countdown: no turn runs any more. */
	public void stopAnim() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
		// Writes -1 to the shared start time, which detachment does not do.
		Constant.FREE_GITL_ANIMA_START_TIME = -1;
		invalidate();
	}

	/** The grey disk shown while no free flower is left. */
	public void showBg(boolean show) {
		mShowBg = show;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The card left the screen: it stops ticking, the turn itself goes on (its start is kept).
		mRunning = false;
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mWidth / 2f;
		if (mShowBg) {
			canvas.drawCircle(half, half, half, mBgPaint);
		}
		if (mRunning) {
			// Insets the rectangle by half the stroke so the stroke stays inside the mWidth square
			// instead of being clipped at its edges.
			float inset = mRingPaint.getStrokeWidth() / 2;
			mRect.set(inset, inset, mWidth - inset, mWidth - inset);
			// Starts at -90 degrees (the top) and sweeps mAngle degrees, so the ring shortens as
			// the angle falls.
			canvas.drawArc(mRect, -90, mAngle, false, mRingPaint);
		}
	}
}
