/*
 * Keeps the X07 screen's command frames as string constants, each built once by
 * PacketUtil.buildPacket. PacketDispatcher handles the replies and tells the X03 part (00 0C) from
 * the K9 part (00 0B) by address.
 */
package protocol;

import app.util.PacketUtil;

/**
 * Command packets of the X07 screen. The X07 joins an X03 water part (device address 00 0C, the
 * K3 family registers: 02 run, 03 project, 0D flow) and a K9 radio-frequency part (address 00 0B,
 * the registers of app.protocol2.ProtocolCommands). 31 sets, 33 queries, 02 is the app side.
 */
public class TherapyCommands {

    /** X03 part: run and stop (maintenance runs on this part alone). */
    public static final String startWorkCommand = PacketUtil.buildPacket("06 00 0C 31 02 02 01");
    public static final String stopMaintenanceCommand = PacketUtil.buildPacket("06 00 0C 31 02 02 00");

    public static final String modeNurseCommand = PacketUtil.buildPacket("06 00 0C 31 02 03 01");
    public static final String modeCleanCommand = PacketUtil.buildPacket("06 00 0C 31 02 03 02");
    /** The project of a consumable-handling order (consumable_number_handle "2"). */
    public static final String consumableCommand = PacketUtil.buildPacket("06 00 0C 31 02 03 03");

    /**
     * Flow levels 1 to 4 are the value bytes 01 to 04 of register 0D on the X03 part.
     */
    public static final String flow1Command = PacketUtil.buildPacket("06 00 0C 31 02 0D 01");
    public static final String flow2Command = PacketUtil.buildPacket("06 00 0C 31 02 0D 02");
    public static final String flow3Command = PacketUtil.buildPacket("06 00 0C 31 02 0D 03");
    public static final String flow4Command = PacketUtil.buildPacket("06 00 0C 31 02 0D 04");

    /** K9 part: run and stop. */
    public static final String idleCommand = PacketUtil.buildPacket("06 00 0B 31 02 02 01");
    /**
     * idleCommand writes 01 to register 02 of the K9 part and stopWorkCommand writes 00; their
     * replies 000B31010201 and 000B31010200 raise the K9 start and stop messages.
     */
    public static final String stopWorkCommand = PacketUtil.buildPacket("06 00 0B 31 02 02 00");

    /**
     * Queries sent after connecting: X03 software version and water bottle state, then the K9
     * software version, handle frequencies, handle state and work state.
     */
    public static final String initCommand1 = PacketUtil.buildPacket("05 00 0C 33 02 18");
    /**
     * Register 04 is the water bottle state; its replies raise 524291 or 524292 in
     * PacketDispatcher.
     */
    public static final String initCommand2 = PacketUtil.buildPacket("05 00 0C 33 02 04");
    /**
     * Register 53 is answered by PacketDispatcher's version branch (stored as
     * software_version_x07_k9). Register 55 goes to the frequency branch, which needs both 4-byte
     * values. Register 52 answered with 00 raises the handle-not-connected message.
     */
    public static final String initCommand3 = PacketUtil.buildPacket("05 00 0B 33 02 53");
    public static final String initCommand4 = PacketUtil.buildPacket("05 00 0B 33 02 55");
    public static final String initCommand5 = PacketUtil.buildPacket("05 00 0B 33 02 52");
    public static final String initCommand6 = PacketUtil.buildPacket("05 00 0B 33 02 56");
}
