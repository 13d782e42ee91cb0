/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. Comment data read by a loader.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();

    void release();
}
