/*
 * Holds ready-made frames that PacketUtil.buildPacket builds once, when the class loads, from
 * space-separated hex bytes. FrameParser removes the spaces from stopFlagA and stopFlagC and
 * compares whole incoming frames with them. Each start/stop pair differs only in its fifth byte,
 * 02 against 01. The pairs differ from each other in their last two bytes.
 */
package app.protocol5;

import app.util.PacketUtil;

/**
 * 协议命令，均为由 {@link PacketUtil#buildPacket(String)} 构建的完整数据帧。
 */
public class ProtocolCommands {

    /** 启动标记A */
    public static final String startFlagA = PacketUtil.buildPacket("06 00 02 31 02 02 01");
    /** 终止标记A */
    public static final String stopFlagA = PacketUtil.buildPacket("06 00 02 31 01 02 01");
    /** 启动标记B */
    public static final String startFlagB = PacketUtil.buildPacket("06 00 02 31 02 02 00");
    /** 终止标记B */
    public static final String stopFlagB = PacketUtil.buildPacket("06 00 02 31 01 02 00");
    /** 启动标记C */
    public static final String startFlagC = PacketUtil.buildPacket("06 00 02 31 02 04 01");
    /** 终止标记C */
    public static final String stopFlagC = PacketUtil.buildPacket("06 00 02 31 01 04 01");
    /** 启动标记D */
    public static final String startFlagD = PacketUtil.buildPacket("06 00 02 31 02 04 00");
    /** 终止标记D */
    public static final String stopFlagD = PacketUtil.buildPacket("06 00 02 31 01 04 00");
    /**
     * The first byte here, 05, equals the number of bytes after it, as 06 does in the flag frames.
     */
    public static final String queryStatus = PacketUtil.buildPacket("05 00 02 33 02 18");
    public static final String queryVersion = PacketUtil.buildPacket("05 00 0C 31 02 AA");
}
