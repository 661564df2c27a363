/*
 * Checks one hex-string frame from the device and forwards recognised ones to the UI as message
 * codes. handleFrame applies length and CRC checks, then runs two separate if-else chains. The
 * first matches whole X11Commands frames or a status prefix; the second matches mode and version
 * prefixes and further X11Commands frames. Both chains test every valid frame. Messages go to
 * DjmX11PhyFragment.instance and, for the version frame, DjmAboutActivity.instance; when a field
 * is null, nothing is sent to it.
 */
package x11.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x11.fragment.DjmX11PhyFragment;

public class X11FrameParser {

    public static void handleFrame(String raw) {
        String s = raw.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + s);
        try {
            // The length field must be readable before the length check, so input under six
            // characters is dropped.
            if (s.length() < 6) return;
            // 帧长 = 长度字段 * 2 + 10
            int lenField = HexUtils.hexToInt(s.substring(4, 6));
            // With a length field of 07, as in the version prefix below, the frame must be 10 + 14
            // = 24 characters: 16 for the prefix, 2 for the version byte and 4 for the CRC.
            int expected = 10 + lenField * 2;
            if (s.length() != expected) return;

            // The CRC is computed over the characters between the first two bytes and the last two
            // and must equal the tail exactly; on a mismatch the frame is logged and dropped.
            String crcData = s.substring(4, s.length() - 4);
            String crc = CommandBuilder.computeCrc(crcData);
            String tail = s.substring(s.length() - 4);
            if (!tail.equals(crc)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            // Matching uses equalsIgnoreCase against the built frames, so a frame in lower case
            // still matches. Each pair of constants leads to one shared message code.
            if (X11Commands.STATE_REPORT_1.equalsIgnoreCase(s) ||
                    X11Commands.STATE_REPORT_4.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393217);
            } else if (X11Commands.STATE_REPORT_3.equalsIgnoreCase(s) ||
                    X11Commands.STATE_REPORT_5.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393218);
            } else if (X11Commands.ALARM_0A_ON.equalsIgnoreCase(s) ||
                    X11Commands.ALARM_0A_ACK.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393237);
            } else if (X11Commands.ALARM_FF_ON.equalsIgnoreCase(s) ||
                    X11Commands.ALARM_FF_ACK.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393238);
            } else if ("55AA060061660102".equalsIgnoreCase(s.substring(0, 16))) {
                String statusHex = s.substring(16, 18);
                int status = HexUtils.hexToInt(statusHex);
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) {
                    f.status = status;
                    f.uiHandler.sendEmptyMessage(393219);
                }
            }

            // This chain is not an else of the one above, so it also runs for frames that chain
            // already handled.
            if ("55AA06006133010B".equalsIgnoreCase(s.substring(0, 16)) ||
                    "55AA06006166010B".equalsIgnoreCase(s.substring(0, 16))) {
                // Only the values 00 to 03 produce messages; any other byte in this position is
                // ignored.
                String t = s.substring(16, 18);
                if ("00".equalsIgnoreCase(t)) {
                    DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                    if (f != null) f.uiHandler.sendEmptyMessage(393220);
                } else if ("01".equalsIgnoreCase(t)) {
                    DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                    if (f != null) f.uiHandler.sendEmptyMessage(393221);
                } else if ("02".equalsIgnoreCase(t)) {
                    DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                    if (f != null) f.uiHandler.sendEmptyMessage(393222);
                } else if ("03".equalsIgnoreCase(t)) {
                    DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                    if (f != null) f.uiHandler.sendEmptyMessage(393223);
                }
            } else if ("55AA070061330107".equalsIgnoreCase(s.substring(0, 16))) {
                // The version byte is divided by 10.0 before it is stored, so 0C is saved as
                // "1.2". Here the fragment is signalled before the about screen, the reverse of
                // the D2 order.
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(s.substring(16, 18)) / 10.0));
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) {
                    f.uiHandler.sendEmptyMessage(393250);
                }
                DjmAboutActivity activity = DjmAboutActivity.instance;
                if (activity != null) {
                    activity.messageHandler.sendEmptyMessage(458754);
                }
            } else if (X11Commands.VERSION_QUERY_01.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393281);
            } else if (X11Commands.VERSION_QUERY_00.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393282);
            } else if (X11Commands.MODE_03_ON.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393329);
            } else if (X11Commands.MODE_03_OFF.equalsIgnoreCase(s)) {
                DjmX11PhyFragment f = DjmX11PhyFragment.instance;
                if (f != null) f.uiHandler.sendEmptyMessage(393330);
            }
        } catch (Exception e) {
            // Any exception, such as substring running past the end of a frame shorter than a
            // prefix, is printed and the frame is ignored.
            e.printStackTrace();
        }
    }
}
