/*
 * Runs a BLE-controlled treatment screen with two modes: workMode 1 (project plus flow plus
 * vacuum) and workMode 2 (ice, with a power level). lazyLoad connects a BleClient. onResponse
 * stitches notification chunks into 55AA-headed packets and hands them to ReceivedDataHandler;
 * numeric codes posted to messageHandler then start, stop or reconfigure the session on the main
 * thread. A one-second scheduled task posts code 1110, which counts remainingTime down and
 * elapsedTime up while running. startWork and stopWork append change points to four histories and
 * store them as JSON in operationRecord. Outgoing commands are queued on one worker thread and
 * spaced 80 ms apart.
 */
package com.dj.djmshare.ui.k3plus.fargment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwHeartImage;
import com.dj.djmshare.ui.cww.widget.DjmCwwMultilineGroup;
import com.dj.djmshare.ui.k3plus.activity.DjmK3plusMainActivity;
import com.dj.djmshare.ui.k3plus.widget.DjmMainK3plusCircleSeekBar;
import com.dj.djmshare.ui.k3plus.widget.K3PlusControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import device.command2.CommandCodes;
import device.command2.ReceivedDataHandler;
import app.upload.RecordUploader;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
import app.util.ToastUtils;

/**
 * Besides the fragment lifecycle, it takes RenewManager verification callbacks (forwarded to
 * checkValidation) and the timeout dialog's reconnect callback (a fresh BLE scan).
 */
public class DjmK3plusPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Set in initData and cleared in onDestroy; the return button only shows the exit tip while
     * this is non-null.
     */
    public static DjmK3plusPhyFragment instance;
    private TextView returnText;
    private RadioGroup projectGroup;  //工作项目
    private RadioButton nurseButton; //护理
    private RadioButton disinfectButton; //消毒
    private DjmCwwHeartImage heartImage;
    private DjmMainK3plusCircleSeekBar vacuumSeekBar;
    private TextView vacuumText;
    private DjmCwwMultilineGroup flowGroup;  //流量选择
    private RadioButton flow1Button, flow2Button, flow3Button, flow4Button;  //流量按钮
    private ImageView waterImage;
    private TextView orderTimeText;
    private ImageButton startButton;
    private TextView modeText1, modeText2, modeText3;
    private K3PlusControlView iceControlView;
    private ImageView iceImageBg, iceImageBottom;
    private Drawable tabLineThaw, tabLineFrozen, tabLineEmpty;
    /**
     * Seconds of treatment left. Set in initListeners and reloaded from the "remaining_time"
     * preference on code 393234; each running tick takes one off. A value of 0 or less makes the
     * start button call initLibrary instead of starting.
     */
    public int remainingTime;
    /**
     * Hex text of a trailing packet that was not complete at the end of one onResponse call, kept
     * without its 55AA header so the next call can join it.
     */
    String receiveBuffer = "";  // 数据包缓冲区
    private ScheduledExecutorService timer;
    /**
     * A single thread, so every command from sendCommand is written in the order it was queued. It
     * is shut down in onDestroy only after the close task has been queued behind it.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    public BleClient bleClient;
    /**
     * Seconds worked in the current session, reset on code 393234. It is the X value of every
     * history point.
     */
    public int elapsedTime = 0; //工作时长，以秒为单位
    /**
     * Each list holds (elapsedTime, value) points that trace one setting over the session. All
     * four are rebuilt in initListeners and on code 393234, and serialized into operationRecord by
     * startWork, stopWork and every 20th tick.
     */
    public ArrayList<Points> modePoints = null, vacuumPoints = null, projectPoints = null;
    public DjmOperationRecord operationRecord;

    //手动选择
    private int flowLevel = 0;  //流量档位，按键0~4档
    /**
     * Never drops below 10 after a seek bar release, because onStopTrackingTouch raises smaller
     * values to 10.
     */
    private int vacuumLevel = 10;  //真空档位
    private int projectType = 0;  //工艺，0是护理，1是消毒
    /**
     * Set only by the project radio group. A workMode 1 start is refused until it is true.
     */
    private boolean projectSelected = false;  //是否已选择工艺

    //冰镇
    public ArrayList<Points> powerPoints = null;
    /**
     * Taken from iceControlView and sent with sendPowerLevel; it must fit two hex digits.
     */
    private int powerLevel = 0;  //功率档位
    private int workMode = 1;   //工作模式，1是工作清洗模式，2是冰镇模式。
    /**
     * Read by updateBottleImage and by the start checks. A level of 4 or less blocks or stops an
     * ice session.
     */
    public int iceLevel = 0;//水瓶水量：0是无，1-10一格一格递增

    /**
     * Advances only on ticks where running is true and time remained, so every 20 counted seconds
     * triggers a local record update.
     */
    private int tickCounter = 0;  //每秒递增；实时更新时长控件，当累加满20时更新一次记录。
    private boolean running = false;
    /**
     * Toggled by codes 393222 (true) and 393221 (false). A workMode 2 start needs it true.
     */
    private boolean handleConnected = false; //手柄连接

    /**
     * Bound to the main looper so that the timer thread and BLE callbacks can post codes here and
     * the view updates still run on the UI thread.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Per-second tick from startTimer. It does nothing unless running.
                case 1110:
                    if (running) {
                        if (remainingTime > 0) {
                            // Checked before the increment, so the working sound plays at elapsed
                            // seconds 0, 3, 6 and so on.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedTime += 1;
                            remainingTime -= 1;
                            updateTimeTick();
                        }
                        // Runs in the same tick as the decrement. With remainingTime 1, the tick
                        // lowers it to 0 and this block stops work, shows the toast and syncs the
                        // record at once.
                        if (remainingTime <= 0 && running) {
                            stopWork();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                        break;
                    }
                    break;
                //手动模式发来的消息
                case 393217:
                    // Starts only when idle and in the matching mode, so a repeated code cannot
                    // restart a running session.
                    if (workMode == 1 && !running) {
                        startWork();//开始工作
                    }
                    break;
                case 393218://冰镇模式发来的消息
                    if (workMode == 2 && !running) {
                        startWork();//开始工作
                    }
                    break;
                case 393219:
                    // Only in workMode 1: plays the alert and flashes the bottle animation, then
                    // stops any running session.
                    if (workMode == 1) {
                        startWaterAnimation(); //开始闪烁
                        if (running) {
                            stopWork();
                        }
                    }
                    break;
                case 393220:
                    // Puts back the plain bottle image, which also replaces the flashing
                    // animation.
                    resetBottleImage();
                    break;
                case 393221:
                    // The handle disconnect stops a session only in ice mode; workMode 1 keeps
                    // running.
                    handleConnected = false;
                    if (running && workMode == 2) {
                        stopWork();
                    }
                    break;
                case 393222:
                    handleConnected = true;
                    break;
                case 393223:
                    // Same threshold as the start button: at iceLevel 4 or less a running ice
                    // session stops after the warning.
                    if (workMode == 2) {
                        updateBottleImage();
                        if (iceLevel <= 4) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Ice_level_is_low_please_add_water));
                            if (running) {
                                stopWork();
                            }
                        }
                    }
                    break;
                case 393232:
                    stopWork();
                    break;
                case 393234:
                    // The stored remaining_time must be a decimal integer string. Integer.parseInt
                    // throws on an empty or non-numeric value, and this case has no try around it.
                    LogUtil.infoDetail("TAG", "remaining_time" + "   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

                    //下发状态中不下发上次的记录，
                    PrefsHelper.putString("record_isupload", "false");
                    try {
                        // The stored handle consumable number picks the mode. Empty or unknown
                        // values give workMode 1 with the ice views hidden; "10" gives workMode 2,
                        // wakes the handle and shows the ice controls.
                        String consumableNumberHandle = PrefsHelper.getString2("consumable_number_handle");
                        if (TextUtils.isEmpty(consumableNumberHandle)) {
                            //仅工作模式
                            workMode = 1;
                            try {
                                iceImageBottom.setVisibility(View.GONE);
                                iceImageBg.setVisibility(View.GONE);
                                iceControlView.setVisibility(View.GONE);
                                waterImage.setImageResource(R.drawable.djm_main_cww_bottle_normal);
                                modeText3.setText(getString(R.string.Cleansing));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            switch (consumableNumberHandle) {
                                case "10":
                                    workMode = 2;
                                    try {
                                        //手柄断电充电
                                        sendCommand(CommandCodes.HANDLE_CHARGE);
                                        //手柄开机
                                        sendCommand(CommandCodes.HANDLE_POWER_ON);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        iceImageBottom.setVisibility(View.VISIBLE);
                                        iceImageBg.setVisibility(View.VISIBLE);
                                        iceControlView.setVisibility(View.VISIBLE);
                                        updateBottleImage();
                                        modeText3.setText(getString(R.string.pinkey));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    workMode = 1;
                                    try {
                                        iceImageBottom.setVisibility(View.GONE);
                                        iceImageBg.setVisibility(View.GONE);
                                        iceControlView.setVisibility(View.GONE);
                                        waterImage.setImageResource(R.drawable.djm_main_cww_bottle_normal);
                                        modeText3.setText(getString(R.string.Cleansing));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Starts a new session: time and histories are emptied and a fresh record is
                    // created, so points from an earlier session are not carried over.
                    elapsedTime = 0;
                    operationRecord = new DjmOperationRecord();
                    powerPoints = new ArrayList<>();
                    modePoints = new ArrayList<>();
                    vacuumPoints = new ArrayList<>();
                    projectPoints = new ArrayList<>();
                    break;
                case 393235:
                    // Same as pressing reconnect in the timeout dialog: a new scan.
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457:
                    // Stops work through the same path as code 393232.
                    stopWork();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_k3plus_work;
    }

    @Override
    public void initListeners() {
        // Registers this fragment for the dialog's reconnect button before anything else runs.
        super.initListeners();

        TimeoutDialog.setOnConnectListener(this);
        /**------------------  test  --------------------*/
        if (DeviceConfig.isFlagE) {
            remainingTime = 30 * 60;
        } else {
            remainingTime = 0;
        }
        /**------------------  test  --------------------*/
        try {
            tabLineThaw = getResources().getDrawable(R.drawable.djm_k3plus_tab_line_jiefu);
            tabLineFrozen = getResources().getDrawable(R.drawable.djm_k3plus_tab_line_bingfu);
            tabLineEmpty = getResources().getDrawable(R.drawable.djm_k3plus_tab_line_null);
            // Each drawable gets bounds from its own minimum size so it has a defined size when
            // drawn.
            tabLineThaw.setBounds(0, 0, tabLineThaw.getMinimumWidth(), tabLineThaw.getMinimumHeight());
            tabLineFrozen.setBounds(0, 0, tabLineFrozen.getMinimumWidth(), tabLineFrozen.getMinimumHeight());
            tabLineEmpty.setBounds(0, 0, tabLineEmpty.getMinimumWidth(), tabLineEmpty.getMinimumHeight());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        // Ticks start now but only count while running is true.
        startTimer();

        // The record and lists must exist before any tick, start or stop, because the record
        // methods dereference them.
        elapsedTime = 0;
        operationRecord = new DjmOperationRecord();
        powerPoints = new ArrayList<>();//冰镇模式
        modePoints = new ArrayList<>();//护理消毒模式
        vacuumPoints = new ArrayList<>();//护理消毒模式
        projectPoints = new ArrayList<>();//护理消毒模式
    }

    @Override
    public void initViews() {
        super.initViews();

        // Registers for renewal verification, which calls back onVerified(Context).
        RenewManager.getInstance().setListener(this);

        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopWork runs first even when idle, so it always appends points and queues
                // STOP_WORK and BEEP_OFF. With time left, the exit tip is shown instead of closing
                // the activity.
                stopWork();
                if (instance != null)
                    if (remainingTime > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                getActivity().finish();
            }
        });

        iceImageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //工作模式选择
        projectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each check sends the project command at once, so the device follows the
                // selection even before a start, and it unlocks the workMode 1 start.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.djm_main_k3plus_work_nurse_btn: //护理
                        if (projectType != 0) {
                            projectType = 0;
                        }
                        sendCommand(CommandCodes.PROJECT_NURSE);
                        projectSelected = true;
                        break;
                    case R.id.djm_main_k3plus_work_disinfect_btn: //消毒
                        if (projectType != 1) {
                            projectType = 1;
                        }
                        sendCommand(CommandCodes.PROJECT_DISINFECT);
                        projectSelected = true;
                        break;
                    default:
                        break;
                }
            }
        });

        //流量档位：（1~4）档。
        flowGroup.setOnMultilineGroupCheckedChangeListener(new DjmCwwMultilineGroup.OnMultilineGroupCheckedChangeListener() {
            @Override
            public void onGroupChecked(RadioGroup radioGroup, int checkedId) {
                // A new level adds a history point only while running. The flow command is sent on
                // every check, even when the level is unchanged.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.djm_main_k3plus_flow1_btn:
                        LogUtil.infoDetail("流量", "流量1");
                        if (flowLevel != 1) {
                            flowLevel = 1;
                            if (running) {
                                recordModePoint();
                            }
                        }
                        sendCommand(CommandCodes.FLOW_1);
                        break;
                    case R.id.djm_main_k3plus_flow2_btn:
                        LogUtil.infoDetail("流量", "流量2");
                        if (flowLevel != 2) {
                            flowLevel = 2;
                            if (running) {
                                recordModePoint();
                            }
                        }
                        sendCommand(CommandCodes.FLOW_2);
                        break;
                    case R.id.djm_main_k3plus_flow3_btn:
                        LogUtil.infoDetail("流量", "流量3");
                        if (flowLevel != 3) {
                            flowLevel = 3;
                            if (running) {
                                recordModePoint();
                            }
                        }
                        sendCommand(CommandCodes.FLOW_3);
                        break;
                    case R.id.djm_main_k3plus_flow4_btn:
                        LogUtil.infoDetail("流量", "流量4");
                        if (flowLevel != 4) {
                            flowLevel = 4;
                            if (running) {
                                recordModePoint();
                            }
                        }
                        sendCommand(CommandCodes.FLOW_4);
                        break;
                    default:
                        break;
                }
            }
        });

        //开始
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click itself does not set running. It only sends commands, and startWork
                // runs later when the device's confirmation arrives as code 393217 or 393218.
                if (bleClient.isConnected()) {
                    // Ice mode: the button stops a running session. Otherwise it checks time,
                    // water level and handle in that order, then sends START_ICE followed by the
                    // current power level.
                    if (workMode == 2) {
                        if (running) {
                            stopWork();
                        } else {
                            // No time left: initLibrary is called and nothing is sent.
                            if (remainingTime <= 0) {
                                //无分钟数
                                initLibrary(getActivity());
                                return;
                            }
                            //未达4格，先加水
                            if (iceLevel <= 4) {
                                ToastUtils.showToast(getActivity(), getString(R.string.Ice_level_is_low_please_add_water));
                                return;
                            }
                            if (handleConnected) {
                                sendCommand(CommandCodes.START_ICE);
                                sendPowerLevel();
                            } else {
                                //手柄未连接
                                ToastUtils.showToast(getActivity(), getString(R.string.Handle_not_connected));
                            }
                        }
                        return;
                    }

                    //workMode==1
                    if (running) {
                        stopWork();
                    } else {
                        if (remainingTime <= 0) {
                            initLibrary(getActivity());
                            return;
                        }

                        //必须先选择工作模式
                        if (!projectSelected) {
                            ToastUtils.showToast(getActivity(), getString(R.string.please_select_project));
                            return;
                        }
                        if (flowLevel == 0) {  //未选择流量等级
                            ToastUtils.showToast(getActivity(), getString(R.string.please_select_flow));
                            return;
                        }
                        // Project and flow are sent again right before START_WORK so the device
                        // matches the UI. The last else covers flow 1, since 0 was rejected above.
                        if (projectType == 0) {
                            sendCommand(CommandCodes.PROJECT_NURSE);   //护理
                        } else {
                            sendCommand(CommandCodes.PROJECT_DISINFECT);   //消毒
                        }
                        if (flowLevel == 4) {   //流量档位
                            sendCommand(CommandCodes.FLOW_4);
                        } else if (flowLevel == 3) {
                            sendCommand(CommandCodes.FLOW_3);
                        } else if (flowLevel == 2) {
                            sendCommand(CommandCodes.FLOW_2);
                        } else {
                            sendCommand(CommandCodes.FLOW_1);
                        }

                        //真空度
                        bleClient.writeData(app.command.CommandCodes.buildCommand(vacuumLevel));

                        sendCommand(CommandCodes.START_WORK);
                    }
                } else {
                    //判断同时显示或者不显示弹出框
                    if (getActivity() != null) {
                        // While a scan is under way a "connecting" toast is shown; otherwise the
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

        vacuumSeekBar.setOnSeekBarChangeListener(new DjmMainK3plusCircleSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(DjmMainK3plusCircleSeekBar seekBar, int progress) {
                // During a drag only the label changes; the level and the device are updated on
                // release.
                vacuumText.setText(seekBar.getCurrentProgress() + "");
            }

            @Override
            public void onStopTrackingTouch(DjmMainK3plusCircleSeekBar seekBar, int progress) {
                LogUtil.infoDetail("onChangedaaaa", "onActionUp====");
                vacuumText.setText(seekBar.getCurrentProgress() + "");
                // Releasing at 4 sets vacuumLevel to 10 while the label still shows 4. A point is
                // recorded only while running, and the vacuum command is written on every release.
                if (progress != vacuumLevel) {
                    vacuumLevel = progress;
                    if (vacuumLevel < 10) {
                        vacuumLevel = 10;
                    }
                    if (running) {
                        recordVacuumPoint();
                    }
                }

                //真空度
                bleClient.writeData(app.command.CommandCodes.buildCommand(vacuumLevel));
            }
        });
        iceControlView.setOnTempChangeListener(new K3PlusControlView.TempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                // Same pattern as the vacuum bar: a changed value is stored, and recorded if
                // running, and the power level is sent on every callback.
                if (temp != powerLevel) {
                    powerLevel = temp;
                    if (running) {
                        recordPowerPoint();
                    }
                }

                sendPowerLevel();
            }
        });
    }

    /**
     * Builds a step-shaped history. With last point (30, 2), a change to 5 at second 50 adds (50,
     * 2) and then (50, 5), so the chart shows a vertical jump. The same value at the same second
     * adds nothing; the same value at a later second adds one point. An empty list just gets the
     * current point.
     */
    private void recordPowerPoint() {
        if (powerPoints.size() >= 1) {
            if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                if (elapsedTime == powerPoints.get(powerPoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (powerPoints.size() >= 1) {   //插入一个数值
                    Points points = new Points();
                    points.setX(elapsedTime);
                    points.setY(powerPoints.get(powerPoints.size() - 1).getY());
                    powerPoints.add(points);
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(powerLevel);
        powerPoints.add(points);
    }

    /**
     * Same step logic as recordPowerPoint, applied to vacuumLevel.
     */
    private void recordVacuumPoint() {
        if (vacuumPoints.size() >= 1) {
            if (vacuumLevel == vacuumPoints.get(vacuumPoints.size() - 1).getY()) {
                if (elapsedTime == vacuumPoints.get(vacuumPoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (vacuumPoints.size() >= 1) {   //插入一个数值
                    Points points = new Points();
                    points.setX(elapsedTime);
                    points.setY(vacuumPoints.get(vacuumPoints.size() - 1).getY());
                    vacuumPoints.add(points);
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(vacuumLevel);
        vacuumPoints.add(points);

    }

    /**
     * Same step logic as recordPowerPoint, applied to flowLevel.
     */
    private void recordModePoint() {
        if (modePoints.size() >= 1) {
            if (flowLevel == modePoints.get(modePoints.size() - 1).getY()) {
                if (elapsedTime == modePoints.get(modePoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (modePoints.size() >= 1) {   //插入一个数值
                    Points points = new Points();
                    points.setX(elapsedTime);
                    points.setY(modePoints.get(modePoints.size() - 1).getY());
                    modePoints.add(points);
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(flowLevel);
        modePoints.add(points);
    }

    /**
     * No step point is added here. A point is skipped only when both the project and the second
     * match the last one, so a change adds a single point.
     */
    private void recordProjectPoint() {
        if (projectPoints.size() >= 1) {
            if (projectType == projectPoints.get(projectPoints.size() - 1).getY() && elapsedTime == projectPoints.get(projectPoints.size() - 1).getX()) {
                return;
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(projectType);
        projectPoints.add(points);
    }

    //发送
    private void sendPowerLevel() {
        String hex_1 = Integer.toHexString(powerLevel).toUpperCase();
        if (hex_1.length() == 1) {
            hex_1 = "0" + hex_1;
        }
        LogUtil.infoDetail("TAG", "发送冰敷能量值 " + hex_1);
        sendCommand(PacketUtil.buildPacket("06 00 0C 31 02 09" + hex_1));
    }

    /**
     * Maps the level to the nearest image at or below it. 7 shows the 60 image, 4 the 40 image, 1
     * to 3 the 20 image, and 0 or less the empty one.
     */
    private void updateBottleImage() {
        if (iceLevel >= 10) {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_100);
        } else if (iceLevel >= 8) {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_80);
        } else if (iceLevel >= 6) {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_60);
        } else if (iceLevel >= 5) {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_50);
        } else if (iceLevel >= 4) {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_40);
        } else if (iceLevel >= 1) {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_20);
        } else {
            waterImage.setImageResource(R.drawable.djm_k3plus_bottle_0);
        }
    }

    //每秒计时
    private void startTimer() {
        timer = Executors.newScheduledThreadPool(10);
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        returnText = getRootView().findViewById(R.id.djm_main_k3plus_return_tv);
        projectGroup = getRootView().findViewById(R.id.djm_main_k3plus_work_project_group);
        nurseButton = getRootView().findViewById(R.id.djm_main_k3plus_work_nurse_btn);
        disinfectButton = getRootView().findViewById(R.id.djm_main_k3plus_work_disinfect_btn);
        heartImage = getRootView().findViewById(R.id.djm_main_k3plus_hImage);
        vacuumSeekBar = getRootView().findViewById(R.id.djm_main_k3plus_vacuum_sb);
        vacuumText = getRootView().findViewById(R.id.djm_main_k3plus_vacuum_tv);
        flowGroup = getRootView().findViewById(R.id.djm_main_k3plus_multiline_group);
        flow1Button = getRootView().findViewById(R.id.djm_main_k3plus_flow1_btn);
        flow2Button = getRootView().findViewById(R.id.djm_main_k3plus_flow2_btn);
        flow3Button = getRootView().findViewById(R.id.djm_main_k3plus_flow3_btn);
        flow4Button = getRootView().findViewById(R.id.djm_main_k3plus_flow4_btn);
        waterImage = getRootView().findViewById(R.id.djm_main_k3plus_work_water_iv);
        orderTimeText = getRootView().findViewById(R.id.djm_main_cww_orderTime_tv);
        startButton = getRootView().findViewById(R.id.djm_main_k3plus_work_start_ib);
        modeText1 = getRootView().findViewById(R.id.djm_main_k3plus_tv_mode_01);
        modeText2 = getRootView().findViewById(R.id.djm_main_k3plus_tv_mode_02);
        modeText3 = getRootView().findViewById(R.id.djm_main_k3plus_tv_mode_03);
        iceControlView = getRootView().findViewById(R.id.djm_operation_k3plus_ice_K3PlusControlView);
        iceImageBg = getRootView().findViewById(R.id.djm_operation_k3plus_ice_image_bg);
        iceImageBottom = getRootView().findViewById(R.id.djm_operation_K3plus_ice_image_bg_bottom);
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmK3plusPhyFragment  ");
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K3+");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                ////判断同时显示或者不显示弹出框
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                //蓝牙连接 刷新界面
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                //其它界面提示成功连接
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                //获取设备最新的软件版本号
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(CommandCodes.QUERY_SOFTWARE_VERSION);
                        //MCU版本
                        sendCommand(CommandCodes.QUERY_MCU_VERSION);
                        //屏幕版本
                        sendCommand(CommandCodes.QUERY_SCREEN_VERSION);
                        if (workMode == 2) {
                            sendCommand(CommandCodes.HANDLE_CHARGE);
                            sendCommand(CommandCodes.HANDLE_POWER_ON);
                        }
                    }
                }, 500L);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                DeviceConfig.isFlagI = false;
                //判断同时显示或者不显示弹出框
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                DjmK3plusMainActivity.sActive = false;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                //蓝牙连接 刷新界面
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);

                messageHandler.sendEmptyMessage(393232);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] values) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(values) + "----onrespone");

                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(values);

                String hexString = HexUtils.bytesToHex(values);
                String receivedData = hexString.trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + receivedData);
                String data = receivedData.replace(" ", "");
                // Setting this flag depends only on the marker appearing anywhere in the chunk;
                // parsing goes on either way.
                if (data.contains("55504752")) {
                    DeviceConfig.isFlagI = true;
                }
                try {
                    // With a header present, the text before the first header is joined to the
                    // buffered partial packet and dispatched. Each later piece is dispatched, and
                    // the last piece is also kept in the buffer if it is not a valid packet and
                    // the chunk does not end in a header.
                    if (PacketUtil.hasHeader(data)) {
                        String[] AAstrs = PacketUtil.splitOnHeader(data);
                        if (AAstrs.length > 0) {
                            //首段数据与缓存区拼接后处理
                            String splitValue = AAstrs[0];
                            if (!TextUtils.isEmpty(splitValue)) {
                                String joinAAData = "55AA" + receiveBuffer + splitValue;
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joinAAData);
                                String[] strs = PacketUtil.splitOnHeader(joinAAData);
                                // Rejoining can produce one packet or two, when the buffer plus
                                // the leading text hold a complete packet followed by the start of
                                // another.
                                if (strs.length == 2) {
                                    String handleData = strs[1];     //截取掉55AA
                                    ReceivedDataHandler.handleData("55AA" + handleData);
                                } else if (strs.length == 3) {
                                    ReceivedDataHandler.handleData("55AA" + strs[1]);  //处理拼接
                                    ReceivedDataHandler.handleData("55AA" + strs[2]);
                                }
                            }
                            for (int i = 1; i < AAstrs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", AAstrs[i]);
                                ReceivedDataHandler.handleData("55AA" + AAstrs[i]);
                            }
                            String lastData = "55AA" + AAstrs[AAstrs.length - 1];
                            //判断尾数据是否完整
                            if (!data.endsWith("55AA") && !PacketUtil.isValidPacket(lastData)) {
                                //不完整，放到缓存区等待下次拼接
                                receiveBuffer = AAstrs[AAstrs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // A chunk without a header continues the buffered packet. With buffer
                        // "0102" and chunk "0304", "55AA01020304" is checked, and the buffer is
                        // cleared only once it is valid.
                        receiveBuffer += data;
                        data = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(data)) {
                            ReceivedDataHandler.handleData(data);
                            //数据处理过之后清除缓存数据
                            receiveBuffer = "";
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

    @Override
    protected void onVerified(int success) {
        super.onVerified(success);
        if (success == 0) {
            PrefsHelper.putString("remaining_time", "900");
        }
        messageHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0x0010 returning 0x0011 counts as verified; it passes 1, so the stored
        // remaining time is used unchanged.
        if (requestCode == 0x0010) {
            if (resultCode == 0x0011) {
                onVerified(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            stopWork();
            RecordUploader.uploadTemporaryRecords(getActivity());
            //关闭连接
            try {
                if (bleClient != null) {
                    // Queued behind STOP_WORK and BEEP_OFF, so the client closes after they are written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            commandExecutor.shutdown();
            instance = null;
            //停止计时器
            if (timer != null) {
                timer.shutdown();
                timer = null;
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

    //弹框内的 重新连接 的按钮
    @Override
    public void onConnect2() {
        //重新扫描
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Plays the alert sound, then runs the bottle animation. The cast requires the drawable
     * resource to be an animation list.
     */
    private void startWaterAnimation() {
        try {
            BaseApplication.soundPool.play(BaseApplication.alertSoundId, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable drawable = getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        waterImage.setImageDrawable(drawable);
        AnimationDrawable anim = (AnimationDrawable) drawable;
        anim.start();
    }

    /**
     * Runs when the device confirms a start. It records the opening value of every history at the
     * current second. Only the first start after code 393234 (flag "false") fills and uploads a
     * new record, then sets the flag so later starts in that session skip the upload.
     */
    private void startWork() {
        running = true;
        startButton.setImageResource(R.drawable.djm_main_cww_stop);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        heartImage.startAnimation();

        recordPowerPoint();
        recordModePoint();
        recordVacuumPoint();
        recordProjectPoint();

        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            // An empty name or number is sent as "0".
            if (TextUtils.isEmpty(empName)) {
                empName = "0";
            }
            if (TextUtils.isEmpty(uniquenumber)) {
                uniquenumber = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(empName);
            operationRecord.setOpid(uniquenumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setLevel(flowLevel + "");
            operationRecord.setProject(projectType + "");
            operationRecord.setVacuo(vacuumLevel + "");
            operationRecord.setPower(powerLevel + "");
            operationRecord.setMode(new Gson().toJson(modePoints));
            operationRecord.setLocation(new Gson().toJson(vacuumPoints));
            operationRecord.setProgram(new Gson().toJson(projectPoints));
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    private void resetBottleImage() {
        Drawable drawable = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        waterImage.setImageDrawable(drawable);
    }

    /**
     * Commands run one at a time on a single worker thread, in the order they were sent. Spacing
     * comes from writeBytes.
     */
    public void sendCommand(final String command) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are removed before decoding, so "55 AA 01" and "55AA01" produce the
                    // same bytes.
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex + "");
                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] data) {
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
     * Also called when idle (return button, disconnect, destroy). It appends closing points,
     * refreshes the record and stores it locally once the upload flag is no longer "false", resets
     * the button and animation, and queues STOP_WORK then BEEP_OFF.
     */
    private void stopWork() {
        recordPowerPoint();
        recordModePoint();
        recordVacuumPoint();
        recordProjectPoint();

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        operationRecord.setLevel(flowLevel + "");
        operationRecord.setProject(projectType + "");
        operationRecord.setVacuo(vacuumLevel + "");
        operationRecord.setPower(powerLevel + "");
        operationRecord.setMode(new Gson().toJson(modePoints));
        operationRecord.setLocation(new Gson().toJson(vacuumPoints));
        operationRecord.setProgram(new Gson().toJson(projectPoints));
        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        running = false;
        startButton.setImageResource(R.drawable.djm_main_cww_start);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        heartImage.stopAnimation();
        sendCommand(CommandCodes.STOP_WORK);    //结束工作
        sendCommand(CommandCodes.BEEP_OFF);
    }

    /**
     * Refreshes the countdown label each counted second. On every 20th tick it rewrites the local
     * record unless fewer than 20 seconds remain: tick 20 with 35 seconds left updates it, and
     * tick 40 with 15 left does not. tickCounter is not reset between sessions.
     */
    private void updateTimeTick() {
//计时逻辑
        LogUtil.infoDetail("TAG", "typeTime" + "------" + tickCounter);
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        tickCounter += 1;
        if (tickCounter % 20 == 0) {
            if (remainingTime < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setLevel(flowLevel + "");
            operationRecord.setProject(projectType + "");
            operationRecord.setVacuo(vacuumLevel + "");
            operationRecord.setPower(powerLevel + "");
            operationRecord.setMode(new Gson().toJson(modePoints));
            operationRecord.setLocation(new Gson().toJson(vacuumPoints));
            operationRecord.setProgram(new Gson().toJson(projectPoints));
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }
}
