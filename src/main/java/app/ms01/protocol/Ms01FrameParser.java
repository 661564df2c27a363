package app.ms01.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.ms01.fragment.DjmMs01PhyFragment;

/**
 * Decodes one hex-text frame from the MS01 device and forwards the result to the physio fragment's
 * handler as a message code. Frames that are too short, have the wrong length or fail the CRC are
 * dropped without a message.
 */
public class Ms01FrameParser {
    public static void parseFrame(String s){
        s=s.replace(" ","");
        LogUtil.infoDetail("TAG","要解析的数据："+s);
        try {
            if(s.length()<6){
                return;
            }
            // The length byte sits at hex chars 4-5. Total text length is len*2+10, for example
            // len 0x06 gives 22 chars: two header bytes, the length byte, six counted bytes and a
            // two-byte CRC.
            int len=HexUtils.hexToInt(s.substring(4,6));
            int needLen=len*2+10;
            //长度不匹配
            if(s.length()!=needLen){
                return;
            }
            // The CRC covers everything from the length byte up to the CRC itself. The two header
            // bytes are not included.
            String sTemp=s.substring(4,s.length()-4);
            String sCrc = CommandBuilder.calculateCrc(sTemp);
            String rCrc  = s.substring(s.length()-4);
            // The comparison is case-sensitive, so the received CRC text must use the same letter
            // case that calculateCrc produces.
            if(!rCrc.equals(sCrc)){
                //CRC校验错误
                LogUtil.infoDetail("TAG","------------ CRC校验出错");
                return;
            }
            // Fixed replies are matched by whole-frame equality against the same built packets
            // used for sending. A change to PacketUtil.buildPacket output changes what is
            // recognised here.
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
                    // The value is stored only while a fragment instance exists. Otherwise it is
                    // dropped.
                    DjmMs01PhyFragment.defaultHeatLevel=ret;
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393221);
                }

            }else if("55AA06000D310112".equalsIgnoreCase(s.substring(0,16))){
                //返回版本
                String sRet = s.substring(16,18);
                int ret = HexUtils.hexToInt(sRet);
                // One byte divided by ten, for example 0x0F gives "1.5". The result is saved
                // before the instance check, so it is kept even with no fragment open.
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
                // Any state other than 01 or 02 is logged and otherwise ignored.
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
                String s1=s.substring(16,20);
                String s2=s.substring(20,24);
                String s3=s.substring(24,28);
                String s4=s.substring(28,32);
                String s5=s.substring(32,36);
                String s6=s.substring(36,40);
                String s7=s.substring(40,42);
                String s8=s.substring(42,44);
                String s9=s.substring(44,46);
                String s10=s.substring(46,48);
                int value1 = HexUtils.hexToInt(s1);
                int value2 = HexUtils.hexToInt(s2);
                int value3 = HexUtils.hexToInt(s3);
                int value4 = HexUtils.hexToInt(s4);
                int value5 = HexUtils.hexToInt(s5);
                int value6 = HexUtils.hexToInt(s6);
                int value7 = HexUtils.hexToInt(s7);
                //默认速度加20
                int value8 = HexUtils.hexToInt(s8)-20;
                int value9 = HexUtils.hexToInt(s9);
                int value10 = HexUtils.hexToInt(s10);
                LogUtil.infoDetail("TAG","------------ 当前喷气气压："+value1);
                LogUtil.infoDetail("TAG","------------ 目标喷气气压："+value2);
                LogUtil.infoDetail("TAG","------------ 当前推液气罐气压："+value3);
                LogUtil.infoDetail("TAG","------------ 目标推液气罐气压："+value4);
                LogUtil.infoDetail("TAG","------------ 当前气缸气压："+value5);
                LogUtil.infoDetail("TAG","------------ 目标气缸气压："+value6);
                LogUtil.infoDetail("TAG","------------ 当前节拍："+value7);
                LogUtil.infoDetail("TAG","------------ 当前推液速度档位："+value8);
                LogUtil.infoDetail("TAG","------------ 当前喷气气压等级："+value9);
                LogUtil.infoDetail("TAG","------------ 当前系统温度："+value10);
                // All ten values are published only together with message 393222. With no fragment
                // instance, none of them are stored.
                if(DjmMs01PhyFragment.currentInstance!=null){
                    DjmMs01PhyFragment.testPressure1=value1;
                    DjmMs01PhyFragment.testPressure2=value2;
                    DjmMs01PhyFragment.testPressure3=value3;
                    DjmMs01PhyFragment.testPressure4=value4;
                    DjmMs01PhyFragment.testPressure5=value5;
                    DjmMs01PhyFragment.testPressure6=value6;
                    DjmMs01PhyFragment.testValue7=value7;
                    DjmMs01PhyFragment.testValue8=value8;
                    DjmMs01PhyFragment.testValue9=value9;
                    DjmMs01PhyFragment.testTemperature=value10;
                    DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393222);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
