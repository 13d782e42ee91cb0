/*
 * Reads the app's distribution channel from the installed APK by scanning its zip entries for a
 * name containing META-INF/channel_, then caches the result in static fields so later calls skip
 * the scan.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Channel包获取
 */
public class ChannelUtil {
	public static boolean isFirstChannel = false; // 渠道名后缀为_first
	/**
	 * Stays null until the first getChannel call. After that it is never null, because a default
	 * is stored when no matching entry is found.
	 */
	private static String channel = null;

	/**
	 * 获取安装包渠道号
	 */
	public static String getChannel(Context context) {
		if (channel != null) {
			return channel;
		}
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// channel 条目名包含 META-INF/channel_
				if (entryName.contains("META-INF/channel_")) {
					// Example: the entry META-INF/channel_abc_first gives abc_first here, then abc
					// below with isFirstChannel set to true.
					channel = entryName.replace("META-INF/channel_", "");
					if (channel.endsWith("_first")) {
						channel = channel.replace("_first", "");
						isFirstChannel = true;
					}
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (null == channel || channel.length() <= 0) {
			channel = "mglive"; // 提供一个默认的渠道号
		}
		return channel;
	}

}
