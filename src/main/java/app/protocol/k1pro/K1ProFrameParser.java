/*
 * Validates one hex-text K1 Pro frame and relays its contents to
 * DjmK1ProPhyFragment.currentInstance and DjmAboutActivity.instance through empty handler
 * messages. After spaces are stripped, the length byte and trailing CRC16 are checked the same way
 * as for DHL0103 frames. Two fixed frames are handled first and end processing. The rest are
 * dispatched on their first eight bytes, with version, time and battery values written to fragment
 * fields or preferences before the message is posted. Anything unrecognised, out of range or
 * malformed is dropped without a message.
 */
package app.protocol.k1pro;

import app.util.CommandBuilder;
import app.util.LogUtil;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.pro.k1pro.fragment.DjmK1ProPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * K1 Pro 协议帧解析器
 */
public class K1ProFrameParser {

    /**
     * Any substring or hex conversion failure is caught at the end, so a bad frame never
     * propagates out.
     */
    public static void parseFrame(String frame) {
        String buf = frame.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + buf);

        try {
            if (buf.length() < 6) return;

            // 总长度 = 长度字节 * 2 + 帧头、长度字节和CRC所占的10个字符
            int dataLen = HexUtils.hexToInt(buf.substring(4, 6)) * 2 + 10;
            // For a length byte of "06" this expects 22 characters. Any other size, including one
            // with extra trailing bytes, is rejected.
            if (buf.length() != dataLen) return;

            // 获取CRC16校验码
            String crc16 = CommandBuilder.calcCrc16(buf.substring(4, dataLen - 4));
            // The checksum spans the length byte through the payload, excluding the header and the
            // CRC itself.
            if (!buf.substring(dataLen - 4, dataLen).equals(crc16)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            // These two complete frames return at once, so they never reach the prefix dispatch
            // below.
            if ("55 AA 06 00 04 31 01 02 01 5C 13".replace(" ", "").equals(buf)) {
                if (DjmK1ProPhyFragment.currentInstance != null) {
                    DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393222);
                }
                return;
            }
            if ("55 AA 06 00 04 32 02 24 01 78 F9".replace(" ", "").equals(buf)) {
                if (DjmK1ProPhyFragment.currentInstance != null) {
                    DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393252);
                }
                return;
            }
            // Reached only after the fixed frames. A frame under eight bytes throws here, and the
            // catch swallows it.
            String prefix = buf.substring(0, 16);
            //55AA070004330118                 软件版本号 = 数据/10
            if ("55AA070004330118".equalsIgnoreCase(prefix)) {
                // There are two version bytes: the first is the main version in tenths, the second
                // an optional suffix in tenths.
                String hexIntSv = buf.substring(16, 18);
                String hexExtraSv = buf.substring(18, 20);

                int intSv = HexUtils.hexToInt(hexIntSv);
                int extraSv = HexUtils.hexToInt(hexExtraSv);
                String svStr = String.valueOf(intSv/10.0);

                // A zero second byte means no suffix. For example, bytes "09" and "05" give
                // "0.9-0.5", while "09" and "00" give "0.9".
                if (extraSv!=0) {
                    svStr += "-" + extraSv/10.0;
                }

                PrefsHelper.putString("software_version", svStr);
                if (DjmAboutActivity.instance != null) { // 关于页面如果不为null 发消息 显示版本号
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                // The fragment is notified as well, independently of the about screen.
                if (DjmK1ProPhyFragment.currentInstance != null) {
                    DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393250);
                }

            }

            //55AA06000432022401               此帧无需处理
            else if("55AA06000432022401".equalsIgnoreCase(buf.substring(0, 18))) {

            }

            //55AA080004330180                  返回时、分、秒
            else if ("55AA080004330180".equalsIgnoreCase(prefix)) {
                // Hour, minute and second are one byte each, starting right after the eight-byte
                // prefix.
                String hex_hour = buf.substring(16, 18);
                String hex_minute = buf.substring(18, 20);
                String hex_second = buf.substring(20, 22);
                LogUtil.infoDetail("TAG", " DjmK1ProMainActivity.GET_TIME   -----------  " + hex_hour + ":" + hex_minute + ":" + hex_second);
                if (DjmK1ProPhyFragment.currentInstance != null) {
                    // Converted to total seconds; for example, "01", "02", "03" gives 3600 + 120 +
                    // 3 = 3723. The value is stored before posting so the handler reads it.
                    DjmK1ProPhyFragment.currentInstance.cachedInt = HexUtils.hexToInt(hex_hour) * 60 * 60 + HexUtils.hexToInt(hex_minute) * 60 + HexUtils.hexToInt(hex_second);
                    LogUtil.infoDetail("TAG", " DjmK1ProMainActivity.GET_TIME   -----------  " + DjmK1ProPhyFragment.currentInstance.cachedInt);
                    DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393233);
                }
            }

            //55AA060004310133                 电池电量(0-100)
            else if ("55AA060004310133".equalsIgnoreCase(prefix)) {
                String hexBattery = buf.substring(16, 18);
                int battery = HexUtils.hexToInt(hexBattery);
                // Values outside 0 to 100 end parsing without updating the level or posting a
                // message.
                if (battery < 0 || battery > 100) {
                    return;
                }
                if (DjmK1ProPhyFragment.currentInstance != null) {
                    // The static level is only updated while a fragment instance exists.
                    DjmK1ProPhyFragment.batteryLevel = battery;
                }
                if (DjmK1ProPhyFragment.currentInstance != null) {
                    DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(2313);
                }

                //55AA060004310134                状态 00 / 01
            } else if ("55AA060004310134".equalsIgnoreCase(prefix)) {
                // Only "00" and "01" post a message. Any other state byte is ignored.
                String hexState = buf.substring(16, 18);
                if ("00".equalsIgnoreCase(hexState)) {
                    if (DjmK1ProPhyFragment.currentInstance != null) {
                        DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393237);
                    }
                } else if ("01".equalsIgnoreCase(hexState)) {
                    if (DjmK1ProPhyFragment.currentInstance != null) {
                        DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393238);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
