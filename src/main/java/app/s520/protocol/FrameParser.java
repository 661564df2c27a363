/*
 * Checks and decodes hex-text frames given as strings, then passes the decoded values to the UI.
 * parseFrame strips spaces and checks the declared length and the CRC. It then matches the frame
 * either whole, against two fixed frames, or by its leading characters, against a chain of
 * prefixes. Each match parses hex fields at fixed positions and stores the result in static fields
 * of DjmPhyFragment_s520 or BaseApplication. It then posts a message code to the handler of
 * whichever screen instance is non-null. Frames that fail a check are dropped without notice.
 */
package app.s520.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.ui.s520.fragment.DjmPhyFragment_s520;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class FrameParser {

    /**
     * Takes one frame as hex text, with spaces allowed, and returns nothing. Results leave only
     * through static fields, preferences and handler messages.
     */
    public static void parseFrame(String frame1) {

        // 先格式化数据格式，去掉 空格
        String frame = frame1.replace(" ", "");

        LogUtil.infoDetail("TAG", "要解析的数据：" + frame);

        try {

            // Frames shorter than six characters have no length byte and are ignored.
            if (frame.length() >= 6) {

                // 数据的规定长度
                int dataLength = HexUtils.hexToInt(frame.substring(4, 6)) * 2 + 10;
                // The length byte at characters 4-6 counts payload bytes at two hex characters
                // each. Ten more characters cover the two leading bytes, the length byte and the
                // two CRC bytes, so a length byte of 06 requires exactly 6*2+10 = 22 characters.
                if (frame.length() != dataLength) {
                    return;
                }
                // 数据的crc校验码
                String crc = CommandBuilder.computeCrc(frame.substring(4, dataLength - 4));
                // The CRC is computed from the length byte up to, but not including, the last four
                // characters, which hold the frame's own CRC. The comparison is exact, letter case
                // included.
                String frameCRC = frame.substring(dataLength - 4, dataLength);
                if (!frameCRC.equals(crc)) {
                    LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                    // crc校验码出错
                    return;
                }

                // These two complete frames are compared whole, and case-sensitively, before any
                // prefix test; neither carries a value, so each only posts a message code.
                String xingfuqi = "55 AA 09 00 01 33 01 08 01 00 00 00 0B 83".replace(" ", "");
                String over = "55 AA 05 00 01 31 01 1B E6 11".replace(" ", "");

                if (xingfuqi.equals(frame)) {
                    // Updates go through the open fragment's handler, so when no fragment is
                    // showing the null check skips them.
                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(393219);
                    }
                } else if (over.equals(frame)) {
                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(393220);
                    }
                }
                else if ("55AA060001330118".equalsIgnoreCase(frame.substring(0, 16))) {
                    // The byte after the 16-character prefix is parsed and divided by 10.0, so a
                    // parsed value of 12 becomes the text "1.2".
                    int version = HexUtils.hexToInt(frame.substring(16, 18));
                    BaseApplication.softwareVersion = String.valueOf(version / 10.0);

                    // Both version branches write this one key, joining the software and hardware
                    // strings. The stored text therefore combines the half that just arrived with
                    // the other half's current value.
                    PrefsHelper.putString("software_version", BaseApplication.softwareVersion + " - " + BaseApplication.hardwareVersion);
                    if (DjmAboutActivity.instance != null) {
                        // The about screen and the fragment are notified independently, and either
                        // may be absent.
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070002);
                    }
                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(393250);
                    }

                } else if ("55AA060001330119".equalsIgnoreCase(frame.substring(0, 16))) {
                    int version = HexUtils.hexToInt(frame.substring(16, 18));
                    BaseApplication.hardwareVersion = String.valueOf(version / 10.0);

                    PrefsHelper.putString("software_version", BaseApplication.softwareVersion + " - " + BaseApplication.hardwareVersion);
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070002);
                    }
                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(393250);
                    }

                } else if ("55AA06000133010D".equalsIgnoreCase(frame.substring(0, 16))) {
                    int value = HexUtils.hexToInt(frame.substring(16, 18));
                    if (DjmPhyFragment_s520.instance != null) {
                        // The text is stored only when the fragment exists, so a value that
                        // arrives while it is absent is lost.
                        DjmPhyFragment_s520.flowText = "流量：" + value;
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2049);
                    }

                } else if ("55AA060001330129".equalsIgnoreCase(frame.substring(0, 16))) {
                    HexUtils.hexToInt(frame.substring(16, 18));
                } else if ("55AA06000133010F".equalsIgnoreCase(frame.substring(0, 16))) {
                    int value = HexUtils.hexToInt(frame.substring(16, 18));

                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.taktText = "节拍：" + value;
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2051);
                    }

                } else if ("55AA06000133010E".equalsIgnoreCase(frame.substring(0, 16))) {
                    int value = HexUtils.hexToInt(frame.substring(16, 18));

                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.pressureModeText = "压力模式：" + value;
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2052);
                    }

                } else if ("55AA0B0001330114".equalsIgnoreCase(frame.substring(0, 16))) {
                    // Three two-byte values follow the prefix, each read from four hex characters
                    // starting at 16, 20 and 24.
                    int main = HexUtils.hexToInt(frame.substring(16, 20));
                    int standby = HexUtils.hexToInt(frame.substring(20, 24));
                    int out = HexUtils.hexToInt(frame.substring(24, 28));

                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.pressureText = "实时气压：主缸：" + main + "辅缸：" + standby + "输出：" + out;
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2053);
                    }

                } else if ("55AA090001330108".equalsIgnoreCase(frame.substring(0, 16))) {
                    String sign = "";
                    // The byte at 18-20 sets the sign by exact text match; any value other than
                    // these two leaves the sign empty, so the reading shows as positive.
                    if ("2B".equals(frame.substring(18, 20))) { // 如果是正的，就不显示符号了
                    } else if ("2D".equals(frame.substring(18, 20))) {
                        sign = "-";
                    }
                    // The byte at 20-22 is the fraction and the byte at 22-24 the whole part, so
                    // after 5 and before 23 display as 23.5℃. The fraction is not zero-padded.
                    int after = HexUtils.hexToInt(frame.substring(20, 22));
                    int before = HexUtils.hexToInt(frame.substring(22, 24));

                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.temperatureText = "温度：" + sign + before + "." + after + "℃";
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2054);
                    }

                } else if ("55AA07000131022E".equalsIgnoreCase(frame.substring(0, 16))) {

                    int value = HexUtils.hexToInt(frame.substring(16, 20));
                    // Unlike the other branches, this value must lie between 0 and 100 inclusive.
                    // It is stored even when no fragment exists.
                    if (value < 0 || value > 100) { // 超出范围，忽略
                        return;
                    }
                    DjmPhyFragment_s520.screwPosition = value;
                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2313);
                    }

                } else if ("55AA07000131022F00".equalsIgnoreCase(frame.substring(0, 18))) {
                    // This branch matches an 18-character prefix. The next byte picks one of two
                    // message codes, and any other value is ignored.
                    String id = frame.substring(18, 20);
                    if ("00".equalsIgnoreCase(id)) {
                        if (DjmPhyFragment_s520.instance != null) {
                            DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(393237);
                        }
                    } else if ("01".equalsIgnoreCase(id)) {
                        if (DjmPhyFragment_s520.instance != null) {
                            DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(393238);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // A frame whose length byte is 00 has 10 characters and passes the length and CRC
            // checks. Its first prefix test then throws, and it lands here along with any
            // exception from the helper calls. The stack trace is printed and the frame is
            // dropped.
            ex.printStackTrace();
        }

    }

}
