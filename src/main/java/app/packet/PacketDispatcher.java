/*
 * Normalizes the hex text and checks it with PacketUtil. It then cuts out the body between a
 * six-character head and a four-character tail and matches it against fixed bodies or prefixes. A
 * matched packet may update fields on the current therapy fragment or a stored setting before a
 * message code is sent to the fragment's handler.
 */
package app.packet;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.z1.fragment.DjmZ1PhyFragment;

/**
 * Parses the packets the Z1 device sends (work part at 00 04, RF part at 00 11) and tells the
 * therapy screen through its handler. Packets whose length byte or CRC do not match are dropped.
 */
public class PacketDispatcher {

    public static void dispatch(String data) {
        // Removing spaces and upper-casing lets the fixed bodies below match input written as "00
        // 04 31" or in lower case.
        data = data.replace(" ", "").toUpperCase();
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            // Read once so the field updates and the message go to the same fragment instance.
            DjmZ1PhyFragment fragment = DjmZ1PhyFragment.instance;
            int what = 0;
            if ("000431010201".equals(body)) {
                what = 393222;      // 工作模式已开始
            } else if ("001131010201".equals(body)) {
                what = 393223;      // RF 已开始输出
            } else if ("001132020801".equals(body)) {
                what = 393224;      // 过温度
            } else if ("000432022401".equals(body)) {
                what = 393252;      // 设备故障
            } else if (body.startsWith("0011330109") && body.length() == 12) {
                if (fragment != null) fragment.temperatureValue = HexUtils.hexToInt(body.substring(10, 12));
                what = 393225;
            } else if (body.startsWith("0004330118") && body.length() == 14) {
                // 软件版本：两个字节，各除以 10
                PrefsHelper.putString("software_version", HexUtils.hexToInt(body.substring(10, 12)) / 10.0
                        + "-" + HexUtils.hexToInt(body.substring(12, 14)) / 10.0);
                // Byte values 12 and 5 are stored as "1.2-0.5"; the about screen is notified even
                // when no therapy fragment exists.
                if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                what = 393250;
            } else if (body.startsWith("0004330180") && body.length() == 16) {
                // 时、分、秒折算成秒
                if (fragment != null) fragment.elapsedTicks = HexUtils.hexToInt(body.substring(10, 12)) * 3600
                        + HexUtils.hexToInt(body.substring(12, 14)) * 60 + HexUtils.hexToInt(body.substring(14, 16));
                // Hours 1, minutes 2 and seconds 3 give 3723.
                what = 393233;
            }
            // Unmatched bodies leave what at 0, so nothing is sent.
            if (what != 0 && fragment != null) fragment.handler.sendEmptyMessage(what);
        } catch (Exception e) {
            // Any parse or substring error drops only this packet.
            e.printStackTrace();
        }
    }
}
