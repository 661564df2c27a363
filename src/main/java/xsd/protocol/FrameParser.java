/*
 * Checks one received hex frame and dispatches it by content to whichever screen instances
 * currently exist. Spaces are stripped first, and the byte at hex characters 4–6 gives the body
 * length. The total length must then be 2*bodyLen+10 hex characters, and the last four characters
 * must equal the CRC16 of everything from character 4 up to them. A frame that fails a check, or
 * matches none of the three known patterns, is dropped without any signal.
 */
package xsd.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.xsd.fragment.DjmXsdPhyFragment;

public  class FrameParser {
    public FrameParser() {

    }

    public static void parseFrame(String data){
        data = data.replace(" ","");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        String bodyLenTmp;
        try {
            // Shorter input has no length byte, and returning here avoids a substring exception.
            if (data.length() < 6) return;
            bodyLenTmp = data.substring(4, 6);
            int bodyLen = HexUtils.hexToInt(bodyLenTmp);
            // For example, a length byte of 06 gives 2*6+10 = 22 characters, which is exactly the
            // stripped start command below.
            int dataLen = 2 * bodyLen + 10;    //确保数据长度符合协议格式
            if (data.length() != dataLen) return;
            //计算 CRC校验
            int end = dataLen - 4;
            String sCrc16_Data = CommandBuilder.crc16(data.substring(4, end));
            String crc16_data = data.substring(end, dataLen);
            // String equals is case-sensitive, so crc16 output and the received frame must use the
            // same hex letter case.
            if (!crc16_data.equals(sCrc16_Data)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            //启动命令
            String startCommand = "55 AA 06 00 1E 31 01 02 01 9E 4A";
            // This branch needs an exact, case-sensitive match of the whole frame, while the other
            // two compare only the first 16 characters and ignore case.
            if (startCommand.replace(" ","").equals(data)){
                LogUtil.infoDetail("TAG", "------------ 收到返回的开始命令");
                // Screens are reached through static instance fields; when a field is null, that
                // message is skipped.
                if(DjmXsdPhyFragment.instance!=null) {
                    DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393222);
                }
            }else if ("55AA08000F330180".equalsIgnoreCase(data.substring(0, 16))) {
                String hourStr = data.substring(16, 18);
                String minStr = data.substring(18, 20);
                String secStr = data.substring(20, 22);
                // The three bytes after the prefix are folded into seconds; for example, 01 02 03
                // gives 3600+120+3 = 3723.
                int hour = HexUtils.hexToInt(hourStr);
                int minute = HexUtils.hexToInt(minStr);
                int second = HexUtils.hexToInt(secStr);
                if (DjmXsdPhyFragment.instance != null) {
                    // The value is stored before the message is sent, so the handler reads the new
                    // value.
                    DjmXsdPhyFragment.instance.elapsedTime = hour * 3600 + minute * 60 + second;
                    DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393233);
                }
            } else if ("55AA06000F330118".equalsIgnoreCase(data.substring(0, 16))) {
                // The byte after the prefix is divided by 10 and saved as a string under
                // software_version; for example, hex 0C is 12 and is saved as "1.2".
                PrefsHelper.putString("software_version", String.valueOf(HexUtils.hexToInt(data.substring(16,18))/10.0));
                if(DjmAboutActivity.instance!=null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if(DjmXsdPhyFragment.instance!=null) {
                    DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393250);
                }
            }
        }catch (Exception e){
            // Any parse exception is printed and the frame is dropped, such as substring(0, 16) on
            // a valid 10-character frame.
            e.printStackTrace();
        }
    }
}
