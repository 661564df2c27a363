/*
 * Validates one received packet given as a hex string and routes it to the open screen. Spaces are
 * removed, the declared length and the CRC16 are checked, and the packet is then compared against
 * whole CommandCodes packets or fixed prefixes. Each match sends a fixed message code to the
 * static instance's messageHandler when that instance is non-null, so a closed screen misses the
 * event. Malformed and unmatched packets are dropped without notice, and exceptions are printed
 * rather than propagated.
 */
package device.command2;

import app.util.HexUtils;
import app.util.LogUtil;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.k3plus.fargment.DjmK3plusPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

/**
 * Parses data packets received from the device and notifies the open screens.
 */
public class ReceivedDataHandler {
    public static void handleData(String data) {
        data = data.replace(" ", "");
        LogUtil.errorDetail("TAG", "要解析的数据：" + data);

        try {
            // The length field is at indices 4 to 5, so anything shorter cannot be read.
            if (data.length() < 6) {
                return;
            }
            //长度位
            String lengthHex = data.substring(4, 6);
            //长度位的值乘以2换算为16进制字符数，再加上包头、长度位和CRC共10个字符
            int length = HexUtils.hexToInt(lengthHex) * 2 + 10;
            // For example, a length field of "06" requires exactly 6 * 2 + 10 = 22 characters, and
            // any other total returns here.
            if (data.length() != length) {
                return;
            }

            //数据包中从长度位开始到CRC前的数据
            String dataWithoutCrc = data.substring(4, length - 4);
            //CRC校验
            String crc16 = CommandBuilder.getCrc16(dataWithoutCrc);
            //数据包的中的CRC数据段
            String crc16Index = data.substring(data.length() - 4, data.length());
            // The comparison is case-sensitive, so getCrc16 must produce the same hex letter case
            // that the device sends.
            if (!crc16Index.equals(crc16)) {
                LogUtil.errorDetail("TAG", "------------ CRC校验出错");
                return;
            }
            //以上为CRC校验

            if (CommandCodes.selectModeB.replace(" ", "").equals(data)) {
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393217);
                }
            }
            else if (CommandCodes.setChannelX.replace(" ", "").equals(data)) {
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393218);
                }
            }
            else if (CommandCodes.readModeM.replace(" ", "").equals(data) || CommandCodes.writeModeN.replace(" ", "").equals(data)) {
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393219);
                }
            }
            else if (CommandCodes.readModeO.replace(" ", "").equals(data) || CommandCodes.writeModeP.replace(" ", "").equals(data)) {
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393220);
                }
            }
            else if (CommandCodes.writeLevelS.replace(" ", "").equals(data) || CommandCodes.readLevelT.replace(" ", "").equals(data)) {
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393221);
                }
            }
            else if (CommandCodes.writeLevelU.replace(" ", "").equals(data) || CommandCodes.readLevelV.replace(" ", "").equals(data)) {
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393222);
                }
            }
            else if (("55AA06000C330117").equalsIgnoreCase(data.substring(0, 16))) {
                // The byte after the prefix is parsed as hex into iceLevel, so "05" stores 5
                // before the fragment is notified.
                String tempStr = data.substring(16, 18);
                int templevel = HexUtils.hexToInt(tempStr);
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.iceLevel = templevel;
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393223);
                }
            }
            //软件版本
            else if (("55AA07000C330118").equalsIgnoreCase(data.substring(0, 16))) {
                // Each byte is divided by 10.0, so "0C" and "15" are stored as "1.2-2.1".
                String str1 = data.substring(16, 18);
                String str2 = data.substring(18, 20);
                int a1 = HexUtils.hexToInt(str1);
                int a2 = HexUtils.hexToInt(str2);
                PrefsHelper.putString("software_version",  (a1 / 10.0) + "-" + (a2 / 10.0));
                // Both screens are notified independently, and either one may be absent.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if (DjmK3plusPhyFragment.instance != null) {
                    DjmK3plusPhyFragment.instance.messageHandler.sendEmptyMessage(393250);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
