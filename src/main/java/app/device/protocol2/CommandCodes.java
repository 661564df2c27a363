package app.device.protocol2;

import app.util.PacketUtil;

/**
 * Protocol 2 命令码定义
 * 包含各命令的十六进制字符串
 */
public class CommandCodes {

    /**
     * 开始基础命令
     * Payload: 06 00 02 31 01 02 01
     */
    public static final String commandStartBasic = PacketUtil.buildPacket("06 00 02 31 01 02 01");

    /**
     * 停止基础命令
     * Payload: 06 00 02 31 01 02 00
     */
    public static final String commandStopBasic = PacketUtil.buildPacket("06 00 02 31 01 02 00");

    /**
     * 开始高级命令
     * Payload: 06 00 02 31 02 02 01
     */
    public static final String commandStartAdvanced = PacketUtil.buildPacket("06 00 02 31 02 02 01");

    /**
     * 停止高级命令
     * Payload: 06 00 02 31 02 02 00
     */
    public static final String commandStopAdvanced = PacketUtil.buildPacket("06 00 02 31 02 02 00");

    /**
     * 查询命令
     * Payload: 05 00 02 33 02 18
     */
    public static final String commandQuery = PacketUtil.buildPacket("05 00 02 33 02 18");
}
