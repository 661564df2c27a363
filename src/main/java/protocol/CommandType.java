/*
 * Keeps the MR5-1B start, stop and post-connect query frames; PacketProcessor handles their
 * replies.
 */
package protocol;

import app.util.PacketUtil;

/**
 * Command packets of the MR5-1B screen (device address 00 15; 31 sets, 32 sets the level, 33
 * queries, 02 is the app side).
 */
public class CommandType {
    public static final String START = PacketUtil.buildPacket("06 00 15 31 02 02 01");
    public static final String STOP = PacketUtil.buildPacket("06 00 15 31 02 02 00");
    /** Queries sent after connecting: software version, then the current level. */
    public static final String INIT_FIRST = PacketUtil.buildPacket("05 00 15 33 02 18");
    /**
     * Register 10 is the level; PacketProcessor reads its reply as the level.
     */
    public static final String INIT_SECOND = PacketUtil.buildPacket("05 00 15 33 02 10");
}
