/*
 * Two static entry points share one front end. Spaces are stripped, packets shorter than six
 * characters or failing PacketUtil.isValidPacket are dropped, and the body is cut out between the
 * three leading bytes and the two trailing CRC bytes. dispatchFrame matches bodies starting 0004
 * and posts to DjmSmyPhyFragment.current. dispatch matches 000F bodies, keeps the two handle
 * counts in preferences, and posts to the therapy fragment and the reset-count screen. Preferences
 * and the About screen are updated even when no fragment is open.
 */
package frame;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.cbxdy.activity.DjmCbxdyResetCountActivity;
import com.dj.djmshare.ui.cbxdy.fragment.DjmCbxdyPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.smy.fragment.DjmSmyPhyFragment;

/**
 * Parses the frames the SMY (K1) device sends (device address 00 04) and tells the therapy
 * screen; dispatch does the same for the CBXDY (K8) device (address 00 0F), whose two handles
 * (0A = A, 0B = B) count their uses. Frames whose length byte or CRC do not match are dropped.
 */
public class FrameDispatcher {

    public static void dispatchFrame(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            // The length test comes first, so short text never reaches isValidPacket.
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            // For 55 AA 06 00 04 31 01 02 01 plus two CRC bytes, the body is 000431010201.
            String body = data.substring(6, data.length() - 4);
            DjmSmyPhyFragment fragment = DjmSmyPhyFragment.current;
            // Bodies are compared as given; no case normalisation is done in this class.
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

    public static void dispatch(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            // Both screen instances are read once, so every branch uses the same snapshot.
            DjmCbxdyPhyFragment fragment = DjmCbxdyPhyFragment.instance;
            DjmCbxdyResetCountActivity resetScreen = DjmCbxdyResetCountActivity.instance;
            if ("000F31010201".equals(body)) {
                // 设备已开始（应答 31 02 02 01）
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(393222);
            } else if ("000F31010200".equals(body)) {
                // 设备已停止（应答 31 02 02 00）
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(393232);
            } else if (body.startsWith("000F330116")) {
                // 两个手柄的累计次数（应答 33 02 16），各两个字节
                PrefsHelper.putString("k8_cbxdy_handle_a_count", String.valueOf(HexUtils.hexToInt(body.substring(10, 14))));
                // Each count is two bytes: 0064 is stored as "100".
                PrefsHelper.putString("k8_cbxdy_handle_b_count", String.valueOf(HexUtils.hexToInt(body.substring(14, 18))));
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(393236);
                if (resetScreen != null) resetScreen.handler.sendEmptyMessage(393236);
            } else if (body.startsWith("000F320113")) {
                // 手柄使用一次，上报该手柄新的累计次数
                boolean handleA = "0A".equalsIgnoreCase(body.substring(10, 12));
                // For example, body 000F3201130A0005 stores "5" as handle A's count.
                PrefsHelper.putString(handleA ? "k8_cbxdy_handle_a_count" : "k8_cbxdy_handle_b_count", String.valueOf(HexUtils.hexToInt(body.substring(12, 16))));
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(handleA ? 393237 : 393238);
                if (resetScreen != null) resetScreen.handler.sendEmptyMessage(handleA ? 393237 : 393238);
            } else if (body.startsWith("000F310113")) {
                // 次数已清零（应答 31 02 13 0A/0B 01）
                boolean handleA = "0A".equalsIgnoreCase(body.substring(10, 12));
                // The count is set to "0" without reading a value from the packet, and only the
                // reset screen is notified.
                PrefsHelper.putString(handleA ? "k8_cbxdy_handle_a_count" : "k8_cbxdy_handle_b_count", "0");
                if (resetScreen != null) resetScreen.handler.sendEmptyMessage(handleA ? 393241 : 393248);
            } else if (body.startsWith("000F330118")) {
                // 软件版本，读数除以 10
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0));
                // The About screen is told even with no therapy fragment open.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(393250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
