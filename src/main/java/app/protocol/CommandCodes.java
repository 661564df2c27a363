/*
 * Holds fixed outgoing command frames, each built once from a spaced hex byte string when the
 * class loads. ReplyParser also takes the B on, B off and stop-and-clear frames, strips their
 * spaces, and compares them with whole received frames in its merged-frame path.
 */
package app.protocol;

import app.util.PacketUtil;

// ==================== 预组装的命令帧（由 PacketUtil.buildPacket 组装） ====================
public class CommandCodes {
    public static final String VERSION_QUERY_CMD = PacketUtil.buildPacket("05 00 03 33 02 18");
    public static final String WORK_TIME_QUERY_CMD = PacketUtil.buildPacket("05 00 03 33 02 15");
    public static final String STATUS_A_ON_CMD = PacketUtil.buildPacket("06 00 03 32 02 01 01");
    public static final String STATUS_B_ON_CMD = PacketUtil.buildPacket("06 00 03 32 01 01 01");
    public static final String STATUS_A_OFF_CMD = PacketUtil.buildPacket("06 00 03 32 02 01 00");
    public static final String STATUS_B_OFF_CMD = PacketUtil.buildPacket("06 00 03 32 01 01 00");
    public static final String STOP_AND_CLEAR_CMD = PacketUtil.buildPacket("05 00 03 33 01 11");
    public static final String TEMPERATURES_QUERY_CMD = PacketUtil.buildPacket("05 00 03 33 02 09");
}
