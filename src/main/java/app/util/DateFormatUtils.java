/*
 * Turns millisecond timestamps into date strings and second counts into clock-style durations;
 * every method is static and keeps no state between calls.
 */
package app.util;

import java.text.SimpleDateFormat;

/**
 * 日期格式化
 */
public class DateFormatUtils {
    public static String formatChineseDate(long timeStamp){
     // The long is boxed and passed to Format.format(Object), which DateFormat reads as epoch
     // milliseconds in the device's default time zone. A fresh formatter per call means no
     // instance is shared between threads.
     return    new SimpleDateFormat("yyyy年MM月dd日").format(timeStamp);

    }

    /**
     * 将日期 转为yyyy.MM.dd 格式
     *
     * @param timeStamp 毫秒时间戳
     * @return yyyy.MM.dd
     */
    public static String formatDate(long timeStamp) {
        return new SimpleDateFormat("yyyy.MM.dd").format(timeStamp);

    }

    /**
     * 将日期 转为yyyy.MM.dd HH:mm:ss格式
     * @param dateTimeInMillis  毫秒时间戳
     * @return yyyy.MM.dd HH:mm:ss
     */
    public static String formatDateTime(long dateTimeInMillis) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(dateTimeInMillis);

    }

    // 秒数转为 HH:mm:ss
    public static String formatDurationHms(long seconds){
        // Hours are neither wrapped at 24 nor capped: 3725 gives 62 total minutes, so 01:02:05,
        // and 90000 gives 25:00:00.
        long totalMinutes = seconds / 60;
        return String.format("%02d", totalMinutes / 60) + ":" + String.format("%02d", totalMinutes % 60) + ":"
                + String.format("%02d", seconds % 60);
    }

    // 秒数转为 mm:ss
    public static String formatDurationMs(long seconds){
        // Minutes are taken modulo 60, so whole hours drop out: 3725 gives 02:05.
        return String.format("%02d", seconds / 60 % 60) + ":" + String.format("%02d", seconds % 60);
    }

}
