/*
 * Hashes passwords and signs request parameters with MD5. getEncodeHeader makes a timestamp in
 * seconds and a random 8-character salt, sign folds them into the sorted parameter string together
 * with the key, and md5 renders every digest as lowercase hex.
 */
package com.rallerel.mglive.utils;

import com.rallerel.mglive.data.common.EncodeData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * 密码编码与请求签名。
 * <ul>
 * <li>encode(pwd)：密码的 MD5，32 位小写十六进制；明文密码不出客户端。</li>
 * <li>getEncodeHeader(params, key)：把参数连同 timestamp(秒)、salt(8 位随机字符)按键名排序，
 * 拼成 "k1=v1&k2=v2..." 后接上 key，取 MD5(小写十六进制)作签名；服务端用同样的规则核对。</li>
 * </ul>
 */
public class MgEncodUtil {
    private static final String SALT_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encode(String password) {
        // A null password is hashed as the empty string.
        return md5(password == null ? "" : password);
    }

    /**
     * @return 签名数据；没有签名用的 key 时为 null(不发请求)
     */
    public static EncodeData getEncodeHeader(Map<String, String> params, String key) {
        if (StringUtil.isNullorEmpty(key)) {
            return null;
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder salt = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            salt.append(SALT_CHARS.charAt(RANDOM.nextInt(SALT_CHARS.length())));
        }
        // The same salt and time go into the signature and into EncodeData, so the receiver can
        // recompute the signature.
        return new EncodeData(sign(params, time, salt.toString(), key), time, salt.toString());
    }

    /** 签名规则(服务端核对用同一规则) */
    public static String sign(Map<String, String> params, String time, String salt, String key) {
        // TreeMap sorts keys in case-sensitive string order, so uppercase keys come first. Keys
        // must be non-null.
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null) {
            sorted.putAll(params);
        }
        // These are put after the caller's params, so timestamp and salt overwrite any param with
        // the same name.
        sorted.put("timestamp", time);
        sorted.put("salt", salt);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        // The key is appended with no separator. For example, params {b=2, a=1}, time "100", salt
        // "xyz" and key "K" produce the string "a=1&b=2&salt=xyz&timestamp=100K". Values are not
        // escaped.
        sb.append(key);
        return md5(sb.toString());
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
                // leading zeros, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
