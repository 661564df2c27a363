/*
 * Hands a byte array to HexUtils.bytesToHex and returns its text unchanged.
 */
package com.dj.djmshare.update;

import app.util.HexUtils;

/**
 * Bytes as hex text for logs and frame checks: each byte in upper case followed by a space.
 */
public class SerialDataUtils {

    public static String ByteArrToHex(byte[] data) {
        return HexUtils.bytesToHex(data);
    }
}
