package command;

import app.util.CommandBuilder;

/**
 * Fixed frames the screens of the 55 AA protocol send: 55 AA, length, 00, device, 31 to set or 33
 * to query, 02 for the app side, address, value, CRC16. The dzzjy screens talk to device 09; the
 * therapy screens of xdy, k13, k16_u, k21, m2, y2, dkm1 and zyfsy to device 02, whose replies
 * carry the address: 02 run state, 16 handle, 17 program, 18 version, 34 handshake. Each screen
 * names the same frame its own way; the names are listed after the frame.
 */
public class BleCommands {

    /** Reads the software version (address 18); the device answers with a frame of that address. */
    public static final byte[] READ_VERSION = CommandBuilder.hexStringToBytes("0500093301 18");

    /** Handshake (the order timer on); sent until the device answers at address 34. */
    public static final byte[] HANDSHAKE = CommandBuilder.hexStringToBytes("06 00 02 31 02 34 01");
    public static final byte[] QUERY_STATE = HANDSHAKE, hello = HANDSHAKE, queryStatus = HANDSHAKE, statusCommand = HANDSHAKE;

    /** Asks the software version (address 18), after the handshake is answered. */
    public static final byte[] QUERY_INFO = CommandBuilder.hexStringToBytes("05 00 02 33 02 18");
    public static final byte[] sync = QUERY_INFO, HANDSHAKE_CONFIRM = QUERY_INFO, QUERY = QUERY_INFO, QUERY_STATUS = QUERY_INFO,
            queryTemp = QUERY_INFO, ackCommand = QUERY_INFO, queryCommand = QUERY_INFO;

    /** Run state (address 02): start and stop the output. */
    public static final byte[] START = CommandBuilder.hexStringToBytes("06 00 02 31 02 02 01");
    public static final byte[] start = START, startCommand = START;
    public static final byte[] STOP = CommandBuilder.hexStringToBytes("06 00 02 31 02 02 00");
    public static final byte[] stop = STOP, stopCommand = STOP;

    /** Handle (address 16): 00 the left (resistance) handle, 01 the right (capacitance) one. */
    public static final byte[] HANDLE_LEFT = CommandBuilder.hexStringToBytes("06 00 02 31 02 16 00");
    public static final byte[] leftHandle = HANDLE_LEFT, LEFT_HANDLE = HANDLE_LEFT;
    public static final byte[] HANDLE_RIGHT = CommandBuilder.hexStringToBytes("06 00 02 31 02 16 01");
    public static final byte[] rightHandle = HANDLE_RIGHT, RIGHT_HANDLE = HANDLE_RIGHT;

    /** Program (address 17): the preset program of modes 1 to 4 on, and off when the order ends. */
    public static final byte[] PRESET_MODE = CommandBuilder.hexStringToBytes("06 00 02 31 02 17 01");
    public static final byte[] timerCommand = PRESET_MODE, modeCommand = PRESET_MODE, recordCommand = PRESET_MODE;
    public static final byte[] ORDER_END = CommandBuilder.hexStringToBytes("06 00 02 31 02 17 00");
    public static final byte[] finish = ORDER_END, FINISH = ORDER_END, TIME_OVER = ORDER_END, syncCommand = ORDER_END,
            stopAllCommand = ORDER_END, powerOffCommand = ORDER_END;

    /** Leaving the screen: the order timer off, the counterpart of the handshake. */
    public static final byte[] CLOSE = CommandBuilder.hexStringToBytes("06 00 02 31 02 34 00");
    public static final byte[] shutdown = CLOSE, SHUTDOWN = CLOSE, DISCONNECT = CLOSE, disconnectCommand = CLOSE, releaseCommand = CLOSE;
}
