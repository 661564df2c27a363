/*
 * Holds one outgoing packet, built once when the class initializes.
 */
package x04.response;

import app.util.PacketUtil;

public class X04Frames {
    public static final String startFrame = PacketUtil.buildPacket("05 00 01 31 02 AA");
}
