/*
 * Drives the treatment screen for a device reached over Bluetooth LE. The user picks free or
 * body-site mode, steps strength (1 to 14) and frequency (1 to 22), starts and stops output, and
 * watches a countdown of remaining treatment time. User actions become hex command strings that
 * sendCommand writes one at a time on a single background thread, while incoming notifications are
 * put back together into packets in onResponse and handed to PacketDispatcher. Most state changes
 * land in uiHandler on the main thread, keyed by message codes from the one-second timer, the
 * connection callbacks and other code. A session's mode, strength and frequency history is kept as
 * point lists and sent through RecordUploader when it starts, every 20 seconds while it runs, and
 * when it stops; the views found in initData must exist before initViews and initListeners use
 * them.
 */
package com.dj.djmshare.ui.x2jbs.fragment;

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

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.x2jbs.activity.DjmX2JbsMainActivity;
import com.dj.djmshare.ui.x2jbs.widget.StrengthAndFrequencyViewX2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import packet.PacketDispatcher;
import app.upload.RecordUploader;
import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
import app.util.ToastUtils;
import loading.LoadingDialog;

/**
 * Implements two callback interfaces: onVerified(Context) runs checkValidation, and onConnect2
 * restarts the Bluetooth scan when the timeout dialog asks for a reconnect; initViews and
 * initListeners register this fragment with RenewManager and TimeoutDialog.
 */
public class DjmX2JbsPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Set in initData and cleared in onDestroy, so other code can reach the live fragment; the
     * exit button also checks it before it looks at the remaining time.
     */
    public static DjmX2JbsPhyFragment instance;
    private TextView exitView;
    private RadioGroup modeGroup;
    private RadioButton freeModeButton;
    private RadioButton siteModeButton;
    private StrengthAndFrequencyViewX2 strengthFrequencyView;
    private ImageButton strengthSubButton;
    private ImageButton strengthAddButton;
    private CheckBox frequencyCheckBox;
    private CheckBox strengthCheckBox;
    private TextView frequencyText;
    private TextView strengthText;
    private TextView usedCountText;
    private TextView remainingText;
    private ImageButton startStopButton;

    private RelativeLayout siteOutsideLayout;
    private CheckBox siteCheckBox;
    private CheckBox site11CheckBox;
    private ImageView site11Logo;
    private TextView site11Text;
    private TextView site11ProjectText;

    /**
     * Set by message 393248 and cleared by 393241; while it is false the start/stop button only
     * shows a toast, even with the link connected.
     */
    private boolean shockWaveOpened = false;
    /**
     * 用于部位弹窗
     */
    private PopupWindow sitePopup = null;

    private LoadingDialog loadingDialog = null;
    private LoadingDialog.Builder loadingDialogBuilder = null;

    private CheckBox site12CheckBox;
    private ImageView site12Logo;
    private TextView site12Text;
    private TextView site12ProjectText;

    private CheckBox site13CheckBox;
    private ImageView site13Logo;
    private TextView site13Text;
    private TextView site13ProjectText;

    private CheckBox site14CheckBox;
    private ImageView site14Logo;
    private TextView site14Text;
    private TextView site14ProjectText;

    /**
     * Holds 1 in free mode and 11 to 14 for the body site chosen in the popup; it is copied into
     * the record and into the mode history.
     */
    public int mode;
    ///强度档位
    public int strength;
    /**
     * Frequency step, kept between 1 and 22 by the minus and plus buttons and sent as two hex
     * digits; the record stores it in its temperature fields and temperatureRecord holds its
     * history.
     */
    public int frequency;
    /**输出能量（mJ）*/
    public int energy;
    /** 累计已使用次数 */
    public long usedCount;

    /** 剩余治疗时间（秒） */
    public int remainingSeconds = 0;
    /**治疗持续了多久-单位-秒*/
    private int elapsedSeconds = 0;
    /**
     * Filled in startSession, refreshed on each 20-second tick and in stopSession, and replaced by
     * a fresh object when message 393240 reports a new verification.
     */
    public DjmOperationRecord operationRecord;
    /**
     * Each history list holds (elapsed seconds, value) points and is serialized to JSON with Gson
     * every time the record is uploaded.
     */
    public ArrayList<Points> modeRecord;
    public ArrayList<Points> powerRecord;
    public ArrayList<Points> temperatureRecord;
    /**
     * Posts one tick message per second; created in startTimer and shut down in onDestroy.
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * A single thread runs commands strictly in submission order; after onDestroy shuts it down,
     * execute rejects new work and sendCommand's catch absorbs the exception.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**加减按钮调节对象：true=强度，false=频率 */
    private boolean strengthSelected = false;
    /** 是否正在照射 */
    private boolean isRunning = false;
    private boolean outputActive = false;
    private boolean bleBusy = false;

    /**
     * Compared with 105 when message 393224 arrives; this file only ever sets it to 0.
     */
    public int handleTemp1;

    /**
     * Makes the over-temperature warning fire once per rise; it is cleared when the reading drops
     * below 105, so the next rise warns again.
     */
    private boolean handleTemp1Warned = false;

    public int handleTemp2;

    private boolean handleTemp2Warned = false;

    private Animation rotateAnimation;

    private boolean stateFlagA = false;
    private boolean stateFlagB = false;
    public long lastTickTime;
    /**
     * Created in lazyLoad; the start/stop button and onConnect2 call it directly, so both need
     * lazyLoad to have run first.
     */
    public BleClient bleClient;

    public long elapsedStartTime;
    /**
     * Hex text, without spaces and without its leading 55AA, of a packet whose start has arrived
     * but whose end has not; onResponse joins it with the next chunk.
     */
    String pendingData;

    /**
     * 显示加载对话框，未创建时先创建
     */
    private void showLoadingDialog() {
        //判断Dialog是否为空
        if (loadingDialog != null) {
            //Dialog存在，判断是否正在显示
            if (!loadingDialog.isShowing()) {
                //Dialog可以显示
                loadingDialog.show();
            }
        } else {
            //Dialog不存在，初始化Dialog
            loadingDialogBuilder = new LoadingDialog.Builder(getActivity());
            // Builds the dialog on the first call and keeps it; later calls only show it if it is
            // hidden. It is dismissed when message 393218 arrives.
            loadingDialog = loadingDialogBuilder.build();
            loadingDialog.show();
        }
    }

    /**
     * 隐藏Dialog
     */
    private void dismissLoadingDialog() {
        //判断Dialog是否正在显示，如果正在显示则取消显示
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Maps the strength step to output energy: steps 1 to 13 give 50 plus 10 per step, so step 3
     * gives 80 mJ, and step 14 gives 185 mJ. Any other step leaves energy as it was. The method
     * then shows both values and hands them to the gauge view.
     */
    private void updateStrengthDisplay() {
        switch (strength) {
            case 1:
                energy = 60;
                break;
            case 2:
                energy = 70;
                break;
            case 3:
                energy = 80;
                break;
            case 4:
                energy = 90;
                break;
            case 5:
                energy = 100;
                break;
            case 6:
                energy = 110;
                break;
            case 7:
                energy = 120;
                break;
            case 8:
                energy = 130;
                break;
            case 9:
                energy = 140;
                break;
            case 10:
                energy = 150;
                break;
            case 11:
                energy = 160;
                break;
            case 12:
                energy = 170;
                break;
            case 13:
                energy = 180;
                break;
            case 14:
                energy = 185;
                break;
            default:
                break;
        }
        strengthText.setText(energy + "mJ");
        frequencyText.setText(frequency + "Hz");
        // The 14 and 22 passed here are the top strength and frequency steps the plus button
        // allows; strengthSelected tells the view which of the two the buttons adjust.
        strengthFrequencyView.setValues(strengthSelected, strength, energy, 14, frequency, 22);
    }

    /**
     * Each call creates a new scheduled pool. The first tick comes one second after the call and
     * then one per second.
     */
    private void startTimer() {
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The timer thread only posts a message, so elapsed and remaining time are changed
                // on the main thread inside uiHandler.
                uiHandler.sendEmptyMessage(393216);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Switches the button to its stop look, marks the session running and logs a point for mode,
     * strength and frequency at the current elapsed time.
     */
    private void startSession() {
        startStopButton.setImageResource(R.drawable.djm_jbs_ic_stop);
        startStopButton.setBackground(getResources().getDrawable(R.drawable.djm_jbs_btn_start_pre));
        isRunning = true;
        recordModePoint();
        recordPowerPoint();
        recordFrequencyPoint();
        // Only the first start after a verification creates a new record; message 393240 sets
        // record_isupload to false. Setting it to true below makes later starts in the same period
        // skip this block, and the 20-second and stop uploads then update the record by
        // record_cid.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String empNumber = PrefsHelper.getString2("djm_uniquenumber");
            // A missing operator name or number is sent as "0" rather than left empty.
            if (TextUtils.isEmpty(empName)) {
                empName = "0";
            }
            if (TextUtils.isEmpty(empNumber)) {
                empNumber = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(empName);
            operationRecord.setOpid(empNumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            // elapsedSeconds is 0 on the first start after a verification, because message 393240
            // and initListeners reset it.
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setMode(String.valueOf(mode));
            operationRecord.setPower(String.valueOf(strength));
            operationRecord.setTemperature(String.valueOf(frequency));
            operationRecord.setRecord(new Gson().toJson(modeRecord));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecord));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            // Creates the record on the server side; later uploads in this session go through
            // uploadRecord, which works from the cid saved under record_cid.
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Logs the closing points and updates the existing record by cid. This also runs from
     * onDestroy when a session is active.
     */
    private void stopSession() {
        startStopButton.setImageResource(R.drawable.djm_jbs_ic_star);
        startStopButton.setBackground(getResources().getDrawable(R.drawable.djm_jbs_operation_start_bg));
        // Clears the running flag before the closing points are logged, so later ticks stop
        // counting elapsed and remaining time.
        isRunning = false;
        recordModePoint();
        recordPowerPoint();
        recordFrequencyPoint();
        // Updates the existing record by the cid saved under record_cid instead of creating a new
        // one, carrying the final elapsed time and all three histories.
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setMode(String.valueOf(mode));
        operationRecord.setPower(String.valueOf(strength));
        operationRecord.setTemperature(String.valueOf(frequency));
        operationRecord.setRecord(new Gson().toJson(modeRecord));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
        operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecord));
        RecordUploader.uploadRecord(getContext(), operationRecord);
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread in arrival order, whether the
     * message came from the timer thread, the Bluetooth callbacks or other code.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Timer tick, which does nothing unless a session is running. For example, after
                // 40 running ticks elapsedSeconds is 40, updates have been uploaded at 20 and 40,
                // and remainingSeconds has dropped by 40.
                case 393216:
                    // 每秒计时
                    if (isRunning) {
                        elapsedSeconds++;
                        // 每20秒保存一次记录
                        if (elapsedSeconds % 20 == 0) {
                            if (elapsedSeconds < 20) {
                                return;
                            }
                            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                            operationRecord.setTime(String.valueOf(elapsedSeconds));
                            operationRecord.setMode(String.valueOf(mode));
                            operationRecord.setPower(String.valueOf(strength));
                            operationRecord.setTemperature(String.valueOf(frequency));
                            operationRecord.setRecord(new Gson().toJson(modeRecord));
                            operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
                            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecord));
                            RecordUploader.uploadRecord(getContext(), operationRecord);
                        }
                        // Counts down one second and refreshes the shown time; when 1 second is
                        // left, this tick takes it to 0 and reaches the block below.
                        remainingSeconds--;
                        showRemainingTime();
                        // Sends the stop command twice and syncs the record. This case does not
                        // clear isRunning; stopSession runs when message 393219, 393220 or 2457
                        // arrives.
                        if (remainingSeconds <= 0) {
                            sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                            sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                    }
                    break;
                // Ends the wait started by the start button: hides the loading dialog and opens
                // the session unless one is already open.
                case 393218:
                    dismissLoadingDialog();
                    if (!isRunning) startSession();
                    break;
                // onDisconnect also posts 393219, so losing the link closes a running session.
                case 393219:
                    if (isRunning) stopSession();
                    break;
                case 393220:
                    if (isRunning) stopSession();
                    break;
                // Refreshes the display after the frequency or strength was changed elsewhere; a
                // history point is logged only while a session runs.
                case 393221:
                    if (isRunning) recordFrequencyPoint();
                    updateStrengthDisplay();
                    break;
                case 393222:
                    if (isRunning) recordPowerPoint();
                    updateStrengthDisplay();
                    break;
                case 393223:
                    showUsedCount();
                    break;
                // Warns once per rise: readings of 104, 106, 107, 103 and 105 produce toasts at
                // 106 and at 105 only. Case 393225 applies the same rule to the second handle.
                case 393224:
                    if (handleTemp1 >= 105) {
                        if (!handleTemp1Warned) {
                            handleTemp1Warned = true;
                            ToastUtils.showToast(getActivity(), getString(R.string.a_handle_temperature_is_too_high_please_use_after_cooling));
                        }
                    } else {
                        if (handleTemp1Warned) handleTemp1Warned = false;
                    }
                    break;
                case 393225:
                    if (handleTemp2 >= 105) {
                        if (!handleTemp2Warned) {
                            handleTemp2Warned = true;
                            ToastUtils.showToast(getActivity(), getString(R.string.b_handle_temperature_is_too_high_please_use_after_cooling));
                        }
                    } else {
                        if (handleTemp2Warned) handleTemp2Warned = false;
                    }
                    break;
                case 393233:
                    if (!stateFlagA) {
                        stateFlagA = true;
                    }
                    break;
                case 393234:
                    if (stateFlagA) {
                        stateFlagA = false;
                    }
                    break;
                case 393235:
                    if (!stateFlagB) {
                        stateFlagB = true;
                    }
                    break;
                case 393236:
                    if (stateFlagB) {
                        stateFlagB = false;
                    }
                    break;
                // onDisconnect posts 393238 to clear this flag when the link drops.
                case 393237:
                    if (!outputActive) outputActive = true;
                    break;
                case 393238:
                    outputActive = false;
                    break;
                case 393749:
                    if (!bleBusy) bleBusy = true;
                    break;
                case   393750:
                    bleBusy = false;
                    break;
                // Posted by onConnected. It spreads six setup writes over 200 to 1000 ms on this
                // handler, then starts location reporting at 1200 ms. Each write also waits its 80
                // ms turn on the command thread, so the device receives them in this order.
                case 393239:
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand("55 AA 06 00 06 31 02 01 00 AC 5B");
                        }
                    }, 200);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand("55 AA 05 00 06 33 02 18 A3 F1");
                        }
                    }, 400);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand("55 AA 06 00 06 31 02 22 01 5C 83");
                            sendCommand("55 AA 06 00 06 31 02 23 01 CC 82");
                        }
                    }, 700);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Resends the current frequency and strength so the device matches
                            // what the screen shows after a connect.
                            sendCommand(buildFrequencyCommand());
                            sendCommand(buildStrengthCommand());
                        }
                    }, 1000);

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocationReporter.startLocation(getActivity());
                        }
                    }, 1200);

                    break;
                // Starts a new verified period: the stored remaining time is loaded, elapsed time
                // is reset, the record is marked as not yet uploaded, and the record and its three
                // histories are replaced.
                case 393240:
                    LogUtil.info(PrefsHelper.getString2("remaining_time"));
                    // parseInt throws if remaining_time is empty or not a number, and
                    // handleMessage does not catch it.
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    showRemainingTime();
                    elapsedSeconds = 0;
                    PrefsHelper.putString("record_isupload", "false");
                    operationRecord = new DjmOperationRecord();
                    modeRecord = new ArrayList<>();
                    powerRecord = new ArrayList<>();
                    temperatureRecord = new ArrayList<>();
                    break;
                // With the shock wave reported closed, further starts are blocked and a running
                // session is closed.
                case 393241:
                    shockWaveOpened = false;
                    if (isRunning) stopSession();
                    ToastUtils.showToast(getActivity(), getString(R.string.unopened_shock_wave));
                    break;
                case 393248:
                    shockWaveOpened = true;
                    break;
                // Does the same as the timeout dialog's reconnect callback: restarts the scan.
                case 393249:
                    onConnect2();
                    break;
                case 393250:
                    String version = PrefsHelper.getString2("software_version");
                    break;
                // Always sends the stop command; the session is closed only when one is active.
                case 2457 :
                    sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                    if (isRunning) stopSession();
                    break ;
            }
        }
    };

    /**
     * 记录一个模式变化点，模式和时间都与上一点相同时不重复添加
     */
    private void recordModePoint() {
        // Skips the point only when both the value and the time match the last point. Repeated
        // calls in the same second add nothing, while the same mode at a later time still adds a
        // point.
        if (modeRecord.size() >= 1) {
            if (mode == modeRecord.get(modeRecord.size() - 1).getY()) {
                if (elapsedSeconds == modeRecord.get(modeRecord.size() - 1).getX()) {
                    return;
                }
            }
        }
        Points p1 = new Points();
        p1.setX(elapsedSeconds);
        p1.setY(mode);
        modeRecord.add(p1);
    }

    /**
     * Keeps the strength history as a step line: when strength has changed since the last point, a
     * point with the old value at the current time is added first. For example, a last point of
     * (30, 3) and strength 4 at 45 s gives (45, 3) and then (45, 4); the same value at the same
     * time adds nothing.
     */
    private void recordPowerPoint() {
        if (powerRecord.size() >= 1) {
            if (strength == powerRecord.get(powerRecord.size() - 1).getY()) {
                if (elapsedSeconds == powerRecord.get(powerRecord.size() - 1).getX()) {
                    return;
                }
            } else {
                if (powerRecord.size() >= 1) {
                    Points p2 = new Points();
                    p2.setX(elapsedSeconds);
                    p2.setY(powerRecord.get(powerRecord.size() - 1).getY());
                    powerRecord.add(p2);
                }
            }
        }
        Points p1 = new Points();
        p1.setX(elapsedSeconds);
        p1.setY(strength);
        powerRecord.add(p1);
    }

    /**
     * Same step-line rule as recordPowerPoint, applied to frequency and stored in
     * temperatureRecord.
     */
    private void recordFrequencyPoint() {
        if (temperatureRecord.size() >= 1) {
            if (frequency == temperatureRecord.get(temperatureRecord.size() - 1).getY()) {
                if (elapsedSeconds == temperatureRecord.get(temperatureRecord.size() - 1).getX()) {
                    return;
                }
            } else {
                if (temperatureRecord.size() >= 1) {
                    Points p2 = new Points();
                    p2.setX(elapsedSeconds);
                    p2.setY(temperatureRecord.get(temperatureRecord.size() - 1).getY());
                    temperatureRecord.add(p2);
                }
            }
        }
        Points p3 = new Points();
        p3.setX(elapsedSeconds);
        p3.setY(frequency);
        temperatureRecord.add(p3);
    }

    private void resetMode(int mode) {
    }

    /**
     * Sets frequency and strength, sends frequency before strength, refreshes the display and
     * relabels the site button. Position 1 restores the generic label, 11 to 14 show that site's
     * name, and any other position leaves the label as it is.
     */
    private void applySiteParams(int feq, int power, int modeValue, int time, int position) {
        frequency = feq;
        strength = power;
        resetMode(modeValue);
        sendCommand(buildFrequencyCommand());
        sendCommand(buildStrengthCommand());
        updateStrengthDisplay();
        switch (position) {
            case 1:
                siteModeButton.setText(R.string.djm_jbs_operation_text_site_choice);
                break;
            case 11:
                siteModeButton.setText(R.string.Cervical_spondylosis);
                break;
            case 12:
                siteModeButton.setText(R.string.Frozen_shoulder);
                break;
            case 13:
                siteModeButton.setText(R.string.Wealthy_bag);
                break;
            case 14:
                siteModeButton.setText(R.string.Shoulder_and_neck_care);
                break;
        }
    }

    /**
     * 显示累计已使用次数
     */
    private void showUsedCount() {
        String usedCountStr = String.valueOf(usedCount);
        usedCountText.setText(usedCountStr);
    }

    /**
     * 显示剩余时间
     */
    private void showRemainingTime() {
        String remainingCount = DateFormatUtils.formatDurationHms(remainingSeconds);
        remainingText.setText(remainingCount);
    }

    /**
     * The first call inflates the layout, looks up the close area and the four site rows, wires
     * their clicks and shows the popup full screen; later calls toggle the same popup. The site
     * row fields stay null until this first call, and selectSite needs them.
     */
    private void showSitePopup() {
        //部位选择弹框的布局
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x2_jbs_item_site_project_choose, null);
        if (sitePopup == null) {
            sitePopup = new PopupWindow(getActivity());
            sitePopup.setContentView(contentView);
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            sitePopup.setBackgroundDrawable(drawable);
            LogUtil.info("Build.VERSION.SDK_INT==============" + Build.VERSION.SDK_INT);
            siteOutsideLayout = contentView.findViewById(R.id.djm_jbs_operation_rl_site_outside);
            siteCheckBox = contentView.findViewById(R.id.djm_jbs_operation_cb_site_choose);
            site11CheckBox = contentView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_11);
            site11Logo = contentView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_11);
            site11Text = contentView.findViewById(R.id.djm_jbs_operation_tv_site_item_11_01);
            site11ProjectText = contentView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_11_01);

            site12CheckBox = contentView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_12);
            site12Logo = contentView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_12);
            site12Text = contentView.findViewById(R.id.djm_jbs_operation_tv_site_item_12_01);
            site12ProjectText = contentView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_12_01);

            site13CheckBox = contentView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_13);
            site13Logo = contentView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_13);
            site13Text = contentView.findViewById(R.id.djm_jbs_operation_tv_site_item_13_01);
            site13ProjectText = contentView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_13_01);

            site14CheckBox = contentView.findViewById(R.id.djm_jbs_operation_cb_site_choose_item_14);
            site14Logo = contentView.findViewById(R.id.djm_jbs_operation_iv_logo_site_choose_item_14);
            site14Text = contentView.findViewById(R.id.djm_jbs_operation_tv_site_item_14_01);
            site14ProjectText = contentView.findViewById(R.id.djm_jbs_operation_tv_site_project_item_14_01);

            // Closing without choosing a site leaves mode at 1, so the radio group is set back to
            // free mode to match.
            siteOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sitePopup.dismiss();
                    if (mode == 1) {
                        modeGroup.check(freeModeButton.getId());
                    }
                }
            });
            siteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sitePopup.dismiss();
                    if (mode == 1) {
                        modeGroup.check(freeModeButton.getId());
                    }
                }
            });
            // Each row applies its site's settings through selectSite before the popup closes.
            site11CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSite(11);
                    sitePopup.dismiss();
                }
            });
            site12CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSite(12);
                    sitePopup.dismiss();
                }
            });
            site13CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSite(13);
                    sitePopup.dismiss();
                }
            });
            site14CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSite(14);
                    sitePopup.dismiss();
                }
            });
            sitePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sitePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            sitePopup.showAtLocation(contentView, Gravity.TOP | Gravity.END, 0, 0);
        } else {
            if (sitePopup.isShowing()) {
                sitePopup.dismiss();
            } else {
                sitePopup.showAtLocation(contentView, Gravity.TOP | Gravity.END, 0, 0);
            }
        }
    }

    /**
     * Resets all four rows to the unselected look, then for index 11 to 14 sets mode, applies
     * preset values and highlights that row. Sites 11 and 12 use frequency 6 and strength 3; sites
     * 13 and 14 use frequency 9 and strength 5.
     */
    private void selectSite(int index) {
        site11CheckBox.setChecked(false);
        site12CheckBox.setChecked(false);
        site13CheckBox.setChecked(false);
        site14CheckBox.setChecked(false);
        site11Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
        site12Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
        site13Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
        site14Logo.setImageResource(R.drawable.djm_jbs_ic_site_nor);
        site11Text.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site12Text.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site13Text.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site14Text.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site11ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site12ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site13ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        site14ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        // Any other index, such as mode 1 when the site button is first pressed, leaves every row
        // unchecked and changes no setting.
        switch (index) {
            case 11:
                mode = 11;
                applySiteParams(6, 3, 1, 1000 * 10, 11);
                site11CheckBox.setChecked(true);
                site11Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                site11Text.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                site11ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                break;
            case 12:
                mode = 12;
                applySiteParams(6, 3, 1, 1000 * 10, 12);
                site12CheckBox.setChecked(true);
                site12Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                site12Text.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                site12ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                break;
            case 13:
                mode = 13;
                applySiteParams(9, 5, 1, 1000 * 10, 13);
                site13CheckBox.setChecked(true);
                site13Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                site13Text.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                site13ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                break;
            case 14:
                mode = 14;
                applySiteParams(9, 5, 1, 1000 * 10, 14);
                site14CheckBox.setChecked(true);
                site14Logo.setImageResource(R.drawable.djm_jbs_ic_site_sel);
                site14Text.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                site14ProjectText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_x2_jbs_fragment_operation;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Depends on the views found in initData. The rotation makes one full turn per second
        // around the view's centre, repeats forever and uses a linear interpolator so the speed
        // stays even.
        rotateAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The timer starts ticking at once, but ticks do nothing until a session runs.
        startTimer();
        TimeoutDialog.setOnConnectListener(this);
        operationRecord = new DjmOperationRecord();
        modeRecord = new ArrayList<>();
        powerRecord = new ArrayList<>();
        temperatureRecord = new ArrayList<>();

        mode = 1;
        frequency = 0x01;
        strength = 0x01;
        // updateStrengthDisplay below maps strength 1 to 60 mJ and replaces this value.
        energy = 15;
        usedCount = 0;
        // 重置计时
        elapsedSeconds = 0;
        // 剩余时间：加上验证：10分钟；未验证：0分钟
        if (DeviceConfig.verificationPassed) {
            // Gives 10 * 60 = 600 seconds once the device's verification has passed. With 0, the
            // start button takes the path for no remaining time.
            remainingSeconds = 10 * 60;
        } else {
            remainingSeconds = 0;
        }
        handleTemp1 = 00;
        lastTickTime = 0;
        pendingData = "";
        resetMode(1);
        modeGroup.check(freeModeButton.getId());
        // 默认调节频率
        strengthSelected = false;
        frequencyCheckBox.setChecked(true);
        strengthCheckBox.setChecked(false);
        // 刷新显示
        updateStrengthDisplay();
        showUsedCount();
        showRemainingTime();
        siteModeButton.setText(R.string.djm_jbs_operation_text_site_choice);
        mode = 1;
    }


    @Override
    public void initViews() {
        super.initViews();
        // Registers for renewal callbacks, which arrive at onVerified(Context).
        RenewManager.getInstance().setListener(this);

        // 退出按钮
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving while time remains only shows the exit tip. With no time left, or no
                // live instance, the activity finishes.
                if (instance != null) {
                    if (remainingSeconds > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                }
                getActivity().finish();
            }
        });

        freeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running session locks the mode, so the radio group is set back to the button
                // that matches the current mode.
                if (isRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_pause_first));
                    if (mode == 1) {
                        modeGroup.check(freeModeButton.getId());
                    } else {
                        modeGroup.check(siteModeButton.getId());
                    }
                } else {
                    modeGroup.check(freeModeButton.getId());
                    mode = 1;
                    // Returns both settings to step 1 and the label to the generic site text, and
                    // closes the popup if it is open.
                    applySiteParams(1, 1, 1, 0, 1);
                    if (sitePopup != null && sitePopup.isShowing())sitePopup.dismiss();
                }
            }
        });

        siteModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_pause_first));
                    if (mode == 1) {
                        modeGroup.check(freeModeButton.getId());
                    } else {
                        modeGroup.check(siteModeButton.getId());
                    }
                } else {
                    modeGroup.check(siteModeButton.getId());
                    // Shows or hides the popup, then redraws the rows for the current mode; with
                    // mode 1 no row is highlighted.
                    showSitePopup();
                    selectSite(mode);
                }
            }
        });

        // The two checkboxes act as a pair that picks what plus and minus adjust. Each click
        // forces its own box on and the other off.
        frequencyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strengthSelected = false;
                frequencyCheckBox.setChecked(true);
                strengthCheckBox.setChecked(false);
                updateStrengthDisplay();
            }
        });

        strengthCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strengthSelected = true;
                frequencyCheckBox.setChecked(false);
                strengthCheckBox.setChecked(true);
                updateStrengthDisplay();
            }
        });

        // Lowers the selected setting by one, down to 1. At 1 it shows a toast and still resends
        // the current value. The change goes into the history only while a session runs.
        strengthSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strengthSelected) {
                    if (strength <= 1) {
                        strength = 1;
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_jbs_the_min_strength));
                    } else {
                        strength -= 1;
                    }
                    sendCommand(buildStrengthCommand());
                    if (isRunning) recordPowerPoint();
                } else {
                    if (frequency <= 1) {
                        frequency = 1;
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_jbs_the_min_frequency));
                    } else {
                        frequency -= 1;
                    }
                    sendCommand(buildFrequencyCommand());
                    if (isRunning) recordFrequencyPoint();
                }
                updateStrengthDisplay();
            }
        });

        // Raises the selected setting up to its maximum, 14 or 22, without sending anything at the
        // maximum. Strength and frequency limit each other on the way up. Reaching strength 5 caps
        // frequency at 16, and strength 8 caps it at 10. Reaching frequency 11 caps strength at 7,
        // and frequency 17 caps it at 4. For example, frequency 20 and strength 7 raised to 8
        // sends strength 8, then frequency 10.
        strengthAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strengthSelected) {
                    if (strength >= 14) {
                        strength = 14;
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_jbs_the_max_strength));
                    } else {
                        strength += 1;
                        sendCommand(buildStrengthCommand());
                        if (isRunning) recordPowerPoint();

                        // Checked only when the new step equals 5 or 8, which a climb passes
                        // through one step at a time.
                        if (strength == 5) {
                            if (frequency > 16) {
                                frequency = 16;
                                sendCommand(buildFrequencyCommand());
                                if (isRunning) recordFrequencyPoint();
                            }
                        } else if (strength == 8) {
                            if (frequency > 10) {
                                frequency = 10;
                                sendCommand(buildFrequencyCommand());
                                if (isRunning) recordFrequencyPoint();
                            }
                        }
                    }
                } else {
                    if (frequency >= 22) {
                        frequency = 22;
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_jbs_the_max_frequency));
                    } else {
                        frequency += 1;
                        sendCommand(buildFrequencyCommand());
                        if (isRunning) recordFrequencyPoint();

                        if (frequency == 11) {
                            if (strength > 7) {
                                strength = 7;
                                sendCommand(buildStrengthCommand());
                                if (isRunning) recordPowerPoint();
                            }
                        } else if (frequency == 17) {
                            if (strength > 4) {
                                strength = 4;
                                sendCommand(buildStrengthCommand());
                                if (isRunning) recordPowerPoint();
                            }
                        }
                    }
                }
                updateStrengthDisplay();
            }
        });

        // Start and pause work only on a live connection with the shock wave open. While running,
        // the button only sends the stop command; stopSession runs when a stop message reaches
        // uiHandler.
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 蓝牙已连接时才能开始或暂停
                if (bleClient.isConnected()) {
                    if (!shockWaveOpened) {
                        ToastUtils.showToast(getActivity(), getString(R.string.unopened_shock_wave));
                        return;
                    }
                    if (isRunning) {
                        sendCommand("55 AA 06 00 06 31 02 02 00 5C 5B");
                    } else {
                        // With no time left, the start goes to initLibrary, guarded by
                        // ClickDebounce against quick repeated taps.
                        if (remainingSeconds <= 0) {
                            if (ClickDebounce.isFastClick()) return;
                            initLibrary(getActivity());
                        } else {
                            // Queues mode, the start command, strength and frequency in that
                            // order, then waits behind a loading dialog; the session itself begins
                            // only when message 393218 arrives.
                            sendCommand(buildModeCommand());
                            sendCommand("55 AA 06 00 06 31 02 02 01 9C 9A");
                            sendCommand(buildStrengthCommand());
                            sendCommand(buildFrequencyCommand());
                            showLoadingDialog();



                        }
                    }
                } else {
                    if (getActivity() != null) {
                        // With the link down, a scan in progress only gets a toast; otherwise the
                        // timeout dialog offers a reconnect.
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the activity's static mode, not this fragment's field. Values 1, 4, 8 and 12 map to
     * "01" to "04", and any other value appends nothing to the payload before
     * CommandBuilder.buildCommand.
     */
    private String buildModeCommand() {
        String strengthStr = "";
        switch (DjmX2JbsMainActivity.mode) {
            case 1 :
                strengthStr = "01" ;
                break ;
            case 4 :
                strengthStr = "02" ;
                break ;
            case 8 :
                strengthStr = "03" ;
                break ;
            case 12 :
                strengthStr = "04" ;
                break ;
        }

        return CommandBuilder.buildCommand("06000631022B" + strengthStr);

    }

    /**
     * Turns strength into two upper-case hex digits and appends them to the fixed payload. For
     * example, strength 10 gives "0A", so the payload is "0600063102250A".
     * CommandBuilder.buildCommand turns it into the string that sendCommand writes.
     */
    private String buildStrengthCommand() {
        String strengthStr = Integer.toHexString(strength).toUpperCase();
        if (strengthStr.length() == 1){
            strengthStr = "0" + strengthStr ;
        }
        return CommandBuilder.buildCommand("060006310225"+strengthStr);
    }

    /**
     * Same encoding for frequency, so frequency 22 gives "16". All allowed steps fit in two
     * digits.
     */
    private String buildFrequencyCommand(){
        String frequencyStr = Integer.toHexString(frequency).toUpperCase();
        if (frequencyStr.length() == 1){
            frequencyStr = "0" + frequencyStr ;
        }
        return CommandBuilder.buildCommand("060006310224"+frequencyStr);
    }



    @Override
    public void initData() {
        super.initData();
        // Set before any listener attaches, so the exit button's check sees the live fragment.
        instance = this;
        exitView = getRootView().findViewById(R.id.djm_jbs_operation_tv_exit_order);
        modeGroup = getRootView().findViewById(R.id.djm_jbs_rg_site_choose);
        freeModeButton = getRootView().findViewById(R.id.djm_jbs_rb_free_choose);
        siteModeButton = getRootView().findViewById(R.id.djm_jbs_rb_site_choose);
        strengthFrequencyView = getRootView().findViewById(R.id.djm_jbs_operation_strength_and_frequency_display);
        strengthSubButton = getRootView().findViewById(R.id.djm_jbs_operation_ib_strength_sub);
        strengthAddButton = getRootView().findViewById(R.id.djm_jbs_operation_ib_strength_add);
        frequencyCheckBox = getRootView().findViewById(R.id.djm_jbs_operation_cb_frequency_choose);
        strengthCheckBox = getRootView().findViewById(R.id.djm_jbs_operation_cb_strength_choose);
        frequencyText = getRootView().findViewById(R.id.djm_jbs_operation_tv_frequency_show);
        strengthText = getRootView().findViewById(R.id.djm_jbs_operation_tv_strength_show);
        startStopButton = getRootView().findViewById(R.id.djm_jbs_operation_ib_start_stop);
        usedCountText = getRootView().findViewById(R.id.djm_jbs_tv_count_used);
        remainingText = getRootView().findViewById(R.id.djm_jbs_operation_tv_remaining);
    }

    /**
     * Creates the Bluetooth client with the device code from preferences and a second name, sets
     * up its UUIDs, attaches the listener below and starts scanning.
     */
    @Override
    public void lazyLoad() {
        // 延迟加载
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("DME5-3-003-A");

        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // On connect: dismisses the timeout dialog, stores the device address as device_id
                // without colons and in upper case, notifies the about, settings and Bluetooth
                // screens through their static instances if they are open, and queues the setup
                // writes through message 393239.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG","---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                DjmAboutActivity activity = DjmAboutActivity.instance;
                if (activity != null)
                    activity.messageHandler.sendEmptyMessage(458753);
                DjmSetFragment fragment = DjmSetFragment.instance;
                if (fragment != null)
                    fragment.handler.sendEmptyMessage(524289);
                uiHandler.sendEmptyMessage(393239);
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null)
                    bluetoothActivity.handler.sendEmptyMessage(393222);
                // Failures in checkEmployeeAndDevice are caught so they cannot escape the connect
                // callback.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect: clears the stored device details, tells the open screens, then
                // posts 393219 to close a running session and 393238 to clear outputActive.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG","---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                DjmAboutActivity activity = DjmAboutActivity.instance;
                if (activity != null)
                    activity.messageHandler.sendEmptyMessage(458755);
                DjmSetFragment fragment = DjmSetFragment.instance;
                if (fragment != null)
                    fragment.handler.sendEmptyMessage(524290);
                ToastUtils.showToast(getActivity(), getString(R.string.bluetooth_connection_is_disconnected));
                uiHandler.sendEmptyMessage(393219);
                uiHandler.sendEmptyMessage(393238);
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null)
                    bluetoothActivity.handler.sendEmptyMessage(393220);
            }

            @Override
            public void onResponse(byte[] value) {
                // Notifications can arrive in chunks that hold part of a packet, one packet or
                // several. The hex text is split on the 55AA header, and the header is put back on
                // each piece before dispatch.
                String hexStr = HexUtils.bytesToHex(value).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  ===================================== " + hexStr);
                String hex = hexStr.replace(" ", "");
                try {
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            // strs[0] is treated as whatever came before the first header in this
                            // chunk. If it is not empty, it finishes the packet held in
                            // pendingData.
                            String head = strs[0];
                            if (!TextUtils.isEmpty(head)) {
                                // joined starts with the header, so the part before it is skipped.
                                // Parts 1 and 2 of the result are the one or two packets it holds.
                                String joined = "55AA" + pendingData + head;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joined);
                                String[] joinedParts = PacketUtil.splitOnHeader(joined);
                                if (joinedParts.length == 2) {
                                    String packet = "55AA" + joinedParts[1];
                                    PacketDispatcher.dispatch(packet);
                                } else if (joinedParts.length == 3) {
                                    String firstPacket = "55AA" + joinedParts[1];
                                    String secondPacket = "55AA" + joinedParts[2];
                                    PacketDispatcher.dispatch(firstPacket);
                                    PacketDispatcher.dispatch(secondPacket);
                                }
                            }
                            // Each piece that follows a header in this chunk is dispatched with
                            // its header restored.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                String packet = "55AA" + strs[i];
                                PacketDispatcher.dispatch(packet);
                            }
                            // An incomplete last piece is kept without its header so the next
                            // chunk can finish it. A complete one, or a chunk ending on a bare
                            // header, clears pendingData, so no old tail is kept.
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // A chunk with no header continues the pending packet. It is dispatched
                        // and cleared once header plus pending text form a valid packet; otherwise
                        // pendingData keeps growing with each chunk.
                        pendingData = pendingData + hex;
                        String packet = "55AA" + pendingData;
                        boolean validPacket = PacketUtil.isValidPacket(packet);
                        if (validPacket) {
                            PacketDispatcher.dispatch(packet);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors are caught and logged, so one bad chunk does not end the
                    // callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG","---连接超时");
            }
        });
        bleClient.startScan();
    }

    /**
     * Result 0 stores 1200 seconds as the new remaining time; any other result keeps the stored
     * value.
     */
    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        if (result == 0) {
            // 保存剩余时间1200秒
            PrefsHelper.putString("remaining_time", "1200");
        }
        // Either way, message 393240 then reloads the remaining time and starts a fresh record.
        uiHandler.sendEmptyMessage(393240);
    }




    /**
     * Commands are written one at a time on a single background thread, so they reach the link in
     * the order they were sent.
     */
    public void sendCommand(String command) {
        try {
            commandExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    // Removes spaces so both spaced and compact command strings are accepted
                    // before the hex is turned into bytes.
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBleData(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 80 ms before every write, so writes are spaced at least that far apart; the four start
     * commands take at least 320 ms. Being synchronized keeps callers on other threads from
     * interleaving. A null client or a failed write is logged and absorbed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] bytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null){
                bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 returning result 17 counts as a verification with a non-zero result, so
        // remaining_time is reloaded by message 393240 without being overwritten.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * All clean-up sits in one try, so a failure skips the remaining steps but still reaches
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            // Runs before the link closes so the final state is saved; it uploads only when a
            // session is active.
            if (isRunning) stopSession();
            // Runs after the final session upload, so records kept locally are sent along with it.
            RecordUploader.uploadTemporaryRecords(getActivity());
            BleClient.closeOn(commandExecutor, bleClient);
            // shutdown lets commands already queued finish but rejects new ones, including any
            // still waiting in uiHandler's delayed runnables.
            commandExecutor.shutdown();
            instance = null;
            if (sitePopup != null){
                sitePopup = null ;
            }
            if (loadingDialog != null) {
                if (loadingDialog.isShowing())  loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (loadingDialogBuilder != null){
                loadingDialogBuilder = null ;
            }
            // Stops the one-second ticks, so the timer sends no more messages to uiHandler.
            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
            }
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

    // ====== 超时对话框：重连回调 ======
    @Override
    public void onConnect2() {
        // Restarts the scan; a successful connect then runs onConnected, which resends the setup.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
