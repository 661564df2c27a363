/*
 * Drives one therapy device over BLE from a single screen. Buttons and a circular seek bar change
 * the mode, vacuo, pressure and intensity values and turn them into hex command strings, which a
 * single-thread executor writes in order, 80 ms apart. A scheduler posts a tick every second to
 * the main-thread Handler, which counts down the paid session and the maintenance cycle and also
 * receives connection, verification and server events. While work runs, parameter changes add step
 * points that are serialized into a DjmOperationRecord at start, every 20 ticks and at stop.
 * initData must bind the views before initViews, initListeners and lazyLoad use them.
 */
package com.dj.djmshare.ui.d1new.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import codec.command.CommandBytes;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bean.GetDeviceLaunchInfoData02;
import com.dj.djmshare.bean.GetSaveDeviceLaunchInfoData;
import com.dj.djmshare.bean.MachineLaunchString;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwHeartImage;
import com.dj.djmshare.ui.d1.widget.DjmMainD1CircleSeekBar;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.core.DeviceConfig;

import app.ui.tipdialog.ConfirmDialog;
import app.ui.tipdialog.ConfirmDialog2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import protocol.Command;
import app.protocol4.PacketDispatcher;

import app.upload.RecordUploader;

import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * Implements the renew-verification callback, which hands off to checkValidation, and the
 * timeout-dialog reconnect callback, which restarts the BLE scan. Most state is kept in instance
 * fields shared by the Handler, the click listeners and the BLE callbacks, so a change on one path
 * usually affects the others.
 */
public class DjmD1PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    // ==================== Constants ====================

    private static final int MAINTENANCE_TOTAL_DURATION = 600;
    /**
     * Defaults in seconds, counted as one maintenance tick per second: 600 ticks in all, with the
     * mode switch at 300 left. fetchDeviceLaunchInfo replaces both when the server reports a
     * positive duration.
     */
    private static final int MAINTENANCE_HALF_DURATION = 300;

    // Handler message types
    private static final int MSG_COUNTDOWN_TICK = 1110;
    /**
     * Message codes handled by uiHandler on the main looper. Only the countdown tick is posted on
     * a timer here. The rest come from BLE callbacks, server replies and verification, and some
     * codes are never posted inside this class at all.
     */
    private static final int MSG_START_WORK = 0x60001;
    private static final int MSG_START_VACUO = 0x60002;
    private static final int MSG_START_WATER = 0x60003;
    private static final int MSG_STOP_WATER = 0x60004;
    private static final int MSG_UPDATE_TEMPERATURE = 0x60005;
    private static final int MSG_GET_DEVICE_LAUNCH_INFO = 0x60009;
    private static final int MSG_STOP_WORK = 0x60010;
    private static final int MSG_ORDER_VERIFIED = 0x60012;
    private static final int MSG_RECONNECT_DEVICE = 0x60013;
    private static final int MSG_BACK = 0x60014;
    private static final int MSG_START_LOCATION = 0x60022;
    private static final int MSG_PAUSE_WORK = 2457;
    private static final int MSG_START_MAINTENANCE = 0x80066;
    private static final int MSG_SHOW_MAINTENANCE_MAIN = 0x80007;
    private static final int MSG_SHOW_MAINTENANCE_PROMPT = 0x80008;

    // ==================== Static Fields ====================

    public static DjmD1PhyFragment instance;

    // ==================== Instance Fields ====================
    private TextView exitOrderText;
    private TextView quantumButton;
    private TextView cleanseButton;
    private TextView rfButton;
    private ImageView deviceImage;
    private RelativeLayout vacuumLayout;
    private DjmCwwHeartImage heartImage;
    private DjmMainD1CircleSeekBar vacuumSeekBar;
    private TextView vacuumValueText;
    private TextView flowValueText;
    private ImageView flowSubButton;
    private ImageView flowAddButton;
    private TextView energyValueText;
    private ImageView energySubButton;
    private ImageView energyAddButton;
    private ImageButton startButton;
    private ImageView waterImage;
    /**
     * Created by startTimer and shut down in onDestroy. It only posts MSG_COUNTDOWN_TICK; all the
     * work for a tick happens in uiHandler.
     */
    private ScheduledExecutorService scheduler; // 倒计时控制
    /**
     * Every sendCommand call is queued here, so commands reach writeBytesToDevice one at a time in
     * call order. onDestroy hands it to BleClient.closeOn and then shuts it down. After that,
     * further sendCommand calls are rejected and the rejection is only logged.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor(); // 指令按顺序写入

    private RelativeLayout temperatureLayout;
    private ImageView temperatureImage;
    private TextView temperatureText;
    private TextView orderTimeText;
    private RelativeLayout vacuumCoverBg;
    private RelativeLayout rmCoverBg;
    private RelativeLayout emsCoverLayout;
    private RelativeLayout rmCoverLayout;
    private RelativeLayout maintenanceLayout;
    private RelativeLayout maintenanceClickLayout;
    private TextView maintenanceText;

    /**
     * Built on first use and then kept, so later calls only re-show the same dialog with its
     * confirm listener already attached.
     */
    private ConfirmDialog2 confirmDialog = null;
    private ConfirmDialog2.Builder confirmDialogBuilder = null;

    private ConstraintLayout maintenanceOutsideLayout;
    private RelativeLayout maintenanceEnterLayout;
    private RelativeLayout maintenanceStartLayout;
    private TextView maintenanceReturnText;
    private TextView maintenanceTipText;
    private TextView maintenanceTimeText;

    /**
     * A non-null value means the tutorial is the topmost overlay. MSG_BACK closes it before it
     * looks at the in-progress or main maintenance popups.
     */
    private PopupWindow tutorialPopup = null;
    private ConstraintLayout tutorialOutsideLayout;
    private TextView tutorialReturnText;
    private WebView tutorialWebView;

    /**
     * In-progress maintenance popup. Its child views below are bound each time it is built, and
     * these are the views the countdown tick updates.
     */
    private PopupWindow ingPopup = null;
    private ConstraintLayout ingOutsideLayout;
    private TextView ingReturnText;
    private ImageView ingIcon;
    private ImageView startIconPop;
    private TextView ingTimeText;
    private SeekBar ingSeekBar;
    private TextView ingTipText;
    private TextView ingTipText2;
    private TextView ingOverText;

    // 剩余时间
    public int remainingSeconds;

    // 蓝牙连接
    public BleClient bleClient;

    // 操作记录
    public DjmOperationRecord operationRecord;

    /**
     * Maintenance countdown state. remainingDuration is reset to totalDuration when maintenance
     * starts and drops by one each tick. halfDuration marks the tick where the mode switches. A
     * server duration replaces totalDuration, and halfDuration follows it with truncation, so 601
     * gives 300.
     */
    public int totalDuration = MAINTENANCE_TOTAL_DURATION;
    public int halfDuration = MAINTENANCE_HALF_DURATION;
    public int remainingDuration = MAINTENANCE_TOTAL_DURATION;

    // Web URL
    public String tutorialUrl = "http://upkeep.vendor.example/?page=1";

    // 维护次数
    public String maintenanceCount = "10";

    // 功能标志位
    private boolean maintenanceRunning = false;
    /**
     * Both flags come from the launch-info reply: cleanFlag from isClean and lieFlag from isLie.
     * Only when both are true, and no session time is left, does the start button refuse and ask
     * for maintenance first.
     */
    private boolean cleanFlag = false;
    private boolean lieFlag = false;

    /**
     * Counts session countdown ticks over the fragment's whole life and is never reset. The
     * every-20-tick record save follows this counter, not elapsedTime.
     */
    private int typeTimeCounter = 0;
    private boolean workRunning = false;
    /**
     * True when the stored device code is exactly "X05". It swaps the vacuum panel for the device
     * image and enables the combined mode for consumable "2".
     */
    private boolean isDeviceX05 = false;
    /**
     * Set when an X05 order with consumable "2" is verified, which makes sendWorkCommand pick the
     * combined mode. It is cleared only when a session countdown reaches zero.
     */
    private boolean pendingRestart = false;
    private boolean isDeviceD1A = false;
    /**
     * Hex text, without the 55AA header, of a frame whose bytes have not all arrived yet.
     * onResponse joins it to the following notification.
     */
    String pendingFrame = "";
    /**
     * Shown and recorded only in RF mode, when MSG_UPDATE_TEMPERATURE is handled. From 40 upward
     * the warning icon and red text are used, so 39 shows normal and 40 shows the warning.
     */
    public int temperatureValue = 25;

    public String lastCommand = null;

    // 运行时间（秒）
    public int elapsedTime = 0;

    // 记录数据
    public ArrayList<Points> vacuoPoints = null;
    /**
     * Step series for the operation record; each point is elapsed seconds against a value. They
     * stay null until initViews or MSG_ORDER_VERIFIED allocate them, and the record methods use
     * them without a null check.
     */
    public ArrayList<Points> levelPoints = null;
    public ArrayList<Points> pressurePoints = null;
    public ArrayList<Points> modePoints = null;
    public ArrayList<Points> temperaturePoints = null;

    // 治疗参数
    private int therapyMode = 0;       // 0=未选择, 1=Quantum, 2=清洁消毒, 3=RF
    private int vacuoLevel = 0;        // 吸力等级 0-10
    private int pressureLevel = 10;    // 压力等级，最小10
    private int intensityLevel = 1;    // 强度等级 1-4

    /**
     * Timer ticks, BLE callbacks and server replies all send their state changes through this
     * main-looper Handler, so the views they change are only touched on the main thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            // One tick per second. The session countdown and the maintenance countdown are checked
            // independently in the same tick. MSG_START_WORK and MSG_START_MAINTENANCE each refuse
            // to start while the other is running.
            if (msgWhat == MSG_COUNTDOWN_TICK) {
                if (workRunning) {
                    if (remainingSeconds > 0) {
                        // 每3秒播放一次提示音
                        if (elapsedTime % 3 == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // elapsedTime counts up while remainingSeconds counts down. A session that
                        // starts with 900 seconds and runs without pause ends on its 900th tick,
                        // with elapsedTime at 900.
                        elapsedTime++;
                        remainingSeconds--;
                        tickRemainingTime();
                    }

                    // 倒计时结束
                    if (remainingSeconds <= 0 && workRunning) {
                        stopWork();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        fetchDeviceLaunchInfo();
                        pendingRestart = false;
                        emsCoverLayout.setVisibility(View.GONE);
                        rmCoverLayout.setVisibility(View.GONE);
                    }
                }
                if (maintenanceRunning) {
                    // Countdown finished: the stop command is queued and the popup switches to its
                    // finished state. The null checks cover the case where the popup views were
                    // never bound because building the popup failed.
                    if (remainingDuration <= 0) {
                        maintenanceRunning = false;
                        sendCommand(Command.CMD_STOP);
                        try {
                            //保养结束
                            if (ingIcon != null) {
                                ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                ingIcon.setVisibility(View.VISIBLE);
                            }
                            if (startIconPop != null) {
                                startIconPop.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                startIconPop.setVisibility(View.GONE);
                            }
                            if (ingTipText != null) {
                                ingTipText.setText(getString(R.string.maintained_tips));
                            }
                            if (ingTipText2 != null) {
                                ingTipText2.setVisibility(View.GONE);
                            }
                            if (ingOverText != null) {
                                ingOverText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 保养开始时和保养进行到一半时切换模式
                        if (remainingDuration == totalDuration) {
                            sendCommand(Command.CMD_MODE_CLEANSE);
                            bleClient.writeData(CommandBytes.buildSetLevelFrame(100));
                            sendCommand(Command.CMD_LEVEL_4);
                        } else if (remainingDuration == halfDuration) {
                            sendCommand(Command.CMD_MODE_QUANTUM);
                            bleClient.writeData(CommandBytes.buildSetLevelFrame(100));
                            sendCommand(Command.CMD_LEVEL_4);
                        }

                        // Decrementing after the comparisons means each value, totalDuration
                        // included, is compared exactly once. The progress display then shows the
                        // new value.
                        remainingDuration--;
                        updateMaintenanceProgress();
                    }
                }

            } else if (msgWhat == MSG_START_WORK) {
                // 运行/启动
                //未开启保养,并且未开始工作
                if (!maintenanceRunning && !workRunning) {
                    // Both flags were checked, so a repeated message cannot start a second
                    // recording. startWork records the opening points, and then the mode, pressure
                    // and level commands are queued in that order.
                    startWork();
                    sendWorkCommand();
                    sendPressureCommand();
                    sendLevelCommand();
                }
            } else if (msgWhat == MSG_START_VACUO) {
                //未开始工作时启动并发送吸力指令
                if (!workRunning) {
                    // Only workRunning is checked here, not maintenanceRunning. startWork is
                    // followed by the vacuo command alone.
                    startWork();
                    sendVacuoCommand();
                }
            } else if (msgWhat == MSG_START_WATER) {
                // 启动水流动画
                if (therapyMode != 3) {
                    // Outside RF mode, a running session is stopped first, and then the water
                    // animation and the alert sound start. In RF mode the whole message is
                    // ignored.
                    if (workRunning){
                        stopWork();
                    }

                    startWaterAnimation();
                    try {
                        BaseApplication.soundPool.play(BaseApplication.alertSoundId, 1, 1, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msgWhat == MSG_STOP_WATER) {
                // 停止水流动画
                showBottleIdle();
            } else if (msgWhat == MSG_UPDATE_TEMPERATURE) {
                // 更新RF模式温度显示
                if (therapyMode == 3) {
                    // The value comes from temperatureValue, which has to be set before this
                    // message is posted. The text is the number plus the Celsius sign, so 38
                    // becomes "38℃".
                    String displayText = temperatureValue + "℃";
                    temperatureText.setText(displayText);
                    if (temperatureValue >= 40) {
                        temperatureImage.setImageResource(R.drawable.z1_temperature_warning);
                        temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));
                    } else {
                        temperatureImage.setImageResource(R.drawable.z1_temperature_nor);
                        temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
                    }

                    // 记录温度点
                    if (workRunning) {
                        // Repeated identical readings in the same second add nothing; a changed
                        // reading adds two points at the current time.
                        recordTemperaturePoint();
                    }
                }
            } else if (msgWhat == MSG_GET_DEVICE_LAUNCH_INFO) {
                // 连接后获取设备启动信息
                fetchDeviceLaunchInfo();

            } else if (msgWhat == MSG_STOP_WORK) {
                // 停止工作
                stopWork();
                // Outside RF mode, a stop also hides the maintenance entry and prompt and clears
                // maintenanceRunning locally. No command is queued here beyond the two that
                // stopWork already queues.
                if (therapyMode != 3) {
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceText.setVisibility(View.GONE);
                    if (maintenanceRunning) {
                        maintenanceRunning = false;
                        try {
                            if (startIconPop != null) {
                                startIconPop.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msgWhat == MSG_ORDER_VERIFIED) {
                // The stored remaining_time must be a decimal integer string, such as the "900"
                // that onVerified(0) writes, because it is parsed below without a fallback.
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                // Setting record_isupload to "false" makes startWork create and upload a new
                // record the next time work starts.
                PrefsHelper.putString("record_isupload", "false");

                //选择治疗模式
                try {
                    // The consumable code picks the starting mode. Empty, "1" or any unknown code
                    // gives Quantum with the RF side covered; "3" gives RF; "5" gives Quantum with
                    // no covers. "2" gives the combined mode plus pendingRestart on X05, and
                    // Quantum on other devices.
                    String consumableNumber = PrefsHelper.getString2("consumable_number_handle");
                    if (TextUtils.isEmpty(consumableNumber)) {
                        selectQuantumMode();
                    } else if ("1".equals(consumableNumber)) {
                        selectQuantumMode();
                    } else if ("3".equals(consumableNumber)) {
                        selectRfMode();
                    }else if ("5".equals(consumableNumber)) {
                        selectQuantumModeNoCover();
                    } else if ("2".equals(consumableNumber)) {
                        if (isDeviceX05) {
                            selectResumedMode();
                            pendingRestart = true;
                        } else {
                            selectQuantumMode();
                        }
                    } else {
                        selectQuantumMode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each verified order starts a fresh record and empty series, with elapsedTime
                // back at zero. This replaces whatever initViews or an earlier order left behind.
                operationRecord = new DjmOperationRecord();
                elapsedTime = 0;
                vacuoPoints = new ArrayList<Points>();
                levelPoints = new ArrayList<Points>();
                pressurePoints = new ArrayList<Points>();
                modePoints = new ArrayList<Points>();
                temperaturePoints = new ArrayList<Points>();
            } else if (msgWhat == MSG_RECONNECT_DEVICE) {
                // Restarts scanning, the same as the timeout dialog's reconnect does.
                onConnect2();

            } else if (msgWhat == MSG_BACK) { // 返回
                // Back closes the topmost layer first: the tutorial, then the in-progress popup
                // after confirmation, then the maintenance popup. Only when none of them is open
                // does it stop work and try to leave the screen.
                try {
                    // 先关闭教程WebView
                    if (tutorialPopup != null) {
                        if (tutorialPopup.isShowing()) {
                        }
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    } else if (ingPopup != null) {
                        // Leaving the in-progress popup needs confirmation. Confirming stops
                        // maintenance and queues the stop command before the popup is dismissed.
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                        ConfirmDialog sDialog = builder.create();

                        builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                maintenanceRunning = false;
                                sendCommand(Command.CMD_STOP);
                                try {
                                    //保养结束
                                    if (ingIcon != null) {
                                        ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                        ingIcon.setVisibility(View.VISIBLE);
                                    }
                                    if (startIconPop != null) {
                                        startIconPop.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                        startIconPop.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sDialog.dismiss();

                                if (ingPopup.isShowing()) {
                                    ingPopup.dismiss();
                                    ingPopup = null;
                                }
                            }
                        });
                        sDialog.show();
                    } else if (maintenancePopup != null) {
                        if (maintenancePopup.isShowing()) {
                        }
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    } else {
                        // 停止工作
                        stopWork();
                        //弹出确认对话框
                        if (instance != null) {
                            // With session time still left, the exit tip is shown and the return
                            // skips finish. With no time left, or with no instance, the activity
                            // finishes.
                            if (remainingSeconds > 0) {
                                ExitTipDialog.showExitTip(getActivity());
                                return;
                            }
                        }
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgWhat == MSG_START_LOCATION) {
                PrefsHelper.getString2("software_version");
                // Starts location reporting, using the host activity.
                LocationReporter.startLocation(getActivity());
            } else if (msgWhat == MSG_PAUSE_WORK) {
                stopWork();
            } else if (msgWhat == MSG_START_MAINTENANCE) {
                // Starts only when neither a session nor maintenance is running. remainingDuration
                // is reset here so that the first tick takes the totalDuration branch and sends
                // the cleanse mode.
                if (!workRunning && !maintenanceRunning) {
                    //重置保养时间
                    remainingDuration = totalDuration;
                    updateMaintenanceProgress();
                    sendCommand(Command.CMD_START);
                    maintenanceRunning = true;
                    // 保养进行中弹窗
                    showMaintenanceIngPopup();
                    // The popup must already be built when these lines run, because building it
                    // binds ingIcon, startIconPop and the tip views that are switched to the
                    // running state here.
                    try {
                        //保养进行中
                        if (ingIcon != null) {
                            ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            ingIcon.setVisibility(View.GONE);
                        }
                        if (startIconPop != null) {
                            startIconPop.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            startIconPop.setVisibility(View.VISIBLE);
                        }
                        if (ingTipText != null) {
                            ingTipText.setText(getString(R.string.Under_maintenance));
                        }
                        if (ingTipText2 != null) {
                            ingTipText2.setVisibility(View.VISIBLE);
                        }
                        if (ingOverText != null) {
                            ingOverText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msgWhat == MSG_SHOW_MAINTENANCE_MAIN) {
                //显示保养界面
                maintenanceLayout.setVisibility(View.VISIBLE);
                maintenanceText.setVisibility(View.GONE);
            } else if (msgWhat == MSG_SHOW_MAINTENANCE_PROMPT) {
                // The prompt is text01 + maintenanceCount + text02, so with a count of "10" the
                // number sits between the two resource strings. maintenanceCount is read when the
                // message is handled, not when it is posted.
                String text01 = getString(R.string.djm_x03_maintenance_text_02);
                String text02 = getString(R.string.djm_x03_maintenance_text_03);
                String tipText = text01 + maintenanceCount + text02;
                //不显示保养界面
                maintenanceLayout.setVisibility(View.GONE);
                maintenanceText.setText(tipText);
                maintenanceText.setVisibility(View.VISIBLE);
            }

        }
    };

    // ==================== Command Methods ====================

    /**
     * 发送调节吸力指令
     */
    private void sendVacuoCommand() {
        try {
            // The level becomes upper-case hex padded to two digits, so 7 gives "07" and 10 gives
            // "0A". It is appended to the fixed prefix, and CommandBuilder.build turns the result
            // into the string that is queued.
            String levelHex = Integer.toHexString(vacuoLevel).toUpperCase();
            if (levelHex.length() == 1) levelHex = "0" + levelHex;
            String command = "06 00 11 31 02 05" + levelHex;
            sendCommand(CommandBuilder.build(command));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录压力数据点
     */
    private void recordPressurePoint() {
        // Keeps the series as steps. If the value changed, a point with the previous value is
        // added at the current time first, then a point with the new value. An unchanged value at
        // the same time adds nothing, while an unchanged value at a later time adds one more
        // point. For example, with last point (5, 10) and pressure 15 at 12 s, the method adds
        // (12, 10) and then (12, 15). An empty list just gets the current point.
        if (pressurePoints.size() >= 1) {
            if (pressureLevel != pressurePoints.get(pressurePoints.size() - 1).getY()) {
                if (pressurePoints.size() >= 1) {
                    Points entry = new Points();
                    entry.setX(elapsedTime);
                    entry.setY(pressurePoints.get(pressurePoints.size() - 1).getY());
                    pressurePoints.add(entry);
                }
            } else if (elapsedTime == pressurePoints.get(pressurePoints.size() - 1).getX()) {
                return;
            }
        }
        Points entry = new Points();
        entry.setX(elapsedTime);
        entry.setY(pressureLevel);
        pressurePoints.add(entry);
    }

    /**
     * Only levels 1 to 4 map to a command, and any other value queues nothing. The flow buttons
     * clamp intensityLevel to that range.
     */
    private void sendLevelCommand() {
        try {
            switch (intensityLevel) {
                case 1:
                    sendCommand(Command.CMD_LEVEL_1);
                    break;
                case 2:
                    sendCommand(Command.CMD_LEVEL_2);
                    break;
                case 3:
                    sendCommand(Command.CMD_LEVEL_3);
                    break;
                case 4:
                    sendCommand(Command.CMD_LEVEL_4);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前模式发送模式指令
     */
    private void sendWorkCommand() {
        // The X05 combined mode takes priority while pendingRestart is set. Otherwise mode 2 sends
        // cleanse, and every other mode, including 0 and RF, sends quantum.
        try {
            if (isDeviceX05 && pendingRestart) {
                sendCommand(Command.CMD_MODE_COMBINED);
            } else if (therapyMode == 2) {
                sendCommand(Command.CMD_MODE_CLEANSE);
            } else {
                sendCommand(Command.CMD_MODE_QUANTUM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送压力指令
     */
    private void sendPressureCommand() {
        try {
            // Maps pressure to a device index in steps of 5, using integer division and starting
            // at 2 for pressure 10. So 10 gives 2 ("02"), 23 gives 4 ("04") and 60 gives 12
            // ("0C"). The seek-bar handler keeps pressure at 10 or above, so the index never drops
            // below 2.
            int pressureIndex = (pressureLevel - 10) / 5 + 2;
            String pressureHex = Integer.toHexString(pressureIndex).toUpperCase();
            if (pressureHex.length() == 1) pressureHex = "0" + pressureHex;
            String pressureCmd = "06 00 0C 31 02 06" + pressureHex;
            sendCommand(CommandBuilder.build(pressureCmd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLevelText() {
        // The flow value text shows intensityLevel, the 1–4 level that sendLevelCommand sends.
        flowValueText.setText(String.valueOf(intensityLevel));
    }

    /**
     * 刷新所有模式按钮的背景状态
     */
    private void refreshModeButtons() {
        //先重置所有按钮背景
        quantumButton.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_quantum_sel);
        // All three buttons are first reset to their unselected backgrounds, so only the current
        // mode ends up highlighted. The covers, the bottle and the temperature area then follow
        // the mode. Mode 0 covers both areas; modes 1 and 2 uncover the vacuum side but keep the
        // RF side covered; mode 3 does the reverse and shows the temperature. A mode outside 0–3
        // gets only the reset.
        cleanseButton.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_cleanse_sel);
        rfButton.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_rf_sel);

        switch (therapyMode) {
            case 0: //初始化都显示
                vacuumCoverBg.setVisibility(View.VISIBLE);
                rmCoverBg.setVisibility(View.VISIBLE);
                //水瓶显示
                waterImage.setVisibility(View.VISIBLE);
                //温度区域不显示
                temperatureLayout.setVisibility(View.GONE);
                break;
            case 1: // Quantum
                quantumButton.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_quantum_pre);
                vacuumCoverBg.setVisibility(View.GONE);
                rmCoverBg.setVisibility(View.VISIBLE);
                //水瓶显示
                waterImage.setVisibility(View.VISIBLE);
                //温度区域不显示
                temperatureLayout.setVisibility(View.GONE);
                break;
            case 2: // 清洁消毒
                cleanseButton.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_cleanse_pre);
                vacuumCoverBg.setVisibility(View.GONE);
                rmCoverBg.setVisibility(View.VISIBLE);
                //水瓶显示
                waterImage.setVisibility(View.VISIBLE);
                //温度区域不显示
                temperatureLayout.setVisibility(View.GONE);
                break;
            case 3: // RF
                rfButton.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_rf_pre);
                vacuumCoverBg.setVisibility(View.VISIBLE);
                rmCoverBg.setVisibility(View.GONE);
                //水瓶不显示
                waterImage.setVisibility(View.GONE);
                //温度区域显示
                temperatureLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    // ==================== Mode Selection ====================


    /**
     * 选择 Quantum 模式
     */
    private void selectQuantumMode() {
        // Quantum needs both the mode and the apply command, queued in that order, and the RF-side
        // cover stays visible. refreshModeButtons reads therapyMode, so it must run after the mode
        // is set.
        therapyMode = 1;
        sendCommand(Command.CMD_MODE_QUANTUM);
        sendCommand(Command.CMD_MODE_APPLY);
        emsCoverLayout.setVisibility(View.GONE);
        rmCoverLayout.setVisibility(View.VISIBLE);
        refreshModeButtons();
    }

    private void selectQuantumModeNoCover() {
        // Sends the same commands as selectQuantumMode, but hides both cover layouts.
        therapyMode = 1;
        sendCommand(Command.CMD_MODE_QUANTUM);
        sendCommand(Command.CMD_MODE_APPLY);
        emsCoverLayout.setVisibility(View.GONE);
        rmCoverLayout.setVisibility(View.GONE);
        refreshModeButtons();
    }

    private void selectResumedMode() {
        // Sends the combined mode with apply, yet records therapyMode as 1. The two cover
        // backgrounds are re-shown after refreshModeButtons, because that call hides the vacuum
        // cover for mode 1; swapping the order would leave it hidden.
        therapyMode = 1;
        sendCommand(Command.CMD_MODE_COMBINED);
        sendCommand(Command.CMD_MODE_APPLY);
        emsCoverLayout.setVisibility(View.VISIBLE);
        rmCoverLayout.setVisibility(View.VISIBLE);
        refreshModeButtons();
        vacuumCoverBg.setVisibility(View.VISIBLE);
        rmCoverBg.setVisibility(View.VISIBLE);
    }

    /**
     * 选择 RF 模式，发射频指令
     */
    private void selectRfMode() {
        // RF queues only its mode command, with no apply. The other-side cover is shown and the RF
        // cover is hidden.
        therapyMode = 3;
        sendCommand(Command.CMD_MODE_RF);

        emsCoverLayout.setVisibility(View.VISIBLE);
        rmCoverLayout.setVisibility(View.GONE);
        refreshModeButtons();
    }

    // ==================== UI Update ====================



    /**
     * 更新吸力显示值
     */
    private void updateVacuoText() {
        // Shows vacuoLevel, in the range 0–10, on the energy text.
        energyValueText.setText(String.valueOf(vacuoLevel));
    }

    // ==================== Popup Dialogs ====================

    // 保养界面popup
    private PopupWindow maintenancePopup = null;

    /**
     * 显示保养界面弹窗
     */
    private void showMaintenancePopup() {
        try {
            // Builds a fresh full-screen popup on each call, dismissing any one still showing
            // first. The outside layer gets an empty listener so taps do not reach the screen
            // beneath.
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_main, null);
            if (maintenancePopup != null && maintenancePopup.isShowing()) {
                maintenancePopup.dismiss();
                maintenancePopup = null;
            }
            maintenancePopup = new PopupWindow(getActivity());
            maintenancePopup.setContentView(popupView);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            maintenancePopup.setBackgroundDrawable(cd);

            // 子部件绑定
            maintenanceOutsideLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_outside);
            maintenanceEnterLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_enter);
            maintenanceStartLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_start);
            maintenanceReturnText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_return_tv);
            maintenanceTipText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_tv);
            maintenanceTimeText = popupView.findViewById(R.id.tv_maintenance_total_time);
            // The estimated time is totalDuration in whole minutes, so both 600 and 630 show 10.
            int totalMinutes = totalDuration / 60;
            String tips01 = getString(R.string.djm_x03_maintenance_tips_Estimated_time);
            String totalMinutesText = String.valueOf(totalMinutes);
            String tips02 = getString(R.string.djm_x03_maintenance_tips_Estimated_time02);
            String text = tips01 + totalMinutesText + tips02;
            maintenanceTimeText.setText(text);

            // 点击区域功能（防止触摸穿透）
            maintenanceOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            maintenanceEnterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTutorialPopup();
                }
            });
            maintenanceStartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start only asks for confirmation and then dismisses this popup. Maintenance
                    // actually begins only after the confirm dialog's save request succeeds.
                    showConfirmDialog();
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            maintenanceReturnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            // The tip text closes the popup, just as the return text does.
            maintenanceTipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });

            maintenancePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            maintenancePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT size with a transparent background makes the popup cover the whole
            // screen.
            maintenancePopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保养进行中界面popup
    private void showMaintenanceIngPopup() {
        try {
            // Rebuilt each time maintenance starts. It rebinds the ing* fields that the countdown
            // tick and updateMaintenanceProgress write to. Those fields are not cleared on
            // dismiss, so later ticks keep updating the last views bound.
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_ing, null);
            if (ingPopup != null && ingPopup.isShowing()) {
                ingPopup.dismiss();
                ingPopup = null;
            }
            ingPopup = new PopupWindow(getActivity());
            ingPopup.setContentView(popupView);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            ingPopup.setBackgroundDrawable(cd);

            ingOutsideLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_main_outside);
            ingReturnText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_return_tv);
            ingIcon = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_iv_icon);
            startIconPop = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_start_iv_icon);
            ingTimeText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_time);
            ingSeekBar = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_sb_time);
            ingTipText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips);
            ingTipText2 = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips02);
            ingOverText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_over);

            // The seek bar here only displays progress.
            ingSeekBar.setClickable(false);

            // 点击区域功能（防止触摸穿透）
            ingOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Leaving requires confirmation. Confirming stops maintenance, queues the stop command
            // and shows the finished icon before the popup is dismissed.
            ingReturnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                    ConfirmDialog sDialog = builder.create();

                    builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            maintenanceRunning = false;
                            sendCommand(Command.CMD_STOP);
                            try {
                                //保养结束
                                if (ingIcon != null) {
                                    ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    ingIcon.setVisibility(View.VISIBLE);
                                }
                                if (startIconPop != null) {
                                    startIconPop.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    startIconPop.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sDialog.dismiss();

                            if (ingPopup != null && ingPopup.isShowing()) {
                                ingPopup.dismiss();
                                ingPopup = null;
                            }
                        }
                    });
                    sDialog.show();
                }
            });

            // Toggles maintenance without resetting the countdown. Pausing queues stop; resuming
            // queues start, but only when connected. A resume continues from the seconds still
            // left, so mode switches already passed are not sent again. When disconnected, the
            // button shows the connecting toast while a scan runs, and the timeout dialog
            // otherwise.
            startIconPop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (maintenanceRunning) {
                            maintenanceRunning = false;
                            sendCommand(Command.CMD_STOP);
                            startIconPop.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                        } else {
                            if (bleClient.isConnected()) {
                                maintenanceRunning = true;
                                sendCommand(Command.CMD_START);
                                startIconPop.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            } else {
                                if (getActivity() != null) {
                                    if (bleClient.isScanning()) {
                                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                                    } else {
                                        TimeoutDialog.showTimeoutDialog(getActivity());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The finished text closes the popup.
            ingOverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ingPopup != null && ingPopup.isShowing()) {
                        ingPopup.dismiss();
                        ingPopup = null;
                    }
                }
            });

            ingPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            ingPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            ingPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 教程界面popup
    private void showTutorialPopup() {
        try {
            // Rebuilt on each call. JavaScript, zoom controls and a wide viewport are turned on,
            // and the initial scale is set to 25 both before and after loadUrl. The page loaded is
            // tutorialUrl, which fetchDeviceLaunchInfo may have replaced.
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_tutorial, null);
            if (tutorialPopup != null && tutorialPopup.isShowing()) {
                tutorialPopup.dismiss();
                tutorialPopup = null;
            }
            tutorialPopup = new PopupWindow(getActivity());
            tutorialPopup.setContentView(popupView);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            tutorialPopup.setBackgroundDrawable(cd);

            tutorialOutsideLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_main_outside);
            tutorialReturnText = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_return_tv);
            tutorialWebView = popupView.findViewById(R.id.webView);
            WebSettings settings = tutorialWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            tutorialWebView.setInitialScale(25);
            tutorialWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                    return true;
                }
            });
            tutorialWebView.loadUrl(tutorialUrl);
            tutorialWebView.setInitialScale(25);
            // 点击区域功能（防止触摸穿透）
            tutorialOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tutorialReturnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any page load before dismissing, and clears the reference so MSG_BACK
                    // no longer treats the tutorial as open.
                    tutorialWebView.stopLoading();
                    if (tutorialPopup != null && tutorialPopup.isShowing()) {
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    }
                }
            });

            tutorialPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tutorialPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            tutorialPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 确认开始弹窗
    private void showConfirmDialog() {
        try {
            // Confirming sends the save request. Maintenance itself starts only when that request
            // reports success.
            if (confirmDialog != null) {
                if (!confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            } else {
                confirmDialogBuilder = new ConfirmDialog2.Builder(getActivity());
                confirmDialog = confirmDialogBuilder.create();

                confirmDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveDeviceLaunchInfo();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Countdown Timer ====================

    /**
     * 启动倒计时循环
     * 每秒发送一次倒计时消息
     */
    private void startTimer() {
        // Ticks start one second after this call and repeat every second for the fragment's whole
        // life, whether or not work or maintenance is running; uiHandler decides what each tick
        // does. Each run only posts a message, so no view is touched on the pool thread.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    // ==================== Work State Management ====================

    /**
     * 播放工作状态下的水瓶动画
     */
    private void startWaterAnimation() {
        // The cast needs the resource to be an animation list. The animation is started after it
        // is set on the image.
        AnimationDrawable waterAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        waterImage.setImageDrawable(waterAnim);
        waterAnim.start();
    }



    /**
     * 启动工作状态
     * 更新UI状态并记录运行数据
     */
    private void startWork() {
        // 更新工作按钮背景
        startButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_pre);
        // 启动心率动画
        heartImage.startAnimation();
        // 标记工作状态
        workRunning = true;
        // 记录档位数据
        recordLevelPoint();
        // 记录吸力数据
        recordVacuoPoint();
        // 记录模式数据
        recordModePoint();
        // 记录温度数据
        recordTemperaturePoint();
        // 记录压力数据
        recordPressurePoint();

        //++工作开始时保存记录

        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {

            // Before this point startWork took a point in every series at the current elapsed
            // time. It builds a new record only when record_isupload is "false", filling it from
            // stored preferences and the serialized series; an empty operator name or unique
            // number is replaced by "0".
            String recordUserName = PrefsHelper.getString2("djm_emp_name");
            String recordUniqueNumber = PrefsHelper.getString2("djm_uniquenumber");

            if (TextUtils.isEmpty(recordUserName)) {
                recordUserName = "0";
            }
            if (TextUtils.isEmpty(recordUniqueNumber)) {
                recordUniqueNumber = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(recordUserName);
            operationRecord.setOpid(recordUniqueNumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            // Date stores the start as epoch milliseconds in a string. Time holds elapsedTime,
            // which is 0 on the first start of an order.
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setLevel(String.valueOf(intensityLevel));
            operationRecord.setProject(String.valueOf(therapyMode));
            operationRecord.setVacuo(String.valueOf(vacuoLevel));
            operationRecord.setMode(new Gson().toJson(levelPoints));
            operationRecord.setLocation(new Gson().toJson(vacuoPoints));
            operationRecord.setProgram(new Gson().toJson(modePoints));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            operationRecord.setPressureRecord(new Gson().toJson(pressurePoints));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            // 保存记录
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            // Marking the record as uploaded makes later starts in the same order skip creation.
            // stopWork and the periodic save then update the record instead.
            PrefsHelper.putString("record_isupload", "true");

        }

        //--工作开始时保存记录
    }

    /**
     * 瓶子恢复空闲状态
     */
    private void showBottleIdle() {
        // Puts the idle bottle image back in place of any water animation.
        Drawable idleDrawable = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        waterImage.setImageDrawable(idleDrawable);
    }


    /*
     * 停止工作
     * 更新UI，保存运行记录并发送停止指令
     */
    private void stopWork() {
        // 更新工作按钮背景
        startButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_sel);
        // 停止心率动画
        heartImage.stopAnimation();
        // 标记工作状态
        workRunning = false;

        // stopWork also runs when nothing is working, for example on exit, disconnect and destroy.
        // Each call still adds closing points at the current time and queues both stop commands,
        // and it needs operationRecord and the series lists to be non-null.
        recordLevelPoint();
        recordVacuoPoint();
        recordModePoint();
        recordTemperaturePoint();
        recordPressurePoint();

        //++工作停止时保存记录
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        // The series are serialized in full again on every stop. The local record is updated only
        // if startWork created it, which record_isupload not being "false" shows.
        operationRecord.setTime(String.valueOf(elapsedTime));
        operationRecord.setMode(new Gson().toJson(levelPoints));
        operationRecord.setLocation(new Gson().toJson(vacuoPoints));
        operationRecord.setProgram(new Gson().toJson(modePoints));
        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        operationRecord.setPressureRecord(new Gson().toJson(pressurePoints));
        // 保存记录
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
        //--工作停止时保存记录
        sendCommand(Command.CMD_STOP);
        // Stop and stop-output are queued in that order, after the record has been saved.
        sendCommand(Command.CMD_STOP_OUTPUT);

    }

    // ==================== Utility Methods ====================

    /**
     * 更新保养剩余时间和进度条
     */
    private void updateMaintenanceProgress() {
        // The time text uses formatDurationMs on the seconds left. Progress is seconds passed over
        // the total, from MathUtil.divide with a scale of 2, times 100. With 600 in total and 450
        // left, 150 passed gives 0.25 and a progress of 25. At the start, passed is 0 and the
        // guard maps it to 0.
        try {
            if (ingTimeText != null) {
                ingTimeText.setText(DateFormatUtils.formatDurationMs(remainingDuration));
            }
            if (ingSeekBar != null) {
                int passed = totalDuration - remainingDuration;
                int progress = passed <= 0 ? 0 : (int) (MathUtil.divide(passed, totalDuration, 2) * 100.0);
                ingSeekBar.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新剩余时间显示
     */
    private void tickRemainingTime() {

        // Called only after a session tick has taken a second off. Every 20th call saves the local
        // record unless fewer than 20 seconds remain. For example, at call 40 with 15 seconds left
        // the save is skipped, and the stop at zero updates the record instead.
        LogUtil.infoDetail("TAG", "typeTime------" + typeTimeCounter);

        // 更新时间显示
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));

        typeTimeCounter++;
        if (typeTimeCounter % 20 == 0) {
            if (remainingSeconds < 20) {
                return;
            }
            //++ 更新本地记录
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setLevel(String.valueOf(intensityLevel));
            operationRecord.setProject(String.valueOf(therapyMode));
            operationRecord.setVacuo(String.valueOf(vacuoLevel));
            operationRecord.setMode(new Gson().toJson(levelPoints));
            operationRecord.setLocation(new Gson().toJson(vacuoPoints));
            operationRecord.setProgram(new Gson().toJson(modePoints));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            operationRecord.setPressureRecord(new Gson().toJson(pressurePoints));
            // 保存记录
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
            //-- 更新本地记录
        }
    }

    // ==================== BLE WriteData ====================

    /**
     * 向蓝牙设备写入数据
     * <p>
     * 写入前等待80ms。
     * 使用 synchronized 保证写入操作的线程安全。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytesToDevice(final byte[] data) {

        // Runs on the command executor thread. The 80 ms sleep comes before every write, so
        // consecutive queued commands are at least 80 ms apart; synchronized also serializes it
        // with any other caller. An interrupt is only logged and the write still goes ahead, while
        // a null bleClient drops the data.
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 运行记录用 ------------------------------开始------------------------------
     */

    /**
     * 记录档位数据点
     * 避免重复记录相同档位点，保持数据精简
     */
    private void recordLevelPoint() {
        if (levelPoints.size() >= 1) {
            if (intensityLevel != levelPoints.get(levelPoints.size() - 1).getY()) {
                if (levelPoints.size() >= 1) {
                    Points entry = new Points();
                    entry.setX(elapsedTime);
                    entry.setY(levelPoints.get(levelPoints.size() - 1).getY());
                    levelPoints.add(entry);
                }
            } else if (elapsedTime == levelPoints.get(levelPoints.size() - 1).getX()) {
                return;
            }
        }
        Points entry = new Points();
        entry.setX(elapsedTime);
        entry.setY(intensityLevel);
        levelPoints.add(entry);
    }

    /**
     * 记录模式点位数据，用于运行记录回传
     */
    private void recordModePoint() {
        if (modePoints.size() >= 1) {
            if (therapyMode != modePoints.get(modePoints.size() - 1).getY()) {
                if (modePoints.size() >= 1) {
                    Points entry = new Points();
                    entry.setX(elapsedTime);
                    entry.setY(modePoints.get(modePoints.size() - 1).getY());
                    modePoints.add(entry);
                }
            } else if (elapsedTime == modePoints.get(modePoints.size() - 1).getX()) {
                return;
            }
        }
        Points entry = new Points();
        entry.setX(elapsedTime);
        entry.setY(therapyMode);
        modePoints.add(entry);
    }

    /**
     * 记录吸力点位数据，用于运行记录回传
     */
    private void recordVacuoPoint() {
        if (vacuoPoints.size() >= 1) {
            if (vacuoLevel != vacuoPoints.get(vacuoPoints.size() - 1).getY()) {
                if (vacuoPoints.size() >= 1) {
                    Points entry = new Points();
                    entry.setX(elapsedTime);
                    entry.setY(vacuoPoints.get(vacuoPoints.size() - 1).getY());
                    vacuoPoints.add(entry);
                }
            } else if (elapsedTime == vacuoPoints.get(vacuoPoints.size() - 1).getX()) {
                return;
            }
        }
        Points entry = new Points();
        entry.setX(elapsedTime);
        entry.setY(vacuoLevel);
        vacuoPoints.add(entry);
    }

    /**
     * 记录温度数据点
     */
    private void recordTemperaturePoint() {
        if (temperaturePoints.size() >= 1) {
            if (temperatureValue != temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                if (temperaturePoints.size() >= 1) {
                    Points entry = new Points();
                    entry.setX(elapsedTime);
                    entry.setY(temperaturePoints.get(temperaturePoints.size() - 1).getY());
                    temperaturePoints.add(entry);
                }
            } else if (elapsedTime == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                return;
            }
        }
        Points entry = new Points();
        entry.setX(elapsedTime);
        entry.setY(temperatureValue);
        temperaturePoints.add(entry);
    }
    /**
     * 运行记录用 ------------------------------结束------------------------------
     */

    public void sendCommand(final String command) {

        // Returns at once. Stripping spaces and converting the hex happen on the executor thread,
        // so a malformed string fails there and the failure is not reported to the caller.
        try {
            commandExecutor.execute(new Runnable() {

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String writeData = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", writeData);
                    byte[] data = HexUtils.hexToBytes(writeData);
                    writeBytesToDevice(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // Must run after initData, because orderTimeText is bound there. The countdown starts at
        // 900 seconds when DeviceConfig.isFlagE is set and at 0 otherwise. The timer also starts
        // here, so ticks begin before any order is verified.
        super.initViews();
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 900;
        } else {
            remainingSeconds = 0;
        }

        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        // 启动倒计时计时器
        startTimer();

        // The record and the series must exist before lazyLoad connects, because a disconnect
        // triggers stopWork, which writes to them.
        operationRecord = new DjmOperationRecord();
        elapsedTime = 0;
        vacuoPoints = new ArrayList<Points>();
        levelPoints = new ArrayList<Points>();
        pressurePoints = new ArrayList<Points>();
        modePoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
    }

    // Listener registration
    @Override
    public void initListeners() {
        // RenewManager reports verification back through onVerified(Context).
        super.initListeners();
        // 注册验证回调
        RenewManager.getInstance().setListener(this);

        // 返回按钮（左上角）
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            // Follows the same exit rule as back, without the popup checks. Work is stopped first;
            // then the exit tip is shown while session time remains, and otherwise the activity
            // finishes.
            @Override
            public void onClick(View view) {

                // 停止工作并返回主页
                stopWork();
                // 退出时弹窗
                if (instance != null) {
                    if (remainingSeconds > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }


            }
        });

        // The four cover layers get empty click listeners, so taps on them are consumed and never
        // reach the controls underneath.
        vacuumCoverBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 遮罩层拦截点击
            }
        });

        rmCoverBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 遮罩层拦截点击
            }
        });

        emsCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 遮罩层拦截点击
            }
        });

        rmCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 遮罩层拦截点击
            }
        });


        // Quantum模式按钮 - 切换到Quantum模式
        quantumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode cannot change while work runs. The mode and apply commands are queued
                // only on an actual change, but the buttons are refreshed on every tap.
                if (workRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.stop_tip));
                } else {
                    // 如果当前不是Quantum模式，切换到该模式
                    if (therapyMode != 1) {
                        therapyMode = 1;
                        sendCommand(Command.CMD_MODE_QUANTUM);
                        sendCommand(Command.CMD_MODE_APPLY);
                    }
                    refreshModeButtons();
                }
            }
        });


        // 清洁消毒模式按钮
        cleanseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (workRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.stop_tip));
                } else {
                    if (therapyMode != 2) {
                        therapyMode = 2;
                        sendCommand(Command.CMD_MODE_CLEANSE);
                        sendCommand(Command.CMD_MODE_APPLY);
                    }
                    refreshModeButtons();
                }
            }
        });

        // RF模式按钮
        rfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (workRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.stop_tip));
                } else {
                    // RF sends only its mode command, the same as selectRfMode.
                    if (therapyMode != 3) {
                        therapyMode = 3;
                        sendCommand(Command.CMD_MODE_RF);
                    }
                    refreshModeButtons();
                }
            }
        });

        // 圆形进度条拖动监听
        vacuumSeekBar.setOnSeekBarChangeListener(new DjmMainD1CircleSeekBar.OnCircleSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(DjmMainD1CircleSeekBar seekBar, int progress) {
                LogUtil.infoDetail("onChangedaaaa", "onActionUp====");
                vacuumValueText.setText("" + seekBar.getCurrentProgress());
                if (progress != pressureLevel) {
                    pressureLevel = progress;
                    if (pressureLevel < 10) {
                        pressureLevel = 10;
                    }
                }

                if (workRunning) {
                    recordPressurePoint();
                }

                sendPressureCommand();
            }

            @Override
            public void onProgressChanged(DjmMainD1CircleSeekBar seekBar, int progress) {
                // While dragging, only the label follows the seek bar; nothing is sent.
                vacuumValueText.setText("" + seekBar.getCurrentProgress());
            }
        });

        // 流量减少按钮
        flowSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 减少档位等级
                intensityLevel--;
                // 最小值保护（1级）
                if (intensityLevel <= 1) {
                    intensityLevel = 1;
                }
                // 更新档位显示
                updateLevelText();

                // The level is clamped to 1 and recorded while working. The level command is
                // queued even at the limit, so a tap at 1 sends level 1 again.
                if (workRunning) {
                    recordLevelPoint(); // 记录档位数据
                }

                sendLevelCommand();


            }
        });

        // 流量增加按钮
        flowAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加档位等级
                intensityLevel++;
                // 最大值保护（4级）
                if (intensityLevel >= 4) {
                    intensityLevel = 4;
                }
                // 更新档位显示
                updateLevelText();
                // Clamped at 4; a tap at 4 sends level 4 again.
                if (workRunning) {
                    recordLevelPoint(); // 记录档位数据
                }
                sendLevelCommand();
            }
        });

        // 能量减少按钮
        energySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vacuo stays within 0–10, and at the lower limit the same vacuo command is sent
                // again.
                vacuoLevel--;
                if (vacuoLevel <= 0) {
                    vacuoLevel = 0;
                }
                updateVacuoText();
                if (workRunning) {
                    recordVacuoPoint();
                }

                sendVacuoCommand();

            }
        });

        // 能量增加按钮
        energyAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vacuoLevel++;
                // The upper bound of 10 becomes "0A" in sendVacuoCommand.
                if (vacuoLevel >= 10) {
                    vacuoLevel = 10;
                }
                updateVacuoText();

                if (workRunning) {
                    recordVacuoPoint();
                }
                sendVacuoCommand();
            }
        });

        // 启动/暂停开始工作按钮点击事件
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 检查蓝牙连接状态
                if (bleClient.isConnected()) {
                    // 已连接，切换到工作模式
                    if (workRunning) {
                        // 工作中，停止工作
                        stopWork();
                    } else {
                        // 检查剩余时间
                        if (remainingSeconds <= 0) {
                            // With no session time left, the button never starts work. It asks for
                            // maintenance when both server flags are set; otherwise, after the
                            // fast-click check, it calls initLibrary. Either way it returns here.
                            if (cleanFlag && lieFlag) {
                                ToastUtils.showToast(getActivity(), getString(R.string.Please_complete_the_maintenance_first));
                            } else {
                                if (ClickDebounce.isFastClick()) {
                                    return;
                                }
                                initLibrary(getActivity());
                            }
                            return;
                        }
                        // 检查是否已选择模式
                        if (therapyMode == 0) {
                            // A mode must be chosen first. The button itself only queues the start
                            // command, CMD_RF_START for RF and CMD_START otherwise. workRunning
                            // becomes true only when MSG_START_WORK or MSG_START_VACUO is later
                            // handled.
                            ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                            return;
                        } else if (therapyMode == 3) {
                            // RF模式特殊处理
                            sendCommand(Command.CMD_RF_START);
                        } else {
                            // 发送启动指令
                            sendCommand(Command.CMD_START);
                        }
                    }
                } else {
                    // 蓝牙未连接
                    if (getActivity() != null) {
                        // When disconnected, a toast is shown while a scan is in progress;
                        // otherwise the timeout dialog appears, and its reconnect calls
                        // onConnect2.
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });

        // 保养按钮点击事件
        maintenanceClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Maintenance is offered only when no session is running and no session time is
                // left.
                if (workRunning || remainingSeconds > 0) {
                    ToastUtils.showToast(getActivity(),
                            getString(R.string.djm_x03_Please_complete_this_physical_therapy_first_before_proceeding_with_maintenance));
                } else {
                    showMaintenancePopup();
                }

            }
        });

    }

    // 初始化控件
    @Override
    public void initData() {
        super.initData();
        // The static instance and the device flags are set first. The flags compare the stored
        // device code exactly, so "X05" and "D1-A" must match, case included.
        instance = this;
        isDeviceX05 = "X05".equals(PrefsHelper.getString2("device_code"));
        isDeviceD1A = "D1-A".equals(PrefsHelper.getString2("device_code"));

        exitOrderText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_exit_order);
        quantumButton = (TextView) getRootView().findViewById(R.id.djm_d1_operation_btn_nurse);
        cleanseButton = (TextView) getRootView().findViewById(R.id.djm_d1_operation_btn_disinfect);
        rfButton = (TextView) getRootView().findViewById(R.id.djm_d1_operation_btn_rm);
        deviceImage = (ImageView) getRootView().findViewById(R.id.djm_main_d1_x05_iv_device_image);
        vacuumLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_d1_rl_vacuum);
        heartImage = (DjmCwwHeartImage) getRootView().findViewById(R.id.djm_main_d1_hImage);
        vacuumSeekBar = (DjmMainD1CircleSeekBar) getRootView().findViewById(R.id.djm_main_d1_vacuum_sb);
        vacuumValueText = (TextView) getRootView().findViewById(R.id.djm_main_d1_vacuum_tv);
        flowValueText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_flow_current_value);
        flowSubButton = (ImageView) getRootView().findViewById(R.id.djm_d1_operation_iv_flow_sub);
        flowAddButton = (ImageView) getRootView().findViewById(R.id.djm_d1_operation_iv_flow_add);
        energyValueText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_energy_current_value);
        energySubButton = (ImageView) getRootView().findViewById(R.id.djm_d1_operation_iv_energy_sub);
        energyAddButton = (ImageView) getRootView().findViewById(R.id.djm_d1_operation_iv_energy_add);
        startButton = (ImageButton) getRootView().findViewById(R.id.djm_main_d1_work_start_ib);
        waterImage = (ImageView) getRootView().findViewById(R.id.djm_main_d1_work_water_iv);
        temperatureLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_d1_operation_rl_temperature);
        temperatureImage = (ImageView) getRootView().findViewById(R.id.djm_d1_operation_iv_temperature);
        temperatureText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_temperature);
        orderTimeText = (TextView) getRootView().findViewById(R.id.djm_main_d1_orderTime_tv);
        vacuumCoverBg = (RelativeLayout) getRootView().findViewById(R.id.djm_d1_fragment_rl_vacuum_cover_bg);
        rmCoverBg = (RelativeLayout) getRootView().findViewById(R.id.djm_d1_fragment_rl_rm_cover_bg);
        emsCoverLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_d1_operation_rl_ems_cover);
        rmCoverLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_d1_operation_rl_rm_cover);
        maintenanceLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance);
        maintenanceClickLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance_click);
        maintenanceText = (TextView) getRootView().findViewById(R.id.djm_main_x03_work_tv_maintenance);

        //X05显示图片
        deviceImage.setVisibility(isDeviceX05 ? View.VISIBLE : View.GONE);
        //D1设备显示吸盘
        vacuumLayout.setVisibility(isDeviceX05 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void lazyLoad() {
        // 初始化治疗参数
        therapyMode = 0;
        // Resets to no mode, intensity 1 and vacuo 0; pressureLevel keeps its value.
        intensityLevel = 1;
        vacuoLevel = 0;

        // 刷新模式按钮状态
        refreshModeButtons();

        // 更新档位和吸力显示
        updateLevelText();
        updateVacuoText();

        // 标记工作状态为未运行
        workRunning = false;

        // 创建并配置蓝牙连接客户端
        bleClient = new BleClient();
        // A new BleClient is created on every lazyLoad and given the stored device code as its
        // Bluetooth name. Scanning starts only at the end, after the listener is set.
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {

                // 关闭超时对话框
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");

                // 保存设备ID
                String deviceId = bleClient.getDeviceAddress().replace(":", "").toUpperCase();
                // The saved id is the device address with colons removed and letters upper-cased.
                // The launch-info fetch goes through uiHandler, so it starts from the main thread.
                PrefsHelper.putString("device_id", deviceId);
                uiHandler.sendEmptyMessage(MSG_GET_DEVICE_LAUNCH_INFO);

                // 更新关于页面状态
                DjmAboutActivity aboutInstance = DjmAboutActivity.instance;
                if (aboutInstance != null) {
                    // Other screens are notified through their own handlers, using codes this
                    // class only passes on.
                    aboutInstance.messageHandler.sendEmptyMessage(0x70001);
                }

                // 更新设置界面状态
                DjmSetFragment setFragmentInstance = DjmSetFragment.instance;
                if (setFragmentInstance != null) {
                    setFragmentInstance.handler.sendEmptyMessage(0x80001);
                }

                // 显示连接成功提示
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The status query is delayed one second after connection and then queued like any
                // other command.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(Command.CMD_QUERY_STATUS);
                    }
                }, 1000);


                // 更新蓝牙页面连接状态
                DjmBluetoothActivity bleInstance = DjmBluetoothActivity.instance;
                if (bleInstance != null) {
                    bleInstance.handler.sendEmptyMessage(0x60006);
                }

                try {
                    // A failure here is only logged.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // 显示超时对话框
                if (getActivity() != null) {
                    // On disconnect the timeout dialog is shown and the stored device id, software
                    // version and shop name are cleared. Stopping work is posted as MSG_STOP_WORK,
                    // so stopWork runs on the main thread.
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");

                // 清除设备信息
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                // 更新关于页面状态
                DjmAboutActivity aboutInstance = DjmAboutActivity.instance;
                if (aboutInstance != null) {
                    aboutInstance.messageHandler.sendEmptyMessage(0x70003);
                }

                // 更新设置界面状态
                DjmSetFragment setFragmentInstance = DjmSetFragment.instance;
                if (setFragmentInstance != null) {
                    setFragmentInstance.handler.sendEmptyMessage(0x80002);
                }

                // 停止工作
                uiHandler.sendEmptyMessage(MSG_STOP_WORK);

                // 更新蓝牙页面连接状态
                DjmBluetoothActivity bleInstance = DjmBluetoothActivity.instance;
                if (bleInstance != null) {
                    bleInstance.handler.sendEmptyMessage(0x60004);
                }
            }

            @Override
            public void onResponse(byte[] bytes) {
                // Rebuilds frames that arrive split across notifications. The hex is stripped of
                // spaces and split on the 55AA header. As used here, index 0 holds whatever came
                // before the first header, which is the tail of the frame kept in pendingFrame.
                String readBytes = HexUtils.bytesToHex(bytes).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + readBytes);
                String result = readBytes.replace(" ", "");
                try {
                    if (PacketUtil.hasHeader(result)) {
                        String[] strs = PacketUtil.splitOnHeader(result);
                        if (strs.length > 0) {
                            if (!TextUtils.isEmpty(strs[0])) {
                                // The tail is joined to the pending part behind a new header and
                                // split again. One frame gives two parts and is dispatched; two
                                // frames give three parts, and both are dispatched. Other split
                                // sizes are not dispatched.
                                String tempData = "55AA" + pendingFrame + strs[0];
                                pendingFrame = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + tempData);
                                String[] data2 = PacketUtil.splitOnHeader(tempData);
                                if (data2.length == 2) {
                                    String newWritBytes = "55AA" + data2[1];
                                    PacketDispatcher.dispatch(newWritBytes);
                                } else if (data2.length == 3) {
                                    String newWritBytes = "55AA" + data2[1];
                                    PacketDispatcher.dispatch(newWritBytes);
                                    String newWritBytes2 = "55AA" + data2[2];
                                    PacketDispatcher.dispatch(newWritBytes2);
                                }
                            }

                            // Each piece after the first header is dispatched with the header put
                            // back in front.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                String newWritBytes = "55AA" + strs[i];
                                PacketDispatcher.dispatch(newWritBytes);
                            }

                            // 暂存pending包
                            String currentFrame = "55AA" + strs[strs.length - 1];
                            // The last piece is kept as pendingFrame when the data did not end
                            // with a bare header and that piece is not a valid packet, so the next
                            // notification can complete it. Otherwise pending is cleared.
                            if (!result.endsWith("55AA") && !PacketUtil.isValidPacket(currentFrame)) {
                                pendingFrame = strs[strs.length - 1];
                            } else {
                                pendingFrame = "";
                            }
                        }
                    } else {
                        // With no header at all, the bytes are appended to pendingFrame. The frame
                        // is dispatched once the joined text forms a valid packet, so a frame
                        // spread over three notifications is dispatched when the third one
                        // arrives.
                        pendingFrame = pendingFrame + result;
                        String currentFrame = "55AA" + pendingFrame;
                        if (PacketUtil.isValidPacket(currentFrame)) {
                            PacketDispatcher.dispatch(currentFrame);
                            pendingFrame = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout is only logged; the timeout dialog is not shown here.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // 开始扫描设备
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int code) {
        super.onVerified(code);
        // Code 0 stores 900 seconds as the remaining time, and any other code keeps the stored
        // value. Either way, MSG_ORDER_VERIFIED reads the value on the main thread.
        if (code == 0) {
            PrefsHelper.putString("remaining_time", "900");
        }
        uiHandler.sendEmptyMessage(MSG_ORDER_VERIFIED);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 with result 17 counts as verification with code 1, so the stored remaining
        // time is used unchanged.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        // The teardown steps sit in separate try blocks, so one failure does not skip the rest. In
        // order, they stop work and upload leftover records, close BLE after the queue, shut down
        // the executor, clear instance, and then stop the tick scheduler.
        try {
            try {
                stopWork();
                //发送遗留记录
                RecordUploader.uploadTemporaryRecords(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (bleClient != null) {
                    // 待已排队的指令写完后再关闭连接
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                // After this shutdown, later sendCommand calls are rejected and only logged.
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            instance = null;

            // 关闭线程池
            if (scheduler != null) {
                // Stops future ticks; a tick message already queued on uiHandler can still be
                // handled.
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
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
    public void onConnect2() {
        // Called by the timeout dialog's reconnect and by MSG_RECONNECT_DEVICE. It reuses the
        // BleClient created in lazyLoad.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Delegates to checkValidation with the supplied context.
        checkValidation(context);

    }

    /**
     * 获取设备启动信息（从服务器端获取）
     */
    public void fetchDeviceLaunchInfo() {
        try {
            // Asks the server for the maintenance settings of the connected device, using the
            // device_id saved on connect; all three timeouts are 20 seconds. Errors are ignored,
            // leaving the previous durations, link and flags in place.
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);

            OkHttpUtils.get().url("http://api.vendor.example/record/getDeviceLaunchInfo").addParams("deviceid", deviceId).build()
                    .readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            try {
                                if ("java.net.SocketException".equals(e.toString())) {
                                    return;
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            LogUtil.infoDetail("TAG", "getDeviceLaunchInfo ===== response:" + response);
                            try {
                                GetDeviceLaunchInfoData02 getDeviceLaunchInfoData = new Gson().fromJson(response, GetDeviceLaunchInfoData02.class);

                                if (getDeviceLaunchInfoData != null && getDeviceLaunchInfoData.isSuccess() && getDeviceLaunchInfoData.getData() != null) {
                                    try {
                                        //拿保养时间
                                        totalDuration = MAINTENANCE_TOTAL_DURATION;
                                        int data = getDeviceLaunchInfoData.getData().getDuration();
                                        if (data > 0) {
                                            //以服务器发来的时间为准
                                            totalDuration = data;
                                        }
                                        halfDuration = (int) (totalDuration * 0.5);
                                        remainingDuration = totalDuration;
                                        //保养教程链接
                                        String linkUrl = getDeviceLaunchInfoData.getData().getLink();
                                        // An empty link falls back to a page chosen by device
                                        // code: D1-A gets its own page and every other code gets
                                        // the default.
                                        if (TextUtils.isEmpty(linkUrl)) {
                                            if ("D1-A".equals(PrefsHelper.getString2("device_code"))) {
                                                tutorialUrl = "http://upkeep.vendor.example/?page=4";
                                            } else {
                                                tutorialUrl = "http://upkeep.vendor.example/?page=1";
                                            }
                                        } else {
                                            tutorialUrl = linkUrl;
                                        }
                                        lieFlag = getDeviceLaunchInfoData.getData().isLie();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // isClean true shows the maintenance entry and sets
                                        // cleanFlag; false shows the prompt with the server count
                                        // and clears the flag. The flags are written in this
                                        // callback, while the views are changed by uiHandler.
                                        if (getDeviceLaunchInfoData.getData().isClean()) {//true显示保养
                                            uiHandler.sendEmptyMessage(MSG_SHOW_MAINTENANCE_MAIN);
                                            cleanFlag = true;
                                        } else {
                                            //显示次数
                                            uiHandler.sendEmptyMessage(MSG_SHOW_MAINTENANCE_PROMPT);
                                            maintenanceCount = getDeviceLaunchInfoData.getData().getCount();
                                            cleanFlag = false;
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存设备启动信息（保存到服务器端）
     */
    public void saveDeviceLaunchInfo() {
        try {
            // Shows a loading dialog, which both callbacks dismiss, and then posts a JSON body
            // built from the device id and two fixed fields.
            LoadingDialog.showLoading(getActivity());
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);

            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            String mJson = new Gson().toJson(new MachineLaunchString(deviceId, "1", "0"));
            OkHttpUtils.postString()
                    .url("http://api.vendor.example/record/saveDeviceLaunchInfo")
                    .mediaType(JSON)
                    .content(mJson)
                    .build()
                    .readTimeOut(20000).
                    writeTimeOut(20000).connTimeOut(20000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            LoadingDialog.dismissLoading();
                            try {
                                "java.net.SocketException".equals(e.toString());
                                // Any network error only produces the busy toast.
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LoadingDialog.dismissLoading();
                            LogUtil.infoDetail("TAG", "saveDeviceLaunchInfo ===== response:" + response);
                            try {
                                GetSaveDeviceLaunchInfoData getSaveDeviceLaunchInfoData = new Gson().fromJson(response, GetSaveDeviceLaunchInfoData.class);
                                // Success posts MSG_START_MAINTENANCE and fetches the launch info
                                // again. A failure reply shows its messages, an unparsable reply
                                // shows the busy toast, and a null parse result shows nothing.
                                if (getSaveDeviceLaunchInfoData != null && getSaveDeviceLaunchInfoData.isSuccess()) {
                                    // 开启保养
                                    uiHandler.sendEmptyMessage(MSG_START_MAINTENANCE);

                                    // 重新获取设备启动信息
                                    fetchDeviceLaunchInfo();
                                } else if (getSaveDeviceLaunchInfoData != null) {
                                    ToastUtils.showToast(getActivity(), getSaveDeviceLaunchInfoData.getMessages());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getLayoutId() {
        // The layout whose view ids initData looks up.
        return R.layout.djm_fragment_d1new_work;
    }
}
