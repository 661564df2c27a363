/*
 * Checks one hex-string frame from the device and turns recognised frames into UI messages.
 * handleFrame strips spaces, checks the declared length and the trailing CRC, then compares the
 * frame with fixed literals or prefixes. Matches post a message code to
 * DjmD2PhyFragment.currentInstance, and the version frame also updates preferences and
 * DjmAboutActivity.instance. Screens are reached through static fields, so a null field means that
 * screen receives nothing.
 */
package d2.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.d2.fragment.DjmD2PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class D2FrameParser {

    public static void handleFrame(String raw) {
        // Spaces are removed first so that every offset below counts two characters per byte, and
        // spaced and unspaced input parse the same way.
        String s = raw.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + s);
        try {
            // Six characters are needed to read the length field at characters 4 and 5; shorter
            // input is dropped silently.
            if (s.length() < 6) return;
            // 帧长 = 长度字段 * 2 + 10
            int lenField = HexUtils.hexToInt(s.substring(4, 6));
            // For the literals compared below the field is 06, so 10 + 6 * 2 = 22, which is their
            // length without spaces.
            int expected = 10 + lenField * 2;
            if (s.length() != expected) return;

            // The CRC covers everything after the first two bytes up to the last two, and it is
            // compared as text with the final four characters, so its letter case must match what
            // computeCrc returns.
            String crcData = s.substring(4, s.length() - 4);
            String crc = CommandBuilder.computeCrc(crcData);
            String tail = s.substring(s.length() - 4);
            if (!tail.equals(crc)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            // Exact whole-frame matches are tried first and return at once, so these frames never
            // reach the prefix checks. These comparisons are case-sensitive, unlike the prefix
            // checks.
            String yqAsk = "55 AA 06 00 04 31 01 02 01 5C 13".replace(" ", "");
            if (yqAsk.equals(s)) {
                DjmD2PhyFragment f = DjmD2PhyFragment.currentInstance;
                if (f != null) {
                    f.uiHandler.sendEmptyMessage(393222);
                }
                return;
            }
            yqAsk = "55 AA 06 00 04 32 02 24 01 78 F9".replace(" ", "");
            if (yqAsk.equals(s)) {
                DjmD2PhyFragment f = DjmD2PhyFragment.currentInstance;
                if (f != null) f.uiHandler.sendEmptyMessage(393252);
                return;
            }

            // Prefix checks compare the first 16 or 18 characters and read data bytes after them.
            // A frame shorter than the prefix throws inside substring and is dropped by the catch.
            if ("55AA060004330118".equalsIgnoreCase(s.substring(0, 16))) {
                // The byte after the prefix is read as an integer and divided by 10.0, so 0F gives
                // 15 and is stored as "1.5". The preference is written before either screen is
                // notified.
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(s.substring(16, 18)) / 10.0));
                DjmAboutActivity activity = DjmAboutActivity.instance;
                if (activity != null) {
                    activity.messageHandler.sendEmptyMessage(458754);
                }
                DjmD2PhyFragment f = DjmD2PhyFragment.currentInstance;
                if (f != null) f.uiHandler.sendEmptyMessage(393250);
            } else if ("55AA06000432022401".equalsIgnoreCase(s.substring(0, 18))) {
                // 此帧无需处理
            } else if ("55AA080004330180".equalsIgnoreCase(s.substring(0, 16))) {
                // Three consecutive bytes are weighted 3600, 60 and 1 and summed into one count,
                // so 01 02 03 gives 3600 + 120 + 3 = 3723.
                String a1 = s.substring(16, 18);
                String a2 = s.substring(18, 20);
                String a3 = s.substring(20, 22);
                DjmD2PhyFragment f = DjmD2PhyFragment.currentInstance;
                if (f != null) {
                    // The count is written to the fragment before its handler is signalled, so the
                    // handler can read the new value.
                    f.index = HexUtils.hexToInt(a1) * 3600
                            + HexUtils.hexToInt(a2) * 60
                            + HexUtils.hexToInt(a3);
                    DjmD2PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393233);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the frame is ignored; nothing is rethrown to the
            // caller.
            e.printStackTrace();
        }
    }
}
