/*
 * Holds process-wide device state as public static fields and provides two static routines over
 * the preferences store reached through PrefsHelper. resetSettings returns identity, firmware,
 * usage and record keys to empty or zero and clears the verification state. It seeds countdown
 * timings only where none exist. loadRemainingTime reads the stored device_code and writes that
 * model's starting remaining time in seconds. After a reset, remaining_time stays "0" until
 * loadRemainingTime writes the model's value.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import app.util.PrefsHelper;

/**
 * 设备配置工具类
 *
 * - 重置本地配置, 根据产品型号 设置剩余使用时长
 */
public class DeviceConfig {

    public static int retryCount = 1;

    public static boolean isFlagM;

    /**
     * Overwrites each listed key unconditionally, so any earlier device id, firmware version,
     * renewal, payment and usage data in these keys is lost.
     */
    public static void resetSettings(final Context context) {

        // 设备编号
        PrefsHelper.putString("device_id", "");
        // 下位机固件编号
        PrefsHelper.putString("software_version", "");
        // The per-model firmware version slots are cleared along with the general one so no old
        // version text remains after a reset.
        PrefsHelper.putString("software_version_x07_03", "");
        PrefsHelper.putString("software_version_x07_k9", "");
        // 设备名称
        PrefsHelper.putString("device_shop_name", "");
        PrefsHelper.putString("is_renew", "");

        PrefsHelper.putString("renew_tiems", "");

        PrefsHelper.putString("renew_count", "");
        PrefsHelper.putString("pay_time", "");
        PrefsHelper.putString("system_time", "");
        // 剩余使用时长
        PrefsHelper.putString("remaining_time", "0");
        // The secondary slot is also reset to "0"; loadRemainingTime refills it only for the K3+
        // model.
        PrefsHelper.putString("remaining_time_02", "0");

        // 剩余使用次数
        PrefsHelper.putString("consumable_number", "");
        PrefsHelper.putString("consumable_number_02", "");

        PrefsHelper.putString("consumable_number_code", "");
        PrefsHelper.putString("consumable_number_handle", "");
        // 校验码
        PrefsHelper.putString("verification", "test");
        // The in-memory verification result is cleared together with the stored code, keeping the
        // static field in step with preferences.
        DeviceConfig.verificationPassed = false;
        // 用户验证
        PrefsHelper.putString("employeevalidation", "1");
        PrefsHelper.putString("ordervalidation", "1");
        // 次数验证
        PrefsHelper.putString("consumablevalidation", "1");
        // Record ids are emptied and both upload markers become the text "false", stored as
        // strings rather than booleans.
        PrefsHelper.putString("record_cid", "");
        PrefsHelper.putString("record_cid_02", "");
        PrefsHelper.putString("record_isupload", "false");
        PrefsHelper.putString("record_isupload_02", "false");
        // Handle counters are written as the string "0", unlike the totals further down, which go
        // through putInt.
        PrefsHelper.putString("k8_cbxdy_handle_a_count", "0");
        PrefsHelper.putString("k8_cbxdy_handle_b_count", "0");

        // 倒计时相关参数, 仅在尚未设置时写入默认值
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_start_waiting"))) {
            PrefsHelper.putString("djm_start_waiting", String.valueOf(10));
        }
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_step_waiting"))) {
            PrefsHelper.putString("djm_step_waiting", String.valueOf(5));
        }
        // Each model suffix repeats the same pair of defaults, start 10 and step 5, written as
        // text through String.valueOf; an existing non-empty value is left as it is.
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_start_waiting_x04"))) {
            PrefsHelper.putString("djm_start_waiting_x04", String.valueOf(10));
        }
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_step_waiting_x04"))) {
            PrefsHelper.putString("djm_step_waiting_x04", String.valueOf(5));
        }

        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_start_waiting_d4"))) {
            PrefsHelper.putString("djm_start_waiting_d4", String.valueOf(10));
        }
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_step_waiting_d4"))) {
            PrefsHelper.putString("djm_step_waiting_d4", String.valueOf(5));
        }
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_start_waiting_x02"))) {
            PrefsHelper.putString("djm_start_waiting_x02", String.valueOf(10));
        }
        if (TextUtils.isEmpty(PrefsHelper.getString2("djm_step_waiting_x02"))) {
            PrefsHelper.putString("djm_step_waiting_x02", String.valueOf(5));
        }

        // 使用时间清零
        PrefsHelper.putInt("s520_total_time", 0);
        PrefsHelper.putInt("x02_total_time", 0);
        PrefsHelper.putInt("x04_total_time", 0);
        PrefsHelper.putInt("d4_total_time", 0);
        PrefsHelper.putInt("t09_total_time", 0);
    }

    /**
     * 根据设备型号写入剩余使用时长 (秒), 未知型号写入 0
     *
     * @param context context
     */
    public static void loadRemainingTime(final Context context) {
        // Reads the stored model code; every case below is an exact, case-sensitive string match,
        // and a code that matches no case leaves remainingTime at 0.
        String k25_yuan = PrefsHelper.getString2("device_code");
        int remainingTime = 0;
        // Values are seconds: for example K1 gives 60 * 20 = 1200 and K4 gives 250 * 60 = 15000.
        switch (k25_yuan) {
            case "D4":
            case "T09":
            case "X04":
                remainingTime = 11 * 60;
                break;

            case "K6":
            case "K9":
            case "K11":
            case "X06":
            case "K8":
            case "X02":
            case "K9-B":
            case "A1":
            case "A2":
            case "K66":
            case "D1":
            case "D1-A":
            case "MR-Q1A":
            case "DHG03-1":
            case "DHG04-1":
            case "X02-M8":
            case "X05":
            case "Dr-02-B":
                remainingTime = 60 * 30;
                break;

            case "K1-Pro":
            case "K1":
            case "F1":
            case "H1":
            case "H4":
            case "H5":
            case "H6":
            case "Y1":
            case "T1":
            case "D2":
            case "X01":
            case "MR5-1B":
            case "H11":
                remainingTime = 60 * 20;
                break;

            case "DHA02-1":
            case "X03":
            case "X07":
            case "X08":
            case "X03-B":
            case "X11":
            case "K23":
            case "S521":
            case "K3":
            case "Y3":
            case "Y4":
            case "K3Pro-B":
            case "K3Pro":
                remainingTime = 60 * 15;
                break;

            case "Z1":
            case "DWF08-1":
                remainingTime = 60 * 60;
                break;

            case "L5":
            case "Y5":
            case "W5":
            case "M2":
            case "Y2":
            case "H14":
            case "K2":
            case "W2":
            case "K13":
            case "DKM1":
            case "DKM3":
            case "K16-U":
            case "K16":
                remainingTime = 60 * 40;
                break;

            case "DHL03-1":
                remainingTime = 45 * 60;
                break;

            case "DHL01-2":
            case "DHL01-3":
                remainingTime = 40 * 60;
                break;

            case "K21":
                remainingTime = 35 * 60;
                break;

            case "S520":
                // 9 * 64 gives 576 seconds, the same value MS-01 gets below.
                remainingTime = 9 * 64;
                break;

            case "K3+":
                remainingTime = 60 * 20;
                // K3+ is the only case that also fills the secondary slot: it stores 1200 in
                // remaining_time_02, then reassigns remainingTime to 900 for the final write to
                // remaining_time.
                PrefsHelper.putString("remaining_time_02", String.valueOf(remainingTime));
                remainingTime = 60 * 15;
                break;

            case "X04old":
                remainingTime = 40 * 60;
                break;

            case "K4":
                remainingTime = 250 * 60;
                break;

            case "K2-1":
                remainingTime = 40 * 60;
                break;

            case "MS-01":

                remainingTime = 576;
                break;

            case "DME5-3-003-A":
            case "HME1-1":
                remainingTime = 600;
                break;
        }
        // Written as a decimal string in every case, including 0 for unmatched codes, replacing
        // whatever resetSettings or an earlier call left.
        PrefsHelper.putString("remaining_time", String.valueOf(remainingTime));
    }

    /**
     * Shared static flags with no logic in this class; all start false except isFlagF, isFlagG and
     * isFlagC, which start true.
     */
    public static boolean isFlagI;
    public static boolean isFlagN;
    public static boolean isFlagD;
    public static boolean isFlagK;
    public static boolean isFlagO;
    public static boolean isFlagQ;
    public static boolean isFlagP;
    public static boolean isFlagX;
    public static boolean isFlagA;
    public static boolean isFlagF = true;
    public static boolean isFlagG = true;
    public static boolean isFlagY;
    public static boolean isFlagC = true;
    public static boolean isFlagJ;
    public static boolean isFlagL;
    public static boolean isFlagZ;
    public static boolean isFlagH;
    public static boolean isFlagR;

    public static boolean isFlagW;
    public static boolean isFlagT;
    public static boolean isFlagU;
    public static boolean isFlagV;
    public static boolean isFlagS;

    public static boolean isFlagE;

    public static boolean isFeatureA;
    public static String buildDate = "2025.07.15 09:30";

    public static boolean isFeatureB;
    public static boolean isFeatureC;

    /**
     * Cleared by resetSettings; nothing in this class sets it to true.
     */
    public static boolean verificationPassed = false;

    /** 设备固件升级: 收到 "UPGR" 标记后为 true, 关于页据此决定是否无版本号也升级 */
    public static boolean isT09Upgrade;
    /**
     * The remaining per-model upgrade flags all start false, like isT09Upgrade.
     */
    public static boolean isK9Upgrade;
    public static boolean isK21Upgrade;
    public static boolean isS520bUpgrade;
    public static boolean isX02newUpgrade;
    public static boolean isX02M8Upgrade;
    public static boolean isX03Upgrade;
    public static boolean isX01Upgrade;
    public static boolean isD4Upgrade;
    public static boolean isDwf081CbsfUpgrade;
    /**
     * Marker and readiness flags start false and neither method here touches them.
     */
    public static boolean markerReceived;
    public static boolean markerPacketReceived;
    public static boolean deviceFlagReceived;
    public static boolean isDeviceReady;
    /** 关于页点击固件版本可升级 */
    public static boolean isMcuUpgradeEnabled = true;
    public static boolean frequencyFlag;
}
