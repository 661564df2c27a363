package app.frame;

import app.util.PacketUtil;

// 地址字节为04的命令帧，FrameParser用它们比对收到的回复
public class LegacyCommandFrames {

	// -----设备检测询问获取版本号-----
	public static final String a = PacketUtil.buildPacket("05 00 04 33 02 18");
	// -----获取工作时间-----
	public static final String b = PacketUtil.buildPacket("05 00 04 33 02 15");
	/**
	 * These match CommandFrames but with address 04; only d, f, g, i, j and k are compared with
	 * replies in FrameParser.
	 */
	public static final String c = PacketUtil.buildPacket("06 00 04 32 02 01 01");
	public static final String d = PacketUtil.buildPacket("06 00 04 32 01 01 01");
	public static final String e = PacketUtil.buildPacket("06 00 04 32 02 01 00");
	public static final String f = PacketUtil.buildPacket("06 00 04 32 01 01 00");
	/**
	 * Unlike CommandFrames.g, this frame carries an extra value byte, so the length byte is 06.
	 */
	public static final String g = PacketUtil.buildPacket("06 00 04 33 01 11 01");
	// -----获取三个温度值-----
	public static final String h = PacketUtil.buildPacket("05 00 04 33 02 09");
	public static final String i = PacketUtil.buildPacket("06 00 04 66 01 FF 01");
	public static final String j = PacketUtil.buildPacket("06 00 04 66 01 FF 02");
	public static final String k = PacketUtil.buildPacket("06 00 04 66 01 FF 00");
}
