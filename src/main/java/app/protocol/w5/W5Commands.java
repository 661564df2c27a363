/*
 * Prebuilt command frames for the W5 device, each produced once at class load by passing a
 * space-separated hex body to PacketUtil.buildPacket. W5FrameParser compares incoming frames
 * against several of these constants, ignoring case, so a frame must equal the built packet for
 * that branch to fire. The first byte of each body equals the number of bytes after it: 06 before
 * six bytes, 05 before five.
 */
package app.protocol.w5;

import app.util.PacketUtil;

/**
 * W5 业务指令常量定义
 */
public class W5Commands {

    // 启动
    public static final String CMD_START_32 = PacketUtil.buildPacket("06 00 61 32 01 01 01");
    // 停止
    public static final String CMD_STOP_32 = PacketUtil.buildPacket("06 00 61 32 01 01 00");

    // 启动
    public static final String CMD_START = PacketUtil.buildPacket("06 00 61 33 01 01 01");
    // 停止
    public static final String CMD_STOP = PacketUtil.buildPacket("06 00 61 33 01 01 00");
    // 查询
    public static final String CMD_QUERY = PacketUtil.buildPacket("05 00 61 33 02 01");


    // 开启模式2
    public static final String CMD_MODE2_ON = PacketUtil.buildPacket("06 00 61 32 02 01 01");
    // 关闭模式2
    public static final String CMD_MODE2_OFF = PacketUtil.buildPacket("06 00 61 32 02 01 00");

    // 61 32 02 04 / 02 05 指令，末字节为数值
    public static final String CMD_MODE2_04_01 = PacketUtil.buildPacket("06 00 61 32 02 04 01");
    /**
     * Same body as CMD_MODE2_04_01 apart from the last byte; each constant's suffix repeats that
     * byte in hex.
     */
    public static final String CMD_MODE2_04_03 = PacketUtil.buildPacket("06 00 61 32 02 04 03");
    public static final String CMD_MODE2_04_06 = PacketUtil.buildPacket("06 00 61 32 02 04 06");
    public static final String CMD_MODE2_04_08 = PacketUtil.buildPacket("06 00 61 32 02 04 08");
    /**
     * The 05 series uses last bytes 00, 01, 04, 07 and 0A, the last being ten in decimal.
     */
    public static final String CMD_MODE2_05_00 = PacketUtil.buildPacket("06 00 61 32 02 05 00");
    public static final String CMD_MODE2_05_01 = PacketUtil.buildPacket("06 00 61 32 02 05 01");
    public static final String CMD_MODE2_05_04 = PacketUtil.buildPacket("06 00 61 32 02 05 04");
    public static final String CMD_MODE2_05_07 = PacketUtil.buildPacket("06 00 61 32 02 05 07");
    public static final String CMD_MODE2_05_0A = PacketUtil.buildPacket("06 00 61 32 02 05 0A");

    // 61 33 02 xx 指令
    public static final String CMD_QUERY_02 = PacketUtil.buildPacket("05 00 61 33 02 02");
    /**
     * Queries carry one byte fewer than the 06 commands, so their leading count is 05.
     */
    public static final String CMD_QUERY_04 = PacketUtil.buildPacket("05 00 61 33 02 04");
    public static final String CMD_QUERY_05 = PacketUtil.buildPacket("05 00 61 33 02 05");
    public static final String CMD_QUERY_0B = PacketUtil.buildPacket("05 00 61 33 02 0B");
    public static final String CMD_QUERY_07 = PacketUtil.buildPacket("05 00 61 33 02 07");

    /**
     * The light commands come in pairs that differ only in the 66 or 33 group byte; W5FrameParser
     * treats either on-frame of a pair as the same event.
     */
    public static final String CMD_LIGHT_0A_ON_66 = PacketUtil.buildPacket("06 00 61 66 01 0A 01");
    public static final String CMD_LIGHT_0A_OFF_66 = PacketUtil.buildPacket("06 00 61 66 01 0A 00");

    public static final String CMD_LIGHT_0A_ON_33 = PacketUtil.buildPacket("06 00 61 33 01 0A 01");
    public static final String CMD_LIGHT_0A_OFF_33 = PacketUtil.buildPacket("06 00 61 33 01 0A 00");

    /**
     * Differs from the 0A pair only in the sixth byte, FF; W5FrameParser maps these on-frames to a
     * separate message code.
     */
    public static final String CMD_LIGHT_FF_ON_66 = PacketUtil.buildPacket("06 00 61 66 01 FF 01");
    public static final String CMD_LIGHT_FF_OFF_66 = PacketUtil.buildPacket("06 00 61 66 01 FF 00");

    public static final String CMD_LIGHT_FF_ON_33 = PacketUtil.buildPacket("06 00 61 33 01 FF 01");
    public static final String CMD_LIGHT_FF_OFF_33 = PacketUtil.buildPacket("06 00 61 33 01 FF 00");
}
