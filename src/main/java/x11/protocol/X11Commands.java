/*
 * Holds fixed device frames as strings, each built once during class initialisation by passing a
 * space-separated hex payload to PacketUtil.buildPacket. X11FrameParser compares received frames
 * with several of these, so changing a payload changes which incoming frames it recognises.
 * Because the values come from a method call, they are not compile-time constants and are read
 * from this class at run time.
 */
package x11.protocol;

import app.util.PacketUtil;

/**
 * X11 设备指令帧，由十六进制负载生成
 */
public class X11Commands {

    /**
     * Payloads in this group differ only in their fifth and seventh bytes. The parser matches
     * STATE_REPORT_1 and STATE_REPORT_3, and pairs each one with a frame from the group below.
     */
    public static final String SET_STATE_ON_A = PacketUtil.buildPacket("06 00 61 32 02 01 01");
    public static final String STATE_REPORT_1 = PacketUtil.buildPacket("06 00 61 32 01 01 01");
    public static final String STATE_REPORT_2 = PacketUtil.buildPacket("06 00 61 32 02 01 00");
    public static final String STATE_REPORT_3 = PacketUtil.buildPacket("06 00 61 32 01 01 00");

    /**
     * SHORT_ACK is one byte shorter than its neighbours. STATE_REPORT_4 and STATE_REPORT_5 differ
     * from STATE_REPORT_1 and STATE_REPORT_3 only in the fourth byte, 33 instead of 32.
     */
    public static final String SHORT_ACK = PacketUtil.buildPacket("05 00 61 33 02 01");
    public static final String STATE_REPORT_4 = PacketUtil.buildPacket("06 00 61 33 01 01 01");
    public static final String STATE_REPORT_5 = PacketUtil.buildPacket("06 00 61 33 01 01 00");

    /**
     * Each CFG name ends with the last two bytes of its payload, so the name shows which frame it
     * builds.
     */
    public static final String CFG_04_01 = PacketUtil.buildPacket("06 00 61 32 02 04 01");
    public static final String CFG_04_02 = PacketUtil.buildPacket("06 00 61 32 02 04 02");
    public static final String CFG_04_03 = PacketUtil.buildPacket("06 00 61 32 02 04 03");
    public static final String CFG_04_04 = PacketUtil.buildPacket("06 00 61 32 02 04 04");
    public static final String CFG_04_05 = PacketUtil.buildPacket("06 00 61 32 02 04 05");
    public static final String CFG_04_06 = PacketUtil.buildPacket("06 00 61 32 02 04 06");
    public static final String CFG_04_07 = PacketUtil.buildPacket("06 00 61 32 02 04 07");
    public static final String CFG_04_08 = PacketUtil.buildPacket("06 00 61 32 02 04 08");
    public static final String CFG_04_0B = PacketUtil.buildPacket("06 00 61 32 02 04 0B");
    public static final String CFG_04_0C = PacketUtil.buildPacket("06 00 61 32 02 04 0C");
    public static final String CFG_04_0D = PacketUtil.buildPacket("06 00 61 32 02 04 0D");
    public static final String CFG_04_0E = PacketUtil.buildPacket("06 00 61 32 02 04 0E");

    public static final String CFG_05_00 = PacketUtil.buildPacket("06 00 61 32 02 05 00");
    public static final String CFG_05_01 = PacketUtil.buildPacket("06 00 61 32 02 05 01");
    public static final String CFG_05_04 = PacketUtil.buildPacket("06 00 61 32 02 05 04");
    public static final String CFG_05_07 = PacketUtil.buildPacket("06 00 61 32 02 05 07");
    public static final String CFG_05_0A = PacketUtil.buildPacket("06 00 61 32 02 05 0A");

    /**
     * QUERY payloads are six bytes long, one shorter than the CFG ones, and each ends in the byte
     * named in its constant.
     */
    public static final String QUERY_02 = PacketUtil.buildPacket("05 00 61 33 02 02");
    public static final String QUERY_04 = PacketUtil.buildPacket("05 00 61 33 02 04");
    public static final String QUERY_05 = PacketUtil.buildPacket("05 00 61 33 02 05");
    public static final String QUERY_0B = PacketUtil.buildPacket("05 00 61 33 02 0B");
    public static final String QUERY_07 = PacketUtil.buildPacket("05 00 61 33 02 07");

    /**
     * The parser sends the same message for ALARM_0A_ON and ALARM_0A_ACK. Each ACK differs from
     * its ON frame only in the fourth byte, 33 instead of 66.
     */
    public static final String ALARM_0A_ON = PacketUtil.buildPacket("06 00 61 66 01 0A 01");
    public static final String ALARM_0A_OFF = PacketUtil.buildPacket("06 00 61 66 01 0A 00");
    public static final String ALARM_0A_ACK = PacketUtil.buildPacket("06 00 61 33 01 0A 01");
    public static final String ALARM_0A_OFF_ACK = PacketUtil.buildPacket("06 00 61 33 01 0A 00");

    /**
     * Same layout as the 0A group, with FF in the sixth byte. The parser maps ON and ACK to one
     * shared message.
     */
    public static final String ALARM_FF_ON = PacketUtil.buildPacket("06 00 61 66 01 FF 01");
    public static final String ALARM_FF_OFF = PacketUtil.buildPacket("06 00 61 66 01 FF 00");
    public static final String ALARM_FF_ACK = PacketUtil.buildPacket("06 00 61 33 01 FF 01");
    public static final String ALARM_FF_OFF_ACK = PacketUtil.buildPacket("06 00 61 33 01 FF 00");

    /**
     * MODE_03_OFF ends in 02, not 00, and the parser gives each of these two frames its own
     * message.
     */
    public static final String MODE_03_ON = PacketUtil.buildPacket("06 00 61 66 01 03 01");
    public static final String MODE_03_OFF = PacketUtil.buildPacket("06 00 61 66 01 03 02");

    /**
     * These frames and the version frames carry 11 in the third byte, where the other groups carry
     * 61.
     */
    public static final String REPORT_18 = PacketUtil.buildPacket("05 00 11 33 02 18");
    public static final String REPORT_09 = PacketUtil.buildPacket("05 00 11 33 02 09");

    /**
     * The parser compares VERSION_QUERY_01 and VERSION_QUERY_00 with incoming frames, each with
     * its own message.
     */
    public static final String VERSION_ACK_02 = PacketUtil.buildPacket("06 00 11 31 02 02 01");
    public static final String VERSION_QUERY_01 = PacketUtil.buildPacket("06 00 11 31 01 02 01");
    public static final String VERSION_ACK_02_OFF = PacketUtil.buildPacket("06 00 11 31 02 02 00");
    public static final String VERSION_QUERY_00 = PacketUtil.buildPacket("06 00 11 31 01 02 00");

    public static final String REPORT_06 = PacketUtil.buildPacket("05 00 11 33 02 06");
}
