/*
 * Backend stand-in, account area: users (the "users" list of data.json: uid, phone, password as the
 * app sends it (MgEncodUtil: MD5 hex), token, profile fields, role 0 fan / 1 star, balance, third
 * {platform: code}), the captcha image (URL_GET_VAL_CODR, a PNG as Base64 whose digits are the
 * answer, also written to the log), SMS codes (URL_GET_PHONE_CODR, URL_VALDETE_CODE; the SMS "sent"
 * is written to the server's log), phone check (URL_IS_REISTER), register (URL_REGISTER_VAL), login
 * (URL_LOGIN), third-party login (URL_THIRD_LOGIN: the sign-in stand-ins' codes; an unknown code
 * makes a new user), reset password (URL_RESET_PWD), QR login confirm (URL_QR_CODE_LOGIN_NOTIFY,
 * the codes of "qrLogins"), session extension (URL_AUTH_CONTRACT_SESSION) and the profile
 * (URL_USERINFO_GET, URL_USERINFO_MODIFY). Login and register issue a new token.
 * Runtime state kept in data: "captchas" {id: answer}, "smsCodes" {phone: {code, time}}.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class AccountApi {

    /** Seconds before another SMS code may be sent to the same phone, as the screens count. */
    static final int REGISTER_RESEND_SECONDS = 60;
    static final int RESET_RESEND_SECONDS = 10;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 3x5 digit shapes for the captcha picture. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    private AccountApi() {
    }

    public static void register(final Backend b) {
        b.on("/enbanceAuth/getCaptcha", r -> {
            JSONObject captchas = state(b, "captchas");
            captchas.remove(r.param("captchaId", ""));
            String id = token().substring(0, 16);
            String answer = digits(4);
            JSONObject out = new JSONObject();
            out.put("captchaId", id);
            out.put("image", Base64.getEncoder().encodeToString(picture(answer)));
            // issued once its picture is drawn; the log shows what a person reads off the picture
            System.out.println("[captcha] " + id + " shows " + answer);
            captchas.put(id, answer);
            return out;
        });
        b.on("/auth/isRegisted", r -> {
            JSONObject out = new JSONObject();
            out.put("status", b.find("users", "phone", r.param("phone", "")) != null);
            return out;
        });
        b.on("/enbanceAuth/sendMobieCode", r -> {
            if (!captchaOk(b, r)) {
                return Backend.fail("1401", "图形验证码错误");
            }
            return sendSms(b, r.param("mobile", ""), REGISTER_RESEND_SECONDS);
        });
        b.on("/enbanceAuth/register", r -> {
            String phone = r.param("phone", ""), password = r.param("password", "");
            if (!captchaOk(b, r)) {
                return Backend.fail("1401", "图形验证码错误");
            }
            if (!smsOk(b, phone, r.param("code"))) {
                return Backend.fail("1403", "短信验证码错误");
            }
            if (b.find("users", "phone", phone) != null) {
                return Backend.fail("1404", "手机号已被注册");
            }
            if (password.isEmpty()) {
                return Backend.fail("1405", "密码不能为空");
            }
            state(b, "captchas").remove(r.param("captchaId"));
            state(b, "smsCodes").remove(phone);
            JSONObject u = newUser(b, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.put("phone", phone);
            u.put("password", password);
            return session(u);
        });
        b.on("/auth/login", r -> {
            String phone = r.param("phone", ""), password = r.param("password", "");
            if (phone.isEmpty() || password.isEmpty()) {
                return Backend.fail("1101", "请输入手机号和密码");
            }
            JSONObject u = b.find("users", "phone", phone);
            if (u == null || !password.equals(u.getString("password"))) {
                return Backend.fail("1100", "手机号或密码错误");
            }
            return session(u);
        });
        b.on("/auth/thirdlogin", r -> {
            String code = r.param("code", ""), platform = r.param("platform", "");
            if (code.isEmpty() || platform.isEmpty()) {
                return Backend.fail("1102", "授权失败");
            }
            for (Object o : b.list("users")) {
                JSONObject third = ((JSONObject) o).getJSONObject("third");
                if (third != null && code.equals(third.getString(platform))) {
                    return session((JSONObject) o);
                }
            }
            String[] names = {"", "QQ用户", "微博用户", "微信用户"};
            int p = "123".indexOf(platform) + 1;
            JSONObject u = newUser(b, (p > 0 ? names[p] : "用户") + Math.abs(code.hashCode() % 10000));
            JSONObject third = new JSONObject();
            third.put(platform, code);
            u.put("third", third);
            return session(u);
        });
        b.on("/auth/getVerifCode", r -> {
            String phone = r.param("phone", "");
            if (b.find("users", "phone", phone) == null) {
                return Backend.fail("1406", "该手机号未注册");
            }
            return sendSms(b, phone, RESET_RESEND_SECONDS);
        });
        b.on("/auth/resetPaswd", r -> {
            String phone = r.param("phone", ""), password = r.param("password", "");
            JSONObject u = b.find("users", "phone", phone);
            if (u == null) {
                return Backend.fail("1406", "该手机号未注册");
            }
            if (!smsOk(b, phone, r.param("code"))) {
                return Backend.fail("1403", "短信验证码错误");
            }
            if (password.isEmpty()) {
                return Backend.fail("1405", "密码不能为空");
            }
            state(b, "smsCodes").remove(phone);
            u.put("password", password);
            u.remove("token");
            return "";
        });
        b.on("/enbanceAuth/qrCodeLoginNotify", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("1001", "请先登录");
            }
            JSONObject qr = b.find("qrLogins", "code", r.param("code", ""));
            if (qr == null || !"wait".equals(qr.getString("status"))) {
                return Backend.fail("1601", "二维码已失效");
            }
            qr.put("status", "confirmed");
            qr.put("uid", u.getString("uid"));
            return "";
        });
        b.on("/auth/contractSession", r -> {
            JSONObject u = b.find("users", "uid", r.param("uid", ""));
            if (u == null || u.getString("token") == null) {
                return Backend.fail("1001", "请先登录");
            }
            return view(u, true);
        });
        b.on("/user/userInfo/get", r -> {
            JSONObject u = b.user(r);
            return u == null ? Backend.fail("1001", "请先登录") : view(u, true);
        });
        b.on("/user/userInfo/save", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("1001", "请先登录");
            }
            for (String key : new String[]{"province", "city", "intr", "birthday"}) {
                if (r.param(key) != null) {
                    u.put(key, r.param(key));
                }
            }
            if (r.param("photo") != null) {
                // "$key:bucket" names an object of the store; the user's photo is its address
                u.put("photo", SquareApi.storeUrl(b, r.param("photo")));
            }
            if (r.param("sex") != null && !r.param("sex").isEmpty()) {
                u.put("sex", r.intParam("sex", 0));
            }
            String nick = r.param("nickName", "");
            if (!nick.isEmpty() && !nick.equals(u.getString("nickName"))) {
                // a new nickname waits for moderation; the other fields are saved
                u.put("pendingNickName", nick);
                return Backend.fail("1498", "昵称将在审核后生效!");
            }
            JSONObject out = view(u, false);
            if (r.param("photo") == null) {
                out.remove("photo");
            }
            return out;
        });
    }

    /** The runtime table under key in data (created empty). */
    static JSONObject state(Backend b, String key) {
        JSONObject o = b.data.getJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            b.data.put(key, o);
        }
        return o;
    }

    /** The user as the app reads it (UserInfoData); with the session token or without. */
    static JSONObject view(JSONObject u, boolean withToken) {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"uid", "nickName", "photo", "role", "sex", "birthday", "province", "city", "intr"}) {
            if (u.containsKey(key)) {
                out.put(key, u.get(key));
            }
        }
        if (withToken) {
            out.put("token", u.getString("token"));
        }
        return out;
    }

    /** Issues a new token for the user and answers with the user. */
    private static JSONObject session(JSONObject u) {
        u.put("token", token());
        return view(u, true);
    }

    private static JSONObject newUser(Backend b, String nickName) {
        long max = 10000;
        for (Object o : b.list("users")) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) o).getString("uid")));
            } catch (NumberFormatException e) {
                // not a numeric uid
            }
        }
        JSONObject u = new JSONObject();
        u.put("uid", String.valueOf(max + 1));
        u.put("nickName", nickName);
        u.put("photo", "");
        u.put("role", 0);
        u.put("sex", 1);
        u.put("balance", 0);
        b.list("users").add(u);
        return u;
    }

    private static boolean captchaOk(Backend b, Backend.Request r) {
        String answer = state(b, "captchas").getString(r.param("captchaId", ""));
        return answer != null && answer.equalsIgnoreCase(r.param("answer", "").trim());
    }

    private static boolean smsOk(Backend b, String phone, String code) {
        JSONObject sms = state(b, "smsCodes").getJSONObject(phone);
        return sms != null && code != null && code.trim().equals(sms.getString("code"));
    }

    private static Object sendSms(Backend b, String phone, int resendSeconds) {
        if (!phone.matches("1\\d{10}")) {
            return Backend.fail("1407", "手机号格式不正确");
        }
        JSONObject codes = state(b, "smsCodes");
        JSONObject last = codes.getJSONObject(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last.getLongValue("time") < resendSeconds * 1000L) {
            return Backend.fail("1402", "发送太频繁，请稍后再试");
        }
        String code = digits(6);
        JSONObject sms = new JSONObject();
        sms.put("code", code);
        sms.put("time", now);
        codes.put(phone, sms);
        System.out.println("[sms] to " + phone + ": 您的验证码是 " + code);
        return "";
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** A PNG showing the digits, drawn cell by cell. */
    private static byte[] picture(String answer) throws Exception {
        int cell = 6, w = answer.length() * 4 * cell + 2 * cell, h = 7 * cell;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, 0xF0F0F0);
            }
        }
        for (int i = 0; i < answer.length(); i++) {
            String shape = DIGITS[answer.charAt(i) - '0'];
            for (int k = 0; k < 15; k++) {
                if (shape.charAt(k) == '1') {
                    int x0 = cell + (i * 4 + k % 3) * cell, y0 = cell + (k / 3) * cell;
                    for (int x = x0; x < x0 + cell; x++) {
                        for (int y = y0; y < y0 + cell; y++) {
                            img.setRGB(x, y, 0x3355AA);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
