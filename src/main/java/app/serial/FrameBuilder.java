/*
 * Builds an 11-byte serial command frame carrying one depth byte, wrapped in a 55 AA header and a
 * trailing CRC.
 */
package app.serial;

import app.util.CommandBuilder;

public class FrameBuilder {
    public static byte[] buildFrame(int depth) {
        byte[] frame = new byte[7];
        frame[0] = 6;
        frame[1] = 0;
        frame[2] = 0x61;
        frame[3] = 0x32;
        frame[4] = 2;
        frame[5] = 4;
        frame[6] = (byte) depth;
        // The CRC covers the seven bytes after the header and is appended high byte first; depth
        // keeps only its low 8 bits.
        String crc = String.format("%04x", CommandBuilder.crc(frame));
        return new byte[]{0x55, (byte) 0xAA, 6, 0, 0x61, 0x32, 2, 4, (byte) depth,
                (byte) Integer.parseInt(crc.substring(0, 2), 16),
                (byte) Integer.parseInt(crc.substring(2, 4), 16)};
    }
}
