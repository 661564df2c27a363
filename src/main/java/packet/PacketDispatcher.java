/*
 * One static entry point turns a hex string into UI updates. It normalises and validates the
 * packet, strips the frame, and splits the body into a five-byte head and the value. It stores the
 * version for the about screen, then maps the head and first value byte to a message code for the
 * therapy fragment, writing any reading into the fragment's fields before the message is sent.
 */
package packet;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x2jbs.fragment.DjmX2JbsPhyFragment;

/**
 * Parses the packets the X2 JBS device (address 00 06) sends, in the frames of
 * jbs.protocol.JbsPacketParser (32 = report, 31 = echo of a setting, 33 01 18 = version), and
 * tells the therapy screen. Packets whose length byte or CRC do not match are dropped.
 */
public class PacketDispatcher {

    public static void dispatch(String data) {
        // Spaces are removed and letters uppercased so the compares against heads and flags such
        // as "0A" match however the input is written.
        data = data.replace(" ", "").toUpperCase();
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            // Drops the first six and last four hex characters, leaving address, command and
            // value.
            String body = data.substring(6, data.length() - 4);
            // The body needs at least six bytes: the five-byte head and one value byte, which the
            // flag below reads.
            if (body.length() < 12) {
                return;
            }
            String head = body.substring(0, 10);
            String value = body.substring(10);
            if ("0006330118".equals(head) && value.length() == 4) {
                // 固件版本：两个字节，各除以 10
                PrefsHelper.putString("software_version", (HexUtils.hexToInt(value.substring(0, 2)) / 10.0)
                        + " - " + (HexUtils.hexToInt(value.substring(2, 4)) / 10.0));
                // E.g. value 0A0F is stored as "1.0 - 1.5"; the about screen, when open, is told
                // with 458754.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
            }
            DjmX2JbsPhyFragment fragment = DjmX2JbsPhyFragment.instance;
            // The echo of the "31 02 01 00" sent after connecting is not a shock wave report.
            if (fragment == null || "000631020100".equals(body)) {
                return;
            }
            int what = 0;
            String flag = value.substring(0, 2);
            // The version packet also reaches the fragment, whatever its value length.
            if ("0006330118".equals(head)) {
                what = 393250;
            } else if ("0006320202".equals(head)) {
                // 开始 / 停止 的确认
                what = "01".equals(flag) ? 393218 : "00".equals(flag) ? 393220 : 0;
            } else if ("0006320102".equals(head) && "00".equals(flag)) {
                what = 393219;
            } else if ("0006320201".equals(head) || "0006310201".equals(head)) {
                // 冲击波开关
                what = "01".equals(flag) ? 393248 : "00".equals(flag) ? 393241 : 0;
            } else if ("0006320222".equals(head)) {
                what = "01".equals(flag) ? 393233 : "00".equals(flag) ? 393234 : 0;
            } else if ("0006320223".equals(head)) {
                what = "01".equals(flag) ? 393235 : "00".equals(flag) ? 393236 : 0;
            } else if ("0006320224".equals(head)) {
                // Readings go into the fragment before the message so its handler reads the new
                // value.
                fragment.frequency = HexUtils.hexToInt(flag);
                what = 393221;
            } else if ("0006320225".equals(head)) {
                fragment.strength = HexUtils.hexToInt(flag);
                what = 393222;
            } else if ("0006320226".equals(head) && value.length() == 6) {
                // 累计使用次数，三个字节
                fragment.usedCount = HexUtils.hexToLong(value);
                what = 393223;
            } else if ("0006320208".equals(head) && value.length() == 8) {
                // 手柄温度：0A 为 A 手柄，0B 为 B 手柄，读数在第四个字节
                int t = HexUtils.hexToInt(value.substring(6, 8));
                // Any other handle letter leaves what at 0, so no message is sent.
                if ("0A".equals(flag)) {
                    fragment.handleTemp1 = t;
                    what = 393224;
                } else if ("0B".equals(flag)) {
                    fragment.handleTemp2 = t;
                    what = 393225;
                }
            } else if ("0006320234".equals(head) && "0A".equals(flag) && value.length() == 10) {
                // The four bytes after the flag become lastTickTime; this packet sends no message.
                fragment.lastTickTime = HexUtils.hexToLong(value.substring(2));
            } else if ("0006320236".equals(head) && "0A".equals(flag) && value.length() == 4) {
                // 输出状态
                String state = value.substring(2, 4);
                what = "01".equals(state) ? 393237 : "00".equals(state) ? 393238 : 0;
            }
            if (what != 0) {
                fragment.uiHandler.sendEmptyMessage(what);
            }
        } catch (Exception e) {
            // Any exception while parsing is logged and the packet dropped.
            e.printStackTrace();
        }
    }
}
