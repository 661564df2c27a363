/*
 * Checks one hex-encoded response frame and routes it to UI screens. parse removes spaces, checks
 * the declared length, and compares a CRC computed by CommandBuilder. It then matches the frame
 * either as a whole or by its first 16 hex chars. Each match may store a decoded field on the
 * static fragment instance and then posts a fixed message to that instance's handler, but only if
 * the instance exists. Frames that match no branch are dropped silently, and any exception is
 * printed instead of being thrown.
 */
package app.phy;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.f1.fragment.DjmF1PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * Description：返回帧解析类
 */
public class PhyFrameParser {

    public static void parse(String strValue) {
        strValue = strValue.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + strValue);
        try {
            // Guards the substring(4, 6) read of the length byte below.
            if (strValue.length() < 6) {
                return;
            }
            // 帧总长度（十六进制字符数）= 长度字节 * 2 + 10
            int len = HexUtils.hexToInt(strValue.substring(4, 6)) * 2 + 10;
            // For example, length byte 06 gives 6 * 2 + 10 = 22 chars, the size of the 11-byte
            // literals below. A frame of any other length is dropped.
            if (strValue.length() != len) {
                return;
            }
            // The CRC covers the chars from index 4 up to, but not including, the last four, which
            // hold the expected CRC. The equals comparison is case-sensitive, so the checksum text
            // must match the letter case that calculateCrc returns.
            String crc = CommandBuilder.calculateCrc(strValue.substring(4, len - 4));
            if (!strValue.substring(len - 4, len).equals(crc)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            String value1 = "55 AA 06 00 04 31 01 02 01 5C 13".replace(" ", "");
            String value2 = "55 AA 06 00 11 31 01 02 01 9F 1E".replace(" ", "");
            // Whole-frame matches are tried first. The prefix branches below then read data bytes
            // that start at char 16.
            if (value1.equals(strValue)) {
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393222);
                }
            } else if (value2.equals(strValue)) {
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393223);
                }
            } else if ("55 AA 06 00 11 32 02 08 01 7B E8".replace(" ", "").equals(strValue)) {
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393224);
                }
            } else if ("55 AA 06 00 04 32 02 24 01 78 F9".replace(" ", "").equals(strValue)) {
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393252);
                }
            } else if ("55AA060011330109".equalsIgnoreCase(strValue.substring(0, 16))) {
                String sub = strValue.substring(16, 18);
                int i = HexUtils.hexToInt(sub);
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    instance.sensorTemperature = i;
                    instance.handler.sendEmptyMessage(393225);
                }
            } else if ("55AA070004330118".equalsIgnoreCase(strValue.substring(0, 16))) {
                String sub1 = strValue.substring(16, 18);
                String sub2 = strValue.substring(18, 20);
                int i1 = HexUtils.hexToInt(sub1);
                int i2 = HexUtils.hexToInt(sub2);
                // Each of the two bytes is divided by 10 and the results are joined with a hyphen,
                // so 0x0B and 0x14 give "1.1-2.0". The preference is written even when neither
                // screen is open.
                PrefsHelper.putString("software_version", String.valueOf(i1 / 10.0) + "-" + String.valueOf(i2 / 10.0));
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458754);
                }
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393250);
                }
            } else if ("55AA080004330180".equalsIgnoreCase(strValue.substring(0, 16))) {
                String hour = strValue.substring(16, 18);
                String minute = strValue.substring(18, 20);
                String second = strValue.substring(20, 22);
                DjmF1PhyFragment instance = DjmF1PhyFragment.instance;
                if (instance != null) {
                    // The hour, minute and second bytes become a total in seconds, so 01, 02, 03
                    // give 3600 + 120 + 3 = 3723.
                    instance.getTimeValue = HexUtils.hexToInt(hour) * 60 * 60 + HexUtils.hexToInt(minute) * 60 + HexUtils.hexToInt(second);
                    instance.handler.sendEmptyMessage(393233);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
