/*
 * Backend stand-in, contests. A contest stage is a row of "acts" (actId, stageId, title,
 * picture, topic, description, end time, status start|run|stop, action, tips) with its entries
 * ({uid, video (a key of the stand-in's store), vote}).
 * - URL_ACT_INFO {actId, stageId}: the stage, its entrants (artArray) and their number.
 * - URL_ACT_PK_INFO {uid?, actId, stageId}: the next pair of entries for this user to judge (the
 *   pairs go round), with a seq and a one-time secret that the vote must send back. A stage with
 *   fewer than two entries answers what it has.
 * - URL_ACT_PK_VOTE {uid or "", seq, secret, actId, stageId, pollUid, partiUidA, partiUidB}: the
 *   seq/secret must be the ones issued for that pair (each is used once). Adds the vote; the answer
 *   is both sides' polls and "right" when the voter's pick leads (or ties) after the vote. A
 *   logged user (uid given) is a scout: right +10, wrong -5 of scout value ("actScouts").
 * - URL_ACT_ALL_RANK / URL_ACT_STAR_RANK {uid, actId, stageId, page, pageSize}: entries by votes;
 *   the user's own place ("0" when not in it).
 * - URL_ACT_ALL_SCOUT_RANK / URL_ACT_USER_SCOUT_RANK: scouts by value; the user's own place.
 * - URL_ACT_UPLOADVIDEO {uid, token, content, video, actId, stageId}: a star enters the stage with
 *   an uploaded video (one entry each; a new one replaces the video).
 * Seeds in data.json: acts, actScouts (stars, users shared).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ActApi() {
    }

    public static void register(final Backend b) {
        // issued pairs: seq -> {secret, a, b, actId, stageId}
        final Map<String, String[]> issued = new HashMap<>();
        // the next pair each user (or "" for nobody) gets, per stage
        final Map<String, Integer> turns = new HashMap<>();

        b.on("/act/info", r -> {
            JSONObject stage = stage(b, r);
            if (stage == null) {
                return Backend.fail("1", "活动不存在");
            }
            JSONObject out = new JSONObject(true);
            for (String k : new String[]{"actId", "stageId", "title", "stageTopic", "stageDesc", "endTime", "stageStatus", "stageAction", "tips"}) {
                out.put(k, stage.get(k));
            }
            out.put("stageImage", SquareApi.storeUrl(b, stage.getString("stageImage")));
            out.put("stagePartiTotal", entries(stage).size());
            out.put("artArray", ranked(b, stage));
            return out;
        });

        b.on("/act/pk/info", r -> {
            JSONObject stage = stage(b, r);
            if (stage == null) {
                return Backend.fail("1", "活动不存在");
            }
            List<JSONObject> entries = entries(stage);
            JSONObject out = new JSONObject(true);
            JSONArray pk = new JSONArray();
            if (entries.size() < 2) {
                for (JSONObject e : entries) {
                    pk.add(participator(b, e));
                }
                out.put("pkArray", pk);
                return out;
            }
            List<int[]> pairs = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                for (int j = i + 1; j < entries.size(); j++) {
                    pairs.add(new int[]{i, j});
                }
            }
            String who = r.param("uid", "") + "/" + stage.getString("stageId");
            int[] pair;
            String seq, secret;
            synchronized (issued) {
                int turn = turns.getOrDefault(who, 0);
                turns.put(who, turn + 1);
                pair = pairs.get(turn % pairs.size());
                seq = stage.getString("stageId") + "-" + RANDOM.nextInt(1_000_000_000);
                secret = Long.toHexString(RANDOM.nextLong());
                issued.put(seq, new String[]{secret, entries.get(pair[0]).getString("uid"), entries.get(pair[1]).getString("uid"),
                        stage.getString("actId"), stage.getString("stageId")});
            }
            pk.add(participator(b, entries.get(pair[0])));
            pk.add(participator(b, entries.get(pair[1])));
            out.put("seq", seq);
            out.put("secret", secret);
            out.put("pkArray", pk);
            return out;
        });

        b.on("/act/pk/vote", r -> {
            String[] pair;
            synchronized (issued) {
                pair = issued.get(r.param("seq", ""));
                if (pair == null || !pair[0].equals(r.param("secret")) || !pair[1].equals(r.param("partiUidA"))
                        || !pair[2].equals(r.param("partiUidB")) || !pair[3].equals(r.param("actId")) || !pair[4].equals(r.param("stageId"))) {
                    return Backend.fail("1", "这一组已经评判过了");
                }
                issued.remove(r.param("seq"));
            }
            String pick = r.param("pollUid", "");
            if (!pick.equals(pair[1]) && !pick.equals(pair[2])) {
                return Backend.fail("1", "请选择其中一位");
            }
            JSONObject stage = stage(b, r);
            JSONObject a = entry(stage, pair[1]), bb = entry(stage, pair[2]);
            JSONObject chosen = pick.equals(pair[1]) ? a : bb, other = chosen == a ? bb : a;
            chosen.put("vote", chosen.getLongValue("vote") + 1);
            boolean right = chosen.getLongValue("vote") >= other.getLongValue("vote");
            JSONObject out = new JSONObject(true);
            out.put("pollA", a.getLongValue("vote"));
            out.put("pollB", bb.getLongValue("vote"));
            out.put("result", right ? "right" : "wrong");
            String uid = r.param("uid", "");
            if (!uid.isEmpty()) {
                JSONObject scout = scout(b, stage, uid);
                long before = scout.getLongValue("value");
                long after = Math.max(0, before + (right ? 10 : -5));
                scout.put("value", after);
                scout.put(right ? "rightNum" : "wrongNum", scout.getIntValue(right ? "rightNum" : "wrongNum") + 1);
                out.put("addValue", after - before);
                out.put("value", after);
                out.put("rightNum", scout.getIntValue("rightNum"));
                out.put("wrongNum", scout.getIntValue("wrongNum"));
            } else {
                out.put("addValue", 0);
                out.put("value", 0);
                out.put("rightNum", 0);
                out.put("wrongNum", 0);
            }
            return out;
        });

        b.on("/act/totalRank", r -> {
            JSONObject stage = stage(b, r);
            return stage == null ? Backend.fail("1", "活动不存在") : Backend.page(ranked(b, stage), r, 10);
        });

        b.on("/act/artRank", r -> {
            JSONObject stage = stage(b, r);
            if (stage == null) {
                return Backend.fail("1", "活动不存在");
            }
            for (Object o : ranked(b, stage)) {
                if (((JSONObject) o).getString("uid").equals(r.param("uid"))) {
                    return o;
                }
            }
            JSONObject none = new JSONObject();
            none.put("rank", "0");
            return none;
        });

        b.on("/act/scoutRank", r -> {
            JSONObject stage = stage(b, r);
            return stage == null ? Backend.fail("1", "活动不存在") : Backend.page(scouts(b, stage), r, 10);
        });

        b.on("/act/scoutInfo", r -> {
            JSONObject stage = stage(b, r);
            if (stage == null) {
                return Backend.fail("1", "活动不存在");
            }
            for (Object o : scouts(b, stage)) {
                if (((JSONObject) o).getString("uid").equals(r.param("uid"))) {
                    return o;
                }
            }
            JSONObject none = new JSONObject();
            none.put("rank", "0");
            return none;
        });

        b.on("/act/uploadVideo", r -> {
            JSONObject user = b.user(r);
            if (user == null) {
                return Backend.fail("401", "请先登录");
            }
            if (user.getIntValue("role") == 0) {
                return Backend.fail("1", "成为艺人以后才可以参加活动哦");
            }
            JSONObject stage = stage(b, r);
            if (stage == null || "stop".equals(stage.getString("stageStatus"))) {
                return Backend.fail("1", "活动已结束");
            }
            String video = r.param("video", "");
            if (video.isEmpty()) {
                return Backend.fail("1", "请先上传视频");
            }
            JSONObject e = entry(stage, user.getString("uid"));
            if (e == null) {
                e = new JSONObject(true);
                e.put("uid", user.getString("uid"));
                e.put("vote", 0);
                stage.getJSONArray("entries").add(e);
            }
            e.put("video", video);
            e.put("content", r.param("content", ""));
            return new JSONObject();
        });
    }

    private static JSONObject stage(Backend b, Backend.Request r) {
        for (Object o : b.list("acts")) {
            JSONObject s = (JSONObject) o;
            if (s.getString("actId").equals(r.param("actId")) && s.getString("stageId").equals(r.param("stageId"))) {
                return s;
            }
        }
        return null;
    }

    private static List<JSONObject> entries(JSONObject stage) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = stage.getJSONArray("entries");
        if (a != null) {
            for (Object o : a) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private static JSONObject entry(JSONObject stage, String uid) {
        for (JSONObject e : entries(stage)) {
            if (e.getString("uid").equals(uid)) {
                return e;
            }
        }
        return null;
    }

    private static JSONObject participator(Backend b, JSONObject e) {
        JSONObject p = SquareApi.person(b, e.getString("uid"));
        JSONObject out = new JSONObject(true);
        out.put("uid", e.getString("uid"));
        out.put("nickName", p.getString("nickName"));
        out.put("photo", p.getString("photo"));
        out.put("videoUrl", SquareApi.storeUrl(b, e.getString("video")));
        return out;
    }

    /** The entries by votes, as the rows of the ranking (rank from 1). */
    private static JSONArray ranked(Backend b, JSONObject stage) {
        List<JSONObject> entries = entries(stage);
        entries.sort((x, y) -> Long.compare(y.getLongValue("vote"), x.getLongValue("vote")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < entries.size(); i++) {
            JSONObject e = entries.get(i), p = SquareApi.person(b, e.getString("uid"));
            JSONObject row = new JSONObject(true);
            row.put("uid", e.getString("uid"));
            row.put("nickName", p.getString("nickName"));
            row.put("photo", p.getString("photo"));
            row.put("vote", e.getLongValue("vote"));
            row.put("rank", String.valueOf(i + 1));
            row.put("linkType", "vdy");
            out.add(row);
        }
        return out;
    }

    private static JSONObject scout(Backend b, JSONObject stage, String uid) {
        for (Object o : b.list("actScouts")) {
            JSONObject s = (JSONObject) o;
            if (s.getString("uid").equals(uid) && s.getString("actId").equals(stage.getString("actId"))
                    && s.getString("stageId").equals(stage.getString("stageId"))) {
                return s;
            }
        }
        JSONObject s = new JSONObject(true);
        s.put("actId", stage.getString("actId"));
        s.put("stageId", stage.getString("stageId"));
        s.put("uid", uid);
        s.put("value", 0);
        s.put("rightNum", 0);
        s.put("wrongNum", 0);
        b.list("actScouts").add(s);
        return s;
    }

    private static JSONArray scouts(Backend b, JSONObject stage) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : b.list("actScouts")) {
            JSONObject s = (JSONObject) o;
            if (s.getString("actId").equals(stage.getString("actId")) && s.getString("stageId").equals(stage.getString("stageId"))) {
                rows.add(s);
            }
        }
        rows.sort((x, y) -> Long.compare(y.getLongValue("value"), x.getLongValue("value")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject s = rows.get(i), p = SquareApi.person(b, s.getString("uid"));
            JSONObject row = new JSONObject(true);
            row.put("uid", s.getString("uid"));
            row.put("nickName", p.getString("nickName"));
            row.put("photo", p.getString("photo"));
            row.put("value", s.getLongValue("value"));
            row.put("rank", String.valueOf(i + 1));
            out.add(row);
        }
        return out;
    }
}
