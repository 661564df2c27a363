/*
 * Takes one reply frame from the DHL01-2 handle as hex text. It strips spaces and upper-cases the
 * text so it matches the uppercase literals, then runs the validity check and cuts out the body
 * between the length byte and the CRC. The body is compared with fixed replies or register
 * prefixes. A level, temperature or version byte is stored on the shared screen or in preferences
 * first, then one message code is posted to the screen's handler so it reads the new value. Any
 * exception is printed and the frame is dropped.
 */
package parser;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.dhl01_2.fragment.DjmDhl012PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * Parses the packets the DHL01-2 handle (address 00 11) sends, in the frame of
 * app.protocol.dhl0103.Dhl0103FrameParser, and tells the therapy screen. Packets whose length byte
 * or CRC do not match are dropped.
 */
public class PacketParser {

    public static void handlePacket(String data) {
        data = data.replace(" ", "").toUpperCase();
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            // Skips 55AA and the length byte (6 chars) at the front and the 4-char CRC at the end:
            // "55AA06001131010201" plus its CRC gives "001131010201".
            String body = data.substring(6, data.length() - 4);
            DjmDhl012PhyFragment fragment = DjmDhl012PhyFragment.instance;
            // Only a 12-char body has a data byte at 10..12; any other length gives "", which
            // makes every prefix branch below fail.
            String value = body.length() == 12 ? body.substring(10, 12) : "";
            int what = 0;
            if ("001131010201".equals(body)) {
                what = 393222;      // 已开始
            } else if ("001131010200".equals(body)) {
                what = 393221;      // 已停止
            } else if (body.startsWith("0011330106") && value.length() == 2) {
                // 查询档位的回复
                if (fragment != null) fragment.stallLevel = HexUtils.hexToInt(value);
                what = 393223;
            } else if (body.startsWith("0011310105") && value.length() == 2) {
                // 设置档位的回复
                if (fragment != null) fragment.stallLevel = HexUtils.hexToInt(value);
                what = 393224;
            } else if (body.startsWith("0011330109") && value.length() == 2) {
                if (fragment != null) fragment.temperature = HexUtils.hexToInt(value);
                what = 393225;
            } else if (body.startsWith("0011330118") && value.length() == 2) {
                // 软件版本，读数除以 10
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(value) / 10.0));
                // The about screen is told separately from the therapy screen, and only when it is
                // open; the stored string stays in preferences either way.
                if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                what = 393250;
            }
            // The code stays 0 when nothing matched; with no open screen the message is dropped,
            // though the stored values were already written.
            if (what != 0 && fragment != null) fragment.handler.sendEmptyMessage(what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
