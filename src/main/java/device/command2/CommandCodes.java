/*
 * Holds command packets, each built once at class load by PacketUtil.buildPacket from a
 * space-separated hex body. ReceivedDataHandler strips spaces from several of these constants and
 * compares the results with received packets. Changing a body here therefore also changes which
 * replies that handler recognises.
 */
package device.command2;

import app.util.PacketUtil;

/**
 * Command packets exchanged with the device.
 */
public class CommandCodes {

    /**
     * Of these three, only selectModeB is matched by ReceivedDataHandler; START_WORK and STOP_WORK
     * differ only in their last byte.
     */
    public static final String START_WORK = PacketUtil.buildPacket("06 00 0C 31 02 02 01");
    public static final String selectModeB = PacketUtil.buildPacket("06 00 0C 31 01 02 01");
    public static final String STOP_WORK = PacketUtil.buildPacket("06 00 0C 31 02 02 00");

    public static final String PROJECT_NURSE = PacketUtil.buildPacket("06 00 0C 31 02 03 01");
    public static final String PROJECT_DISINFECT = PacketUtil.buildPacket("06 00 0C 31 02 03 02");
    public static final String FLOW_1 = PacketUtil.buildPacket("06 00 0C 31 02 0D 01");
    public static final String FLOW_2 = PacketUtil.buildPacket("06 00 0C 31 02 0D 02");
    public static final String FLOW_3 = PacketUtil.buildPacket("06 00 0C 31 02 0D 03");
    public static final String FLOW_4 = PacketUtil.buildPacket("06 00 0C 31 02 0D 04");

    /**
     * None of the query constants is compared in ReceivedDataHandler.
     */
    public static final String QUERY_SOFTWARE_VERSION = PacketUtil.buildPacket("05 00 0C 33 02 18");
    public static final String QUERY_MCU_VERSION = PacketUtil.buildPacket("05 00 0C 33 02 04");
    public static final String QUERY_SCREEN_VERSION = PacketUtil.buildPacket("05 00 0C 33 02 08");

    /**
     * readModeM and writeModeN trigger the same handler message, as do readModeO and writeModeP,
     * so keep each pair in step.
     */
    public static final String readModeM = PacketUtil.buildPacket("06 00 0C 32 02 04 01");
    public static final String writeModeN = PacketUtil.buildPacket("06 00 0C 33 01 04 01");
    public static final String readModeO = PacketUtil.buildPacket("06 00 0C 32 02 04 00");
    public static final String writeModeP = PacketUtil.buildPacket("06 00 0C 33 01 04 00");

    public static final String HANDLE_CHARGE = PacketUtil.buildPacket("05 00 0C 33 02 17");
    public static final String HANDLE_POWER_ON = PacketUtil.buildPacket("05 00 0C 33 02 0A");

    /**
     * writeLevelS pairs with readLevelT, and writeLevelU with readLevelV, in the handler's checks.
     */
    public static final String writeLevelS = PacketUtil.buildPacket("06 00 0C 33 01 0A 00");
    public static final String readLevelT = PacketUtil.buildPacket("06 00 0C 32 01 0A 00");
    public static final String writeLevelU = PacketUtil.buildPacket("06 00 0C 33 01 0A 01");
    public static final String readLevelV = PacketUtil.buildPacket("06 00 0C 32 01 0A 01");

    /**
     * Of these three, only setChannelX is matched by ReceivedDataHandler.
     */
    public static final String START_ICE = PacketUtil.buildPacket("06 00 0C 31 02 19 01");
    public static final String setChannelX = PacketUtil.buildPacket("06 00 0C 31 01 19 01");
    public static final String BEEP_OFF = PacketUtil.buildPacket("06 00 0C 31 02 19 00");

}
