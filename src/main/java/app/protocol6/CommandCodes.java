/*
 * Holds fixed frames, each built once at class load by passing a spaced hex byte string to
 * PacketUtil.buildPacket. CommandParser strips spaces from an incoming frame and compares the
 * whole frame against several of these constants, ignoring case. A constant can therefore only
 * match if buildPacket returns it in that same unspaced hex form. The constants come in pairs or
 * groups whose byte strings differ only in their last byte.
 */
package app.protocol6;

import app.util.PacketUtil;

public class CommandCodes {

    /**
     * CommandParser treats ackSetting1On and ackPhy1On as one event, and ackSetting1Off and
     * ackPhy1Off as another.
     */
    public static final String ackOption0201 = PacketUtil.buildPacket("06 00 61 32 02 01 01");
    public static final String ackSetting1On = PacketUtil.buildPacket("06 00 61 32 01 01 01");
    public static final String ackOption0200 = PacketUtil.buildPacket("06 00 61 32 02 01 00");
    public static final String ackSetting1Off = PacketUtil.buildPacket("06 00 61 32 01 01 00");

    public static final String ackShortSet = PacketUtil.buildPacket("05 00 61 33 02 01");

    public static final String ackPhy1On = PacketUtil.buildPacket("06 00 61 33 01 01 01");
    public static final String ackPhy1Off = PacketUtil.buildPacket("06 00 61 33 01 01 00");

    public static final String ackOption0401 = PacketUtil.buildPacket("06 00 61 32 02 04 01");
    public static final String ackOption0403 = PacketUtil.buildPacket("06 00 61 32 02 04 03");
    public static final String ackOption0406 = PacketUtil.buildPacket("06 00 61 32 02 04 06");
    public static final String ackOption0408 = PacketUtil.buildPacket("06 00 61 32 02 04 08");

    public static final String ackLevel0500 = PacketUtil.buildPacket("06 00 61 32 02 05 00");
    public static final String ackLevel0501 = PacketUtil.buildPacket("06 00 61 32 02 05 01");
    public static final String ackLevel0504 = PacketUtil.buildPacket("06 00 61 32 02 05 04");
    public static final String ackLevel0507 = PacketUtil.buildPacket("06 00 61 32 02 05 07");
    public static final String ackLevel050A = PacketUtil.buildPacket("06 00 61 32 02 05 0A");

    public static final String notifyFlag0202 = PacketUtil.buildPacket("05 00 61 33 02 02");
    public static final String notifyFlag0204 = PacketUtil.buildPacket("05 00 61 33 02 04");
    public static final String notifyFlag0205 = PacketUtil.buildPacket("05 00 61 33 02 05");
    public static final String notifyFlag020B = PacketUtil.buildPacket("05 00 61 33 02 0B");

    public static final String notifyFlag0207 = PacketUtil.buildPacket("05 00 61 33 02 07");

    public static final String notifyFlag020C = PacketUtil.buildPacket("05 00 61 33 02 0C");

    /**
     * The Fault and Limit pairs each come in two forms that differ only in their fourth byte, 66
     * or 33. CommandParser accepts either form of an On constant as the same event.
     */
    public static final String ackFaultOn = PacketUtil.buildPacket("06 00 61 66 01 0A 01");
    public static final String ackFaultOff = PacketUtil.buildPacket("06 00 61 66 01 0A 00");

    public static final String ackPhyFaultOn = PacketUtil.buildPacket("06 00 61 33 01 0A 01");
    public static final String ackPhyFaultOff = PacketUtil.buildPacket("06 00 61 33 01 0A 00");

    public static final String ackLimitOn = PacketUtil.buildPacket("06 00 61 66 01 FF 01");
    public static final String ackLimitOff = PacketUtil.buildPacket("06 00 61 66 01 FF 00");

    public static final String ackPhyLimitOn = PacketUtil.buildPacket("06 00 61 33 01 FF 01");
    public static final String ackPhyLimitOff = PacketUtil.buildPacket("06 00 61 33 01 FF 00");

}
