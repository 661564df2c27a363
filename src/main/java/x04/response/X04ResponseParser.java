/*
 * Validates one received frame given as hex text and dispatches it to the open DjmPhyFragment_x04
 * screen or the about screen. Size and CRC checks run first. Then three whole frames are matched
 * exactly, and other frames are routed by a fixed 8- or 9-byte prefix. Most branches decode one or
 * more bytes, write the text into a static field on DjmPhyFragment_x04, then post a message so the
 * handler reads that field. Version frames also update BaseApplication's shared version fields and
 * the stored preference. Exceptions are caught and printed.
 */
package x04.response;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x04.fragment.DjmPhyFragment_x04;

public class X04ResponseParser {

    public static void parseX04Frame(String dataHex) {
        String normalized = dataHex.replace(" ", "");
        // Stays empty unless the temperature branch finds a minus marker.
        String sign = "";

        LogUtil.infoDetail("TAG", "要解析的数据：" + normalized);
        try {
            if (normalized.length() < 6) return;
            // The third byte sets the total size: 9 means (9 + 5) * 2 = 28 hex characters.
            int dataLength = HexUtils.hexToInt(normalized.substring(4, 6));
            int frameLength = dataLength * 2 + 5 * 2; // same as ((dataLength) + 5) * 2
            if (normalized.length() != frameLength) return;

            // The CRC covers the length byte through the byte before the last two, compared as
            // text against computeCrcHex.
            String dataPart = normalized.substring(4, frameLength - 4);
            String crc = normalized.substring(frameLength - 4, frameLength);
            if (!crc.equals(CommandBuilder.computeCrcHex(dataPart))) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            String startResp = "55 AA 09 00 01 33 01 08 01 00 00 00 0B 83".replace(" ", "");
            String mainStageResp = "55 AA 06 00 01 33 02 41 01 D4 1F".replace(" ", "");
            String stopResp = "55 AA 05 00 01 31 01 1B E6 11".replace(" ", "");

            // Exact matches use case-sensitive equals against uppercase literals, unlike the
            // prefix checks below, which ignore case.
            if (startResp.equals(normalized)) {
                if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393219);
            } else if (mainStageResp.equals(normalized)) {
                if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(278529);
            } else if (stopResp.equals(normalized)) {
                if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393220);
            } else {
                // Frames reaching here are at least ten characters long, so one under eight bytes
                // throws in substring and ends in the catch.
                if ("55AA060001330118".equalsIgnoreCase(normalized.substring(0, 16))) {
                    String versionValue = normalized.substring(16, 18);
                    int ver = HexUtils.hexToInt(versionValue);
                    // Tenths: 0x0C = 12 gives 1.2.
                    double version = ver / 10d;
                    BaseApplication.softwareVersion = version + "";
                    // Both version branches rewrite the whole "software - hardware" string from
                    // the shared fields, so each keeps the other's latest value, or whatever that
                    // field held if it has not yet been set.
                    PrefsHelper.putString("software_version", BaseApplication.softwareVersion + " - " + BaseApplication.hardwareVersion);
                    if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393250);
                } else if ("55AA060001330119".equalsIgnoreCase(normalized.substring(0, 16))) {
                    String hw = normalized.substring(16, 18);
                    int hwInt = HexUtils.hexToInt(hw);
                    double hwVer = hwInt / 10d;
                    BaseApplication.hardwareVersion = hwVer + "";
                    PrefsHelper.putString("software_version", BaseApplication.softwareVersion + " - " + BaseApplication.hardwareVersion);
                    if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393251);
                } else if ("55AA06000133010D".equalsIgnoreCase(normalized.substring(0, 16))) {
                    // The flow, tempo and pressure-mode branches each print one byte as a decimal
                    // integer.
                    String flowValue = normalized.substring(16, 18);
                    int flow = HexUtils.hexToInt(flowValue);
                    if (DjmPhyFragment_x04.activeInstance != null) {
                        // The text is set before the message is posted so the handler sees the new
                        // value.
                        DjmPhyFragment_x04.testFlowText = "流量：" + flow;
                        DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2049);
                    }
                } else if ("55AA060001330129".equalsIgnoreCase(normalized.substring(0, 16))) {
                    String modeValue = normalized.substring(16, 18);
                    HexUtils.hexToInt(modeValue);
                } else if ("55AA06000133010F".equalsIgnoreCase(normalized.substring(0, 16))) {
                    String taktValue = normalized.substring(16, 18);
                    int takt = HexUtils.hexToInt(taktValue);
                    if (DjmPhyFragment_x04.activeInstance != null) {
                        DjmPhyFragment_x04.testTaktText = "节拍：" + takt;
                        DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2051);
                    }
                } else if ("55AA06000133010E".equalsIgnoreCase(normalized.substring(0, 16))) {
                    String modeValue = normalized.substring(16, 18);
                    int mode = HexUtils.hexToInt(modeValue);
                    if (DjmPhyFragment_x04.activeInstance != null) {
                        DjmPhyFragment_x04.testPressureModeText = "压力模式：" + mode;
                        DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2052);
                    }
                } else if ("55AA0B0001330114".equalsIgnoreCase(normalized.substring(0, 16))) {
                    // Three 2-byte big-endian fields follow the prefix; only the first and third
                    // are shown.
                    String mainPressureHex = normalized.substring(16, 20);
                    int mainPressure = HexUtils.hexToInt(mainPressureHex);
                    String middleValueHex = normalized.substring(20, 24);
                    HexUtils.hexToInt(middleValueHex);
                    String outputPressureHex = normalized.substring(24, 28);
                    int outputPressure = HexUtils.hexToInt(outputPressureHex);

                    // Tenths of kPa: 0x00FA = 250 gives 25.0.
                    float mainPressureKpa = (float) mainPressure / 10f;
                    float outputPressureKpa = (float) outputPressure / 10f;
                    if (DjmPhyFragment_x04.activeInstance != null) {
                        DjmPhyFragment_x04.testPressureText = "实时气压：主缸：" + mainPressureKpa + "Kpa  输出：" + outputPressureKpa + "Kpa";
                        DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2053);
                    }
                } else if ("55AA090001330108".equalsIgnoreCase(normalized.substring(0, 16))) {
                    // The byte after the prefix and one more byte is the sign marker; only 2D sets
                    // "-".
                    if (!"2B".equals(normalized.substring(18, 20)) && "2D".equals(normalized.substring(18, 20))) {
                        sign = "-";
                    }
                    // The fraction byte comes before the whole-number byte.
                    String fractionHex = normalized.substring(20, 22);
                    int dec = HexUtils.hexToInt(fractionHex);
                    String wholeHex = normalized.substring(22, 24);
                    int intPart = HexUtils.hexToInt(wholeHex);
                    if (DjmPhyFragment_x04.activeInstance != null) {
                        // Both parts print as decimal integers: marker 2D, fraction 0x05 and whole
                        // 0x19 give "-25.5℃".
                        DjmPhyFragment_x04.testTemperatureText = "温度：" + sign + intPart + "." + dec + "℃";
                        DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2054);
                    }
                } else if ("55AA07000131022E".equalsIgnoreCase(normalized.substring(0, 16))) {
                    // Two-byte value: 0x0032 gives 50.
                    String percentVal = normalized.substring(16, 20);
                    int percent = HexUtils.hexToInt(percentVal);
                    // Values outside 0..100 return with no update and no message.
                    if (percent < 0 || percent > 100) return;
                    if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.emPercent = percent;
                    if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(2313);
                } else if ("55AA07000131022F00".equalsIgnoreCase(normalized.substring(0, 18))) {
                    String medicineVal = normalized.substring(18, 20);
                    if ("00".equalsIgnoreCase(medicineVal)) {
                        if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393237);
                    } else if ("01".equalsIgnoreCase(medicineVal)) {
                        if (DjmPhyFragment_x04.activeInstance != null) DjmPhyFragment_x04.activeInstance.uiHandler.sendEmptyMessage(393238);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
