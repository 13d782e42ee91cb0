/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. A set of comments in time order.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
    private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

    public void addItem(BaseDanmaku item) {
        int i = mItems.size();
        while (i > 0 && mItems.get(i - 1).time > item.time) {
            i--;
        }
        mItems.add(i, item);
    }

    public int size() {
        return mItems.size();
    }

    public List<BaseDanmaku> items() {
        return mItems;
    }
}
