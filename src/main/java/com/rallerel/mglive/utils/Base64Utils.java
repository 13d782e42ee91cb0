/*
 * Decodes Base64 text with Android's Base64 in DEFAULT mode after cutting off any data-URL prefix.
 */
package com.rallerel.mglive.utils;

import android.util.Base64;

/**
 * Base64 编解码(验证码图片等)
 */
public class Base64Utils {

    /** 解码，允许带 "data:image/...;base64," 前缀 */
    public static byte[] decode(String str) {
        // Null gives an empty array rather than an exception.
        if (str == null) {
            return new byte[0];
        }
        int comma = str.indexOf("base64,");
        if (comma >= 0) {
            // Skips the 7 characters of "base64,", so "data:image/png;base64,xyz" becomes "xyz".
            str = str.substring(comma + 7);
        }
        return Base64.decode(str, Base64.DEFAULT);
    }
}
