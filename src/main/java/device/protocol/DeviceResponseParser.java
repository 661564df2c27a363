/*
 * Validates and dispatches hex replies from a device. parseFrame strips spaces, checks the frame
 * length against its length byte and the trailing two-byte CRC against
 * CommandBuilder.calculateCrc, then matches the frame against known 8-byte prefixes or whole
 * frames. A matching reply writes parsed values into static fields of DjmCbsfPhyFragment or
 * DjmCbsfMainActivity, or into preferences. It then posts message codes to the handlers of
 * whichever screen instances are currently set, so those screens do the UI updating.
 */
package device.protocol;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.cbsf.activity.DjmCbsfMainActivity;
import com.dj.djmshare.ui.cbsf.fragment.DjmCbsfPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class DeviceResponseParser {
    /**
     * 解析返回的数据
     * @param data
     */
    public static void parseFrame(String data) {
        // Spaces are removed first so that every offset below counts exactly two hex characters
        // per byte.
        String backStr = data.replace(" ", "");
        LogUtil.infoDetail("TAG","要解析的数据：" + backStr);
        try {
            // Shorter input cannot hold the length byte at characters 4-5, so it is dropped
            // without logging.
            if (backStr.length() < 6) {
                return;
            }
            // Total frame size is 5 + length bytes. Example: 55AA06000D310102015DCF has length
            // byte 06, so it must be 10 + 12 = 22 characters long or it is ignored.
            int dLenInt = HexUtils.hexToInt(backStr.substring(4, 6));
            if (backStr.length() != 10 + dLenInt * 2) {
                return;
            }

            //计算CRC校验码
            String checkStr = backStr.substring(4, 10 + dLenInt * 2 - 4);
            // The CRC covers everything from the length byte up to, but not including, the last
            // two bytes; for the example frame that is 06000D31010201, and 5DCF must equal the
            // computed value.
            String crcCode = CommandBuilder.calculateCrc(checkStr);

            //进行crc校验
            String crcResultStr = backStr.substring(10 + dLenInt * 2 - 4, 10 + dLenInt * 2);
            // The received CRC is compared as text with case-sensitive equals, so it matches only
            // when calculateCrc returns the same case and width as the frame.
            if (!crcResultStr.equals(crcCode)) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            // Whole-frame branches use case-sensitive equals against uppercase constants, while
            // prefix branches use equalsIgnoreCase on the first 8 bytes; the first matching branch
            // wins and any other valid frame is ignored.
            if ("55 AA 06 00 0D 31 01 02 01 5D CF".replace(" ", "").equals(backStr)) {
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(393217);
                }
            } else if ("55AA06000D330118".equalsIgnoreCase(backStr.substring(0, 16))) {
                //软件版本
                String softwareVersion = backStr.substring(16, 18);

                //版本号为读数除以10
                float tempNum = ((float) Integer.parseInt(softwareVersion, 16)) / 10;
                // The version byte at characters 16-17 is read as hex and divided by 10, e.g. 0F
                // gives 15 / 10 = 1.5, stored as the text 1.5.
                PrefsHelper.putString("software_version", String.valueOf(tempNum));

                //设置aboutActivity版本号
                if (DjmAboutActivity.instance != null) {
                    // Each screen is notified only if its static instance is set; with none open,
                    // the value still stays in preferences for later reads.
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070002);
                }

                //设置cbsf的版本号
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(393250);
                }
            } else if ("55AA0B000D330108".equalsIgnoreCase(backStr.substring(0, 16))) {
                //读取车身状态
                String aChip = backStr.substring(16, 18);
                // This reply carries two chip, sign and temperature byte triples at characters
                // 16-27, the first checked against chip 0A and the second against 0B.
                String aOperators = backStr.substring(18, 20);
                String aTemp = backStr.substring(20, 22);
                String bChip = backStr.substring(22, 24);
                String bOperators = backStr.substring(24, 26);
                String bTemp = backStr.substring(26, 28);

                // Temperatures are stored only while the fragment instance exists, so a reply
                // arriving with no fragment leaves tempA and tempB unchanged.
                if (DjmCbsfPhyFragment.instance != null) {
                    // A triple is applied only when its chip byte matches; sign byte 2B keeps the
                    // hex temperature positive and any other value negates it, e.g. sign 00 with
                    // temperature 1E gives -30.
                    if ("0A".equals(aChip)) {
                        if ("2B".equals(aOperators)) {
                            DjmCbsfPhyFragment.tempA = Integer.parseInt(aTemp, 16);
                        } else {
                            DjmCbsfPhyFragment.tempA = -Integer.parseInt(aTemp, 16);
                        }
                    }
                    if ("0B".equals(bChip)) {
                        if ("2B".equals(bOperators)) {
                            DjmCbsfPhyFragment.tempB = Integer.parseInt(bTemp, 16);
                        } else {
                            DjmCbsfPhyFragment.tempB = -Integer.parseInt(bTemp, 16);
                        }
                    }
                    //获取温度，更新UI
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(393218);
                }
            } else if ("55AA08000D320208".equalsIgnoreCase(backStr.substring(0, 16))) {
                //读取车身状态
                String aChip = backStr.substring(16, 18);
                // This reply carries a single triple whose chip byte picks which of tempA to tempD
                // is set; an unknown chip byte still triggers the UI refresh with no field
                // changed.
                String aOperators = backStr.substring(18, 20);
                String aTemp = backStr.substring(20, 22);

                if (DjmCbsfPhyFragment.instance != null) {
                    if ("0A".equals(aChip)) {
                        if ("2B".equals(aOperators)) {
                            DjmCbsfPhyFragment.tempA = Integer.parseInt(aTemp, 16);
                        } else {
                            DjmCbsfPhyFragment.tempA = -Integer.parseInt(aTemp, 16);
                        }
                    } else if ("0B".equals(aChip)) {
                        if ("2B".equals(aOperators)) {
                            DjmCbsfPhyFragment.tempB = Integer.parseInt(aTemp, 16);
                        } else {
                            DjmCbsfPhyFragment.tempB = -Integer.parseInt(aTemp, 16);
                        }
                    } else if ("0C".equals(aChip)) {
                        if ("2B".equals(aOperators)) {
                            DjmCbsfPhyFragment.tempC = Integer.parseInt(aTemp, 16);
                        } else {
                            DjmCbsfPhyFragment.tempC = -Integer.parseInt(aTemp, 16);
                        }
                    } else if ("0D".equals(aChip)) {
                        if ("2B".equals(aOperators)) {
                            DjmCbsfPhyFragment.tempD = Integer.parseInt(aTemp, 16);
                        } else {
                            DjmCbsfPhyFragment.tempD = -Integer.parseInt(aTemp, 16);
                        }
                    }

                    //获取温度，更新UI
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(393218);
                }
            } else if ("55 AA 06 00 0D 32 02 19 01 E9 35".replace(" ", "").equals(backStr)) {

                // These fixed replies set DjmCbsfMainActivity.isCbsfActive and post a distinct
                // message code per frame, both only when the fragment exists.
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfMainActivity.isCbsfActive = true;
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262145);
                }
            } else if ("55 AA 06 00 0D 32 02 19 02 E8 75".replace(" ", "").equals(backStr)) {

                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfMainActivity.isCbsfActive = true;
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262146);
                }
            } else if ("55 AA 06 00 0D 32 02 19 04 EA F5".replace(" ", "").equals(backStr)) {

                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfMainActivity.isCbsfActive = true;
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262148);
                }
            } else if ("55 AA 06 00 0D 32 02 19 05 2A 34".replace(" ", "").equals(backStr)) {

                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfMainActivity.isCbsfActive = true;
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262149);
                }
            } else if ("55 AA 06 00 0D 32 02 19 06 2B 74".replace(" ", "").equals(backStr)) {
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfMainActivity.isCbsfActive = true;
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262151);
                }
            } else if ("55 AA 08 00 0D 32 02 19 03 0A 00 DE 3D".replace(" ", "").equals(backStr)) {

                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfMainActivity.isCbsfActive = true;
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262147);
                }
            } else if ("55 AA 08 00 0D 32 02 19 03 0A 01 1E FC".replace(" ", "").equals(backStr)) {

                // Unlike its neighbours, this frame posts its code without setting isCbsfActive.
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(262150);
                }
            } else if ("55 AA 08 00 0D 32 02 19 03 0B 00 4E 3C".replace(" ", "").equals(backStr)) {

                // Here isCbsfActive is set even when no fragment instance exists; only the message
                // post depends on the instance.
                DjmCbsfMainActivity.isCbsfActive = true;
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(4194354);
                }
            } else if ("55 AA 08 00 0D 32 02 19 03 0B 01 8E FD".replace(" ", "").equals(backStr)) {

                // As with the 0A 01 frame, isCbsfActive is left as it was.
                if (DjmCbsfPhyFragment.instance != null) {
                    DjmCbsfPhyFragment.instance.handler.sendEmptyMessage(4194402);
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed hex in parseInt or a valid frame shorter than the
            // 16 characters read as a prefix, is printed and swallowed, so such a frame yields no
            // update.
            e.printStackTrace();
        }
    }
}
