/*
 * Builds byte frames for the dial level and for the answers to device reports, plus time helpers.
 * Every one-value frame goes through frame(), which appends the value as one hex byte.
 */
package protocol;

import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;

/**
 * Frames with a value and the formatters of the 55 AA screens (xdy, k13, k16_u, k21, m2, y2, dkm1,
 * zyfsy): 55 AA, length, 00, device 02, 31 to set or 32 to answer a report, 02 for the app side,
 * address, value, CRC16 (the frame family of H14 and x04old). Address 05 sets the output level, as
 * those screens send "31 02 05" + level; the device reports its level at 1D and an error at 19 and
 * is answered with the same address and value.
 */
public class CommandUtil {

    private static byte[] frame(String head, int value) {
        // Masks to the low byte so the value always gives two hex digits: 300 becomes 2C, and -1
        // becomes FF.
        return CommandBuilder.hexStringToBytes(head + String.format("%02X", value & 0xFF));
    }

    /** Sets the output level (power / temperature of the dial). */
    public static byte[] buildCommand(int value) {
        return frame("06 00 02 31 02 05", value);
    }

    /** Answers the device's level report (address 1D). */
    public static byte[] buildLevelReply(int level) {
        return frame("06 00 02 32 02 1D", level);
    }

    /** Answers the device's error report (address 19). */
    public static byte[] buildErrorReply(int code) {
        return frame("06 00 02 32 02 19", code);
    }

    /** Writes the remaining time (address 80) as hours, minutes, seconds to device 09. */
    public static byte[] buildTimeFrame(int hour, int minute, int second) {
        // Unlike frame(), these values are not masked, so each must be 0 to 255 to stay two
        // digits.
        return CommandBuilder.hexStringToBytes(String.format("08 00 09 31 02 80 %02X %02X %02X", hour, minute, second));
    }

    /** Seconds as mm:ss. */
    public static String formatTime(long seconds) {
        return DateFormatUtils.formatDurationMs(seconds);
    }

    public static String toHexString(byte[] data) {
        return HexUtils.bytesToHex(data);
    }
}
