/*
 * Converts between byte values and uppercase hex text, two digits per byte, and parses hex into
 * int or long.
 */
package app.util;

public class HexUtils {
    public static String toHexByte(Byte b) {
        // Formatting a Byte with %x treats it as unsigned, so -1 becomes FF rather than a negative
        // value.
        return String.format("%02x", b).toUpperCase();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is followed by a space, so the result ends in one: {0x0A, 0xBC} gives "0A
            // BC ".
            sb.append(toHexByte(b)).append(" ");
        }
        return sb.toString();
    }

    public static byte hexToByte(String hex){
        // Two-digit values above 7F wrap when cast, so "BC" (188) becomes -68.
        return (byte)Integer.parseInt(hex,16);
    }

    public static byte[] hexToBytes(String hex){
        int m = 0, n = 0;
        int byteLen = hex.length();
        // Odd-length input gets a leading zero so digits pair from the right: "ABC" becomes "0ABC"
        // and yields {0x0A, 0xBC}.
        if(getParity(byteLen) == 1){
            byteLen = (byteLen + 1) / 2;
            hex = "0" + hex;
        } else {
            byteLen = byteLen / 2;
        }
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            // The two substrings join the characters at positions 2i and 2i+1; a non-hex character
            // throws NumberFormatException.
            ret[i] = hexToByte(hex.substring(i * 2, m) + hex.substring(m, n));
        }
        return ret;
    }

    public static int hexToInt(String hex){
        return Integer.parseInt(hex,16);
    }

    public static long hexToLong(String hex){return Long.parseLong(hex,16);}
    public static int getParity(int n) {
        // Returns 1 for odd n and 0 for even n, negatives included.
        return n & 1;
    }
}
