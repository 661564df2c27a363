/*
 * Holds the address and data of one incoming frame, and splits raw hex into them for a listener.
 */
package protocol;

import app.util.PacketUtil;

/**
 * One frame of the 55 AA protocol: 55 AA, length, 00, device, command, count, address byte, data
 * bytes, CRC16. The address and the data are kept as the frame's hex text; each screen reads the
 * data of an address as hex or decimal as that field needs.
 */
public class DataFrame {

    private final String address;
    private final String content;

    public DataFrame(String address, String content) {
        this.address = address;
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    /**
     * Hands the frame in hex text to the listener; a frame whose length byte or CRC does not
     * match is dropped.
     */
    public static void parse(String hex, BleDataListener listener) {
        hex = hex.replace(" ", "");
        // Below 16 chars there is no address byte at 14..16; this check runs before isValidPacket.
        if (hex.length() < 16 || !PacketUtil.isValidPacket(hex)) {
            return;
        }
        // For 55AA 06 00 02 31 01 05 03 plus its CRC, the address is "05" and the content "03"; a
        // frame with no data bytes gives empty content. The listener runs on the caller's thread.
        listener.onDataReceived(new DataFrame(hex.substring(14, 16), hex.substring(16, hex.length() - 4)));
    }
}
