/*
 * Backend stand-in, the square:
 * - URL_MY_DYNAMIC {uid, token, page, pageSize}: the posts ("dynamics") of the stars the user
 *   follows and the user's own, newest first, paged; nobody logged in gets none.
 * - URL_DYNAMIC_GET_DETAIL {dynamicId}: one post. URL_DEL_DYNAMIC {uid, token, dynamicId}: its
 *   author deletes it.
 * - URL_DYNAMIC_PRAISE_LIST {dynamicId}: who praised it ({uid, photo}); the praises themselves are
 *   HomeApi's (/dynamic/addPraise, /dynamic/removePraise keep "praiseUids" on the post).
 * - URL_DYNAMIC_COMMEN_LIST {dynamicId, page, pageSize}: its comments ("dynamicComments"), oldest
 *   first; URL_DYNAMIC_ADD_COMMEN {uid, token, dynamicId, content} adds one (and a message for the
 *   author in "commentMessages"), URL_DYNAMIC_DEL_COMMEN {uid, token, dynamicId, commentId}
 *   removes one's own. Both move the post's commentCount.
 * - URL_DYNAMIC_POST {uid, token, content, images "$key:bucket,...", video, type}: a new post;
 *   the pictures are the objects of the stand-in's store (host/bucket/key), the video's url its
 *   play URL (as URL_GET_VIDEO_URL gives it). An empty post is refused.
 * - URL_RCMD_STAR_LIST {uid, page, pageSize}: stars the user does not follow yet.
 * - URL_WATCH_MM {uid, page, pageSize, aid, cid}: the star cards of "watch videos, find girls":
 *   the stars listed in "watchMM" (their card's photo and cover are keys of the store, video a
 *   media id that URL_GET_VIDEO_URL knows).
 * - GET_FREE_GIFT: the free gift (the gift flagged "free" in LiveApi's "gifts").
 * Seeds in data.json: dynamicComments, watchMM (dynamics, stars, users, follows, commentMessages
 * and gifts are shared).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class SquareApi {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100000 * 10);

    private SquareApi() {
    }

    public static void register(final Backend b) {
        b.on("/dynamic/getPlazaDynamic", r -> {
            JSONObject user = b.user(r);
            List<JSONObject> rows = new ArrayList<>();
            if (user != null) {
                String uid = user.getString("uid");
                for (Object o : b.list("dynamics")) {
                    JSONObject d = (JSONObject) o;
                    if (uid.equals(d.getString("uid")) || StarApi.follows(b, uid, d.getString("uid"))) {
                        rows.add(d);
                    }
                }
                rows.sort((x, y) -> String.valueOf(y.getString("date")).compareTo(String.valueOf(x.getString("date"))));
            }
            return Backend.page(rows, r, 10);
        });

        b.on("/dynamic/getDynamicDetail", r -> {
            JSONObject d = b.find("dynamics", "dynamicId", r.param("dynamicId"));
            return d == null ? Backend.fail("1", "动态不存在") : d;
        });

        b.on("/dynamic/removeDynamic", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject d = b.find("dynamics", "dynamicId", r.param("dynamicId"));
            if (d == null || !user.getString("uid").equals(d.getString("uid"))) {
                return Backend.fail("1", "只能删除自己的动态");
            }
            b.list("dynamics").remove(d);
            b.list("dynamicComments").removeIf(o -> d.getString("dynamicId").equals(((JSONObject) o).getString("dynamicId")));
            return new JSONObject();
        });

        b.on("/dynamic/getPraises", r -> {
            JSONObject d = b.find("dynamics", "dynamicId", r.param("dynamicId"));
            if (d == null) {
                return Backend.fail("1", "动态不存在");
            }
            JSONArray out = new JSONArray();
            JSONArray uids = d.getJSONArray("praiseUids");
            if (uids != null) {
                for (Object uid : uids) {
                    JSONObject p = new JSONObject(true);
                    p.put("uid", uid);
                    p.put("photo", person(b, String.valueOf(uid)).getString("photo"));
                    out.add(p);
                }
            }
            return out;
        });

        b.on("/dynamic/getComments", r -> {
            List<Object> rows = new ArrayList<>();
            for (Object o : b.list("dynamicComments")) {
                if (String.valueOf(r.param("dynamicId")).equals(((JSONObject) o).getString("dynamicId"))) {
                    rows.add(o);
                }
            }
            return Backend.page(rows, r, 100);
        });

        b.on("/dynamic/addComment", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject d = b.find("dynamics", "dynamicId", r.param("dynamicId"));
            if (d == null) {
                return Backend.fail("1", "动态不存在");
            }
            String content = r.param("content", "").trim();
            if (content.isEmpty()) {
                return Backend.fail("1", "评论内容不能为空");
            }
            String uid = user.getString("uid");
            JSONObject c = new JSONObject(true);
            c.put("commentId", "c" + IDS.incrementAndGet());
            c.put("dynamicId", d.getString("dynamicId"));
            c.put("uid", uid);
            c.put("nickName", user.getString("nickName"));
            c.put("photo", user.getString("photo"));
            c.put("content", content);
            c.put("date", now());
            b.list("dynamicComments").add(c);
            d.put("commentCount", d.getLongValue("commentCount") + 1);
            if (!uid.equals(d.getString("uid"))) {
                JSONObject m = new JSONObject(true);
                m.put("id", "cm" + IDS.incrementAndGet());
                m.put("toUid", d.getString("uid"));
                m.put("dynamicId", d.getString("dynamicId"));
                m.put("uid", uid);
                m.put("role", user.getIntValue("role"));
                m.put("nickName", user.getString("nickName"));
                m.put("photo", user.getString("photo"));
                m.put("content", content);
                m.put("dateTime", now());
                b.list("commentMessages").add(m);
            }
            return c;
        });

        b.on("/dynamic/removeComment", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject c = b.find("dynamicComments", "commentId", r.param("commentId"));
            if (c == null || !user.getString("uid").equals(c.getString("uid"))) {
                return Backend.fail("1", "只能删除自己的评论");
            }
            b.list("dynamicComments").remove(c);
            JSONObject d = b.find("dynamics", "dynamicId", c.getString("dynamicId"));
            if (d != null) {
                d.put("commentCount", Math.max(0, d.getLongValue("commentCount") - 1));
            }
            return new JSONObject();
        });

        b.on("/dynamic/createDynamic", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            String content = r.param("content", "");
            String images = r.param("images", "");
            String video = r.param("video", "");
            if (content.trim().isEmpty() && images.isEmpty() && video.isEmpty()) {
                return Backend.fail("1", "发布内容不能为空");
            }
            JSONObject d = new JSONObject(true);
            d.put("dynamicId", "d" + IDS.incrementAndGet());
            d.put("uid", user.getString("uid"));
            d.put("nickName", user.getString("nickName"));
            d.put("photo", user.getString("photo"));
            d.put("date", now());
            d.put("content", content);
            d.put("type", r.intParam("type", 0));
            JSONArray pics = new JSONArray();
            for (String img : images.split(",")) {
                if (!img.isEmpty()) {
                    JSONObject p = new JSONObject(true);
                    p.put("big", storeUrl(b, img));
                    pics.add(p);
                }
            }
            d.put("images", pics);
            d.put("cover", pics.isEmpty() ? "" : pics.getJSONObject(0).getString("big"));
            if (!video.isEmpty()) {
                JSONObject v = new JSONObject(true);
                v.put("url", LiveApi.playUrl(b, video));
                v.put("cover", "");
                d.put("video", v);
            }
            d.put("praiseCount", 0);
            d.put("commentCount", 0);
            b.list("dynamics").add(0, d);
            return d;
        });

        b.on("/user/getRecommendCollectArtist", r -> {
            String uid = r.param("uid", "");
            List<Object> rows = new ArrayList<>();
            for (Object o : b.list("stars")) {
                JSONObject s = (JSONObject) o;
                if (!uid.equals(s.getString("uid")) && !StarApi.follows(b, uid, s.getString("uid"))) {
                    JSONObject out = new JSONObject(true);
                    for (String k : new String[]{"uid", "photo", "nickName", "hots", "fans"}) {
                        out.put(k, s.get(k));
                    }
                    rows.add(out);
                }
            }
            return Backend.page(rows, r, 5);
        });

        b.on("/user/watchMM", r -> {
            List<Object> rows = new ArrayList<>();
            for (Object o : b.list("watchMM")) {
                JSONObject w = (JSONObject) o;
                JSONObject s = b.find("stars", "uid", w.getString("uid"));
                if (s == null) {
                    continue;
                }
                JSONObject out = new JSONObject(true);
                out.put("uid", s.getString("uid"));
                out.put("nickName", s.getString("nickName"));
                out.put("photo", storeUrl(b, w.getString("photo")));
                out.put("cover", storeUrl(b, w.getString("cover")));
                out.put("intr", s.getString("intr"));
                out.put("hots", StarApi.num(s.getString("hots")));
                out.put("role", StarApi.num(s.getString("role")));
                out.put("video", w.getString("video"));
                out.put("fansCount", s.getString("fans"));
                JSONArray tags = new JSONArray();
                JSONArray names = s.getJSONArray("tags");
                if (names != null) {
                    for (Object n : names) {
                        JSONObject t = new JSONObject();
                        t.put("name", n);
                        tags.add(t);
                    }
                }
                out.put("tags", tags);
                rows.add(out);
            }
            return Backend.page(rows, r, 30);
        });

        b.on("/gift/getFreeGift", r -> {
            JSONObject gift = LiveApi.flagged(b, "free");
            return gift == null ? Backend.fail("1", "没有免费礼物") : gift;
        });
    }

    /** "$key:bucket" (or "key" with the store's bucket) as the address of the stand-in's store. */
    static String storeUrl(Backend b, String ref) {
        if (ref == null || ref.isEmpty()) {
            return "";
        }
        String key = ref.startsWith("$") ? ref.substring(1) : ref;
        String bucket = b.data.getJSONObject("upload").getString("bucket");
        int colon = key.lastIndexOf(':');
        if (colon > 0) {
            bucket = key.substring(colon + 1);
            key = key.substring(0, colon);
        }
        return b.host() + "/" + bucket + "/" + key;
    }

    /** A user's or star's row (nickName, photo), or an empty row. */
    static JSONObject person(Backend b, String uid) {
        JSONObject p = b.find("users", "uid", uid);
        if (p == null) {
            p = b.find("stars", "uid", uid);
        }
        return p == null ? new JSONObject() : p;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
