/*
 * Backend stand-in, push/update area: the upgrade check (URL_COMMON_GETUPGRADEINFO: appUrl when
 * the app's version is older than "appVersion".latest, with its review and alert flags), the
 * package download (/download/mglive.apk), the hot patch check (URL_UPDATE_PATCH: the newest of
 * "patches" for the app's bigVersion above its smallVersion, else no downloadUrl), the patch
 * downloads (/download/patch_<bigVersion>_<patchVersion>.apatch) and the gift-limit confirm
 * (URL_GIT_LIMIT_CONFIRM, by a logged-in uid+token; kept in "giftLimitConfirms" {uid, cid, day}
 * for the gift payment to read).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public final class PushApi {

    static final String APK_PATH = "/download/mglive.apk";

    private PushApi() {
    }

    public static void register(final Backend b) {
        b.on("/global/getUpgradeInfo", r -> {
            JSONObject v = b.data.getJSONObject("appVersion");
            boolean newer = "1".equals(r.param("osType")) && compare(v.getString("latest"), r.param("appVersion", "0")) > 0;
            JSONObject out = new JSONObject();
            out.put("appUrl", newer ? b.host() + APK_PATH : "");
            out.put("review", v.getString("review"));
            out.put("alert", v.getString("alert"));
            return out;
        });
        b.on(APK_PATH, r -> Backend.raw(("mglive " + b.data.getJSONObject("appVersion").getString("latest"))
                .getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));

        b.on("/patch/getPatchMsg", r -> {
            String big = r.param("bigVersion", "");
            String small = r.param("smallVersion", "0");
            JSONObject best = null;
            for (Object o : b.list("patches")) {
                JSONObject p = (JSONObject) o;
                if (big.equals(p.getString("bigVersion")) && compare(p.getString("patchVersion"), small) > 0
                        && (best == null || compare(p.getString("patchVersion"), best.getString("patchVersion")) > 0)) {
                    best = p;
                }
            }
            JSONObject out = new JSONObject();
            if (best != null) {
                out.put("downloadUrl", b.host() + patchPath(best));
                out.put("patchVersion", best.getString("patchVersion"));
            }
            return out;
        });
        for (Object o : b.list("patches")) {
            final JSONObject p = (JSONObject) o;
            b.on(patchPath(p), r -> Backend.raw(("apatch " + p.getString("bigVersion") + " " + p.getString("patchVersion"))
                    .getBytes(StandardCharsets.UTF_8), "application/octet-stream"));
        }

        b.on("/gift/confirmGiftLimit", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("1001", "请先登录");
            }
            JSONObject c = new JSONObject();
            c.put("uid", u.getString("uid"));
            c.put("cid", r.param("cid", ""));
            c.put("day", LocalDate.now().toString());
            b.list("giftLimitConfirms").add(c);
            return new JSONObject();
        });
    }

    static String patchPath(JSONObject p) {
        return "/download/patch_" + p.getString("bigVersion") + "_" + p.getString("patchVersion") + ".apatch";
    }

    /** Compares dotted versions ("1.10.0" > "1.9"); missing or non-numeric parts count as 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
