package app.frame;

import app.util.PacketUtil;

// 地址字节为04的命令帧，FrameParser用它们比对收到的回复
public class LegacyCommandFrames {

	// -----设备检测询问获取版本号-----
	public static final String VERSION_QUERY = PacketUtil.buildPacket("05 00 04 33 02 18");
	// -----获取工作时间-----
	public static final String WORK_TIME_QUERY = PacketUtil.buildPacket("05 00 04 33 02 15");
	/**
	 * These match CommandFrames but with address 04; only the replies are compared with
	 * received frames in FrameParser.
	 */
	public static final String WORK_ON = PacketUtil.buildPacket("06 00 04 32 02 01 01");
	public static final String WORK_ON_REPLY = PacketUtil.buildPacket("06 00 04 32 01 01 01");
	public static final String WORK_OFF = PacketUtil.buildPacket("06 00 04 32 02 01 00");
	public static final String WORK_OFF_REPLY = PacketUtil.buildPacket("06 00 04 32 01 01 00");
	/**
	 * Unlike CommandFrames.STOP_AND_CLEAR_REPLY, this frame carries an extra value byte, so the
	 * length byte is 06.
	 */
	public static final String STOP_AND_CLEAR_REPLY = PacketUtil.buildPacket("06 00 04 33 01 11 01");
	// -----获取三个温度值-----
	public static final String TEMPERATURES_QUERY = PacketUtil.buildPacket("05 00 04 33 02 09");
	public static final String REPLY_66_FF_01 = PacketUtil.buildPacket("06 00 04 66 01 FF 01");
	public static final String REPLY_66_FF_02 = PacketUtil.buildPacket("06 00 04 66 01 FF 02");
	public static final String REPLY_66_FF_00 = PacketUtil.buildPacket("06 00 04 66 01 FF 00");
}
