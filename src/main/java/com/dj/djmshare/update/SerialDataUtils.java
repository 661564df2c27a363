package com.dj.djmshare.update;

/**
 * 串口数据的十六进制显示
 */
public class SerialDataUtils {

    /** 字节数组转为以空格分隔的大写十六进制, 如 {0x01, 0xAB} -> "01 AB" */
    public static String ByteArrToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
