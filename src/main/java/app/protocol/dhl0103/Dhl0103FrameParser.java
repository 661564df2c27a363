/*
 * Checks one hex-text DHL0103 frame and turns each recognised frame into an empty handler message
 * for DjmDhl0103PhyFragment.instance and DjmAboutActivity.instance. Spaces are removed first. The
 * length byte must then agree with the string length, and the trailing CRC16 must match, before
 * the content is examined. Frames are matched either as whole strings or by their first eight
 * bytes. Prefix matches copy the ninth byte into a field on the fragment before posting. Frames
 * that match nothing, or fail a check, are dropped without any message.
 */
package app.protocol.dhl0103;

import app.util.CommandBuilder;
import app.util.LogUtil;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.dhl01_3.fragment.DjmDhl0103PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * DHL0103 协议帧解析器
 */
public class Dhl0103FrameParser {

    /**
     * Accepts spaced or unspaced hex. Any exception from substring or hex conversion is caught at
     * the end, so callers never see a failure.
     */
    public static void parseFrame(String frame) {
        String buf = frame.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + buf);

        try {
            // Fewer than three bytes cannot hold the header and the length byte read next.
            if (buf.length() < 6) {
                return;
            }
            // 总长度 = 长度字节 * 2 + 帧头、长度字节和CRC所占的10个字符
            int dataOffset = 6;
            // For a length byte of "06" the expected size is 6 * 2 + 10 = 22 characters, the size
            // of the eleven-byte frames compared below.
            int dataLength = HexUtils.hexToInt(buf.substring(dataOffset - 2, dataOffset)) * 2 + 10;
            // 我们已经得到了一个完整的指令
            if (buf.length() != dataLength) {
                return;
            }

            // 获取CRC16校验码
            String crc16 = CommandBuilder.calcCrc16(buf.substring(dataOffset - 2, dataLength - 4));
            // The checksum covers the length byte through the payload, leaving out the two header
            // bytes and the two CRC bytes. The comparison uses equals, so the text must match
            // calcCrc16's output exactly.
            if (!buf.substring(dataLength - 4, dataLength).equals(crc16)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            // Exact-frame matches come first and only post a message. Nothing is posted when no
            // fragment instance exists.
            if ("55 AA 06 00 11 31 01 02 01 9F 1E".replace(" ", "").equals(buf)) {
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393217);
                }
            } else if ("55 AA 06 00 11 31 01 02 02 9E 5E".replace(" ", "").equals(buf)) {
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393218);
                }
            } else if ("55 AA 06 00 11 31 01 02 00 5F DF".replace(" ", "").equals(buf)) {
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393219);
                }
            } else if ("55AA060011330106".equalsIgnoreCase(buf.substring(0, 16))) {
                int high_level = HexUtils.hexToInt(buf.substring(16, 18));
                if (DjmDhl0103PhyFragment.instance != null) {
                    // The field is written before the message is sent, so the handler reads the
                    // new value.
                    DjmDhl0103PhyFragment.instance.modeOneStrength = high_level;
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393220);
                }
            } else if ("55AA060011330103".equalsIgnoreCase(buf.substring(0, 16))) {
                int mid_level = HexUtils.hexToInt(buf.substring(16, 18));
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.modeTwoStrength = mid_level;
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393221);
                }
            } else if ("55AA060011330109".equalsIgnoreCase(buf.substring(0, 16))) {
                int temperature = HexUtils.hexToInt(buf.substring(16, 18));
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.temperature = temperature;
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393222);
                }
            } else if ("55 AA 06 00 11 32 02 08 01 7B E8".replace(" ", "").equals(buf)) {
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393223);
                }
            } else if ("55AA060011330118".replace(" ", "").equals(buf.substring(0, 16))) {
                int version = HexUtils.hexToInt(buf.substring(16, 18));
                // The byte is stored as tenths, so a value of 9 is saved as "0.9". This is written
                // even when neither screen is open.
                PrefsHelper.putString("software_version", String.valueOf((double) version / 10));
                if (DjmDhl0103PhyFragment.instance != null) {
                    DjmDhl0103PhyFragment.instance.uiHandler.sendEmptyMessage(393250);
                }
                // The about screen is notified on its own, whether or not the fragment exists.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
            }
        } catch (Exception e) {
            // Errors, such as slicing a prefix from a frame shorter than eight bytes, are printed
            // and swallowed.
            e.printStackTrace();
        }
    }
}
