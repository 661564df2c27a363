/*
 * Checks and routes one reply frame given as a hex string: spaces are removed, the length byte is
 * checked against the frame size, and the trailing two-byte checksum is compared with one computed
 * over the length byte and payload. A frame that passes is matched against fixed command prefixes.
 * The decoded value is written into a screen's static instance and announced through that screen's
 * handler message. Frames that fail a check are dropped without a reply, and any exception is
 * printed and swallowed.
 */
package protocol2;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.h14.fragment.DjmH14PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class FrameDispatcher {

    /**
     * Returns nothing; results reach the UI only through fields set on the static instances and
     * through handler messages, so when an instance is null the frame is parsed and then ignored.
     */
    public static void  parseResponse(String frame) {
        frame = frame.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + frame);
        try {
            if (frame.length() < 6) { // 帧头+长度至少6个Hex字符
                return;
            }
            // 解析帧长度（第4-5个Hex字符）
            int dataLenStart = 4;
            int dataLenEnd = 6;
            String dataLenHex = frame.substring(dataLenStart, dataLenEnd);
            // Worked example: a length byte of 06 gives a packet of 2 + 1 + 6 + 2 = 11 bytes, so
            // the whole frame must be exactly 22 hex characters.
            int dataLen = HexUtils.hexToInt(dataLenHex);
            // 计算数据包总长度（帧头2 + 长度1 + 载荷dataLen + CRC2）
            int packetLen = 2 + 1 + dataLen + 2;
            // 转换为Hex字符串长度（1字节 = 2字符）
            int expectedLenForPacket = packetLen * 2;
            // 校验接收到的数据长度是否正确
            if (frame.length() != expectedLenForPacket) {
                return; // 长度不符丢弃
            }
            // 提取校验数据部分（去掉帧头以及CRC部分）
            int dataStartIndex = 4;  // 跳过2字节帧头（4个Hex字符）
            int dataEndIndex = frame.length() - 4; // 排除CRC的2字节（4字符）
            // The checked span starts at the length byte, so the checksum covers the length byte
            // and the payload but not the two header bytes.
            String dataPart = frame.substring(dataStartIndex, dataEndIndex);
            // 计算CRC （校验数据部分）
            String calculatedCRC = CommandBuilder.calculateChecksum(dataPart);
            // 提取包尾里的CRC（最后4个Hex字符）
            String receivedCRC = frame.substring(frame.length() - 4);

            // Plain equals, so the received checksum must match the computed string character for
            // character, including letter case.
            if (!receivedCRC.equals(calculatedCRC)) {//校验失败
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }
            // Compared with the whole stored command after its spaces are removed, checksum
            // included, and case-sensitively, unlike the prefix tests below.
            if (ProtocolCommand.CMD_31_01_02_01.replace(" ","").equals(frame)) {
                // 回复与该指令帧完全相同
                DjmH14PhyFragment djmH14PhyFragment = DjmH14PhyFragment.instance;
                if (djmH14PhyFragment != null) {
                    djmH14PhyFragment.handler.sendEmptyMessage(0x60001);
                }
            }else  if("55AA06000232021D".equalsIgnoreCase(frame.substring(0,16))) {
                //级数
                int position = HexUtils.hexToInt(frame.substring(16, 18));
                // The 16-character prefix holds the header, length 06 and the command bytes, so
                // the level is the one byte after it; a 22-character frame leaves exactly that
                // byte and the checksum.
                DjmH14PhyFragment djmH14PhyFragment = DjmH14PhyFragment.instance;
                if (djmH14PhyFragment != null) {
                    djmH14PhyFragment.level = position;
                    djmH14PhyFragment.handler.sendEmptyMessage(0x60002);
                }
            }else if("55AA060002320219".equalsIgnoreCase(frame.substring(0,16))) {
                //错误码
                int errorCode = HexUtils.hexToInt(frame.substring(16, 18));
                DjmH14PhyFragment djmH14PhyFragment = DjmH14PhyFragment.instance;
                if (djmH14PhyFragment != null) {
                    djmH14PhyFragment.errorCode = errorCode;
                    djmH14PhyFragment.handler.sendEmptyMessage(0x60004);
                }
            }else if("55AA070002330118".equalsIgnoreCase(frame.substring(0,16))) {
                //固件版本号
                String firstHex = frame.substring(16, 18);
                // Length 07 makes this frame 24 characters, so two value bytes sit at characters
                // 16 to 19 before the checksum.
                String secondHex = frame.substring(18, 20);
                int firstValue = HexUtils.hexToInt(firstHex);
                int secondValue = HexUtils.hexToInt(secondHex);
                // Each byte is divided by ten as a double, so bytes 0x0B and 0x14 give 1.1-2.0.
                String version=firstValue/10.0+"-"+secondValue/10.0;
                // Saved before either screen is notified, so the value is kept even when neither
                // screen instance exists.
                PrefsHelper.putString("software_version", version);
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(0x70002);
                }
                DjmH14PhyFragment djmH14PhyFragment = DjmH14PhyFragment.instance;
                if (djmH14PhyFragment != null) {
                    djmH14PhyFragment.handler.sendEmptyMessage(0x60022);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
