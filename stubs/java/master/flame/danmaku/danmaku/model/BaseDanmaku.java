/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. One comment: its text, when it shows and how.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    /** How long a comment stays on screen, in ms. */
    public static final long DURATION = 4000;

    public final int type;
    public CharSequence text;
    /** When it appears, in ms of the renderer's clock. */
    public long time;
    public float textSize = 25f;
    public int textColor = 0xffffffff;
    public int padding;
    public boolean isLive;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public boolean isShownAt(long now) {
        return now >= time && now < time + DURATION;
    }
}
