/*
 * Builds a byte frame that carries a level derived from a vacuum value plus a two-byte checksum.
 * buildCommand has CommandBuilder checksum the body bytes, formats the result as four hex digits
 * and turns those back into two bytes with hexToBytes.
 */
package app.command;

import app.util.CommandBuilder;

public class CommandCodes {

    public static final byte[] unusedBytes1 = {};
    public static final byte[] unusedBytes2 = {};
    public static final byte[] unusedBytes3 = {};
    public static final byte[] unusedBytes4 = {};
    public static final byte[] unusedBytes5 = {};
    public static final byte[] unusedBytes6 = {};
    public static final byte[] unusedBytes7 = {};
    public static final byte[] unusedBytes8 = {};
    public static final byte[] unusedBytes9 = {};
    public static final byte[] unusedBytes10 = {};
    public static final byte[] unusedBytes11 = {};
    public static final byte[] unusedBytes12 = {};

    private static byte charToByte(char i) {
        return (byte) "0123456789ABCDEF".indexOf(i);
    }

    public static byte[] buildCommand(int vacuum) {
        // Integer division truncates, so vacuum 20 gives 10/5+2 = 4, and so does 24. A result
        // outside the byte range makes parseByte throw.
        byte level = Byte.parseByte("" + (((vacuum - 10) / 5) + 2), 10);
        // The checksum covers every frame byte between the two leading bytes and the checksum
        // itself. %04X pads to four digits, so 0x1F becomes "001F" and then {0x00, 0x1F}, high
        // byte first.
        byte[] checksum = hexToBytes(String.format("%04X", (CommandBuilder.checksum(new byte[]{0x06, 0x00, 0x0C, 0x31, 0x02, 0x06, level}))));
        byte[] frame = {0x55, (byte) 0xAA, 0x06, 0x00, 0x0C, 0x31, 0x02, 0x06, level, checksum[0], checksum[1]};
        return frame;
    }

    /**
     * Null or empty text returns null. With an odd length the last character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;

        if (hex != null && !hex.equals("")) {
            hex = hex.toUpperCase();

            int length = hex.length() / 2;
            char[] hexCharArray = hex.toCharArray();
            bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // Each pair of digits forms one byte, with the first digit shifted left four bits.
                // The text is uppercased first because charToByte only finds uppercase letters and
                // returns -1 for anything else.
                bytes[i] = (byte) ((charToByte(hexCharArray[2 * i]) << 4) | charToByte(hexCharArray[2 * i + 1]));
            }
        }
        return bytes;
    }

}
