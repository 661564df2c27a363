/*
 * Formats counts for commands and display: %08X pads to eight upper-case hex digits (255 gives
 * 000000FF), and null or empty count text becomes "0".
 */
package app.util;

import android.text.TextUtils;

/**
 * 计数与频率的文本: 频率写入指令时为 8 位十六进制, 存下的次数为空时显示 0;
 * 收到的数据转为无空格的十六进制串。
 */
public class CountFormatter {

    public static String format(int value) {
        return String.format("%08X", value);
    }

    public static String format(String count) {
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    public static String decode(byte[] data) {
        return HexUtils.bytesToHex(data).replace(" ", "");
    }
}
