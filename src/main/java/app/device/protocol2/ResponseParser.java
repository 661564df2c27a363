/*
 * Checks a hex response frame from the device and acts on its content. Spaces are stripped, the
 * length byte decides how long the frame must be, and a CRC over the length field and data must
 * match the last four characters. A frame equal to the start-basic command signals the current
 * DjmX05PhyFragment. A frame with the version prefix stores a software version and signals both
 * screens through their handlers.
 */
package app.device.protocol2;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x05.fragment.DjmX05PhyFragment;

/**
 * Protocol 2 响应解析器
 * 用于解析设备返回的响应数据，提取状态信息
 */
public class ResponseParser {

    /**
     * 解析设备响应数据
     *
     * @param rawData 原始响应数据（十六进制字符串）
     */
    public static void parse(String rawData) {
        // This line is outside the try, so a null rawData throws to the caller instead of being
        // logged.
        String cleanData = rawData.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + cleanData);

        try {
            // 至少需要包含帧头和长度字段
            if (cleanData.length() < 6) {
                return;
            }

            // 获取数据段长度（长度字段为字节数，乘2得到字符数）
            String lengthHex = cleanData.substring(4, 6);
            // For a length field of 06, the data is 12 characters and the whole frame must be 6 +
            // 12 + 4 = 22 characters.
            int dataLength = HexUtils.hexToInt(lengthHex) * 2;

            // 计算总字段长度：55AA + 长度field + 数据 + 校验和
            int expectedTotalLength = 6 + dataLength + 4;

            // 验证长度
            if (cleanData.length() != expectedTotalLength) {
                return;
            }

            // CRC校验
            int checksumStartPos = expectedTotalLength - 4;
            // The CRC input runs from the length field up to the checksum, so the first four
            // header characters are not included.
            String expectedChecksum = CommandBuilder.calcCrc(
                    cleanData.substring(4, checksumStartPos));
            String actualChecksum = cleanData.substring(checksumStartPos, expectedTotalLength);

            if (!actualChecksum.equals(expectedChecksum)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            // 根据响应类型处理
            if (CommandCodes.commandStartBasic.replace(" ", "").equals(cleanData)) {
                // 响应与基础开始命令一致
                DjmX05PhyFragment instance = DjmX05PhyFragment.currentInstance;
                if (instance != null) {
                    instance.handler.sendEmptyMessage(393217);
                }

            } else if ("55AA060002330118".equalsIgnoreCase(cleanData.substring(0, 16))) {
                // 软件版本信息
                String versionHex = cleanData.substring(16, 18);
                int versionInt = HexUtils.hexToInt(versionHex);
                // The parsed value is divided by 10.0, so 12 is stored as "1.2".
                String softwareVersion = String.valueOf(versionInt / 10.0);

                PrefsHelper.putString("software_version", softwareVersion);

                DjmAboutActivity instance = DjmAboutActivity.instance;
                if (instance != null) {
                    instance.messageHandler.sendEmptyMessage(458754);
                }

                DjmX05PhyFragment phyInstance = DjmX05PhyFragment.currentInstance;
                if (phyInstance != null) {
                    phyInstance.handler.sendEmptyMessage(393250);
                }
            }

        } catch (Exception e) {
            // This is also reached when a 10-to-15-character frame misses the start-basic match,
            // because substring(0, 16) then runs past the end. Every exception is printed and
            // swallowed.
            e.printStackTrace();
        }
    }
}
