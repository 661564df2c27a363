/*
 * Computes the CRC16/MODBUS checksum that ends every frame, and builds frames through PacketUtil.
 * Every other public method is a one-line alias of crc, crcHex or build, so changing those three
 * changes every caller.
 */
package app.util;

/**
 * 指令帧与 CRC 校验: 帧 = 55AA + 数据域(长度位起) + CRC16(MODBUS, 高字节在前)。
 * 协议包按各自的叫法调用, 下面同一算法的各个名字都归到 crc / crcHex / build。
 */
public class CommandBuilder {

    /** CRC16/MODBUS over the bytes. */
    public static int crc(byte[] data) {
        // Starts from 0xFFFF. Each byte is XORed into the low eight bits and then shifted out bit
        // by bit, with 0xA001 XORed in whenever the dropped bit is 1; the single byte 00 gives
        // 0x40BF.
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** CRC of a hex string (spaces allowed), as four upper-case hex digits. */
    public static String crcHex(String hex) {
        // %04X keeps leading zeros, so the text is always four characters: a CRC of 0x1A prints as
        // 001A.
        return String.format("%04X", crc(HexUtils.hexToBytes(hex.replace(" ", ""))));
    }

    /** Full frame for a data field: 55AA + data + CRC. */
    public static String build(String data) {
        return PacketUtil.buildPacket(data);
    }

    /**
     * Converts the whole built frame to bytes, header and CRC included, not just the given data.
     */
    public static byte[] hexStringToBytes(String data) {
        return HexUtils.hexToBytes(build(data));
    }

    public static String buildCommand(String data) { return build(data); }
    public static String buildPacket(String data) { return build(data); }
    public static String buildFrame(String data) { return build(data); }

    public static int computeCrc(byte[] data) { return crc(data); }
    public static int checksum(byte[] data) { return crc(data); }
    public static int calcCrc(byte[] data) { return crc(data); }

    public static String computeCrc(String hex) { return crcHex(hex); }
    public static String calculateCrc(String hex) { return crcHex(hex); }
    public static String checksum(String hex) { return crcHex(hex); }
    public static String calcCrc(String hex) { return crcHex(hex); }
    public static String getCrc16(String hex) { return crcHex(hex); }
    public static String computeCrcHex(String hex) { return crcHex(hex); }
    public static String calcCrc16(String hex) { return crcHex(hex); }
    public static String getCrc(String hex) { return crcHex(hex); }
    public static String crc16(String hex) { return crcHex(hex); }
    public static String computeChecksum(String hex) { return crcHex(hex); }
    public static String calculateChecksum(String hex) { return crcHex(hex); }
    public static String calcCrcHex(String hex) { return crcHex(hex); }
}
