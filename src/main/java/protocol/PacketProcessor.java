/*
 * Takes one MR5-1B reply as hex text and normalizes it to uppercase without spaces. After the
 * validity check it compares the first 16 characters (55AA, length, 0015, command, side, register)
 * with known heads. The value byte at 16..18 then picks the start or stop message, sets the level,
 * or gives the version. Each screen is told only if it is open.
 */
package protocol;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.mr5_1b.fragment.DjmMr51bPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * Parses one MR5-1B reply frame (hex text) and tells the open screens: started (393222), stopped
 * (393221), the level (393223, from the level set or level query reply) and the software version
 * (393250, stored as the byte divided by ten). Frames of the wrong length or CRC are dropped.
 */
public class PacketProcessor {

    public static void process(String frame) {
        frame = frame.replace(" ", "").toUpperCase();
        LogUtil.infoDetail("TAG", "要解析的数据：" + frame);
        try {
            if (frame.length() < 6 || !PacketUtil.isValidPacket(frame)) {
                return;
            }
            DjmMr51bPhyFragment fragment = DjmMr51bPhyFragment.instance;
            // A valid frame shorter than 16 chars makes substring throw; the catch below prints it
            // and the frame is dropped.
            String head = frame.substring(0, 16);
            if ("55AA060015310102".equals(head)) {
                if (fragment != null) {
                    // Value 01 means started; any other value is taken as stopped.
                    fragment.handler.sendEmptyMessage("01".equals(frame.substring(16, 18)) ? 393222 : 393221);
                }
            } else if ("55AA060015320110".equals(head) || "55AA060015330110".equals(head)) {
                // Command 32 answers a level set and 33 answers a level query; both carry the
                // level at 16..18, which is stored before the message is sent.
                if (fragment != null) {
                    fragment.level = HexUtils.hexToInt(frame.substring(16, 18));
                    fragment.handler.sendEmptyMessage(393223);
                }
            } else if ("55AA060015330118".equals(head)) {
                PrefsHelper.putString("software_version", HexUtils.hexToInt(frame.substring(16, 18)) / 10.0 + "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(393250);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
