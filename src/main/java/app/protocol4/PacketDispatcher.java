/*
 * Turns one received hex frame into a screen update. Spaces are stripped and letters upper-cased,
 * then the frame is checked. The first six characters (55AA and the length byte) and the last four
 * (the CRC) are cut off. The remaining body is compared with fixed values, and a match picks a
 * message code for DjmD1PhyFragment's uiHandler; two of the bodies also carry a value that is
 * stored first.
 */
package app.protocol4;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.d1new.fragment.DjmD1PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * Parses the packets the D1 device sends (answers to protocol.Command: water handle at 00 0C, RF
 * handle at 00 11) and tells the therapy screen. Packets whose length byte or CRC do not match
 * are dropped.
 */
public class PacketDispatcher {

    public static void dispatch(String data) {
        data = data.replace(" ", "").toUpperCase();
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            DjmD1PhyFragment fragment = DjmD1PhyFragment.instance;
            int what = 0;
            if ("000C31010201".equals(body)) {
                what = 0x60001;     // 已开始工作
            } else if ("001131010201".equals(body)) {
                what = 0x60002;     // RF 已开始输出
            } else if ("000C31010200".equals(body) || "001131010200".equals(body)) {
                what = 0x60010;     // 已停止
            } else if ("000C33010401".equals(body)) {
                what = 0x60003;     // 水瓶提示
            } else if ("000C33010400".equals(body)) {
                what = 0x60004;
            } else if (body.startsWith("0011330109") && body.length() == 12) {
                // The value is stored before the message is sent, so the handler reads the new
                // temperature; with no screen open the value is dropped.
                if (fragment != null) fragment.temperatureValue = HexUtils.hexToInt(body.substring(10, 12));
                what = 0x60005;
            } else if (body.startsWith("000C330118") && body.length() == 12) {
                // 软件版本，读数除以 10
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0));
                // The version was saved just above, so it is kept even when neither screen is
                // open; a reading of 12 is stored as "1.2".
                if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                what = 0x60022;
            }
            // A body that matches nothing leaves what at 0, and nothing is sent.
            if (what != 0 && fragment != null) fragment.uiHandler.sendEmptyMessage(what);
        } catch (Exception e) {
            // Any parse failure, such as a body too short for substring, is printed here and never
            // reaches the caller.
            e.printStackTrace();
        }
    }
}
