/*
 * Takes one X03 / K3Pro reply as hex text and strips spaces, then after the validity check cuts
 * out the body between the length byte and the CRC. Each known body posts one of the screen's
 * message constants to its handler, if the screen is open. A version reply is first stored in
 * preferences and sent to the about screen. Bodies that match nothing are ignored, and any
 * exception is printed and the frame dropped.
 */
package protocol;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x03.fragment.DjmX03PhyFragment;

/**
 * Parses the packets the X03 / K3Pro device sends and tells the therapy screen. Only a packet
 * whose length byte and CRC match is looked at (PacketUtil.isValidPacket); the body after the
 * length byte is matched against the answers of TherapyCommand's frames.
 */
public class ResponseParser {

    public static void parse(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            // Drops 55AA and the length byte at the front and the 4-char CRC at the end:
            // "55AA06000C31010201" plus its CRC gives "000C31010201".
            String body = data.substring(6, data.length() - 4);
            DjmX03PhyFragment fragment = DjmX03PhyFragment.instance;
            if ("000C31010201".equals(body)) {
                // The device has started the work.
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(DjmX03PhyFragment.HEART_INPUT_DATA);
                }
            } else if ("000C33010401".equals(body)) {
                // Water bottle needs attention: the screen flashes it and stops.
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(DjmX03PhyFragment.ACTION_UP);
                }
            } else if ("000C33010400".equals(body)) {
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(DjmX03PhyFragment.ACTION_DOWN);
                }
            } else if (body.startsWith("000C330118")) {
                // Software version in tenths: 0C is stored as "1.2".
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0));
                // The preference is written even when neither screen is open; the value byte sits
                // at 10..12, and a shorter body throws and is dropped by the catch.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if (fragment != null) {
                    fragment.handler.sendEmptyMessage(DjmX03PhyFragment.CODE_VERIFIED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
