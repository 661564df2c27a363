/*
 * Validates one reply frame given as hex text and dispatches on its leading bytes. parseReply
 * strips spaces and checks the total length against the frame's length field. It then recomputes
 * the CRC with CommandBuilder.calcCrc and compares it with the last two bytes before matching
 * known prefixes. A version reply is stored through PrefsHelper. Temperature and pressure readings
 * go into static fields of DjmPhyFragmentD4 and are announced through its uiHandler, but only
 * while that fragment's instance is non-null.
 */
package protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.d4.fragment.DjmPhyFragmentD4;

public class ReplyParser {

    /**
     * Expects two hex characters per byte; spaces are removed first, so spaced and compact forms
     * parse the same.
     */
    public static void parseReply(String reply) {
        reply = reply.replace(" ", "");
        LogUtil.iDetail("TAG", "要解析的数据：" + reply);
        try {
            // Six characters are the minimum needed to read the length field, which is the third
            // byte at characters 4..6.
            if (reply.length() >= 6) {
                int replyLength = HexUtils.hexToInt(reply.substring(4, 6));
                // Four header characters, two for the length byte and four for the CRC account for
                // the extra ten; for example length byte 0D = 13 gives 13 * 2 + 10 = 36
                // characters.
                int replyLength2 = (replyLength * 2) + 10;

                // A frame of any other length, whether truncated or with trailing bytes, is
                // dropped without a log entry.
                if (reply.length() == replyLength2) {
                    // The CRC covers the length field through the data, so for a 36-character
                    // frame it is computed over characters 4..32 and compared with characters
                    // 32..36.
                    int lengthHex = replyLength2 - 4;
                    // 计算CRC, 并获取回复的CRC校验位
                    String calCRC = CommandBuilder.calcCrc(reply.substring(4, lengthHex));
                    // The comparison below is an exact string match, so the letter case of the
                    // calculated and received CRC text must agree.
                    String resCRC = reply.substring(lengthHex, replyLength2);
                    // 若果CRC校验不一致，则抛弃该数据
                    if (!resCRC.equals(calCRC)) {
                        LogUtil.iDetail("TAG", "------------ CRC校验出错");
                    } else {
                        // 版本信息回复, 不处理
                        if ("55 AA 05 00 01 31 01 02 2C D0".replace(" ", "").equals(reply)) {

                        } else if ("55 AA 05 00 01 31 01 02 2C D0".replace(" ", "").equals(reply)) {

                        } else if (("55 AA 06 00 01 31 01 10 02 FD 93").replace(" ", "").equalsIgnoreCase(reply)) {
                            // A fixed whole-frame match, compared ignoring case, that is only
                            // logged.
                            LogUtil.iDetail("我的设置", "设置已激活");

                        } else if (("55 AA 06 00 01 31 01 10 01 FC D3").replace(" ", "").equalsIgnoreCase(reply)) {
                            LogUtil.iDetail("我的设置", "获取到休眠反馈");

                        } else if (("55AA06000133010F").replace(" ", "").equals(reply.substring(0, 16))) {
                            // One data byte divided by 10.0 gives the stored version; for example
                            // byte 0F is 15 and is stored as "1.5".
                            String dataVersion = HexUtils.hexToInt(reply.substring(16, 18)) / 10.0 + "";
                            PrefsHelper.putString("software_version", dataVersion);
                            LogUtil.iDetail("TAG", "=================================  收到下位机版本号 ============================="
                                    + dataVersion);

                        } else if (("55AA09000133010A00").replace(" ", "").equals(reply.substring(0, 18))) {
                            /*
                             * 当前温度
                             * 符号位 (2B 为正) 加两个数据字节
                             */

                            String sign = reply.substring(18, 20);
                            // Data begins at character 18: a sign byte, then a fraction byte and a
                            // whole byte.
                            String fractionHex = reply.substring(20, 22);
                            String wholeHex = reply.substring(22, 24);
                            int fraction = HexUtils.hexToInt(fractionHex);
                            int whole = HexUtils.hexToInt(wholeHex);
                            String re;

                            // Any sign byte other than 2B gives a negative reading; for example
                            // sign 2B, fraction 05 and whole 24 give "36.5".
                            if ("2B".equalsIgnoreCase(sign)) {
                                re = whole + "." + fraction;
                            } else {
                                re = "-" + whole + "." + fraction;
                            }
                            LogUtil.iDetail("TAG", "=======  收到温度 ============ " + re);
                            // Results reach the fragment only while its instance exists; otherwise
                            // the reading is logged and discarded.
                            if (DjmPhyFragmentD4.instance != null) {
                                DjmPhyFragmentD4.testResultText = re + "℃";
                                // All three measurement branches send the same empty message 2056
                                // after updating the static values.
                                DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(2056);
                            }

                        } else if (("55AA0D000133010E").replace(" ", "").equals(reply.substring(0, 16))) {
                            /*
                             * 	①主缸气压	②副缸气压	输出实际气压	流量	节拍
                             *
                             */
                            String mainPressureHex = reply.substring(16, 20);
                            // Pressures are two-byte fields of four characters each, while flow
                            // and takt are one byte; for example 01F4 reads as 500.
                            String subPressureHex = reply.substring(20, 24);
                            String outputPressureHex = reply.substring(24, 28);
                            String flowHex = reply.substring(28, 30);
                            String taktHex = reply.substring(30, 32);
                            int mainPressure = HexUtils.hexToInt(mainPressureHex);
                            int subPressure = HexUtils.hexToInt(subPressureHex);
                            int outputPressure = HexUtils.hexToInt(outputPressureHex);
                            int flow = HexUtils.hexToInt(flowHex);
                            int takt = HexUtils.hexToInt(taktHex);
                            LogUtil.iDetail("TAG", " 收到 ①主缸气压 ===== " + mainPressure);
                            LogUtil.iDetail("TAG", " 收到 ②副缸气压 ===== " + subPressure);
                            LogUtil.iDetail("TAG", " 收到 ③输出实际气压 == " + outputPressure);
                            LogUtil.iDetail("TAG", " 收到 ④流量 ========= " + flow);
                            LogUtil.iDetail("TAG", " 收到 ⑥节拍 ========= " + takt);
                            if (DjmPhyFragmentD4.instance != null) {
                                DjmPhyFragmentD4.testValue01 = mainPressure;
                                DjmPhyFragmentD4.testValue02 = subPressure;
                                DjmPhyFragmentD4.testValue03 = outputPressure;
                                DjmPhyFragmentD4.testValue04 = flow;
                                DjmPhyFragmentD4.testValue05 = takt;

                                DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(2056);
                            }

                        } else if (("55AA10000133010E").replace(" ", "").equals(reply.substring(0, 16))) {
                            /*
                             * 	①主缸气压	②副缸气压	输出实际气压	流量	节拍
                             * 	主缸设定气压	推药剂设定气压	喷射设定气压
                             */
                            String mainPressureHex = reply.substring(16, 20);
                            String subPressureHex = reply.substring(20, 24);
                            String outputPressureHex = reply.substring(24, 28);
                            String flowHex = reply.substring(28, 30);
                            String taktHex = reply.substring(30, 32);
                            // This longer frame keeps the first five fields at the same offsets
                            // and adds three one-byte set pressures at characters 32..38.
                            String mainSetPressureHex = reply.substring(32, 34);
                            String pushSetPressureHex = reply.substring(34, 36);
                            String jetSetPressureHex = reply.substring(36, 38);
                            int mainPressure = HexUtils.hexToInt(mainPressureHex);
                            int subPressure = HexUtils.hexToInt(subPressureHex);
                            int outputPressure = HexUtils.hexToInt(outputPressureHex);
                            int flow = HexUtils.hexToInt(flowHex);
                            int takt = HexUtils.hexToInt(taktHex);
                            int mainSetPressure = HexUtils.hexToInt(mainSetPressureHex);
                            int pushSetPressure = HexUtils.hexToInt(pushSetPressureHex);
                            int jetSetPressure = HexUtils.hexToInt(jetSetPressureHex);
                            LogUtil.iDetail("TAG", " 收到 ①主缸气压 ===== " + mainPressure);
                            LogUtil.iDetail("TAG", " 收到 ②副缸气压 ===== " + subPressure);
                            LogUtil.iDetail("TAG", " 收到 ③输出实际气压 == " + outputPressure);
                            LogUtil.iDetail("TAG", " 收到 ④流量 ========= " + flow);
                            LogUtil.iDetail("TAG", " 收到 ⑥节拍 ========= " + takt);
                            LogUtil.iDetail("TAG", " 收到 11主缸设定气压 ========= " + mainSetPressure);
                            LogUtil.iDetail("TAG", " 收到 12推药剂设定气压 ========= " + pushSetPressure);
                            LogUtil.iDetail("TAG", " 收到 13喷射设定气压 ========= " + jetSetPressure);

                            if (DjmPhyFragmentD4.instance != null) {
                                // Only this branch sets testValue11 through testValue13; the
                                // shorter frame leaves them at their previous values.
                                DjmPhyFragmentD4.testValue01 = mainPressure;
                                DjmPhyFragmentD4.testValue02 = subPressure;
                                DjmPhyFragmentD4.testValue03 = outputPressure;
                                DjmPhyFragmentD4.testValue04 = flow;
                                DjmPhyFragmentD4.testValue05 = takt;
                                DjmPhyFragmentD4.testValue11 = mainSetPressure;
                                DjmPhyFragmentD4.testValue12 = pushSetPressure;
                                DjmPhyFragmentD4.testValue13 = jetSetPressure;

                                DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(2056);
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            // Any exception, such as a substring past the end of a short frame, is only printed,
            // so a bad reply never reaches the caller.
            e.printStackTrace();
        }

    }
}
