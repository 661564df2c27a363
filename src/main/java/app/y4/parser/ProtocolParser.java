/*
 * Validates a hex-string frame from the device and turns recognised frames into handler messages.
 * Spaces are stripped, then the length byte and CRC are checked. The frame is then compared with
 * fixed complete command strings, each mapped to a code posted to DjmY4PhyFragment.instance's
 * uiHandler when that instance exists. Two frame types matched by prefix follow: one only posts a
 * code, the other stores a firmware version in preferences and also notifies DjmAboutActivity.
 * Malformed or unrecognised frames are silently ignored.
 */
package app.y4.parser;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.y4.fragment.DjmY4PhyFragment;

public class ProtocolParser {

    /**
     * 解析收到的数据帧
     */
    public static void parseFrame(String frame) {
        // All later comparisons and offsets use this space-free form, two hex chars per byte.
        frame = frame.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + frame);

        try {
            // At least three bytes are needed to read the length byte at chars 4-6.
            if (frame.length() < 6) {
                return;
            }
            int byteLen = HexUtils.hexToInt(frame.substring(4, 6)); // 获取有效数据长度
            // A frame is three header bytes, byteLen payload bytes and a two-byte CRC. Example: a
            // length byte of 06 requires 6 * 2 + 10 = 22 hex chars.
            if (frame.length() != byteLen * 2 + 10) { // frame 的长度不对，不是一帧完整的数据
                return;
            }
            // 获取计算的CRC
            String calCrc = CommandBuilder.calculateCrc(frame.substring(4, byteLen * 2 + 6));
            // The CRC covers the length byte through the payload, chars 4 to byteLen*2+6, and must
            // equal the last four chars as an exact string.
            if (!frame.substring(frame.length() - 4, frame.length()).equals(calCrc)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            // Each fixed command matches only the whole frame, CRC included; the first match posts
            // its code and returns.
            String StartCommand = "55 AA 06 00 0B 33 01 19 00 D5 8D";
            if (StartCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x201);
                }
                return;
            }

            String StopCommand = "55 AA 06 00 0B 33 01 19 01 15 4C";
            if (StopCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x202);
                }
                return;
            }

            // Posts 0x202, the same code as the previous frame.
            String RhythmCommand = "55 AA 06 00 0B 32 02 19 01 E9 BD";
            if (RhythmCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x202);
                }
                return;
            }

            String StopTrainCommand = "55 AA 06 00 0B 33 01 19 02 14 0C";
            if (StopTrainCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x203);
                }
                return;
            }
            // Posts 0x203, the same code as the previous frame.
            String ContinueTrainCommand = "55 AA 06 00 0B 32 02 19 02 E8 FD";
            if (ContinueTrainCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x203);
                }
                return;
            }

            String StopCommand2 = "55 AA 06 00 0B 33 01 19 03 D4 CD";
            // Either of two distinct frames posts 0x211.
            if (StopCommand2.replace(" ", "").equals(frame) || "55 AA 06 00 0B 32 02 19 03 28 3C".replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x211);
                }
                return;
            }

            String TestTime = "55 AA 06 00 0B 32 01 19 00 29 8C";
            if (TestTime.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x204);
                }
                return;
            }

            String SceneCommand = "55 AA 06 00 0B 31 01 02 01 5D 47";
            if (SceneCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x205);
                }
                return;
            }

            String BatteryCommand = "55 AA 06 00 0B 31 01 02 00 9D 86";
            if (BatteryCommand.replace(" ", "").equals(frame)) {
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x206);
                }
                return;
            }

            // substring(0, 16) needs at least 16 chars, so a shorter frame that passed the checks
            // throws here and is dropped by the catch.
            if (frame.substring(0, 16).equalsIgnoreCase("55AA06000B310108")) {
                HexUtils.hexToInt(frame.substring(4 + 6 * 2, 18));
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x207);
                }
                return;
            }

            // 下位机固件版本
            if (frame.substring(0, 16).equalsIgnoreCase("55AA06000B330118")) {
                // The byte at chars 16-18 is divided by ten, so 0x0C = 12 becomes 1.2.
                float fVersion = HexUtils.hexToInt(frame.substring(4 + 6 * 2, 18)) / 10f;
                String version = String.valueOf(fVersion);
                PrefsHelper.putString("software_version", version);
                LogUtil.infoDetail("TAG", "=================================  Y4 收到下位机版本号 =============================" + version);
                // Each screen is notified only if its static instance is set; otherwise the
                // version is just stored.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70002);
                }
                if (DjmY4PhyFragment.instance != null) {
                    DjmY4PhyFragment.instance.uiHandler.sendEmptyMessage(0x208);
                }
                return;
            }
        } catch (Exception e) {
            // Any exception is printed and the frame dropped; nothing reaches the caller.
            e.printStackTrace();
        }
    }
}
