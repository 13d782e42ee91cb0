/*
 * Backend stand-in, me tab: the notice counters (URL_MESSAGE_MYNOTICE), coin balance
 * (URL_USER_MG_MONEY, the user's "balance"), coin prices (URL_MG_MONEY_RULE, "coinRules"), pay modes
 * (URL_PAY_MODE, "payModes"), coin orders (URL_PAYA) that stay unpaid, as the billing stand-ins
 * never pay (URL_VALIDATE_ORDER answers Ready, or None for an unknown order), coupons
 * (URL_CARD_ARRAY, "coupons"), messages (URL_MESSAGE_MYMESSAGES, "messages", pages from 0),
 * comments on the user's posts (URL_DYNAMIC_GET_MESSAGE_LIST, "commentMessages": each is sent once),
 * fans (URL_GET_FANS: the "follows" rows naming the user; isFollow when followed back), feedback
 * (URL_OPINION_BASIC "opinionBasic", URL_OPINION_LIST and URL_FEEKBACK "feedbacks") and the daily
 * sign (URL_IS_SIGN, URL_SIGN_INFO_V2, URL_SIGN_V2, URL_GET_GIFTING_INFO_V2, URL_GET_GIFTING_V2;
 * rewards in "signConfig"; a sign adds coin to the balance, the gift to the user's "freeGifts").
 * Reading messages, comments, staff replies and fans clears their counters.
 * Runtime state kept in data: "orders", "signs" {uid: {date, days, giftDate}}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class MeApi {

    private static final AtomicLong ORDER_SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private MeApi() {
    }

    public interface UserHandler {
        Object handle(Backend.Request r, JSONObject user) throws Exception;
    }

    /** A handler for a logged-in user (uid + token); others are refused. */
    static Backend.Handler logged(Backend b, UserHandler h) {
        return r -> {
            JSONObject u = b.user(r);
            return u == null ? Backend.fail("1001", "请先登录") : h.handle(r, u);
        };
    }

    public static void register(final Backend b) {
        b.on("/message/getMyNotice", logged(b, (r, u) -> {
            String uid = u.getString("uid");
            int fans = fans(b, uid).size();
            JSONObject out = new JSONObject();
            out.put("fansCount", fans);
            out.put("newFansCount", Math.max(0, fans - u.getIntValue("fansSeen")));
            out.put("msgCount", unread(b, "messages", "uid", uid).size());
            out.put("dyMsgCount", unread(b, "commentMessages", "toUid", uid).size());
            int replies = 0;
            for (JSONObject f : unread(b, "feedbacks", "uid", uid)) {
                replies += f.getIntValue("feedbackType") == 1 ? 1 : 0;
            }
            out.put("feedbackCount", replies);
            out.put("followCount", StarApi.followed(b, uid).size());
            out.put("dyCount", rows(b, "dynamics", "uid", uid).size());
            out.put("cardCount", rows(b, "coupons", "uid", uid).size());
            return out;
        }));
        b.on("/account/balance", logged(b, (r, u) -> {
            JSONObject out = new JSONObject();
            out.put("balance", String.valueOf(u.getIntValue("balance")));
            return out;
        }));
        b.on("/pay/getCoinRule", logged(b, (r, u) -> b.list("coinRules")));
        b.on("/pay/getPaymentMode", logged(b, (r, u) -> b.list("payModes")));
        b.on("/pay/coinPay", logged(b, (r, u) -> {
            JSONObject rule = b.find("coinRules", "pid", r.param("pid", ""));
            if (rule == null) {
                return Backend.fail("1801", "商品不存在");
            }
            String mode = r.param("paymentMode", "");
            if (b.find("payModes", "pid", mode) == null) {
                return Backend.fail("1802", "不支持的支付方式");
            }
            String oid = "MG" + ORDER_SEQ.incrementAndGet();
            JSONObject order = new JSONObject();
            order.put("oid", oid);
            order.put("uid", u.getString("uid"));
            order.put("pid", rule.getString("pid"));
            order.put("paymentMode", mode);
            order.put("status", "Ready");
            b.list("orders").add(order);
            String price = rule.getString("price");
            String url;
            if ("weixin-sdk".equals(mode)) {
                url = "appid=mglive-wechat&partnerid=mglive&prepayid=wx" + oid + "&package=Sign=WXPay&noncestr=" + oid
                        + "&timestamp=" + System.currentTimeMillis() / 1000 + "&sign=" + Integer.toHexString(oid.hashCode());
            } else if ("baidu-sdk".equals(mode)) {
                url = "service_code=1&order_no=" + oid + "&total_amount=" + price + "&sign=" + Integer.toHexString(oid.hashCode());
            } else {
                url = "partner=\"mglive\"&out_trade_no=\"" + oid + "\"&subject=\"" + rule.getString("count") + "\"&total_fee=\""
                        + price + "\"&sign=\"" + Integer.toHexString(oid.hashCode()) + "\"";
            }
            JSONObject out = new JSONObject();
            out.put("oid", oid);
            out.put("paymentUrl", url);
            return out;
        }));
        b.on("/pay/queryPaymentStatus", logged(b, (r, u) -> {
            String oid = r.param("orderId", "");
            JSONObject order = b.find("orders", "oid", oid);
            JSONObject out = new JSONObject();
            out.put("oid", oid);
            out.put("status", order == null || !u.getString("uid").equals(order.getString("uid")) ? "None" : order.getString("status"));
            return out;
        }));
        b.on("/coupon/myCoupon", logged(b, (r, u) -> Backend.page(rows(b, "coupons", "uid", u.getString("uid")), r, 10)));
        b.on("/message/myMessages", logged(b, (r, u) -> {
            // pages are counted from 0 here
            List<JSONObject> all = rows(b, "messages", "uid", u.getString("uid"));
            int size = r.intParam("pageSize", 20), page = Math.max(0, r.intParam("page", 0));
            JSONArray out = new JSONArray();
            for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
                all.get(i).put("read", true);
                out.add(all.get(i));
            }
            return out;
        }));
        b.on("/dynamic/getDynamicMessageList", logged(b, (r, u) -> {
            List<Object> page = Backend.page(unread(b, "commentMessages", "toUid", u.getString("uid")), r, 100);
            for (Object o : page) {
                ((JSONObject) o).put("read", true);
            }
            return page;
        }));
        b.on("/user/getOwnFans", logged(b, (r, u) -> {
            String uid = u.getString("uid");
            List<JSONObject> fans = fans(b, uid);
            if (r.intParam("page", 1) == 1) {
                u.put("fansSeen", fans.size());
            }
            JSONArray out = new JSONArray();
            for (Object o : Backend.page(fans, r, 10)) {
                JSONObject fan = (JSONObject) o, row = new JSONObject();
                for (String key : new String[]{"uid", "nickName", "photo", "role", "intr"}) {
                    row.put(key, fan.get(key));
                }
                row.put("isFollow", StarApi.follows(b, uid, fan.getString("uid")) ? 1 : 0);
                out.add(row);
            }
            return out;
        }));
        b.on("/feedback/getBasicInfo", logged(b, (r, u) -> b.data.getJSONObject("opinionBasic")));
        b.on("/feedback/getFeedbacks", logged(b, (r, u) -> {
            List<JSONObject> mine = rows(b, "feedbacks", "uid", u.getString("uid"));
            List<Object> page = Backend.page(mine, r, 100);
            for (Object o : page) {
                ((JSONObject) o).put("read", true);
            }
            return page;
        }));
        b.on("/feedback/v2/send", logged(b, (r, u) -> {
            int type = r.intParam("type", 0);
            String content = r.param("content", ""), image = r.param("image", "");
            if (type == 0 ? content.trim().isEmpty() : image.isEmpty()) {
                return Backend.fail("1701", "内容不能为空");
            }
            List<JSONObject> mine = rows(b, "feedbacks", "uid", u.getString("uid"));
            JSONObject f = new JSONObject();
            f.put("uid", u.getString("uid"));
            f.put("feedbackId", "f" + (b.list("feedbacks").size() + 1));
            f.put("feedbackType", 0);
            f.put("type", type);
            f.put("content", type == 0 ? content : "");
            f.put("image", type == 1 ? SquareApi.storeUrl(b, image) : "");
            f.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            f.put("read", true);
            b.list("feedbacks").add(f);
            return mine.size() + 1;
        }));
        b.on("/promote/isSign", logged(b, (r, u) -> {
            JSONObject out = new JSONObject();
            out.put("isSign", signedToday(b, u) ? 1 : 0);
            return out;
        }));
        b.on("/promote/v2/getSignInfo", logged(b, (r, u) -> {
            JSONObject s = sign(b, u);
            JSONObject out = new JSONObject();
            boolean today = signedToday(b, u);
            out.put("isSign", today ? 1 : 0);
            out.put("signDays", today || LocalDate.now().minusDays(1).toString().equals(s.getString("date")) ? s.getIntValue("days") : 0);
            out.put("coin", b.data.getJSONObject("signConfig").getIntValue("coin"));
            return out;
        }));
        b.on("/promote/v2/sign", logged(b, (r, u) -> {
            if (signedToday(b, u)) {
                return Backend.fail("1901", "今天已经签到过了");
            }
            JSONObject s = sign(b, u);
            String yesterday = LocalDate.now().minusDays(1).toString();
            s.put("days", yesterday.equals(s.getString("date")) ? s.getIntValue("days") + 1 : 1);
            s.put("date", LocalDate.now().toString());
            int coin = b.data.getJSONObject("signConfig").getIntValue("coin");
            u.put("balance", u.getIntValue("balance") + coin);
            JSONObject out = new JSONObject();
            out.put("signDays", s.getIntValue("days"));
            out.put("coin", coin);
            out.put("balance", u.getIntValue("balance"));
            return out;
        }));
        b.on("/promote/v2/getGiftingInfo", logged(b, (r, u) -> {
            JSONObject config = b.data.getJSONObject("signConfig");
            JSONObject out = new JSONObject();
            out.put("canGet", canGetGift(b, u) ? 1 : 0);
            out.put("desc", "签到礼物：" + config.getString("giftName") + " × " + config.getIntValue("giftCount"));
            return out;
        }));
        b.on("/promote/v2/getGifting", logged(b, (r, u) -> {
            if (!canGetGift(b, u)) {
                return Backend.fail("1902", signedToday(b, u) ? "今天的礼物已领取" : "签到后才能领取哦");
            }
            JSONObject config = b.data.getJSONObject("signConfig");
            sign(b, u).put("giftDate", LocalDate.now().toString());
            u.put("freeGifts", u.getIntValue("freeGifts") + config.getIntValue("giftCount"));
            JSONObject out = new JSONObject();
            out.put("giftName", config.getString("giftName"));
            out.put("count", config.getIntValue("giftCount"));
            return out;
        }));
    }

    /** The rows of list key whose field is value. */
    static List<JSONObject> rows(Backend b, String key, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.list(key)) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    static List<JSONObject> unread(Backend b, String key, String field, String value) {
        List<JSONObject> out = rows(b, key, field, value);
        out.removeIf(o -> o.getBooleanValue("read"));
        return out;
    }

    /** The users (or stars) following uid, in the order they followed. */
    static List<JSONObject> fans(Backend b, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : rows(b, "follows", "followid", uid)) {
            JSONObject fan = b.find("users", "uid", f.getString("uid"));
            if (fan == null) {
                fan = b.find("stars", "uid", f.getString("uid"));
            }
            if (fan != null) {
                out.add(fan);
            }
        }
        return out;
    }

    private static JSONObject sign(Backend b, JSONObject u) {
        JSONObject signs = AccountApi.state(b, "signs");
        JSONObject s = signs.getJSONObject(u.getString("uid"));
        if (s == null) {
            s = new JSONObject();
            signs.put(u.getString("uid"), s);
        }
        return s;
    }

    private static boolean signedToday(Backend b, JSONObject u) {
        return LocalDate.now().toString().equals(sign(b, u).getString("date"));
    }

    private static boolean canGetGift(Backend b, JSONObject u) {
        return signedToday(b, u) && !LocalDate.now().toString().equals(sign(b, u).getString("giftDate"));
    }
}
