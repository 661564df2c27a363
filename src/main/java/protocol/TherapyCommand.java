/*
 * Keeps the X03 / K3Pro screen's command frames as string constants, each built once by
 * PacketUtil.buildPacket; ResponseParser reads the replies.
 */
package protocol;

import app.util.PacketUtil;

/**
 * Command packets of the X03 / K3Pro therapy screen. They follow the K3 family frame: 55AA, the
 * length byte, device address 00 0C, 31 to set or 33 to query, 02 for the app side, the register
 * and its value, then the CRC. Register 02 runs (01) or stops (00) the work, 03 picks the project
 * and 0D the flow level; the device answers a set with the same frame carrying 01 for its side.
 */
public class TherapyCommand {

    /**
     * The first byte counts the bytes after it: 06 for 00 0C 31 02 02 01. The reply to START has
     * side 01, giving body 000C31010201, which ResponseParser matches.
     */
    public static final String START = PacketUtil.buildPacket("06 00 0C 31 02 02 01");
    public static final String STOP = PacketUtil.buildPacket("06 00 0C 31 02 02 00");

    public static final String NURSE = PacketUtil.buildPacket("06 00 0C 31 02 03 01");
    public static final String DISINFECT = PacketUtil.buildPacket("06 00 0C 31 02 03 02");
    /** The project of a consumable-handling order (consumable_number_handle "2"). */
    public static final String CONSUMABLE = PacketUtil.buildPacket("06 00 0C 31 02 03 03");

    /**
     * Flow levels 1 to 4 are the value bytes 01 to 04 of register 0D.
     */
    public static final String FLOW_1 = PacketUtil.buildPacket("06 00 0C 31 02 0D 01");
    public static final String FLOW_2 = PacketUtil.buildPacket("06 00 0C 31 02 0D 02");
    public static final String FLOW_3 = PacketUtil.buildPacket("06 00 0C 31 02 0D 03");
    public static final String FLOW_4 = PacketUtil.buildPacket("06 00 0C 31 02 0D 04");

    /** Queries sent after connecting: software version, water bottle state, device state. */
    public static final String CONNECT_INIT_1 = PacketUtil.buildPacket("05 00 0C 33 02 18");
    /**
     * Register 04 is the water bottle; ResponseParser handles its replies 000C33010401 and
     * 000C33010400.
     */
    public static final String CONNECT_INIT_2 = PacketUtil.buildPacket("05 00 0C 33 02 04");
    public static final String CONNECT_INIT_3 = PacketUtil.buildPacket("05 00 0C 33 02 08");
}
