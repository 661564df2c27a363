package command;

import app.util.CommandBuilder;

/**
 * Fixed frames the screens of the 55 AA protocol send (device 09).
 */
public class BleCommands {

    /** Reads the software version (address 18); the device answers with a frame of that address. */
    public static final byte[] READ_VERSION = CommandBuilder.hexStringToBytes("0500093301 18");
}
