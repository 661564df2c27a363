/*
 * Validates hex-text frames from the W5 device and forwards recognised ones to the W5 fragment and
 * the about screen through their handlers. The framing checks match DataDispatcher: spaces
 * removed, total length derived from the length byte, CRC compared with CommandBuilder.computeCrc,
 * and any exception swallowed. Whole-frame matches use the W5Commands constants, ignoring case, so
 * a frame equal to a built start, stop or light-on command becomes a UI event. Other frames are
 * matched by their first 16 characters, with the next byte as payload.
 */
package app.protocol.w5;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.w5.fragment.DjmW5PhyFragment;

public class W5FrameParser {



    /**
     * Returns with no effect when the frame is too short, has the wrong length, fails the CRC or
     * matches no branch.
     */
    public static void parseFrame(String raw) {
        // 去空格
        String cleanData = raw.replace(" ", "");
        LogUtil.infoDetail("TAG","要解析的数据：" + cleanData);

        try {
            if (cleanData.length() < 6) return;

            // 1. 计算长度
            String lenHex = cleanData.substring(4, 6);
            int dataSegmentLen = HexUtils.hexToInt(lenHex);
            // For example, a length byte of 07 requires 4+2+14+4 = 24 characters.
            int expectedTotalLen = 4 + 2 + dataSegmentLen * 2 + 4;

            if (cleanData.length() != expectedTotalLen) return;

            // 2. 校验 CRC
            String dataSegment = cleanData.substring(4, cleanData.length() - 4);
            // The CRC input runs from the length byte through the last payload byte, excluding the
            // header and the CRC itself.
            String crcCalculated = CommandBuilder.computeCrc(dataSegment);
            String crcActual = cleanData.substring(cleanData.length() - 4);

            // Case-sensitive here, unlike the command matches below.
            if (!crcActual.equals(crcCalculated)) {
                LogUtil.infoDetail("TAG","------------ CRC校验出错");
                return;
            }

            // --- 分发逻辑：使用 W5Commands 常量 ---

            // 1. 开始
            if (W5Commands.CMD_START_32.equalsIgnoreCase(cleanData) || W5Commands.CMD_START.equalsIgnoreCase(cleanData)) {
                // Both the 32 and 33 group start commands lead to this same message.
                if(DjmW5PhyFragment.instance != null){
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60001);
                }
            }
            // 2. 停止
            else if (W5Commands.CMD_STOP_32.equalsIgnoreCase(cleanData) || W5Commands.CMD_STOP.equalsIgnoreCase(cleanData)) {
                if(DjmW5PhyFragment.instance != null){
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60002);
                }
            }
            else if (W5Commands.CMD_LIGHT_0A_ON_66.equalsIgnoreCase(cleanData) || W5Commands.CMD_LIGHT_0A_ON_33.equalsIgnoreCase(cleanData)) {
                if(DjmW5PhyFragment.instance != null){
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60008);
                }
            }
            else if (W5Commands.CMD_LIGHT_FF_ON_66.equalsIgnoreCase(cleanData) || W5Commands.CMD_LIGHT_FF_ON_33.equalsIgnoreCase(cleanData)) {
                if(DjmW5PhyFragment.instance != null){
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60009);
                }
            }

            // 按帧头分发，第 9 字节为数值
            else if ("55AA060061660102".equalsIgnoreCase(cleanData.substring(0,16))) {
                int value = HexUtils.hexToInt(cleanData.substring(16, 18));
                if(DjmW5PhyFragment.instance != null){
                    // targetPower is set before messaging so the handler reads the new value.
                    DjmW5PhyFragment.instance.targetPower = value;
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60003);
                }
            }

            else if ("55AA06006133010B".equalsIgnoreCase(cleanData.substring(0,16)) || "55AA06006166010B".equalsIgnoreCase(cleanData.substring(0,16))) {
                // The status byte is compared as text; only 00 to 03 map to messages, and any
                // other code is dropped without effect.
                String code = cleanData.substring(16, 18);
                if ("00".equalsIgnoreCase(code)) {
                    if(DjmW5PhyFragment.instance != null){
                        DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60004);
                    }
                }else if ("01".equalsIgnoreCase(code)) {
                    if(DjmW5PhyFragment.instance != null){
                        DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60005);
                    }
                }else if ("02".equalsIgnoreCase(code)) {
                    if(DjmW5PhyFragment.instance != null){
                        DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60006);
                    }
                }else if ("03".equalsIgnoreCase(code)) {
                    if(DjmW5PhyFragment.instance != null){
                        DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60007);
                    }
                }

            }

            else if ("55AA070061330107".equalsIgnoreCase(cleanData.substring(0,16))) {
                // 获取版本号
                int value = HexUtils.hexToInt(cleanData.substring(16, 18));
                // This prefix carries length byte 07, so the frame is 24 characters and one more
                // payload byte follows the one read here; the version is stored as tenths, e.g. 15
                // becomes "1.5".
                PrefsHelper.putString("software_version",(value / 10.0)+"");
                // The about screen is notified first, then the fragment; either is skipped when
                // its static instance is null, but the preference is written regardless.
                if(DjmAboutActivity.instance != null){
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70002);
                }
                if(DjmW5PhyFragment.instance != null){
                    DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(0x60022);
                }

            }

        } catch (Exception e) {
            // Errors are printed and the frame is dropped; nothing is reported back to the caller.
            e.printStackTrace();
        }
    }
}
