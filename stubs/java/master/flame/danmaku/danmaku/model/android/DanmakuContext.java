/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. The renderer's settings, and the factory of comments that follow them.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {
    public int danmakuStyle;
    public float styleValue;
    public boolean duplicateMergingEnabled = true;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    public Map<Integer, Boolean> overlappingEnable = new HashMap<Integer, Boolean>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        styleValue = values.length > 0 ? values[0] : 0;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        // Only stored here: nothing merges repeated comments, unlike the library, which merges
        // duplicates when this is enabled.
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines = lines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> enable) {
        // Only stored here: nothing reads it, so comments may be drawn over each other, unlike the
        // library's layout, which keeps the given types apart.
        overlappingEnable = enable;
        return this;
    }

    /** A new comment of the type, sized by the text scale. */
    public BaseDanmaku createDanmaku(int type) {
        BaseDanmaku d = new BaseDanmaku(type);
        // The scale is applied once, when the comment is created, so a later setScaleTextSize
        // leaves existing comments unchanged; the library applies it when drawing.
        d.textSize *= scaleTextSize;
        return d;
    }
}
