/*
 * Keeps the D1 screen's command frames as string constants, each built once by
 * PacketUtil.buildPacket from a length byte and the frame body.
 */
package protocol;

import app.util.PacketUtil;

/**
 * Command packets of the D1 therapy screen (DjmD1PhyFragment). The water handle answers at
 * address 00 0C in the K3 family frame (register 02 runs or stops, 03 picks the project, 0D the
 * flow level, as protocol.TherapyCommand); the RF handle answers at 00 11 (register 02 runs or
 * stops its output, 09 reads its temperature).
 */
public class Command {

    /**
     * The water handle's start and stop carry the same bytes as TherapyCommand.START and STOP, so
     * their replies take the same body form.
     */
    public static final String CMD_START = PacketUtil.buildPacket("06 00 0C 31 02 02 01");
    public static final String CMD_STOP = PacketUtil.buildPacket("06 00 0C 31 02 02 00");

    /** 项目：Quantum（护理）、清洁消毒、X05 的组合项目 */
    public static final String CMD_MODE_QUANTUM = PacketUtil.buildPacket("06 00 0C 31 02 03 01");
    public static final String CMD_MODE_CLEANSE = PacketUtil.buildPacket("06 00 0C 31 02 03 02");
    public static final String CMD_MODE_COMBINED = PacketUtil.buildPacket("06 00 0C 31 02 03 03");
    /** 选定项目后读回项目，设备以回复确认 */
    public static final String CMD_MODE_APPLY = PacketUtil.buildPacket("05 00 0C 33 02 03");

    /**
     * Flow levels 1 to 4 are the value bytes 01 to 04 of register 0D.
     */
    public static final String CMD_LEVEL_1 = PacketUtil.buildPacket("06 00 0C 31 02 0D 01");
    public static final String CMD_LEVEL_2 = PacketUtil.buildPacket("06 00 0C 31 02 0D 02");
    public static final String CMD_LEVEL_3 = PacketUtil.buildPacket("06 00 0C 31 02 0D 03");
    public static final String CMD_LEVEL_4 = PacketUtil.buildPacket("06 00 0C 31 02 0D 04");

    /** RF 手柄：选用（读温度）、开始输出、停止输出 */
    public static final String CMD_MODE_RF = PacketUtil.buildPacket("05 00 11 33 02 09");
    /**
     * RF start and stop output both go to the RF handle at 00 11; the water handle has its own
     * stop at 00 0C.
     */
    public static final String CMD_RF_START = PacketUtil.buildPacket("06 00 11 31 02 02 01");
    public static final String CMD_STOP_OUTPUT = PacketUtil.buildPacket("06 00 11 31 02 02 00");

    /** 连接后查询软件版本号 */
    public static final String CMD_QUERY_STATUS = PacketUtil.buildPacket("05 00 0C 33 02 18");
}
