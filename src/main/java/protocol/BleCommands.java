/*
 * Holds the A1 screen's prebuilt command frames as constants, each built once at class load
 * through PacketUtil.buildPacket.
 */
package protocol;

import app.util.PacketUtil;

/**
 * Command frames of the A1 screen (DjmA1PhyFragment): the timing handle answers at address 02, the
 * count handle at address 12, in the same frame family as the A2 (device.command.CommandCodes).
 */
public class BleCommands {
    /** 查询软件版本号 */
    public static final String initCommand = PacketUtil.buildPacket("05 00 02 33 02 18");
    /** 计时：开始 / 停止 */
    public static final String powerStartCommand = PacketUtil.buildPacket("06 00 02 31 02 02 01");
    /**
     * The first byte counts the bytes after it: 06 for 00 02 31 02 02 00. This frame stops the
     * timing handle and differs from the start frame only in its last byte.
     */
    public static final String idleCommand = PacketUtil.buildPacket("06 00 02 31 02 02 00");
    /** 计时：查询能量档位、工作模式 */
    public static final String powerInitCommand = PacketUtil.buildPacket("05 00 02 33 02 17");
    /**
     * Queries register 90 of the timing handle.
     */
    public static final String powerSyncCommand = PacketUtil.buildPacket("05 00 02 33 02 90");
    /** 计次：开始 / 停止 */
    public static final String energyStartCommand = PacketUtil.buildPacket("06 00 12 31 02 02 01");
    /**
     * Stops the count handle at address 12.
     */
    public static final String stopCommand = PacketUtil.buildPacket("06 00 12 31 02 02 00");
    /** 计次：查询功率、工作模式 */
    public static final String vacuoInitCommand = PacketUtil.buildPacket("05 00 12 33 02 17");
    public static final String vacuoSyncCommand = PacketUtil.buildPacket("05 00 12 33 02 90");
    /** 计次：程序 0 / 1 / 2 */
    public static final String programZero = PacketUtil.buildPacket("06 00 12 32 02 90 01");
    /**
     * Program values run one above the program number: program 1 sends 02.
     */
    public static final String programOne = PacketUtil.buildPacket("06 00 12 32 02 90 02");
    public static final String programTwo = PacketUtil.buildPacket("06 00 12 32 02 90 03");
    /** 关机 */
    public static final String closeCommand = PacketUtil.buildPacket("06 00 02 31 02 16 00");
}
