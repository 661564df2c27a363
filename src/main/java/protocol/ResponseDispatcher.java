/*
 * Takes one T09 reply as hex text, strips spaces, checks it and cuts out the body between the
 * length byte and the CRC. Exact bodies post start, stop or water-bottle messages. The test-data
 * reply fills five static readings before posting. Version replies update the application-wide
 * software or hardware version, store both in preferences, and tell the about screen and the
 * therapy screen. Exceptions are printed and the frame is dropped.
 */
package protocol;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.t09.fragment.DjmPhyFragment_t09;

/**
 * Parses the packets the T09 device sends (answers to WorkCommands) and tells the therapy screen.
 * Packets whose length byte or CRC do not match are dropped.
 */
public class ResponseDispatcher {

    public static void dispatch(String data) {
        data = data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            if (data.length() < 6 || !PacketUtil.isValidPacket(data)) {
                return;
            }
            String body = data.substring(6, data.length() - 4);
            DjmPhyFragment_t09 fragment = DjmPhyFragment_t09.instance;
            if ("000C31010201".equals(body)) {
                // 设备已开始工作
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(0x60001);
            } else if ("000C31010200".equals(body)) {
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(0x60002);
            } else if ("000C33010401".equals(body)) {
                // 废水瓶满
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(0x60003);
            } else if ("000C33010400".equals(body)) {
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(0x60004);
            } else if (body.startsWith("000C33011B") && body.length() == 20) {
                // 测试数据：五个字节依次为五个读数
                DjmPhyFragment_t09.seyoTestValue1 = HexUtils.hexToInt(body.substring(10, 12));
                DjmPhyFragment_t09.seyoTestValue2 = HexUtils.hexToInt(body.substring(12, 14));
                DjmPhyFragment_t09.seyoTestValue3 = HexUtils.hexToInt(body.substring(14, 16));
                DjmPhyFragment_t09.seyoTestValue4 = HexUtils.hexToInt(body.substring(16, 18));
                DjmPhyFragment_t09.seyoTestValue5 = HexUtils.hexToInt(body.substring(18, 20));
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(0x60005);
            } else if (body.startsWith("000C330118") || body.startsWith("000C330119")) {
                // 软件 (18) / 硬件 (19) 版本，读数除以 10
                String version = String.valueOf(HexUtils.hexToInt(body.substring(10, 12)) / 10.0);
                if (body.startsWith("000C330118")) {
                    BaseApplication.softwareVersion = version;
                } else {
                    BaseApplication.hardwareVersion = version;
                }
                // Stores both halves as "software - hardware", so after only one reply the other
                // half is whatever BaseApplication already holds.
                PrefsHelper.putString("software_version", BaseApplication.softwareVersion + " - " + BaseApplication.hardwareVersion);
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70002);
                }
                if (fragment != null) fragment.uiHandler.sendEmptyMessage(0x60022);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
