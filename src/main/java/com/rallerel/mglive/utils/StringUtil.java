/*
 * Null-safe string helpers: an emptiness test that also treats the text "null" as empty, colour
 * parsing that falls back to transparent, and counts shortened with 万 and 亿.
 */
package com.rallerel.mglive.utils;

import android.graphics.Color;

import java.text.DecimalFormat;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNullorEmpty(String str) {
        // Blank or whitespace-only text counts as empty, and so does the exact text "null". The
        // text " null " with spaces does not, because trim only feeds the length test.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * "#RRGGBB"、"#AARRGGBB" 或不带 # 的颜色值转成颜色，无法解析时为透明
     */
    public static int HextoColor(String color) {
        if (isNullorEmpty(color)) {
            return Color.TRANSPARENT;
        }
        String c = color.trim();
        if (!c.startsWith("#")) {
            // A bare "ff0000" becomes "#ff0000". Text such as "red" becomes "#red", fails to parse
            // and gives transparent.
            c = "#" + c;
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * 数量格式化：一万以上显示为 "1.2万"，一亿以上显示为 "1.2亿"
     */
    public static String getFormatNum(String num) {
        if (isNullorEmpty(num)) {
            return "0";
        }
        try {
            return getFormatNum(Long.parseLong(num.trim()));
        } catch (NumberFormatException e) {
            // Non-numeric text, including decimals like "1.5", is returned unchanged.
            return num;
        }
    }

    public static String getFormatNum(long num) {
        // Example: 12345 gives 1.2345, shown as "1.2万". 99999 rounds to "10万" because "0.#" keeps
        // one decimal. 150000000 gives "1.5亿". Values below 10000, negatives included, are printed
        // as they are.
        DecimalFormat df = new DecimalFormat("0.#");
        if (num >= 100000000L) {
            return df.format(num / 100000000.0) + "亿";
        }
        if (num >= 10000L) {
            return df.format(num / 10000.0) + "万";
        }
        return String.valueOf(num);
    }
}
