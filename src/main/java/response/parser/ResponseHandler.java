/*
 * Validates one received frame given as hex text, then either signals an open screen or stores a
 * reported software version. The size from the third byte and the CRC are checked first, and any
 * failure returns silently. Exceptions thrown while parsing are caught and printed.
 */
package response.parser;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.jrzdy.fragment.DjmJrzdyPhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class ResponseHandler {
    public static void handleReceivedFrame(String dataHex) {
        String normalized = dataHex.replace(" ", "");
        LogUtil.infoDetail("TAG", "要解析的数据：" + normalized);
        try {
            if (normalized.length() < 6) return;

            // The third byte sets the total size: a value of 6 means 6 + 5 = 11 bytes, or 22 hex
            // characters.
            int len = HexUtils.hexToInt(normalized.substring(4, 6));
            int expectedTotal = (len * 2) + 5 * 2; // ((len) + 5) * 2

            if (normalized.length() != expectedTotal) return;

            // The CRC covers the length byte through the byte before the last two. The text
            // comparison means the received letters must match computeCrcHex's case.
            String dataPart = normalized.substring(4, expectedTotal - 4);
            if (!normalized.substring(expectedTotal - 4, expectedTotal).equals(CommandBuilder.computeCrcHex(dataPart))) {
                LogUtil.infoDetail("TAG", "------------ CRC校验出错");
                return;
            }

            String frame1 = "55 AA 06 00 10 31 01 02 01 5F 23".replace(" ", "");
            if (frame1.equals(normalized)) {
                if (DjmJrzdyPhyFragment.instance != null) DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(393222);
            } else {
                // A valid frame under eight bytes makes substring throw, which the catch absorbs.
                if ("55AA060010330118".equalsIgnoreCase(normalized.substring(0, 16))) {
                    String hex = normalized.substring(16, 18);
                    int val = HexUtils.hexToInt(hex);
                    // The byte holds tenths: 0x0C = 12 gives "1.2".
                    String version = "" + val / 10.0;
                    PrefsHelper.putString("software_version", version);
                    if (DjmAboutActivity.instance != null) DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    if (DjmJrzdyPhyFragment.instance != null) DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(393250);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
