/*
 * Backend stand-in, search: the hot searches (URL_HOT_TAG, paged) and the global search
 * (URL_GLOBAL_SEARCH): searchtype 1 artists (stars whose name or constellation holds the
 * keyword, or with it as a tag),
 * 2 videos (lives, then replays, whose title holds it), 0 both (each paged on its own), as
 * rows {type 1|2, cid, title, cover, hots, videotype 0 live|2 replay, time, date}.
 * Seeds in data.json: hot_tags, stars (StarApi's), lives and videos (the live area's; read only).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class SearchApi {

    private SearchApi() {
    }

    public static void register(final Backend b) {
        b.on("/search/getHotTag", r -> Backend.page(b.list("hot_tags"), r, 6));

        b.on("/search/globalSearch", r -> {
            String keyword = r.param("keyword", "");
            int type = r.intParam("searchtype", 0);
            JSONArray out = new JSONArray();
            if (keyword.isEmpty()) {
                return out;
            }
            if (type != 2) {
                List<JSONObject> artists = new ArrayList<>();
                for (Object o : b.list("stars")) {
                    JSONObject s = (JSONObject) o;
                    JSONArray tags = s.getJSONArray("tags");
                    if (s.getString("nickName").contains(keyword) || s.getString("xingzuo").contains(keyword)
                            || (tags != null && tags.contains(keyword))) {
                        JSONObject hit = new JSONObject(true);
                        hit.put("type", 1);
                        hit.put("cid", s.getString("uid"));
                        hit.put("title", s.getString("nickName"));
                        hit.put("cover", s.getString("photo"));
                        hit.put("hots", StarApi.num(s.getString("hots")));
                        artists.add(hit);
                    }
                }
                out.addAll(Backend.page(artists, r, 10));
            }
            if (type != 1) {
                List<JSONObject> videos = new ArrayList<>();
                addVideos(b.list("lives"), 0, keyword, videos);
                addVideos(b.list("videos"), 2, keyword, videos);
                out.addAll(Backend.page(videos, r, 10));
            }
            return out;
        });
    }

    private static void addVideos(JSONArray rows, int videotype, String keyword, List<JSONObject> out) {
        for (Object o : rows) {
            JSONObject v = (JSONObject) o;
            String title = v.getString("title");
            if (title == null || !title.contains(keyword)) {
                continue;
            }
            JSONObject hit = new JSONObject(true);
            hit.put("type", 2);
            hit.put("cid", first(v, "lId", "lid", "vid", "id"));
            hit.put("title", title);
            hit.put("cover", first(v, "cover", "image"));
            hit.put("hots", StarApi.num(first(v, "hots", "users")));
            hit.put("videotype", videotype);
            hit.put("time", first(v, "time", "duration"));
            hit.put("date", first(v, "date"));
            out.add(hit);
        }
    }

    private static String first(JSONObject row, String... keys) {
        for (String k : keys) {
            if (row.getString(k) != null) {
                return row.getString(k);
            }
        }
        return "";
    }
}
