/*
 * Backend stand-in, the app's start: URL_COMMON_CONFIG answers the global config that
 * MaxApplication loads (ConfigModel: OSS buckets by use, Baidu wallet tips, live push settings),
 * from the data file's "config".
 */
package backend;

public final class CoreApi {

    private CoreApi() {
    }

    public static void register(Backend b) {
        b.on("/global/config", r -> b.data.getJSONObject("config"));
    }
}
