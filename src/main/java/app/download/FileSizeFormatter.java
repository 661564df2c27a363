/*
 * Picks the largest unit that keeps the value below 1024, so 1572864 becomes "1.5MB".
 */
package app.download;

import java.util.Locale;

/**
 * 文件大小与下载速度的显示文字，例如 1536 显示为 "1.5KB"
 */
public class FileSizeFormatter {

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps a dot as the decimal mark whatever the device language.
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * 每秒下载的字节数，调用处再加上 "/s"
     */
    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond);
    }
}
