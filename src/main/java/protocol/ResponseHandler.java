/*
 * Takes one W2 reply as hex text, strips spaces, checks it and cuts out the body between the
 * length byte and the CRC. The body picks one message code, and a temperature or version byte is
 * stored first. The code is posted to the current screen at the end if one is set; exceptions are
 * printed and the frame is dropped.
 */
package protocol;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.w2.fragment.DjmLibaiPhyFragment;

/**
 * Parses the packets the W2 device (address 09) sends back for the commands of DjmLibaiPhyFragment
 * and tells the therapy screen. Packets whose length byte or CRC do not match are dropped.
 */
public class ResponseHandler {

    public static void handle(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            DjmLibaiPhyFragment fragment = DjmLibaiPhyFragment.currentFragment;
            int what = 0;
            if ("00093101010101".equals(body)) {
                // TMS 程序已启动 / 已停止
                what = 393217;
            } else if ("00093101010100".equals(body)) {
                what = 393218;
            } else if ("000931010601".equals(body)) {
                // RF 已启动 / 已停止
                what = 393219;
            } else if ("000931010600".equals(body)) {
                what = 393220;
            } else if ("000933010A".equals(body)) {
                // 温度过高
                what = 393221;
            } else if (body.startsWith("000933010A") && body.length() == 12) {
                // The same prefix with one data byte (12 chars) is a temperature reading; the
                // 10-char body above, with no data byte, is the over-temperature alert.
                if (fragment != null) fragment.temperature = HexUtils.hexToInt(body.substring(10, 12));
                what = 393222;
            } else if (body.startsWith("0009330105") && body.length() == 12) {
                // 软件版本，读数除以 10
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0));
                // Version example: byte 0C is 12, stored as "1.2"; the about screen is told only
                // when it is open.
                if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                what = 393250;
            }
            // Stored values stay even when no screen is set; only the message is lost.
            if (what != 0 && fragment != null) fragment.uiHandler.sendEmptyMessage(what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
