/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. Reads a comment file into a data source.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    void load(InputStream in) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
