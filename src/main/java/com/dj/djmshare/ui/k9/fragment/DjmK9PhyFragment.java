/*
 * Runs a therapy session screen for a Bluetooth device. lazyLoad opens a BleClient and rebuilds
 * incoming hex chunks into packets for ProtocolParser. Outgoing commands go through sendCommand
 * onto one background thread. A one-second ticker posts message 1110 to uiHandler, which counts
 * leftTime down, samples the two handle strengths into point lists and ends the session at zero;
 * other codes posted to uiHandler start, stop or prepare a session. In custom mode (mode 0) the
 * user sets strengths and pulse times directly, while in modes 1–10 advanceSegment walks a
 * StepPresets array stage by stage and switches the face picture halfway. One DjmOperationRecord
 * is filled by startSession, updateRecordPeriodically and stopSession and handed to
 * RecordUploader, and the record_isupload preference decides whether it is created as new or only
 * updated.
 */
package com.dj.djmshare.ui.k9.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.protocol2.ProtocolCommands;
import app.protocol2.ProtocolParser;

import app.util.CommandBuilder;
import app.util.CountFormatter;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;
import app.util.LocationReporter;
import app.util.RenewManager;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import testconfig.StepConfig;
import testconfig.StepPresets;
import widget.PasswordDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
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

/**
 * DJM-K9 理疗Fragment：管理蓝牙连接状态、启停计时器、
 * 解析MCU下行包、控制手柄频率与强度、执行分阶段模式
 */
public class DjmK9PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Device code read from preferences in initData; a case-insensitive match against one fixed
     * code decides the disinfect button, the title and which device picture is shown.
     */
    String deviceCode = "";

    private TextView exitOrderText;
    private TextView titleText, moreText;
    private ImageView popHzImage;
    private ImageView faceImage;
    private TextView modeText;
    private TextView strength3mText;
    private ImageView strength3mSub, strength3mAdd;
    private TextView strength10mText;
    private ImageView strength10mSub, strength10mAdd;
    private RelativeLayout modeCover, strengthCover;
    private TextView runTimeText;
    private ImageButton switchButton;
    private ImageView disinfectImage;
    /**
     * Set only by uiHandler messages 393222 (true) and 393223 (false); the disinfect button reads
     * it to send the opposite command, so the icon and this flag follow those messages, not the
     * click.
     */
    private boolean disinfecting;

    //蓝牙串口数据
    String pendingData = "";

    //在线记录
    public int elapsedSeconds = 0;

    /**
     * Sample lists serialized with Gson into the record; they are created empty in initListeners
     * and again on message 393234, so they stay null until initListeners has run.
     */
    public ArrayList<Object> ems = null;
    /**
     * posPoints follows the 3m strength and pecPoints the 10m strength, each as a step curve of
     * points with x = elapsed second and y = scaled strength.
     */
    public ArrayList<Points> posPoints = null;
    public ArrayList<Points> pecPoints = null;
    /**
     * Shared by startSession, updateRecordPeriodically and stopSession; message 393234 replaces it
     * with a fresh object, so each granted time span gets its own record.
     */
    public DjmOperationRecord record;

    //手柄、时间频率设置
    private PopupWindow pw = null, pwTimeControl = null, pwCustom_new = null;
    public ConstraintLayout frequencySetOutside,programPopupOutside,timeControlOutside;
    public ImageView frequencySetBg,timeControlBg;
    //手柄频率设置
    public EditText frequency3mEdit,frequency10mEdit;
    public TextView frequencyConfirm, frequencyCancel;
    public RadioGroup modeRadioGroup;
    public TextView programConfirm;

    public TextView time3mText,time10mText;
    public SeekBar time3mSeekBar,time10mSeekBar;

    /**
     * Used only to prefill the frequency popup fields, and only when non-zero.
     */
    public static int frequency3m, frequency10m;


    //倒计时
    public int totalTime = 0;
    /**
     * Seconds left on the granted time. leftTime < totalTime is how the class tells that a
     * countdown has started: it blocks mode changes and shows modeCover. Both are set equal when
     * time is granted (initListeners, 393234) and both drop to 0 when a session runs out.
     */
    public int leftTime = 0;
    // 0 为自定义模式，1-10 为预设模式
    private int mode = 0;
    /**
     * Mode picked in the mode popup but not yet applied; it becomes mode only on confirm, so
     * tapping outside the popup leaves the current mode in place.
     */
    private int popMode = 0;

    /**
     * Preset stages for the current mode, set by refreshModeText; stays null while only custom
     * mode has been used.
     */
    private StepConfig[] stages = null;
    /**
     * Index into stages; it moves forward only when stageTime runs out in advanceSegment and is
     * reset to 0 by refreshModeText.
     */
    public int stageIdx = 0;
    /**
     * Seconds left across all remaining stages; in preset modes this, not leftTime, is what
     * runTimeText shows.
     */
    public int stageTimeLeft = 0;
    /**
     * Countdown to the switch from left face to right face, started at half of the preset's total
     * time.
     */
    public int faceTime = 0;
    /**
     * Seconds left in the current stage alone.
     */
    public int stageTime = 0;
    // 1 左脸，2 右脸，3 设备图
    public int faceFlag = 1;

    /**
     * Raw strength values sent to the device. The custom-mode buttons keep them in 0..20 in steps
     * of 5; preset stages set them directly. The display and the curves show them scaled by
     * MathUtil.scaleValue with 0.2 and rounded up.
     */
    private int p3mValue = 0;
    private int p10mValue = 0;
    /**
     * Pulse times shown with an ms label, taken from the seekbars or from the stage's takt values;
     * both start at 1.
     */
    private int time3m = 1;
    private int time10m = 1;
    /**
     * Tick counter for updateRecordPeriodically; nothing resets it, so its 20-tick rhythm carries
     * across sessions.
     */
    private int typeTimeTmp = 0;

    /**
     * True between startSession and stopSession; the ticker only counts down while it is true.
     */
    private boolean running = false;

    /**
     * Created in lazyLoad; the switch button and onConnect2 call it without a null check, so they
     * depend on lazyLoad having run.
     */
    public BleClient bleClient;

    /**
     * Created by startTicker and shut down in onDestroy.
     */
    private ScheduledExecutorService tickScheduler;
    /**
     * One thread, so commands leave in the order sendCommand was called; together with the sleep
     * in writeBytes, consecutive writes are at least 80 ms apart.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set in initData and cleared in onDestroy; the exit button checks it before showing the exit
     * tip.
     */
    public static DjmK9PhyFragment currentInstance;


    /**
     * Bound to the main looper, so every message here, including the ticker's, runs on the UI
     * thread and may touch views directly.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The order inside matters: the second is counted, the record saved and the cover
                // raised before the mode-specific countdown, and the end check further down also
                // catches a preset that advanceSegment has just finished by zeroing leftTime.
                case 1110:
                    // 每秒回调一次
                    if (running) {
                        if (leftTime > 0) {
                            // 每隔三秒播放一次声音
                            if (elapsedSeconds % 3 == 0) {
                                // The test uses elapsedSeconds before it is incremented, so the
                                // sound plays on the first counted second and then on every third
                                // (0, 3, 6, ...).
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1f, 1f, 0, 0, 1);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            leftTime--;
                            // Runs after the increment so that a saved record carries the new
                            // elapsed time.
                            updateRecordPeriodically();
                            // After the first counted second the mode cover goes up and stays up
                            // for the rest of the countdown.
                            if (leftTime < totalTime) {
                                modeCover.setVisibility(View.VISIBLE);
                            }
                            // Preset modes count and end by stage time in advanceSegment; custom
                            // mode shows leftTime and resets its own state here once it reaches
                            // zero.
                            if (mode != 0) {
                                advanceSegment();
                            } else {
                                if (leftTime <= 0) {
                                    leftTime = 0;
                                    totalTime = 0;
                                    refreshModeText();
                                    modeCover.setVisibility(View.GONE);
                                }
                                runTimeText.setText(DateFormatUtils.formatDurationHms(leftTime));
                            }
                        }
                        // Reached when custom time runs out, when advanceSegment zeroed leftTime
                        // after the last stage, or when a running tick finds no time left; the
                        // session is stopped, the user told and the record synced.
                        if (leftTime <= 0 && running) {
                            leftTime = 0;
                            totalTime = 0;
                            refreshModeText();
                            modeCover.setVisibility(View.GONE);
                            stopSession();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), record);
                        }
                    }
                    break;
                // Starts only if nothing is running. With no time left it sends the stop command
                // instead. Otherwise startSession runs first so that running is already true when
                // sendStrengthCommand samples the strengths after sending them.
                case 393217:
                    // 开始治疗
                    if (!running) {
                        if (leftTime <= 0) {
                            sendCommand(ProtocolCommands.CMD_31_02_02_00);
                        } else {
                            startSession();
                            sendStrengthCommand();
                        }
                    }
                    break;
                // Stops a session only if one is running.
                case 393224:
                    if (running) {
                        stopSession();
                    }
                    break;
                // Shows the handle-check toast and stops any running session.
                case 393219:
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_k9_fragment_check_handle_connect));
                    if (running) {
                        stopSession();
                    }
                    break;
                // The two disinfect codes only track the state and swap the icon; nothing is sent
                // to the device.
                case 393222:
                    disinfecting = true;
                    disinfectImage.setImageResource(R.drawable.djm_dr02_disinfect_on);
                    break;
                case 393223:
                    disinfecting = false;
                    disinfectImage.setImageResource(R.drawable.djm_dr02_disinfect_off);
                    break;
                // Stops without checking running, so the stop command goes out even when idle;
                // onDisconnect posts this code.
                case 393232:
                    stopSession();
                    break;
                // Loads granted time from the remaining_time preference, e.g. "1800" gives
                // leftTime = totalTime = 1800, which also reopens mode changes. It then prepares a
                // fresh record and sets record_isupload to "false" so the next startSession
                // uploads it as a new record.
                case 393234:
                    //获取剩余时间
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    leftTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    totalTime = leftTime;
                    // In preset modes the clock shows stage time, so leftTime is not displayed
                    // there.
                    if (mode == 0) {
                        runTimeText.setText(DateFormatUtils.formatDurationHms(leftTime));
                    }
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedSeconds = 0;
                    record = new DjmOperationRecord();
                    ems = new ArrayList<>();
                    posPoints = new ArrayList<>();
                    pecPoints = new ArrayList<>();
                    break;
                // Starts a new scan through onConnect2.
                case 393235:
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                // Handled the same way as 393232: stop without checking running.
                case 2457:
                    //停止治疗
                    stopSession();
                    break;
            }
        }
    };


    /**
     * 功能描述: 开始计时
     */
    private void startTicker() {
        // Each tick only posts message 1110; the counting itself runs in uiHandler on the main
        // thread, so the ticker thread never touches session state or views.
        tickScheduler = Executors.newScheduledThreadPool(10);
        tickScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1L, 1L, TimeUnit.SECONDS);
    }

    /**
     * Marks the session running and takes a first strength sample. The record is uploaded as new
     * only when record_isupload is "false", which 393234 sets for each grant and this method then
     * flips to "true"; pausing and restarting within one grant therefore creates the record once,
     * and later saves only update it.
     */
    private void startSession() {
        running = true;
        switchButton.setBackgroundResource(R.drawable.djm_k9_operation_stop_icon);
        recordSamples();
        // Any other value, including an empty preference, skips the upload entirely.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String employeeNum = PrefsHelper.getString2("djm_emp_name");
            String employeePwd = PrefsHelper.getString2("djm_uniquenumber");

            // Empty employee values are stored as "0" rather than left blank.
            if (TextUtils.isEmpty(employeeNum)) employeeNum = "0";
            if (TextUtils.isEmpty(employeePwd)) employeePwd = "0";

            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));

            record.setOptionname(employeeNum);
            record.setOpid(employeePwd);
            record.setClientname(PrefsHelper.getString2("client_name"));

            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedSeconds));
            // The date is stored as epoch milliseconds in text form.
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setMode(mode + "");
            record.setRecord(new Gson().toJson(ems));
            record.setPowerRecord(new Gson().toJson(posPoints));
            record.setPressureRecord(new Gson().toJson(pecPoints));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Runs on the sendExecutor thread and is synchronized against any other caller. It sleeps 80
     * ms before every write so back-to-back commands are spaced out; an interrupt only shortens
     * that pause and the write still happens. Nothing is written while bleClient is null, and
     * write failures are printed and dropped.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] bytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 功能描述: 停止治疗，更新记录并发送停止命令
     */
    private void stopSession() {
        // The final sample is taken before running turns false and before the curves are
        // serialized, so the last strengths reach the record. The local copy is updated only once
        // the record exists as new (record_isupload not "false"). The stop command is sent even
        // when no session is running, for example from onDisconnect or the exit button.
        recordSamples();

        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedSeconds));
        record.setRecord(new Gson().toJson(ems));
        record.setPowerRecord(new Gson().toJson(posPoints));
        record.setPressureRecord(new Gson().toJson(pecPoints));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }

        running = false;
        switchButton.setBackgroundResource(R.drawable.djm_k9_operation_start_icon);
        sendCommand(ProtocolCommands.CMD_31_02_02_00);
    }

    /**
     * Called once per counted second. On every 20th call (ticks 20, 40, 60, ...) it rewrites the
     * record's time and curves and saves it locally. When fewer than 20 seconds remain that save
     * is skipped, and the end-of-session stopSession writes the final state.
     */
    private void updateRecordPeriodically() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeTimeTmp);
        typeTimeTmp++;
        if (typeTimeTmp % 20 == 0) {
            if(leftTime<20){
                return;
            }
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedSeconds));
            record.setRecord(new Gson().toJson(ems));
            record.setPowerRecord(new Gson().toJson(posPoints));
            record.setPressureRecord(new Gson().toJson(pecPoints));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * Adds getTime() of list[start] up to but not including list[end]; start >= end gives 0. For
     * stage times 60, 120, 60 over 0..3 the result is 240.
     */
    private int sumSegmentTime(StepConfig[] list, int start, int end) {
        int i = start;
        int sum = 0;
        while (i < end) {
            sum += list[i].getTime();
            i++;
        }
        return sum;
    }

    /**
     * 采样逻辑
     */
    private void recordSamples() {
        // Samples both handles at the current elapsedSeconds; called on start, on stop and after
        // each strength command while running.
        recordPowerSample();
        recordPressureSample();
    }

    /**
     * 功能描述：记录实时压力值，保存到类Points.java中，数据存储结构：x，y
     */
    private void recordPressureSample() {
        // Stores only changes, as steps. If the last point has the same y and the same x, nothing
        // is added; the same y at a new x adds one point; a new y first adds a corner point with
        // the old y at the current x, then the new point. E.g. last (10, 2) and now y = 4 at x =
        // 15 adds (15, 2) and (15, 4). Exceptions, such as pecPoints still being null, are printed
        // and the sample dropped.
        try {
            // The same scaled, rounded-up number that showStrength10m displays.
            int Y = (int) Math.ceil(MathUtil.scaleValue(p10mValue, 0.2));
            //根据点的不同情况，采用不同的处理方法，数据精简
            if (pecPoints.size() >= 1) {
                Points lastPoints = pecPoints.get(pecPoints.size() - 1);
                if (Y == lastPoints.getY()) {
                    if (elapsedSeconds == lastPoints.getX()) {
                        return;
                    }
                } else {
                    Points pPoints = new Points();
                    pPoints.setX(elapsedSeconds);
                    pPoints.setY(lastPoints.getY());
                    pecPoints.add(pPoints);
                }
            }

            Points points = new Points();
            points.setX(elapsedSeconds);
            points.setY(Y);
            pecPoints.add(points);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 记录电量能值，保存到类Points.java中，数据存储结构：x，y
     */
    private void recordPowerSample() {
        // Same step compression as recordPressureSample, applied to p3mValue and posPoints.
        try {
            int Y = (int) Math.ceil(MathUtil.scaleValue(p3mValue, 0.2));
            //根据点的不同情况，采用不同的处理方法，数据精简
            if (posPoints.size() >= 1) {
                Points lastPoints = posPoints.get(posPoints.size() - 1);
                if (Y == lastPoints.getY()) {
                    if (elapsedSeconds == lastPoints.getX()) {
                        return;
                    }
                } else {
                    Points pPoints = new Points();
                    pPoints.setX(elapsedSeconds);
                    pPoints.setY(lastPoints.getY());
                    posPoints.add(pPoints);
                }
            }

            Points points = new Points();
            points.setX(elapsedSeconds);
            points.setY(Y);
            posPoints.add(points);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends all four handle settings in one packet: pulse time and strength for 3m, then for 10m,
     * each as uppercase hex. E.g. time3m 10, p3mValue 20, time10m 5, p10mValue 15 give "0A", "14",
     * "05", "0F" after the fixed prefix, and CommandBuilder.buildPacket wraps the result. While
     * running it also samples, so the curves record every change sent to the device.
     */
    private void sendStrengthCommand() {
        String p3mHex = "00";
        String t3mHex = "00";
        String t10mHex = "00";
        String p10mHex = "00";
        try {
            t3mHex = Integer.toHexString(time3m).toUpperCase();
            p3mHex = Integer.toHexString(p3mValue).toUpperCase();
            t10mHex = Integer.toHexString(time10m).toUpperCase();
            p10mHex = Integer.toHexString(p10mValue).toUpperCase();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            // A single hex digit gets a leading zero so each value takes two characters, e.g. 5
            // becomes "05".
            if (t3mHex.length() == 1) {
                t3mHex = "0" + t3mHex;
            }
            if (t10mHex.length() == 1) {
                t10mHex = "0" + t10mHex;
            }
            if (p3mHex.length() == 1) {
                p3mHex = "0" + p3mHex;
            }
            if (p10mHex.length() == 1) {
                p10mHex = "0" + p10mHex;
            }
            String sendCmdTmp = "09 00 0B 31 02 11" + t3mHex + p3mHex + t10mHex + p10mHex;
            sendCommand(CommandBuilder.buildPacket(sendCmdTmp));
            if (running) {
                recordSamples();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies mode to the screen. Modes 1–10 pick their stage array, cover the strength controls,
     * hide the pulse-time button and show the left face. Only when no countdown has started
     * (leftTime >= totalTime) does it rewind to stage 0 and load that stage's takt and strength.
     * Mode 0 shows leftTime, uncovers the controls and shows the device picture.
     */
    private void refreshModeText() {
        try {
            if (mode != 0) {
                switch (mode) {
                    case 1:
                        modeText.setText(R.string.djm_k9_operation_mode_01);
                        stages = StepPresets.fourStepsStrength15;
                        break;
                    case 2:
                        modeText.setText(R.string.djm_k9_operation_mode_02);
                        stages = StepPresets.eightStepsStrength20;
                        break;
                    case 3:
                        modeText.setText(R.string.djm_k9_operation_mode_03);
                        stages = StepPresets.sixStepsStrength20A;
                        break;
                    case 4:
                        modeText.setText(R.string.djm_k9_operation_mode_04);
                        stages = StepPresets.sixStepsStrength20B;
                        break;
                    case 5:
                        modeText.setText(R.string.djm_k9_operation_mode_05);
                        stages = StepPresets.sixStepsStrength15;
                        break;
                    case 6:
                        modeText.setText(R.string.djm_k9_operation_mode_06);
                        stages = StepPresets.sixStepsStrength5;
                        break;
                    case 7:
                        modeText.setText(R.string.djm_k9_operation_mode_07);
                        stages = StepPresets.sixStepsStrength20C;
                        break;
                    case 8:
                        modeText.setText(R.string.djm_k9_operation_mode_08);
                        stages = StepPresets.sixStepsStrength10;
                        break;
                    case 9:
                        modeText.setText(R.string.djm_k9_operation_mode_09);
                        stages = StepPresets.sixStepsStrength5Takt3;
                        break;
                    case 10:
                        modeText.setText(R.string.djm_k9_operation_mode_10);
                        stages = StepPresets.eightStepsStrength5Takt5;
                        break;
                }
                strengthCover.setVisibility(View.VISIBLE);

                faceImage.setImageResource(R.drawable.djm_k9_operation_left_face_image);
                faceFlag = 1;
                popHzImage.setVisibility(View.GONE);
                // Also true when a countdown has just ended with both values at 0, so a finished
                // preset is rewound for the next run. For stage times 60, 120, 60: stageTimeLeft
                // 240, stageTime 60, faceTime 120, so the face switches after 120 seconds.
                if (leftTime >= totalTime) {
                    stageIdx = 0;
                    stageTimeLeft = sumSegmentTime(stages, stageIdx, stages.length);
                    stageTime = stages[stageIdx].getTime();
                    // 总时长的一半后切换到右脸
                    faceTime = stageTimeLeft / 2;
                    time3m = stages[stageIdx].getTakt3();
                    p3mValue = stages[stageIdx].getStrength3();
                    time10m = stages[stageIdx].getTakt10();
                    p10mValue = stages[stageIdx].getStrength10();
                    showStrength3m();
                    showStrength10m();
                    if (faceTime < 0) {
                        faceTime = 0;
                    }
                    String timeText = DateFormatUtils.formatDurationHms(stageTimeLeft);
                    runTimeText.setText(timeText);
                }
            } else {
                String timeText = DateFormatUtils.formatDurationHms(leftTime);
                runTimeText.setText(timeText);
                modeText.setText(R.string.djm_k9_operation_custom_mode);
                strengthCover.setVisibility(View.GONE);
                popHzImage.setVisibility(View.VISIBLE);
                // Same device-code check as in initData and onResume, so all three show the same
                // device picture.
                if ("Dr-02-B".equalsIgnoreCase(deviceCode)) {
                    faceImage.setImageResource(R.drawable.djm_dr02b_operation_device_image);
                } else {
                    faceImage.setImageResource(R.drawable.djm_k9_operation_device_image);
                }
                // faceFlag 3 tells onResume to restore the device picture rather than a face.
                faceFlag = 3;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows p10mValue scaled by MathUtil.scaleValue with 0.2 and rounded up; recordPressureSample
     * stores the same number.
     */
    private void showStrength10m() {
        try {
            int strength10mRemapped = (int) Math.ceil(MathUtil.scaleValue(p10mValue, 0.2));
            strength10mText.setText(String.valueOf(strength10mRemapped));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same scaling as showStrength10m, for p3mValue; recordPowerSample stores the same number.
     */
    private void showStrength3m() {
        try {
            int strength3mRemapped = (int) Math.ceil(MathUtil.scaleValue(p3mValue, 0.2));
            strength3mText.setText(String.valueOf(strength3mRemapped));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Full-screen popup for the two handle frequencies; it is focusable so its edit fields can
     * take typed input. Any open instance is dismissed first, so only one exists at a time.
     * Confirm sends two packets only when both values are in range; cancel or a tap outside
     * dismisses without sending.
     */
    private void showFrequencyPopup() {
        try {


            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_k9_operation_pop_frequency_set, null);
            if (pwCustom_new != null && pwCustom_new.isShowing()) {
                pwCustom_new.dismiss();
                pwCustom_new = null;
            }
            pwCustom_new = new PopupWindow(getActivity());
            pwCustom_new.setContentView(contentView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            pwCustom_new.setBackgroundDrawable(dw);
            pwCustom_new.setFocusable(true);


            frequencySetOutside = (ConstraintLayout) contentView.findViewById(R.id.djm_operation_pop_frequency_set_outside);
            frequencySetBg = (ImageView) contentView.findViewById(R.id.djm_operation_pop_frequency_set_iv_bg);

            frequency3mEdit = (EditText) contentView.findViewById(R.id.djm_operation_pop_frequency_set_et_3m);
            frequency10mEdit = (EditText) contentView.findViewById(R.id.djm_operation_pop_frequency_set_et_10m);

            frequencyConfirm = (TextView) contentView.findViewById(R.id.djm_operation_pop_frequency_tv_confirm);
            frequencyCancel = (TextView) contentView.findViewById(R.id.djm_operation_pop_frequency_set_tv_cancel);


            // Left empty when the stored value is zero.
            if (frequency3m != 0) {
                frequency3mEdit.setText(String.valueOf(frequency3m));
            }
            if (frequency10m != 0) {
                frequency10mEdit.setText(String.valueOf(frequency10m));
            }

            // An empty listener makes the panel consume taps, so they do not reach the outside
            // layout, whose listener dismisses the popup.
            frequencySetBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            frequencyConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String frequency3mStr = frequency3mEdit.getText().toString().trim();
                        String frequency10mStr = frequency10mEdit.getText().toString().trim();
                        int frequency3m = 0;
                        int frequency10m = 0;
                        // An empty field counts as 0, which then fails the range check.
                        if (!TextUtils.isEmpty(frequency3mStr)) {
                            frequency3m = Integer.parseInt(frequency3mStr);
                        }
                        if (!TextUtils.isEmpty(frequency10mStr)) {
                            frequency10m = Integer.parseInt(frequency10mStr);
                        }
                        // Both bounds are exclusive: 3m must be above 2500000 and below 3500000,
                        // 10m above 9000000 and below 12000000. E.g. 3000000 and 10000000 pass;
                        // 3500000 is rejected with a toast and the popup stays open.
                        if (2500000 < frequency3m && frequency3m < 3500000) {
                            // CountFormatter produces the text appended after each command prefix.
                            String def_3m = CountFormatter.format(frequency3m);
                            if (9000000 < frequency10m && frequency10m < 12000000) {
                                String def_10m = CountFormatter.format(frequency10m);
                                String sendCmdTmp_3m = "09 00 0B 31 02 12" + def_3m;
                                String sendCmdTmp_10m = "09 00 0B 31 02 13" + def_10m;
                                // The 3m packet is queued before the 10m one, and the single send
                                // thread keeps that order.
                                sendCommand(CommandBuilder.buildPacket(sendCmdTmp_3m));
                                sendCommand(CommandBuilder.buildPacket(sendCmdTmp_10m));
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.Please_enter_the_correct_handle_frequency));
                                return;
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.Please_enter_the_correct_handle_frequency));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only after sending or after a parse error; the range-check branches
                    // return earlier and keep the popup open.
                    if (null != pwCustom_new && pwCustom_new.isShowing()) {
                        pwCustom_new.dismiss();
                        pwCustom_new = null;
                    }

                }
            });

            frequencyCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != pwCustom_new && pwCustom_new.isShowing()) {
                        pwCustom_new.dismiss();
                        pwCustom_new = null;
                    }
                }
            });


            frequencySetOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != pwCustom_new && pwCustom_new.isShowing()) {
                        pwCustom_new.dismiss();
                        pwCustom_new = null;
                    }
                }
            });

            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            pwCustom_new.setWidth(w);
            pwCustom_new.setHeight(h);
            pwCustom_new.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup listing the 11 modes (0–10) as radio buttons. It pre-checks popMode, the last choice
     * made in the popup, and writes new choices only to popMode; confirm copies that into mode.
     */
    private void showModePopup() {
        try {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_k9_operation_program_pop_selector, null);
            if (pw != null && pw.isShowing()) {
                pw.dismiss();
                pw = null;
            }
            pw = new PopupWindow(getActivity());
            pw.setContentView(contentView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            pw.setBackgroundDrawable(dw);

            programPopupOutside = (ConstraintLayout) contentView.findViewById(R.id.djm_k9_operation_program_pop_outside);

            modeRadioGroup = (RadioGroup) contentView.findViewById(R.id.djm_k9_operation_program_pop_ns_iv_mode_select_rg);
            programConfirm = (TextView) contentView.findViewById(R.id.djm_k9_operation_program_pop_tv_confirm);

            // check runs before the listener is attached, so pre-selecting does not itself change
            // popMode.
            switch (popMode) {
                case 0:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_00);
                    break;
                case 1:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_01);
                    break;
                case 2:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_02);
                    break;
                case 3:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_03);
                    break;
                case 4:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_04);
                    break;
                case 5:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_05);
                    break;
                case 6:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_06);
                    break;
                case 7:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_07);
                    break;
                case 8:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_08);
                    break;
                case 9:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_09);
                    break;
                case 10:
                    modeRadioGroup.check(R.id.djm_k9_operation_mode_pop_rb_10);
                    break;
            }

            modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Maps each radio button id to its mode number 0–10; any other id leaves
                    // popMode unchanged.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.djm_k9_operation_mode_pop_rb_00:
                            popMode = 0;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_01:
                            popMode = 1;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_02:
                            popMode = 2;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_03:
                            popMode = 3;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_04:
                            popMode = 4;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_05:
                            popMode = 5;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_06:
                            popMode = 6;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_07:
                            popMode = 7;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_08:
                            popMode = 8;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_09:
                            popMode = 9;
                            break;
                        case R.id.djm_k9_operation_mode_pop_rb_10:
                            popMode = 10;
                            break;
                    }
                }
            });

            programConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A started countdown blocks the change. Otherwise refreshModeText runs only
                    // when the mode differs, so confirming the same preset again does not rewind
                    // its stages. The popup is dismissed in both cases.
                    if (leftTime < totalTime) {
                        ToastUtils.showToast(getActivity(), getString(R.string.Cannot_switch_modes));
                    } else {
                        if (mode != popMode) {
                            mode = popMode;
                            refreshModeText();
                        }
                    }

                    if (null != pw && pw.isShowing()) {
                        pw.dismiss();
                        pw = null;
                    }

                }
            });

            programPopupOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != pw && pw.isShowing()) {
                        pw.dismiss();
                        pw = null;
                    }
                }
            });

            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            pw.setWidth(w);
            pw.setHeight(h);
            pw.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup with two seekbars for time3m and time10m. Inflating and binding sit in their own try
     * and return on a missing resource, because the later blocks need those views.
     */
    private void showTimeControlPopup() {
        View contentView;
        try {

            contentView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_k9_operation_pop_time_control, null);

            if (pwTimeControl != null && pwTimeControl.isShowing()) {
                pwTimeControl.dismiss();
                pwTimeControl = null;
            }

            pwTimeControl = new PopupWindow(getActivity());
            pwTimeControl.setContentView(contentView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            pwTimeControl.setBackgroundDrawable(dw);

            timeControlOutside = (ConstraintLayout) contentView.findViewById(R.id.djm_operation_pop_time_control_outside);
            timeControlBg = (ImageView) contentView.findViewById(R.id.djm_operation_pop_time_control_iv_bg);
            time3mText = (TextView) contentView.findViewById(R.id.djm_operation_pop_time_control_tv_3m_text_02);
            time3mSeekBar = (SeekBar) contentView.findViewById(R.id.djm_operation_pop_time_control_sb_3m);
            time10mText = (TextView) contentView.findViewById(R.id.djm_operation_pop_time_control_tv_10m_text_02);
            time10mSeekBar = (SeekBar) contentView.findViewById(R.id.djm_operation_pop_time_control_sb_10m);

            timeControlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {

            //启动默认值
            String time3m_text = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + time3m + "ms";
            // Progress is set before the listeners are attached, so opening the popup neither
            // rewrites time3m or time10m nor sends a command.
            time3mText.setText(time3m_text);
            time3mSeekBar.setProgress(time3m);
            String time10m_text = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + time10m + "ms";
            time10mText.setText(time10m_text);
            time10mSeekBar.setProgress(time10m);
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // Dragging updates time3m and its label at every step, but the device is told only
            // when the finger lifts and only while running; when stopped, the value goes out with
            // the next start through 393217.
            time3mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    time3m = progress;
                    String time3m_text = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + time3m + "ms";
                    time3mText.setText(time3m_text);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (running) {
                        sendStrengthCommand();
                    }
                }
            });

            // Same behaviour as the 3m seekbar, for time10m.
            time10mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    time10m = progress;
                    String time10m_text = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + time10m + "ms";
                    time10mText.setText(time10m_text);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (running) {
                        sendStrengthCommand();
                    }
                }
            });


            timeControlOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != pwTimeControl && pwTimeControl.isShowing()) {
                        pwTimeControl.dismiss();
                        pwTimeControl = null;
                    }
                }
            });


            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            pwTimeControl.setWidth(w);
            pwTimeControl.setHeight(h);
            pwTimeControl.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per counted second in preset modes. It counts down three clocks together:
     * stageTimeLeft for the whole preset, faceTime to the face switch and stageTime for the
     * current stage. E.g. stages 60, 120, 60: after 60 ticks stage 1 loads and its settings are
     * sent; at 120 the tip sound plays and the right face shows; at 240 stageTimeLeft hits 0 and
     * the preset ends.
     */
    private void advanceSegment() {

        stageTimeLeft -= 1;
        faceTime -= 1;
        stageTime -= 1;

        // Zeroing leftTime lets the caller's end check stop the session on this same tick;
        // refreshModeText rewinds to stage 0 because leftTime >= totalTime now holds.
        if (stageTimeLeft <= 0) {
            leftTime = 0;
            totalTime = 0;
            refreshModeText();
            modeCover.setVisibility(View.GONE);
            faceImage.setImageResource(R.drawable.djm_k9_operation_left_face_image);
            faceFlag = 1;
        } else {
            if (faceTime <= 0) {
                //播放提示音
                try {
                    BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1f, 1f, 0, 0, 1);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Setting faceTime to all that is left keeps the switch from firing again before
                // the preset ends, since both now reach 0 on the same tick.
                faceTime = stageTimeLeft;
                faceImage.setImageResource(R.drawable.djm_k9_operation_right_face_image);
                faceFlag = 2;
            }

            // Only the end of the current stage moves to the next one.
            if (stageTime <= 0) {

                stageIdx++;

                // Past the last stage the preset is closed the same way as the end branch above.
                if (stageIdx >= stages.length) {
                    leftTime = 0;
                    totalTime = 0;
                    refreshModeText();
                    modeCover.setVisibility(View.GONE);
                } else {

                    // The new stage's values are shown and sent at once, so the device changes
                    // during the running session without a restart.
                    stageTime = stages[stageIdx].getTime();
                    time3m = stages[stageIdx].getTakt3();
                    p3mValue = stages[stageIdx].getStrength3();
                    time10m = stages[stageIdx].getTakt10();
                    p10mValue = stages[stageIdx].getStrength10();
                    showStrength3m();
                    showStrength10m();
                    //执行命令
                    sendStrengthCommand();
                }


            }

        }
        // Keeps faceTime from going negative.
        if (faceTime < 0) {
            faceTime = 0;
        }

        // The preset clock shows stageTimeLeft, not leftTime.
        String timeText = DateFormatUtils.formatDurationHms(stageTimeLeft);
        runTimeText.setText(timeText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_k9_work;
    }

    /**
     * Sets the starting state: 30 minutes of time when DeviceConfig.isFlagE is set, otherwise none
     * until a verification grants some. leftTime and totalTime start equal, so mode changes are
     * allowed. It starts the one-second ticker and creates the record and sample lists that the
     * ticker and session methods use.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        //bluetooth init
        TimeoutDialog.setOnConnectListener(this);


        if(DeviceConfig.isFlagE){
            leftTime = 30 * 60;
        }
        else{
            leftTime = 0;
        }
        totalTime = leftTime;


        modeCover.setVisibility(View.GONE);
        faceFlag = 1;
        mode = 0;
        popMode = 0;
        // mode and popMode are reset to 0 first, so refreshModeText puts the screen in custom
        // mode.
        refreshModeText();
        String timeText = DateFormatUtils.formatDurationHms(leftTime);
        runTimeText.setText(timeText);


        showStrength3m();
        showStrength10m();

        //定时触发
        startTicker();


        // The first tick arrives a second after startTicker and does nothing while no session is
        // running.
        elapsedSeconds = 0;
        record = new DjmOperationRecord();
        ems = new ArrayList<>();
        posPoints = new ArrayList<>();
        pecPoints = new ArrayList<>();
    }

    /**
     * Registers this fragment as RenewManager's listener and wires the screen's buttons; most
     * actions that change the session are refused while running.
     */
    @Override
    public void initViews() {
        super.initViews();

        RenewManager.getInstance().setListener(this);

        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSession runs before the check, so the stop command goes out even when the
                // exit tip is then shown.
                stopSession();
                    if (currentInstance != null) {
                        // With time still left the user gets the exit tip instead of leaving; with
                        // none left the activity closes.
                        if(leftTime > 0){
                            ExitTipDialog.showExitTip(getActivity());
                            return;
                        }
                    }
                getActivity().finish();
            }
        });

        disinfectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disinfection can be toggled only while no session runs. The command sent is the
                // opposite of the current disinfecting state, and the icon changes only when
                // uiHandler gets 393222 or 393223.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_pause_before_starting_disinfection));
                } else {
                    //消毒
                    if (disinfecting) {
                        sendCommand(ProtocolCommands.CMD_31_02_05_00);
                    } else {
                        sendCommand(ProtocolCommands.CMD_31_02_05_01);
                    }
                }
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frequency popup opens only when stopped and only after the text typed into
                // the password dialog matches a fixed string, ignoring case and surrounding
                // spaces.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_pause_and_try_again));
                } else {
                    PasswordDialog.Builder builder=new PasswordDialog.Builder(getActivity());
                    PasswordDialog dialog=builder.create();
                    builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if("123456#".equalsIgnoreCase(builder.passwordEdit.getText().toString().trim())){
                                showFrequencyPopup();
                                dialog.dismiss();
                            }
                            else{
                                ToastUtils.showToast(getActivity(), getString(R.string.djm_k9_enter_password));
                            }
                        }
                    });

                    dialog.show();
                }
            }
        });

        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same started-countdown check as the popup's confirm, so the popup cannot even
                // open mid-countdown.
                if (leftTime < totalTime) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Cannot_switch_modes));
                } else {
                    showModePopup();
                }
            }
        });

        modeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover only explains why mode changes are blocked.
                if (leftTime < totalTime) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Cannot_switch_modes));
                }
            }
        });

        // An empty listener makes the cover consume taps over the strength controls in preset
        // modes.
        strengthCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        popHzImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeControlPopup();
            }
        });

        // Custom mode only. The two steps add 5 in total, capped at 20: 0 → 5 → 10 → 15 → 20, and
        // a leftover preset value such as 17 goes straight to 20. While running the new value is
        // sent at once; otherwise it goes out on the next start.
        strength3mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    p3mValue++;
                    p3mValue+=4;
                    if (p3mValue >= 20) {
                        p3mValue = 20;
                    }
                    showStrength3m();
                    if (running) {
                        sendStrengthCommand();
                    }
                }
            }
        });

        // Subtracts 5 in total, floored at 0, e.g. 3 becomes 0.
        strength3mSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    p3mValue--;
                    p3mValue-=4;
                    if (p3mValue <= 0) {
                        p3mValue = 0;
                    }
                    showStrength3m();
                    if (running) sendStrengthCommand();
                }
            }
        });


        // Same stepping and cap as the 3m add button, for p10mValue.
        strength10mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    p10mValue++;
                    p10mValue+=4;
                    if (p10mValue >= 20) {
                        p10mValue = 20;
                    }
                    showStrength10m();
                    if (running) {
                        sendStrengthCommand();
                    }
                }
            }
        });
        // Same stepping and floor as the 3m subtract button, for p10mValue.
        strength10mSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    p10mValue--;
                    p10mValue-=4;
                    if (p10mValue <= 0) {
                        p10mValue = 0;
                    }
                    showStrength10m();
                    if (running) sendStrengthCommand();
                }
            }
        });


        // When connected: a running session stops; with no time left initLibrary is called; with
        // time left the start command is sent, and running turns true only when uiHandler later
        // receives 393217. When not connected it shows a connecting toast during a scan, or else
        // the timeout dialog.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bleClient.isConnected()) {
                    if (running) {
                        stopSession();
                    } else {
                        if (leftTime <= 0) {
                            initLibrary(getActivity());
                        } else {
                            sendCommand(ProtocolCommands.CMD_31_02_02_01);
                        }
                    }
                }
                else{
                    if(getActivity() != null){
                        if(bleClient.isScanning()){
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }
                        else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
    }


    /**
     * Binds the views and reads the device code. The handler, listeners and popups use these
     * fields and would fail while they are still null. The disinfect button is shown and the title
     * set only for one device code.
     */
    @Override
    public void initData() {
        super.initData();

        currentInstance = this;
        deviceCode = PrefsHelper.getString2("device_code");
        exitOrderText = (TextView) getRootView().findViewById(R.id.djm_k9_operation_tv_exit_order);
        titleText = (TextView) getRootView().findViewById(R.id.djm_k9_operation_tv_title);
        moreText = (TextView) getRootView().findViewById(R.id.djm_k9_operation_tv_more);
        popHzImage = (ImageView) getRootView().findViewById(R.id.djm_k9_operation_iv_pop_hz);

        faceImage = (ImageView) getRootView().findViewById(R.id.djm_k9_operation_face_image);
        modeText = (TextView) getRootView().findViewById(R.id.djm_k9_operation_tv_mode);
        strength3mText = (TextView) getRootView().findViewById(R.id.djm_k9_operation_tv_handle_3m_value);
        strength3mSub = (ImageView) getRootView().findViewById(R.id.djm_k9_operation_iv_3m_strength_sub);
        strength3mAdd = (ImageView) getRootView().findViewById(R.id.djm_k9_operation_iv_3m_strength_add);

        strength10mText = (TextView) getRootView().findViewById(R.id.djm_k9_operation_tv_handle_10m_value);
        strength10mSub = (ImageView) getRootView().findViewById(R.id.djm_k9_operation_iv_10m_strength_sub);
        strength10mAdd = (ImageView) getRootView().findViewById(R.id.djm_k9_operation_iv_10m_strength_add);


        modeCover = (RelativeLayout) getRootView().findViewById(R.id.djm_k9_operation_rl_mode_cover);
        strengthCover = (RelativeLayout) getRootView().findViewById(R.id.djm_k9_operation_rl_strength_cover);

        runTimeText = (TextView) getRootView().findViewById(R.id.tv_k9_fragment_function_run_time);

        switchButton = (ImageButton) getRootView().findViewById(R.id.ib_k9_fragment_function_switch);
        disinfectImage = (ImageView) getRootView().findViewById(R.id.djm_dr02b_operation_iv_disinfect);

        disinfectImage.setVisibility(View.GONE);
        if ("Dr-02-B".equalsIgnoreCase(deviceCode)) {
            disinfectImage.setVisibility(View.VISIBLE);
            faceImage.setImageResource(R.drawable.djm_dr02b_operation_device_image);
            titleText.setText("Dr-02-B");
        } else {
            faceImage.setImageResource(R.drawable.djm_k9_operation_device_image);
        }
    }

    /**
     * Runs in order on one background thread because writeBytes sleeps. Spaces are removed before
     * the hex text is turned into bytes.
     */
    public void sendCommand(final String command) {
        // If the executor has been shut down, execute throws and the exception is printed here, so
        // late commands are dropped.
        try {
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String cmdTmp = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", cmdTmp);
                    byte[] cmd2 = HexUtils.hexToBytes(cmdTmp);
                    writeBytes(cmd2);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the Bluetooth client, matching device names from the device_code preference and a
     * second fixed name, then registers the callbacks below.
     */
    @Override
    public void lazyLoad() {

        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmK9PhyFragment  ");
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K9-B");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            // Stores the address (colons removed, uppercase) and the name, notifies other screens
            // through their handlers, then queues four query commands at 500, 800, 1000 and 1200
            // ms and starts location at 1500 ms. The delays are posted on uiHandler, so the
            // commands are queued from the main thread in that order and the send thread keeps it.
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":","").toUpperCase());
                PrefsHelper.putString("device_code", bleClient.getDeviceName());
                // 通知更新设备信息
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.CMD_33_02_53);
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.CMD_33_02_55);
                    }
                }, 800);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.CMD_33_02_52);
                    }
                }, 1000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.CMD_33_02_56);
                    }
                }, 1200);

                //启动定位功能
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                if(DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                // A failure in the employee and device check is printed and does not undo the
                // connection.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // Clears the upgrade flag and the device preferences, shows the timeout dialog and
            // notifies other screens. It posts 393232 so that the session is stopped on the main
            // thread.
            @Override
            public void onDisconnect() {
                DeviceConfig.isK9Upgrade = false;
                if(getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                disinfectImage.setVisibility(View.GONE);
                //更新蓝牙设备
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                //更新设备ID
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                //设备断开，停止业务
                uiHandler.sendEmptyMessage(393232);

                //蓝牙设备列表更新
                if(DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            // Every raw chunk goes to UpdateMcuUtil before any packet handling here. A packet may
            // be split across chunks or several may share one, so the code below rebuilds packets
            // around the 55AA marker and keeps an unfinished tail in pendingData.
            @Override
            public void onResponse(byte[] byteArray) {

                LogUtil.infoDetail("test", HexUtils.bytesToHex(byteArray) + "----onrespone");
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(byteArray);

                String command16 = HexUtils.bytesToHex(byteArray).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + command16);

                //协议解析
                String dataStr = command16;
                dataStr = dataStr.replace(" ", "");

                // A fixed hex sequence anywhere in the chunk sets the upgrade flag.
                if(dataStr.contains("55504752")){
                    DeviceConfig.isK9Upgrade = true;
                }

                try {
                    // For a chunk with a marker, strs[0] is treated as the end of the packet saved
                    // in pendingData.
                    if (PacketUtil.hasHeader(dataStr)) {
                        String[] strs = PacketUtil.splitOnHeader(dataStr);
                        if (strs.length > 0) {
                            if (!TextUtils.isEmpty(strs[0])) {
                                // The saved tail and this piece are joined behind a marker and
                                // split again; the one or two pieces after the first are then
                                // parsed.
                                dataStr = "55AA" + pendingData + strs[0];
                                pendingData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + dataStr);
                                //数据拼接好后，再处理
                                String[] strs2 = PacketUtil.splitOnHeader(dataStr);
                                if (strs2.length == 2) {
                                    //协议解析
                                    ProtocolParser.parse("55AA" + strs2[1]);
                                } else if (strs2.length == 3) {
                                    //协议解析
                                    ProtocolParser.parse("55AA" + strs2[1]);
                                    ProtocolParser.parse("55AA" + strs2[2]);
                                }
                            } else {
                                // Nothing came before the marker, so any saved tail is dropped.
                                pendingData = "";
                            }

                            // Every later piece is parsed as a packet of its own, with the marker
                            // put back in front.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                //协议解析
                                ProtocolParser.parse("55AA" + strs[i]);
                            }

                            //判断最后一个是否符合数据包结构
                            boolean validStruct = PacketUtil.isValidPacket("55AA" + strs[strs.length - 1]);
                            // Only an incomplete last fragment is carried over, and not when a
                            // marker ends the chunk after it. It is stored without its marker,
                            // because the marker is added back when it is rejoined.
                            if (!command16.replace(" ", "").endsWith("55AA") && !validStruct) {
                                pendingData = strs[strs.length - 1];
                            }

                        }


                    } else {
                        // A chunk without a marker continues the saved tail; the joined text is
                        // parsed and cleared once it forms a valid packet, and until then it keeps
                        // growing.
                        pendingData += dataStr;
                        String realData = "55AA" + pendingData;

                        boolean validStruct = PacketUtil.isValidPacket(realData);
                        if (validStruct) {
                            ProtocolParser.parse(realData);
                            pendingData = "";

                        }
                    }


                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

            // Only logs; no dialog is shown here.
            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // The listener is set before scanning starts, so it is in place for the first callback.
        bleClient.startScan();
    }

    /**
     * Type 0 grants a fixed 1800 seconds by writing remaining_time; other types use whatever
     * remaining_time already holds. Message 393234 then loads that value and starts a fresh record
     * on the main thread.
     */
    @Override
    protected void onVerified(int type) {
        super.onVerified(type);

        if(type == 0){
            PrefsHelper.putString("remaining_time", "1800");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    /**
     * Request 16 answered with result 17 counts as a verification of type 1, which reuses the
     * stored remaining_time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 16 && resultCode == 17){
            onVerified(1);
        }
    }

    /**
     * Teardown order: stopSession queues the stop command and saves the record, temporary records
     * are uploaded, then the Bluetooth client is closed and the send executor shut down. shutdown
     * still runs tasks already queued but refuses new ones. Finally currentInstance is cleared and
     * the ticker is stopped, so no more 1110 messages are scheduled.
     */
    @Override
    public void onDestroy() {
        try {

            //治疗中退出，停止治疗
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());



            try {
                if (bleClient != null) {
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //置空，下次进入，业务重新初始化
            currentInstance = null;

            if(tickScheduler != null){
                tickScheduler.shutdown();
                tickScheduler = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.infoDetail("TAG", "   -----------  onPause()");
    }

    /**
     * Restores the picture from faceFlag: 1 is the left face, 2 the right face, 3 the device
     * picture chosen by device code; any other value leaves the image unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.infoDetail("TAG", "   -----------  onResume()");

        try {
            switch (faceFlag) {
                case 1:
                    faceImage.setImageResource(R.drawable.djm_k9_operation_left_face_image);
                    break;

                case 2:
                    faceImage.setImageResource(R.drawable.djm_k9_operation_right_face_image);
                    break;

                case 3:
                    if ("Dr-02-B".equalsIgnoreCase(deviceCode)) {
                        faceImage.setImageResource(R.drawable.djm_dr02b_operation_device_image);
                    } else {
                        faceImage.setImageResource(R.drawable.djm_k9_operation_device_image);
                    }
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtil.infoDetail("TAG", "   -----------  onStop()");

    }

    /**
     * Also reached through message 393235; it only starts a new scan.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * RenewManager callback registered in initViews; it passes the context on to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
