/*
 * Turns each chat string into a right-to-left scrolling comment and hands it to the danmaku view
 * given at construction. The context creates the comment object, and the view both supplies the
 * playback clock and receives the finished comment.
 */
package com.rallerel.mglive.utils;

import android.graphics.Color;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Adds live chat messages to a danmaku view as right-to-left scrolling comments.
 */
public class DanMuUtil {

    /**
     * A new comment shows this long after now, so the renderer has it before its time comes.
     */
    private static final long DELAY_MS = 500;

    private final DanmakuContext mContext;
    private final IDanmakuView mDanmakuView;
    private final BaseDanmakuParser mParser;

    public DanMuUtil(DanmakuContext context, IDanmakuView danmakuView, BaseDanmakuParser parser) {
        mContext = context;
        mDanmakuView = danmakuView;
        mParser = parser;
    }

    /**
     * A null view or null text adds nothing. Otherwise the comment is timed from the view's
     * current playback time, so a view at 12000 ms schedules it for 12500 ms.
     */
    public void addDanmu(String content) {
        if (mDanmakuView == null || content == null) {
            return;
        }
        BaseDanmaku danmaku = mContext.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.isLive = true;
        danmaku.time = mDanmakuView.getCurrentTime() + DELAY_MS;
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);
    }
}
