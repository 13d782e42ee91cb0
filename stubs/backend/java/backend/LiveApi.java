/*
 * Backend stand-in, live area: a live show's or video's detail (URL_GET_DETAIL: rows of "lives",
 * type 0, and "videos", type 1, with their stars from "stars"), a video's play URL
 * (URL_GET_VIDEO_URL: a media id of "videos", "starVideos" or the square's "dynamics"), a star's
 * video posts (URL_STAR_VIDEO, "starVideos", page counted from 0), the gifts (GET_CLASSIFY_GIFT_LIST,
 * GET_GIFT_LIST, GET_SHOUT_GIFT: "giftClassify", "gifts"), paying for a gift (PAY_GIFT: the coins
 * are the user's "balance"; the star's hots grow; past "giftDailyLimit" coins a day the answer is
 * "1509" until the user confirms, see PushApi) and the free gifts (GET_FREE_GIFT_NUM,
 * ADD_FREE_GIFT, and the signed URL_PREASSIGN_FREE_GIFT / URL_ATTAIN_FREEGIFT pair: a ticket is
 * issued, then traded for one more free gift, at most five; counts in "freeGifts"). A gift sent
 * in a chat room is published to it (ChatApi): the star's hots (type 2), the shout gift's tip (type 3).
 * Play URLs are made on this server's host; the player stand-in plays any of them.
 * A star's own room ("liveShows", see UploadApi) opens as a live show too.
 * Seeds in data.json: lives, videos, starVideos, giftClassify, gifts, giftDailyLimit, freeGifts
 * (stars: StarApi's, users: AccountApi's, dynamics: read only).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class LiveApi {

    /** Most free gifts a user can hold. */
    static final int MAX_FREE_GIFTS = 5;

    /** The key the app signs free-gift requests with (MaxApplication.getSignFill0). */
    static final String SIGN_KEY = "0000000000000000";

    private LiveApi() {
    }

    public static void register(final Backend b) {
        b.on("/content/getLiveDetail", r -> {
            JSONObject row = show(b, r.param("lid"));
            if (row == null) {
                return Backend.fail("1", "节目不存在");
            }
            JSONObject out = new JSONObject(true);
            out.put("lId", row.getString("lId"));
            out.put("type", row.getString("type"));
            out.put("title", row.getString("title"));
            out.put("image", row.getString("image"));
            out.put("url", "0".equals(row.getString("type")) ? b.host() + "/live/" + row.getString("lId") + ".flv" : row.getString("mediaId"));
            out.put("flag", "0".equals(row.getString("type")) ? "live" : "vod");
            out.put("key", row.getString("lId"));
            out.put("online", row.getString("online"));
            JSONArray users = new JSONArray();
            for (Object uid : row.getJSONArray("users")) {
                JSONObject star = b.find("stars", "uid", uid);
                if (star != null) {
                    users.add(star);
                }
            }
            out.put("users", users);
            return out;
        });

        b.on("/vod/getVideoURL", r -> {
            String mediaId = r.param("mediaId", "");
            if (!mediaExists(b, mediaId)) {
                return Backend.fail("1", "视频不存在");
            }
            JSONObject out = new JSONObject();
            out.put("playUrl", playUrl(b, mediaId));
            return out;
        });

        b.on("/dynamic/ownVideoDynamic", r -> {
            List<Object> own = new ArrayList<>();
            for (Object o : b.list("starVideos")) {
                if (r.param("uid", "").equals(((JSONObject) o).getString("uid"))) {
                    own.add(o);
                }
            }
            int size = r.intParam("pageSize", 20);
            int from = Math.max(0, r.intParam("page", 0)) * size;
            return new JSONArray(from >= own.size() ? new ArrayList<>() : own.subList(from, Math.min(own.size(), from + size)));
        });

        b.on("/gift/getClassifyGifts", r -> b.list("giftClassify"));

        b.on("/gift/getGifts", r -> {
            JSONArray out = new JSONArray();
            for (Object o : b.list("gifts")) {
                JSONObject g = (JSONObject) o;
                if (r.param("classifyId", "").isEmpty() || r.param("classifyId").equals(g.getString("classifyId"))) {
                    out.add(g);
                }
            }
            return out;
        });

        b.on("/gift/getShoutGift", r -> flagged(b, "shout"));

        b.on("/pay/v2/giftPayment", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject gift = b.find("gifts", "gid", r.param("gid"));
            JSONObject star = b.find("stars", "uid", r.param("artistId"));
            if (gift == null || star == null) {
                return Backend.fail("1", "礼物或明星不存在");
            }
            int num = Math.max(1, r.intParam("num", 1));
            long cost = (long) gift.getIntValue("price") * num;
            long balance = user.getLongValue("balance");
            if (balance < cost) {
                return Backend.fail("2001", "芒果币余额不足");
            }
            if (overLimit(b, user, cost)) {
                return Backend.fail("1509", "今日送礼已达上限|每日送礼限额" + b.data.getLongValue("giftDailyLimit")
                        + "芒果币，今天已送出" + user.getLongValue("giftSpent") + "芒果币，确定继续送礼吗？|继续送礼");
            }
            user.put("giftSpent", user.getLongValue("giftSpent") + cost);
            user.put("balance", balance - cost);
            JSONObject out = addHots(star, (long) gift.getIntValue("hots") * num, "balance", balance - cost);
            announce(r, user, star, gift, num);
            return out;
        });

        b.on("/pay/getFreeGiftCount", r -> {
            JSONObject user = b.user(r);
            return user == null ? Backend.fail("401", "请先登录") : count(freeRow(b, user));
        });

        b.on("/pay/givingFreeGift", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject star = b.find("stars", "uid", r.param("artistId"));
            JSONObject row = freeRow(b, user);
            if (star == null) {
                return Backend.fail("1", "明星不存在");
            }
            if (row.getIntValue("count") <= 0) {
                return Backend.fail("2002", "免费礼物已送完");
            }
            row.put("count", row.getIntValue("count") - 1);
            JSONObject gift = flagged(b, "free");
            JSONObject out = addHots(star, gift.getIntValue("hots"), "count", row.getIntValue("count"));
            out.put("gift", gift);
            announce(r, user, star, gift, 1);
            return out;
        });

        b.on("/pay/preassign/freeGitft", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            if (!signed(r)) {
                return Backend.fail("403", "签名错误");
            }
            String ticket = UUID.randomUUID().toString();
            freeRow(b, user).put("ticket", ticket);
            JSONObject out = new JSONObject();
            out.put("ticket", ticket);
            return out;
        });

        b.on("/pay/attain/freeGitft", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject row = freeRow(b, user);
            if (!signed(r) || row.getString("ticket") == null || !row.getString("ticket").equals(r.param("ticket"))) {
                return Backend.fail("403", "领取凭证无效");
            }
            row.remove("ticket");
            row.put("count", Math.min(MAX_FREE_GIFTS, row.getIntValue("count") + 1));
            return count(row);
        });
    }

    /** The play URL of a media id (a post's video key among them). */
    static String playUrl(Backend b, String mediaId) {
        return b.host() + "/vod/" + mediaId + ".mp4";
    }

    /** A live show or video by its id. */
    static JSONObject show(Backend b, String lid) {
        JSONObject row = b.find("lives", "lId", lid);
        row = row != null ? row : b.find("liveShows", "lId", lid);
        return row != null ? row : b.find("videos", "lId", lid);
    }

    static boolean mediaExists(Backend b, String mediaId) {
        if (mediaId.isEmpty()) {
            return false;
        }
        if (b.find("videos", "mediaId", mediaId) != null) {
            return true;
        }
        for (String key : new String[]{"starVideos", "dynamics"}) {
            for (Object o : b.list(key)) {
                JSONObject video = ((JSONObject) o).getJSONObject("video");
                if (video != null && (mediaId.equals(video.getString("url")) || playUrl(b, mediaId).equals(video.getString("url")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first gift with the flag set (the shout gift, the free gift). */
    static JSONObject flagged(Backend b, String flag) {
        for (Object o : b.list("gifts")) {
            if (((JSONObject) o).getBooleanValue(flag)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Whether paying cost coins takes the user past the day's gift limit ("giftDailyLimit" coins;
     * the day's spend in the user's "giftDay" and "giftSpent") without a confirm of theirs today.
     */
    private static boolean overLimit(Backend b, JSONObject user, long cost) {
        String today = LocalDate.now().toString();
        if (!today.equals(user.getString("giftDay"))) {
            user.put("giftDay", today);
            user.put("giftSpent", 0);
        }
        if (user.getLongValue("giftSpent") + cost <= b.data.getLongValue("giftDailyLimit")) {
            return false;
        }
        for (Object o : b.list("giftLimitConfirms")) {
            JSONObject c = (JSONObject) o;
            if (user.getString("uid").equals(c.getString("uid")) && today.equals(c.getString("day"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A gift sent in a chat room (the request's flag and key) is published to the room: the star's
     * popularity (type 2) and, for the shout gift, its tip (type 3).
     */
    private static void announce(Backend.Request r, JSONObject user, JSONObject star, JSONObject gift, int num) throws Exception {
        String flag = r.param("flag", ""), key = r.param("key", "");
        if (flag.isEmpty() || key.isEmpty()) {
            return;
        }
        JSONObject msg = new JSONObject(true);
        msg.put("type", 2);
        msg.put("productId", gift.getLongValue("gid"));
        msg.put("photo", gift.getString("photo"));
        msg.put("number", num);
        msg.put("hots", StarApi.num(star.getString("hots")));
        ChatApi.publish(flag, key, msg);
        if (gift.getBooleanValue("shout")) {
            JSONObject tip = new JSONObject(true);
            tip.put("type", 3);
            tip.put("productId", gift.getLongValue("gid"));
            tip.put("tip", user.getString("nickName") + " 送给 " + star.getString("nickName") + " " + gift.getString("name"));
            ChatApi.publish(flag, key, tip);
        }
    }

    private static JSONObject addHots(JSONObject star, long hots, String key, Object value) {
        star.put("hots", String.valueOf(StarApi.num(star.getString("hots")) + hots));
        JSONObject out = new JSONObject(true);
        out.put(key, value);
        out.put("hots", star.getString("hots"));
        return out;
    }

    /** The user's free-gift row {uid, count, ticket}. */
    static JSONObject freeRow(Backend b, JSONObject user) {
        JSONObject row = b.find("freeGifts", "uid", user.getString("uid"));
        if (row == null) {
            row = new JSONObject(true);
            row.put("uid", user.getString("uid"));
            row.put("count", 0);
            b.list("freeGifts").add(row);
        }
        return row;
    }

    private static JSONObject count(JSONObject row) {
        JSONObject out = new JSONObject();
        out.put("count", row.getIntValue("count"));
        return out;
    }

    /**
     * The mgtv-max-sig header: MD5 of the sorted form fields (timestamp and salt among them)
     * joined as k=v with '&', followed by the sign key.
     */
    static boolean signed(Backend.Request r) throws Exception {
        String sig = r.header("mgtv-max-sig");
        if (sig == null || r.param("timestamp") == null || r.param("salt") == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(r.form).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest((sb + SIGN_KEY).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString().equalsIgnoreCase(sig);
    }
}
