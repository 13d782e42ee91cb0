/*
 * Backend stand-in, home area: the home menus and templates (URL_TEMPLATE_GET_MENU,
 * URL_GET_TEMPLATE_INFO), the template modules' data (the url the templates name:
 * /global/templet/moduleData, "mid" picks the table), praise of posts (URL_DYNAMIC_ADD_PRAISE,
 * URL_DYNAMIC_DEL_PRAISE), whether a star is live (URL_LIVE_IS_OPEN) and the small page of the
 * special template's H5 module (/h5/special, calls the app through the JS bridge).
 * Seeds in data.json: templets, templetMenus, templetModules, dynamics (and stars, read only).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomeApi {

    /** The path that the templates' module urls name. */
    static final String MODULE_DATA = "/global/templet/moduleData";

    /** The H5 module's page: a star link, and apply and share through the app's JS bridge. */
    static final String H5_SPECIAL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>新人季</title></head><body>"
            + "<h3>新人季</h3><p><a href=\"mglive://mglive/star?id=2001\">林小雨</a></p>"
            + "<button onclick=\"WebViewJavascriptBridge.callHandler('btnApply','',null)\">报名</button> "
            + "<button onclick=\"WebViewJavascriptBridge.callHandler('share',JSON.stringify({title:'新人季',content:'来报名',img:'',url:location.href}),null)\">分享</button>"
            + "<script>document.addEventListener('WebViewJavascriptBridgeReady',function(){"
            + "WebViewJavascriptBridge.registerHandler('uploadCallback',function(d){document.title='上传:'+d;});"
            + "WebViewJavascriptBridge.registerHandler('loginSuccess',function(d){document.title='登录:'+d;});});</script>"
            + "</body></html>";

    private HomeApi() {
    }

    public static void register(final Backend b) {
        b.on("/global/templet/getMenus", r -> {
            JSONArray menus = new JSONArray();
            for (Object id : b.list("templetMenus")) {
                JSONObject t = b.find("templets", "templetID", id);
                if (t != null) {
                    menus.add(template(t, r));
                }
            }
            return menus;
        });
        b.on("/global/templet/getTempletInfo", r -> {
            JSONObject t = b.find("templets", "templetID", r.param("templetID"));
            return t == null ? Backend.fail("1", "模板不存在") : template(t, r);
        });
        b.on(MODULE_DATA, r -> {
            String mid = r.param("mid", "");
            JSONObject modules = b.data.getJSONObject("templetModules");
            List<?> rows;
            if ("stars".equals(mid)) {
                rows = starRows(b);
            } else if ("dynamics".equals(mid)) {
                rows = b.list("dynamics");
            } else if (modules != null && modules.getJSONArray(mid) != null) {
                rows = modules.getJSONArray(mid);
            } else {
                return Backend.fail("1", "模块不存在");
            }
            return new JSONArray(Backend.page(rows, r, rows.size()));
        });
        b.on("/h5/special", r -> Backend.raw(H5_SPECIAL.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        b.on("/dynamic/addPraise", r -> praise(b, r, true));
        b.on("/dynamic/removePraise", r -> praise(b, r, false));
        b.on("/live/isLiveshowByUid", r -> {
            JSONObject star = b.find("stars", "uid", r.param("uid"));
            JSONObject out = new JSONObject();
            String lid = star == null ? "" : StarApi.liveId(b, star);
            out.put("isLive", lid.isEmpty() ? "0" : "1");
            if (!lid.isEmpty()) {
                out.put("lId", lid);
                out.put("type", "0");
            }
            return out;
        });
    }

    /** A copy of the template whose module urls point at this server. */
    static JSONObject template(JSONObject t, Backend.Request r) {
        JSONObject copy = JSON.parseObject(t.toJSONString());
        JSONArray elements = copy.getJSONArray("elements");
        for (int i = 0; elements != null && i < elements.size(); i++) {
            JSONObject e = elements.getJSONObject(i);
            String url = e.getString("url");
            if (url != null && url.startsWith("/")) {
                e.put("url", "http://" + r.header("Host") + url);
            }
        }
        return copy;
    }

    /** The stars by rank, with the fields the rank list reads (origin = hots, ranking = rank). */
    static List<Object> starRows(Backend b) {
        List<Object> rows = new ArrayList<>(b.list("stars"));
        rows.sort((x, y) -> Integer.compare(rank((JSONObject) x), rank((JSONObject) y)));
        List<Object> out = new ArrayList<>();
        for (Object o : rows) {
            JSONObject s = (JSONObject) o;
            JSONObject row = new JSONObject();
            row.put("uid", s.get("uid"));
            row.put("nickName", s.get("nickName"));
            row.put("photo", s.get("photo"));
            row.put("origin", s.get("hots"));
            row.put("ranking", s.get("rank"));
            out.add(row);
        }
        return out;
    }

    private static int rank(JSONObject s) {
        try {
            return Integer.parseInt(s.getString("rank"));
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Adds or removes the user's praise of a post; answers its new count. */
    static Object praise(Backend b, Backend.Request r, boolean add) {
        JSONObject user = b.user(r);
        if (user == null) {
            return Backend.fail("1001", "请先登录");
        }
        JSONObject d = b.find("dynamics", "dynamicId", r.param("dynamicId"));
        if (d == null) {
            return Backend.fail("1", "动态不存在");
        }
        synchronized (d) {
            JSONArray uids = d.getJSONArray("praiseUids");
            if (uids == null) {
                uids = new JSONArray();
                d.put("praiseUids", uids);
            }
            String uid = user.getString("uid");
            if (add && !uids.contains(uid)) {
                uids.add(uid);
                d.put("praiseCount", d.getLongValue("praiseCount") + 1);
            } else if (!add && uids.remove(uid)) {
                d.put("praiseCount", Math.max(0, d.getLongValue("praiseCount") - 1));
            }
            JSONObject out = new JSONObject();
            out.put("praiseCount", d.getLongValue("praiseCount"));
            return out;
        }
    }
}
