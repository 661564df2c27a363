/*
 * Validates one frame received as hex text and dispatches it. Spaces are stripped, the length byte
 * and checksum are checked, and the frame is then matched either whole or by its first eight
 * bytes. Matching frames write readings such as temperature, power, a countdown and a timestamp
 * into fields of DjmJbsPhyFragment.instance and post a message code to its uiHandler, or they
 * store a firmware version string in preferences and notify DjmAboutActivity.instance. Several
 * recognized frames produce no action at all. When a target instance is null its update is
 * skipped, and all exceptions are caught and printed.
 */
package jbs.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.jbs.fragment.DjmJbsPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class JbsPacketParser {

    /**
     * 解析设备返回的数据包
     */
    public static void parseJbsPacket(String data) {
        // Input may arrive space-separated, like the literal frames below; all later indexes count
        // hex characters on the compacted string, two per byte.
        String sourceStr = data.replace(" ", "");
        try {

            // At least six characters are needed to read the length byte at positions 4 and 5;
            // shorter input is silently ignored.
            if (sourceStr.length() < 6) {
                return;
            }
            int len = HexUtils.hexToInt(sourceStr.substring(4, 6));
            // Expected total in characters: four for the header, two for the length byte, two per
            // counted byte and four for the checksum. For "55AA06000631020100AC5B" the length byte
            // is 06, giving 4+2+12+4 = 22, which equals its length. So the counted bytes start
            // right after the length byte and exclude the checksum.
            int dataLen = 2 + 2 + 2 + 2 * len + 4; // 55 AA + len + 指令 + crc
            if (!(sourceStr.length() == dataLen)) {
                return;
            }
            // The checksum covers everything from the length byte up to, but not including, the
            // last two bytes. The comparison is case-sensitive, so the trailing characters must
            // match calcCrc's output exactly.
            String correctCRC = CommandBuilder.calcCrc(sourceStr.substring(4, dataLen - 4));
            if (!sourceStr.substring(dataLen - 4, dataLen).equals(correctCRC)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            LogUtil.infoDetail("TAG", "要解析的数据：" + sourceStr);

            // Exact-frame tests come before the prefix tests below. This frame also starts with
            // 55AA060006310201, so without this earlier branch it would fall into that branch's
            // status 00 case and post 393241; here it is consumed with no effect.
            String instruction = "55 AA 06 00 06 31 02 01 00 AC 5B";
            if (instruction.replace(" ", "").equals(sourceStr)) {
                // 无需处理
            } else if ("55 AA 06 00 06 32 01 02 01 D8 6A".replace(" ", "").equals(sourceStr)) {
                // Whole-frame comparisons use equals, so these branches match only uppercase
                // input, whereas the prefix branches below ignore case.
                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393217);
                }
            } else if ("55 AA 06 00 06 32 02 02 01 D8 9A".replace(" ", "").equals(sourceStr)) {
                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393218);
                }
            } else if ("55 AA 06 00 06 32 01 02 00 18 AB".replace(" ", "").equals(sourceStr)) {
                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393219);
                }
            } else if ("55 AA 06 00 06 32 02 02 00 18 5B".replace(" ", "").equals(sourceStr)) {
                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393220);
                }
            } else if ("55 AA 06 00 06 32 02 39 01 E8 89".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 39 00 28 48".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 3A 01 18 89".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 3A 00 D8 48".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 3B 01 88 88".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 3B 00 48 49".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 3C 01 B8 8A".replace(" ", "").equals(sourceStr)) {
            } else if ("55 AA 06 00 06 32 02 3C 00 78 4B".replace(" ", "").equals(sourceStr)) {
            } else if ("55AA060006320201".equalsIgnoreCase(sourceStr.substring(0, 16))) {
                // Byte 8 is a status flag. The 31 variant below maps it to the same two codes, and
                // any value other than 00 or 01 posts nothing.
                if ("00".equalsIgnoreCase(sourceStr.substring(16, 18))) {
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.uiHandler
                                .sendEmptyMessage(393241);
                    }
                } else if ("01".equalsIgnoreCase(sourceStr.substring(16, 18))) {
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.uiHandler
                                .sendEmptyMessage(393248);
                    }
                }
            } else if ("55AA060006310201".equalsIgnoreCase(sourceStr.substring(0, 16))) {
                if ("00".equalsIgnoreCase(sourceStr.substring(16, 18))) {
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.uiHandler
                                .sendEmptyMessage(393241);
                    }
                } else if ("01".equalsIgnoreCase(sourceStr.substring(16, 18))) {
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.uiHandler
                                .sendEmptyMessage(393248);
                    }
                }
            } else if ("55AA090006320208".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 热风温度
                // With length byte 09 the frame is 28 characters, so the checksum starts at 24 and
                // characters 22 to 23 are the last data byte, read as the temperature. A byte 8
                // other than 0A leaves the field unchanged.
                if ("0A".equalsIgnoreCase(sourceStr.substring(16, 18))) {
                    String t = sourceStr.substring(22, 24);
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.windTemperature = HexUtils.hexToInt(t);
                        DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393224);
                    }
                }
            } else if ("55AA070006330118".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 固件版本
                // Two version bytes, each shown as its value divided by ten: bytes 0B and 14
                // become "1.1 - 2.0". The string is saved before the handlers are notified, so a
                // receiver reading the preference sees the new value.
                String v1 = sourceStr.substring(16, 18);
                String v2 = sourceStr.substring(18, 20);

                int integer1 = Integer.parseInt(v1,16);
                int integer2 = Integer.parseInt(v2,16);
                PrefsHelper.putString("software_version", (integer1/10.0) + " - " + (integer2/10.0));
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }

                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393250);
                }
            } else if ("55AA060006320222".equalsIgnoreCase(sourceStr.substring(0, 16))) {
                // Byte 8 selects one of two messages; any other value is ignored.
                String status = sourceStr.substring(16, 18);
                if ("01".equalsIgnoreCase(status)) {
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393233);
                    }
                } else if ("00".equalsIgnoreCase(status)) {
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393234);
                    }
                }
            } else if ("55AA060006320224".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 温度
                String t = sourceStr.substring(16, 18);
                if (DjmJbsPhyFragment.instance != null) {
                    // The field is written before the message is posted, so the handler reads the
                    // new value.
                    DjmJbsPhyFragment.instance.temperature = HexUtils.hexToInt(t);
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393221);
                }
            } else if ("55AA060006320225".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 功率
                String t = sourceStr.substring(16, 18);
                if (DjmJbsPhyFragment.instance != null) {
                    DjmJbsPhyFragment.instance.power = HexUtils.hexToInt(t);
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393222);
                }
            } else if ("55AA080006320226".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 时间
                // Three bytes of remaining count. With sentTime 600 and sentCount 0, a count of
                // 540 sets elapsedTime to 60. A negative count leaves count and elapsedTime as
                // they were, and the message is still posted.
                String t = sourceStr.substring(16, 22);
                if (DjmJbsPhyFragment.instance != null) {
                    int count = HexUtils.hexToInt(t);
                    if (count >= 0) {
                        DjmJbsPhyFragment.instance.count = count;
                        int uploadTime = DjmJbsPhyFragment.instance.sentTime + DjmJbsPhyFragment.instance.sentCount;
                        DjmJbsPhyFragment.instance.elapsedTime = uploadTime - count;
                    }
                    count = DjmJbsPhyFragment.instance.count;
                    DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393223);
                }
            } else if ("55AA0A0006320234".equalsIgnoreCase(sourceStr.substring(0, 16))) { // 时间戳
                String l = sourceStr.substring(16, 18);
                if ("0A".equalsIgnoreCase(l)) {
                    // Byte 8 must be 0A; the next four bytes, characters 18 to 25, are read as a
                    // long into lastTimestamp without notifying the handler.
                    String t = sourceStr.substring(18, 26);
                    if (DjmJbsPhyFragment.instance != null) {
                        DjmJbsPhyFragment.instance.lastTimestamp = HexUtils.hexToLong(t);
                    }
                }
            } else if ("55AA070006320236".equalsIgnoreCase(sourceStr.substring(0, 16))) {
                // Byte 8 must be 0A and byte 9 selects between two messages; any other value posts
                // nothing.
                if ("0A".equalsIgnoreCase(sourceStr.substring(16, 18))) {
                    if ("01".equalsIgnoreCase(sourceStr.substring(18, 20))) {
                        if (DjmJbsPhyFragment.instance != null) {
                            DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393237);
                        }
                    } else if ("00".equalsIgnoreCase(sourceStr.substring(18, 20))) {
                        if (DjmJbsPhyFragment.instance != null) {
                            DjmJbsPhyFragment.instance.uiHandler.sendEmptyMessage(393238);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing after the stack trace is printed, so the caller never
            // sees a failure. For example, a valid frame with length byte 00 is only 10 characters
            // long and throws at the first substring(0, 16) prefix test.
            e.printStackTrace();
        }
    }

}
