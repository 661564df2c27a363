/*
 * Validates one received hex packet and turns it into UI notifications. parse strips spaces,
 * checks that the length byte agrees with the text length and that the trailing CRC equals one
 * computed by CommandBuilder, then matches the packet against ProtocolCommands constants or fixed
 * prefixes. A match posts a message code to the handler of the current DjmK9PhyFragment instance,
 * and some branches also store a version in preferences or frequencies in the fragment's static
 * fields.
 */
package app.protocol2;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.k9.fragment.DjmK9PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class ProtocolParser {



    public static void parse(String text){
        text = text.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + text);
        try{
            //判断最小有效数据长度
            if (text.length() < 6) {
                // Fewer than 6 characters cannot hold the length byte read next at characters 4-5.
                return;
            }
            int dataLengthHex = HexUtils.hexToInt(text.substring(4, 6));
            // Expected size in hex characters is (5 + length value) bytes times two; a length
            // value of 6 gives 22 characters, and text of any other size is dropped.
            int packetLength = (5 + dataLengthHex) * 2;
            if(text.length() != packetLength) {
                return;
            }
            // The CRC covers the characters from the length byte up to the last four, which carry
            // the received CRC; the first four characters are left out and the comparison is
            // case-sensitive.
            String getCrcNew = CommandBuilder.computeCrc(text.substring(4,packetLength - 4));
            String getCrcOld = text.substring(packetLength - 4, packetLength);
            if (getCrcOld.equals(getCrcNew)) {
                // Exact-match branches: each listed packet posts its own message code, and nothing
                // is posted when no fragment instance exists.
                if(ProtocolCommands.CMD_31_01_02_01.replace(" ", "").equals(text)){
                    if(DjmK9PhyFragment.currentInstance != null){
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393217);
                    }
                }else if(ProtocolCommands.CMD_31_01_02_00.replace(" ", "").equals(text)){
                    if(DjmK9PhyFragment.currentInstance != null){
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393224);
                    }
                } else if (ProtocolCommands.CMD_33_01_52_01.replace(" ","").equals(text)) {
                    if(DjmK9PhyFragment.currentInstance != null){
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393218);
                    }
                } else if (ProtocolCommands.CMD_33_01_52_00.replace(" ","").equals(text)) {
                    if(DjmK9PhyFragment.currentInstance != null){
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393219);
                    }
                } else if (ProtocolCommands.CMD_33_01_50.replace(" ","").equals(text)) {
                    if(DjmK9PhyFragment.currentInstance != null){
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393220);
                    }
                } else if (ProtocolCommands.CMD_33_01_51.replace(" ","").equals(text)) {
                    if(DjmK9PhyFragment.currentInstance != null){
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393221);
                    }
                } else if ("55AA06000B330156".equalsIgnoreCase(text.substring(0,16)) || "55AA06000B310105".equalsIgnoreCase(text.substring(0,16))) {
                    if("01".equalsIgnoreCase(text.substring(16, 18))) {
                        if(DjmK9PhyFragment.currentInstance != null){
                            DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393222);
                        }
                    }else {
                        if(DjmK9PhyFragment.currentInstance != null){
                            DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393223);
                        }
                    }
                } else if ("55AA06000B330153".equalsIgnoreCase(text.substring(0,16))) {
                    // The byte at characters 16-17 is divided by ten, so a value of 15 is stored
                    // as "1.5"; the About screen is notified as well.
                    String version = String.valueOf(HexUtils.hexToInt(text.substring(16, 18)) / 10.0);
                    PrefsHelper.putString("software_version", version);

                    if(DjmK9PhyFragment.currentInstance != null) {
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393250);
                    }
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } else  if (("55AA0D000B330155".replace(" ", "")).equals(text.substring(0,16))){
                    String f1St = text.substring(16, 16 + 8);
                    String f2St = text.substring(16 + 8, 16 + 8 + 8);
                    int frq3m = HexUtils.hexToInt(f1St);
                    int frq10m = HexUtils.hexToInt(f2St);

                    LogUtil.infoDetail("TAG", "=================================  收到手柄频率 =============================3M/" + frq3m + "    10M/" + frq10m);
                    if(DjmK9PhyFragment.currentInstance != null) {
                        // The frequencies are written before the message is posted, and only while
                        // a fragment instance exists.
                        DjmK9PhyFragment.frequency3m = frq3m;
                        DjmK9PhyFragment.frequency10m = frq10m;
                        DjmK9PhyFragment.currentInstance.uiHandler.sendEmptyMessage(393240);
                    }
                }
            } else {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
            }
        } catch (Exception e) {
            // Exceptions inside the try, such as an out-of-range substring, are printed and
            // swallowed here.
            e.printStackTrace();
        }
    }

}
