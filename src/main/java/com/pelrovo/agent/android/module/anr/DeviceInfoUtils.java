/*
 * Measures external storage, the data partition and RAM for a report. Storage comes from StatFs
 * (block count times block size), and memory from scanning /proc/meminfo for one key. Every
 * failure path returns 0, and external storage also gives 0 unless it is mounted, so callers can
 * read 0 as unknown.
 */
package com.pelrovo.agent.android.module.anr;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Sizes of the device for an ANR report, in bytes; 0 when unknown.
 */
public class DeviceInfoUtils {

    public static long getSDAvailableSize() {
        // The external directory is measured only when its state is MEDIA_MOUNTED; any other state
        // gives 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return available(Environment.getExternalStorageDirectory());
    }

    public static long getSDTatalSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return total(Environment.getExternalStorageDirectory());
    }

    /**
     * Rom here means the internal data partition from Environment.getDataDirectory.
     */
    public static long getRomAvailableSize() {
        return available(Environment.getDataDirectory());
    }

    public static long getRomTotalSize() {
        return total(Environment.getDataDirectory());
    }

    public static long getFreeMemory() {
        return meminfo("MemFree:");
    }

    public static long getTotalMemory() {
        return meminfo("MemTotal:");
    }

    private static long available(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            // Usable blocks times block size: for example, 1000 blocks of 4096 bytes give 4096000.
            // A StatFs error, such as a bad path, becomes 0.
            return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long total(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            // Works like available but counts all blocks, free or not.
            return fs.getBlockCountLong() * fs.getBlockSizeLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A line of /proc/meminfo ("MemTotal:  1234 kB") in bytes. */
    private static long meminfo(String key) {
        // try-with-resources closes the reader on every path, including the early return inside
        // the loop.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                // The key keeps its colon, so it cannot match a longer name that merely shares its
                // prefix.
                if (line.startsWith(key)) {
                    // Worked case: "MemTotal:  1234 kB" leaves "1234 kB" after the key and trim,
                    // splits to ["1234", "kB"], and gives 1234 * 1024 = 1263616 bytes. A number
                    // that fails to parse is caught and gives 0.
                    String[] parts = line.substring(key.length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]) * 1024;
                }
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        // Reached when no line starts with the key.
        return 0;
    }
}
