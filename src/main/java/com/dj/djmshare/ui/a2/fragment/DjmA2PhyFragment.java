/*
 * Runs a treatment screen that drives a Bluetooth device. Button handlers change power, gear,
 * temperature, EMS program and massage cycle, and send hex command strings through one write
 * thread, which spaces the writes apart. Each change is also recorded as a step curve. Incoming
 * notifications are rebuilt into 55AA frames and handed to FrameParser. Device events and a
 * one-second tick arrive as numbered messages on uiHandler, which starts, stops and times the
 * session on the main thread. initData must find the views, initListeners must create the record
 * and curve lists, and lazyLoad must build pgClient before any session or click uses them.
 */
package com.dj.djmshare.ui.a2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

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

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import device.command.CommandCodes;
import device.command.FrameParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A2 设备理疗页面
 */
public class DjmA2PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_a2_work;
    }


    // 当前实例
    public static DjmA2PhyFragment instance;

    public int counter = 0;
    public String orderid = null;
    /**
     * Created and put into scanning in lazyLoad, and closed on the main thread during onDestroy.
     * writeBytes checks it for null before each write, but the click handlers call isConnected on
     * it directly.
     */
    public BleClient pgClient;                   // 蓝牙客户端实例

    /**
     * Each of these five lists holds a step curve of (x, y) points built by the matching addXPoint
     * method. They are created in initListeners and created afresh on message 393234.
     * startSession, stopSession and every 20th countdown tick serialise them with Gson into gdc.
     */
    public ArrayList<Points> cyclePoints = null; // 推拿循环曲线点集合
    public ArrayList<Points> powerPoints = null; // 功率曲线点集合
    public ArrayList<Points> programPoints = null; // 操作程序曲线点集合
    public ArrayList<Points> temperaturePoints = null; // 温度曲线点集合
    public ArrayList<Points> gearPoints = null;  // 档位曲线点集合
    /**
     * In every mode but 2 it goes down by one per tick while working. It is set to 3600 or 0 in
     * initListeners and parsed from remaining_time on message 393234. The exit button and the
     * switch button both read it.
     */
    public int remainingSeconds;                 // 剩余秒数(倒计时)
    /**
     * Replaced by a new record on each verification message. startSession fills and uploads it
     * once, and stopSession and tickTimer later overwrite its counters and curve JSON before
     * updating the local copy.
     */
    public DjmOperationRecord gdc;               // 当前操作记录对象
    /**
     * The plus and minus buttons keep it within 0 to 10. Message 393219 copies the reported power
     * into it unchanged, and stopSession sets it to 0 in mode 2.
     */
    private int powerLevel;                     // 当前功率等级（0-10）

    /**
     * Created by startTimer with a pool of ten threads. Its only task posts message 1110 once a
     * second. onDestroy shuts it down and clears the field.
     */
    private ScheduledExecutorService scheduler; // 调度线程池（用于定时任务）
    /**
     * A single thread, so queued writes run one at a time in the order sendCommand was called.
     * onDestroy queues the client close on it and then shuts it down.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(); // 蓝牙写入线程
    private TextView exitButton;       // 退出

    // UI控件
    private TextView runTimeText;                // 运行时间显示
    private TextView emsButton;           // EMS按钮
    private TextView uButton;             // 推拿按钮
    /**
     * startSession and stopSession swap its image and background, so it always shows the state of
     * the working flag.
     */
    private ImageButton switchButton;        // 启动/停止按钮


    private TextView energyValueText;      // 功率数值

    private ImageView energySubButton;         // 功率减按钮
    private ImageView energyAddButton;         // 功率加按钮
    private RelativeLayout energyRangeLayout;     // 功率范围布局（显示min/max）
    /**
     * updateModeView shows faceImage only in mode 2, and shows deviceImage in every other mode.
     */
    private ImageView faceImage;           // 面部外观图片
    private ImageView deviceImage;         // 设备外观图片
    private TextView mode01Text;           // 推拿模式01
    private TextView mode02Text;           // 推拿模式02
    private TextView mode03Text;           // 推拿模式03
    /**
     * Shows vacuo/vacuoZ and is visible only in mode 2.
     */
    private TextView timesText;            // 次数显示
    // EMS模式按钮（4个）
    private TextView emsMode01Text;
    private TextView emsMode02Text;
    private TextView emsMode03Text;
    private TextView emsMode04Text;
    // 温度控制区
    private TextView temValueText;         // 温度数值显示
    private ImageButton temSubButton;         // 温度减按钮
    private ImageButton temAddButton;         // 温度加按钮
    private TextView temLabelText;         // 温度标签
    private TextView temMaxText;           // 温度最大值

    // 档位控制区
    private TextView gearValueText;     // 档位数值显示
    private ImageButton gearSubButton;      // 档位减按钮
    private ImageButton gearAddButton;      // 档位加按钮
    private TextView gearLabelText;        // 档位标签
    private TextView gearMaxText;          // 档位最大值

    /**
     * 尚未拼接完整的蓝牙数据
     */
    String pendingData = "";

    /**
     * Restarts the Bluetooth scan. uiHandler also calls it for message 393235.
     */
    @Override
    public void onConnect2() {
        pgClient.startScan();
    }

    /**
     * Every device event and the one-second tick arrive here on the main looper, so all session
     * fields are read and written on the main thread. The handler tells messages apart only by
     * their what codes. Some codes start or stop a session, some refresh a readout from a public
     * report field, and 393234 loads the remaining time after verification.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 每秒计时
            if (msg.what == 1110) {
                // Ticks count only while a session is working. Between sessions elapsedSeconds and
                // remainingSeconds keep their values.
                if (working) {
                    // 模式2：正计时；其他：倒计时
                    if (mode == 2) {
                        // Mode 2 measures a session in uses, so here time only counts up and no
                        // tick ends the session. The count end is handled by message 393221.
                        elapsedSeconds++;
                    } else {
                        // When the countdown is already 0, nothing is decremented, so this branch
                        // never takes remainingSeconds below 0.
                        if (remainingSeconds > 0) {
                            // 工作提示音：每3秒播放一次
                            if ((++elapsedSeconds) % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // tickTimer redraws the clock and, on every 20th call, saves the
                            // record locally.
                            remainingSeconds--;
                            tickTimer();
                        }

                        // 到0：结束会话并同步记录
                        if (remainingSeconds <= 0 && working) {
                            stopSession();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), gdc);
                        }
                    }
                }
            }

            // ============ 启动/停止/结束 ============
            else if (msg.what == 393281) {
                // 启动会话并根据当前程序下发指令
                if (!working) {
                    // startSession sets working and opens the curves before the command for the
                    // selected EMS program is queued. A program outside 1 to 4 sends no program
                    // command.
                    startSession();
                    switch (program) {
                        case 1:
                            sendCommand(CommandCodes.CMD_06_00_61_32_02_04_01);
                            break;
                        case 2:
                            sendCommand(CommandCodes.CMD_06_00_61_32_02_04_03);
                            break;
                        case 3:
                            sendCommand(CommandCodes.CMD_06_00_61_32_02_04_06);
                            break;
                        case 4:
                            sendCommand(CommandCodes.CMD_06_00_61_32_02_04_08);
                            break;
                    }
                }
            } else if (msg.what == 393282) {
                // The working check keeps stopSession from sending its reset commands and closing
                // the curves a second time when the session is already stopped.
                if (working) {
                    stopSession();
                }
            } else if (msg.what == 393283) {
                // 档位回报显示
                LogUtil.infoDetail("TAG", "档位:" + doublebar);
                // The reported gear is copied as is. Only values above 50 are capped, and a capped
                // value is sent back to the device with sendDoubleBarCommand. For example, a
                // report of 57 shows 50 and sends 32 as the gear byte.
                doubleBarValue = doublebar;
                if (doubleBarValue > 50) {
                    doubleBarValue = 50;
                    sendDoubleBarCommand();
                }
                if (working) {
                    // The gear curve only grows during a session. The readout is refreshed in
                    // either case.
                    addGearPoint();
                }
                updateGearText();
            } else if (msg.what == 393284 ||
                    msg.what == 393285 ||
                    msg.what == 393286 ||
                    msg.what == 393287) {
                // 这些消息不做处理
            } else if (msg.what == 393288) {
                // Both of these alerts show their toast even when idle, and stop the session only
                // if one is running.
                ToastUtils.showToast(getActivity(), "温度过高");
                if (working) {
                    stopSession();
                }
            } else if (msg.what == 393289) {
                ToastUtils.showToast(getActivity(), "请检查手柄是否连接");
                if (working) {
                    stopSession();
                }
            }

            // ============ 循环/功率 ============
            else if (msg.what == 393218) {
                // 启动会话并下发功率和推拿循环指令
                if (!working) {
                    // Unlike 393281, this start first sends the current power level and then the
                    // command for the current cycle. A cycle outside 0 to 2 sends only the power
                    // command.
                    startSession();
                    sendPowerCommand();
                    switch (cycle) {
                        case 0:
                            sendCommand(CommandCodes.CMD_06_00_12_32_02_90_01);
                            break;
                        case 1:
                            sendCommand(CommandCodes.CMD_06_00_12_32_02_90_02);
                            break;
                        case 2:
                            sendCommand(CommandCodes.CMD_06_00_12_32_02_90_03);
                            break;
                    }
                }
            } else if (msg.what == 393219) {
                // 功率回报显示
                LogUtil.infoDetail("TAG", "档位:" + power);
                // The reported power replaces powerLevel and the readout without clamping. A curve
                // point is added only while working.
                powerLevel = power;
                updatePowerText();
                if (working) {
                    addPowerPoint();
                }
            } else if (msg.what == 393220) {
                // 模式回报显示
                LogUtil.infoDetail("TAG", "模式:" + deviceMode);
            } else if (msg.what == 393221) {
                // 模式2：根据剩余次数更新已用次数
                if (mode == 2) {
                    // The used count is total minus reported remaining, and it is reset to vacuoZ
                    // when it falls outside 0 to vacuoZ. For example, vacuoZ 300 and
                    // remainingVacuo 120 give 180. remainingVacuo -5 would give 305, which becomes
                    // 300.
                    vacuo = vacuoZ - remainingVacuo;
                    if (vacuo > vacuoZ || vacuo < 0) {
                        vacuo = vacuoZ;
                    }
                    updateTimeDisplay();

                    // When the remaining count reaches 0 during a session, the stop command is
                    // queued first, then stopSession runs, both counts are zeroed and shown, and a
                    // zero count is written to the device before the record is synced.
                    if (remainingVacuo <= 0 && working) {
                        sendCommand(CommandCodes.CMD_06_00_12_31_02_02_00);
                        stopSession();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        // With vacuoZ at 0, the next press of the switch in mode 2 calls
                        // initLibrary instead of sending the start command.
                        vacuoZ = 0;
                        vacuo = 0;
                        updateTimeDisplay();
                        sendVacuumCommand(vacuoZ);

                        RecordUploader.syncRecord(getActivity(), gdc);
                    }
                }
            } else if (msg.what == 393223) {
                // 错误码提示
                ToastUtils.showToast(getActivity(), "E0" + error);
                if (working) {
                    stopSession();
                }
            } else if (msg.what == 393232) {
                // onDisconnect sends this message. stopSession runs even when idle, so every
                // disconnect queues the reset commands and refreshes the record fields.
                stopSession();
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // 根据耗材编码选择模式
                try {
                    // A stored consumable code equal to one of these five values selects mode 2,
                    // the count mode. An empty code or any other code selects mode 1. An exception
                    // here is logged and the current mode is kept.
                    List<String> list = Arrays.asList("C156", "5EFC", "F575", "5EA3", "9E3E");
                    String mCode = PrefsHelper.getString2("consumable_number_code");
                    if (TextUtils.isEmpty(mCode)) {
                        mode = 1;
                        updateModeView();
                    } else {
                        if (list.contains(mCode)) {
                            mode = 2;
                            updateModeView();
                        } else {
                            mode = 1;
                            updateModeView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // remaining_time must hold a decimal integer, or parseInt throws. In mode 2 it is
                // the total use count, which is also written to the device. In mode 1 it is the
                // countdown in seconds.
                if (mode == 2) {
                    vacuoZ = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    sendVacuumCommand(vacuoZ);
                } else {
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                }
                updateTimeDisplay();
                // Setting record_isupload to false lets the next startSession upload a new record.
                // Together with the fresh record, the zeroed elapsedSeconds and the empty curves,
                // each verification starts a separate record.
                PrefsHelper.putString("record_isupload", "false");
                gdc = new DjmOperationRecord();
                elapsedSeconds = 0;
                cyclePoints = new ArrayList<Points>();
                powerPoints = new ArrayList<Points>();
                programPoints = new ArrayList<Points>();
                temperaturePoints = new ArrayList<Points>();
                gearPoints = new ArrayList<Points>();
            } else if (msg.what == 393235) {
                // Restarts scanning, the same as the timeout dialog's reconnect path.
                onConnect2();
            } else if (msg.what == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 2457) {
                // Stops the session without checking working, the same as 393232.
                stopSession();
            }
        }
    };

    // ================== 状态变量 ==================
    /**
     * 模式：
     * 1=倒计时
     * 2=计次
     */
    private int mode = 1;

    /**
     * 推拿循环模式：
     * 0=循环1
     * 1=循环2
     * 2=循环3
     */
    private int cycle = 0;                         // 推拿循环状态

    /**
     * 程序模式（EMS挡位，1-4）
     */
    private int program = 1;                         // EMS挡位状态

    /**
     * Kept within 0 to 50 by the gear buttons and by the report cap, so sendDoubleBarCommand
     * always fits it in two hex digits.
     */
    private int doubleBarValue = 0;              // 档位（0-50）
    /**
     * The buttons keep it within 0 to 3, and stopSession resets it to 0 in the non-count modes.
     * sendTemperatureCommand maps each level to a fixed command.
     */
    private int temperatureLevel = 0;       // 温度档位
    /**
     * These five public report fields are only read in the shown code, never written after their
     * initial 0. uiHandler copies or shows them when the matching message arrives.
     */
    public int doublebar = 0;                    // 设备回报的档位
    public int power = 0;                        // 设备回报的功率
    public int deviceMode = 0;                   // 设备回报的模式
    public int remainingVacuo = 0;               // 设备回报的剩余次数（模式2）
    public int error = 0;                        // 设备回报的错误码

    /**
     * The x axis of the program, temperature and gear curves, and the session time stored in gdc.
     * It counts every tick in mode 2, but in other modes only while countdown time remains. Each
     * verification resets it to 0.
     */
    public int elapsedSeconds = 0;                 // 已运行秒数
    /**
     * The x axis of the cycle and power curves. It changes only in the mode 2 branches of
     * uiHandler, so in mode 1 those curves keep whatever value it last had.
     */
    private int vacuo = 0;                          // 模式2：已用次数
    /**
     * Set to 300 or 0 by initListeners and from remaining_time on verification. When it is 0 or
     * less, the switch in mode 2 calls initLibrary instead of starting.
     */
    private int vacuoZ = 0;                         // 模式2：总次数
    /**
     * Gates tick counting, curve points from reports, and the power, temperature and gear buttons.
     * Only startSession sets it to true. stopSession and lazyLoad clear it.
     */
    private boolean working = false;                // 是否正在运行
    /**
     * 添加推拿循环数据
     */
    private void addCyclePoint() {
        // Builds a step curve. A point is skipped only when both y and x match the last point.
        // When y changed, a point with the new x and the old y goes in first, so the chart draws a
        // vertical step. For example, last (10, 0) and cycle 2 at vacuo 15 add (15, 0), then (15,
        // 2).
        if (cyclePoints.size() >= 1) {
            if (cycle == cyclePoints.get(cyclePoints.size() - 1).getY()) {
                if (vacuo == cyclePoints.get(cyclePoints.size() - 1).getX()) {
                    return;
                }
            } else if (cyclePoints.size() >= 1) {
                Points points = new Points();//如果y值发生变化   将上一个y值 和现在的点位加入
                points.setX(vacuo);
                points.setY(cyclePoints.get(cyclePoints.size() - 1).getY());
                cyclePoints.add(points);
            }
        }
        // Reached for the first point, after a y change, or when y is the same but x moved. For
        // example, last (10, 1) and now (12, 1) simply adds (12, 1).
        Points points = new Points();
        points.setX(vacuo);
        points.setY(cycle);
        cyclePoints.add(points);
    }

    /**
     * 添加功率数据
     */
    private void addPowerPoint() {
        // Same step rule as the cycle curve, with x = vacuo and y = powerLevel. For example, last
        // (0, 3) with power raised to 4 at vacuo 0 adds (0, 3) and then (0, 4), leaving two (0, 3)
        // points in a row.
        if (powerPoints.size() >= 1) {
            if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                if (vacuo == powerPoints.get(powerPoints.size() - 1).getX()) {
                    return;
                }
            } else if (powerPoints.size() >= 1) {
                Points points = new Points();//如果y值发生变化   将上一个y值 和现在的点位加入
                points.setX(vacuo);
                points.setY(powerPoints.get(powerPoints.size() - 1).getY());
                powerPoints.add(points);
            }
        }
        Points points = new Points();
        points.setX(vacuo);
        points.setY(powerLevel);
        powerPoints.add(points);
    }

    /**
     * 添加操作程序数据
     */
    private void addLevelPoint() {
        // The program curve follows the same step rule, with x = elapsedSeconds and y = program.
        if (programPoints.size() >= 1) {
            if (program == programPoints.get(programPoints.size() - 1).getY()) {
                if (elapsedSeconds == programPoints.get(programPoints.size() - 1).getX()) {
                    return;
                }
            } else if (programPoints.size() >= 1) {
                Points points = new Points();//如果y值发生变化   将上一个y值 和现在的点位加入
                points.setX(elapsedSeconds);
                points.setY(programPoints.get(programPoints.size() - 1).getY());
                programPoints.add(points);
            }
        }
        // The EMS buttons add a point only while working, so between sessions the program curve
        // changes only through the opening and closing points of startSession and stopSession.
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(program);
        programPoints.add(points);
    }

    /**
     * 添加温度数据
     */
    private void addTemperaturePoint() {
        // The temperature curve follows the same step rule, with x = elapsedSeconds and y = temperatureLevel.
        if (temperaturePoints.size() >= 1) {
            if (temperatureLevel == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                if (elapsedSeconds == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                    return;
                }
            } else if (temperaturePoints.size() >= 1) {
                Points points = new Points();//如果y值发生变化   将上一个y值 和现在的点位加入
                points.setX(elapsedSeconds);
                points.setY(temperaturePoints.get(temperaturePoints.size() - 1).getY());
                temperaturePoints.add(points);
            }
        }
        // stopSession adds its closing point before it resets temperatureLevel to 0, so the last
        // segment keeps the level that was in use.
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(temperatureLevel);
        temperaturePoints.add(points);
    }

    /**
     * 添加档位数据
     */
    private void addGearPoint() {
        // The gear curve follows the same step rule, with x = elapsedSeconds and y = doubleBarValue.
        if (gearPoints.size() >= 1) {
            if (doubleBarValue == gearPoints.get(gearPoints.size() - 1).getY()) {
                if (elapsedSeconds == gearPoints.get(gearPoints.size() - 1).getX()) {
                    return;
                }
            } else if (gearPoints.size() >= 1) {
                Points points = new Points();//如果y值发生变化   将上一个y值 和现在的点位加入
                points.setX(elapsedSeconds);
                points.setY(gearPoints.get(gearPoints.size() - 1).getY());
                gearPoints.add(points);
            }
        }
        // Gear reports and buttons add points only while working. A capped report between sessions
        // changes the value without adding a point.
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(doubleBarValue);
        gearPoints.add(points);
    }


    /**
     * 发送档位指令
     */
    private void sendDoubleBarCommand() {
        // The level becomes two uppercase hex digits appended to a fixed prefix. For example, 10
        // gives 0A and 50 gives 32. A negative value keeps the default 00.
        String homStr = "00";

        if (doubleBarValue >= 0) {
            try {
                homStr = Integer.toHexString(doubleBarValue).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (homStr.length() == 1) {
                homStr = "0" + homStr;
            }
        }

        // The assembled hex string goes through PacketUtil.buildPacket before being queued. The
        // power and count commands use CommandBuilder.buildCommand instead.
        sendCommand(PacketUtil.buildPacket("06 00 61 32 02 02" + homStr));
    }

    /**
     * 发送功率指令
     */
    private void sendPowerCommand() {
        try {
            // Same two-digit padding as the gear command, so powerLevel 7 gives 07 and 10 gives
            // 0A. An exception while building or queuing is only logged.
            String homStr = Integer.toHexString(powerLevel).toUpperCase();
            if (homStr.length() == 1) {
                homStr = "0" + homStr;
            }
            sendCommand(CommandBuilder.buildCommand("06 00 12 31 02 05" + homStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送温度指令
     */
    private void sendTemperatureCommand() {
        // Each level from 0 to 4 has its own fixed command. Any other level sends nothing.
        switch (temperatureLevel) {
            case 0:
                sendCommand(CommandCodes.CMD_06_00_61_32_02_05_00);
                break;
            case 1:
                sendCommand(CommandCodes.CMD_06_00_61_32_02_05_01);
                break;
            case 2:
                sendCommand(CommandCodes.CMD_06_00_61_32_02_05_04);
                break;
            case 3:
                sendCommand(CommandCodes.CMD_06_00_61_32_02_05_07);
                break;
            case 4:
                sendCommand(CommandCodes.CMD_06_00_61_32_02_05_0A);
                break;
        }
    }

    // 发送次数指令（4位十六进制）
    private void sendVacuumCommand(int t) {
        try {
            // The count is padded to four uppercase hex digits. For example, 300 gives 012C and 5
            // gives 0005. Values above 65535 give five or more digits, and a negative value gives
            // eight, with nothing trimmed.
            String timeStr = "0000";
            try {
                timeStr = Integer.toHexString(t).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (timeStr.length() == 1) {
                timeStr = "000" + timeStr;
            } else if (timeStr.length() == 2) {
                timeStr = "00" + timeStr;
            } else if (timeStr.length() == 3) {
                timeStr = "0" + timeStr;
            }
            sendCommand(CommandBuilder.buildCommand("07 00 12 32 02 06" + timeStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 延时后写入蓝牙数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] data) {
        // Each write runs on the single write thread from sendCommand, so the writes happen one
        // at a time and in the order sent, spaced by at least 80 ms. Commands sent back to back
        // are not merged on the link.
        try {
            // The sleep runs on the write thread, so it delays only the queued writes and not the
            // UI. An interrupt cuts the pause short, and the write still happens.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // A null client drops the write silently. Exceptions from writeData are logged and do
            // not stop later queued writes.
            if (pgClient != null) {
                pgClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the starting counts, starts the one-second tick, and creates the record and the five
     * curve lists. startSession and the tick path dereference these lists and gdc, so they must
     * exist before any session starts.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);//超时弹窗监听

        // 根据设备配置设置初始时间
        if (DeviceConfig.isFlagE) {
            // With DeviceConfig.isFlagE, the screen starts with 3600 seconds and 300 uses.
            // Otherwise both start at 0, so the first switch press goes through initLibrary.
            remainingSeconds = 3600;
            vacuoZ = 300;
        } else {
            remainingSeconds = 0;
            vacuoZ = 0;
        }
        updateTimeDisplay();

        // 启动调度线程池+每秒任务
        startTimer();

        // 初始化数据结构
        gdc = new DjmOperationRecord();
        elapsedSeconds = 0;
        cyclePoints = new ArrayList<Points>();
        powerPoints = new ArrayList<Points>();
        programPoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
        gearPoints = new ArrayList<Points>();

    }

    /**
     * Wires the buttons. Power, temperature and gear controls act only when pgClient is connected
     * and a session is working, and show a toast otherwise. EMS program and cycle buttons act at
     * any time, and add curve points only while working.
     */
    @Override
    public void initViews() {
        super.initViews();
        // Registers this fragment with RenewManager as its OnVerifiedListener.
        RenewManager.getInstance().setListener(this);

        // -------------------- 按钮事件 --------------------
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSession runs before either branch, so the record is updated first. The exit
                // tip appears only while remainingSeconds is above 0, which is checked in both
                // modes. Otherwise the activity finishes at once.
                stopSession();
                if (instance != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        // 4个EMS模式
        emsMode01Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program command is sent on every press, even when that program is already
                // selected. The cycle buttons send only on a change.
                if (program != 1) {
                    program = 1;
                }
                sendCommand(CommandCodes.CMD_06_00_61_32_02_04_01);
                updateLevelButtons();
                if (working) {
                    addLevelPoint();
                }
            }
        });
        emsMode02Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program != 2) {
                    program = 2;
                }
                sendCommand(CommandCodes.CMD_06_00_61_32_02_04_03);
                updateLevelButtons();
                if (working) {
                    addLevelPoint();
                }
            }
        });
        emsMode03Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program != 3) {
                    program = 3;
                }
                sendCommand(CommandCodes.CMD_06_00_61_32_02_04_06);
                updateLevelButtons();
                if (working) {
                    addLevelPoint();
                }
            }
        });
        emsMode04Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program != 4) {
                    program = 4;
                }
                sendCommand(CommandCodes.CMD_06_00_61_32_02_04_08);
                updateLevelButtons();
                if (working) {
                    addLevelPoint();
                }
            }
        });
        /**
         * 温度控制
         */
        temSubButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level goes down by one with a floor of 0. The readout, the device command
                // and the curve point then follow in that order.
                if (pgClient.isConnected()) {
                    if (working) {
                        temperatureLevel -= 1;
                        if (temperatureLevel < 0) {
                            temperatureLevel = 0;
                        }
                        updateTemperatureText();
                        sendTemperatureCommand();
                        addTemperaturePoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });
        temAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgClient.isConnected()) {
                    if (working) {
                        // Capped at 3. Pressing at 3 still resends the level-3 command and tries a
                        // curve point with the same y.
                        temperatureLevel += 1;
                        if (temperatureLevel > 3) {
                            temperatureLevel = 3;
                        }
                        updateTemperatureText();
                        sendTemperatureCommand();
                        addTemperaturePoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }

            }
        });

        /**
         * 档位
         */
        gearSubButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgClient.isConnected()) {
                    if (working) {
                        // Floored at 0, then shown, sent as two hex digits and added to the gear
                        // curve.
                        doubleBarValue -= 1;
                        if (doubleBarValue < 0) {
                            doubleBarValue = 0;
                        }
                        updateGearText();
                        sendDoubleBarCommand();
                        addGearPoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });
        gearAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgClient.isConnected()) {
                    if (working) {
                        // Capped at 50, the same limit that is applied to gear reports in
                        // uiHandler.
                        doubleBarValue += 1;
                        if (doubleBarValue > 50) {
                            doubleBarValue = 50;
                        }
                        updateGearText();
                        sendDoubleBarCommand();
                        addGearPoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        mode01Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A command goes out only when the cycle changes. The buttons are repainted on
                // every press, and while working a curve point is tried, which the step rule skips
                // when nothing moved.
                if (cycle != 0) {
                    cycle = 0;
                    sendCommand(CommandCodes.CMD_06_00_12_32_02_90_01);
                }
                updateCycleButtons();
                if (working) {
                    addCyclePoint();
                }
            }
        });

        mode02Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cycle != 1) {
                    cycle = 1;
                    sendCommand(CommandCodes.CMD_06_00_12_32_02_90_02);
                }
                updateCycleButtons();
                if (working) {
                    addCyclePoint();
                }
            }
        });

        mode03Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cycle != 2) {
                    cycle = 2;
                    sendCommand(CommandCodes.CMD_06_00_12_32_02_90_03);
                }
                updateCycleButtons();
                if (working) {
                    addCyclePoint();
                }
            }
        });

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, a press during a session stops it locally at once. A press while
                // idle only queues a start command, and startSession itself runs when uiHandler
                // receives 393281 or 393218.
                if (pgClient.isConnected()) {
                    if (working) {
                        stopSession();
                    } else {
                        if (mode == 2) {
                            // With no uses left in mode 2, or no seconds left in mode 1, a press
                            // calls initLibrary instead. Presses that ClickDebounce reports as
                            // fast are ignored.
                            if (vacuoZ <= 0) {
                                boolean fast = ClickDebounce.isFastClick();
                                if (fast) {
                                    return;
                                }
                                initLibrary(getActivity());
                            } else {
                                sendCommand(CommandCodes.CMD_06_00_12_31_02_02_01);
                            }
                        } else {
                            if (remainingSeconds <= 0) {
                                boolean fast = ClickDebounce.isFastClick();
                                if (fast) {
                                    return;
                                }
                                initLibrary(getActivity());
                            } else {
                                sendCommand(CommandCodes.CMD_06_00_61_32_02_01_01);
                            }
                        }
                    }
                } else {
                    // When not connected, a scan in progress only shows a toast. Otherwise the
                    // timeout dialog is shown. Nothing happens while the fragment is detached.
                    if (getActivity() != null) {
                        if (pgClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });


        energySubButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgClient.isConnected()) {
                    if (working) {
                        // powerLevel is floored at 0 here and capped at 10 by the plus button.
                        // Each press sends the whole level through sendPowerCommand.
                        powerLevel -= 1;
                        if (powerLevel <= 0) {
                            powerLevel = 0;
                        }
                        updatePowerText();
                        sendPowerCommand();
                        addPowerPoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));

                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        energyAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgClient.isConnected()) {
                    if (working) {
                        powerLevel += 1;
                        if (powerLevel > 10) {
                            powerLevel = 10;
                        }
                        updatePowerText();
                        sendPowerCommand();
                        addPowerPoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });
    }

    /**
     * 初始化View
     */
    @Override
    public void initData() {
        // Publishes this fragment as instance and looks up every view from the root view.
        // initViews, lazyLoad and the update methods dereference these fields, so they must be set
        // before those run.
        super.initData();
        instance = this;

        //退出
        exitButton = getRootView().findViewById(R.id.djm_a2_operation_tv_exit_order);
        //运行时间
        runTimeText = getRootView().findViewById(R.id.tv_a2_fragment_function_run_time);
        //ems
        emsButton = getRootView().findViewById(R.id.tv_a2_fragment_ems);
        //推拿
        uButton = getRootView().findViewById(R.id.tv_a2_fragment_u);
        //开始
        switchButton = getRootView().findViewById(R.id.ib_a2_fragment_function_switch);
        //功率数值
        energyValueText = getRootView().findViewById(R.id.djm_a2_operation_tv_energy_current_value);
        //功率-
        energySubButton = getRootView().findViewById(R.id.djm_a2_operation_iv_energy_sub);
        //功率+
        energyAddButton = getRootView().findViewById(R.id.djm_a2_operation_iv_energy_add);
        //功率取值
        energyRangeLayout = getRootView().findViewById(R.id.djm_a2_operation_rl_energy_min_max_value);
        //脸
        faceImage = getRootView().findViewById(R.id.djm_a2_operation_face_image);
        //仪器
        deviceImage = getRootView().findViewById(R.id.djm_a2_operation_device_image);
        //模式
        mode01Text = getRootView().findViewById(R.id.djm_a2_operation_tv_mode01);
        mode02Text = getRootView().findViewById(R.id.djm_a2_operation_tv_mode02);
        mode03Text = getRootView().findViewById(R.id.djm_a2_operation_tv_mode03);
        //次数
        timesText = getRootView().findViewById(R.id.tv_times);
        //模式
        emsMode01Text = getRootView().findViewById(R.id.djm_a2_operation_tv_ems_mode01);
        emsMode02Text = getRootView().findViewById(R.id.djm_a2_operation_tv_ems_mode02);
        emsMode03Text = getRootView().findViewById(R.id.djm_a2_operation_tv_ems_mode03);
        emsMode04Text = getRootView().findViewById(R.id.djm_a2_operation_tv_ems_mode04);
        //温度数值
        temValueText = getRootView().findViewById(R.id.tv_a2_fragment_tem);
        //温度-
        temSubButton = getRootView().findViewById(R.id.djm_a2_phy_ib_tem_sub);
        //温度+
        temAddButton = getRootView().findViewById(R.id.djm_a2_phy_ib_tem_add);
        //温度标签
        temLabelText = getRootView().findViewById(R.id.djm_a2_phy_tv_tem_text);
        //温度最大值
        temMaxText = getRootView().findViewById(R.id.djm_a2_phy_tv_tem_max_value_text);
        //档位数值
        gearValueText = getRootView().findViewById(R.id.tv_a2_fragment_gear);
        //档位-
        gearSubButton = getRootView().findViewById(R.id.djm_a2_phy_ib_gear_sub);
        //档位+
        gearAddButton = getRootView().findViewById(R.id.djm_a2_phy_ib_gear_add);
        //档位的标签
        gearLabelText = getRootView().findViewById(R.id.tv_a2_fragment_gear_text);
        //档位的最大值
        gearMaxText = getRootView().findViewById(R.id.tv_a2_fragment_gear_max_value_text);

    }

    /**
     * 加载数据
     */
    @Override
    public void lazyLoad() {
        // Resets the screen to mode 1 with power 0 and working cleared. It then builds the
        // Bluetooth client, gives it the stored device_code as its name plus a second fixed name,
        // attaches the listener and starts scanning.
        mode = 1;
        // 初始化显示
        powerLevel = 0;
        updateModeView();
        updatePowerText();
        updateLevelButtons();
        updateTemperatureText();
        updateGearText();
        working = false;

        // 初始化蓝牙客户端
        pgClient = new BleClient();
        pgClient.init(getActivity());
        pgClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        pgClient.setSecondBluetoothName("K6");
        pgClient.initUUID();

        pgClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // 连接成功回调
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The device address is stored as device_id with colons removed and in upper case.
                // onDisconnect clears it again.
                String deviceId = pgClient.getDeviceAddress().replace(":", "").toUpperCase();
                PrefsHelper.putString("device_id", deviceId);

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070001);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x00080001);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // 延迟发送查询指令
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(CommandCodes.CMD_05_00_02_33_02_18);
                    }
                }, 500);
                if (mode == 2) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendVacuumCommand(vacuoZ - vacuo);
                        }
                    }, 600);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(CommandCodes.CMD_05_00_12_33_02_17);
                            sendCommand(CommandCodes.CMD_05_00_12_33_02_90);
                        }
                    }, 800);
                }

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 启动定位服务
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                // 更新界面
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x00060006);
                }


                // An exception from checkEmployeeAndDevice is only logged, so onConnected still
                // returns normally.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // 断开回调
                if (getActivity() != null) TimeoutDialog.showTimeoutDialog(getActivity());
                LogUtil.infoDetail("TAG", "---已断开");

                // 清除设备信息
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                // 更新界面消息
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070003);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x00080002);
                }
                // 更新UI
                uiHandler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x00060004);
                }
            }

            @Override
            public void onResponse(byte[] response) {
                // A notification may hold part of a frame or several frames. The hex is logged
                // with its spaces, then stripped and rebuilt with pendingData, which keeps an
                // unfinished frame body without its 55AA header between calls.
                String spacedHex = HexUtils.bytesToHex(response).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + spacedHex);
                // 协议解析，处理粘包和分包
                String hex = spacedHex.replace(" ", "");
                try {
                    // Chunks with a header are split on "55AA". After the split, frames[0] is
                    // whatever came before the first header, which is the tail of the frame held
                    // in pendingData. Each later element is a frame body whose header the split
                    // removed.
                    if (PacketUtil.hasHeader(hex)) {
                        String[] frames = PacketUtil.splitOnHeader(hex);
                        if (frames.length > 0) {
                            // When the chunk starts with "55AA", frames[0] is empty and there is no
                            // tail to join. Otherwise the held fragment and this tail together
                            // rebuild one frame, for example pending "0600" plus tail "1232" gives
                            // "55AA06001232".
                            if (!TextUtils.isEmpty(frames[0])) {
                                // The rebuilt string is split again so that joined data containing
                                // a second header is handled too. Piece 0 is the empty text before
                                // the leading header, so only pieces 1 and 2 are parsed.
                                String jiepinData = "55AA" + pendingData + frames[0];
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + jiepinData);

                                String[] jiepinStr = PacketUtil.splitOnHeader(jiepinData);
                                if (jiepinStr.length == 2) {
                                    FrameParser.parse("55AA" + jiepinStr[1]);
                                } else if (jiepinStr.length == 3) {
                                    FrameParser.parse("55AA" + jiepinStr[1]);
                                    FrameParser.parse("55AA" + jiepinStr[2]);
                                }
                            }

                            // Every later piece is parsed as a full frame, including the last. If
                            // the last piece fails isValidPacket, it is also kept in pendingData.
                            for (int i = 1; i < frames.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", frames[i]);

                                FrameParser.parse("55AA" + frames[i]);
                            }
                        }

                        if (hex.endsWith("55AA")) {
                            // 以帧头结尾时，下一帧尚无数据
                            pendingData = "";
                        } else if (frames.length > 0) {
                            // 最后一条不完整时暂存
                            if (!PacketUtil.isValidPacket("55AA" + frames[frames.length - 1])) {
                                pendingData = frames[frames.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // 缺少 55 AA 的数据：拼接到暂存数据后再校验
                        pendingData += hex;
                        String jiepinData = "55AA" + pendingData;
                        // Chunks without a header keep accumulating until the joined data passes
                        // isValidPacket. For example, pending 0600 followed by chunk 1232 tests
                        // 55AA06001232.
                        if (PacketUtil.isValidPacket(jiepinData)) {
                            FrameParser.parse(jiepinData);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // 连接超时回调
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // 启动扫描
        pgClient.startScan();
    }

    @Override
    protected void onVerified(int flag) {
        super.onVerified(flag);
        // Flag 0 stores 1800 in remaining_time before message 393234 loads it, so the session gets
        // 1800 seconds in mode 1 or 1800 uses in mode 2. Any other flag keeps whatever
        // remaining_time already holds.
        if (flag == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        // 通知UI更新剩余时间
        uiHandler.sendEmptyMessage(393234);
    }

    // ================== 蓝牙命令下发 ==================
    public void sendCommand(final String command) {
        // Queues the write and returns at once. Space stripping and hex-to-byte conversion happen
        // on the write thread, so main-thread callers never wait on the 80 ms pause. After
        // onDestroy shuts the executor down, execute throws RejectedExecutionException, which is
        // only logged.
        try {
            writeExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String data = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", data);
                    byte[] bytes = HexUtils.hexToBytes(data);
                    writeBytes(bytes);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 returning result 17 counts as a verification with flag 1, which keeps the
        // stored remaining_time.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // stopSession runs first so its reset commands are queued before the close task. The
            // single write thread runs that task after those writes and then posts client.close to
            // the main thread.
            stopSession();

            // 上传暂存的记录
            RecordUploader.uploadTemporaryRecords(getActivity());
            // The client is copied into a local variable, so the queued close task closes the
            // client that exists at this point.
            final BleClient client = pgClient;
            writeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (client != null) {
                                    client.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // shutdown lets the queued writes and the close task finish but rejects later
            // sendCommand calls.
            writeExecutor.shutdown();
            instance = null;
            if (scheduler != null) {
                // Shutting the scheduler down ends the once-a-second 1110 messages.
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
    public void onVerified(Context context) {
        // Passes the given context to checkValidation.
        checkValidation(context);
    }

    // ================== UI & 计时 ==================
    private void updateModeView() {
        // updateTimeDisplay runs first, so the text that is about to show is current. Mode 2 shows
        // the count, face image, cycle buttons and power controls, and hides the clock, EMS
        // buttons and the temperature and gear controls. Every other mode shows the opposite set.
        updateTimeDisplay();
        if (mode == 2) {
            emsButton.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_nor);
            runTimeText.setVisibility(View.GONE);
            emsMode01Text.setVisibility(View.GONE);
            emsMode02Text.setVisibility(View.GONE);
            emsMode03Text.setVisibility(View.GONE);
            emsMode04Text.setVisibility(View.GONE);
            temValueText.setVisibility(View.GONE);
            temSubButton.setVisibility(View.GONE);
            temAddButton.setVisibility(View.GONE);
            temLabelText.setVisibility(View.GONE);
            temMaxText.setVisibility(View.GONE);
            gearValueText.setVisibility(View.GONE);
            gearSubButton.setVisibility(View.GONE);
            gearAddButton.setVisibility(View.GONE);
            gearLabelText.setVisibility(View.GONE);
            gearMaxText.setVisibility(View.GONE);
            uButton.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_pre);
            timesText.setVisibility(View.VISIBLE);
            faceImage.setVisibility(View.VISIBLE);
            deviceImage.setVisibility(View.GONE);
            mode01Text.setVisibility(View.VISIBLE);
            mode02Text.setVisibility(View.VISIBLE);
            mode03Text.setVisibility(View.VISIBLE);
            energyRangeLayout.setVisibility(View.VISIBLE);
            energyValueText.setVisibility(View.VISIBLE);
            energySubButton.setVisibility(View.VISIBLE);
            energyAddButton.setVisibility(View.VISIBLE);

        } else if (mode == 1) {
            emsButton.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_pre);
            runTimeText.setVisibility(View.VISIBLE);
            emsMode01Text.setVisibility(View.VISIBLE);
            emsMode02Text.setVisibility(View.VISIBLE);
            emsMode03Text.setVisibility(View.VISIBLE);
            emsMode04Text.setVisibility(View.VISIBLE);
            temValueText.setVisibility(View.VISIBLE);
            temSubButton.setVisibility(View.VISIBLE);
            temAddButton.setVisibility(View.VISIBLE);
            temLabelText.setVisibility(View.VISIBLE);
            temMaxText.setVisibility(View.VISIBLE);
            gearValueText.setVisibility(View.VISIBLE);
            gearSubButton.setVisibility(View.VISIBLE);
            gearAddButton.setVisibility(View.VISIBLE);
            gearLabelText.setVisibility(View.VISIBLE);
            gearMaxText.setVisibility(View.VISIBLE);
            uButton.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_nor);
            timesText.setVisibility(View.GONE);
            faceImage.setVisibility(View.GONE);
            deviceImage.setVisibility(View.VISIBLE);
            mode01Text.setVisibility(View.GONE);
            mode02Text.setVisibility(View.GONE);
            mode03Text.setVisibility(View.GONE);
            energyRangeLayout.setVisibility(View.GONE);
            energyValueText.setVisibility(View.GONE);
            energySubButton.setVisibility(View.GONE);
            energyAddButton.setVisibility(View.GONE);
        } else {
            // 其他模式与模式1显示相同
            emsButton.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_pre);
            runTimeText.setVisibility(View.VISIBLE);
            emsMode01Text.setVisibility(View.VISIBLE);
            emsMode02Text.setVisibility(View.VISIBLE);
            emsMode03Text.setVisibility(View.VISIBLE);
            emsMode04Text.setVisibility(View.VISIBLE);
            temValueText.setVisibility(View.VISIBLE);
            temSubButton.setVisibility(View.VISIBLE);
            temAddButton.setVisibility(View.VISIBLE);
            temLabelText.setVisibility(View.VISIBLE);
            temMaxText.setVisibility(View.VISIBLE);
            gearValueText.setVisibility(View.VISIBLE);
            gearSubButton.setVisibility(View.VISIBLE);
            gearAddButton.setVisibility(View.VISIBLE);
            gearLabelText.setVisibility(View.VISIBLE);
            gearMaxText.setVisibility(View.VISIBLE);
            uButton.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_nor);
            timesText.setVisibility(View.GONE);
            faceImage.setVisibility(View.GONE);
            deviceImage.setVisibility(View.VISIBLE);
            mode01Text.setVisibility(View.GONE);
            mode02Text.setVisibility(View.GONE);
            mode03Text.setVisibility(View.GONE);
            energyRangeLayout.setVisibility(View.GONE);
            energyValueText.setVisibility(View.GONE);
            energySubButton.setVisibility(View.GONE);
            energyAddButton.setVisibility(View.GONE);

        }
    }

    private void updatePowerText() {
        energyValueText.setText(String.valueOf(powerLevel));
    }

    private void updateLevelButtons() {
        // All four are reset to the unselected background before the current program is marked.
        // Exactly one is marked for programs 1 to 4, and none for any other value.
        emsMode01Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        emsMode02Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        emsMode03Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        emsMode04Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        switch (program) {
            case 1:
                emsMode01Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 2:
                emsMode02Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 3:
                emsMode03Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 4:
                emsMode04Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
        }
    }

    private void updateCycleButtons() {
        // Same reset-then-mark pattern for cycles 0 to 2. Any other cycle leaves all three
        // unmarked.
        mode01Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        mode02Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        mode03Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        switch (cycle) {
            case 0:
                mode01Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 1:
                mode02Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 2:
                mode03Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
        }
    }

    private void updateTemperatureText() {
        try {
            temValueText.setText(String.valueOf(temperatureLevel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGearText() {
        try {
            gearValueText.setText(String.valueOf(doubleBarValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTimeDisplay() {
        // For example, vacuo 180 with vacuoZ 300 shows 180/300. Other modes pass remainingSeconds
        // to DateFormatUtils.formatDurationHms.
        if (mode == 2) {
            // 模式2：显示“计数/总数”
            timesText.setText(vacuo + "/" + vacuoZ);
        } else {
            // 其他模式：显示倒计时
            runTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        }

    }

    /**
     * 启动定时器（使用 ScheduledExecutorService 每 1 秒触发一次）
     */
    private void startTimer() {
        // The first tick comes one second after the call, then one every second. The task only
        // posts message 1110, so the counting runs on the main thread. Each call creates a new
        // scheduler, so a second call without shutting down the first would tick twice a second.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void startSession() {
        // Shows the stop state, sets working and gives each curve an opening point at the current
        // values.
        switchButton.setImageResource(R.drawable.djm_main_cww_stop);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        //开始  更新曲线
        working = true;
        addPowerPoint();
        addCyclePoint();
        addLevelPoint();
        addTemperaturePoint();
        addGearPoint();

        // The record is filled and uploaded once per verification. This class sets record_isupload
        // to false only on message 393234 and to true here. A restart within the same verification
        // therefore skips the upload, and stopSession updates the local copy instead. An empty
        // operator name or id is stored as 0.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String name = PrefsHelper.getString2("djm_emp_name");
            String id = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(name)) {
                name = "0";
            }
            if (TextUtils.isEmpty(id)) {
                id = "0";
            }
            gdc.setCustomerID(PrefsHelper.getString2("client_id"));
            gdc.setOrdernumber(PrefsHelper.getString2("verification"));
            gdc.setOptionname(name);
            gdc.setOpid(id);
            gdc.setClientname(PrefsHelper.getString2("client_name"));
            gdc.setShopid(PrefsHelper.getString2("shopid"));
            gdc.setNumber(PrefsHelper.getString2("consumable_number"));
            gdc.setTime(String.valueOf(elapsedSeconds));
            // The start date is stored as the current epoch time in milliseconds, as a string.
            gdc.setDate(String.valueOf(System.currentTimeMillis()));
            gdc.setMode(String.valueOf(mode));
            gdc.setVacuo(String.valueOf(vacuo));
            gdc.setCycle(String.valueOf(cycle));
            gdc.setLevel(String.valueOf(program));
            gdc.setPower(String.valueOf(powerLevel));

            gdc.setRecord(new Gson().toJson(cyclePoints));
            gdc.setPowerRecord(new Gson().toJson(powerPoints));
            gdc.setProgram(new Gson().toJson(programPoints));
            gdc.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            gdc.setPressureRecord(new Gson().toJson(gearPoints));
            gdc.setDeviceid(PrefsHelper.getString2("device_id"));
            gdc.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), gdc);
            PrefsHelper.putString("record_isupload", "true");
        }

    }

    private void stopSession() {
        // Runs even when idle, for example on disconnect, exit, destroy, 2457 and the alerts. It
        // shows the start state, adds a closing point to each curve and copies the current
        // counters and curve JSON into gdc.
        switchButton.setImageResource(R.drawable.djm_main_cww_start);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        working = false;

        addPowerPoint();
        addCyclePoint();
        addLevelPoint();
        addTemperaturePoint();
        addGearPoint();
        gdc.setCid(PrefsHelper.getString2("record_cid"));

        gdc.setTime(String.valueOf(elapsedSeconds));
        gdc.setMode(String.valueOf(mode));
        gdc.setVacuo(String.valueOf(vacuo));
        gdc.setCycle(String.valueOf(cycle));
        gdc.setLevel(String.valueOf(program));
        gdc.setPower(String.valueOf(powerLevel));

        gdc.setRecord(new Gson().toJson(cyclePoints));
        gdc.setPowerRecord(new Gson().toJson(powerPoints));
        gdc.setProgram(new Gson().toJson(programPoints));
        gdc.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        gdc.setPressureRecord(new Gson().toJson(gearPoints));

        // 更新本地记录
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), gdc);
        }
        // 处理停止后的归零指令
        if (mode == 2) {
            powerLevel = 0;
            updatePowerText();
            sendPowerCommand();
            sendCommand(CommandCodes.CMD_06_00_12_31_02_02_00);
        } else {
            sendCommand(CommandCodes.CMD_06_00_61_32_02_01_00);
            temperatureLevel = 0;
            doubleBarValue = 0;
            updateTemperatureText();
            updateGearText();
            sendTemperatureCommand();
            sendDoubleBarCommand();
        }

    }

    /**
     * Counts countdown ticks across all sessions and is never reset, so the every-20 save follows
     * total ticks, not ticks within the current session.
     */
    private int tickCount = 0;

    /**
     * 处理倒计时显示：每 20 次更新一次本地记录
     */
    private void tickTimer() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));

        // Only every 20th call saves, for example calls 20, 40 and 60, and only while at least 20
        // seconds remain. The last stretch is saved by stopSession.
        if ((++tickCount) % 20 != 0) {
            return;
        } else {
            // 如果剩余时间大于等于 20 秒，才写入记录
            if (remainingSeconds >= 20) {
                gdc.setCid(PrefsHelper.getString2("record_cid"));

                gdc.setTime(String.valueOf(elapsedSeconds));
                gdc.setMode(String.valueOf(mode));
                gdc.setVacuo(String.valueOf(vacuo));
                gdc.setCycle(String.valueOf(cycle));
                gdc.setLevel(String.valueOf(program));
                gdc.setPower(String.valueOf(powerLevel));

                gdc.setRecord(new Gson().toJson(cyclePoints));
                gdc.setPowerRecord(new Gson().toJson(powerPoints));
                gdc.setProgram(new Gson().toJson(programPoints));
                gdc.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                gdc.setPressureRecord(new Gson().toJson(gearPoints));

                // 更新本地记录
                RecordUploader.updateLocalRecord(getContext(), gdc);
            }
        }
    }

}
