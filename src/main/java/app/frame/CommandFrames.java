package app.frame;

import app.util.PacketUtil;

// 地址字节为02的命令帧，FrameParser用它们比对收到的回复
public class CommandFrames {

    // -----设备检测询问获取版本号-----
    public static final String a = PacketUtil.buildPacket("05 00 02 33 02 18");

    // -----获取工作时间-----
    public static final String b = PacketUtil.buildPacket("05 00 02 33 02 15");

    /**
     * Bytes after the length byte are read as address 02, command byte, then target and value;
     * only the 01-target frames d, f, i, k, m, o plus g, t, u, v are matched by FrameParser.
     */
    public static final String c = PacketUtil.buildPacket("06 00 02 32 02 01 01");

    public static final String d = PacketUtil.buildPacket("06 00 02 32 01 01 01");

    public static final String e = PacketUtil.buildPacket("06 00 02 32 02 01 00");

    public static final String f = PacketUtil.buildPacket("06 00 02 32 01 01 00");

    public static final String g = PacketUtil.buildPacket("05 00 02 33 01 11");

    public static final String h = PacketUtil.buildPacket("06 00 02 32 02 02 01");

    public static final String i = PacketUtil.buildPacket("06 00 02 32 01 02 01");

    public static final String j = PacketUtil.buildPacket("06 00 02 32 02 02 00");

    public static final String k = PacketUtil.buildPacket("06 00 02 32 01 02 00");

    public static final String l = PacketUtil.buildPacket("06 00 02 32 02 03 01");

    public static final String m = PacketUtil.buildPacket("06 00 02 32 01 03 01");

    public static final String n = PacketUtil.buildPacket("06 00 02 32 02 03 00");

    public static final String o = PacketUtil.buildPacket("06 00 02 32 01 03 00");

    public static final String p = PacketUtil.buildPacket("06 00 02 32 02 04 01");

    public static final String q = PacketUtil.buildPacket("06 00 02 32 02 04 02");

    public static final String r = PacketUtil.buildPacket("06 00 02 32 01 04 00");

    // -----获取三个温度值-----
    public static final String s = PacketUtil.buildPacket("05 00 02 33 02 09");

    /**
     * t, u and v share a prefix and differ only in the last value byte, which selects messages
     * 393219, 393220 and 393221.
     */
    public static final String t = PacketUtil.buildPacket("06 00 02 66 01 FF 01");

    public static final String u = PacketUtil.buildPacket("06 00 02 66 01 FF 02");

    public static final String v = PacketUtil.buildPacket("06 00 02 66 01 FF 00");
}
