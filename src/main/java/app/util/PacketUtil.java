/*
 * Checks and builds hex-text frames of header 55AA, length byte, data and CRC16, with HexUtils and
 * CommandBuilder doing conversion and checksum, plus regex helpers that find or split on the
 * header only at even character offsets.
 */
package app.util;

public class PacketUtil {

    /**
     * 判断数据包长度是否一致且 crc校验无误
     */
    public static boolean isValidPacket(String returnString) {
        // 帧长度
        int size = HexUtils.hexToInt(returnString.substring(4, 6)) * 2 + 10;
        // 判断长度一致性
        if (returnString.length() != size) {
            return false;
        }
        // 截取帧头之后、校验位之前的字符串做crc效验
        String calculateValue = CommandBuilder.calcCrcHex(returnString.substring(4, size - 4));
        // 获取字符串中的效验位
        String crcValue = returnString.substring(size - 4, size);
        // 校验和返回的字符串比较，相同返回true，不同返回false
        boolean judgeSuccess = crcValue.equals(calculateValue);
        if (!judgeSuccess) {
            LogUtil.infoDetail("TAG", "------------ CRC校验出错");
            return false;
        }
        return true;
    }

    /**
     * 构建完整数据包（去掉空格并计算CRC，添加帧头55AA）
     *
     * @param data 数据域（可含空格）
     * @return 完整数据包（大写）
     */
    public static String buildPacket(String data) {
        // 去掉空格
        String dataWithoutSpaces = data.replace(" ", "");
        String crc = null;
        try {
            // 计算CRC16
            crc = String.format("%04x", CommandBuilder.calcCrc(HexUtils.hexToBytes(dataWithoutSpaces))).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 添加帧头55AA并返回完整包
        return "55AA" + dataWithoutSpaces + crc;
    }

    /** True when the hex text holds "55AA" on a byte boundary, not across two bytes. */
    public static boolean hasHeader(String hex) {
        // In 0155AA02 the header starts at offset 2 and matches; in 155AA0 it starts at offset 1,
        // so no even-offset pair lines up and the result is false.
        return hex.matches("(?:..)*?55AA.*");
    }

    /** Splits the hex text at each "55AA" on a byte boundary, the way String.split does. */
    public static String[] splitOnHeader(String hex) {
        // \G makes each match start where the last ended, keeping byte alignment; 55AA0155AA02
        // becomes ,01,02 and then "", "01", "02", with the leading empty piece kept and trailing
        // empties dropped by split.
        return hex.replaceAll("\\G((?:..)*?)55AA", "$1,").split(",");
    }
}
