package app.device.protocol;

import app.util.PacketUtil;

/**
 * 设备通讯命令定义
 */
public class DeviceCommands {
    /**
     * 修改方式一命令
     */
    public static final String modeSetOneCommand = PacketUtil.buildPacket("06 00 A7 31 02 01 01");
    /**
     * 查询状态命令
     */
    public static final String statusQueryCommand = PacketUtil.buildPacket("05 00 A7 31 02 02");
    /**
     * 打开方式二命令
     */
    public static final String modeSetTwoOnCommand = PacketUtil.buildPacket("06 00 A7 32 02 09 01");
    /**
     * 打开方式一命令
     */
    public static final String modeSetOneOnCommand = PacketUtil.buildPacket("06 00 A7 32 01 09 01");
    /**
     * 关闭方式二命令
     */
    public static final String modeSetTwoOffCommand = PacketUtil.buildPacket("06 00 A7 32 02 09 00");
    /**
     * 关闭方式一命令
     */
    public static final String modeSetOneOffCommand = PacketUtil.buildPacket("06 00 A7 32 01 09 00");
    /**
     * 电量查询命令
     */
    public static final String powerQueryCommand = PacketUtil.buildPacket("05 00 A7 33 02 40");
    /**
     * ACK命令
     */
    public static final String ackCommand = PacketUtil.buildPacket("05 00 A7 31 02 AA");
    /**
     * 错误ACK命令
     */
    public static final String errorAckCommand = PacketUtil.buildPacket("05 00 61 31 02 AA");
}
