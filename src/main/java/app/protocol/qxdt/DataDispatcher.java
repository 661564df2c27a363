/*
 * Validates a hex-text frame received from the device and turns it into UI messages. Spaces are
 * removed, then the frame is checked for a total length derived from its length byte and for a CRC
 * over the length byte and data. A frame that fails either check, or that throws, is silently
 * dropped. Some frames are compared whole against fixed strings; others are matched by their first
 * 16 characters, and the following byte is parsed and stored on the fragment's static instance
 * before its handler is messaged. When that instance is null the update is skipped, but the
 * software version is still saved to preferences.
 */
package app.protocol.qxdt;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.mr_q1a.fragment.DjmQxdtPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class DataDispatcher {

    /**
     * The fixed-frame and CRC comparisons use equals and so are case-sensitive, while the prefix
     * branches ignore case.
     */
    public static void parseFrame(String raw) {
        // 去空格
        String cleanData = raw.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + cleanData);

        try {
            // Guards the substring that reads the length byte at characters 4 and 5.
            if (cleanData.length() < 6) return;

            // 1. 计算长度
            String lenHex = cleanData.substring(4, 6);
            int dataSegmentLen = HexUtils.hexToInt(lenHex);
            // Header 4 chars, length byte 2, payload two chars per byte, CRC 4; e.g. length 06
            // gives 4+2+12+4 = 22 characters, the size of each fixed frame below.
            int expectedTotalLen = 4 + 2 + dataSegmentLen * 2 + 4;

            if (cleanData.length() != expectedTotalLen) return;

            // 2. 校验 CRC
            String dataSegment = cleanData.substring(4, cleanData.length() - 4);
            // The CRC input starts at the length byte, so the two header bytes are not covered.
            String crcCalculated = CommandBuilder.computeCrc(dataSegment);
            String crcActual = cleanData.substring(cleanData.length() - 4);

            if (!crcActual.equals(crcCalculated)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            // --- 分发逻辑 ---

            // 固定应答帧
            if ("55AA060011310102005FDF".replace(" ", "").equals(cleanData)) {
                if (DjmQxdtPhyFragment.instance != null) {
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(0x60005);
                }
            }
            else if ("55AA060011310102019F1E".replace(" ", "").equals(cleanData)) {
                if (DjmQxdtPhyFragment.instance != null) {
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(0x60006);
                }
            }
            else if ("55AA060011320208017BE8".replace(" ", "").equals(cleanData) ||
                    "55AA06001132020800BB29".replace(" ", "").equals(cleanData)) {
                // 这两条应答无需处理
            }

            // 按帧头分发，第 9 字节为数值
            else if (cleanData.substring(0, 16).equalsIgnoreCase("55AA060011310105")) {
                // A frame shorter than 16 characters (length byte below 03) makes the prefix
                // substring throw, and one of exactly 16 makes this read throw; the catch below
                // absorbs both, so such frames are ignored.
                int value = HexUtils.hexToInt(cleanData.substring(16, 18));
                if(DjmQxdtPhyFragment.instance != null){
                    // The value is assigned before the message is sent so the handler sees the new
                    // level.
                    DjmQxdtPhyFragment.instance.level = value;
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(0x60007);

                }
            }

            else if (cleanData.substring(0, 16).equalsIgnoreCase("55AA060011330106")) {
                // Shares the level field with the previous branch but sends a different message
                // code, which is how the handler tells them apart.
                int value = HexUtils.hexToInt(cleanData.substring(16, 18));
                if(DjmQxdtPhyFragment.instance != null){
                    DjmQxdtPhyFragment.instance.level = value;
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(0x60008);
                }

            }

            // 温度查询
            else if (cleanData.substring(0, 16).equalsIgnoreCase("55AA060011330109")) {
                int value = HexUtils.hexToInt(cleanData.substring(16, 18));
                if(DjmQxdtPhyFragment.instance != null){
                    DjmQxdtPhyFragment.instance.temperature = value;
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(0x60009);
                }
            }
            // 版本查询
            else if (cleanData.substring(0, 16).equalsIgnoreCase("55AA060011330118")) {
                int value = HexUtils.hexToInt(cleanData.substring(16, 18));

                // Stored as tenths: a byte value of 12 becomes the string "1.2", and 10 becomes
                // "1.0".
                PrefsHelper.putString("software_version", (value / 10.0) + "");
                if(DjmAboutActivity.instance != null){
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70002);
                }

                if (DjmQxdtPhyFragment.instance != null) {
                    DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(0x60022);
                }

            }

        } catch (Exception e) {
            // Any exception from parsing is printed and the frame is dropped; the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

}
