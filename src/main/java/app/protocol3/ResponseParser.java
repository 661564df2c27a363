/*
 * Validates one incoming hex frame and passes recognised replies to whichever screen is live.
 * parse strips spaces, checks the length field and trailing checksum, then tests the frame against
 * one whole command and three 16-character prefixes. Results reach the UI only through static
 * instance fields of a fragment and an activity, written into their public fields and signalled by
 * handler message codes; with no live instance the reply is dropped, though the version is still
 * saved.
 */
package app.protocol3;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x04old.fragment.DjmX04oldPhyFragment;

/**
 * 协议返回数据解析
 */

public class ResponseParser {
    public static void parse(String _data) {

        //去掉空格
        String data = _data.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + data);
        try {
            // Fewer than six characters cannot hold the length byte at positions 4-5.
            if (data.length()<6){
                return;
            }
            //检查长度
            String len_hex = data.substring(4, 6);
            // The byte at characters 4-5 counts payload bytes; "06" gives 6*2+10 = 22 characters,
            // ten covering the four leading characters, the length byte and the four checksum
            // characters.
            int len = HexUtils.hexToInt(len_hex) * 2 + 10;
            // A frame whose length disagrees is ignored silently, with no log.
            if (data.length() == len) {
                //校验和
                int start = len - 4;
                // Checksum covers the length byte through the payload and must equal the last four
                // characters.
                String temp = CommandBuilder.checksum(data.substring(4, start));
                if (data.substring(start, len).equals(temp)) {
                    //校验成功，通知界面处理
                    if (ProtocolCommands.modeOneOff.replace(" ", "").equals(data)) {
                        DjmX04oldPhyFragment fragment = DjmX04oldPhyFragment.instance;
                        if (fragment != null) {
                            fragment.handler.sendEmptyMessage(393217);
                        }
                        return;
                    }
                    // substring(0, 16) throws on frames shorter than 16 characters, which the
                    // catch absorbs. With no fragment the frame falls through to checks that
                    // cannot match this prefix.
                    if ("55AA06000232021D".equalsIgnoreCase(data.substring(0, 16))){
                        int value = HexUtils.hexToInt(data.substring(16, 18));
                        DjmX04oldPhyFragment fragment = DjmX04oldPhyFragment.instance;
                        if (fragment != null){
                            // Written before the message is sent so the handler reads the new
                            // value.
                            fragment.intensity = value;
                            fragment.handler.sendEmptyMessage(393218);
                            return;
                        }
                    }
                    if("55AA060002320219".equalsIgnoreCase(data.substring(0, 16))){
                        int errorCode = HexUtils.hexToInt(data.substring(16, 18));
                        DjmX04oldPhyFragment fragment = DjmX04oldPhyFragment.instance;
                        if (fragment != null){
                            fragment.errorCode = errorCode;
                            fragment.handler.sendEmptyMessage(393220);
                            return;
                        }
                    }
                    //获取软件版本
                    if ("55AA070002330118".equalsIgnoreCase(data.substring(0, 16))){
                        String str1 = data.substring(16, 18);
                        String str2 = data.substring(18, 20);
                        int code1 = HexUtils.hexToInt(str1);
                        int code2 = HexUtils.hexToInt(str2);
                        //保存到本地
                        PrefsHelper.putString("software_version", String.valueOf(code1 / 10.0) + "-" + String.valueOf(code2 / 10.0));
                        DjmAboutActivity activity = DjmAboutActivity.instance;
                        if (activity != null) {
                            activity.messageHandler.sendEmptyMessage(458754);
                        }
                        DjmX04oldPhyFragment fragment = DjmX04oldPhyFragment.instance;
                        if (fragment != null) {
                            fragment.handler.sendEmptyMessage(393250);
                            return;
                        }
                    }
                }else {
                    LogUtil.infoDetail("TAG","------------ CRC校验出错");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
