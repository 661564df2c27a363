/*
 * Parses one hex-text frame received over the serial link and forwards recognised frames to UI
 * handlers. After removing spaces it checks the declared length and the CRC. It then matches the
 * frame against fixed full frames or fixed prefixes: a version reply is stored in preferences, and
 * a time reply sets the fragment's totalTime. Results reach the UI only as empty handler messages,
 * and only when the target's static instance is non-null.
 */
package app.serial2;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.dbj.fragment.DjmDbjPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * 指令帧数据解析
 */

public class FrameDispatcher {
    public static void dispatch(String originResponse) {
// 容错处理有空格会混乱
        String response = originResponse.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + response);

        try {
            // 长度不足以截取数据域长度字段时不处理
            if (response.length() < 6) {
                return;
            }

            // 55AA 00 00 01 5C BBB8
            String lengthHex = response.substring(4, 6);

            // Characters 4 and 5 hold the data-field length in bytes, and the whole frame must be
            // 5 bytes plus that many, at two hex characters per byte. A length field of 06
            // requires 10 + 12 = 22 characters; a frame of any other length is ignored.
            int lengthByte = HexUtils.hexToInt(lengthHex);  //有效的数据域长度
            int unessentialLength = 5 * 2 + (lengthByte * 2);  //用于判断的指令真实长度

            if (response.length() != unessentialLength) {
                return;
            }

            // 截取需要验证的数据内容
            int crcDatasLength = unessentialLength - 4;
            // The CRC is computed over everything from the length field up to the last four
            // characters, and is compared with those last four characters.
            String dataHex = response.substring(4, crcDatasLength);

            String crc = CommandBuilder.calculateCrc(dataHex);
            String orignCrc = response.substring(crcDatasLength, unessentialLength);

            if (orignCrc.equals(crc)) {
                String phycial = "55 AA 06 00 04 31 01 02 01 5C 13";

                if (phycial.replace(" ", "").equals(response)) {
                    if (DjmDbjPhyFragment.instance != null) {
                        DjmDbjPhyFragment.instance.handler.sendEmptyMessage(0x60006);
                    }
                } else if ("55 AA 06 00 04 32 02 24 01 78 F9".replace(" ", "").equals(response)) {
                    if (DjmDbjPhyFragment.instance != null) {
                        DjmDbjPhyFragment.instance.handler.sendEmptyMessage(0x60024);
                    }
                }
                // 版本查询：55AA060004330118
                else if ("55AA060004330118".equalsIgnoreCase(response.substring(0, 16))) {
                    // 截取出版本号
                    String versionHex = response.substring(16, 18);
                    // The version byte is read as tenths, so a byte of 0F is stored as "1.5".
                    int versionInt = HexUtils.hexToInt(versionHex);
                    String version = "" + (double)versionInt / 10D;
                    PrefsHelper. putString("software_version", version);
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70002);
                    }
                    if (DjmDbjPhyFragment.instance != null) // 获取版本后再更新界面
                    {
                        DjmDbjPhyFragment.instance.handler.sendEmptyMessage(0x60022);
                    }
                }
                // 底板查询
                else if("55AA06000432022401".equalsIgnoreCase(response.substring(0, 18))){


                }
                // 底板参数
                else if ("55AA080004330180".equalsIgnoreCase(response.substring(0, 16))) {
                    // Hours, minutes and seconds are single bytes combined into a total in
                    // seconds; for example 01, 02, 03 gives 3600 + 120 + 3 = 3723.
                    String hourHex = response.substring(16, 18);
                    String minHex = response.substring(18, 20);
                    String secHex = response.substring(20, 22);
                    if (DjmDbjPhyFragment.instance != null) {
                        DjmDbjPhyFragment.instance.totalTime = 3600 * HexUtils.hexToInt(hourHex) +
                                HexUtils.hexToInt(minHex) * 60 + HexUtils.hexToInt(secHex);
                        DjmDbjPhyFragment.instance.handler.sendEmptyMessage(0x60011);
                    }
                }

            } else {
                LogUtil.infoDetail("TAG","------------ CRC校验出错");
            }


        } catch (Exception e) {
            // Any exception, such as a substring running past the end of a frame shorter than a
            // branch's prefix, is caught here, so that frame is dropped.
            e.printStackTrace();
        }

    }
}
