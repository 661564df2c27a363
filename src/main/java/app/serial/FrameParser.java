/*
 * Checks one received serial frame, given as a hex string, and routes recognized replies to static
 * screen instances. A frame passes only if its length byte fits the string length and its CRC16
 * matches; it is then compared in order with three fixed full frames and three fixed 8-byte
 * prefixes. A match stores any value the frame carries (a counter, a power value, or a version
 * kept in preferences) and posts a message code to the instance's handler. All exceptions are
 * printed and swallowed, so bad input never reaches the caller.
 */
package app.serial;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.dhl03_1.fragment.DjmJinDongLiPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class FrameParser {
    public static void parseFrame(String rrData) { //解析接收的数据
        // Spaces are stripped so spaced and compact hex both work; every index below counts hex
        // characters, two per byte.
        rrData = rrData.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + rrData);
        try {
            /*数据合法性过滤*/
            /*1、数据长度过滤*/
            if (rrData.length() < 6) {
                // Too short to hold the header and the length byte at chars 4 to 5.
                return;
            }

            /*3、数据长度过滤*/
            int receiveLength = HexUtils.hexToInt(rrData.substring(4, 6));
            // A frame is header (2 bytes), length byte, N data bytes and CRC (2 bytes), so 5 + N
            // bytes or 10 + 2N chars; for example the first command has N = 6 and 22 chars.
            if (rrData.length() != 10 + receiveLength * 2) {
                return;
            }

            /*2、校验CRC16*/
            int dataEndIndex = (10 + receiveLength * 2) - 4;
            // The CRC runs from the length byte to the end of the data; for N = 6 that is chars 4
            // to 18, and chars 18 to 22 ("E05F" in the first command) hold the expected value,
            // compared case-sensitively.
            String crc16verification = CommandBuilder.getCrc16(rrData.substring(4, dataEndIndex));
            String crcStr = rrData.substring(dataEndIndex, dataEndIndex + 4);
            if (!crcStr.equals(crc16verification)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            /*命令*/
            String command_1 = "55 AA 06 00 61 32 01 01 01 E0 5F";
            // The first three commands must match the whole frame in upper case; the last three
            // only match the first 16 chars, and their payload follows.
            String command_2 = "55 AA 06 00 61 32 01 01 00 20 9E";
            String command_3 = "55 AA 05 00 61 33 01 0A 2A 6E";
            String command_5 = "55AA06000933010A";
            String command_4 = "55 AA 07 00 61 33 01 07";//版本回复
            String command_6 = "55 AA 06 00 61 66 01 02";

            // If no fragment instance exists, a matching frame is dropped without any effect.
            if (command_1.replace(" ", "").equals(rrData)) {
                if (DjmJinDongLiPhyFragment.instance != null)
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393217);
            } else if (command_2.replace(" ", "").equals(rrData)) {
                if (DjmJinDongLiPhyFragment.instance != null)
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393218);
            } else if (command_3.replace(" ", "").equals(rrData)) {
                if (DjmJinDongLiPhyFragment.instance != null)
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393221);
            } else if (command_5.equalsIgnoreCase(rrData.substring(0, 16))) {
                // substring(0, 16) above throws for frames under 16 chars, such as N = 0, and the
                // catch below absorbs it.
                int number = HexUtils.hexToInt(rrData.substring(16, 18));
                if (DjmJinDongLiPhyFragment.instance != null) {
                    DjmJinDongLiPhyFragment.instance.spareCounter = number;
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393222);
                }
            } else if (command_4.replace(" ", "").equals(rrData.substring(0, 16))) {
                // This prefix is compared case-sensitively, unlike the two other prefix checks.
                String version1 = rrData.substring(16, 18);
                String version2 = rrData.substring(18, 20);
                int v1 = HexUtils.hexToInt(version1);
                HexUtils.hexToInt(version2);
                // The version is the first byte divided by ten; for example 0x0B gives 11 and is
                // stored as "1.1".
                double resp = v1 / 10.0;
                PrefsHelper.putString("software_version", String.valueOf(resp));
                if (DjmJinDongLiPhyFragment.instance != null) {
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(393250);
                }
                // The version update goes to both screens independently, so either one may be
                // absent.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
            } else if (command_6.replace(" ", "").equalsIgnoreCase(rrData.substring(0, 16))) {
                // The power value is the single byte that follows the 8-byte prefix.
                String powerHex = rrData.substring(16, 18);
                int power = HexUtils.hexToInt(powerHex);
                if (DjmJinDongLiPhyFragment.instance != null) {
                    DjmJinDongLiPhyFragment.instance.power = power;
                    DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(6356994);
                }
            }
        } catch (Exception e) {
            // Parsing failures such as short substrings or bad hex are only printed.
            e.printStackTrace();
        }

    }
}
