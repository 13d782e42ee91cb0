/*
 * Backend stand-in, follow tab (stars): hot tags (URL_HOT_TAGS), the zone ranking strip
 * (URL_RANK_AND_TITLE), recommended tag groups (URL_RECOM_TAG_ARTIST), the filtered star search
 * (URL_SEARCH_TAG_ARTIST), the all-stars page (URL_ALL_STARS, URL_LIVE_STARS, URL_TAGS_STARS_CHANGE,
 * URL_USER_STARS), recommended stars (URL_TAGS_STARS_GRID), a star's info (URL_STAR_INFO), follows
 * (URL_ADD_FOLLOW, URL_REMOVE_FOLLOW: rows {uid, followid} in "follows", shared with the other
 * areas; a star or a user, not oneself; a star's fans count moves with them), a star's tags
 * (URL_ADD_TAGS) and the rankings by group (URL_SUPER_WOMAN_RANK, URL_SUPER_WOMAN_RANK_GROUPS,
 * URL_SUPER_WOMAN_RANK_BY_GROUPS).
 * Seeds in data.json: stars, hot_tags, star_zones, rank_groups (dynamics, users: read only).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

public final class StarApi {

    private StarApi() {
    }

    public static void register(final Backend b) {
        b.on("/tag/getHotTags", r -> b.list("hot_tags"));

        b.on("/user/artistRankingAndTitle", r -> {
            JSONObject zone = b.list("star_zones").getJSONObject(0);
            JSONObject out = new JSONObject(true);
            out.put("title", zone.getString("title"));
            out.put("aid", zone.getString("aid"));
            out.put("cid", zone.getString("cid"));
            out.put("artistRanking", Backend.page(byHots(b, null), r, 10));
            return out;
        });

        b.on("/user/getRecommendTagArtist", r -> {
            JSONArray groups = new JSONArray();
            for (Object t : Backend.page(b.list("hot_tags"), r, 10)) {
                String name = ((JSONObject) t).getString("name");
                List<JSONObject> artists = withTag(b, name);
                JSONObject group = new JSONObject(true);
                group.put("name", name);
                group.put("artists", artists.subList(0, Math.min(4, artists.size())));
                for (Object o : b.list("dynamics")) {
                    JSONObject dyn = (JSONObject) o;
                    if (find(artists, dyn.getString("uid")) != null) {
                        group.put("dynamicId", dyn.getString("dynamicId"));
                        group.put("dynamicCover", dyn.getString("cover"));
                        break;
                    }
                }
                groups.add(group);
            }
            return groups;
        });

        b.on("/search/searchTagArtist", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (Object o : b.list("stars")) {
                JSONObject s = (JSONObject) o;
                if (matches(r.param("tagName"), s.getJSONArray("tags"))
                        && matches(r.param("province"), s.getString("province"))
                        && matches(r.param("city"), s.getString("city"))
                        && matches(r.param("xingzuo"), s.getString("xingzuo"))) {
                    found.add(s);
                }
            }
            return withFans(b, r.param("uid"), Backend.page(found, r, 10));
        });

        b.on("/user/getAllArtist", r -> {
            String uid = r.param("uid");
            JSONObject out = new JSONObject(true);
            out.put("lives", lives(b));
            JSONArray tags = new JSONArray();
            for (Object t : b.list("hot_tags")) {
                String name = ((JSONObject) t).getString("name");
                List<JSONObject> stars = withTag(b, name);
                if (!stars.isEmpty()) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("name", name);
                    tag.put("stars", stars.subList(0, Math.min(6, stars.size())));
                    tags.add(tag);
                }
            }
            out.put("tags", tags);
            List<Object> recoms = new ArrayList<>();
            for (JSONObject s : byHots(b, null)) {
                if (recoms.size() < 3 && !s.getString("uid").equals(uid) && !follows(b, uid, s.getString("uid"))) {
                    recoms.add(s);
                }
            }
            out.put("recoms", withFans(b, uid, recoms));
            List<Object> followed = followed(b, uid);
            out.put("follows", followed.subList(0, Math.min(6, followed.size())));
            return out;
        });

        b.on("/user/getLivingArtist", r -> lives(b));

        b.on("/user/getArtistByTag", r -> Backend.page(withTag(b, r.param("tag")), r, 6));

        b.on("/user/getCollectArtist", r -> withFans(b, r.param("uid"), Backend.page(followed(b, r.param("uid")), r, 10)));

        b.on("/user/getRecommendArtist", r -> {
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject s : byHots(b, null)) {
                if (!s.getString("uid").equals(r.param("uid"))) {
                    others.add(s);
                }
            }
            return withFans(b, r.param("uid"), Backend.page(others, r, 10));
        });

        b.on("/user/getArtistInfo", r -> {
            JSONObject star = b.find("stars", "uid", r.param("uid"));
            if (star != null) {
                return star;
            }
            JSONObject user = b.find("users", "uid", r.param("uid"));
            if (user == null) {
                return Backend.fail("1", "用户不存在");
            }
            JSONObject out = new JSONObject(true);
            out.put("uid", user.getString("uid"));
            out.put("nickName", user.getString("nickName"));
            out.put("photo", user.getString("photo"));
            out.put("hots", user.getString("hots") == null ? "0" : user.getString("hots"));
            out.put("fans", "0");
            return out;
        });

        b.on("/fans/addFollow", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            String uid = user.getString("uid");
            int added = 0;
            for (String each : r.param("followid", "").split(",")) {
                // a star, or a fan followed back from the fans screen
                String id = each.trim();
                JSONObject star = b.find("stars", "uid", id);
                if (uid.equals(id) || star == null && b.find("users", "uid", id) == null) {
                    continue;
                }
                if (!follows(b, uid, id)) {
                    JSONObject row = new JSONObject(true);
                    row.put("uid", uid);
                    row.put("followid", id);
                    b.list("follows").add(row);
                    if (star != null) {
                        star.put("fans", String.valueOf(num(star.getString("fans")) + 1));
                    }
                }
                added++;
            }
            return added == 0 ? Backend.fail("1", "您不能粉自己哦") : new JSONObject();
        });

        b.on("/fans/removeFollow", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            String followid = r.param("followid", "");
            boolean removed = b.list("follows").removeIf(o -> user.getString("uid").equals(((JSONObject) o).getString("uid"))
                    && followid.equals(((JSONObject) o).getString("followid")));
            JSONObject star = b.find("stars", "uid", followid);
            if (removed && star != null) {
                star.put("fans", String.valueOf(Math.max(0, num(star.getString("fans")) - 1)));
            }
            return new JSONObject();
        });

        b.on("/tag/addTag", r -> {
            if (b.user(r) == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject star = b.find("stars", "uid", r.param("artistid"));
            String tag = r.param("tagName", "").trim();
            if (star == null || tag.isEmpty()) {
                return Backend.fail("1", "标签添加失败");
            }
            JSONArray tags = star.getJSONArray("tags");
            if (tags == null) {
                tags = new JSONArray();
                star.put("tags", tags);
            }
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
            return tags;
        });

        b.on("/user/artistRankin", r -> Backend.page(byHots(b, null), r, 20));

        b.on("/user/getArtistRankingGroups", r -> {
            JSONArray groups = new JSONArray();
            for (Object o : b.list("rank_groups")) {
                JSONObject g = (JSONObject) o;
                if (g.getString("aid").equals(r.param("aid")) && g.getString("cid").equals(r.param("cid"))) {
                    groups.add(g);
                }
            }
            return groups;
        });

        b.on("/user/getArtistRankingByGroup", r -> Backend.page(byHots(b, r.param("gid", "")), r, 20));
    }

    /** Stars (of one rank group, if given) by hots, highest first. */
    static List<JSONObject> byHots(Backend b, String group) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.list("stars")) {
            JSONObject s = (JSONObject) o;
            if (group == null || group.equals(s.getString("group"))) {
                out.add(copy(s));
            }
        }
        out.sort((x, y) -> Long.compare(num(y.getString("hots")), num(x.getString("hots"))));
        return out;
    }

    static List<JSONObject> withTag(Backend b, String tag) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.list("stars")) {
            JSONObject s = (JSONObject) o;
            JSONArray tags = s.getJSONArray("tags");
            if (tags != null && tags.contains(tag)) {
                out.add(copy(s));
            }
        }
        return out;
    }

    static List<JSONObject> lives(Backend b) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.list("stars")) {
            JSONObject s = copy((JSONObject) o);
            s.put("video", liveId(b, s));
            if (!s.getString("video").isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    /** The show a star is live in: her own room while its status is 1, else the seeded one; "" for none. */
    static String liveId(Backend b, JSONObject star) {
        JSONObject room = b.find("liveShows", "uid", star.getString("uid"));
        return room != null && "1".equals(room.getString("status")) ? room.getString("lId")
                : star.getString("video") == null ? "" : star.getString("video");
    }

    static boolean follows(Backend b, String uid, String followid) {
        for (Object o : b.list("follows")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("uid").equals(uid) && f.getString("followid").equals(followid)) {
                return true;
            }
        }
        return false;
    }

    /** The stars that uid follows, in the order followed. */
    static List<Object> followed(Backend b, String uid) {
        List<Object> out = new ArrayList<>();
        for (Object o : b.list("follows")) {
            JSONObject f = (JSONObject) o;
            JSONObject star = f.getString("uid").equals(uid) ? b.find("stars", "uid", f.getString("followid")) : null;
            if (star != null) {
                out.add(copy(star));
            }
        }
        return out;
    }

    /** Copies of the star rows with isfans: whether uid follows each. */
    static JSONArray withFans(Backend b, String uid, List<?> stars) {
        JSONArray out = new JSONArray();
        for (Object o : stars) {
            JSONObject s = copy((JSONObject) o);
            s.put("isfans", String.valueOf(follows(b, uid, s.getString("uid"))));
            out.add(s);
        }
        return out;
    }

    /** A copy of a row: fastjson writes a row met twice in one answer as a $ref the app can't read. */
    static JSONObject copy(JSONObject row) {
        return JSON.parseObject(row.toJSONString(), Feature.OrderedField);
    }

    private static JSONObject find(List<JSONObject> stars, String uid) {
        for (JSONObject s : stars) {
            if (s.getString("uid").equals(uid)) {
                return s;
            }
        }
        return null;
    }

    /** An absent filter matches all; otherwise the value (or one of the values) must equal it. */
    private static boolean matches(String filter, Object value) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        return value instanceof JSONArray ? ((JSONArray) value).contains(filter) : filter.equals(value);
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
