/*
 * Uppercases and validates a packet, cuts out the body between the three leading bytes and the
 * CRC, and splits it into a 10-character head and the remaining value. A software version is
 * stored before the fragment check, so it is kept with no screen open. Every other packet needs
 * DjmA1PhyFragment.instance, sets one of its fields and picks a message code; a code of 0 means
 * nothing is posted.
 */
package protocol;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.a1.fragment.DjmA1PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * Parses the packets the A1 device sends (answers to BleCommands and its own reports) and tells
 * the therapy screen. Packets whose length byte or CRC do not match are dropped.
 */
public class FrameDispatcher {

    public static void dispatch(String data) {
        // Uppercasing lets the plain equals tests below match input of either case.
        data = data.replace(" ", "").toUpperCase();
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            DjmA1PhyFragment fragment = DjmA1PhyFragment.instance;
            // A body shorter than 10 characters becomes the whole head with an empty value. For
            // example, body 000232020503 gives head 0002320205 and value 03, so selectedLevel
            // becomes 3.
            String head = body.length() >= 10 ? body.substring(0, 10) : body;
            String value = body.substring(head.length());
            if ("0002330118".equals(head) && value.length() >= 2) {
                // 软件版本，读数除以 10
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(value.substring(0, 2)) / 10.0));
                if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
            }
            if (fragment == null) {
                return;
            }
            // Stays 0 when no branch matches, and then no message is sent.
            int what = 0;
            if ("000231010201".equals(body)) {
                // 计时手柄已启动
                what = 393217;
            } else if ("001231010201".equals(body)) {
                // 计次手柄已启动
                what = 393218;
            } else if (("0002320205".equals(head) || "0012320205".equals(head)) && value.length() == 2) {
                // The value length tests make these branches need exactly one byte (two bytes for
                // the count below); longer or shorter values fall through.
                fragment.selectedLevel = HexUtils.hexToInt(value);
                what = 393219;
            } else if (("0012320190".equals(head) || "0012330190".equals(head)) && value.length() == 2) {
                fragment.workMode = HexUtils.hexToInt(value);
                what = 393220;
            } else if ("0012320207".equals(head) && value.length() == 4) {
                fragment.remainingCount = HexUtils.hexToInt(value);
                what = 393221;
            } else if ("0002330117".equals(head) && value.length() >= 2) {
                // Only the first byte of the value is used; any further bytes are ignored.
                fragment.energyLevel = HexUtils.hexToInt(value.substring(0, 2));
                what = 393222;
            } else if ("0002320219".equals(head) && value.length() == 2) {
                fragment.errorCode = HexUtils.hexToInt(value);
                what = 393223;
            } else if ("000233010A".equals(head) && value.length() == 2) {
                fragment.temperature = HexUtils.hexToInt(value);
                what = 393224;
            } else if ("0002330118".equals(head)) {
                what = 393250;
            }
            if (what != 0) fragment.handler.sendEmptyMessage(what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
