/*
 * Holds protocol frames as static string constants, each built once at class initialization by
 * passing a spaced hex payload to PacketUtil.buildPacket. FrameParser compares several FRAME_
 * constants with a whole received frame, so those constants must come out in exactly the form the
 * parser sees. Any exception from buildPacket in these initializers makes the class fail to load.
 */
package device.command;

import app.util.PacketUtil;

/**
 * 协议报文，由十六进制负载构建
 */
public class CommandCodes {
    /**
     * Each payload opens with a length byte that counts the bytes after it: here 06 counts 00 61
     * 32 02 01 01. That fits FrameParser's rule that a frame's hex length is the length byte times
     * 2 plus 10.
     */
    public static final String CMD_06_00_61_32_02_01_01 = PacketUtil.buildPacket("06 00 61 32 02 01 01");
    /**
     * Differs from the constant above only in the fifth byte, 01 instead of 02. FrameParser maps
     * this frame and FRAME_61_33_01_01_01 to the same UI message.
     */
    public static final String FRAME_61_32_01_01_01 = PacketUtil.buildPacket("06 00 61 32 01 01 01");

    /**
     * Same pairing as above but with last byte 00. Its FRAME_ form leads FrameParser to a
     * different UI message than the 01 form.
     */
    public static final String CMD_06_00_61_32_02_01_00 = PacketUtil.buildPacket("06 00 61 32 02 01 00");
    public static final String FRAME_61_32_01_01_00 = PacketUtil.buildPacket("06 00 61 32 01 01 00");

    /**
     * These payloads are one byte shorter than the 06 forms, so their length byte is 05.
     */
    public static final String FRAME_61_33_02_01 = PacketUtil.buildPacket("05 00 61 33 02 01");
    public static final String FRAME_61_33_01_01_01 = PacketUtil.buildPacket("06 00 61 33 01 01 01");
    public static final String FRAME_61_33_01_01_00 = PacketUtil.buildPacket("06 00 61 33 01 01 00");

    /**
     * Within each CMD_ group below only the final byte varies, for example 01, 03, 06 and 08 after
     * 02 04.
     */
    public static final String CMD_06_00_61_32_02_04_01 = PacketUtil.buildPacket("06 00 61 32 02 04 01");
    public static final String CMD_06_00_61_32_02_04_03 = PacketUtil.buildPacket("06 00 61 32 02 04 03");

    public static final String CMD_06_00_61_32_02_04_06 = PacketUtil.buildPacket("06 00 61 32 02 04 06");
    public static final String CMD_06_00_61_32_02_04_08 = PacketUtil.buildPacket("06 00 61 32 02 04 08");

    public static final String CMD_06_00_61_32_02_05_00 = PacketUtil.buildPacket("06 00 61 32 02 05 00");
    public static final String CMD_06_00_61_32_02_05_01 = PacketUtil.buildPacket("06 00 61 32 02 05 01");

    public static final String CMD_06_00_61_32_02_05_04 = PacketUtil.buildPacket("06 00 61 32 02 05 04");
    public static final String CMD_06_00_61_32_02_05_07 = PacketUtil.buildPacket("06 00 61 32 02 05 07");

    public static final String CMD_06_00_61_32_02_05_0A = PacketUtil.buildPacket("06 00 61 32 02 05 0A");

    public static final String FRAME_61_33_02_02 = PacketUtil.buildPacket("05 00 61 33 02 02");

    public static final String FRAME_61_33_02_04 = PacketUtil.buildPacket("05 00 61 33 02 04");

    public static final String FRAME_61_33_02_05 = PacketUtil.buildPacket("05 00 61 33 02 05");

    public static final String FRAME_61_33_02_0B = PacketUtil.buildPacket("05 00 61 33 02 0B");

    public static final String FRAME_61_33_02_07 = PacketUtil.buildPacket("05 00 61 33 02 07");

    /**
     * FrameParser stores a software_version from replies starting 55AA060002330118. That prefix
     * shares bytes 02 33 and 18 with this payload and has 01 where this has 02.
     */
    public static final String CMD_05_00_02_33_02_18 = PacketUtil.buildPacket("05 00 02 33 02 18");

    /**
     * FrameParser matches the 01-ending forms of these 66 and 33 pairs, for both 0A and FF, but
     * none of the 00-ending forms.
     */
    public static final String FRAME_61_66_01_0A_01 = PacketUtil.buildPacket("06 00 61 66 01 0A 01");
    public static final String FRAME_61_66_01_0A_00 = PacketUtil.buildPacket("06 00 61 66 01 0A 00");

    public static final String FRAME_61_33_01_0A_01 = PacketUtil.buildPacket("06 00 61 33 01 0A 01");
    public static final String FRAME_61_33_01_0A_00 = PacketUtil.buildPacket("06 00 61 33 01 0A 00");

    public static final String FRAME_61_66_01_FF_01 = PacketUtil.buildPacket("06 00 61 66 01 FF 01");
    public static final String FRAME_61_66_01_FF_00 = PacketUtil.buildPacket("06 00 61 66 01 FF 00");

    public static final String FRAME_61_33_01_FF_01 = PacketUtil.buildPacket("06 00 61 33 01 FF 01");
    public static final String FRAME_61_33_01_FF_00 = PacketUtil.buildPacket("06 00 61 33 01 FF 00");

    /**
     * Pairs by fifth byte like the 61 32 constants. FrameParser matches only FRAME_12_31_01_02_01,
     * stripping spaces and comparing with case.
     */
    public static final String CMD_06_00_12_31_02_02_01 = PacketUtil.buildPacket("06 00 12 31 02 02 01");
    public static final String FRAME_12_31_01_02_01 = PacketUtil.buildPacket("06 00 12 31 01 02 01");

    public static final String CMD_06_00_12_31_02_02_00 = PacketUtil.buildPacket("06 00 12 31 02 02 00");
    public static final String FRAME_12_31_01_02_00 = PacketUtil.buildPacket("06 00 12 31 01 02 00");

    public static final String FRAME_12_33_02_16 = PacketUtil.buildPacket("05 00 12 33 02 16");

    /**
     * FrameParser reads power from replies starting 55AA080012330117, which share bytes 12 33 and
     * 17 with this payload.
     */
    public static final String CMD_05_00_12_33_02_17 = PacketUtil.buildPacket("05 00 12 33 02 17");

    public static final String FRAME_12_33_02_18 = PacketUtil.buildPacket("05 00 12 33 02 18");

    public static final String FRAME_11_33_02_06 = PacketUtil.buildPacket("05 00 11 33 02 06");

    /**
     * Replies starting 55AA060012330190 or 55AA060012320190 set deviceMode in FrameParser. The 12
     * 32 02 90 constants below differ only in their last byte, 00 to 03.
     */
    public static final String CMD_05_00_12_33_02_90 = PacketUtil.buildPacket("05 00 12 33 02 90");

    public static final String FRAME_12_32_02_90_00 = PacketUtil.buildPacket("06 00 12 32 02 90 00");

    public static final String CMD_06_00_12_32_02_90_01 = PacketUtil.buildPacket("06 00 12 32 02 90 01");

    public static final String CMD_06_00_12_32_02_90_02 = PacketUtil.buildPacket("06 00 12 32 02 90 02");

    public static final String CMD_06_00_12_32_02_90_03 = PacketUtil.buildPacket("06 00 12 32 02 90 03");
}
