/*
 * Validates one frame received as hex text and dispatches it to DjmRmjPhyFragment.instance, using
 * the same length-and-checksum framing as parseJbsPacket. Three whole frames each post a fixed
 * message code. Prefix branches decode remaining time and a signed temperature into fields before
 * posting to the handler, and they save a firmware version to preferences while notifying
 * DjmAboutActivity.instance. Updates are skipped when the target instance is null, and any
 * exception is caught and printed.
 */
package rmj.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.rmj.fragment.DjmRmjPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class RmjPacketParser {

    /**
     * 解析设备返回的数据包
     */
    public static void parseRmjPacket(String data) {
        String sourceStr = data.replace(" ", "");
        // This is logged before any validation, so rejected frames also appear in the log.
        LogUtil.infoDetail("TAG", "要解析的数据：" + sourceStr);
        try {

            if (sourceStr.length() < 6) {
                return;
            }
            int len = HexUtils.hexToInt(sourceStr.substring(4, 6));
            // Same size rule as the JBS parser: length byte 06 gives 4+2+12+4 = 22 characters.
            int dataLen = 2 + 2 + 2 + 2 * len + 4; // 55 AA + len + 指令 + crc
            if (!(sourceStr.length() == dataLen)) {
                return;
            }
            String correctCRC = CommandBuilder.calcCrc(sourceStr.substring(4, dataLen - 4));
            if (!sourceStr.substring(dataLen - 4, dataLen).equals(correctCRC)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            String instruction = "55 AA 06 00 11 31 01 02 01 9F 1E";
            if (instruction.replace(" ", "").equals(sourceStr)) {
                if (DjmRmjPhyFragment.instance != null) {
                    DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393222);
                }
            } else if ("55 AA 06 00 11 32 02 1A 01 DB E4".replace(" ", "").equals(sourceStr)) {
                if (DjmRmjPhyFragment.instance != null) {
                    DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393223);
                }
            } else if ("55 AA 06 00 11 32 02 1A 00 1B 25".replace(" ", "").equals(sourceStr)) {
                if (DjmRmjPhyFragment.instance != null) {
                    DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393224);
                }
            } else if ("55AA080011330180".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 剩余工作时间
                // With length 08 the frame is 26 characters. Bytes 8 to 10 are hours, minutes and
                // seconds, so 01 1E 0A gives 3600+1800+10 = 5410 seconds in totalTime.
                String t1 = sourceStr.substring(16, 18);
                String t2 = sourceStr.substring(18, 20);
                String t3 = sourceStr.substring(20, 22);
                if (DjmRmjPhyFragment.instance != null) {
                    int restHour = HexUtils.hexToInt(t1); // 剩余小时
                    int restMinute = HexUtils.hexToInt(t2); // 剩余分钟
                    int restSecond = HexUtils.hexToInt(t3); // 剩余秒钟
                    DjmRmjPhyFragment.instance.totalTime = restHour * 3600 + restMinute * 60 + restSecond;
                    DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393233);
                }
            } else if ("55AA060011330118".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 固件版本
                String versionHex = sourceStr.substring(16, 18);
                int version = HexUtils.hexToInt(versionHex);
                // One version byte divided by ten, so 0C is stored as "1.2". This writes the same
                // preference key that parseJbsPacket fills with two values.
                PrefsHelper.putString("software_version", String.valueOf(version / 10.0));
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }

                if (DjmRmjPhyFragment.instance != null) {
                    DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393250);
                }
            } else if ("55AA080011320208".equalsIgnoreCase(sourceStr.substring(0, 16)) ||
                    "55AA080011330108".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 温度
                // Both prefixes share this layout: byte 8 picks the sign, byte 9 holds tenths and
                // byte 10 the whole part. So 2B 05 19 gives 25.5 and 2D 05 19 gives -25.5. Any
                // other sign byte leaves temperature unchanged but still posts 393240.
                String symbol = sourceStr.substring(16, 18);
                String t1 = sourceStr.substring(18, 20);
                String t2 = sourceStr.substring(20, 22);
                if (DjmRmjPhyFragment.instance != null) {
                    if ("2B".equalsIgnoreCase(symbol)) {
                        DjmRmjPhyFragment.instance.temperature = (float) MathUtil.add(HexUtils.hexToInt(t2), MathUtil.mul(HexUtils.hexToInt(t1), 0.1));
                    } else if ("2D".equalsIgnoreCase(symbol)) {
                        DjmRmjPhyFragment.instance.temperature = -(float) MathUtil.add(HexUtils.hexToInt(t2), MathUtil.mul(HexUtils.hexToInt(t1), 0.1));
                    }
                    DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393240);
                }
            }
        } catch (Exception e) {
            // Failures are only printed; nothing is reported to the caller.
            e.printStackTrace();
        }
    }
}
