/*
 * Checks one reply frame from the lower device, given as hex text, and passes it on to the UI.
 * parseFrame strips spaces and checks the total length against the length byte. It then checks the
 * two trailing CRC bytes against CommandBuilder.calcCrc and picks a branch by an exact whole-frame
 * match or by the first eight bytes. The isFrameSeparation flag selects which of two frame layouts
 * is expected. Branches parse payload fields, write static fields on DjmDhg041PhyFragment or a
 * preference, and post message codes to the fragment's or DjmAboutActivity's handler, skipping
 * each post when that instance is null.
 */
package app.protocol;

import app.frame.LegacyCommandFrames;
import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.dhg04_1.fragment.DjmDhg041PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class ReplyParser
  {
    /**
     * 解析下位机回复
     */
    public static void parseFrame(String receiveString, boolean isFrameSeparation)
      {
        // Spaces are removed so that the index arithmetic and every comparison below work on two
        // characters per byte. Each constant compared against is stripped the same way.
        String rcvData = receiveString.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + rcvData);
        
        try
          {
            // At least six characters are needed to read the length byte at characters 4 to 6, so
            // shorter input is dropped without a log entry.
            if (rcvData.length() < 6)
              {
                return;
              }
            
            // Total hex length is packetLength * 2 + 10, and the last four characters are the CRC.
            // For example, a length byte of 7 gives crcEnd 24 and crcStart 20, so a 24-character
            // frame with a 16-character prefix carries two payload bytes at characters 16 to 20.
            int packetLength = HexUtils.hexToInt(rcvData.substring(4, 6));
            int crcStart = packetLength * 2 + 10 - 4;
            int crcEnd = packetLength * 2 + 10;
            
            // Only an exact length passes, so a truncated frame and two frames joined together are
            // both discarded without a log entry.
            if (rcvData.length() != crcEnd)
              {
                return;
              }
            
            // The CRC covers the text from the length byte up to the CRC and leaves out the first
            // two bytes. The check is plain string equality, so the received CRC must match
            // calcCrc's output character for character.
            String data = rcvData.substring(4, crcStart);
            String rcvCRC = rcvData.substring(crcStart, crcEnd);
            String CRC = CommandBuilder.calcCrc(data);
            if (!rcvCRC.equals(CRC))
              {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
              }
            
            // ===============================================
            // 走帧分割流程
            // ===============================================
            if (isFrameSeparation)
              {
                // Fixed replies are matched against the whole frame. The prefix branches further
                // down are tried only when none of these matches.
                if (LegacyCommandFrames.WORK_ON_REPLY.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        // Each branch posts its code only while the fragment instance exists. With
                        // no instance the reply is consumed and nothing is queued.
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393217);
                      }
                    
                  }
                else if (LegacyCommandFrames.WORK_OFF_REPLY.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393218);
                      }
                  }
                else if (LegacyCommandFrames.STOP_AND_CLEAR_REPLY.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393284);
                      }
                    
                  }
                else if (LegacyCommandFrames.REPLY_66_FF_01.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393219);
                      }
                  }
                else if (LegacyCommandFrames.REPLY_66_FF_02.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393220);
                      }
                  }
                else if (LegacyCommandFrames.REPLY_66_FF_00.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393221);
                      }
                  }
                else if ("55AA070004320105".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    // With length byte 7 the frame is 24 characters, so the two one-byte values
                    // sit at 16 to 18 and 18 to 20, just before the CRC. They are only logged.
                    String fenZhong = rcvData.substring(16, 18);
                    String miao = rcvData.substring(18, 20);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到设置工作时间的返回值 =============================" + HexUtils.hexToInt(fenZhong) + "分" + HexUtils.hexToInt(miao) + "秒");
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393316);
                      }
                  }
                else if ("55AA070004330115".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    // Here the two bytes at 16 to 20 are parsed as one value, whereas the merged
                    // path reads them as minutes and seconds.
                    String mingling = rcvData.substring(16, 20);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到工作时间 =============================" + HexUtils.hexToInt(mingling));
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.pendingFireTime = HexUtils.hexToInt(mingling);
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393317);
                      }
                  }
                else if ("55AA090004330109".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    // Length byte 9 makes the frame 28 characters, which holds four one-byte
                    // fields at 16 to 24.
                    String huoWen = rcvData.substring(16, 18);
                    String cabinWen = rcvData.substring(18, 20);
                    String xiaoShu = rcvData.substring(20, 22);
                    String sanWen = rcvData.substring(22, 24);
                    
                    int pendingFireTemp = HexUtils.hexToInt(huoWen);
                    // The cabin value keeps one decimal in integer form: parsed values 25 and 3
                    // give 253, which the log shows as 25.3.
                    int pendingCabinTemp = HexUtils.hexToInt(cabinWen) * 10 + HexUtils.hexToInt(xiaoShu);
                    int pendingSanYuanTemp = HexUtils.hexToInt(sanWen);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到点火温度 =============================" + huoWen);
                    LogUtil.infoDetail("TAG", "=================================  收到舱内温度 =============================" + pendingCabinTemp * 0.1f);
                    LogUtil.infoDetail("TAG", "=================================  收到三元催化器温度 =============================" + pendingSanYuanTemp);
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        // In this path the cabin value goes into savedSanYuanTime, while the
                        // merged path stores its cabin value in savedCabinTemp. These statics are
                        // written only when the instance exists, and before the message is posted.
                        DjmDhg041PhyFragment.savedFireTime = pendingFireTemp;
                        DjmDhg041PhyFragment.savedSanYuanTime = pendingCabinTemp;
                        DjmDhg041PhyFragment.savedSanYuanTemp = pendingSanYuanTemp;
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393318);
                      }
                  }
                else if ("55AA09000432010A".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    String huoWen = rcvData.substring(16, 18);
                    String cabinWen = rcvData.substring(18, 20);
                    String xiaoShu = rcvData.substring(20, 22);
                    String sanWen = rcvData.substring(22, 24);
                    
                    int pendingFireTemp = HexUtils.hexToInt(huoWen);
                    int pendingCabinTemp = HexUtils.hexToInt(cabinWen) * 10 + HexUtils.hexToInt(xiaoShu);
                    int pendingSanYuanTemp = HexUtils.hexToInt(sanWen);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到点火温度 =============================" + huoWen);
                    LogUtil.infoDetail("TAG", "=================================  收到舱内温度 =============================" + pendingCabinTemp * 0.1f);
                    LogUtil.infoDetail("TAG", "=================================  收到三元催化器温度 =============================" + pendingSanYuanTemp);
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.savedFireTime = pendingFireTemp;
                        DjmDhg041PhyFragment.savedSanYuanTime = pendingCabinTemp;
                        DjmDhg041PhyFragment.savedSanYuanTemp = pendingSanYuanTemp;
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393318);
                      }
                  }
                else if ("55AA060004330118".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    String mingling = rcvData.substring(16, 18);
                    // The version byte is divided by 10.0, so a parsed value of 12 becomes the
                    // string "1.2".
                    String softwareVersion = String.valueOf(HexUtils.hexToInt(mingling) / 10.0);
                    
                    // The version is saved to preferences whether or not a screen exists to be
                    // notified.
                    PrefsHelper.putString("software_version", softwareVersion);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到下位机版本号 =============================" + softwareVersion);
                    
                    if (DjmAboutActivity.instance != null)
                      {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                      }
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        // The about screen and the fragment are notified independently, and either
                        // may be absent.
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393250);
                      }
                  }
              }
            // ===============================================
            // 走帧合并流程
            // ===============================================
            else
              {
                // In the merged layout, replies are compared with the outgoing command frames from
                // CommandCodes. A match posts the same code as WORK_ON_REPLY, WORK_OFF_REPLY or
                // STOP_AND_CLEAR_REPLY does above.
                if (CommandCodes.STATUS_B_ON_CMD.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393217);
                      }
                  }
                else if (CommandCodes.STATUS_B_OFF_CMD.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393218);
                      }
                  }
                else if (CommandCodes.STOP_AND_CLEAR_CMD.replace(" ", "").equals(rcvData))
                  {
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393284);
                      }
                    
                  }
                else if ("55AA060003320105".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    // Length byte 6 leaves a single value byte at 16 to 18, which is only logged.
                    String mingling = rcvData.substring(16, 18);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到设置工作时间的返回值 =============================" + HexUtils.hexToInt(mingling) + "分");
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393316);
                      }
                  }
                else if ("55AA070003330115".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    String fenZhong = rcvData.substring(16, 18);
                    String miao = rcvData.substring(18, 20);
                    // Minutes and seconds are combined into seconds: parsed values 2 and 30 give
                    // 150.
                    int time = HexUtils.hexToInt(fenZhong) * 60 + HexUtils.hexToInt(miao);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到工作时间 =============================" + time);
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.pendingFireTime = time;
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393317);
                      }
                  }
                else if ("55AA080003330109".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    String huoWen = rcvData.substring(16, 18);
                    String cabinWen = rcvData.substring(18, 20);
                    String sanWen = rcvData.substring(20, 22);
                    
                    int pendingFireTemp = HexUtils.hexToInt(huoWen);
                    // This layout has no decimal byte, so length byte 8 carries three one-byte
                    // fields and the cabin value is used as parsed.
                    int pendingCabinTemp = HexUtils.hexToInt(cabinWen);
                    int pendingSanYuanTemp = HexUtils.hexToInt(sanWen);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到点火温度 =============================" + huoWen);
                    LogUtil.infoDetail("TAG", "=================================  收到舱内温度 =============================" + pendingCabinTemp);
                    LogUtil.infoDetail("TAG", "=================================  收到三元催化器温度 =============================" + pendingSanYuanTemp);
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.savedFireTime = pendingFireTemp;
                        DjmDhg041PhyFragment.savedCabinTemp = pendingCabinTemp;
                        DjmDhg041PhyFragment.savedSanYuanTemp = pendingSanYuanTemp;
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393318);
                      }
                  }
                else if ("55AA060003330118".replace(" ", "").equals(rcvData.substring(0, 16)))
                  {
                    // Version handling here matches the separated path except for the prefix.
                    String mingling = rcvData.substring(16, 18);
                    String softwareVersion = String.valueOf(HexUtils.hexToInt(mingling) / 10.0);
                    
                    PrefsHelper.putString("software_version", softwareVersion);
                    
                    LogUtil.infoDetail("TAG", "=================================  收到下位机版本号 =============================" + softwareVersion);
                    
                    if (DjmAboutActivity.instance != null)
                      {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                      }
                    
                    if (DjmDhg041PhyFragment.instance != null)
                      {
                        DjmDhg041PhyFragment.instance.mainHandler.sendEmptyMessage(393250);
                      }
                  }
              }
          }
        catch (Exception e)
          {
            // Any exception, including index errors from substring, is printed and swallowed, so
            // the caller never learns that a frame was rejected.
            e.printStackTrace();
          }
      }
  }
