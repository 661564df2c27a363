/*
 * Runs one therapy session screen for a Bluetooth device. It scans and connects through BleClient,
 * rebuilds notification bytes into 55AA frames for FrameParser, and sends control frames built
 * from the current mode, power and temperature. A one-second scheduler posts message 1110 to the
 * main-thread handler, which counts elapsedTime up and remainingSeconds down while isRunning is
 * set, and stops the session when the time runs out. startTherapy and stopTherapy record step
 * points for mode, power and temperature, then either upload a new operation record or rewrite the
 * local one, depending on the record_isupload preference. sendCommand queues frames on one
 * single-thread executor, and every write, queued or direct, passes through synchronized
 * writeBleData with an 80 ms pause.
 */
package com.dj.djmshare.ui.dhl03_1.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.serial.FrameBuilder;
import app.serial.FrameParser;
import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;
import app.upload.RecordUploader;
import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.pickerview.WheelView.WheelPicker;
import com.dj.djmshare.ui.dhl03_1.widget.StrengthDhl03ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DjmJinDongLiPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    // --- 限值 ---
    private static int minPower = 0;
    /**
     * Bounds checked by the plus and minus buttons: temperature stays within 0..10 and power
     * within 0..50. defaultPower is the value resetPowerLevel restores after a mode change. These
     * fields are static and not final, so every instance of the fragment shares them.
     */
    private static int maxTemperature = 10;
    private static int minTemperature = 0;
    private static int defaultPower = 0;
    private static int maxPower = 50;
    /**
     * Set to the live fragment in initData and cleared in onDestroy. The exit button shows the
     * exit tip only while this is non-null and time remains.
     */
    public static DjmJinDongLiPhyFragment instance;

    // --- UI 控件 ---
    private ImageButton temperatureReduceButton, temperatureAddButton, powerReduceButton, powerAddButton, switchButton;
    private TextView exitButton, temperatureText, powerText, remainingText, levelLabelText, popupTitle, popupConfirm, popupCancel;
    private TextView modeSelectText, temperatureLabel;
    private Button modeButtonRm, modeButtonTms, modeButtonTms01, modeButtonTms02, modeButtonTms03;
    private RelativeLayout strengthCover, levelCover, modeSelectLayout;
    private ConstraintLayout popupLayout;
    private StrengthDhl03ControlView strengthControl;
    private WheelPicker modePicker;
    private ImageView temperatureIcon;

    // --- 内部变量 ---
    private boolean isRunning;
    private boolean isPaused = false;
    /**
     * Holds at most one mode picker. showModePicker dismisses a showing one before it builds a new
     * one, and both popup buttons set this to null after dismissing.
     */
    private PopupWindow modePopup = null;
    /**
     * Created by startTickTimer and shut down in onDestroy. Its only task posts message 1110 once
     * a second.
     */
    private ScheduledExecutorService scheduler;
    /**
     * One worker thread runs queued sends one after another, so frames leave in the order
     * sendCommand was called. onDestroy queues the client close behind them and then shuts the
     * executor down.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Hex text of a frame whose end has not arrived yet, with spaces removed and without its
     * leading 55AA. Only onResponse reads or writes it, and it puts "55AA" back in front before
     * parsing.
     */
    String receiveBuffer = "";
    public int pendingCount = 0;
    public int spareCounter = 0;
    /**
     * Filled with eight names in initViews. Picker position i stands for mode i + 1, so mode runs
     * from 1 to 8.
     */
    List<String> modeNames = new ArrayList<>();

    // --- 运行参数 ---
    public String deviceCodeCache = null;
    /**
     * elapsedTime counts seconds of running time and is the x value of every recorded point. mode
     * is 1-based. lastMode is the last mode sent from the picker, so confirming the same mode
     * again sends nothing.
     */
    public int elapsedTime = 0, mode = 1, power = 0, level = 0, temperature = 0, lastMode = 1;
    /**
     * Seconds left in the current order. At 0 or below, the start button goes to initLibrary
     * instead of sending the start frame.
     */
    public int remainingSeconds;

    // --- 数据记录 ---
    public DjmOperationRecord operationRecord;
    /**
     * Each list holds Points with x = elapsedTime and y = the value at that second, and is
     * serialized to JSON into operationRecord. initViews and message 393234 replace them with
     * fresh lists.
     */
    public ArrayList<Points> modePoints = null, powerPoints = null, levelPoints = null, temperaturePoints = null, pressurePoints = null;

    // --- 蓝牙与Handler ---
    public BleClient bleClient;
    /**
     * Counts only the ticks that arrive while running with time left. Neither initViews nor
     * message 393234 resets it, so its every-20th-tick save rhythm carries over from one session
     * to the next.
     */
    private int tickCounter = 0;

    /**
     * Bound to the main looper, so every case below runs on the UI thread, even when the message
     * is posted from the scheduler thread or from other screens. The counters and views therefore
     * need no locking.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Start request. It is ignored while a session is already running, so startTherapy
                // runs once per start.
                case 393217:
                    if (isRunning) break;
                    startTherapy();
                    break;
                case 1110:
                    if (isRunning && remainingSeconds > 0) {
                        // The check comes before the increment, so the working sound plays on
                        // ticks where elapsedTime is 0, 3, 6 and so on: once every three seconds.
                        if (elapsedTime % 3 == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        elapsedTime++;
                        remainingSeconds--;
                        onTick();
                    }
                    // Checked after the decrement, so the session stops on the same tick that
                    // takes remainingSeconds from 1 to 0. If remainingSeconds is already 0 and
                    // nothing is running, this does nothing.
                    if (remainingSeconds <= 0 && isRunning) {
                        stopTherapy();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                    }
                    break;
                case 393232:
                    stopTherapy();
                    break;
                // Starts a new order. The stored remaining_time, in seconds, must parse as an int.
                // Setting record_isupload to "false" makes the next startTherapy upload a new
                // record. The record and point lists are replaced, so nothing from the previous
                // order carries over.
                case 393234:
                    // 设置总时长
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time")); // 单位：秒
                    remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedTime = 0;
                    operationRecord = new DjmOperationRecord();
                    modePoints = new ArrayList();
                    powerPoints = new ArrayList();
                    levelPoints = new ArrayList();
                    pressurePoints = new ArrayList();
                    temperaturePoints = new ArrayList();
                    break;
                case 393224:
                    break;
                case 393225:
                    break;
                case 6356994:
                    refreshPowerText();
                    break;
                // Pushes the current power into the strength view, then redraws the temperature
                // number from the current field.
                case 6357001:
                    strengthControl.setEmsStrength(power);
                    refreshTemperatureText();
                    break;
                // Like 393232, this stops the session whatever the state, so the stop frame is
                // queued even when nothing is running.
                case 2457:
                    stopTherapy();
                    break;
                case 393219:
                    if (isRunning) break;
                    startTherapy();
                    break;
                // These two stop requests act only while running.
                case 393218:
                    if (!isRunning) break;
                    stopTherapy();
                    break;
                case 393220:
                    if (!isRunning) break;
                    stopTherapy();
                    break;
                case 393221:
                    ToastUtils.showToast(getActivity(), "温度过高，谨慎操作");
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                // Triggers the same rescan as the timeout dialog's reconnect callback.
                case 393235:
                    onConnect2();
                    break;
            }
        }
    };

    @Override
    public void onConnect2() {
        // Called back by TimeoutDialog's reconnect action. bleClient exists only after lazyLoad
        // has run.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Hands validation to checkValidation, using the context that RenewManager supplies.
        checkValidation(context);
    }

    /**
     * Runs on each counted tick. It refreshes the countdown text, then on every 20th tick saves a
     * snapshot of the current values and point lists to the local record. With tickCounter at 39
     * the call makes it 40 and saves; at 40 it makes it 41 and only updates the text.
     */
    private void onTick() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCounter);
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        tickCounter++;
        if (tickCounter % 20 == 0) {
            // When fewer than 20 seconds remain, the snapshot is skipped. The final save is then
            // left to stopTherapy, which the handler calls when the countdown reaches 0.
            if (remainingSeconds < 20) return;

            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setMode(String.valueOf(mode));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setLevel(String.valueOf(level));
            operationRecord.setTemperature(String.valueOf(temperature));
            // 温度记录
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            // 模式记录
            operationRecord.setProgram(new Gson().toJson(modePoints));
            // 强度记录
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            // 档位记录
            operationRecord.setPressureRecord(new Gson().toJson(temperaturePoints));

            // Writes the snapshot through updateLocalRecord only; no upload is started from here.
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_jindongli_fragment_operation;
    }

    /**
     * Initial state. With DeviceConfig.isFlagE the timer starts at 40 * 60 = 2400 seconds,
     * otherwise at 0, which sends the start button to validation instead of the device.
     */
    @Override
    public void initViews() {
        super.initViews();
        // Registers this fragment for the timeout dialog's reconnect callback, which lands in
        // onConnect2.
        TimeoutDialog.setOnConnectListener(this);
        remainingSeconds = DeviceConfig.isFlagE ? 40 * 60 : 0;

        mode = 1;
        power = 0;
        level = 0;

        // Uses powerText and remainingText, so initData must already have found the views.
        refreshPowerText();
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));

        // The timer starts ticking now, but ticks change nothing until isRunning is set.
        startTickTimer();

        elapsedTime = 0;
        // Creates a fresh record and empty point lists. startTherapy, stopTherapy and the append
        // methods dereference them without null checks.
        operationRecord = new DjmOperationRecord();
        modePoints = new ArrayList();
        powerPoints = new ArrayList();
        levelPoints = new ArrayList();
        temperaturePoints = new ArrayList();
        pressurePoints = new ArrayList();

        // Order matters here: the picker maps position to mode by adding 1.
        modeNames.add(getString(R.string.mode_1));
        modeNames.add(getString(R.string.mode_2));
        modeNames.add(getString(R.string.mode_3));
        modeNames.add(getString(R.string.mode_4));
        modeNames.add(getString(R.string.mode_5));
        modeNames.add(getString(R.string.mode_6));
        modeNames.add(getString(R.string.mode_7));
        modeNames.add(getString(R.string.mode_8));
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // RenewManager then calls back into onVerified(Context).
        RenewManager.getInstance().setListener(this);

        exitButton.setOnClickListener(v -> {
            // The session is stopped before either branch, so the stop frame is queued whether the
            // tip dialog appears or the activity finishes.
            stopTherapy();

            if (instance != null && remainingSeconds > 0) {
                ExitTipDialog.showExitTip(getActivity());
            } else {
                getActivity().finish();
            }
        });

        // Setting a listener makes each cover clickable, so it consumes taps that land on it while
        // visible.
        strengthCover.setOnClickListener(v -> {
            // EMI 遮罩，不处理点击
        });

        levelCover.setOnClickListener(v -> {
            // EMS 遮罩，不处理点击
        });

        // The mode can only be changed while stopped.
        modeSelectLayout.setOnClickListener(v -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                return;
            }
            showModePicker();
        });

        // All four step buttons follow one pattern. When connected and running, they step the
        // value by one within its bounds, update the text and send the new value. When connected
        // but stopped, they show a tip. When not connected, they show "connecting" during a scan
        // and otherwise open the timeout dialog.
        powerReduceButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (isRunning) {
                    if (power > minPower) {
                        power--;
                        refreshPowerText();
                        // sendPowerCommand also records a power point at the current second.
                        sendPowerCommand();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_minimum_frequency));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.strength_tip));
                }
            } else if (getActivity() != null) {
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });

        powerAddButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (isRunning) {
                    if (power < maxPower) {
                        power++;
                        refreshPowerText();
                        sendPowerCommand();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_maximum_frequency));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.strength_tip));
                }
            } else if (getActivity() != null) {
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });

        // Same pattern for temperature within 0..10. sendTemperatureCommand repeats the isRunning
        // check itself.
        temperatureReduceButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (isRunning) {
                    if (temperature > minTemperature) {
                        temperature--;
                        refreshTemperatureText();
                        sendTemperatureCommand();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_minimum_frequency));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.heat_tip));
                }
            } else if (getActivity() != null) {
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });

        temperatureAddButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (isRunning) {
                    if (temperature < maxTemperature) {
                        temperature++;
                        refreshTemperatureText();
                        sendTemperatureCommand();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_maximum_frequency));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.heat_tip));
                }
            } else if (getActivity() != null) {
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });

        // Dragging the strength control sets power straight from the view's value and sends it. It
        // skips the connection, running and range checks that the buttons apply.
        strengthControl.setOnTempChangeListener(new StrengthDhl03ControlView.OnTempChangeListener() {
            @Override
            public void onTempChange(int temp) {
                power = temp;
                refreshPowerText();
                sendPowerCommand();
            }
        });

        // This button never calls startTherapy itself. From the stopped state it only queues the
        // fixed start frame; the session starts when message 393217 or 393219 reaches the handler.
        switchButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (isRunning) {
                    stopTherapy();
                } else {
                    if (mode == 0) {
                        ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                        return;
                    }
                    // With no time left, the click goes to initLibrary. ClickDebounce drops fast
                    // repeat clicks, so a burst of taps triggers it once.
                    if (remainingSeconds <= 0) {
                        boolean repeatAction = ClickDebounce.isFastClick();
                        if (repeatAction) {
                            return;
                        }
                        initLibrary(getActivity());
                        return;
                    } else {
                        sendCommand("55 AA 06 00 61 32 02 01 01 E0 AF");
                    }
                }
            } else if (getActivity() != null) {
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        // Views are looked up from the root view here, so initData has to run before initViews and
        // initListeners, which dereference them.
        exitButton = getRootView().findViewById(R.id.djm_w1_operation_tv_exit_order);
        strengthControl = (StrengthDhl03ControlView) getRootView().findViewById(R.id.djm_w2_operation_strength_control);

        strengthCover = getRootView().findViewById(R.id.djm_w1_rl_strength_cover);
        levelCover = getRootView().findViewById(R.id.djm_w1_rl_level_cover);

        levelLabelText = getRootView().findViewById(R.id.djm_w1_phy_tv_label_stall_value);
        powerText = getRootView().findViewById(R.id.djm_w1_phy_tv_stall);

        temperatureText = getRootView().findViewById(R.id.djm_heating_tv_stall);

        powerReduceButton = getRootView().findViewById(R.id.djm_w1_phy_ib_stall_reduce);
        temperatureReduceButton = getRootView().findViewById(R.id.djm_heating_ib_stall_reduce);
        temperatureAddButton = getRootView().findViewById(R.id.djm_heating_ib_stall_add);
        powerAddButton = getRootView().findViewById(R.id.djm_w1_phy_ib_stall_add);

        remainingText = getRootView().findViewById(R.id.djm_w1_phy_tv_time);
        switchButton = getRootView().findViewById(R.id.djm_w1_phy_ib_switch);

        temperatureIcon = getRootView().findViewById(R.id.djm_w1_operation_iv_temperature);
        temperatureLabel = getRootView().findViewById(R.id.djm_w1_operation_tv_temperature);
        modeButtonRm = getRootView().findViewById(R.id.djm_w1_fragment_mode_rm);
        modeButtonTms = getRootView().findViewById(R.id.djm_w1_fragment_mode_tms);
        modeButtonTms01 = getRootView().findViewById(R.id.djm_w1_fragment_mode_tms_01);
        modeButtonTms02 = getRootView().findViewById(R.id.djm_w1_fragment_mode_tms_02);
        modeButtonTms03 = getRootView().findViewById(R.id.djm_w1_fragment_mode_tms_03);
        modeSelectLayout = getRootView().findViewById(R.id.lay_mode_select);
        modeSelectText = getRootView().findViewById(R.id.tv_select_mode);
    }

    /**
     * Builds a new full-screen popup each time, fills it with modeNames and opens it on the
     * current mode. Confirm maps the picked position back to a 1-based mode; only a change from
     * lastMode sends the mode frame and resets power. A Resources.NotFoundException raised while
     * building is caught, and the popup is then not shown.
     */
    private void showModePicker() {
        try {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_dhl03_1_pop_selector, null);
            if (modePopup != null && modePopup.isShowing()) {
                modePopup.dismiss();
                modePopup = null;
            }
            modePopup = new PopupWindow(getActivity());
            modePopup.setContentView(popupView);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            modePopup.setBackgroundDrawable(colorDrawable);

            popupLayout = popupView.findViewById(R.id.djm_set_pop_cl);
            popupTitle = popupView.findViewById(R.id.djm_set_pop_tv_title);
            popupConfirm = popupView.findViewById(R.id.djm_set_pop_tv_confirm);
            popupCancel = popupView.findViewById(R.id.djm_set_pop_tv_cancel);
            modePicker = popupView.findViewById(R.id.djm_set_pop_scrollPickerView);
            modePicker.setData(modeNames);
            modePicker.setVisibleItemCount(5);
            modePicker.setIndicator(true);
            modePicker.setCyclic(true);
            // Mode 1 selects position 0, so the picker opens on the current mode.
            modePicker.setSelectedItemPosition(mode - 1);

            popupConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, the third name has position 2, which gives mode 3.
                    int index = modePicker.getCurrentItemPosition();
                    modeSelectText.setText(modeNames.get(index));
                    mode = index + 1;

                    if (!(mode == lastMode)) {
                        // 发送控制指令
                        writeBleData(FrameBuilder.buildFrame(mode));
                        // The mode frame above is written synchronously on the UI thread,
                        // including its 80 ms pause. It has therefore gone out before
                        // resetPowerLevel queues its own frame on the executor.
                        resetPowerLevel();
                        // lastMode is updated only on a change, so confirming the same mode again
                        // sends nothing and keeps the current power.
                        lastMode = mode;
                    }

                    if (modePopup != null && modePopup.isShowing()) {
                        modePopup.dismiss();
                        modePopup = null;
                    }
                }
            });

            popupCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (modePopup != null && modePopup.isShowing()) {
                        modePopup.dismiss();
                        modePopup = null;
                    }
                }
            });

            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击，不做处理
                }
            });

            // The window fills the screen with a translucent background, and its content is
            // anchored to the bottom centre.
            modePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            modePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            modePopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Creates and configures the Bluetooth client, registers the callbacks that drive connection
     * state and frame parsing, and starts scanning. The button handlers call bleClient without a
     * null check, so this must run before they can be used.
     */
    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmLibaiPhyFragment  ");

        // 初始化按钮状态
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        isRunning = false;

        // 创建对象
        bleClient = new BleClient();
        // 初始化蓝牙
        bleClient.init(getActivity());
        // 设置蓝牙名称前缀
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        // The first name comes from the stored device_code and the second is fixed. Both are given
        // to BleClient before initUUID runs and the listener is set.
        bleClient.setSecondBluetoothName("DHL03-1");
        // 统一初始化UUID
        bleClient.initUUID();
        // 设置监听器
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();

                LogUtil.infoDetail("TAG", "---连接成功");

                // 保存设备ID
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                // 通知详情页刷新
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                // 通知设置页刷新状态
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The query queued just below goes out first; this one follows 500 ms later
                // through the same executor.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("libai 发送命令 --------- " + " 查询设备版本号");
                        sendCommand("55 AA 05 00 61 33 02 07 1F AF");
                    }
                }, 500);

                sendCommand("55 AA 05 00 61 33 02 09 DB 2E");

                // Location reporting starts 1.5 s after the connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("K1pro -----------------定位");
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                // 通知蓝牙页面刷新
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393222);
                }

                try {
                    // Failures in checkEmployeeAndDevice are caught here and only printed.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                if (getActivity() != null) {
                    // The timeout dialog reappears on every disconnect while the fragment is
                    // attached.
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }

                LogUtil.infoDetail("TAG", "---已断开");

                // 清理旧数据
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                // 清理SP
                PrefsHelper.putString("device_shop_name", "");

                // 通知详情页刷新
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                // 通知设置页刷新状态
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524290);
                }
                // 通知停止
                handler.sendEmptyMessage(393232);

                // 通知蓝牙页面断开
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] data) {
                // 十六进制数据
                String str = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + str);

                str = str.replace(" ", "");

                // The bytes arrive as spaced hex text. Spaces are stripped so that the "55AA"
                // header, the bytes 55 and AA, can be found and split on; only a header on a
                // byte boundary counts.
                try {
                    // 检测是否存在有效报文
                    if (PacketUtil.hasHeader(str)) {
                        // 粘包处理：检测 55AA 出现次数
                        String[] strs = PacketUtil.splitOnHeader(str);

                        if (strs.length > 0) {
                            // strs[0]可能是半截报文
                            String halfStr = strs[0];

                            // An empty strs[0] means the notification began with a header.
                            // receiveBuffer is then neither joined nor cleared here; the
                            // last-piece check below overwrites it instead.
                            if (!TextUtils.isEmpty(halfStr)) {
                                // 拼接起来
                                halfStr = "55AA" + receiveBuffer + halfStr;
                                // 清空
                                receiveBuffer = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + halfStr);

                                // 再次检测粘包 55AA
                                String[] strs0 = PacketUtil.splitOnHeader(halfStr);
                                // After rebuilding, element 0 of the second split is discarded.
                                // Two pieces give one frame, three give two, and any other count
                                // parses nothing.
                                if (strs0.length == 2) {
                                    FrameParser.parseFrame("55AA" + strs0[1]);
                                } else if (strs0.length == 3) {
                                    FrameParser.parseFrame("55AA" + strs0[1]);
                                    FrameParser.parseFrame("55AA" + strs0[2]);
                                }
                            }


                            // strs[1]到最后，都是完整报文
                            for (int i = 1; i < strs.length; i++) {
                                String fullStr = strs[i];

                                LogUtil.infoDetail("strs[" + i + "]", fullStr);

                                fullStr = "55AA" + fullStr;

                                FrameParser.parseFrame(fullStr);
                            }

                            // 最后一段报文不完整时缓存起来
                            String remakStr = strs[strs.length - 1];
                            remakStr = "55AA" + remakStr;
                            boolean erroPacket = PacketUtil.isValidPacket(remakStr);
                            // The buffer is cleared when the notification ends exactly on a
                            // header, or when the last piece already forms a valid packet.
                            // Otherwise the last piece waits for the next notification.
                            if (!str.endsWith("55AA") && !erroPacket) {
                                receiveBuffer = strs[strs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // 无报头的半截报文，拼接到缓存
                        receiveBuffer += str;

                        String fullPacket = "55AA" + receiveBuffer;

                        // 再次尝试解析
                        if (PacketUtil.isValidPacket(fullPacket)) {
                            FrameParser.parseFrame(fullPacket);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception exception) {
                    // Any exception while splitting or parsing is printed and the rest of the
                    // notification is dropped. receiveBuffer keeps whatever it held at that point.
                    exception.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout is only logged here.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // 启动扫描
        bleClient.startScan();
    }

    /**
     * Type 0 stores a default remaining_time of 1200 seconds, which is 20 minutes; other types
     * keep the stored value. Both paths then post 393234, which loads that value and opens a new
     * record.
     */
    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "1200");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 17 for request 16 is handled as verification type 1, which keeps whatever
        // remaining_time is stored.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BleClient.LOCATION_REQUEST_CODE:
                // 只有同意了权限才能扫描蓝牙
                boolean bluetoothPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (bluetoothPermission) {
                    bleClient.startScan();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.no_location_permissions));
                }
                break;
            case BleClient.BLUETOOTH_REQUEST_CODE:
                boolean bluetoothConnectPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (bluetoothConnectPermission) {
                    bleClient.startScan();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_open_bluetooth_permission));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each command is written on a single sender thread, so the 80 ms pause in writeBleData never
     * blocks the main thread, and commands sent back to back go out in call order.
     */
    public void sendCommand(String original) {
        try {
            // After onDestroy has shut the executor down, execute rejects the task, and the catch
            // below prints that exception.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    //串口数据
                    String hex = original.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBleData(bytes);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Synchronized, so a direct call from the mode picker on the UI thread and a queued send never
     * interleave. Each write is preceded by an 80 ms pause on the calling thread. An interrupted
     * pause is printed and the write still happens. Nothing is written until lazyLoad has created
     * bleClient.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] data) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.infoDetail("TAG", "   -----------  onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.infoDetail("TAG", "   -----------  onStop()");
    }

    @Override
    public void onDestroy() {
        try {
            // stopTherapy runs first so that its frames are queued ahead of the close and the
            // shutdown below.
            stopTherapy();

            // 上传临时记录
            RecordUploader.uploadTemporaryRecords(getActivity());

            try {
                if (bleClient != null) {
                    // Queued behind the stop command, so the client closes after it is written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                // shutdown still runs the frames and the close already queued, but refuses new
                // tasks.
                commandExecutor.shutdown();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            instance = null;

            // Stops the one-second ticks, so no further 1110 messages are posted.
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    private void refreshTemperatureText() {
        temperatureText.setText("" + temperature);
    }

    /**
     * Used after a mode change. Power returns to defaultPower and level to 0, the range label
     * shows 0-50 to match maxPower, the temperature indicator is cleared, both covers are hidden,
     * and a fixed frame is queued. No power point is appended here.
     */
    private void resetPowerLevel() {
        power = defaultPower;
        refreshPowerText();
        level = 0;
        levelLabelText.setText("0-50");
        temperatureLabel.setVisibility(View.GONE);
        temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_none);
        strengthCover.setVisibility(View.GONE);
        levelCover.setVisibility(View.GONE);
        // 默认为 0档
        sendCommand("55 AA 06 00 61 32 02 05 00 E0 6C");
    }

    private void refreshPowerText() {
        String str = String.valueOf(power);
        powerText.setText(str);
    }

    /**
     * The payload is a fixed prefix plus power as two upper-case hex digits, passed to
     * CommandBuilder.build and then queued. For power 10, toHexString gives "a", upper-casing
     * gives "A", padding gives "0A", and the payload is "0600613202020A". Power 50 ends in "32". A
     * power point is then recorded at the current second.
     */
    private void sendPowerCommand() {
        try {
            String v = Integer.toHexString(power).toUpperCase();
            String pp = "060061320202" + (v.length() == 1 ? "0" + v : v);
            String cm = CommandBuilder.build(pp);
            sendCommand(cm);
            appendPowerPoint();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends only while running, so the temperature-zero call in stopTherapy reaches the device
     * only when a running session is stopped. Temperature 7 gives "07" and the payload
     * "06006132020507".
     */
    private void sendTemperatureCommand() {
        if (isRunning) {
            try {
                String v = Integer.toHexString(temperature).toUpperCase();
                String pp = "060061320205" + (v.length() == 1 ? "0" + v : v);
                String cm = CommandBuilder.build(pp);
                sendCommand(cm);
                appendTemperaturePoint();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Ten threads are allocated, but the single task runs at a fixed rate: first after 1 s, then
     * every second. Each run only posts 1110, so all counting happens on the main thread. Each
     * call replaces the scheduler field.
     */
    private void startTickTimer() {
        // 创建固定线程池
        scheduler = Executors.newScheduledThreadPool(10);

        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    // 开始治疗
    private void startTherapy() {
        // 按钮变更
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_stop);
        // isRunning is set before the points are appended, and the points use the current
        // elapsedTime, so each session's start is marked at the second it begins.
        isRunning = true;

        appendModePoint();
        appendPowerPoint();
        appendTemperaturePoint();

        // Only the first start after message 393234 creates and uploads a record; setting the flag
        // to "true" below keeps later starts in the same order from uploading again. Any other
        // value, including an empty or absent one, counts as already uploaded.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {

            String emp_name = PrefsHelper.getString2("djm_emp_name");
            String djm_uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            // An empty employee name or unique number is replaced by "0" before it goes into the
            // record.
            emp_name = TextUtils.isEmpty(emp_name) ? "0" : emp_name;
            djm_uniquenumber = TextUtils.isEmpty(djm_uniquenumber) ? "0" : djm_uniquenumber;

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(emp_name);
            operationRecord.setOpid(djm_uniquenumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setMode(String.valueOf(mode));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setLevel(String.valueOf(level));
            operationRecord.setTemperature(String.valueOf(temperature));

            // 温度记录
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            // 模式记录
            operationRecord.setProgram(new Gson().toJson(modePoints));
            // 强度记录
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            // 档位记录
            operationRecord.setPressureRecord(new Gson().toJson(temperaturePoints));
            // 设备ID
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            // 上传数据
            RecordUploader.uploadNewRecord(getContext(), operationRecord);

            PrefsHelper.putString("record_isupload", "true");
        }
    }

    // 停止治疗
    private void stopTherapy() {
        // 温度清零
        temperature = 0;
        refreshTemperatureText();
        // Called while isRunning is still true, so a running session sends temperature 0 before
        // the stop frame. When already stopped, only the stop frame goes out.
        sendTemperatureCommand();

        // 发送停止命令
        sendCommand("55 AA 06 00 61 32 02 01 00 20 6e");
        // 按钮复位
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        isRunning = false;

        // Points are appended after the values change, so a stop records temperature dropping to 0
        // at the current second.
        appendModePoint();
        appendPowerPoint();
        appendTemperaturePoint();

        // The local record is rewritten on every stop once the current order's record has been
        // created. This assumes operationRecord and the point lists already exist.
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        operationRecord.setMode(String.valueOf(mode));
        operationRecord.setPower(String.valueOf(power));
        operationRecord.setLevel(String.valueOf(level));
        operationRecord.setTemperature(String.valueOf(temperature));
        // 温度记录
        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        // 模式记录
        operationRecord.setProgram(new Gson().toJson(modePoints));
        // 强度记录
        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
        // 档位记录
        operationRecord.setPressureRecord(new Gson().toJson(temperaturePoints));

        // Until startTherapy has uploaded this order's record, the flag is "false" and nothing is
        // saved locally. After that, every stop rewrites the local copy.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Same step-line rule as appendPowerPoint, applied to the 1-based mode. modePoints must be
     * non-null, so initViews or message 393234 has to run first.
     */
    private void appendModePoint() {
        if (modePoints.size() >= 1) {
            if (mode == modePoints.get(modePoints.size() - 1).getY() && elapsedTime == modePoints.get(modePoints.size() - 1).getX()) {
                return;
            }
        }
        if (modePoints.size() > 1) {
            Points point0 = new Points();
            point0.setY(modePoints.get(modePoints.size() - 1).getY());
            point0.setX(elapsedTime);
            modePoints.add(point0);
        }
        Points point = new Points();
        point.setY(mode);
        point.setX(elapsedTime);
        modePoints.add(point);
    }

    /**
     * Keeps powerPoints as a step line. A call with the same power at the same second as the last
     * point adds nothing. With two or more points already present, a point carrying the previous
     * power at the current second is added first, then the new one. Trace: power 0 at second 0
     * gives (0,0); power 3 at second 10 adds only (10,3), since the list held one point; power 5
     * at second 25 adds (25,3), then (25,5).
     */
    private void appendPowerPoint() {
        if (powerPoints.size() >= 1) {
            if (power == powerPoints.get(powerPoints.size() - 1).getY() && elapsedTime == powerPoints.get(powerPoints.size() - 1).getX()) {
                return;
            }
        }
        if (powerPoints.size() > 1) {
            Points point0 = new Points();
            point0.setY(powerPoints.get(powerPoints.size() - 1).getY());
            point0.setX(elapsedTime);
            powerPoints.add(point0);
        }
        Points point = new Points();
        point.setY(power);
        point.setX(elapsedTime);
        powerPoints.add(point);
    }

    /**
     * Same rule applied to temperature. Because stopTherapy zeroes temperature first, a stop at
     * second 90 after temperature 4 adds (90,4) and then (90,0), once the list holds two points.
     */
    private void appendTemperaturePoint() {
        if (temperaturePoints.size() >= 1) {
            if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY() && elapsedTime == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                return;
            }
        }
        if (temperaturePoints.size() > 1) {
            Points point0 = new Points();
            point0.setY(temperaturePoints.get(temperaturePoints.size() - 1).getY());
            point0.setX(elapsedTime);
            temperaturePoints.add(point0);
        }
        Points point = new Points();
        point.setY(temperature);
        point.setX(elapsedTime);
        temperaturePoints.add(point);
    }
}
