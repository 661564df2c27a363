/*
 * Checks one MS01 reply frame given as a hex string and turns it into a message for
 * DjmMs01PhyFragment's handler, sometimes after storing decoded values in the fragment's static
 * fields or in preferences. Spaces are removed first, then the declared length and the CRC are
 * checked, and a frame that fails either check is dropped without notice. Exact matches against
 * Ms01Commands constants are tried before prefix matches on the first 16 hex characters, and the
 * first branch that matches wins. Each UI notification is skipped when currentInstance is null,
 * though the version is still saved.
 */
package app.ms01.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.ms01.fragment.DjmMs01PhyFragment;

public class Ms01FrameParser {
    public static void parseFrame(String s){
        // With spaces removed, callers can pass spaced or packed hex, and every index below counts
        // hex characters, two per byte.
        s=s.replace(" ","");
        LogUtil.infoDetail("TAG","要解析的数据："+s);
        try {
            if(s.length()<6){
                return;
            }
            // The length byte follows the two header bytes. The full frame is header, length byte,
            // that many bytes and two CRC bytes, so a count of 0x06 needs 6*2+10 = 22 characters,
            // or 11 bytes.
            int len=HexUtils.hexToInt(s.substring(4,6));
            int needLen=len*2+10;
            //长度不匹配
            if(s.length()!=needLen){
                return;
            }
            // The CRC covers everything from the length byte to the last data byte, leaving out
            // the two header bytes and the trailing CRC itself.
            String sTemp=s.substring(4,s.length()-4);
            String sCrc = CommandBuilder.calculateCrc(sTemp);
            String rCrc  = s.substring(s.length()-4);
            // This is an exact string comparison, so the received CRC must be in the same letter
            // case that calculateCrc returns.
            if(!rCrc.equals(sCrc)){
                //CRC校验错误
                LogUtil.infoDetail("TAG","------------ CRC校验出错");
                return;
            }
            // These exact matches compare the whole frame, CRC included, so a reply with any other
            // data byte falls through to the prefix checks below.
            if(Ms01Commands.cmdSet010201.replace(" ","").equals(s)){
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393217);
                }
            }else if(Ms01Commands.cmdSet010200.replace(" ","").equals(s)){
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393218);
                }
            }else if(Ms01Commands.cmdSet010801.replace(" ","").equals(s)){
                //返回启动制冷
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393219);
                }
            }else if(Ms01Commands.cmdSet010802.replace(" ","").equals(s)){
                //返回启动制热
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393220);
                }
            }else if(Ms01Commands.cmdSet011300.replace(" ","").equals(s)){
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393223);
                }
            }else if(Ms01Commands.cmdSet011301.replace(" ","").equals(s)){
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393224);
                }
            }else if(Ms01Commands.cmdSet011302.replace(" ","").equals(s)){
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393225);
                }
            }else if("55AA06000D310104".equalsIgnoreCase(s.substring(0,16))){
                //返回节拍
                String sRet = s.substring(16,18);
                int ret = HexUtils.hexToInt(sRet);
                LogUtil.infoDetail("TAG","------------ 节拍："+ret);
                if(DjmMs01PhyFragment.currentInstance!=null){
                    // The data byte gives a level of 0 to 255, and it is stored only while a
                    // fragment instance exists.
                    DjmMs01PhyFragment.defaultHeatLevel=ret;
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393221);
                }

            }else if("55AA06000D310112".equalsIgnoreCase(s.substring(0,16))){
                //返回版本
                String sRet = s.substring(16,18);
                int ret = HexUtils.hexToInt(sRet);
                // Version bytes are read in tenths: 0x0C is 12 and is saved as "1.2". The
                // preference is written even when no fragment is shown.
                String sVersion = ret/10.0+"";
                PrefsHelper.putString("software_version",sVersion);
                LogUtil.infoDetail("TAG","------------ 收到版本号："+sVersion);
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393250);
                }

            }else if("55AA06000D310109".equalsIgnoreCase(s.substring(0,16))){
                //返回制冷制热状态
                String sRet = s.substring(16,18);
                LogUtil.infoDetail("TAG","------------ 收到制冷制热状态："+sRet);
                // Only "01" and "02" send a message, matched case-sensitively, and any other
                // status is logged and ignored. They reuse the codes sent for the cmdSet010801 and
                // cmdSet010802 replies.
                if("01".equals(sRet)){
                    //制冷
                    if(DjmMs01PhyFragment.currentInstance!=null){
                        DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393219);
                    }
                }else if("02".equals(sRet)){
                    //制热
                    if(DjmMs01PhyFragment.currentInstance!=null){
                        DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393220);
                    }
                }

            }else if("55AA15000D310120".equalsIgnoreCase(s.substring(0,16))){
                //返回设备数据
                String jetPressureHex=s.substring(16,20);
                String targetJetPressureHex=s.substring(20,24);
                String pushPressureHex=s.substring(24,28);
                String targetPushPressureHex=s.substring(28,32);
                String cylinderPressureHex=s.substring(32,36);
                String targetCylinderPressureHex=s.substring(36,40);
                String taktHex=s.substring(40,42);
                String pushSpeedHex=s.substring(42,44);
                String jetPressureLevelHex=s.substring(44,46);
                String systemTemperatureHex=s.substring(46,48);
                int jetPressure = HexUtils.hexToInt(jetPressureHex);
                int targetJetPressure = HexUtils.hexToInt(targetJetPressureHex);
                int pushPressure = HexUtils.hexToInt(pushPressureHex);
                int targetPushPressure = HexUtils.hexToInt(targetPushPressureHex);
                int cylinderPressure = HexUtils.hexToInt(cylinderPressureHex);
                int targetCylinderPressure = HexUtils.hexToInt(targetCylinderPressureHex);
                int takt = HexUtils.hexToInt(taktHex);
                //默认速度加20
                int pushSpeed = HexUtils.hexToInt(pushSpeedHex)-20;
                int jetPressureLevel = HexUtils.hexToInt(jetPressureLevelHex);
                int systemTemperature = HexUtils.hexToInt(systemTemperatureHex);
                LogUtil.infoDetail("TAG","------------ 当前喷气气压："+jetPressure);
                LogUtil.infoDetail("TAG","------------ 目标喷气气压："+targetJetPressure);
                LogUtil.infoDetail("TAG","------------ 当前推液气罐气压："+pushPressure);
                LogUtil.infoDetail("TAG","------------ 目标推液气罐气压："+targetPushPressure);
                LogUtil.infoDetail("TAG","------------ 当前气缸气压："+cylinderPressure);
                LogUtil.infoDetail("TAG","------------ 目标气缸气压："+targetCylinderPressure);
                LogUtil.infoDetail("TAG","------------ 当前节拍："+takt);
                LogUtil.infoDetail("TAG","------------ 当前推液速度档位："+pushSpeed);
                LogUtil.infoDetail("TAG","------------ 当前喷气气压等级："+jetPressureLevel);
                LogUtil.infoDetail("TAG","------------ 当前系统温度："+systemTemperature);
                // All ten static fields are set before the message goes out, so the handler sees a
                // full set. With no fragment they keep their old values.
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.testPressure1=jetPressure;
                    DjmMs01PhyFragment.testPressure2=targetJetPressure;
                    DjmMs01PhyFragment.testPressure3=pushPressure;
                    DjmMs01PhyFragment.testPressure4=targetPushPressure;
                    DjmMs01PhyFragment.testPressure5=cylinderPressure;
                    DjmMs01PhyFragment.testPressure6=targetCylinderPressure;
                    DjmMs01PhyFragment.testValue7=takt;
                    DjmMs01PhyFragment.testValue8=pushSpeed;
                    DjmMs01PhyFragment.testValue9=jetPressureLevel;
                    DjmMs01PhyFragment.testTemperature=systemTemperature;
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393222);
                }

            }

        }catch (Exception e){
            // Any exception raised while parsing is printed, and the frame is dropped.
            e.printStackTrace();
        }
    }
}
