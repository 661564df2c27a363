/*
 * Holds ready-built T09 command strings, one constant per register and value, built once when the
 * class loads so senders only pick a constant. Every set command differs from its neighbours only
 * in the last two bytes, register then value, and the two queries end at the register. Nothing
 * here sends a frame or keeps state.
 */
package protocol;

import app.util.PacketUtil;

/**
 * Command packets of the T09 screen, in the K3 family frame (address 00 0C, 31 set / 33 query,
 * 02 for the app side, register, value). Register 1A picks the work mode (00 Seyo, 01 K3, 02 LED),
 * 02 runs or stops, 03 is the K3 project, 0D the K3 flow, 07 the Seyo flow level and 1B the test
 * read-out; pressure (06) and LED gear (08) are built by the screen itself.
 */
public class WorkCommands {

    /**
     * Seyo mode, value 00 of the three register 1A values; the mode constants are named by value,
     * except startWork, which sends the K3 value 01.
     */
    public static final String workMode0 = PacketUtil.buildPacket("06 00 0C 31 02 1A 00");
    /** K3 mode; maintenance runs in it too. */
    public static final String startWork = PacketUtil.buildPacket("06 00 0C 31 02 1A 01");
    /**
     * LED mode, register 1A value 02.
     */
    public static final String workMode2 = PacketUtil.buildPacket("06 00 0C 31 02 1A 02");

    /**
     * Register 02 only switches output, 01 on and 00 off; it does not carry a mode.
     */
    public static final String resumeWork = PacketUtil.buildPacket("06 00 0C 31 02 02 01");
    public static final String stopWork = PacketUtil.buildPacket("06 00 0C 31 02 02 00");

    /**
     * K3 projects 1 and 2 on register 03; value 03 is the consumable-handling project below.
     */
    public static final String k3Project1 = PacketUtil.buildPacket("06 00 0C 31 02 03 01");
    public static final String k3Project2 = PacketUtil.buildPacket("06 00 0C 31 02 03 02");
    /** The project of a consumable-handling order (consumable_number_handle "2"). */
    public static final String k3ProjectExtra = PacketUtil.buildPacket("06 00 0C 31 02 03 03");

    /**
     * K3 flow steps 1 to 4 on register 0D; no value 00 is defined for it.
     */
    public static final String flow1 = PacketUtil.buildPacket("06 00 0C 31 02 0D 01");
    public static final String flow2 = PacketUtil.buildPacket("06 00 0C 31 02 0D 02");
    public static final String flow3 = PacketUtil.buildPacket("06 00 0C 31 02 0D 03");
    public static final String flow4 = PacketUtil.buildPacket("06 00 0C 31 02 0D 04");

    /**
     * Seyo flow levels on register 07, where the value equals the level, so flowLevelN sends N for
     * N from 0 to 5.
     */
    public static final String flowLevel0 = PacketUtil.buildPacket("06 00 0C 31 02 07 00");
    public static final String flowLevel1 = PacketUtil.buildPacket("06 00 0C 31 02 07 01");
    public static final String flowLevel2 = PacketUtil.buildPacket("06 00 0C 31 02 07 02");
    public static final String flowLevel3 = PacketUtil.buildPacket("06 00 0C 31 02 07 03");
    public static final String flowLevel4 = PacketUtil.buildPacket("06 00 0C 31 02 07 04");
    public static final String flowLevel5 = PacketUtil.buildPacket("06 00 0C 31 02 07 05");

    /**
     * Register 1B test read-out: 01 turns it on and 00 turns it off.
     */
    public static final String testOn = PacketUtil.buildPacket("06 00 0C 31 02 1B 01");
    public static final String testOff = PacketUtil.buildPacket("06 00 0C 31 02 1B 00");

    /** Software and hardware version queries sent after connecting. */
    public static final String queryCommand = PacketUtil.buildPacket("05 00 0C 33 02 18");
    /**
     * The query strings have no value byte, and their leading byte is 05 where the set commands
     * have 06. In every string here the leading byte equals the number of bytes after it.
     */
    public static final String initCommand = PacketUtil.buildPacket("05 00 0C 33 02 19");
}
