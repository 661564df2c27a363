/*
 * Holds fixed command frames, each built once when the class loads by passing a spaced hex string
 * to PacketUtil.buildPacket. ResponseParser compares incoming data with modeOneOff after removing
 * spaces.
 */
package app.protocol3;

import app.util.PacketUtil;

public class ProtocolCommands {
    /**
     * Static initialisers run on first use, so a failure in buildPacket surfaces then as a
     * class-initialisation error.
     */
    public static final String modeOneOn = PacketUtil.buildPacket("06 00 02 31 02 02 01");

    public static final String  modeOneOff = PacketUtil.buildPacket("06 00 02 31 01 02 01");

    public static final String modeTwoOn = PacketUtil.buildPacket("06 00 02 31 02 02 00");

    public static final String modeTwoOff = PacketUtil.buildPacket("06 00 02 31 01 02 00");

    public static final String levelCommand = PacketUtil.buildPacket("06 00 02 31 02 2A 00");

    public static final String timerOn = PacketUtil.buildPacket("06 00 02 31 02 34 01");

    public static final String timerOff = PacketUtil.buildPacket("06 00 02 31 02 34 00");

    public static final String queryStatus = PacketUtil.buildPacket("05 00 02 33 02 18");

    public static final String sensorOff = PacketUtil.buildPacket("06 00 02 31 02 16 00");

    public static final String sensorOn = PacketUtil.buildPacket("06 00 02 31 02 16 01");

}
