/*
 * Plain stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku), the view that
 * renders scrolling comments over a video. It keeps a clock that runs between start/resume and
 * pause, takes the parser's comments on prepare (then calls back prepared()), and draws each
 * comment shown at the current time, moving right to left over BaseDanmaku.DURATION.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private DrawHandler.Callback mCallback;
    private DanmakuContext mConfig;
    private Danmakus mDanmakus;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mShown = true;
    private long mBase;
    private long mPausedAt;
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        post(new Runnable() {
            @Override
            public void run() {
                mDanmakus = parser.getDanmakus();
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        mBase = SystemClock.uptimeMillis();
        mStarted = true;
        mPaused = false;
        invalidate();
    }

    @Override
    public void pause() {
        if (mStarted && !mPaused) {
            mPausedAt = getCurrentTime();
            mPaused = true;
        }
    }

    @Override
    public void resume() {
        if (mPaused) {
            mBase = SystemClock.uptimeMillis() - mPausedAt;
            mPaused = false;
            invalidate();
        }
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void show() {
        mShown = true;
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        mShown = false;
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean isShown() {
        return mShown && super.isShown();
    }

    @Override
    public void release() {
        mStarted = false;
        mPrepared = false;
        mDanmakus = null;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (mDanmakus == null) {
            mDanmakus = new Danmakus();
        }
        mDanmakus.addItem(item);
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        if (!mStarted) {
            return 0;
        }
        return mPaused ? mPausedAt : SystemClock.uptimeMillis() - mBase;
    }

    /** The comments shown at the current time. */
    public List<BaseDanmaku> getShownDanmakus() {
        List<BaseDanmaku> out = new ArrayList<BaseDanmaku>();
        long now = getCurrentTime();
        if (mDanmakus != null && mStarted) {
            for (BaseDanmaku d : mDanmakus.items()) {
                if (d.isShownAt(now)) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted || !mShown) {
            return;
        }
        long now = getCurrentTime();
        mTimer.currMillisecond = now;
        if (mCallback != null) {
            mCallback.updateTimer(mTimer);
        }
        Integer max = mConfig == null ? null : mConfig.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int lines = max == null ? 6 : max;
        int row = 0;
        // danmakuShown is never called here, unlike the library, which reports each comment as it
        // first comes on screen.
        for (BaseDanmaku d : getShownDanmakus()) {
            float speed = mConfig == null ? 1f : mConfig.scrollSpeedFactor;
            float progress = Math.min(1f, (now - d.time) * speed / BaseDanmaku.DURATION);
            mPaint.setTextSize(d.textSize);
            mPaint.setColor(d.textColor);
            String text = String.valueOf(d.text);
            // Every comment, including fixed top or bottom and left-to-right types, scrolls right
            // to left with no shadow or stroke style, unlike the library, which positions and
            // styles each comment by its type and the context's style.
            float x = getWidth() - progress * (getWidth() + mPaint.measureText(text));
            float y = d.textSize * (row % lines + 1) + d.padding;
            canvas.drawText(text, x, y, mPaint);
            row++;
        }
        if (!mPaused) {
            postInvalidateDelayed(40);
        }
        if (mCallback != null) {
            mCallback.drawingFinished();
        }
    }
}
