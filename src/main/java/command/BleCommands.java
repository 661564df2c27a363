/*
 * Builds every frame once, when the class loads: READ_VERSION from a spaced hex string through
 * CommandBuilder, and the rest through HexUtils from protocol2.ProtocolCommand's hex constants.
 * Each frame then gets aliases, so every screen sends the same array under its own name and a
 * frame changes in one place.
 */
package command;

import app.util.CommandBuilder;
import app.util.HexUtils;

import protocol2.ProtocolCommand;

/**
 * Fixed frames the screens of the 55 AA protocol send: 55 AA, length, 00, device, 31 to set or 33
 * to query, 02 for the app side, address, value, CRC16. The dzzjy screens talk to device 09. The
 * therapy screens of xdy, k13, k16_u, k21, m2, y2, dkm1 and zyfsy talk to device 02 with the frames
 * of protocol2.ProtocolCommand (the H14 of the same family); the device's replies carry the
 * address: 02 run state, 16 handle, 18 version, 34 handshake. Each screen names the same frame its
 * own way; the other names follow each frame.
 */
public class BleCommands {

    /** Reads the software version (address 18); the device answers with a frame of that address. */
    public static final byte[] READ_VERSION = CommandBuilder.hexStringToBytes("0500093302 18");

    /** Handshake (order timer on), sent until the device answers at address 34. */
    public static final byte[] QUERY_STATE = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_34_01);
    /**
     * Every alias refers to the same array object, not a copy, so writing into one of them changes
     * the frame for all screens.
     */
    public static final byte[] hello = QUERY_STATE, HANDSHAKE = QUERY_STATE, queryStatus = QUERY_STATE, statusCommand = QUERY_STATE;

    /** Asks the software version (address 18) once the handshake is answered. */
    public static final byte[] QUERY_INFO = HexUtils.hexToBytes(ProtocolCommand.CMD_33_02_18);
    /**
     * Whatever the name, all seven send the address 18 query.
     */
    public static final byte[] sync = QUERY_INFO, HANDSHAKE_CONFIRM = QUERY_INFO, QUERY = QUERY_INFO, QUERY_STATUS = QUERY_INFO,
            queryTemp = QUERY_INFO, ackCommand = QUERY_INFO, queryCommand = QUERY_INFO;

    /** Run state (address 02): the device answers each with the same frame from its side. */
    public static final byte[] START = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_02_01);
    public static final byte[] start = START, startCommand = START;
    public static final byte[] STOP = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_02_00);
    public static final byte[] stop = STOP, stopCommand = STOP;

    /**
     * Handle (address 16): 00 the left (resistance) handle, 01 the right (capacitance) one. The
     * one-handle screens send after a start the value their "16" report counts on.
     */
    public static final byte[] HANDLE_LEFT = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_16_00);
    public static final byte[] leftHandle = HANDLE_LEFT, LEFT_HANDLE = HANDLE_LEFT, recordCommand = HANDLE_LEFT;
    public static final byte[] HANDLE_RIGHT = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_16_01);
    /**
     * PRESET_MODE, timerCommand and modeCommand are only names for the right-handle frame and send
     * nothing else.
     */
    public static final byte[] rightHandle = HANDLE_RIGHT, RIGHT_HANDLE = HANDLE_RIGHT, PRESET_MODE = HANDLE_RIGHT,
            timerCommand = HANDLE_RIGHT, modeCommand = HANDLE_RIGHT;

    /** The order's time is used up. */
    public static final byte[] ORDER_END = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_2A_00);
    /**
     * syncCommand, stopAllCommand and powerOffCommand send the order-end frame; no separate frame
     * stands behind these names.
     */
    public static final byte[] finish = ORDER_END, FINISH = ORDER_END, TIME_OVER = ORDER_END, syncCommand = ORDER_END,
            stopAllCommand = ORDER_END, powerOffCommand = ORDER_END;

    /** Leaving the screen: the order timer off, the counterpart of the handshake. */
    public static final byte[] CLOSE = HexUtils.hexToBytes(ProtocolCommand.CMD_31_02_34_00);
    /**
     * Screens that disconnect send this timer-off frame under any of these five names.
     */
    public static final byte[] shutdown = CLOSE, SHUTDOWN = CLOSE, DISCONNECT = CLOSE, disconnectCommand = CLOSE, releaseCommand = CLOSE;
}
