/*
 * Takes one X07 reply as hex text, strips spaces, checks it and cuts out the body between the
 * length byte and the CRC. Exact bodies map to a message code. The frequency reply only fills two
 * static fields of the screen. A version reply is stored in preferences and passed to the about
 * screen. The chosen code is posted to the screen's handler at the end if a screen is open;
 * exceptions are printed and the frame is dropped.
 */
package protocol;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x07.fragment.DjmX07PhyFragment;

/**
 * Parses the packets the X07 device sends and tells the therapy screen. Packets whose length byte
 * or CRC do not match are dropped. Answers of the K9 part (00 0B) raise the messages the K9 screen
 * uses for the same frames; those of the X03 part (00 0C) raise the X07's own 0x8000x messages.
 */
public class PacketDispatcher {

    public static void dispatch(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            DjmX07PhyFragment fragment = DjmX07PhyFragment.instance;
            int what = 0;
            if ("000B31010201".equals(body)) {
                what = 393217;      // K9 部分已开始
            } else if ("000B31010200".equals(body)) {
                what = 393224;      // K9 部分已停止
            } else if ("000B33015200".equals(body)) {
                what = 393219;      // 手柄未连接
            } else if ("000C31010201".equals(body)) {
                what = 524289;      // X03 部分已开始
            } else if ("000C33010401".equals(body)) {
                what = 524291;      // 水瓶提示
            } else if ("000C33010400".equals(body)) {
                what = 524292;
            } else if (body.startsWith("000B330155") && body.length() == 26) {
                // 手柄频率：3M 与 10M 各四个字节
                DjmX07PhyFragment.freq3m = HexUtils.hexToInt(body.substring(10, 18));
                DjmX07PhyFragment.freq10m = HexUtils.hexToInt(body.substring(18, 26));
            } else if (body.startsWith("000B330153") || body.startsWith("000C330118")) {
                // 版本号，读数除以 10：0B 为 K9 部分，0C 为 X03 部分
                String version = String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0);
                // Version example: byte 0C is 12, stored as "1.2". The X03 part's version also
                // overwrites the shared software_version key; the K9 part's does not.
                if (body.startsWith("000B")) {
                    PrefsHelper.putString("software_version_x07_k9", version);
                } else {
                    PrefsHelper.putString("software_version_x07_03", version);
                    PrefsHelper.putString("software_version", version);
                }
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                what = 393250;
            }
            // A frame that matched nothing, or only the frequency reply, leaves the code at 0 and
            // posts nothing.
            if (what != 0 && fragment != null) {
                fragment.uiHandler.sendEmptyMessage(what);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
