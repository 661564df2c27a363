/*
 * Checks one hex-encoded response frame and hands its contents to the x02 screen. parse removes
 * spaces, checks the declared length and the CRC, then matches the frame either as a whole or by
 * its first 16 hex chars. Reading branches format the data bytes into text and store it in static
 * fields of the fragment class, then post a fixed message to the handler. Both steps happen only
 * while a fragment instance exists. Frames that match no branch are ignored, and exceptions are
 * printed instead of being thrown.
 */
package app.x02;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x02.fragment.DjmPhyFragment_x02;

/**
 * Description：返回帧解析类
 */
public class X02FrameParser {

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
            // For example, length byte 09 gives 9 * 2 + 10 = 28 chars, which is exactly the
            // 14-byte literal value1.
            if (strValue.length() != len) {
                return;
            }
            // The CRC is taken over chars 4 to len - 4 and compared case-sensitively with the
            // frame's last four chars.
            String crc = CommandBuilder.calculateCrc(strValue.substring(4, len - 4));
            if (!strValue.substring(len - 4, len).equals(crc)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            String value1 = "55 AA 09 00 01 33 01 08 01 00 00 00 0B 83".replace(" ", "");
            String value2 = "55 AA 06 00 01 33 02 41 01 D4 1F".replace(" ", "");
            if (value1.equals(strValue)) {
                DjmPhyFragment_x02 instance = DjmPhyFragment_x02.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393219);
                }
            } else if (value2.equals(strValue)) {
                DjmPhyFragment_x02 instance = DjmPhyFragment_x02.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(278529);
                }
            } else if ("55 aa 05 00 01 31 01 1B E6 11".replace(" ", "").equalsIgnoreCase(strValue)) {
                DjmPhyFragment_x02 instance = DjmPhyFragment_x02.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393220);
                }
            } else if ("55AA060001330118".equalsIgnoreCase(strValue.substring(0, 16))) {
                String sub = strValue.substring(16, 18);
                int i = HexUtils.hexToInt(sub);
                // A single byte is divided by 10, so 0x0B is stored as "1.1". The value is saved
                // even when no screen is open.
                PrefsHelper.putString("software_version", String.valueOf((i / 10.0)));
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458754);
                }
                DjmPhyFragment_x02 instance = DjmPhyFragment_x02.instance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393250);
                }
            } else if ("55AA06000133010D".equalsIgnoreCase(strValue.substring(0, 16))) {
                String sub = strValue.substring(16, 18);
                int i = HexUtils.hexToInt(sub);
                if (DjmPhyFragment_x02.instance != null) {
                    // Set only while a fragment instance exists; otherwise the reading is
                    // discarded.
                    DjmPhyFragment_x02.testFlowValue = "流量：" + i;
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(2049);
                }
            } else if ("55AA060001330129".equalsIgnoreCase(strValue.substring(0, 16))) {
                String sub = strValue.substring(16, 18);
                HexUtils.hexToInt(sub);
            } else if ("55AA06000133010F".equalsIgnoreCase(strValue.substring(0, 16))) {
                // 节拍
                String sub = strValue.substring(16, 18);
                // The byte at chars 16 to 18 is shown as a plain decimal.
                int testTakt = HexUtils.hexToInt(sub);
                if (DjmPhyFragment_x02.instance != null) {
                    DjmPhyFragment_x02.testTaktValue = "节拍：" + testTakt;
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(2051);
                }
            } else if ("55AA06000133010E".equalsIgnoreCase(strValue.substring(0, 16))) {
                String sub = strValue.substring(16, 18);
                int pressureMode = HexUtils.hexToInt(sub);
                if (DjmPhyFragment_x02.instance != null) {
                    DjmPhyFragment_x02.testPressureModeValue = "压力模式：" + pressureMode;
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(2052);
                }
            } else if ("55AA0B0001330114".equalsIgnoreCase(strValue.substring(0, 16))) {
                // Three fields of four hex chars each start at char 16, 20 and 24. The first and
                // third are divided by 10 for display in Kpa, so 03E8 shows as 100.0.
                String mainPressureHex = strValue.substring(16, 20);
                int mainPressure = HexUtils.hexToInt(mainPressureHex);
                String middleValueHex = strValue.substring(20, 24);
                HexUtils.hexToInt(middleValueHex);
                String outputPressureHex = strValue.substring(24, 28);
                int outputPressure = HexUtils.hexToInt(outputPressureHex);
                float out = outputPressure / 10F;
                if (DjmPhyFragment_x02.instance != null) {
                    DjmPhyFragment_x02.testPressureValue = "实时气压：主缸：" + mainPressure / 10F + "Kpa" + "  输出：" + out + "Kpa";
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(2053);
                }
            } else if ("55AA090001330108".equalsIgnoreCase(strValue.substring(0, 16))) // 温度
            {
                String fractionHex = strValue.substring(20, 22);
                String wholeHex = strValue.substring(22, 24);
                String sign;
                // The byte at chars 18 to 20 is a sign: "2D" gives a minus sign, while "2B" or any
                // other value gives none. The comparison is case-sensitive.
                if ("2B".equals(strValue.substring(18, 20))) {
                    sign = "";
                } else {
                    if ("2D".equals(strValue.substring(18, 20))) {
                        sign = "-";
                    } else {
                        sign = "";
                    }
                }
                // In the frame the fraction byte comes before the whole byte. The two are joined
                // as text, so whole 25 with fraction 5 gives "25.5", while fraction 0x0A gives
                // "25.10".
                int fraction = HexUtils.hexToInt(fractionHex);
                int whole = HexUtils.hexToInt(wholeHex);
                if (DjmPhyFragment_x02.instance != null) {
                    DjmPhyFragment_x02.testTemperatureValue = "温度：" + sign + whole + "." + fraction + "℃";
                    DjmPhyFragment_x02.instance.handler.sendEmptyMessage(2054);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
