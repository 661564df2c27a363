package frame;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.smy.fragment.DjmSmyPhyFragment;

/**
 * Parses the frames the SMY (K1) device sends (device address 00 04) and tells the therapy
 * screen. Frames whose length byte or CRC do not match are dropped.
 */
public class FrameDispatcher {

    public static void dispatchFrame(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            DjmSmyPhyFragment fragment = DjmSmyPhyFragment.current;
            if ("000431010201".equals(body)) {
                // 设备已开始（应答 31 02 02 01）
                if (fragment != null) fragment.handler.sendEmptyMessage(393222);
            } else if (body.startsWith("0004320219")) {
                // 设备故障上报
                if (fragment != null) fragment.handler.sendEmptyMessage(393252);
            } else if (body.startsWith("0004330118")) {
                // 软件版本，读数除以 10
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0));
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if (fragment != null) fragment.handler.sendEmptyMessage(393250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
