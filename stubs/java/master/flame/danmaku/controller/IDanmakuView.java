/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. The comment view's interface.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    void pause();

    void resume();

    boolean isPaused();

    void show();

    void hide();

    boolean isShown();

    void release();

    void addDanmaku(BaseDanmaku item);

    long getCurrentTime();
}
