/*
 * Checks one received frame, given as a hex string, and turns recognised frames into handler
 * messages. The receivers are the static DjmK201PhyFragment.currentFragment and, for version
 * replies, DjmAboutActivity.instance. A frame must match its own length field and pass a CRC
 * check. It is then compared first against whole-frame constants from CommandCodes, then against
 * 16-character prefixes, where the byte after the prefix carries a value. A frame that arrives
 * while no receiver is set is dropped, except that a version reply is still saved to preferences.
 */
package app.protocol6;

import app.util.CommandBuilder;
import app.util.LogUtil;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.k2_1.fragment.DjmK201PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class CommandParser {

    /**
     * The frame must not be null, because replace runs before the try and a null would throw to
     * the caller.
     */
    public static void parseFrame(String frame) {
        frame = frame.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + frame);
        try {
            //判断最小长度
            if (frame.length() < 6) return;
            //判断是否和长度匹配
            int length = (HexUtils.hexToInt(frame.substring(4, 6)) * 2 + 10);
            // The expected length is twice the value of the byte at characters 4 to 6, plus 10.
            // For example, a value of 6 requires exactly 22 characters.
            if (frame.length() != length) return;
            //判断CRC校验
            int len = length - 4;
            // The CRC covers characters 4 up to the last four, and it must equal those last four
            // characters. For a 22-character frame, that means characters 4 to 18 are checked
            // against characters 18 to 22.
            String crc = CommandBuilder.getCrc(frame.substring(4, len));
            if (frame.substring(len, length).equals(crc)) {
                // The exact matches come first. The prefix checks below read substring(0, 16), so
                // a valid frame shorter than 16 characters throws there, and the catch absorbs it.
                if (CommandCodes.ackSetting1On.equalsIgnoreCase(frame) || CommandCodes.ackPhy1On.equalsIgnoreCase(frame)) {
                    if (DjmK201PhyFragment.currentFragment != null) {
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393217);
                    }
                } else if (CommandCodes.ackSetting1Off.equalsIgnoreCase(frame) || CommandCodes.ackPhy1Off.equalsIgnoreCase(frame)) {
                    if (DjmK201PhyFragment.currentFragment != null) {
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393218);
                    }
                } else if (CommandCodes.ackFaultOn.equalsIgnoreCase(frame) || CommandCodes.ackPhyFaultOn.equalsIgnoreCase(frame)) {
                    if (DjmK201PhyFragment.currentFragment != null) {
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393224);
                    }
                } else if (CommandCodes.ackLimitOn.equalsIgnoreCase(frame) || CommandCodes.ackPhyLimitOn.equalsIgnoreCase(frame)) {
                    if (DjmK201PhyFragment.currentFragment != null) {
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393225);
                    }
                }
                else if ("55AA060061660102".equalsIgnoreCase(frame.substring(0, 16))) {
                    String value = frame.substring(16, 18);
                    int data = HexUtils.hexToInt(value);
                    if (DjmK201PhyFragment.currentFragment != null) {
                        // The value is stored before the message is sent, so the handler can read
                        // it. The same order applies to currentTemp below.
                        DjmK201PhyFragment.currentFragment.gearValue = data;
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393219);
                    }
                } else if ("55AA06006133010C".equalsIgnoreCase(frame.substring(0, 16)) ||
                        "55AA06006166010C".equalsIgnoreCase(frame.substring(0, 16))) {
                    String value = frame.substring(16, 18);
                    int data = HexUtils.hexToInt(value);
                    if (DjmK201PhyFragment.currentFragment != null) {
                        DjmK201PhyFragment.currentFragment.currentTemp = data;
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393233);
                    }
                } else if ("55AA06006133010B".equalsIgnoreCase(frame.substring(0, 16)) ||
                        "55AA06006166010B".equalsIgnoreCase(frame.substring(0, 16))) {
                    String value = frame.substring(16, 18);
                    // Only the values 00 to 03 send a message, each with its own code. Any other
                    // value is ignored.
                    if ("00".equalsIgnoreCase(value)) {
                        if (DjmK201PhyFragment.currentFragment != null) {
                            DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393220);
                        }
                    } else if ("01".equalsIgnoreCase(value)) {
                        if (DjmK201PhyFragment.currentFragment != null) {
                            DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393221);
                        }
                    } else if ("02".equalsIgnoreCase(value)) {
                        if (DjmK201PhyFragment.currentFragment != null) {
                            DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393222);
                        }
                    } else if ("03".equalsIgnoreCase(value)) {
                        if (DjmK201PhyFragment.currentFragment != null) {
                            DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393223);
                        }
                    }
                } else if ("55AA070061330107".equalsIgnoreCase(frame.substring(0, 16))) {
                    //获取版本号的回复
                    String majorHex = frame.substring(16, 18);
                    String minorHex = frame.substring(18, 20);
                    int major = HexUtils.hexToInt(majorHex);
                    int minor = HexUtils.hexToInt(minorHex);
                    // For example, major 1 and minor 12 give "1.12".
                    String firmwareversion = major + "." + minor;
                    // Saved before either notification, so a receiver can read software_version
                    // when its message arrives.
                    PrefsHelper.putString("software_version", firmwareversion);
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                    if (DjmK201PhyFragment.currentFragment != null) {
                        DjmK201PhyFragment.currentFragment.handler.sendEmptyMessage(393250);
                    }
                }
            } else {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
            }
        } catch (Exception e) {
            // Any parse failure is only printed, and the frame is dropped without sending a
            // message.
            e.printStackTrace();
        }
    }
}
