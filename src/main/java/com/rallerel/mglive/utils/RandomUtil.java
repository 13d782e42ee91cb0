/*
 * Builds a 23-digit name: a 17-digit local timestamp to the millisecond plus a zero-padded 6-digit
 * random number. Two names made in the same millisecond collide only when the random draws are
 * equal. Locale.US keeps the digits ASCII.
 */
package com.rallerel.mglive.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 随机名：上传文件的对象名用
 */
public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** 日期时间(到毫秒)加 6 位随机数，如 "20161214180910123" + "042137" */
    public static String makeDateRamdom() {
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return date + String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }
}
