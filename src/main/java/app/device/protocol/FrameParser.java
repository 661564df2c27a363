/*
 * Checks one received hex frame and dispatches on it. After spaces are removed, the length must
 * equal twice the length byte plus ten, and the last four characters must match
 * CommandBuilder.getCrc. A frame equal to one of two DeviceCommands constants posts a message to
 * DjmX02newPhyFragment. A frame with a fixed 16-character prefix carries a version that is saved
 * and announced.
 */
package app.device.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.x02new.fragment.DjmX02newPhyFragment;

public class FrameParser {
	
	/**
	 * 解析数据帧
	 *
	 * @param sdata 整帧十六进制字符串
	 */
	public static void parseFrame(String sdata) {
	    sdata = sdata.replace(" ", "");
	    LogUtil.infoDetail("TAG", "要解析的数据：" + sdata);
	
	    try {
	        // Shorter strings cannot hold the length byte at characters 4–6, so they are dropped
	        // before substring is called.
	        if (sdata.length() < 6) return;
	
	        //  获取数据帧长度
	        int len = HexUtils.hexToInt(sdata.substring(4, 6)); // 数据帧长度（单位：字节）
	        /**
	         * 转换单位：字节 * 2，等于字符串长度；
	         * 数据帧固定帧头（2个字节）加数据帧长度（1个字节）再加上校验码（2个字节），一共5个字节，等于10个字符。
	         */
	        len = (len * 2) + 10; // 总共帧（字符串）长度
	
	        //  比较数据帧长度
	        if (sdata.length() != len) return;
	
	        //  获取校验和
	        String crc = CommandBuilder.getCrc(sdata.substring(4, len - 4));
	        // For a length byte of 07 the frame is 24 characters; the checksum covers characters
	        // 4–20 and must equal characters 20–24 exactly, case included.
	        if (!sdata.substring(len - 4, len).equals(crc)) {
	            LogUtil.infoDetail("TAG", "------------ CRC校验出错");
	            return;
	        }
	
	        // Whole-frame matches against the prebuilt command strings ignore case.
	        if (DeviceCommands.modeSetOneOnCommand.equalsIgnoreCase(sdata)) {
	            if (DjmX02newPhyFragment.instance != null) {
	                DjmX02newPhyFragment.instance.handler.sendEmptyMessage(393281);
	            }
	        } else if (DeviceCommands.modeSetOneOffCommand.equalsIgnoreCase(sdata)) {
	            if (DjmX02newPhyFragment.instance != null) {
	                DjmX02newPhyFragment.instance.handler.sendEmptyMessage(393282);
	            }
	        } else if ("55AA0700A7330140".equalsIgnoreCase(sdata.substring(0, 16))) {
	            //  软件版本号：主版本号、次版本号
	            String sso_major_hex = sdata.substring(16, 18);
	            String sso_minor_hex = sdata.substring(18, 20);
	
	            int sso_major = HexUtils.hexToInt(sso_major_hex);
	            int sso_minor = HexUtils.hexToInt(sso_minor_hex);
	
	            // Bytes 01 and 0A are stored as "1.10", each in unpadded decimal.
	            PrefsHelper.putString("software_version", String.valueOf(sso_major) + "." + String.valueOf(sso_minor));
	            if (DjmAboutActivity.instance != null) {
	                DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
	            }
	            if (DjmX02newPhyFragment.instance != null) {
	                DjmX02newPhyFragment.instance.handler.sendEmptyMessage(393250);
	            }
	        }
	    } catch (Exception e) {
	        // Any exception, such as a substring past the frame's end, drops the frame after
	        // printing the trace.
	        e.printStackTrace();
	    }
	}	
}
