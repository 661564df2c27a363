/*
 * Runs one treatment screen for a Bluetooth-connected device: it scans for and connects to the
 * device, turns button presses into hex command frames, and turns incoming notifications back into
 * screen updates. Outgoing frames go through sendCommand to one background thread, which writes
 * them in call order with an 80 ms pause before each write. Incoming bytes are reassembled into
 * frames in onResponse and handed to JbsPacketParser. Screen and session state change on the main
 * thread through uiHandler, whose integer codes come from the BLE callbacks, a one-second
 * scheduler tick, verification callbacks and any caller that reaches the public handler through
 * the static instance. While a session runs, mode, power and temperature changes are logged as
 * time-stamped points in an operation record, which is uploaded on the first start after each
 * verification and saved locally every 20 ticks and on stop.
 */
package com.dj.djmshare.ui.jbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
import app.util.PacketUtil;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.ClickDebounce;
import app.util.HexUtils;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import jbs.protocol.JbsPacketParser;
import app.ble.LoadingDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.jbs.activity.DjmJbsMainActivity;
import com.dj.djmshare.ui.x2jbs.widget.StrengthAndFrequencyViewX2;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as RenewManager's verification listener in initViews and as TimeoutDialog's
 * connect listener in initListeners, so a retry from the timeout dialog reaches onConnect2 and
 * starts a new scan.
 */
public class DjmJbsPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Gates the start button. Message 393248 sets it and 393241 clears it. Until it is set,
     * pressing start on a connected device only shows a toast and sends nothing.
     */
    private boolean shockWaveOpened = false;
    /**
     * Built on the first tap of the site button and reused on later taps. onDestroy only drops the
     * reference.
     */
    private PopupWindow sitePopup = null;
    /**
     * While true, applyTreatmentSettings returns at once, so selectSite only repaints the
     * highlighted item and sends no frames. The site button sets it just around its own selectSite
     * call.
     */
    private boolean highlightOnly = false;
    /**
     * Set in initData and cleared in onDestroy. The exit button reads it: when it is null, the
     * activity closes without the exit tip.
     */
    public static DjmJbsPhyFragment instance;
    public BleClient bleClient;
    /**
     * Upper bound for power, derived from temperature. It is 20 for temperature up to 12, then 19,
     * 17, 15 and 14 for 13, 14, 15 and 16. The plus button clamps power to it.
     */
    private int maxPower = 20;
    /**
     * Chooses what the plus and minus buttons change: power when true, temperature when false. The
     * two check boxes keep exactly one of them ticked to match.
     */
    private boolean strengthMode = false;
    /**
     * True between startTreatment and stopTreatment. It blocks mode and count changes and enables
     * point logging and the 20-tick local save.
     */
    private boolean isRunning = false;
    /**
     * Counts one-second ticks while a session runs, and only then. Message 393240 resets it to 0
     * for each newly verified order.
     */
    private int tickCount = 0;
    /**
     * fanAnimating and fanVisible stop repeated fan messages from restarting the animation.
     * windAbnormal remembers which fan drawable is shown, so the image is swapped only when the
     * state flips.
     */
    private boolean fanAnimating = false;
    private boolean windAbnormal = false;
    private boolean fanVisible = false;
    private Animation rotateAnimation;
    private ScheduledExecutorService scheduler;
    /**
     * A single thread, so frames reach the device in the same order sendCommand was called,
     * however many are queued at once.
     */
    private final ExecutorService bleExecutor = Executors.newSingleThreadExecutor();
    public DjmOperationRecord operationRecord;
    /**
     * Each list holds points whose X is elapsedTime and whose Y is the value at that moment. The
     * lists are serialized to JSON into the record on start, every 20 ticks and on stop.
     */
    public ArrayList<Points> modeRecords;
    public ArrayList<Points> powerRecords;
    public ArrayList<Points> temperatureRecords;
    public int mode;
    public int temperature;
    public int power;
    public int energy;
    public int elapsedTime;
    /**
     * Shots requested for the next run. It is set by the count buttons and site presets, and never
     * above remainingTime minus elapsedTime when set by count-add or a preset.
     */
    public int count;
    /**
     * Snapshot of count and elapsedTime taken each time a count frame is built, so they record
     * what the device was last told.
     */
    public int sentCount;
    public int sentTime;
    /**
     * Shot budget for the order. It is 15000 when DeviceConfig.isFlagE is set and 0 otherwise,
     * until message 393240 loads the stored remaining_time after verification.
     */
    public int remainingTime;
    public int windTemperature;
    public long lastTimestamp;

    /**
     * Hex text, with no spaces and no leading 55AA, of a frame whose end has not arrived yet.
     * onResponse uses it to join frames split across notifications.
     */
    String pendingData;

    private TextView exitText;
    private RadioGroup modeGroup;
    private RadioButton freeModeButton;
    private RadioButton siteModeButton;
    private ImageView funImage;
    private StrengthAndFrequencyViewX2 strengthView;
    private ImageButton strengthSubButton;
    private ImageButton strengthAddButton;
    private CheckBox frequencyCheck;
    private CheckBox strengthCheck;
    private TextView frequencyText;
    private TextView strengthText;
    private ImageView probeImage1;
    private ImageView probeImage2;
    private ImageView probeImage3;
    private ImageView probeImage4;
    private ImageButton startStopButton;
    private ImageButton countSubButton;
    private ImageButton countAddButton;
    private TextView countRemainingText;
    private TextView countUsedText;
    private TextView countNowText;

    private RelativeLayout siteOutsideLayout;
    private CheckBox siteChooseCheck;
    private CheckBox siteItem2Check;
    private ImageView siteItem2Logo;
    private TextView siteItem2Title;
    private TextView siteItem2ProjectText1;
    private TextView siteItem2ProjectText2;
    private CheckBox siteItem3Check;
    private ImageView siteItem3Logo;
    private TextView siteItem3Title;
    private TextView siteItem3ProjectText1;
    private TextView siteItem3ProjectText2;
    private TextView siteItem3ProjectText3;
    private CheckBox siteItem4Check;
    private ImageView siteItem4Logo;
    private TextView siteItem4Title;
    private TextView siteItem4ProjectText1;
    private TextView siteItem4ProjectText2;
    private CheckBox siteItem5Check;
    private ImageView siteItem5Logo;
    private TextView siteItem5Title;
    private TextView siteItem5ProjectText1;
    private TextView siteItem5ProjectText2;
    private CheckBox siteItem6Check;
    private ImageView siteItem6Logo;
    private TextView siteItem6Title;
    private TextView siteItem6ProjectText1;
    private TextView siteItem6ProjectText2;
    private CheckBox siteItem7Check;
    private ImageView siteItem7Logo;
    private TextView siteItem7Title;
    private TextView siteItem7ProjectText1;
    private TextView siteItem7ProjectText2;
    private CheckBox siteItem8Check;
    private ImageView siteItem8Logo;
    private TextView siteItem8Title;
    private TextView siteItem8ProjectText1;
    private TextView siteItem8ProjectText2;
    private TextView siteItem8ProjectText3;
    private CheckBox siteItem9Check;
    private ImageView siteItem9Logo;
    private TextView siteItem9Title;
    private TextView siteItem9ProjectText1;
    private TextView siteItem9ProjectText2;
    private TextView siteItem9ProjectText3;


    @Override
    protected int getLayoutId() {
        return R.layout.djm_jbs_fragment_operation;
    }

    /**
     * Resets every session value to its default and pushes the defaults onto the screen and into
     * the display widget. It reads the view fields, so initData must already have looked them up.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        // Spins the fan image about its own centre, one turn per second, repeating forever. The
        // linear interpolator keeps the speed even across the turn boundary.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Starts the one-second tick that drives the periodic save and the check for a count at or
        // below zero.
        startScheduler();
        TimeoutDialog.setOnConnectListener(this);
        operationRecord = new DjmOperationRecord();
        modeRecords = new ArrayList<>();
        powerRecords = new ArrayList<>();
        temperatureRecords = new ArrayList<>();
        mode = 1;
        // With these defaults the display shows temperature 1, power 1 and 15 mJ, since
        // updateStrengthDisplay computes 1 × 15.
        temperature = 1;
        power = 1;
        energy = 15;
        elapsedTime = 0;
        count = 0;
        sentCount = 0;
        sentTime = 0;
        // 15 × 1000 gives a budget of 15000 shots before any verification. Without the flag the
        // budget is 0, so the start button goes to initLibrary instead.
        if (DeviceConfig.isFlagE) {
            remainingTime = 15 * 1000;
        } else {
            remainingTime = 0;
        }
        windTemperature = 0;
        lastTimestamp = 0;
        pendingData = "";
        // Free mode starts with probe 1 highlighted and the free radio button checked.
        setProbeImages(1);
        modeGroup.check(freeModeButton.getId());
        String countRemainingStr = String.valueOf(remainingTime);
        String countUsedStr = String.valueOf(elapsedTime);
        String countNowStr = String.valueOf(count);
        // Each text update sits in a try so a missing view only logs a stack trace and the rest of
        // the set-up still runs.
        try {
            countRemainingText.setText(countRemainingStr);
            countUsedText.setText(countUsedStr);
            countNowText.setText(countNowStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        strengthMode = false;
        // A ticked frequency box means the plus and minus buttons adjust temperature, because
        // strengthMode is false.
        frequencyCheck.setChecked(true);
        strengthCheck.setChecked(false);
        updateStrengthDisplay();
        try {
            // Puts back the generic label, which applyTreatmentSettings replaces with a body-site
            // name when a site is picked.
            siteModeButton.setText(R.string.djm_jbs_operation_text_site_choice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mode = 1;
    }

    /**
     * Wires every button to the shared session fields. Only count-add, count-minus and the two
     * mode buttons refuse to act while a session runs.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // With a remaining budget and a live fragment, the exit tip dialog handles leaving.
        // Otherwise the activity finishes at once.
        exitText.setOnClickListener(v -> {
            if (instance != null && remainingTime > 0) {
                ExitTipDialog.showExitTip(getActivity());
            } else {
                getActivity().finish();
            }
        });
        freeModeButton.setOnClickListener(v -> {
            // The radio group has already moved its check by the time this runs. While running,
            // the check is put back on the button that matches mode, so the screen keeps showing
            // the active mode.
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.please_pause_first));
                if (mode == 1) {
                    modeGroup.check(freeModeButton.getId());
                } else {
                    modeGroup.check(siteModeButton.getId());
                }
                return;
            }
            modeGroup.check(freeModeButton.getId());
            mode = 1;
            // Free mode preset: temperature 1, power 1, probe 1, count 0 and the generic site
            // label. With count 0, start refuses until the count is raised.
            applyTreatmentSettings(1, 1, 1, 0, 1);
            if (sitePopup != null && sitePopup.isShowing()) {
                sitePopup.dismiss();
            }
        });
        // Follows the same running guard as the free button, then opens or closes the site popup
        // and highlights the current site.
        siteModeButton.setOnClickListener(v -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.please_pause_first));
                if (mode == 1) {
                    modeGroup.check(freeModeButton.getId());
                } else {
                    modeGroup.check(siteModeButton.getId());
                }
                return;
            }
            modeGroup.check(siteModeButton.getId());
            // toggleSitePopup must come first, because the first call is what looks up the site
            // item views that selectSite paints. Without it, the first selectSite would hit null
            // fields and only log the exception.
            toggleSitePopup();
            highlightOnly = true;
            // Here selectSite is passed mode itself, so with highlightOnly set it only repaints
            // the item that matches the current mode. The preset values and device settings stay
            // as they are.
            selectSite(mode);
            highlightOnly = false;
        });
        frequencyCheck.setOnClickListener(v -> {
            strengthMode = false;
            frequencyCheck.setChecked(true);
            strengthCheck.setChecked(false);
            updateStrengthDisplay();
        });
        strengthCheck.setOnClickListener(v -> {
            strengthMode = true;
            frequencyCheck.setChecked(false);
            strengthCheck.setChecked(true);
            updateStrengthDisplay();
        });
        // Minus button. Power stops at 1 and temperature stops at 1, and a frame is still sent at
        // the floor, so the device is re-sent its current value.
        strengthSubButton.setOnClickListener(v -> {
            if (strengthMode) {
                if (power <= 1) {
                    power = 1;
                } else {
                    power--;
                }
                String cmd = buildPowerCommand();
                sendCommand(cmd);
                // A point is logged only during a session, so adjustments made while idle leave
                // the graphs unchanged.
                if (isRunning) {
                    recordPowerPoint();
                }
            } else {
                // Lowering temperature raises maxPower but never raises power. For example, going
                // from 14 to 13 lifts the cap from 17 to 19 and leaves power at 17.
                if (temperature <= 1) {
                    temperature = 1;
                } else {
                    temperature--;
                    if (temperature <= 12) {
                        maxPower = 20;
                    } else if (temperature == 13) {
                        maxPower = 19;
                    } else if (temperature == 14) {
                        maxPower = 17;
                    } else {
                        // After a decrement, temperature is at most 15, so the cap of 14 that goes
                        // with 16 is never chosen here.
                        if (temperature == 15) {
                            maxPower = 15;
                        }
                    }
                }
                String cmd = buildTemperatureCommand();
                sendCommand(cmd);
                if (isRunning) {
                    recordTemperaturePoint();
                }
            }
            updateStrengthDisplay();
        });
        // Plus button. At the cap, power is clamped and no frame is sent, unlike the minus button
        // at its floor.
        strengthAddButton.setOnClickListener(v -> {
            if (strengthMode) {
                if (power >= maxPower) {
                    power = maxPower;
                } else {
                    power++;
                    String cmd = buildPowerCommand();
                    sendCommand(cmd);
                    if (isRunning) {
                        recordPowerPoint();
                    }
                }
            } else {
                // Temperature tops out at 16. Past 12, each step lowers the power cap and first
                // pulls power down to it with its own frame. For example, power 20 with
                // temperature 12→13 sends power 19, then temperature 13.
                if (temperature >= 16) {
                    temperature = 16;
                } else {
                    temperature++;
                    if (temperature == 13) {
                        maxPower = 19;
                        if (power > 19) {
                            power = 19;
                            String cmd = buildPowerCommand();
                            sendCommand(cmd);
                        }
                    } else if (temperature == 14) {
                        maxPower = 17;
                        if (power > 17) {
                            power = 17;
                            String cmd = buildPowerCommand();
                            sendCommand(cmd);
                        }
                    } else if (temperature == 15) {
                        maxPower = 15;
                        if (power > 15) {
                            power = 15;
                            String cmd = buildPowerCommand();
                            sendCommand(cmd);
                        }
                    } else if (temperature == 16) {
                        maxPower = 14;
                        if (power > 14) {
                            power = 14;
                            String cmd = buildPowerCommand();
                            sendCommand(cmd);
                        }
                    }
                    String cmd = buildTemperatureCommand();
                    sendCommand(cmd);
                    if (isRunning) {
                        recordTemperaturePoint();
                    }
                }
            }
            updateStrengthDisplay();
        });
        // Count changes are refused during a session, because the device holds the count sent
        // before start.
        countSubButton.setOnClickListener(v -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.please_pause_first));
                return;
            }
            // Steps down by 1000 with a floor of 0. For example, 10000 becomes 9000, and 800
            // becomes 0 rather than a negative number.
            if (count <= 1000) {
                count = 0;
            } else {
                count -= 1000;
            }
            String countNowStr = String.valueOf(count);
            try {
                countNowText.setText(countNowStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cmd = buildCountCommand();
            sendCommand(cmd);
        });
        countAddButton.setOnClickListener(v -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.please_pause_first));
                return;
            }
            // Steps up by 1000 but snaps to the rest of the budget near the top. With
            // remainingTime 15000 and elapsedTime 0, a count of 3000 becomes 4000, while 14500
            // reaches the 14000 threshold and becomes 15000.
            if (count >= remainingTime - elapsedTime - 1000) {
                count = remainingTime - elapsedTime;
            } else {
                count += 1000;
            }
            String countNowStr = String.valueOf(count);
            try {
                countNowText.setText(countNowStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each change is sent right away, and buildCountCommand also refreshes sentCount and
            // sentTime.
            String cmd = buildCountCommand();
            sendCommand(cmd);
        });
        // Handles three cases. Disconnected: it starts or waits on a scan. Connected and running:
        // it sends a fixed frame. Connected and idle: it either renews the order or sends the mode
        // and start frames.
        startStopButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (!shockWaveOpened) {
                    ToastUtils.showToast(getActivity(), getString(R.string.unopened_shock_wave));
                    return;
                }
                if (isRunning) {
                    // This fixed frame is also sent by the tick when count is at or below zero, on
                    // completion and on message 2457. isRunning changes only through
                    // stopTreatment, driven by those messages.
                    sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                } else {
                    // When no budget is left, the press goes to initLibrary instead of starting.
                    // ClickDebounce drops rapid repeat taps so it runs only once.
                    if (remainingTime - elapsedTime <= 0) {
                        if (ClickDebounce.isFastClick()) {
                            return;
                        }
                        initLibrary(getActivity());
                    } else {
                        if (count <= 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_jbs_operation_text_please_set_the_number_of_times));
                        } else {
                            // Sends the mode frame first, then a fixed frame, then shows the
                            // loading dialog. The session is not marked running here: that waits
                            // for message 393218, which closes the dialog and calls
                            // startTreatment.
                            String cmd = buildModeCommand();
                            sendCommand(cmd);
                            sendCommand("55 AA 06 00 06 31 02 02 01 9C 9A");
                            showProgressDialog();
                        }
                    }
                }
            } else if (getActivity() != null) {
                // While a scan is in progress the press only shows a toast. Otherwise the timeout
                // dialog offers a retry, which comes back through onConnect2.
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });
    }

    /**
     * Looks up every view of the main layout. The site item views are looked up later, in
     * toggleSitePopup, because they live in the popup layout.
     */
    @Override
    public void initData() {
        super.initData();
        // Publishes the fragment before the views are looked up, so the exit check and outside
        // callers see it as soon as initData has run.
        instance = this;
        exitText = (TextView) getRootView().findViewById(R.id.djm_jbs_operation_tv_exit_order);
        modeGroup = (RadioGroup) getRootView().findViewById(R.id.djm_jbs_rg_site_choose);
        freeModeButton = (RadioButton) getRootView().findViewById(R.id.djm_jbs_rb_free_choose);
        siteModeButton = (RadioButton) getRootView().findViewById(R.id.djm_jbs_rb_site_choose);
        funImage = (ImageView) getRootView().findViewById(R.id.djm_jbs_operation_iv_fun_image);
        strengthView = (StrengthAndFrequencyViewX2) getRootView().findViewById(R.id.djm_jbs_operation_strength_and_frequency_display);
        strengthSubButton = (ImageButton) getRootView().findViewById(R.id.djm_jbs_operation_ib_strength_sub);
        strengthAddButton = (ImageButton) getRootView().findViewById(R.id.djm_jbs_operation_ib_strength_add);
        frequencyCheck = (CheckBox) getRootView().findViewById(R.id.djm_jbs_operation_cb_frequency_choose);
        strengthCheck = (CheckBox) getRootView().findViewById(R.id.djm_jbs_operation_cb_strength_choose);
        frequencyText = (TextView) getRootView().findViewById(R.id.djm_jbs_operation_tv_frequency_show);
        strengthText = (TextView) getRootView().findViewById(R.id.djm_jbs_operation_tv_strength_show);
        probeImage1 = (ImageView) getRootView().findViewById(R.id.djm_jbs_operation_iv_probe_01);
        probeImage2 = (ImageView) getRootView().findViewById(R.id.djm_jbs_operation_iv_probe_02);
        probeImage3 = (ImageView) getRootView().findViewById(R.id.djm_jbs_operation_iv_probe_03);
        probeImage4 = (ImageView) getRootView().findViewById(R.id.djm_jbs_operation_iv_probe_04);
        startStopButton = (ImageButton) getRootView().findViewById(R.id.djm_jbs_operation_ib_start_stop);
        countSubButton = (ImageButton) getRootView().findViewById(R.id.djm_jbs_operation_ib_count_sub);
        countAddButton = (ImageButton) getRootView().findViewById(R.id.djm_jbs_operation_ib_count_add);
        countRemainingText = (TextView) getRootView().findViewById(R.id.djm_jbs_operation_tv_count_have);
        countUsedText = (TextView) getRootView().findViewById(R.id.djm_jbs_operation_tv_count_used);
        countNowText = (TextView) getRootView().findViewById(R.id.djm_jbs_operation_tv_count_now);
    }

    /**
     * Creates the Bluetooth client only when the page is first shown. The stored device_code is
     * the primary name to look for, and P4 is a second accepted name.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("P4");
        bleClient.initUUID();
        // The listener is installed before startScan, so the first callbacks from the scan have
        // somewhere to go.
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // Stores the device address with colons removed and in upper case. onDisconnect
                // clears it again.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                // Other screens are told through their own handlers only if their static instance
                // exists at that moment. A screen that is not open misses the message.
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524289);
                }
                LocationReporter.startLocation(getActivity());
                // Message 393239 pushes the initial set-up frames plus the current temperature,
                // power and count, so the device matches what the screen already shows.
                uiHandler.sendEmptyMessage(393239);
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393222);
                }
                try {
                    // Wrapped so a failure in the employee and device check cannot abort the
                    // connect callback after the set-up frames have been queued.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Shows the reconnect dialog only while attached to an activity, then clears the
                // device identity stored on connect.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524290);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.bluetooth_connection_is_disconnected));
                // Message 393219 ends a running session, and 393238 stops the fan animation, so
                // nothing keeps running against a lost link.
                uiHandler.sendEmptyMessage(393219);
                uiHandler.sendEmptyMessage(393238);
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393220);
                }
            }

            // Reassembles frames that may be split across notifications, or several of which may
            // share one, and passes each one, with 55AA re-added, to JbsPacketParser.
            @Override
            public void onResponse(byte[] bytes) {
                String response = HexUtils.bytesToHex(bytes).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  ===================================== " + response);
                // All matching below runs on hex text with the spaces that bytesToHex inserts
                // removed.
                String response2 = response.replace(" ", "");
                try {
                    // Packets may arrive split; an incomplete tail is kept in pendingData
                    if (PacketUtil.hasHeader(response2)) {
                        String[] strs = PacketUtil.splitOnHeader(response2);
                        if (strs.length > 0) {
                            // The first segment is treated as the tail of the frame waiting in
                            // pendingData. The pending text and this tail are joined behind one
                            // header and split again.
                            String last = strs[0];
                            if (!TextUtils.isEmpty(last)) {
                                String join = "55AA" + pendingData + last;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + join);
                                String[] joinedStrs = PacketUtil.splitOnHeader(join);
                                // The joined text is expected to split into two or three pieces.
                                // Element 0 is skipped and each later piece is parsed as its own
                                // frame. Any other count parses nothing, but pendingData is still
                                // cleared.
                                if (joinedStrs.length == 2) {
                                    JbsPacketParser.parseJbsPacket("55AA" + joinedStrs[1]);
                                } else if (joinedStrs.length == 3) {
                                    JbsPacketParser.parseJbsPacket("55AA" + joinedStrs[1]);
                                    JbsPacketParser.parseJbsPacket("55AA" + joinedStrs[2]);
                                }
                            } else {
                                // When the notification begins with a header, any pending partial
                                // frame is dropped, because nothing arrived to complete it.
                                pendingData = "";
                            }
                            // Every later segment is parsed as it stands, including the last one,
                            // even when it may be incomplete.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                JbsPacketParser.parseJbsPacket("55AA" + strs[i]);
                            }
                            // If the last segment does not pass PacketUtil.isValidPacket, and no
                            // header ends the notification after it, it is kept as pendingData to
                            // be completed by the next notification.
                            if (!response2.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                // The incomplete last segment has already gone to the parser in
                                // the loop above, and it is also kept here for joining with the
                                // next notification.
                                pendingData = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // No header in this notification, so it is appended to the pending text.
                        // Parsing waits until the accumulated text forms a valid packet, and then
                        // pendingData is emptied.
                        pendingData = pendingData + response2;
                        String pendingData2 = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(pendingData2)) {
                            JbsPacketParser.parseJbsPacket(pendingData2);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });
        bleClient.startScan();
    }

    /**
     * Result 0 stores a 15000 budget before the reload. Any other result keeps the stored value,
     * which message 393240 then reads into remainingTime.
     */
    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        if (result == 0) {
            PrefsHelper.putString("remaining_time", "15000");
        }
        uiHandler.sendEmptyMessage(393240);
    }

    /**
     * Bound to the main looper, so every branch runs on the UI thread, even when posted from the
     * scheduler thread or from BLE callbacks.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            // These strings are filled only by the branches that refresh the counters.
            String countRemainingStr = "";
            String countUsedStr = "";
            String countNowStr = "";
            // The one-second tick from startScheduler. It acts only during a session.
            if (code == 393216) {
                if (isRunning) {
                    tickCount++;
                    // Every 20th tick, the current values and the three point lists are copied
                    // into the record and saved locally. This caps lost history at about 20
                    // seconds.
                    if (tickCount % 20 == 0) {
                        if (tickCount < 20) {
                            return;
                        }
                        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                        operationRecord.setTime(String.valueOf(elapsedTime));
                        operationRecord.setMode(String.valueOf(mode));
                        operationRecord.setPower(String.valueOf(power));
                        operationRecord.setTemperature(String.valueOf(temperature));
                        operationRecord.setRecord(new Gson().toJson(modeRecords));
                        operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
                        operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
                        RecordUploader.updateLocalRecord(getContext(), operationRecord);
                    }
                    // Once count reaches zero or below, the running-branch frame is resent on
                    // every tick until stopTreatment clears isRunning.
                    if (count <= 0) {
                        sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                    }
                }
            } else if (code == 393219) {
                if (isRunning) {
                    stopTreatment();
                }
            } else if (code == 393220) {
                if (isRunning) {
                    stopTreatment();
                }
            } else if (code == 393218) {
                dismissProgressDialog();
                if (!isRunning) {
                    startTreatment();
                }
            } else if (code == 393221) {
                if (temperature <= 12) {
                    maxPower = 20;
                } else if (temperature == 13) {
                    maxPower = 19;
                } else if (temperature == 14) {
                    maxPower = 17;
                } else if (temperature == 15) {
                    maxPower = 15;
                } else if (temperature == 16) {
                    maxPower = 14;
                }
                if (isRunning) {
                    recordTemperaturePoint();
                }
                updateStrengthDisplay();
            } else if (code == 393222) {
                if (isRunning) {
                    recordPowerPoint();
                }
                updateStrengthDisplay();
            } else if (code == 393223) {
                countNowStr = String.valueOf(count);
                countUsedStr = String.valueOf(elapsedTime);
                try {
                    countNowText.setText(countNowStr);
                    countUsedText.setText(countUsedStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (remainingTime - elapsedTime <= 0) {
                    sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    stopTreatment();
                    // Sync runs after stopTreatment so the uploaded record already holds the
                    // closing points and final values.
                    RecordUploader.syncRecord(getContext(), operationRecord);
                    elapsedTime = 0;
                    count = 0;
                    sentCount = 0;
                    sentTime = 0;
                    // The budget goes back to its start-up value, as in initListeners, so the next
                    // start needs renewal unless DeviceConfig.isFlagE is set.
                    if (DeviceConfig.isFlagE) {
                        remainingTime = 15 * 1000;
                    } else {
                        remainingTime = 0;
                    }
                    countRemainingStr = String.valueOf(remainingTime);
                    countUsedStr = String.valueOf(elapsedTime);
                    countNowStr = String.valueOf(count);
                    try {
                        countRemainingText.setText(countRemainingStr);
                        countUsedText.setText(countUsedStr);
                        countNowText.setText(countNowStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (code == 393224) {
                // A wind temperature of 105 or more switches to the abnormal fan image, and
                // dropping below 105 switches back. Each switch happens only once per change of
                // state.
                if (windTemperature >= 105) {
                    if (!windAbnormal) {
                        windAbnormal = true;
                        if (fanAnimating) {
                            // Clearing the animation, swapping the drawable and restarting the
                            // animation keeps the fan spinning with the new image instead of
                            // freezing it.
                            funImage.setAnimation(null);
                            funImage.setImageResource(R.drawable.djm_jbs_wind_abnormal);
                            funImage.startAnimation(rotateAnimation);
                            funImage.setVisibility(View.VISIBLE);
                        } else {
                            funImage.setImageResource(R.drawable.djm_jbs_wind_abnormal);
                        }
                    }
                } else if (windAbnormal) {
                    windAbnormal = false;
                    if (fanAnimating) {
                        funImage.setAnimation(null);
                        funImage.setImageResource(R.drawable.djm_jbs_wind_normal);
                        funImage.startAnimation(rotateAnimation);
                        funImage.setVisibility(View.VISIBLE);
                    } else {
                        funImage.setImageResource(R.drawable.djm_jbs_wind_normal);
                    }
                }
            } else if (code == 393233) {
                // fanVisible keeps repeated show or hide messages from redoing the work. Hiding
                // also clears any running animation.
                if (!fanVisible) {
                    fanVisible = true;
                    funImage.setVisibility(View.VISIBLE);
                }
            } else if (code == 393234) {
                if (fanVisible) {
                    fanVisible = false;
                    funImage.setAnimation(null);
                    funImage.setVisibility(View.INVISIBLE);
                }
            } else if (code == 393237) {
                // Starts spinning only if not already spinning, so repeated messages do not
                // restart the rotation from zero.
                if (!fanAnimating) {
                    fanAnimating = true;
                    funImage.startAnimation(rotateAnimation);
                    funImage.setVisibility(View.VISIBLE);
                }
            } else if (code == 393238) {
                fanAnimating = false;
                funImage.setAnimation(null);
            } else if (code == 393239) {
                sendCommand("55 AA 06 00 06 31 02 01 00 AC 5B");
                sendCommand("55 AA 05 00 06 33 02 18 A3 F1");
                sendCommand("55 AA 06 00 06 31 02 22 01 5C 83");
                String cmd = buildTemperatureCommand();
                sendCommand(cmd);
                cmd = buildPowerCommand();
                sendCommand(cmd);
                cmd = buildCountCommand();
                sendCommand(cmd);
            } else if (code == 393240) {
                LogUtil.info(PrefsHelper.getString2("remaining_time"));
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                countRemainingStr = String.valueOf(remainingTime);
                try {
                    countRemainingText.setText(countRemainingStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts a fresh order: the tick count restarts, the upload flag is reset so the
                // next start creates a new remote record, and the record and point lists are
                // replaced.
                tickCount = 0;
                PrefsHelper.putString("record_isupload", "false");
                operationRecord = new DjmOperationRecord();
                modeRecords = new ArrayList<>();
                powerRecords = new ArrayList<>();
                temperatureRecords = new ArrayList<>();
            } else if (code == 393241) {
                shockWaveOpened = false;
                ToastUtils.showToast(getActivity(), getString(R.string.unopened_shock_wave));
            } else if (code == 393248) {
                shockWaveOpened = true;
            } else if (code == 393249) {
                onConnect2();
            } else if (code == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (code == 2457) {
                sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                stopTreatment();
            }
        }
    };

    /**
     * Repaints the site popup so that only the chosen item looks selected, and applies that site's
     * preset unless highlightOnly is set. A site type outside 2 to 9 leaves every item unselected
     * and mode unchanged.
     */
    private void selectSite(int siteType) {
        // Before the popup has been built, the item fields are still null. The first call then
        // throws and is only logged.
        try {
            siteItem2Check.setChecked(false);
            siteItem2Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem2Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem2ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem2ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem3Check.setChecked(false);
            siteItem3Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem3Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem3ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem3ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem3ProjectText3.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem4Check.setChecked(false);
            siteItem4Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem4Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem4ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem4ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem5Check.setChecked(false);
            siteItem5Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem5Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem5ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem5ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem6Check.setChecked(false);
            siteItem6Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem6Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem6ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem6ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem7Check.setChecked(false);
            siteItem7Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem7Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem7ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem7ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem8Check.setChecked(false);
            siteItem8Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem8Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem8ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem8ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem8ProjectText3.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem9Check.setChecked(false);
            siteItem9Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
            siteItem9Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem9ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem9ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            siteItem9ProjectText3.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            // Each case maps a site to a preset passed as temperature, power, probe, count and
            // label. For example, site 5 gives temperature 8, power 10, probe 1 and count 10000,
            // capped by the remaining budget.
            switch (siteType) {
                case 2:
                    mode = 2;
                    applyTreatmentSettings(9, 5, 2, 10000, 2);
                    siteItem2Check.setChecked(true);
                    siteItem2Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem2Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem2ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem2ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 3:
                    mode = 3;
                    applyTreatmentSettings(6, 4, 3, 10000, 3);
                    siteItem3Check.setChecked(true);
                    siteItem3Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem3Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem3ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem3ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem3ProjectText3.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 4:
                    mode = 4;
                    applyTreatmentSettings(4, 5, 4, 10000, 4);
                    siteItem4Check.setChecked(true);
                    siteItem4Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem4Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem4ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem4ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 5:
                    mode = 5;
                    applyTreatmentSettings(8, 10, 1, 10000, 5);
                    siteItem5Check.setChecked(true);
                    siteItem5Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem5Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem5ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem5ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 6:
                    mode = 6;
                    applyTreatmentSettings(3, 2, 2, 10000, 6);
                    siteItem6Check.setChecked(true);
                    siteItem6Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem6Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem6ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem6ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 7:
                    mode = 7;
                    applyTreatmentSettings(7, 12, 3, 10000, 7);
                    siteItem7Check.setChecked(true);
                    siteItem7Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem7Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem7ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem7ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 8:
                    mode = 8;
                    applyTreatmentSettings(6, 3, 4, 10000, 8);
                    siteItem8Check.setChecked(true);
                    siteItem8Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem8Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem8ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem8ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem8ProjectText3.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
                case 9:
                    mode = 9;
                    applyTreatmentSettings(4, 3, 1, 10000, 9);
                    siteItem9Check.setChecked(true);
                    siteItem9Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                    siteItem9Title.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem9ProjectText1.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem9ProjectText2.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    siteItem9ProjectText3.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a preset: it sets temperature, power and count, highlights the probe, sends the
     * temperature, power and count frames in that order, redraws the display and relabels the site
     * button.
     */
    private void applyTreatmentSettings(int temperatureVal, int powerVal, int probeIndex, int desiredCount, int siteMode) {
        if (highlightOnly) {
            return;
        }
        try {
            temperature = temperatureVal;
            power = powerVal;
            // The preset count is capped by the unused budget. With remainingTime 15000 and
            // elapsedTime 8000, a preset of 10000 becomes 7000. With no budget left, it becomes 0
            // or less.
            if (desiredCount > remainingTime - elapsedTime) {
                desiredCount = remainingTime - elapsedTime;
            }
            count = desiredCount;
            String countNowStr = String.valueOf(count);
            countNowText.setText(countNowStr);
            setProbeImages(probeIndex);
            String cmd = buildTemperatureCommand();
            sendCommand(cmd);
            cmd = buildPowerCommand();
            sendCommand(cmd);
            cmd = buildCountCommand();
            sendCommand(cmd);
            updateStrengthDisplay();
            // siteMode 1 restores the generic label. A value outside 1 to 9 leaves the current
            // label unchanged.
            switch (siteMode) {
                case 1:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_site_choice);
                    break;
                case 2:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_cervical_shoulder);
                    break;
                case 3:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_elbow);
                    break;
                case 4:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_wrist);
                    break;
                case 5:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_waist);
                    break;
                case 6:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_pubis_symphysis);
                    break;
                case 7:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_buttock);
                    break;
                case 8:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_knee);
                    break;
                case 9:
                    siteModeButton.setText(R.string.djm_jbs_operation_text_ankle);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all four probe images, then highlights the requested one. An index outside 1 to 4
     * leaves every probe unhighlighted.
     */
    private void setProbeImages(int probeIndex) {
        probeImage1.setImageResource(R.drawable.djm_jbs_btn_probe_nor_1);
        probeImage2.setImageResource(R.drawable.djm_jbs_btn_probe_nor_2);
        probeImage3.setImageResource(R.drawable.djm_jbs_btn_probe_nor_3);
        probeImage4.setImageResource(R.drawable.djm_jbs_btn_probe_nor_4);
        switch (probeIndex) {
            case 1:
                probeImage1.setImageResource(R.drawable.djm_jbs_btn_probe_sel_1);
                break;
            case 2:
                probeImage2.setImageResource(R.drawable.djm_jbs_btn_probe_sel_2);
                break;
            case 3:
                probeImage3.setImageResource(R.drawable.djm_jbs_btn_probe_sel_3);
                break;
            case 4:
                probeImage4.setImageResource(R.drawable.djm_jbs_btn_probe_sel_4);
                break;
        }
    }

    /**
     * The first call builds the popup, looks up its item views, wires them and shows it full
     * screen. Later calls only toggle it between shown and dismissed.
     */
    private void toggleSitePopup() {
        // A new view is inflated on every call, but only the first one becomes the popup's
        // content. Later calls pass their fresh view only as the anchor argument of
        // showAtLocation.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_jbs_item_site_project_choose, null);
        if (sitePopup == null) {
            sitePopup = new PopupWindow(getActivity());
            sitePopup.setContentView(popupView);
            // The popup covers the screen over a translucent background drawable from the app's
            // colour resources.
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            sitePopup.setBackgroundDrawable(dw);
            LogUtil.info("Build.VERSION.SDK_INT==============" + Build.VERSION.SDK_INT);
            siteOutsideLayout = popupView.findViewById(R.id.djm_jbs_operation_rl_site_outside);
            siteChooseCheck = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose);
            siteItem2Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_02);
            siteItem2Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_02);
            siteItem2Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_02_01);
            siteItem2ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_02_01);
            siteItem2ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_02_02);
            siteItem3Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_03);
            siteItem3Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_03);
            siteItem3Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_03_01);
            siteItem3ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_03_01);
            siteItem3ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_03_02);
            siteItem3ProjectText3 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_03_03);
            siteItem4Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_04);
            siteItem4Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_04);
            siteItem4Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_04_01);
            siteItem4ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_04_01);
            siteItem4ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_04_02);
            siteItem5Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_05);
            siteItem5Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_05);
            siteItem5Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_05_01);
            siteItem5ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_05_01);
            siteItem5ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_05_02);
            siteItem6Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_06);
            siteItem6Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_06);
            siteItem6Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_06_01);
            siteItem6ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_06_01);
            siteItem6ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_06_02);
            siteItem7Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_07);
            siteItem7Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_07);
            siteItem7Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_07_01);
            siteItem7ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_07_01);
            siteItem7ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_07_02);
            siteItem8Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_08);
            siteItem8Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_08);
            siteItem8Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_08_01);
            siteItem8ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_08_01);
            siteItem8ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_08_02);
            siteItem8ProjectText3 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_08_03);
            siteItem9Check = popupView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_09);
            siteItem9Logo = popupView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_09);
            siteItem9Title = popupView.findViewById(R.id.djm_jbs_operation_tv_site_item_09_01);
            siteItem9ProjectText1 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_09_01);
            siteItem9ProjectText2 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_09_02);
            siteItem9ProjectText3 = popupView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_09_03);
            // Tapping outside the list, or its header box, closes the popup. If no site was
            // chosen, mode is still 1, so the radio group goes back to free mode.
            siteOutsideLayout.setOnClickListener(v -> {
                sitePopup.dismiss();
                if (mode == 1) {
                    modeGroup.check(freeModeButton.getId());
                }
            });
            siteChooseCheck.setOnClickListener(v -> {
                sitePopup.dismiss();
                if (mode == 1) {
                    modeGroup.check(freeModeButton.getId());
                }
            });
            // Picking an item applies its preset through selectSite, with highlightOnly false at
            // this point, and then closes the popup.
            siteItem2Check.setOnClickListener(v -> {
                selectSite(2);
                sitePopup.dismiss();
            });
            siteItem3Check.setOnClickListener(v -> {
                selectSite(3);
                sitePopup.dismiss();
            });
            siteItem4Check.setOnClickListener(v -> {
                selectSite(4);
                sitePopup.dismiss();
            });
            siteItem5Check.setOnClickListener(v -> {
                selectSite(5);
                sitePopup.dismiss();
            });
            siteItem6Check.setOnClickListener(v -> {
                selectSite(6);
                sitePopup.dismiss();
            });
            siteItem7Check.setOnClickListener(v -> {
                selectSite(7);
                sitePopup.dismiss();
            });
            siteItem8Check.setOnClickListener(v -> {
                selectSite(8);
                sitePopup.dismiss();
            });
            siteItem9Check.setOnClickListener(v -> {
                selectSite(9);
                sitePopup.dismiss();
            });
            // Width and height are set to fill the parent before the first showAtLocation, so the
            // translucent layer covers the whole screen.
            sitePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sitePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            sitePopup.showAtLocation(popupView, Gravity.TOP | Gravity.END, 0, 0);
        } else if (sitePopup.isShowing()) {
            sitePopup.dismiss();
        } else {
            sitePopup.showAtLocation(popupView, Gravity.TOP | Gravity.END, 0, 0);
        }
    }

    private void showProgressDialog() {
        LoadingDialog.showLoading(getActivity());
    }

    private void dismissProgressDialog() {
        LoadingDialog.dismissLoading();
    }

    /**
     * Logs power as a step graph. When power differs from the last point, a point with the old
     * value is added at the current time first. For example, after a last point of (5000, 5),
     * power 6 at elapsed 8000 adds (8000, 5) and then (8000, 6).
     */
    private void recordPowerPoint() {
        if (powerRecords.size() >= 1) {
            if (power == powerRecords.get(powerRecords.size() - 1).getY()) {
                // Only an exact repeat, with the same value at the same time, is skipped. The same
                // value at a later time still adds a new point.
                if (elapsedTime == powerRecords.get(powerRecords.size() - 1).getX()) {
                    return;
                }
            } else if (powerRecords.size() >= 1) {
                Points powerPoint = new Points();
                powerPoint.setX(elapsedTime);
                powerPoint.setY(powerRecords.get(powerRecords.size() - 1).getY());
                powerRecords.add(powerPoint);
            }
        }
        Points powerPoint = new Points();
        powerPoint.setX(elapsedTime);
        powerPoint.setY(power);
        powerRecords.add(powerPoint);
    }

    /**
     * Unlike the power and temperature logs, no closing point with the old mode is inserted. Only
     * an exact repeat of mode and time is skipped.
     */
    private void recordModePoint() {
        if (modeRecords.size() >= 1) {
            if (mode == modeRecords.get(modeRecords.size() - 1).getY() && elapsedTime == modeRecords.get(modeRecords.size() - 1).getX()) {
                return;
            }
        }
        Points modePoint = new Points();
        modePoint.setX(elapsedTime);
        modePoint.setY(mode);
        modeRecords.add(modePoint);
    }

    /**
     * Same step-graph logic as recordPowerPoint, applied to temperature.
     */
    private void recordTemperaturePoint() {
        if (temperatureRecords.size() >= 1) {
            if (temperature == temperatureRecords.get(temperatureRecords.size() - 1).getY()) {
                if (elapsedTime == temperatureRecords.get(temperatureRecords.size() - 1).getX()) {
                    return;
                }
            } else if (temperatureRecords.size() >= 1) {
                Points temperaturePoint = new Points();
                temperaturePoint.setX(elapsedTime);
                temperaturePoint.setY(temperatureRecords.get(temperatureRecords.size() - 1).getY());
                temperatureRecords.add(temperaturePoint);
            }
        }
        Points temperaturePoint = new Points();
        temperaturePoint.setX(elapsedTime);
        temperaturePoint.setY(temperature);
        temperatureRecords.add(temperaturePoint);
    }

    /**
     * Energy is power × 15 below 12, with 5 added from 12 up. Power 11 gives 165 mJ and power 12
     * gives 185 mJ. The temperature value is shown with an Hz suffix.
     */
    private void updateStrengthDisplay() {
        try {
            if (power < 12) {
                energy = power * 15;
            } else {
                energy = power * 15 + 5;
            }
            strengthText.setText(String.valueOf(energy) + "mJ");
            frequencyText.setText(String.valueOf(temperature) + "Hz");
            // The widget is given the current mode, both values and fixed maxima of 20 for power
            // and 16 for temperature.
            strengthView.setValues(strengthMode, power, energy, 20, temperature, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ten threads serve a single repeating task. The first tick comes after one second, and each
     * tick only posts message 393216, so all of its work runs on the main thread.
     */
    private void startScheduler() {
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(393216);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Marks the session running and logs an opening point for mode, power and temperature at the
     * current elapsedTime.
     */
    private void startTreatment() {
        startStopButton.setImageResource(R.drawable.djm_jbs_ic_stop);
        isRunning = true;
        recordModePoint();
        recordPowerPoint();
        recordTemperaturePoint();
        // Only the first start after message 393240 uploads a new record, because the flag is set
        // to true right after the upload. Later starts in the same order reuse that record.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String employeeName = PrefsHelper.getString2("djm_emp_name");
            String faceUniqueId = PrefsHelper.getString2("djm_uniquenumber");
            // An empty operator name or id is sent as 0.
            if (TextUtils.isEmpty(employeeName)) {
                employeeName = "0";
            }
            if (TextUtils.isEmpty(faceUniqueId)) {
                faceUniqueId = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(employeeName);
            operationRecord.setOpid(faceUniqueId);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setMode(String.valueOf(mode));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setRecord(new Gson().toJson(modeRecords));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Closes the current point lists at the current time and saves the record locally, once the
     * current order's record has been created. onDestroy also calls this, whether or not a session
     * was running.
     */
    private void stopTreatment() {
        startStopButton.setImageResource(R.drawable.djm_jbs_ic_star);
        isRunning = false;
        // The same recorders that open a session also close it. Each adds a closing point at the
        // current time, or skips it when that exact point already exists.
        recordModePoint();
        recordPowerPoint();
        recordTemperaturePoint();
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        operationRecord.setMode(String.valueOf(mode));
        operationRecord.setPower(String.valueOf(power));
        operationRecord.setTemperature(String.valueOf(temperature));
        operationRecord.setRecord(new Gson().toJson(modeRecords));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
        operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
        // The save is skipped while the flag still reads false, because no remote record has been
        // created for this order yet.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Builds the count frame body as fixed header text plus the count in six upper-case hex
     * digits. 10000 becomes 2710 and is padded to 002710, and 0 becomes 000000. A count needing
     * more than six digits is appended unpadded.
     */
    private String buildCountCommand() {
        // Taking the snapshot here means every count frame, whichever path builds it, updates
        // sentTime and sentCount.
        sentTime = elapsedTime;
        sentCount = count;
        String command = "0800063102" + "26";
        String countHex = Integer.toHexString(count).toUpperCase();
        int length = countHex.length();
        switch (length) {
            case 1:
                countHex = "00000" + countHex;
                break;
            case 2:
                countHex = "0000" + countHex;
                break;
            case 3:
                countHex = "000" + countHex;
                break;
            case 4:
                countHex = "00" + countHex;
                break;
            case 5:
                countHex = "0" + countHex;
                break;
        }
        command = command + countHex;

        // The body is handed to CommandBuilder.buildCommand, and its result is the frame text that
        // sendCommand writes.
        command = CommandBuilder.buildCommand(command);
        return command;
    }

    /**
     * Temperature goes into two upper-case hex digits. 9 becomes 09 and 16 becomes 10.
     */
    private String buildTemperatureCommand() {
        String command = "0600063102" + "24";
        String temperatureHex = Integer.toHexString(temperature).toUpperCase();
        int length = temperatureHex.length();
        switch (length) {
            case 1:
                temperatureHex = "0" + temperatureHex;
                break;
            default:
                break;
        }
        command = command + temperatureHex;

        command = CommandBuilder.buildCommand(command);
        return command;
    }

    /**
     * Maps DjmJbsMainActivity.jbsMode to a one-byte code: 1, 4, 8 and 12 become 01, 02, 03 and 04.
     * Any other mode appends nothing, so the body is one byte shorter.
     */
    private String buildModeCommand() {
        String command = "06000631022B";
        int modeValue = DjmJbsMainActivity.jbsMode;
        switch (modeValue) {
            case 1:
                command = command + "01";
                break;
            case 4:
                command = command + "02";
                break;
            case 8:
                command = command + "03";
                break;
            case 12:
                command = command + "04";
                break;
            default:
                command = command + "";
                break;
        }
        command = CommandBuilder.buildCommand(command);
        return command;

    }

    private String buildPowerCommand() {
        //功率1-20
        String command = "0600063102" + "25";
        // Power 1 to 20 fits two hex digits. For example, 5 becomes 05 and 20 becomes 14.
        String powerHex = Integer.toHexString(power).toUpperCase();
        int length = powerHex.length();
        switch (length) {
            case 1:
                powerHex = "0" + powerHex;
                break;
            default:
                break;
        }
        command = command + powerHex;
        command = CommandBuilder.buildCommand(command);
        return command;
    }

    /**
     * Runs only on the write thread. Sleeping 80 ms before each write spaces frames out, so the
     * six frames queued on connect take at least about half a second.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] data) {
        try {
            Thread.sleep(80);  // 延迟 80 毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // bleClient is null until lazyLoad has run. Frames queued earlier are dropped without
            // an error.
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Accepts frame text with or without spaces. Stripping and hex conversion happen on the write
     * thread, not on the caller's thread.
     */
    public void sendCommand(String command) {
        try {
            // Commands are written in order on one background thread, so the 80 ms wait never
            // blocks the main thread.
            bleExecutor.execute(new Runnable() {

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String command2 = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", command2);
                    byte[] data = HexUtils.hexToBytes(command2);
                    writeBleData(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 16 answered with result 17 counts as a successful verification. onVerified(1) keeps
     * the stored budget and triggers the reload in message 393240.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Shutdown order: close the session and save its record locally, upload temporary records,
     * close Bluetooth, clear the static instance, dismiss the loading dialog and stop the tick and
     * write threads.
     */
    @Override
    public void onDestroy() {
        try {
            // Runs even if no session was active, so it also adds closing points and attempts a
            // local save.
            stopTreatment();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // The write executor is passed along with the client. Shutting the executor
                    // down afterwards lets already queued writes finish while new ones are
                    // refused.
                    BleClient.closeOn(bleExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            if (sitePopup != null) {
                sitePopup = null;
            }
            LoadingDialog.dismissLoading();
            if (scheduler != null) {
                // Stops future ticks, so no tick message is posted after this point.
                scheduler.shutdown();
                scheduler = null;
            }
            bleExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The retry path from the timeout dialog and message 393249. It requires lazyLoad to have
     * created bleClient.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * The Context-based verification callback from RenewManager hands straight to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
