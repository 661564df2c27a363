/*
 * Checks a received hex-string frame and hands the ones it recognizes to UI message handlers.
 * Spaces are removed first. The length byte is read, and the frame is rejected if its total size
 * or checksum does not match. The whole frame is then compared with the stop frames from
 * ProtocolCommands, or its first 16 characters with a version-reply prefix. A matching frame sends
 * a message to whichever of DjmX06PhyFragment and DjmAboutActivity currently has an instance.
 * Every exception is caught and printed, so bad input only ends the call.
 */
package app.protocol5;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x06.fragment.DjmX06PhyFragment;

/** 解析接收到的数据帧。 */
public class FrameParser {

    private static final String TAG = "TAG";

    /**
     * 解析数据帧：校验长度与 CRC 后按帧内容分发消息。
     * @param received 接收到的原始数据
     */
    public static void parseFrame(String received) {
        // 去除所有空格，统一处理
        String cleanReceived = received.replace(" ", "");
        LogUtil.infoDetail(TAG, "要解析的数据：" + cleanReceived);

        try {
            // 长度验证
            if (cleanReceived.length() < 6) return;
            // 数据长度
            String lenHex = cleanReceived.substring(4, 6);
            // The length byte sits right after the 4-character header, at characters 4–6.
            int dataLen = HexUtils.hexToInt(lenHex);
            // 计算期望总长度：4字符帧头 + 2字符长度 + dataLen*2 字符 + 4字符校验
            int expectedTotalLen = dataLen * 2 + 10;
            // A length mismatch returns with nothing logged.
            if (cleanReceived.length() != expectedTotalLen) return;

            // CRC校验
            int crcStart = expectedTotalLen - 4;
            // The checksum covers the length byte and the payload but not the header.
            String dataForCrc = cleanReceived.substring(4, crcStart); // 从长度字节开始
            String calculatedCrc = CommandBuilder.checksum(dataForCrc);
            String actualCrc = cleanReceived.substring(crcStart, expectedTotalLen);
            // Uses a case-sensitive equals, so the hex case here must match the checksum output.
            if (!actualCrc.equals(calculatedCrc)) {
                LogUtil.infoDetail(TAG, "------------ CRC校验出错");
                return;
            }

            // 获取完整的数据帧
            String fullFrame = cleanReceived;

            // 根据完整帧判断指令
            if (ProtocolCommands.stopFlagA.replace(" ", "").equals(fullFrame)) {
                // 终止标记A
                DjmX06PhyFragment fragment = DjmX06PhyFragment.instance;
                // The instance is null when no fragment exists; the message is then dropped.
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(393222);
                }
            } else if (ProtocolCommands.stopFlagC.replace(" ", "").equals(fullFrame)) {
                // 终止标记C
                DjmX06PhyFragment fragment = DjmX06PhyFragment.instance;
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(393223);
                }
            } else if ("55AA060002330118".equalsIgnoreCase(fullFrame.substring(0, 16))) {
                // 读取软件版本
                int versionMajor = HexUtils.hexToInt(fullFrame.substring(16, 18));
                double version = versionMajor / 10.0;
                PrefsHelper.putString("software_version", String.valueOf(version));
                DjmAboutActivity activity = DjmAboutActivity.instance;
                if (activity != null) {
                    activity.messageHandler.sendEmptyMessage(458754);
                }
                // A version reply notifies both the about screen and the fragment.
                DjmX06PhyFragment fragment = DjmX06PhyFragment.instance;
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(393250);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
