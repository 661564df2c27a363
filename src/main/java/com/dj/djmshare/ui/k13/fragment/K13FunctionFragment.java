/*
 * Runs a K13 treatment session over Bluetooth LE from one screen. It connects to the device, lets
 * the user pick one of four timed modes or a custom mode with a chosen handle, starts and stops
 * runs, and logs power and mode over time into an operation record. Commands go through
 * sendCommand onto one background thread, while notifications are reassembled into 55AA-headed
 * frames in onResponse and handled by address in onDataReceived on the UI thread. The device's
 * replies drive the state: Start only sends a start command, the 02/01 reply sets running, seeds
 * the curves and requests a handle, and the handle reply on address 16 loads the phase countdown
 * and turns the timer on. A CountdownThread then posts one tick a second to uiHandler, which
 * lowers countdown and leftTime, switches phase or stops at a phase end, and saves the record
 * every 20 ticks. leftTime comes from onVerified, from address 80 or from onRemainingTime; while
 * it is 0, Start calls initLibrary instead of starting.
 */
package com.dj.djmshare.ui.k13.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Guideline;

import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k13.activity.K13MainActivity;
import com.dj.djmshare.ui.k13.widget.K13ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.google.gson.Gson;

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;
import app.trouble.ErrorReporter;
import app.upload.RecordUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import command.BleCommands;

import protocol.DataFrame;
import protocol.CommandUtil;
import protocol.BleDataListener;

/**
 * Receives parsed frames as a BleDataListener, reconnect requests from the timeout dialog through
 * onConnect2, and remaining-time and version callbacks registered with K13MainActivity; all of
 * them end up changing the same run-state fields below.
 */
public class K13FunctionFragment extends BaseDjmFragment implements View.OnClickListener, BleDataListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener, K13MainActivity.RemainingTimeListener, K13MainActivity.SendVersionListener {

    /**
     * Assigned in initData to the fragment whose views were just bound, so other code can reach
     * the live screen without a reference being passed around.
     */
    public static K13FunctionFragment fragmentInstance;
    /**
     * Record of the current order, shared statically; replaced with a new object in initListeners
     * and in every onVerified, filled from preferences the first time the device reports a run
     * started, and saved again every 20 ticks and when the order ends.
     */
    public static DjmOperationRecord operationRecord;
    private ImageView zkIcon;
    private ImageButton switchButton;
    private TextView runTimeText;
    /**
     * 用户选择强度
     */
    private int SetPower;
    /**
     * Power curve of the run: each point's x is TimeCount, the number of running ticks, and y is
     * the power. A flat stretch is kept as two points, its start and its latest end, and a change
     * as two points at the same x, old value then new value.
     */
    private List<Points> exportText;
    /**
     * Mode curve kept in the same two-point form as exportText, with the mode number 1 to 5 as y;
     * it only changes when a run starts, since the mode buttons are locked while running.
     */
    private List<Points> therapyMode;
    private ImageButton backButton;
    private TextView backText;
    private Guideline guideline;
    private Button mode1Button;
    private Button mode2Button;
    private Button mode3Button;
    private Button mode4Button;
    private Button customButton;
    /**
     * Power dial; its changes arrive in the listener set in initListeners, and lazyLoad hands it
     * the same BLE client this fragment writes to.
     */
    K13ControlView controlView;
    /**
     * Created in lazyLoad and null before that; writeBleData and restartBleScan check for null,
     * onClick and onConnect2 do not.
     */
    BleClient bleClient;
    /**
     * 是否正在运行
     */
    private boolean running;
    private ImageView leftHandle;
    private ImageView rightHandle;
    private ImageView timeIcon;
    /**
     * 剩余时间(即未执行的秒)
     */
    private long leftTime = 0;
    /**
     * 阶段剩余倒数
     */
    private int countdown = 30;
    /**
     * 模式1电容治疗时长
     */
    private int Mode1_Fudu = 1500;
    /**
     * 模式1电阻治疗时长
     */
    private int Mode1_Pause = 300;
    /**
     * 模式2电容治疗时长
     */
    private int Mode2_Fudu = 1800;
    /**
     * 模式2电阻治疗时长
     */
    private int Mode2_Pause = 600;
    private int Mode3_Fudu = 0;
    /**
     * 模式3电容治疗时长
     */
    private int Mode3_Hold = 2100;
    private int Mode4_Fudu = 0;
    /**
     * 模式4电容治疗时长
     */
    private int Mode4_Hold = 2400;
    /**
     * 总时长的三分之一，用于切换时间图标
     */
    private long thirdTime = 0;
    /**
     * 当前选择的模式(1-4, 5为自定义)
     */
    private int currentMode = 5;
    /**
     * 用户最后选择的模式
     */
    private int lastMode = 5;
    /**
     * 是否第一次选择该模式
     */
    private boolean isFirstChoose = true;
    /**
     * 阶段倒数结束时：2 停止，否则切换到左把手继续
     */
    private int stage = 1;
    /**
     * 1-左把手 2-右把手
     */
    private int mRollSet = 0;
    /**
     * 实时强度
     */
    private int RealPower = 1;
    /**
     * 滴答时钟滴一下+1
     */
    private int TimeCount = 0;
    /**
     * Set when the device sends address 34; once set, the delayed message 2 posted by onConnected
     * no longer sends hello.
     */
    boolean resumeRequested = false;
    /**
     * 上次收到的不完整数据
     */
    String pendingData = "";
    int counter = 0;
    /**
     * 自定义模式下是否已选择把手
     */
    private int handleReady = 0;
    /**
     * Bound to the main looper, so ticks posted from CountdownThread and the delayed runnables
     * from onConnected all run on the UI thread, where views may be changed and where
     * onDataReceived also runs, so the run-state fields are only written from one thread here.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One tick of the run. With time left it lowers both the phase countdown and the
                // order's leftTime by one second; once countdown has reached 0 the tick only
                // refreshes the time icon. With no time left it closes the order instead.
                case 1:
                    if (leftTime > 0) {
                        if (countdown > 0) {
                            // The working sound plays on every third tick, while TimeCount is 0,
                            // 3, 6 and so on, since the check comes before the increment; a
                            // failing play is printed and the tick goes on.
                            if (TimeCount % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // TimeCount counts ticks of actual running since the last onVerified
                            // and is the x value of every curve point, so pauses add nothing to
                            // it.
                            TimeCount++;
                            countdown--;
                            leftTime--;
                            // Phase end. Modes 1 and 2 run two phases: in stage 1 the capacitance
                            // phase ends and the left handle is requested, whose 16/00 reply
                            // starts the resistance phase in stage 2; the end of stage 2 ends the
                            // run. Example for mode 1: 1500 s on the right handle, then 300 s on
                            // the left.
                            if (countdown == 0) {
                                if (currentMode == 1) {
                                    if (stage == 2) {
                                        // finish is added only when the whole order time is used
                                        // up; with leftTime still above 0, Start can begin another
                                        // run, so only stop is sent.
                                        if (leftTime == 0) {
                                            sendCommand(BleCommands.stop);
                                            sendCommand(BleCommands.finish);
                                        } else {
                                            sendCommand(BleCommands.stop);
                                        }
                                        setHandleIcons(false, false);
                                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                        running = false;
                                        controlView.setTemp(SetPower, true);
                                        markTimerInactive();
                                        setButtonsClickable(true, true, true, true, true);
                                        // Back to the right handle, so the next start in this mode
                                        // begins with the capacitance phase again, as after a mode
                                        // click.
                                        mRollSet = 2;
                                        isFirstChoose = true;
                                    } else {
                                        // isFirstChoose is set so the coming 16/00 reply loads the
                                        // resistance length into countdown. The timer stays active
                                        // meanwhile, but with countdown at 0 the ticks neither
                                        // lower leftTime nor count, and only refresh the icon
                                        // until that reply arrives.
                                        mRollSet = 1;
                                        isFirstChoose = true;
                                        sendCommand(BleCommands.leftHandle);
                                    }
                                } else if (currentMode == 2) {
                                    if (stage == 2) {
                                        if (leftTime == 0) {
                                            sendCommand(BleCommands.stop);
                                            sendCommand(BleCommands.finish);
                                        } else {
                                            sendCommand(BleCommands.stop);
                                        }
                                        setHandleIcons(false, false);
                                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                        running = false;
                                        controlView.setTemp(SetPower, true);
                                        markTimerInactive();
                                        setButtonsClickable(true, true, true, true, true);
                                        mRollSet = 2;
                                        isFirstChoose = true;
                                    } else {
                                        mRollSet = 1;
                                        isFirstChoose = true;
                                        sendCommand(BleCommands.leftHandle);
                                    }
                                } else if (currentMode == 3 || currentMode == 4) {
                                    if (leftTime == 0) {
                                        sendCommand(BleCommands.stop);
                                        sendCommand(BleCommands.finish);
                                    } else {
                                        sendCommand(BleCommands.stop);
                                    }
                                    setHandleIcons(false, false);
                                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                    running = false;
                                    controlView.setTemp(SetPower, true);
                                    markTimerInactive();
                                    setButtonsClickable(true, true, true, true, true);
                                    isFirstChoose = true;
                                } else if (currentMode == 5) {
                                    if (leftTime == 0) {
                                        sendCommand(BleCommands.stop);
                                        sendCommand(BleCommands.finish);
                                    } else {
                                        sendCommand(BleCommands.stop);
                                    }
                                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                    running = false;
                                    controlView.setTemp(SetPower, true);
                                    markTimerInactive();
                                    setButtonsClickable(true, true, true, true, true);
                                }
                            }
                            // Every 20 ticks each curve's flat run is stretched to the current
                            // TimeCount and the record is saved locally, e.g. at 20, 40, 60.
                            // Example: (0,40),(20,40) at tick 40 becomes (0,40),(40,40); a lone
                            // (0,40) gains (20,40). A changed value adds nothing here, since
                            // onTempChanged and the 02/01 reply record the steps. get(size - 1)
                            // expects a point already present, which the 02/01 reply adds when the
                            // run starts.
                            if (TimeCount % 20 == 0) {
                                if (RealPower == exportText.get(exportText.size() - 1).getY()) {
                                    if (exportText.size() > 1) {
                                        if (RealPower == exportText.get(exportText.size() - 2).getY()) {
                                            exportText.remove(exportText.get(exportText.size() - 1));
                                        }
                                    }
                                    Points f = new Points(TimeCount, RealPower);
                                    exportText.add(f);
                                }
                                if (currentMode == therapyMode.get(therapyMode.size() - 1).getY()) {
                                    if (therapyMode.size() > 1) {
                                        if (currentMode == therapyMode.get(therapyMode.size() - 2).getY()) {
                                            therapyMode.remove(therapyMode.size() - 1);
                                        }
                                    }
                                    Points f1 = new Points(TimeCount, currentMode);
                                    therapyMode.add(f1);
                                }
                                // Time is the running tick count, mode is lastMode, the user's
                                // last selection, and both curves are stored as Gson JSON arrays
                                // of their points.
                                operationRecord.setPower(String.valueOf(RealPower));
                                operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                                operationRecord.setTime(String.valueOf(TimeCount));
                                operationRecord.setMode(String.valueOf(lastMode));
                                operationRecord.setRecord(new Gson().toJson(therapyMode));
                                operationRecord.setPowerRecord(new Gson().toJson(exportText));
                                RecordUploader.updateLocalRecord(getContext(), operationRecord);
                            }
                            runTimeText.setText(CommandUtil.formatTime(leftTime));
                        }
                        // Picks one of five time images by comparing leftTime with thirdTime, a
                        // third of the time loaded by onVerified. Example: 2400 gives thirdTime
                        // 800, so 2399 to 1601 shows t_2, 1600 to 801 t_3, 800 to 1 t_4 and 0 t_5.
                        // t_1 shows only above three thirds, e.g. 1000 with a rounded-down
                        // thirdTime of 333, since 1000 > 999.
                        if (leftTime > thirdTime * 3) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_1);
                        } else if (leftTime > thirdTime * 2) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_2);
                        } else if (leftTime > thirdTime * 1) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_3);
                        } else if (leftTime > 0) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_4);
                        } else {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_5);
                        }
                    } else {
                        // No time left when the tick arrives: the order is closed. Unlike the
                        // 20-tick path, a changed value is closed here as a step at one TimeCount.
                        // Example: (0,40),(20,40) with RealPower 50 at tick 60 drops (20,40), then
                        // adds (60,40) and (60,50), giving (0,40),(60,40),(60,50).
                        sendCommand(BleCommands.stop);
                        sendCommand(BleCommands.finish);
                        if (RealPower == exportText.get(exportText.size() - 1).getY()) {
                            if (exportText.size() > 1) {
                                if (RealPower == exportText.get(exportText.size() - 2).getY()) {
                                    exportText.remove(exportText.get(exportText.size() - 1));
                                }
                            }
                            Points f = new Points(TimeCount, RealPower);
                            exportText.add(f);
                        } else {

                            if (exportText.size() > 1) {
                                if (exportText.get(exportText.size() - 1).getY() == exportText.get(exportText.size() - 2).getY()) {
                                    exportText.remove(exportText.size() - 1);
                                }
                            }
                            Points f = new Points(TimeCount, exportText.get(exportText.size() - 1).getY());
                            Points f1 = new Points(TimeCount, RealPower);
                            exportText.add(f);
                            exportText.add(f1);

                        }
                        if (currentMode == therapyMode.get(therapyMode.size() - 1).getY()) {
                            if (therapyMode.size() > 1) {
                                if (currentMode == therapyMode.get(therapyMode.size() - 2).getY()) {
                                    therapyMode.remove(therapyMode.size() - 1);
                                }
                            }
                            Points f1 = new Points(TimeCount, currentMode);
                            therapyMode.add(f1);
                        } else {

                            if (therapyMode.size() > 1) {
                                if (therapyMode.get(therapyMode.size() - 1).getY() == therapyMode.get(therapyMode.size() - 2).getY()) {
                                    therapyMode.remove(therapyMode.size() - 1);
                                }
                            }
                            Points f = new Points(TimeCount, therapyMode.get(therapyMode.size() - 1).getY());
                            Points f1 = new Points(TimeCount, currentMode);
                            therapyMode.add(f);
                            therapyMode.add(f1);

                        }
                        // The finished record is handed to syncRecord here, where the 20-tick path
                        // uses updateLocalRecord.
                        operationRecord.setTime(String.valueOf(TimeCount));
                        operationRecord.setPower(String.valueOf(RealPower));
                        operationRecord.setPowerRecord(new Gson().toJson(exportText));
                        operationRecord.setRecord(new Gson().toJson(therapyMode));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        running = false;
                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                        // Turning the timer off stops further ticks from being posted, so this
                        // closing branch does not repeat each second.
                        markTimerInactive();
                        isFirstChoose = true;
                    }

                    break;
                // Posted once by onConnected 2000 ms after connecting, after hello at 500 ms and
                // sync at 1500 ms; hello is sent a second time only if the device has not sent
                // address 34 by then.
                case 2:

                    if (!resumeRequested) {
                        sendCommand(BleCommands.hello);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    boolean scanOvertime = false;
    /**
     * 倒计时线程是否计时
     */
    boolean timerActive = false;
    /**
     * Loop condition of CountdownThread; cleared in onDestroy and in onStop when the activity is
     * finishing.
     */
    boolean fragmentAlive = true;
    /**
     * One-shot guard for startTimerThread, so one fragment starts at most one CountdownThread
     * however often initListeners runs.
     */
    private boolean timerStarted = true;
    /**
     * A single worker thread, so commands leave in the order sendCommand was called and the 80 ms
     * sleeps never block the UI thread.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shows the time icon and slides it up from 600 px below into place over 700 ms; fillAfter
     * keeps it at the end position. Called each time the device reports a run started.
     */
    private void slideInTimeIcon() {
        timeIcon.setVisibility(View.VISIBLE);
        Animation translateAnimation2 = new TranslateAnimation(0f, 0f, 600f, 0f);
        translateAnimation2.setDuration(700);
        translateAnimation2.setFillAfter(true);
        timeIcon.startAnimation(translateAnimation2);
    }

    /**
     * Only asks the device to start; running, the curves and the handle request follow when the
     * device answers on address 02 with 01.
     */
    private void sendStartCommand() {
        sendCommand(BleCommands.start);
    }

    /**
     * Selected image for each side passed true, normal image otherwise; (false, false) clears
     * both, as at a phase end or on a mode change.
     */
    private void setHandleIcons(boolean left, boolean right) {
        if (left) {
            leftHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle1_sel);
        } else {
            leftHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle1_nor);
        }
        if (right) {
            rightHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle2_sel);
        } else {
            rightHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle2_nor);
        }
    }

    /**
     * Flags apply in order to modes 1 to 4 and then custom. All false while running, so the mode
     * cannot change during a run; all true again on every stop path.
     */
    private void setButtonsClickable(boolean b, boolean b2, boolean b3, boolean b4, boolean b5) {
        if (b) {
            mode1Button.setClickable(true);
        } else {
            mode1Button.setClickable(false);
        }
        if (b2) {
            mode2Button.setClickable(true);
        } else {
            mode2Button.setClickable(false);
        }
        if (b3) {
            mode3Button.setClickable(true);
        } else {
            mode3Button.setClickable(false);
        }
        if (b4) {
            mode4Button.setClickable(true);
        } else {
            mode4Button.setClickable(false);
        }
        if (b5) {
            customButton.setClickable(true);
        } else {
            customButton.setClickable(false);
        }
    }

    /**
     * Highlights the chosen mode button and shows the rest as normal; every call here passes
     * exactly one true, matching currentMode.
     */
    private void setButtonsBackground(boolean b, boolean b2, boolean b3, boolean b4, boolean b5) {
        if (b) {
            mode1Button.setBackgroundResource(R.drawable.k2_btn_1_sel);
        } else {
            mode1Button.setBackgroundResource(R.drawable.k2_btn_1_nor);
        }
        if (b2) {
            mode2Button.setBackgroundResource(R.drawable.k2_btn_2_sel);
        } else {
            mode2Button.setBackgroundResource(R.drawable.k2_btn_2_nor);
        }
        if (b3) {
            mode3Button.setBackgroundResource(R.drawable.k2_btn_3_sel);
        } else {
            mode3Button.setBackgroundResource(R.drawable.k2_btn_3_nor);
        }
        if (b4) {
            mode4Button.setBackgroundResource(R.drawable.k2_btn_4_sel);
        } else {
            mode4Button.setBackgroundResource(R.drawable.k2_btn_4_nor);
        }
        if (b5) {
            customButton.setBackgroundResource(R.drawable.k2_btn_5_sel);
        } else {
            customButton.setBackgroundResource(R.drawable.k2_btn_5_nor);
        }
    }

    /**
     * Called only from the address 16 handle reply, and only while running, so ticks begin with a
     * phase rather than with the start command.
     */
    private void markTimerActive() {
        timerActive = true;
    }

    /**
     * Called on every path that ends or pauses a run, on disconnect, and on teardown;
     * CountdownThread keeps looping but posts nothing.
     */
    private void markTimerInactive() {
        timerActive = false;
    }

    /**
     * Splits seconds into minutes and the rest using the app's unit strings, dropping the seconds
     * part when it is zero. Example: 1500 gives 25 followed by the minute unit; 90 gives 1, the
     * minute unit, 30 and the second unit.
     */
    private String formatDuration(int seconds) {
        int minutes = seconds / 60;
        int rem = seconds % 60;
        if (rem == 0) {
            return minutes + getResources().getString(R.string.min);
        }
        return minutes + getResources().getString(R.string.min) + rem + getResources().getString(R.string.second);
    }

    /**
     * Runs on the command thread. A write before lazyLoad has created the client is skipped, and
     * write errors are printed and dropped, so a failing command does not stop the ones queued
     * after it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] value) {
        try {
            // An interrupt only cuts the pause short; the write still goes ahead.
            Thread.sleep(80);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            if (bleClient != null)
                bleClient.writeData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commands are queued in call order on one background thread so the 80 ms pause never blocks
     * the UI thread. writeBleData is synchronized on the fragment, so writes run one at a time, at
     * least 80 ms apart. Several calls in a row (stop then finish) therefore reach the device
     * spaced out, in that order.
     */
    public synchronized void sendCommand(final byte[] command) {
        // Once onDetach has shut the executor down, execute throws a RejectedExecutionException;
        // it is printed here and the command is dropped.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBleData(command);
                    LogUtil.infoDetail("test", CommandUtil.toHexString(command));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_k13_fragment_function;
    }

    /**
     * Resets per-order state, wires the power dial and the activity's listeners, then starts the
     * single countdown thread. Highlighting the custom button matches the initial currentMode of
     * 5.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        setButtonsBackground(false, false, false, false, true);
        exportText = new ArrayList<>();
        therapyMode = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);
        runTimeText.setText(CommandUtil.formatTime(leftTime));

        // Power dial set up with 0 and 100 as its bounds.
        controlView.setRange(0, 100, 0);
        controlView.setOnTempChangeListener(new K13ControlView.OnTempChangeListener() {
            // SetPower and RealPower always follow the dial. While running, a change goes into the
            // power curve as a step at the current TimeCount: (0,40),(20,40) and a change to 55 at
            // tick 33 become (0,40),(33,40),(33,55). Choosing the same value again only stretches
            // the flat run. get(size - 1) expects a point already present, which the 02/01 reply
            // adds when the run starts.
            @Override
            public void onTempChanged(int temp) {
                SetPower = temp;
                if (running) {
                    RealPower = SetPower;
                    if (RealPower == exportText.get(exportText.size() - 1).getY()) {
                        if (exportText.size() > 1) {
                            if (RealPower == exportText.get(exportText.size() - 2).getY()) {
                                exportText.remove(exportText.get(exportText.size() - 1));
                            }
                        }
                        Points f = new Points(TimeCount, RealPower);
                        exportText.add(f);
                    } else {

                        if (exportText.size() > 1) {
                            if (exportText.get(exportText.size() - 1).getY() == exportText.get(exportText.size() - 2).getY()) {
                                exportText.remove(exportText.size() - 1);
                            }
                        }
                        Points f = new Points(TimeCount, exportText.get(exportText.size() - 1).getY());
                        Points f1 = new Points(TimeCount, RealPower);
                        exportText.add(f);
                        exportText.add(f1);

                    }
                } else {
                    RealPower = SetPower;
                }
            }
        });

        // Registered through static setters on K13MainActivity, so the activity can report
        // remaining time and version requests to this fragment.
        K13MainActivity.setOnRemainingTimeListener(this);
        K13MainActivity.setOnSendVersionListener(this);
        // Started only once per fragment; see timerStarted.
        startTimerThread();
    }

    /**
     * Does nothing until lazyLoad has created the client.
     */
    public void restartBleScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    public void startTimerThread() {
        if (timerStarted) {
            timerStarted = false;
            new CountdownThread().start();
        }
    }

    /**
     * Every mode, handle, start and back control routes to onClick, which tells them apart by view
     * id.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        mode1Button.setOnClickListener(this);
        mode2Button.setOnClickListener(this);
        mode3Button.setOnClickListener(this);
        mode4Button.setOnClickListener(this);
        customButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        leftHandle.setOnClickListener(this);
        rightHandle.setOnClickListener(this);
    }

    /**
     * Binds each view field from rootView and publishes this instance through fragmentInstance.
     */
    @Override
    public void initData() {
        super.initData();
        guideline = rootView.findViewById(R.id.guideline);
        fragmentInstance = this;
        controlView = (K13ControlView) rootView.findViewById(R.id.tempControl);
        mode1Button = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode1);
        mode2Button = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode2);
        mode3Button = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode3);
        mode4Button = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customButton = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_customer);
        leftHandle = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        rightHandle = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = (ImageButton) rootView.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = (TextView) rootView.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        zkIcon = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_zk);
        backButton = (ImageButton) rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = (TextView) rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Turns off the static limit on TempControlView. The power control is set up separately
        // with a range of 0 to 100 in initListeners.
        TempControlView.limitEnabled = false;
    }

    public void sendStopCommand() {
        sendCommand(BleCommands.stop);
    }

    /**
     * Creates and configures the BLE client and starts scanning; connection state and all incoming
     * data come back through the listener set here. The client is given the device code stored in
     * preferences, with "K13" set as its second name.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K13");
        bleClient.initUUID();
        controlView.setBleClient(bleClient);
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            // Stores the device MAC with colons removed and in upper case, notifies
            // DjmAboutActivity and DjmSetFragment when they exist through their own handlers,
            // enables the controls, and starts the timed startup sequence.
            @Override
            public void onConnected() {
                ToastUtils.showToast(getActivity(), getString(R.string.connect_success));
                //记录连接蓝牙的Mac地址
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                // Controls are enabled again on each connect, even if they were enabled before.
                mode1Button.setClickable(true);
                mode2Button.setClickable(true);
                mode3Button.setClickable(true);
                mode4Button.setClickable(true);
                customButton.setClickable(true);
                switchButton.setClickable(true);
                // Startup sequence spaced on the UI thread: hello at 500 ms, sync at 1500 ms,
                // message 2 at 2000 ms, location reporting at 3000 ms. Each command then waits a
                // further 80 ms in writeBleData before it is written.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.hello);
                    }
                }, 500);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.sync);
                    }
                }, 1500);

                uiHandler.sendEmptyMessageDelayed(2, 2000L);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 3000);

                // checkEmployeeAndDevice errors are printed, so they cannot abort the rest of the
                // connect handling.
                TimeoutDialog.dismissTimeoutDialog();
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the stored device details and shows the timeout dialog only while attached to
            // an activity, then resets the run to stopped and unlocks the controls either way, as
            // the 02/00 reply does; zkIcon goes back to the level-10 image.
            @Override
            public void onDisconnect() {
                if (getActivity() != null) {
                    //清空关于页面显示的MAC、SN
                    PrefsHelper.putString("device_id", "");
                    PrefsHelper.putString("software_version", "");
                    PrefsHelper.putString("device_shop_name", "");
                }
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                    LogUtil.infoDetail("test", "------------onDisconnect---------");
                }

                setButtonsClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                running = false;

                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                markTimerInactive();
                setButtonsClickable(true, true, true, true, true);
                controlView.setTemp(SetPower, true);
                zkIcon.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            // Each notification is processed on the UI thread, which also owns pendingData, so
            // chunks are joined in arrival order; a chunk that arrives while detached is dropped.
            @Override
            public void onResponse(final byte[] data) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hex text of the chunk; spaces are removed before any splitting or header
                        // check.
                        String hex = HexUtils.bytesToHex(data).trim();
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hex);
                        // 按帧头55AA拆分，第一段与上次残留的数据拼接
                        String[] frames = PacketUtil.splitOnHeader(hex.replace(" ", ""));
                        // The first piece, before the chunk's first header, continues a frame
                        // begun in an earlier chunk, so it is joined to pendingData behind a
                        // restored 55AA header. A split into two pieces parses the second; a split
                        // into three parses only the third, the part after the last header. An
                        // empty first piece is skipped.
                        if (frames.length > 0) {
                            String temp = frames[0];
                            if (!TextUtils.isEmpty(temp)) {
                                String[] merged = PacketUtil.splitOnHeader("55AA" + pendingData + temp);
                                if (merged.length == 2) {
                                    DataFrame.parse("55AA" + merged[1], K13FunctionFragment.this);
                                } else if (merged.length == 3) {
                                    DataFrame.parse("55AA" + merged[2], K13FunctionFragment.this);
                                }
                            }
                            // Every later piece started at a header that the split removed, so the
                            // header is put back before parsing.
                            for (int i = 1; i < frames.length; i++) {
                                DataFrame.parse("55AA" + frames[i], K13FunctionFragment.this);
                            }
                            // The last piece is kept as the carry-over, even when it was already
                            // a complete frame and parsed above. The next chunk's leading piece is
                            // joined to it.
                            pendingData = frames[frames.length - 1];
                        }
                        // A chunk that ends on a bare header holds nothing of that frame yet.
                        if (hex.replace(" ", "").endsWith("55AA")) {
                            pendingData = "";
                        }
                    }
                });
            }

            @Override
            public void onScanOvertime() {
                scanOvertime = true;
            }
        });

        bleClient.setOnRssiListener(new BleClient.OnBleRSSIListener() {
            @Override
            public void onRSSI(int rssi) {

            }
        });

        // Connecting is only attempted through scanning, here and again from restartBleScan and
        // onConnect2.
        bleClient.startScan();
    }

    /**
     * Loads the time for a new or resumed order and resets the run log. Type 0 stores 2400 s (40
     * min) as the remaining time, which equals mode 2's 1800 s plus 600 s and mode 4's 2400 s, and
     * gives thirdTime 800. Any other type reloads the stored value, as onActivityResult does.
     * Long.parseLong throws if the stored text is empty or not a number.
     */
    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "2400");
            leftTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            leftTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }
        TimeCount = 0;
        thirdTime = leftTime / 3;
        runTimeText.setText(CommandUtil.formatTime(leftTime));
        PrefsHelper.putString("record_isupload", "false");
        // Custom mode runs as one phase over the whole remaining time; the other modes get
        // countdown from their phase lengths when the device reports a handle.
        if (currentMode == 5) {
            countdown = (int) leftTime;
        }
        // New lists and a new record, so the next 02/01 reply seeds new curves and, with
        // record_isupload false again, uploads a new record.
        exportText = new ArrayList<>();
        therapyMode = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
    }

    /**
     * Seconds still left on the order.
     */
    @Override
    public long getPendingCount() {
        return leftTime;
    }

    /**
     * leftTime takes the passed string, while the label is drawn from the stored remaining_time
     * preference; both go through Long.parseLong and throw on non-numeric text.
     */
    @Override
    public void onRemainingTime(String time) {
        LogUtil.infoDetail("test", "--------------time--------" + time+"-------------"+Long.parseLong(PrefsHelper.getString2("remaining_time")));
        leftTime = Long.parseLong(time);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    /**
     * Handles one parsed frame by its address string; called through DataFrame.parse from
     * onResponse on the UI thread, so views are updated directly. Frames with other addresses are
     * ignored.
     */
    @Override
    public void onDataReceived(DataFrame d) {
        if (d != null) {
            String dataAddress = d.getAddress(); // 返回地址
            String dataContent = d.getContent(); // 返回值
            LogUtil.infoDetail("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
            if (dataAddress.equals("02")) {
                // 主机工作状态：01 开启，00 关闭
                if (dataContent.equals("01")) {
                    // Run started: the chosen power is sent first, then the controls are locked,
                    // the curves get their starting points, the record is uploaded once per order
                    // and the handle for the current phase is requested. The timer itself starts
                    // only on the handle reply on address 16.
                    sendCommand(CommandUtil.buildCommand(SetPower));
                    slideInTimeIcon();
                    running = true;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                    setButtonsClickable(false, false, false, false, false);
                    // Adds a first point, or a new one only when the power differs from the last
                    // point. Resuming at the same power adds nothing, and the next 20-tick update
                    // stretches the existing flat run.
                    if (exportText.size() > 0) {
                        if (exportText.get(exportText.size() - 1).getY() != RealPower) {
                            Points f1 = new Points(TimeCount, RealPower);
                            exportText.add(f1);
                        }
                    } else {
                        Points f1 = new Points(TimeCount, RealPower);
                        exportText.add(f1);
                    }
                    // Mode curve: a first point on an empty list, otherwise a step when the mode
                    // differs from the last point. Example: (0,1),(40,1) with mode 3 at tick 90
                    // drops (40,1), then adds (90,1) and (90,3).
                    if (therapyMode.size() > 0) {
                        if (currentMode != therapyMode.get(therapyMode.size() - 1).getY()) {
                            if (therapyMode.size() > 1) {
                                if (therapyMode.get(therapyMode.size() - 1).getY() == therapyMode.get(therapyMode.size() - 2).getY()) {
                                    therapyMode.remove(therapyMode.size() - 1);
                                }
                            }
                            Points f = new Points(TimeCount, therapyMode.get(therapyMode.size() - 1).getY());
                            Points f1 = new Points(TimeCount, currentMode);
                            therapyMode.add(f);
                            therapyMode.add(f1);
                        }
                    } else {
                        Points f1 = new Points(TimeCount, currentMode);
                        therapyMode.add(f1);
                    }
                    // Uploaded once per order: onVerified sets record_isupload to false and it
                    // turns true here, so later starts in the same order only update the record
                    // through the tick and stop paths. A missing employee name or id is sent as 0.
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                        String empName = PrefsHelper.getString2("djm_emp_name");
                        String opid = PrefsHelper.getString2("djm_uniquenumber");
                        if (TextUtils.isEmpty(empName)) {
                            empName = "0";
                        }
                        if (TextUtils.isEmpty(opid)) {
                            opid = "0";
                        }
                        operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                        operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                        operationRecord.setOptionname(empName);
                        operationRecord.setOpid(opid);
                        operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                        operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                        operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                        operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                        operationRecord.setTime(String.valueOf(TimeCount));
                        operationRecord.setMode(String.valueOf(lastMode));
                        operationRecord.setPower(String.valueOf(RealPower));
                        operationRecord.setRecord(new Gson().toJson(therapyMode));
                        operationRecord.setPowerRecord(new Gson().toJson(exportText));
                        operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                        RecordUploader.uploadNewRecord(getContext(), operationRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }
                    // Handle request by mode: modes 1 and 2 follow mRollSet, which a mode click
                    // sets to 2 (right) and a phase end switches; modes 3 and 4 always use the
                    // right handle; custom mode uses the handle the user tapped.
                    if (currentMode == 1) {
                        if (mRollSet == 1) {
                            sendCommand(BleCommands.leftHandle);
                        } else if (mRollSet == 2) {
                            sendCommand(BleCommands.rightHandle);
                        }
                    } else if (currentMode == 2) {
                        if (mRollSet == 1) {
                            sendCommand(BleCommands.leftHandle);
                        } else if (mRollSet == 2) {
                            sendCommand(BleCommands.rightHandle);
                        }
                    } else if (currentMode == 3) {
                        sendCommand(BleCommands.rightHandle);
                    } else if (currentMode == 4) {
                        sendCommand(BleCommands.rightHandle);
                    } else if (currentMode == 5 && running) {
                        if (mRollSet == 1) {
                            sendCommand(BleCommands.leftHandle);
                        } else if (mRollSet == 2) {
                            sendCommand(BleCommands.rightHandle);
                        }
                    }
                } else if (dataContent.equals("00")) {
                    // Run stopped by the device: controls unlocked and ticks halted. Each curve's
                    // flat run is stretched to the current TimeCount only when its value is
                    // unchanged; a changed value adds nothing here. Bookkeeping errors are
                    // printed, so the UI reset above still stands.
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    markTimerInactive();
                    setButtonsClickable(true, true, true, true, true);
                    controlView.setTemp(SetPower, true);
                    try {
                        if (exportText != null && exportText.size() > 0) {
                            if (RealPower == exportText.get(exportText.size() - 1).getY()) {
                                if (exportText.size() > 1) {
                                    if (RealPower == exportText.get(exportText.size() - 2).getY()) {
                                        exportText.remove(exportText.get(exportText.size() - 1));
                                    }
                                }
                                Points f = new Points(TimeCount, RealPower);
                                exportText.add(f);
                            }
                        }
                        if (therapyMode != null && therapyMode.size() > 0) {
                            if (currentMode == therapyMode.get(therapyMode.size() - 1).getY()) {
                                if (therapyMode.size() > 1) {
                                    if (currentMode == therapyMode.get(therapyMode.size() - 2).getY()) {
                                        therapyMode.remove(therapyMode.size() - 1);
                                    }
                                }
                                Points f = new Points(TimeCount, currentMode);
                                therapyMode.add(f);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (dataAddress.equals("1D")) {
                if (dataContent == null || dataContent.equals("")) {
                    return;
                }

                // Content is hex, so "0A" gives level 10; a reply built from the level is sent
                // back, then zkIcon shows that level. Values outside 0 to 10 leave the image
                // unchanged, and non-hex content throws from parseInt before anything is sent.
                int level = Integer.parseInt(dataContent, 16);
                sendCommand(CommandUtil.buildLevelReply(level));

                if (level == 10) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_10);
                } else if (level == 9) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_9);
                } else if (level == 8) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_8);
                } else if (level == 7) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_7);
                } else if (level == 6) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_6);
                } else if (level == 5) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_5);
                } else if (level == 4) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_4);
                } else if (level == 3) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_3);
                } else if (level == 2) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_2);
                } else if (level == 1) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_1);
                } else if (level == 0) {
                    zkIcon.setBackgroundResource(R.drawable.djm_xdy_0);
                }

            } else if (dataAddress.equals("16")) {
                // 00 为电阻治疗，其余为电容治疗
                if (dataContent.equals("00")) {
                    // Resistance phase (16/00). Modes 1 to 4 move to stage 2, so the next phase
                    // end stops the run; custom mode keeps its stage. On the first report after a
                    // phase change countdown loads this phase's length: 300 s for mode 1, 600 s
                    // for mode 2, the whole leftTime for custom. Modes 3 and 4 load nothing here
                    // and keep their current countdown.
                    if (currentMode != 1 && currentMode != 2) {
                        if (currentMode == 3 || currentMode == 4) {
                            stage = 2;
                        }
                    } else {
                        stage = 2;
                    }
                    mRollSet = 1;
                    // isFirstChoose makes a repeated 16 report within one phase, such as after a
                    // stop and restart, keep the countdown already left instead of restarting the
                    // phase.
                    if (isFirstChoose) {
                        if (currentMode == 1) {
                            countdown = Mode1_Pause;
                        } else if (currentMode == 2) {
                            countdown = Mode2_Pause;
                        } else if (currentMode == 5) {
                            countdown = (int) leftTime;
                        }
                        isFirstChoose = false;
                    }
                    // Ticks begin only when the device has also reported the run as started; a
                    // handle report while stopped only updates countdown, stage, handle and icons.
                    if (running) {
                        markTimerActive();
                    }
                    // The toast names the phase and its length, e.g. for mode 1 the resistance
                    // text followed by 5 and the minute unit; custom mode shows none.
                    if (currentMode != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.resistance_cure) + " " + formatDuration(countdown));
                    }
                    setHandleIcons(true, false);
                } else {
                    // Capacitance phase (any other content). On its first report the length loads:
                    // mode 1 1500 s and mode 2 1800 s, both in stage 1; modes 3 and 4 2100 s and
                    // 2400 s in stage 2 as single-phase runs; custom the whole leftTime in stage
                    // 2. A mode 1 run thus takes 1500 s right then 300 s left, 1800 s of the 2400
                    // s type 0 loads.
                    mRollSet = 2;
                    if (isFirstChoose) {
                        switch (currentMode) {

                            case 1:
                                countdown = Mode1_Fudu;
                                stage = 1;
                                isFirstChoose = false;
                                break;

                            case 2:
                                countdown = Mode2_Fudu;
                                stage = 1;
                                isFirstChoose = false;
                                break;

                            case 3:
                                countdown = Mode3_Hold;
                                stage = 2;
                                isFirstChoose = false;
                                break;

                            case 4:
                                countdown = Mode4_Hold;
                                stage = 2;
                                isFirstChoose = false;
                                break;

                            case 5:
                                countdown = (int) leftTime;
                                stage = 2;
                                isFirstChoose = false;
                                break;
                        }
                    }
                    if (running) {
                        markTimerActive();
                    }
                    if (currentMode != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.capacitance_cure) + " " + formatDuration(countdown));
                    }
                    setHandleIcons(false, true);
                }
            } else if (dataAddress.equals("17")) {
                // Content 00 here resets to stopped like 02/00, but also clears both handle icons
                // and adds no curve points.
                if (dataContent.equals("00")) {
                    running = false;
                    controlView.setTemp(SetPower, true);
                    markTimerInactive();
                    setHandleIcons(false, false);
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    setButtonsClickable(true, true, true, true, true);
                }
            } else if (dataAddress.equals("19")) {
                // Content is hex; a reply built from the code is sent, the trouble dialog shows
                // "E0" plus the raw content, so "03" shows E003, and stop is sent last. Non-hex
                // content throws from parseInt before anything is sent.
                int errorCode = Integer.parseInt(dataContent, 16);
                sendCommand(CommandUtil.buildErrorReply(errorCode));

                ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
                sendStopCommand();

            } else if (dataAddress.equals("02")) {
                if (dataContent.equals("00")) {
                    if (running) {
                        sendStopCommand();
                    }
                }


            } else if (dataAddress.equals("80")) {
                // Remaining seconds from the device, parsed as decimal unlike the hex contents of
                // 1D and 19, so "600" gives 10 minutes. At 0 or below ticks stop. thirdTime is not
                // recomputed, so the time icon keeps using the third loaded by onVerified.
                leftTime = Integer.parseInt(dataContent);
                runTimeText.setText(CommandUtil.formatTime(leftTime));

                if (leftTime <= 0) {
                    stopCountdown();
                    markTimerInactive();
                }
                LogUtil.infoDetail("test", Integer.parseInt(dataContent) + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(leftTime));
            } else if (dataAddress.equals("18")) {// 软件版本
                // Stores the reported version, sends CommandUtil.buildCommand(0) and notifies
                // DjmAboutActivity when it exists; errors are printed.
                try {
                    PrefsHelper.putString("software_version", dataContent);
                    sendCommand(CommandUtil.buildCommand(0));
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataAddress.equals("34")) {
                // Marks that the device asked to resume, which keeps message 2 from sending hello,
                // and sends sync 500 ms later.
                resumeRequested = true;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.sync);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only request 0x10 answered with result 0x11 reloads the stored remaining time through
     * onVerified(1); every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0X10 && resultCode == 0X11) {
            onVerified(1);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Choosing a different mode resets the dial, the highlight, the handle icons and the
            // phase state; tapping the selected mode again changes nothing. Modes 1 and 2 set
            // mRollSet to 2, so their run starts on the right handle with the capacitance phase.
            case R.id.iv_xdy_fragment_function_mode1:
                currentMode = 1;
                if (lastMode != 1) {
                    controlView.reset();
                    lastMode = currentMode;
                    isFirstChoose = true;
                    setHandleIcons(false, false);
                    setButtonsBackground(true, false, false, false, false);
                    mRollSet = 2;
                }

                break;
            case R.id.iv_xdy_fragment_function_mode2:
                currentMode = 2;
                if (lastMode != 2) {
                    controlView.reset();
                    lastMode = currentMode;
                    isFirstChoose = true;
                    setHandleIcons(false, false);
                    setButtonsBackground(false, true, false, false, false);
                    mRollSet = 2;
                }

                break;
            case R.id.iv_xdy_fragment_function_mode3:
                currentMode = 3;
                // Modes 3, 4 and custom clear K13ControlView.maxLimitEnabled on every tap, even of
                // the selected mode. mRollSet is left alone here, as modes 3 and 4 always request
                // the right handle.
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != 3) {
                    controlView.reset();
                    lastMode = currentMode;
                    isFirstChoose = true;
                    setHandleIcons(false, false);
                    setButtonsBackground(false, false, true, false, false);

                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                currentMode = 4;
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != 4) {
                    controlView.reset();
                    lastMode = currentMode;
                    isFirstChoose = true;
                    setHandleIcons(false, false);
                    setButtonsBackground(false, false, false, true, false);

                }

                break;
            case R.id.iv_xdy_fragment_function_customer://自定义
                currentMode = 5;
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != 5) {
                    controlView.reset();
                    lastMode = currentMode;
                    isFirstChoose = true;
                    setHandleIcons(false, false);
                    setButtonsBackground(false, false, false, false, true);
                    // Switching to custom clears handleReady, so a handle must be tapped again
                    // before Start works.
                    handleReady = 0;
                }
                break;
            case R.id.iv_xdy_fragment_function_handle_left:// 左手柄
                // Handle buttons act only in custom mode; the handle command goes out at once,
                // whether or not a run is in progress.
                if (currentMode == 5) {
                    mRollSet = 1;
                    handleReady = 1;
                    setHandleIcons(true, false);
                    sendCommand(BleCommands.leftHandle);

                }
                break;
            case R.id.iv_xdy_fragment_function_handle_right:// 右手柄
                if (currentMode == 5) {
                    mRollSet = 2;
                    handleReady = 1;
                    setHandleIcons(false, true);
                    sendCommand(BleCommands.rightHandle);
                }
                break;
            case R.id.ib_xdy_fragment_function_switch:// Start

                // Connected: while running this asks the device to stop, and running clears on its
                // reply; otherwise, with time left, it asks to start, custom mode first needing a
                // handle. With no time left initLibrary is called instead, again after the handle
                // check in custom mode. Disconnected: a toast while scanning, else the timeout
                // dialog.
                if (bleClient.isConnected()) {
                    if (running) {
                        sendStopCommand();
                        stopCountdown();
                    } else {
                        if (leftTime > 0) {
                            if (currentMode > 0) {
                                if (currentMode == 5) {
                                    if (handleReady == 1) {
                                        sendStartCommand();
                                        LogUtil.infoDetail("test", "handler-------------" + handleReady);
                                    } else {
                                        ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                    }
                                } else {
                                    sendStartCommand();
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.unselected_prescription));
                            }
                        } else {
                            if (currentMode == 5) {
                                if (handleReady == 1) {
                                    initLibrary(getActivity());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                }
                            } else {
                                initLibrary(getActivity());
                            }
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
                break;
            case R.id.ib_xdy_fragment_function_back:// 后退
            case R.id.tv_xdy_fragment_function_back:// 后退
                // With time left on the order, leaving goes through the exit tip dialog; with none
                // the activity closes at once.
                if (leftTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Turning timerActive off and fragmentAlive false ends CountdownThread within about a second;
     * errors are printed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            stopCountdown();
            markTimerInactive();
            fragmentAlive = false;
            TimeoutDialog.dismissTimeoutDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sent in this order so the device stops the run and closes the order before it shuts
        // down. Each goes through sendCommand, so they are 80 ms apart; the client is closed
        // behind them.
        sendCommand(BleCommands.stop);
        sendCommand(BleCommands.finish);
        sendCommand(BleCommands.shutdown);
        BleClient.closeOn(commandExecutor, bleClient);
        // ExecutorService.shutdown still runs the tasks already queued, so stop, finish and
        // shutdown go out in order; any sendCommand after this is rejected and printed.
        commandExecutor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    /**
     * Acts only when the activity is finishing: asks the device to shut down, ends the countdown
     * thread, closes both curves at the current TimeCount as the exhausted-time tick does, then
     * syncs the record. A stop that merely sends the app to the background changes nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity().isFinishing()) {
            sendCommand(BleCommands.shutdown);
            fragmentAlive = false;
            timeIcon.clearAnimation();
            if (exportText.size() > 0) {
                if (RealPower == exportText.get(exportText.size() - 1).getY()) {
                    if (exportText.size() > 1) {
                        if (RealPower == exportText.get(exportText.size() - 2).getY()) {
                            exportText.remove(exportText.get(exportText.size() - 1));
                        }
                    }
                    Points f = new Points(TimeCount, RealPower);
                    exportText.add(f);
                } else {

                    if (exportText.size() > 1) {
                        if (exportText.get(exportText.size() - 1).getY() == exportText.get(exportText.size() - 2).getY()) {
                            exportText.remove(exportText.size() - 1);
                        }
                    }
                    Points f = new Points(TimeCount, exportText.get(exportText.size() - 1).getY());
                    Points f1 = new Points(TimeCount, RealPower);
                    exportText.add(f);
                    exportText.add(f1);

                }
                if (currentMode == therapyMode.get(therapyMode.size() - 1).getY()) {
                    if (therapyMode.size() > 1) {
                        if (currentMode == therapyMode.get(therapyMode.size() - 2).getY()) {
                            therapyMode.remove(therapyMode.size() - 1);
                        }
                    }
                    Points f1 = new Points(TimeCount, currentMode);
                    therapyMode.add(f1);
                } else {

                    if (therapyMode.size() > 1) {
                        if (therapyMode.get(therapyMode.size() - 1).getY() == therapyMode.get(therapyMode.size() - 2).getY()) {
                            therapyMode.remove(therapyMode.size() - 1);
                        }
                    }
                    Points f = new Points(TimeCount, therapyMode.get(therapyMode.size() - 1).getY());
                    Points f1 = new Points(TimeCount, currentMode);
                    therapyMode.add(f);
                    therapyMode.add(f1);

                }
                operationRecord.setTime(String.valueOf(TimeCount));
                operationRecord.setPower(String.valueOf(RealPower));
                operationRecord.setPowerRecord(new Gson().toJson(exportText));
                operationRecord.setRecord(new Gson().toJson(therapyMode));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
        LogUtil.infoDetail("test","onstop");
    }

    /**
     * Timeout dialog callback: scanning starts again on the client made in lazyLoad.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context ctx) {


        checkValidation(ctx);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    private void stopCountdown() {
    }

    @Override
    public void onSettingsSelected() {

    }

    /**
     * Checks once a second and posts a tick only while timerActive is true. The loop ends once
     * fragmentAlive is false, which is set in onStop when the activity finishes and in onDestroy.
     */
    class CountdownThread extends Thread {
        @Override
        public void run() {
            while (fragmentAlive) {
                // Sleeps first, so the first tick comes about one second after timerActive turns
                // on rather than at once.
                SystemClock.sleep(1000L);
                // fragmentAlive is read again after the sleep, so no tick is posted once teardown
                // began during it.
                if (fragmentAlive) {
                    if (timerActive) {
                        LogUtil.infoDetail("test", "\u8ba2\u5355\u5f00\u59cb\u8dd1");
                        // The tick runs on the UI thread through uiHandler; this thread only paces
                        // it, so a busy UI thread delays queued ticks but does not drop them.
                        uiHandler.sendEmptyMessage(1);
                        continue;
                    }
                    LogUtil.infoDetail("test", "\u8ba2\u5355\u6682\u505c\u4e86");
                }
            }
        }
    }
}
