/*
 * Defines the device command packets as constant strings, each built once during class
 * initialization by PacketUtil.buildPacket from a space-separated list of hex bytes.
 * ProtocolParser removes the spaces from several of them and compares the result with received
 * text, so such a packet is recognized only when it equals one of these exactly.
 */
package app.protocol2;

import app.util.PacketUtil;

public class ProtocolCommands {
    /**
     * Each name repeats the final bytes of its argument; if buildPacket throws for any entry,
     * initializing the whole class fails.
     */
    public static final String CMD_31_02_02_01 = PacketUtil.buildPacket("06 00 0B 31 02 02 01");
    public static final String CMD_31_01_02_01 = PacketUtil.buildPacket("06 00 0B 31 01 02 01");
    public static final String CMD_31_02_02_00 = PacketUtil.buildPacket("06 00 0B 31 02 02 00");
    public static final String CMD_31_01_02_00 = PacketUtil.buildPacket("06 00 0B 31 01 02 00");
    public static final String CMD_31_02_05_01 = PacketUtil.buildPacket("06 00 0B 31 02 05 01");
    public static final String CMD_31_02_05_00 = PacketUtil.buildPacket("06 00 0B 31 02 05 00");
    public static final String CMD_33_01_50 = PacketUtil.buildPacket("05 00 0B 33 01 50");


    public static final String CMD_33_01_51 = PacketUtil.buildPacket("05 00 0B 33 01 51");


    public static final String CMD_33_02_52 = PacketUtil.buildPacket("05 00 0B 33 02 52");


    public static final String CMD_33_01_52_01 = PacketUtil.buildPacket("06 00 0B 33 01 52 01");
    public static final String CMD_33_01_52_00 = PacketUtil.buildPacket("06 00 0B 33 01 52 00");

    public static final String CMD_33_02_53 = PacketUtil.buildPacket("05 00 0B 33 02 53");

    public static final String CMD_33_02_54 = PacketUtil.buildPacket("05 00 0B 33 02 54");
    public static final String CMD_33_02_55 = PacketUtil.buildPacket("05 00 0B 33 02 55");


    public static final String CMD_33_02_56 = PacketUtil.buildPacket("05 00 0B 33 02 56");

    public static final String CMD_31_02_AA = PacketUtil.buildPacket("05 00 0B 31 02 AA");

}
