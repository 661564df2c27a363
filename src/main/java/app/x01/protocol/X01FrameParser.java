/*
 * Checks one X01 reply frame in the same way as the MS01 parser, by length byte and CRC, then maps
 * it to a message for DjmX01PhyFragment, and for version replies to DjmAboutActivity too. Four
 * replies are matched as exact literal frames. The rest are matched on their first 16 hex
 * characters, and their data bytes are decoded into fields on the fragment instance before the
 * message is sent.
 */
package app.x01.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x01.fragment.DjmX01PhyFragment;

public class X01FrameParser {
    public static void parseFrame(String s){
        s=s.replace(" ","");
        LogUtil.infoDetail("TAG","要解析的数据："+s);
        try {
            if(s.length()<6){
                return;
            }
            int len=HexUtils.hexToInt(s.substring(4,6));
            int needLen=len*2+10;
            //长度不匹配
            if(s.length()!=needLen){
                return;
            }
            String sTemp=s.substring(4,s.length()-4);
            String sCrc = CommandBuilder.calculateCrc(sTemp);
            String rCrc  = s.substring(s.length()-4);
            if(!rCrc.equals(sCrc)){
                //CRC校验错误
                LogUtil.infoDetail("TAG","------------ CRC校验出错");
                return;
            }
            // These literals are whole frames including their CRC, so only that exact reply
            // matches.
            if("55 AA 06 00 04 31 01 02 01 5C 13".replace(" ","").equals(s)){
                if(DjmX01PhyFragment.sInstance!=null){
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393222);
                }
            }else if("55 AA 06 00 22 31 01 02 01 9B 1A".replace(" ","").equals(s)){
                if(DjmX01PhyFragment.sInstance!=null){
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393223);
                }
            }else if("55 AA 06 00 11 32 02 08 01 7B E8".replace(" ","").equals(s)){
                if(DjmX01PhyFragment.sInstance!=null){
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393224);
                }
            }else if("55 AA 06 00 04 32 02 24 01 78 F9".replace(" ","").equals(s)){
                if(DjmX01PhyFragment.sInstance!=null){
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393252);
                }
            }else if("55AA060011330109".equalsIgnoreCase(s.substring(0,16))){
                //返回状态码
                String sRet = s.substring(16,18);
                int code = HexUtils.hexToInt(sRet);
                if(DjmX01PhyFragment.sInstance!=null){
                    // lastCode is written before the message is sent, so the handler reads the new
                    // value.
                    DjmX01PhyFragment.sInstance.lastCode=code;
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393225);
                }

            }else if("55AA060004330118".equalsIgnoreCase(s.substring(0,16))){
                //返回版本
                String sRet = s.substring(16,18);
                int ret = HexUtils.hexToInt(sRet);
                // The byte is read in tenths again: a raw 15 becomes "1.5".
                String sVersion = ret/10.0+"";
                PrefsHelper.putString("software_version",sVersion);
                // The version is saved first, so either screen, each notified only if it is open,
                // can read it from preferences.
                if(DjmAboutActivity.instance!=null){
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                }
                if(DjmX01PhyFragment.sInstance!=null){
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393250);
                }

            }else if("55AA080004330180".equalsIgnoreCase(s.substring(0,16))){
                //返回时分秒，换算为秒
                String sRet1 = s.substring(16,18);
                String sRet2 = s.substring(18,20);
                String sRet3 = s.substring(20,22);
                if(DjmX01PhyFragment.sInstance!=null){
                    // Hours, minutes and seconds arrive as one byte each, so 01 02 03 gives 3600 +
                    // 120 + 3 = 3723 seconds, stored in statusCode.
                    DjmX01PhyFragment.sInstance.statusCode=HexUtils.hexToInt(sRet1)*3600+HexUtils.hexToInt(sRet2)*60+HexUtils.hexToInt(sRet3);
                    DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393233);
                }

            }

        }catch (Exception e){
            // Any exception is printed, and the frame is otherwise ignored.
            e.printStackTrace();
        }
    }
}
