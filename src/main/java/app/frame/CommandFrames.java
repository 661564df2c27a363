package app.frame;

import app.util.PacketUtil;

// 地址字节为02的命令帧，FrameParser用它们比对收到的回复
public class CommandFrames {

    // -----设备检测询问获取版本号-----
    public static final String VERSION_QUERY = PacketUtil.buildPacket("05 00 02 33 02 18");

    // -----获取工作时间-----
    public static final String WORK_TIME_QUERY = PacketUtil.buildPacket("05 00 02 33 02 15");

    /**
     * Bytes after the length byte are read as address 02, command byte, then target and value;
     * only the 01-target frames (the replies) plus STOP_AND_CLEAR_REPLY and the REPLY_66_FF
     * frames are matched by FrameParser.
     */
    public static final String WORK_ON = PacketUtil.buildPacket("06 00 02 32 02 01 01");

    public static final String WORK_ON_REPLY = PacketUtil.buildPacket("06 00 02 32 01 01 01");

    public static final String WORK_OFF = PacketUtil.buildPacket("06 00 02 32 02 01 00");

    public static final String WORK_OFF_REPLY = PacketUtil.buildPacket("06 00 02 32 01 01 00");

    public static final String STOP_AND_CLEAR_REPLY = PacketUtil.buildPacket("05 00 02 33 01 11");

    public static final String ROTATE_ON = PacketUtil.buildPacket("06 00 02 32 02 02 01");

    public static final String ROTATE_ON_REPLY = PacketUtil.buildPacket("06 00 02 32 01 02 01");

    public static final String ROTATE_OFF = PacketUtil.buildPacket("06 00 02 32 02 02 00");

    public static final String ROTATE_OFF_REPLY = PacketUtil.buildPacket("06 00 02 32 01 02 00");

    public static final String SWING_ON = PacketUtil.buildPacket("06 00 02 32 02 03 01");

    public static final String SWING_ON_REPLY = PacketUtil.buildPacket("06 00 02 32 01 03 01");

    public static final String SWING_OFF = PacketUtil.buildPacket("06 00 02 32 02 03 00");

    public static final String SWING_OFF_REPLY = PacketUtil.buildPacket("06 00 02 32 01 03 00");

    public static final String FORCE_UP = PacketUtil.buildPacket("06 00 02 32 02 04 01");

    public static final String FORCE_DOWN = PacketUtil.buildPacket("06 00 02 32 02 04 02");

    public static final String FORCE_REPLY = PacketUtil.buildPacket("06 00 02 32 01 04 00");

    // -----获取三个温度值-----
    public static final String TEMPERATURES_QUERY = PacketUtil.buildPacket("05 00 02 33 02 09");

    /**
     * The REPLY_66_FF frames share a prefix and differ only in the last value byte (01, 02, 00),
     * which selects messages 393219, 393220 and 393221.
     */
    public static final String REPLY_66_FF_01 = PacketUtil.buildPacket("06 00 02 66 01 FF 01");

    public static final String REPLY_66_FF_02 = PacketUtil.buildPacket("06 00 02 66 01 FF 02");

    public static final String REPLY_66_FF_00 = PacketUtil.buildPacket("06 00 02 66 01 FF 00");
}
