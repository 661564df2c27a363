/*
 * Supplies outgoing command frames as byte arrays: a set of fixed frames, and one frame built at
 * run time from an integer argument. buildSetLevelFrame derives a level byte, computes a CRC over
 * the frame without its 0x55 0xAA header, and uses hexStringToBytes, which relies on
 * hexDigitValue, to turn the formatted CRC text back into two trailing bytes.
 */
package codec.command;

import app.util.CommandBuilder;

public class CommandBytes {


    /**
     * Fixed frames, each opening with 0x55 0xAA and laid out like the one buildSetLevelFrame
     * assembles.
     */
    public static final byte[] frameSub2Val1 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x02, (byte)0x01, (byte)0x9D, (byte)0x02 };
    public static final byte[] frameSub2Val0 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x02, (byte)0x00, (byte)0x5D, (byte)0xC3 };
    public static final byte[] frameSub3Val1 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x03, (byte)0x01, (byte)0x0D, (byte)0x03 };
    public static final byte[] frameSub3Val2 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x03, (byte)0x02, (byte)0x0C, (byte)0x43 };
    public static final byte[] frameSub13Val1 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x0D, (byte)0x01, (byte)0x6D, (byte)0x07 };
    public static final byte[] frameSub13Val2 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x0D, (byte)0x02, (byte)0x6C, (byte)0x47 };
    public static final byte[] frameSub13Val3 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x0D, (byte)0x03, (byte)0xAC, (byte)0x86 };
    public static final byte[] frameSub13Val4 = { (byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x0D, (byte)0x04, (byte)0x6E, (byte)0xC7 };
    public static final byte[] frameCode24 = { (byte)0x55, (byte)0xAA, (byte)0x05, (byte)0x00, (byte)0x0C, (byte)0x33, (byte)0x02, (byte)0x18, (byte)0x7B, (byte)0xF2 };
    public static final byte[] frameSub4 = { (byte)0x55, (byte)0xAA, (byte)0x05, (byte)0x00, (byte)0x0C, (byte)0x33, (byte)0x02, (byte)0x04, (byte)0xB2, (byte)0xF3 };
    public static final byte[] frameSub8 = { (byte)0x55, (byte)0xAA, (byte)0x05, (byte)0x00, (byte)0x0C, (byte)0x33, (byte)0x02, (byte)0x08, (byte)0xB7, (byte)0xF3 };
    public static final byte[] frameSub128 = { (byte)0x55, (byte)0xAA, (byte)0x05, (byte)0x00, (byte)0x0C, (byte)0x33, (byte)0x02, (byte)0x80, (byte)0xD1, (byte)0xF3 };

    /**
     * Returns the character's position in the uppercase hex alphabet, so 'A' gives 10; any other
     * character, lowercase included, gives -1.
     */
    private static byte hexDigitValue(char ch) {
        String digits = "0123456789ABCDEF";
        return (byte) digits.indexOf(ch);
    }

    public static byte[] buildSetLevelFrame(int mm) {

        // Integer division truncates, so 20 gives 10/5 + 2 = 4 and 12 gives 0 + 2 = 2; from 640
        // upward the level passes 127 and parseByte below throws NumberFormatException.
        int lvl = (mm - 10) / 5 + 2;
        String decimal = "" + lvl;
        byte b = Byte.parseByte(decimal, 10);
        // The CRC input is the frame without the 0x55 0xAA header and without the CRC itself, the
        // same span the response parsers check.
        byte[] payload = new byte[]{(byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x06, b};
        // Zero-padded to at least four hex digits so the conversion yields at least two bytes,
        // high byte first; a CRC of 0x9D2 becomes "09d2" and then 0x09, 0xD2.
        String crcBigEndian = String.format("%04x", CommandBuilder.computeCrc(payload));
        byte[] crcBytes = hexStringToBytes(crcBigEndian);
        return new byte[]{(byte)0x55, (byte)0xAA, (byte)0x06, (byte)0x00, (byte)0x0C, (byte)0x31, (byte)0x02, (byte)0x06, b, crcBytes[0], crcBytes[1]};
    }

    /**
     * Parses pairs of hex characters into bytes; lowercase works because the text is uppercased
     * first, an odd trailing character is dropped, and null or empty input gives null.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] chars = hex.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // High nibble shifted over the low one: "1F" gives 1 << 4 | 15 = 0x1F.
            bytes[i] = (byte)(hexDigitValue(chars[pos]) << 4 | hexDigitValue(chars[pos + 1]));
        }
        return bytes;
    }
}
