package protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.d4.fragment.DjmPhyFragmentD4;

public class ReplyParser {

    /**
     * Accepts a hex reply with or without spaces. Any exception is caught and printed, so a bad
     * frame is dropped without notice.
     */
    public static void parseReply(String reply) {
        reply = reply.replace(" ", "");
        LogUtil.iDetail("TAG", "要解析的数据：" + reply);
        try {
            if (reply.length() >= 6) {
                // The byte at hex chars 4..6 is the payload length N. A whole frame is 2N + 10 hex
                // chars: 4 for the header, 2 for the length, 2N for the body and 4 for the CRC.
                // For example, N = 6 gives 22 chars.
                int replyLength = HexUtils.hexToInt(reply.substring(4, 6));
                int replyLength2 = (replyLength * 2) + 10;

                // Frames whose length does not match are ignored, and so are runs of several
                // frames joined together.
                if (reply.length() == replyLength2) {
                    int lengthHex = replyLength2 - 4;
                    // 计算CRC, 并获取回复的CRC校验位
                    String calCRC = CommandBuilder.calcCrc(reply.substring(4, lengthHex));
                    String resCRC = reply.substring(lengthHex, replyLength2);
                    // 若果CRC校验不一致，则抛弃该数据
                    if (!resCRC.equals(calCRC)) {
                        LogUtil.iDetail("TAG", "------------ CRC校验出错");
                    } else {
                        // 版本信息回复, 不处理
                        if ("55 AA 05 00 01 31 01 02 2C D0".replace(" ", "").equals(reply)) {

                        } else if ("55 AA 05 00 01 31 01 02 2C D0".replace(" ", "").equals(reply)) {

                        } else if (("55 AA 06 00 01 31 01 10 02 FD 93").replace(" ", "").equalsIgnoreCase(reply)) {
                            LogUtil.iDetail("我的设置", "设置已激活");

                        } else if (("55 AA 06 00 01 31 01 10 01 FC D3").replace(" ", "").equalsIgnoreCase(reply)) {
                            LogUtil.iDetail("我的设置", "获取到休眠反馈");

                        } else if (("55AA06000133010F").replace(" ", "").equals(reply.substring(0, 16))) {
                            // The version byte is divided by 10, so 0x0F (15) is stored as "1.5".
                            String dataVersion = HexUtils.hexToInt(reply.substring(16, 18)) / 10.0 + "";
                            PrefsHelper.putString("software_version", dataVersion);
                            LogUtil.iDetail("TAG", "=================================  收到下位机版本号 ============================="
                                    + dataVersion);

                        } else if (("55AA09000133010A00").replace(" ", "").equals(reply.substring(0, 18))) {
                            /*
                             * 当前温度
                             * 符号位 (2B 为正) 加两个数据字节
                             */

                            String Integer = reply.substring(18, 20);
                            String Decimal1 = reply.substring(20, 22);
                            String Decimal2 = reply.substring(22, 24);
                            int _Integer = HexUtils.hexToInt(Decimal1);
                            int _Decimal = HexUtils.hexToInt(Decimal2);
                            String re;

                            // A sign byte of 2B means positive and any other value means negative.
                            // The second data byte is printed before the point and the first after
                            // it. For example, 2B 05 19 gives "25.5".
                            if ("2B".equalsIgnoreCase(Integer)) {
                                re = _Decimal + "." + _Integer;
                            } else {
                                re = "-" + _Decimal + "." + _Integer;
                            }
                            LogUtil.iDetail("TAG", "=======  收到温度 ============ " + re);
                            if (DjmPhyFragmentD4.instance != null) {
                                DjmPhyFragmentD4.testResultText = re + "℃";
                                // Message 2056 asks the fragment to redraw. Values are only pushed
                                // when the fragment instance exists, otherwise the reading is only
                                // logged.
                                DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(2056);
                            }

                        } else if (("55AA0D000133010E").replace(" ", "").equals(reply.substring(0, 16))) {
                            /*
                             * 	①主缸气压	②副缸气压	输出实际气压	流量	节拍
                             *
                             */
                            String Integer = reply.substring(16, 20);
                            String Decimal1 = reply.substring(20, 24);
                            String Decimal2 = reply.substring(24, 28);
                            String Decimal3 = reply.substring(28, 30);
                            String Decimal4 = reply.substring(30, 32);
                            int _Integer = HexUtils.hexToInt(Integer);
                            int _Decimal1 = HexUtils.hexToInt(Decimal1);
                            int _Decimal2 = HexUtils.hexToInt(Decimal2);
                            int _Decimal3 = HexUtils.hexToInt(Decimal3);
                            int _Decimal4 = HexUtils.hexToInt(Decimal4);
                            LogUtil.iDetail("TAG", " 收到 ①主缸气压 ===== " + _Integer);
                            LogUtil.iDetail("TAG", " 收到 ②副缸气压 ===== " + _Decimal1);
                            LogUtil.iDetail("TAG", " 收到 ③输出实际气压 == " + _Decimal2);
                            LogUtil.iDetail("TAG", " 收到 ④流量 ========= " + _Decimal3);
                            LogUtil.iDetail("TAG", " 收到 ⑥节拍 ========= " + _Decimal4);
                            if (DjmPhyFragmentD4.instance != null) {
                                DjmPhyFragmentD4.testValue01 = _Integer;
                                DjmPhyFragmentD4.testValue02 = _Decimal1;
                                DjmPhyFragmentD4.testValue03 = _Decimal2;
                                DjmPhyFragmentD4.testValue04 = _Decimal3;
                                DjmPhyFragmentD4.testValue05 = _Decimal4;

                                DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(2056);
                            }

                        } else if (("55AA10000133010E").replace(" ", "").equals(reply.substring(0, 16))) {
                            /*
                             * 	①主缸气压	②副缸气压	输出实际气压	流量	节拍
                             * 	主缸设定气压	推药剂设定气压	喷射设定气压
                             */
                            String Integer = reply.substring(16, 20);
                            String Decimal1 = reply.substring(20, 24);
                            String Decimal2 = reply.substring(24, 28);
                            String Decimal3 = reply.substring(28, 30);
                            String Decimal4 = reply.substring(30, 32);
                            String Decimal5 = reply.substring(32, 34);
                            String Decimal6 = reply.substring(34, 36);
                            String Decimal7 = reply.substring(36, 38);
                            int _Integer = HexUtils.hexToInt(Integer);
                            int _Decimal1 = HexUtils.hexToInt(Decimal1);
                            int _Decimal2 = HexUtils.hexToInt(Decimal2);
                            int _Decimal3 = HexUtils.hexToInt(Decimal3);
                            int _Decimal4 = HexUtils.hexToInt(Decimal4);
                            int _Decimal5 = HexUtils.hexToInt(Decimal5);
                            int _Decimal6 = HexUtils.hexToInt(Decimal6);
                            int _Decimal7 = HexUtils.hexToInt(Decimal7);
                            LogUtil.iDetail("TAG", " 收到 ①主缸气压 ===== " + _Integer);
                            LogUtil.iDetail("TAG", " 收到 ②副缸气压 ===== " + _Decimal1);
                            LogUtil.iDetail("TAG", " 收到 ③输出实际气压 == " + _Decimal2);
                            LogUtil.iDetail("TAG", " 收到 ④流量 ========= " + _Decimal3);
                            LogUtil.iDetail("TAG", " 收到 ⑥节拍 ========= " + _Decimal4);
                            LogUtil.iDetail("TAG", " 收到 11主缸设定气压 ========= " + _Decimal5);
                            LogUtil.iDetail("TAG", " 收到 12推药剂设定气压 ========= " + _Decimal6);
                            LogUtil.iDetail("TAG", " 收到 13喷射设定气压 ========= " + _Decimal7);

                            if (DjmPhyFragmentD4.instance != null) {
                                DjmPhyFragmentD4.testValue01 = _Integer;
                                DjmPhyFragmentD4.testValue02 = _Decimal1;
                                DjmPhyFragmentD4.testValue03 = _Decimal2;
                                DjmPhyFragmentD4.testValue04 = _Decimal3;
                                DjmPhyFragmentD4.testValue05 = _Decimal4;
                                DjmPhyFragmentD4.testValue11 = _Decimal5;
                                DjmPhyFragmentD4.testValue12 = _Decimal6;
                                DjmPhyFragmentD4.testValue13 = _Decimal7;

                                DjmPhyFragmentD4.instance.uiHandler.sendEmptyMessage(2056);
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
