/*
 * Holds the MS01 command frames as constant strings, each built once when the class loads from a
 * space-separated hex byte list passed to PacketUtil.buildPacket. Ms01FrameParser strips the
 * spaces from several of these constants and compares them with whole received frames, so the same
 * strings also serve as the expected device replies.
 */
package app.ms01.protocol;

import app.util.PacketUtil;

public class Ms01Commands {
    /**
     * Each constant is named after the last bytes of its byte list, so cmdSet020201 ends in 02 02
     * 01. The leading byte counts the bytes that follow it, which matches the parser's length
     * check: 06 here covers 00 0D 31 02 02 01.
     */
    public static final String cmdSet020201 = PacketUtil.buildPacket("06 00 0D 31 02 02 01");
    public static final String cmdSet010201 = PacketUtil.buildPacket("06 00 0D 31 01 02 01");
    public static final String cmdSet020200 = PacketUtil.buildPacket("06 00 0D 31 02 02 00");
    public static final String cmdSet010200 = PacketUtil.buildPacket("06 00 0D 31 01 02 00");
    // 制冷制热
    public static final String cmdSet020801 = PacketUtil.buildPacket("06 00 0D 31 02 08 01");
    public static final String cmdSet010801 = PacketUtil.buildPacket("06 00 0D 31 01 08 01");
    public static final String cmdSet020802 = PacketUtil.buildPacket("06 00 0D 31 02 08 02");
    public static final String cmdSet010802 = PacketUtil.buildPacket("06 00 0D 31 01 08 02");
    public static final String cmdSet020800 = PacketUtil.buildPacket("06 00 0D 31 02 08 00");
    public static final String cmdSet010800 = PacketUtil.buildPacket("06 00 0D 31 01 08 00");
    public static final String cmdSet020400 = PacketUtil.buildPacket("06 00 0D 31 02 04 00");
    public static final String cmdSet020401 = PacketUtil.buildPacket("06 00 0D 31 02 04 01");
    public static final String cmdSet020402 = PacketUtil.buildPacket("06 00 0D 31 02 04 02");
    public static final String cmdSet020403 = PacketUtil.buildPacket("06 00 0D 31 02 04 03");
    public static final String cmdSet020404 = PacketUtil.buildPacket("06 00 0D 31 02 04 04");
    public static final String cmdSet020405 = PacketUtil.buildPacket("06 00 0D 31 02 04 05");
    public static final String cmdSet022001 = PacketUtil.buildPacket("06 00 0D 31 02 20 01");
    public static final String cmdSet022000 = PacketUtil.buildPacket("06 00 0D 31 02 20 00");
    public static final String cmdSet011300 = PacketUtil.buildPacket("06 00 0D 31 01 13 00");
    public static final String cmdSet011301 = PacketUtil.buildPacket("06 00 0D 31 01 13 01");
    public static final String cmdSet011302 = PacketUtil.buildPacket("06 00 0D 31 01 13 02");
    /**
     * Query frames carry one byte fewer than set frames, so their leading count is 05 rather than
     * 06.
     */
    public static final String cmdQuery0209 = PacketUtil.buildPacket("05 00 0D 31 02 09");
    public static final String cmdQuery0212 = PacketUtil.buildPacket("05 00 0D 31 02 12");
    public static final String cmdQuery020B = PacketUtil.buildPacket("05 00 0D 31 02 0B");

}
