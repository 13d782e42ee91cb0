/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. The renderer's clock.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
