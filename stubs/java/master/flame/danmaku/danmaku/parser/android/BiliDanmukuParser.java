/*
 * Plain stand-in for DanmakuFlameMaster (master.flame.danmaku), the scrolling-comment ("danmaku")
 * renderer: called members only, written from the app's callers. Parses Bilibili's XML comments: <d p="seconds,type,size,color,...">text</d>.
 */
package master.flame.danmaku.danmaku.parser.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
    private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>(.*?)</d>", Pattern.DOTALL);

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (data == null) {
            return result;
        }
        Matcher m = ITEM.matcher(data.toString());
        while (m.find()) {
            String[] p = m.group(1).split(",");
            try {
                BaseDanmaku d = new BaseDanmaku(Integer.parseInt(p[1].trim()));
                d.time = (long) (Float.parseFloat(p[0].trim()) * 1000);
                // The file's raw size is used as it stands, unlike the library's parser, which
                // scales it by the display density.
                d.textSize = Float.parseFloat(p[2].trim());
                d.textColor = (int) (0xff000000L | Long.parseLong(p[3].trim()));
                // Only these four entities are decoded, unlike the library's XML parsing, which
                // also decodes numeric character references.
                d.text = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
                result.addItem(d);
            } catch (RuntimeException e) {
                // a malformed row is skipped
            }
        }
        return result;
    }
}
