/*
 * Holds prebuilt command frames as constants, each built once at class load from a spaced hex
 * payload; the leading byte counts the bytes after it, and each name echoes the bytes that follow
 * 06 00 02 or 05 00 02.
 */
package protocol2;

import app.util.PacketUtil;

public class ProtocolCommand {
    // 预先组好的指令帧，名称取自载荷字节
    public static final String CMD_31_02_02_01 = PacketUtil.buildPacket("06 00 02 31 02 02 01");
    /**
     * The frame dispatcher also compares incoming frames against this constant, exactly, after
     * removing its spaces.
     */
    public static final String CMD_31_01_02_01 = PacketUtil.buildPacket("06 00 02 31 01 02 01");
    public static final String CMD_31_02_02_00 = PacketUtil.buildPacket("06 00 02 31 02 02 00");
    public static final String CMD_31_01_02_00 = PacketUtil.buildPacket("06 00 02 31 01 02 00");
    public static final String CMD_31_02_2A_00 = PacketUtil.buildPacket("06 00 02 31 02 2A 00");
    public static final String CMD_31_02_34_01 = PacketUtil.buildPacket("06 00 02 31 02 34 01");
    public static final String CMD_31_02_34_00 = PacketUtil.buildPacket("06 00 02 31 02 34 00");
    /**
     * Leading byte 05 counts five following bytes, one fewer than the other commands, which carry
     * a trailing value byte.
     */
    public static final String CMD_33_02_18 = PacketUtil.buildPacket("05 00 02 33 02 18");
    public static final String CMD_31_02_16_00 = PacketUtil.buildPacket("06 00 02 31 02 16 00");
    public static final String CMD_31_02_16_01 = PacketUtil.buildPacket("06 00 02 31 02 16 01");

}
