/*
 * Validates one received hex frame and routes it to the UI. Spaces are stripped, the declared
 * length and the CommandBuilder checksum are checked, and the frame is then matched either whole
 * against CommandCodes constants or by its first 16 hex characters. On a match, decoded fields are
 * written onto the static DjmA2PhyFragment.instance before a message code is posted to its
 * uiHandler. Version replies are also saved through PrefsHelper and signalled to DjmAboutActivity.
 * Invalid frames return silently, and any exception is printed rather than thrown.
 */
package device.command;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.a2.fragment.DjmA2PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class FrameParser {
    /*
     * 回调解析
     */
    public static void parse(String data_in) {
        // Offsets below count hex characters, two per byte, so spaces between byte pairs must go
        // first.
        String data = data_in.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            // The length byte sits at characters 4-5, so shorter input cannot be read.
            if (data.length() < 6) return;
            // Worked example: length byte 06 gives 6*2+10 = 22 characters. That is 4 before the
            // length byte, 2 for the length byte, 12 for the six bytes it counts, and 4 for the
            // checksum.
            int len = HexUtils.hexToInt(data.substring(4, 6)) * 2 + 10;
            // Requires an exact length, so frames with trailing bytes or two frames joined
            // together are dropped.
            if (data.length() != len) return;

            // The checksum covers the length byte through the last data byte, skipping the first
            // two bytes and the trailing two. For a 22-character frame that is substring(4, 18).
            String crcStr = CommandBuilder.computeChecksum(data.substring(4, len - 4));
            String crcInfo = data.substring(len - 4, len);
            // Plain equals, so the received checksum's hex letter case must match what
            // computeChecksum returns.
            if (!crcInfo.equals(crcStr)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            // Whole-frame matches: the constant must contain no spaces to ever equal the
            // space-stripped data. Letter case is ignored.
            if (CommandCodes.FRAME_61_32_01_01_01.equalsIgnoreCase(data) || CommandCodes.FRAME_61_33_01_01_01.equalsIgnoreCase(data)) {
                // Every branch checks that the fragment exists. With no fragment the frame is
                // dropped without notice.
                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393281);
            } else if (CommandCodes.FRAME_61_32_01_01_00.equalsIgnoreCase(data) || CommandCodes.FRAME_61_33_01_01_00.equalsIgnoreCase(data)) {
                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393282);
            } else if (CommandCodes.FRAME_61_66_01_0A_01.equalsIgnoreCase(data) || CommandCodes.FRAME_61_33_01_0A_01.equalsIgnoreCase(data)) {
                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393288);
            } else if (CommandCodes.FRAME_61_66_01_FF_01.equalsIgnoreCase(data) || CommandCodes.FRAME_61_33_01_FF_01.equalsIgnoreCase(data)) {
                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393289);
            } else if ("55AA060061660102".equalsIgnoreCase(data.substring(0, 16))) {
                int doublebar = HexUtils.hexToInt(data.substring(16, 18));

                if (DjmA2PhyFragment.instance != null) {
                    // Assigned before posting so the handler reads the new value when it runs the
                    // message.
                    DjmA2PhyFragment.instance.doublebar = doublebar;
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393283);
                }
            } else if ("55AA06006133010B".equalsIgnoreCase(data.substring(0, 16)) || "55AA06006166010B".equalsIgnoreCase(data.substring(0, 16))) {
                // Only 00 to 03 map to a message. Any other status byte is ignored.
                String status = data.substring(16, 18);
                if ("00".equalsIgnoreCase(status)) {
                    if (DjmA2PhyFragment.instance != null)
                        DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393284);
                } else if ("01".equalsIgnoreCase(status)) {
                    if (DjmA2PhyFragment.instance != null)
                        DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393285);
                } else if ("02".equalsIgnoreCase(status)) {
                    if (DjmA2PhyFragment.instance != null)
                        DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393286);
                } else if ("03".equalsIgnoreCase(status)) {
                    if (DjmA2PhyFragment.instance != null)
                        DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393287);
                }
            } else if ("55AA070061330107".equalsIgnoreCase(data.substring(0, 16))) {
                // 此报文不做处理
            } else if (CommandCodes.FRAME_12_31_01_02_01.replace(" ", "").equals(data)) {
                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393218);
            } else if ("55AA060012320205".equalsIgnoreCase(data.substring(0, 16))) {
                int power = HexUtils.hexToInt(data.substring(16, 18));
                if (DjmA2PhyFragment.instance != null) {
                    DjmA2PhyFragment.instance.power = power;
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393219);
                }
            } else if ("55AA060012320190".equalsIgnoreCase(data.substring(0, 16)) || "55AA060012330190".equalsIgnoreCase(data.substring(0, 16))) {
                // Two prefixes that differ only in one byte (32 or 33) both set deviceMode.
                int deviceMode = HexUtils.hexToInt(data.substring(16, 18));
                if (DjmA2PhyFragment.instance != null) {
                    DjmA2PhyFragment.instance.deviceMode = deviceMode;
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393220);
                }
            } else if ("55AA070012320207".equalsIgnoreCase(data.substring(0, 16))) {
                // Reads two bytes, characters 16-19, so the value ranges from 0 to 65535. For
                // example, 012C gives 300. The length byte 07 allows for the extra byte.
                int remainingVacuo = HexUtils.hexToInt(data.substring(16, 20));
                if (DjmA2PhyFragment.instance != null) {
                    DjmA2PhyFragment.instance.remainingVacuo = remainingVacuo;
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393221);
                }
            } else if ("55AA080012330117".equalsIgnoreCase(data.substring(0, 16))) {
                // The length byte 08 declares more data, but only the first data byte is read. It
                // posts the same message as the 12 32 02 05 branch.
                int power = HexUtils.hexToInt(data.substring(16, 18));
                if (DjmA2PhyFragment.instance != null) {
                    DjmA2PhyFragment.instance.power = power;
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393219);
                }
            } else if ("55AA060002320219".equalsIgnoreCase(data.substring(0, 16))) {
                int errorCode = HexUtils.hexToInt(data.substring(16, 18));
                if (DjmA2PhyFragment.instance != null) {
                    DjmA2PhyFragment.instance.error = errorCode;
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393223);
                }
            } else if ("55AA060012330118".equalsIgnoreCase(data.substring(0, 16))) {
                //对应报文： <55aa 0600 1233 0118 XX  查询设备版本号
                int version = HexUtils.hexToInt(data.substring(16, 18));
                // Worked example: byte 0F gives 15, and 15/10.0 is "1.5". Byte 14 gives 20, which
                // Double.toString renders as "2.0".
                String softVersion = String.valueOf((version / (10.0)));

                // Stored even when neither screen is showing.
                PrefsHelper.putString("software_version", softVersion);

                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393250);

                try {
                    // 通知关于界面
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("55AA060002330118".equalsIgnoreCase(data.substring(0, 16))) {
                //对应报文： <55aa 0600 0233 0118 XX  查询设备版本号
                int version = HexUtils.hexToInt(data.substring(16, 18));
                String softVersion = String.valueOf((version / (10.0)));

                PrefsHelper.putString("software_version", softVersion);

                if (DjmA2PhyFragment.instance != null)
                    DjmA2PhyFragment.instance.uiHandler.sendEmptyMessage(393250);

                try {
                    // 通知关于界面
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception inside parse, such as from short substrings or hex conversion, is
            // printed here and the frame is dropped. Callers never see it.
            e.printStackTrace();
        }
    }
}
