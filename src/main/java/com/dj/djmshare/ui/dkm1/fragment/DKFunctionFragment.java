/*
 * Drives one BLE treatment device from a screen of four mode buttons, a power dial, a start/stop
 * switch and a countdown, and keeps a stepped history of power, mode and temperature for the
 * session record. lazyLoad builds the BleClient and starts scanning. onResponse rebuilds
 * 55AA-headed frames from notifications, and DataFrame.parse hands each frame back to
 * onDataReceived, which updates state and views by frame address. The switch only sends start or
 * stop; running, the series and the countdown change when the device confirms. CountdownThread
 * posts a tick to uiHandler each second while countingDown is set; the handler spends phase and
 * total seconds, samples the series every 20 ticks and stops the device when time runs out.
 */
package com.dj.djmshare.ui.dkm1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.dj.djmshare.ui.dkm1.activity.DKMainActivity;
import com.dj.djmshare.ui.dkm1.widget.DKControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;

import command.BleCommands;

import protocol.BleDataListener;
import protocol.CommandUtil;
import protocol.DataFrame;

import app.trouble.ErrorReporter;

/**
 * Implements the frame listener that DataFrame.parse calls back, the renew and timeout-dialog
 * callbacks, and two listeners that initViews registers through static setters on DKMainActivity.
 */
public class DKFunctionFragment extends BaseDjmFragment implements View.OnClickListener, BleDataListener,
        RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener,
        DKMainActivity.RemainingTimeListener,DKMainActivity.SendVersionListener{

    /**
     * Used as the power dial, not a thermometer: initViews gives it a 0 to 100 range, and its
     * listener copies each new value into targetTemp and powerLevel; lazyLoad also hands it the
     * BLE client.
     */
    DKControlView tempControl;

    private TextView runTimeText;
    /**
     * Last dial value; on the device's start confirmation (address 02, content 01) it is sent with
     * CommandUtil.buildCommand, and the stop paths write it back to the dial.
     */
    private int targetTemp;
    /**
     * Static handle set in initData so code outside the fragment can reach the live instance.
     */
    public static DKFunctionFragment currentInstance;
    private Button modeOneButton;
    private Button modeTwoButton;
    private Button modeThreeButton;
    private Button modeFourButton;
    private Button customButton;
    private ImageButton switchButton;
    private ImageView timeIcon;
    private ImageView levelIcon;
    private ImageView handleLeft;
    private ImageView handleRight;
    private ImageButton backButton;
    private TextView backText;
    private Guideline guideline;
    private ImageView tempIcon;
    private TextView tempText;

    /**
     * Created in lazyLoad; writeBytesDelayed and scanDevices skip their work while it is still
     * null.
     */
    BleClient bleClient;


    /**
     * Set to true only when the device confirms a start with address 02 content 01; the switch,
     * the dial listener and the 2B handler read it to decide between start and stop or whether to
     * record points.
     */
    private boolean running;                 // 记录是否处于运行状态
    /**
     * Decremented once per tick; onVerified, onRemainingTime and 80 frames overwrite it, and at
     * zero the switch calls initLibrary instead of starting.
     */
    private long remainingTime = 0L;      // 总剩余时间（秒）
    /**
     * Loaded from the mode durations when a 16 frame arrives with needsDurationReset set, or set
     * to all remaining seconds for mode 5 in onVerified; the tick stops the device when it reaches
     * zero.
     */
    private int phaseSeconds = 30;           // 当前阶段剩余时间（秒），由选择模式决定
    // 每个模式对应总时长（秒）
    private int mode1Duration = 2400; // 40 min
    private int mode2Duration = 2400; // 40 min
    private int mode3Duration = 2100; // 35 min
    private int mode4Duration = 1800; // 30 min
    /**
     * Set to a third of remainingTime in onVerified, so 2400 paid seconds give 800; the tick
     * compares remainingTime with one, two and three of these to pick the time icon.
     */
    private long segmentLength = 0;          // 用于三个段落分析
    private int selectedMode = 0;            // 当前选中的模式
    /**
     * Starts at 5, so the first click on any of modes 1 to 4 counts as a change; it is also the
     * mode written into the record.
     */
    private int lastMode = 5;                // 上一个模式
    /**
     * Set by a mode change or a finished phase and cleared by the next 16 frame, so the phase
     * length is loaded once per phase.
     */
    private boolean needsDurationReset = true; // 标记是否需要重置模式时长
    private int modeState = 0;            // 模式点击状态
    /**
     * Mirrors the dial value; it is the y value of the power series and the power written into the
     * record.
     */
    private int powerLevel = 1;              // 当前功率
    /**
     * Updated from 2B frames as a float; the series compare it with == against stored y values.
     */
    private float temperature = 25;           // 用于温度记录，初始25
    /**
     * Counts ticks since onVerified and is the x value of every point, so a point records seconds
     * of run time, not clock time.
     */
    private int elapsedTime = 0;             // 已运行推进的时间（秒）
    /**
     * Static, and replaced by initViews and onVerified; it is uploaded once at the first confirmed
     * start, refreshed locally every 20 ticks and synced when time runs out or the activity
     * finishes.
     */
    public static DjmOperationRecord currentRecord;  // 当前操作记录，用于保存

    /**
     * Written by 98 frames: content 00 shows the temperature views and 01 hides them.
     */
    private boolean tempVisible = true;    // 温度是否显示


    /**
     * Each series is a stepped line of (elapsed seconds, value) points: a run of equal values
     * keeps only its first point and its latest end point, and a change adds two points at the
     * same x so the chart draws a vertical step.
     */
    private List<Points> powerPoints;
    private List<Points> modePoints;
    private List<Points> temperaturePoints;
    /**
     * Set by a 34 frame; the check queued 2 seconds after connect resends the status command if it
     * is still false.
     */
    boolean ackReceived = false;



    @Override
    protected int getLayoutId() {
        return R.layout.djm_dk_fragment_function;
    }
    @Override
    public void onSendVersion() {
    }

    /**
     * Resets the series and record, registers the dial, dialog and activity listeners, and starts
     * the countdown thread, which posts nothing until countingDown is set.
     */
    @Override
    public void initViews() {
        super.initViews();
        // Starts with the custom button highlighted and modes 1 to 4 plain.
        setModeBackgrounds(false, false, false, false, true);
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
        currentRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);
        // remainingTime is still 0 here, so the timer shows zero until onVerified or an 80 frame
        // sets it.
        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        tempControl.setRange(0,100, 0);
        tempControl.setOnTempChangeListener(new DKControlView.TempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                targetTemp = temp;
                // While running, each dial change extends or steps the power series at
                // elapsedTime; while stopped the value is only stored and enters the series at the
                // next start confirmation.
                if(running){
                    powerLevel=targetTemp;
                    // Same value as the last point: drop that point if it only ended a flat run,
                    // then add the current time, so [(0,5),(20,5)] at t=30 becomes [(0,5),(30,5)].
                    if(powerLevel == powerPoints.get(powerPoints.size() - 1).getY()){
                        if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                        Points p = new Points(elapsedTime, powerLevel);
                        powerPoints.add(p);
                    }else{
                        // New value: trim a flat run's end point, then add the old and the new
                        // value at the same x, so [(0,5),(20,5)] turned to 7 at t=30 becomes
                        // [(0,5),(30,5),(30,7)].
                        if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }

                        Points p1=new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                        Points p2=new Points(elapsedTime, powerLevel);
                        powerPoints.add(p1);
                        powerPoints.add(p2);

                    }
                }else{
                    powerLevel=targetTemp;
                }

            }
        });
        // Both setters are static on DKMainActivity; this instance becomes the one listener for
        // remaining time and version.
        DKMainActivity.setRemainingTimeListener(this);
        DKMainActivity.setOnSendVersionListener(this);
        // Only the first call on this instance starts a thread; see startTimerThread.
        startTimerThread();
    }
    /**
     * Builds and configures the BLE client, then starts scanning; connection, frames and scan
     * timeout come back through the listener set here.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("DKM1");
        bleClient.initUUID();
        tempControl.setBleClient(bleClient);
        bleClient.setOnBleListener(new BleClient.OnBleListener() {

            // On connect: store the device id, tell any open about or settings screen, unlock the
            // buttons, then run the staggered handshake below.
            @Override
            public void onConnected() {
                ToastUtils.showToast(getActivity(), getString(R.string.connect_success));
                // The device address with its colons removed and upper-cased becomes device_id,
                // which start and record sync later copy into the record.
                PrefsHelper.putString("device_id",bleClient.getDeviceAddress().replace(":","").toUpperCase());
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if(setFragment != null){
                    setFragment.handler.sendEmptyMessage(524289);
                }
                // The mode buttons are unlocked here and locked again only by a start
                // confirmation.
                modeOneButton.setClickable(true);
                modeTwoButton.setClickable(true);
                modeThreeButton.setClickable(true);
                modeFourButton.setClickable(true);
                customButton.setClickable(true);
                switchButton.setClickable(true);
                // 延时 500ms 发送状态指令
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.statusCommand);
                    }
                }, 500);

                // 延时 1500ms 发送查询命令
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.queryCommand);
                    }
                }, 1500);
                // 2秒后在handler中检查ackReceived，若未收到则重发
                uiHandler.sendEmptyMessageDelayed(2, 2000);
                // Location reporting starts at 3000 ms, after the status command (500 ms), the
                // query (1500 ms) and the ack check (2000 ms) queued above, all on the main
                // looper.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 3000);
                // A connect closes any timeout dialog left from an earlier disconnect.
                TimeoutDialog.dismissTimeoutDialog();
                // Wrapped so an exception from the employee and device check is only logged.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // On link loss: clear the stored device details, tell open screens, show the timeout
            // dialog and put the screen into its stopped state.
            @Override
            public void onDisconnect() {
                // Stored device details are cleared only while the fragment is attached to an
                // activity.
                if(getActivity()!=null){
                    PrefsHelper.putString("device_id", "");
                    PrefsHelper.putString("software_version","");
                    PrefsHelper.putString("device_shop_name","");
                }


                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if(setFragment != null){
                    setFragment.handler.sendEmptyMessage(524290);
                }
                // initViews made this fragment the dialog's connect listener, and its onConnect2
                // rescans with the same client.
                if (getActivity()!=null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                    LogUtil.infoDetail("test","------------onDisconnect---------");
                }
                // The screen is reset to stopped without waiting for any device reply; the series
                // and record are left unchanged.
                setButtonsClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                running = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                disableCountdown();
                setButtonsClickable(true, true, true, true, true);
                tempControl.setTempWithUnit(targetTemp,true);
                levelIcon.setBackgroundResource(R.drawable.djm_xdy_10);



            }

            // Receives raw notifications and turns them into frames for onDataReceived, carrying
            // an unfinished frame over to the next notification.
            @Override
            public void onResponse(final byte[] data) {
                // Frame handling is moved to the UI thread, so onDataReceived never runs at the
                // same time as the tick handler; nothing is done once the fragment has no
                // activity.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bytes become a hex string with spaces removed, so header search and the
                        // pending tail work on plain hex text.
                        String str = HexUtils.bytesToHex(data).trim();
                        LogUtil.infoDetail("TAG","  收到蓝牙消息  "+str);
                        str = str.replace(" ","");

                        // The first piece is treated as the continuation of the frame held in
                        // pendingData; every later piece is parsed as a frame of its own after
                        // 55AA is put back in front.
                        String[] display = PacketUtil.splitOnHeader(str);
                        String codeStr = null;
                        if (display.length > 0) {
                            codeStr = display[0];
                            if (!TextUtils.isEmpty(codeStr)) {
                                // 与上次残留的数据拼接成完整帧
                                String completeframe = "55AA" + pendingData + codeStr;
                                String[] frames = PacketUtil.splitOnHeader(completeframe);
                                if (frames.length == 2) {
                                    DataFrame.parse("55AA"+frames[1], DKFunctionFragment.this);
                                } else if (frames.length == 3) {
                                    DataFrame.parse("55AA"+frames[2], DKFunctionFragment.this);
                                }
                            }

                            for (int i = 1; i < display.length; i++) {
                                DataFrame.parse("55AA"+display[i], DKFunctionFragment.this);
                            }

                            // The last piece is kept so the next notification's leading text can
                            // be joined to it, even when it was parsed above.
                            pendingData = display[display.length - 1];
                        }
                        // A notification ending on a bare header holds nothing of that frame yet.
                        if (str.endsWith("55AA")) {
                            pendingData = "";
                        }

                    }
                });
            }
            @Override
            public void onScanOvertime() {
              scanTimedOut = true;

            }
        });
        bleClient.setOnRssiListener(new BleClient.OnBleRSSIListener() {
            @Override
            public void onRSSI(int rssi) {
            }
        });
        // Scanning starts as soon as the client is built; later scans come from onConnect2 or
        // scanDevices.
        bleClient.startScan();
    }
    @Override
    public void initListeners() {
        super.initListeners();
        // Registers for renew callbacks; each registered control then routes its click through
        // onClick.
        RenewManager.getInstance().setListener(this);
        modeOneButton.setOnClickListener(this);
        modeTwoButton.setOnClickListener(this);
        modeThreeButton.setOnClickListener(this);
        modeFourButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        handleLeft.setOnClickListener(this);
        handleRight.setOnClickListener(this);
    }
    @Override
    public void initData() {
        super.initData();
        guideline=rootView.findViewById(R.id.guideline);
        currentInstance =this;
        tempControl = (DKControlView) rootView.findViewById(R.id.tempControl);
        modeOneButton = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode1);
        modeTwoButton = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode2);
        modeThreeButton = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode3);
        modeFourButton = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customButton = (Button) rootView.findViewById(R.id.iv_xdy_fragment_function_customer);
        handleLeft = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        handleRight = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = (ImageButton) rootView.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = (TextView) rootView.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_zk);
        backButton = (ImageButton) rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = (TextView) rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        tempText = (TextView) rootView.findViewById(R.id.tv_temp);
        tempIcon = (ImageView) rootView.findViewById(R.id.iv_temp_icon);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Clears the TempControlView limit flag, which is set through the class and so shared by
        // every such view.
        TempControlView.limitEnabled =false;
    }
    /**
     * Loads the paid seconds for an order and resets the run: elapsed time, time-icon thirds,
     * series and record.
     */
    @Override
    protected void onVerified(int code) {
        super.onVerified(code);
        // Code 0 starts a fresh order: 40*60 = 2400 paid seconds are stored and read back and the
        // upload flag is cleared; any other code resumes from the stored seconds.
        if(code == 0){
            PrefsHelper.putString("remaining_time",String.valueOf(40*60));
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload","false");
        }else{
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }

        // Elapsed time restarts at zero and the thirds are recomputed, so 2400 seconds gives
        // segmentLength 800.
        elapsedTime = 0;
        segmentLength = remainingTime / 3;

        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        PrefsHelper.putString("record_isupload","false");
        // For mode 5 the phase is the whole paid time, so only remainingTime can end it.
        if(selectedMode == 5){
            phaseSeconds = (int) remainingTime;
        }

        // Fresh series and a fresh record, so points from an earlier order never reach the new
        // one.
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
        currentRecord = new DjmOperationRecord();
    }
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
    @Override
    public long getLastVersion() {
        return remainingTime;
    }
    @Override
    public void onRemainingTime(String time) {
        LogUtil.infoDetail("test","--------------time--------"+time+"-------------"+Long.parseLong(PrefsHelper.getString2("remaining_time")));
        // The field takes the passed value while the label shows the stored remaining_time, so the
        // two can differ until a tick redraws the label.
        remainingTime = Long.parseLong(time);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }
    /**
     * As the timeout dialog's connect listener, starts a new scan with the existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }
    /**
     * Applies one parsed frame; the address is a two-character hex string and addresses not
     * handled below are ignored.
     */
    @Override
    public void onDataReceived(DataFrame frame) {
        if (frame == null) {
            return;
        }
        String dataAddress = frame.getAddress();
        String dataContent = frame.getContent();
        LogUtil.infoDetail("test","dataAddress--------------"+dataAddress+"---------dataContent------------"+dataContent);
        // 02 carries run state: content 01 confirms a start and 00 a stop; the switch itself only
        // sends commands.
        if (dataAddress.equals("02")) {
            if (dataContent.equals("01")) {
                // The dial value is sent first, so the device runs at the level shown; then the
                // screen switches to running and locks the mode buttons.
                sendCommand(CommandUtil.buildCommand(targetTemp));
                running = true;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                setButtonsClickable(false, false, false, false, false);
                // Power gets a point only when the series is empty or the value changed since the
                // last point, so restarting at the same value adds nothing.
                if(powerPoints.size()>0){
                    if(powerPoints.get(powerPoints.size()-1).getY()!=powerLevel){
                        Points point=new Points(elapsedTime,powerLevel);
                        powerPoints.add(point);
                    }
                }else{
                    Points point=new Points(elapsedTime,powerLevel);
                    powerPoints.add(point);
                }
                // A mode change since the last point adds a step at elapsedTime after trimming a
                // flat run's end, so [(0,1),(40,1)] switching to 2 at t=60 becomes
                // [(0,1),(60,1),(60,2)].
                if(modePoints.size()>0){
                    if(selectedMode!=modePoints.get(modePoints.size()-1).getY()){
                        if(modePoints.size()>1){
                            if(modePoints.get(modePoints.size()-1).getY()==modePoints.get(modePoints.size()-2).getY()){
                                modePoints.remove(modePoints.size()-1);
                            }
                        }
                        Points p1=new Points(elapsedTime,modePoints.get(modePoints.size()-1).getY());
                        Points p2=new Points(elapsedTime, selectedMode);
                        modePoints.add(p1);
                        modePoints.add(p2);
                    }

                }else{
                    Points p2=new Points(elapsedTime, selectedMode);
                    modePoints.add(p2);
                }

                // Temperature follows the same rule as power: a point only when empty or changed.
                if(temperaturePoints.size()>0){
                    if(temperaturePoints.get(temperaturePoints.size()-1).getY()!=temperature){
                        Points point=new Points(elapsedTime,temperature);
                        temperaturePoints.add(point);
                    }
                }else{
                    Points point=new Points(elapsedTime,temperature);
                    temperaturePoints.add(point);
                }


                // The record is uploaded only once per order. The flag is set to true right after
                // upload and reset to false by onVerified(int).
                if("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))){
                    // A missing employee name or number is sent as 0.
                    String employeeName = PrefsHelper.getString2("djm_emp_name");
                    String employeeNumber = PrefsHelper.getString2("djm_uniquenumber");
                    if(TextUtils.isEmpty(employeeName)){
                        employeeName = "0";
                    }
                    if(TextUtils.isEmpty(employeeNumber)){
                        employeeNumber = "0";
                    }
                    currentRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                    currentRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                    currentRecord.setOptionname(employeeName);
                    currentRecord.setOpid(employeeNumber);
                    currentRecord.setClientname(PrefsHelper.getString2("client_name"));
                    currentRecord.setShopid(PrefsHelper.getString2("shopid"));
                    currentRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                    // Date is the current epoch milliseconds as text; time is elapsedTime in
                    // seconds.
                    currentRecord.setDate(String.valueOf(System.currentTimeMillis()));
                    currentRecord.setTime(String.valueOf(elapsedTime));
                    currentRecord.setMode(String.valueOf(lastMode));
                    currentRecord.setPower(String.valueOf(powerLevel));
                    // Each series is stored as the Gson JSON of its point list.
                    currentRecord.setRecord(new Gson().toJson(modePoints));
                    currentRecord.setPowerRecord(new Gson().toJson(powerPoints));
                    currentRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                    currentRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                    currentRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                    RecordUploader.uploadNewRecord(getContext(),currentRecord);
                    // The flag is written right after the upload call returns, without looking at
                    // any result.
                    PrefsHelper.putString("record_isupload","true");
                }

                // Modes 1 to 4 all send the same mode command; any other mode sends none.
                int mode = selectedMode;
                if (mode == 1) {
                    sendCommand(BleCommands.modeCommand);
                } else if (mode == 2) {
                    sendCommand(BleCommands.modeCommand);
                } else if (mode == 3) {
                    sendCommand(BleCommands.modeCommand);
                } else if (mode == 4) {
                    sendCommand(BleCommands.modeCommand);
                }

            } else if (dataContent.equals("00")) {

                // Stop confirmed: show stopped, end counting, unlock the modes, write the dial
                // value back, then close each series' flat run at the current time.
                running = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                disableCountdown();
                setButtonsClickable(true, true, true, true, true);
                tempControl.setTempWithUnit(targetTemp,true);
                try {
                    // Only unchanged values are extended here, so [(0,5),(20,5)] at t=35 becomes
                    // [(0,5),(35,5)]; a value that changed since the last point adds nothing on
                    // stop.
                    if (this.powerPoints != null && this.powerPoints.size() > 0) {
                        if (this.powerLevel == this.powerPoints.get(this.powerPoints.size() - 1).getY()) {
                            if (this.powerPoints.size() > 1 && this.powerLevel == this.powerPoints.get(this.powerPoints.size() - 2).getY()) {
                                this.powerPoints.remove(this.powerPoints.get(this.powerPoints.size() - 1));
                            }
                            Points p = new Points(this.elapsedTime, this.powerLevel);
                            this.powerPoints.add(p);
                        }
                    }

                    if (modePoints != null && modePoints.size() > 0) {
                        if (this.selectedMode == modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1 && this.selectedMode == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points p = new Points(this.elapsedTime, this.selectedMode);
                            modePoints.add(p);
                        }
                    }

                    if (temperaturePoints != null && temperaturePoints.size() > 0) {
                        if (this.temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                            if (this.temperaturePoints.size() > 1 && this.temperature == this.temperaturePoints.get(this.temperaturePoints.size() - 2).getY()) {
                                this.temperaturePoints.remove(this.temperaturePoints.get(this.temperaturePoints.size() - 1));
                            }
                            Points p = new Points(this.elapsedTime, this.temperature);
                            this.temperaturePoints.add(p);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }else if(dataAddress.equals("1D")){
            // 1D reports a level in hex; a non-hex value drops the frame without a reply.
            if(dataContent!=null&&!dataContent.equals("")){
                int level;
                try {
                    level = Integer.parseInt(dataContent,16);
                } catch (NumberFormatException e) {
                    return;
                }
                // The level is echoed back before the icon changes; values outside 0 to 10 get a
                // reply but leave the icon as it was.
                sendCommand(CommandUtil.buildLevelReply(level));

                if(level == 10){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
                }else if(level == 9){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_9);
                }else if(level == 8){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_8);
                }else if(level == 7){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_7);
                }else if(level == 6){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_6);
                }else if(level == 5){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_5);
                }else if(level == 4){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_4);
                }else if(level == 3){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_3);
                }else if(level == 2){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_2);
                }else if(level == 1){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_1);
                }else if(level == 0){
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_0);
                }

            }
        } else if (dataAddress.equals("16")) {

            // 16 starts a phase: its length comes from the selected mode once per phase, and mode
            // 0 or 5 keeps the current phaseSeconds.
            if (needsDurationReset) {
                int mode = selectedMode;
                if (mode == 1) {
                    phaseSeconds = mode1Duration;
                } else if (mode == 2) {
                    phaseSeconds = mode2Duration;
                } else if (mode == 3) {
                    phaseSeconds = mode3Duration;
                } else if (mode == 4) {
                    phaseSeconds = mode4Duration;
                }

                needsDurationReset = false;
            }
            // Counting starts only if a start was already confirmed; otherwise the thread keeps
            // skipping ticks.
            if (running) {


                enableCountdown();

            }

            // The toast shows the phase length, so 2100 seconds reads as 35 followed by the minute
            // string.
            if(selectedMode!=5) {
                ToastUtils.showToast(getActivity(), (getResources().getString(R.string.project_operation_tip) + " " + formatMinutes(phaseSeconds)));
            }

            // Marks the right handle active and the left one inactive.
            setHandleState(false, true);
        } else if (dataAddress.equals("17")) {
            // 17 with content 00 ends the run locally and clears both handle images; other
            // contents are ignored.
            if (dataContent.equals("00")) {
                running = false;
                tempControl.setTempWithUnit(targetTemp,true);
                disableCountdown();
                setHandleState(false, false);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                setButtonsClickable(true, true, true, true, true);
            }
        }else if (dataAddress.equals("19")) {
            // 19 is an error report: the code is echoed as hex, shown as E0 followed by the raw
            // content, and a stop is sent; a non-hex code is still shown and still stops the
            // device.
            try {
                sendCommand(CommandUtil.buildErrorReply(Integer.parseInt(dataContent,16)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ErrorReporter.showTrouble(getActivity(),"E0"+dataContent);

           sendStop();
        }else if(dataAddress.equals("02")){
            if (dataContent.equals("00")) {
                if(running){
                    sendStop();
                }
            }
        }
        else if (dataAddress.equals("80")) {
            // 80 reports remaining seconds in decimal; a non-numeric value drops the frame.
            int reported;
            try {
                reported = Integer.parseInt(dataContent);
            } catch (NumberFormatException e) {
                return;
            }
            // The shown time never exceeds what was paid: 1500 reported with 1200 paid keeps 1200,
            // and an unreadable remaining_time gives -1, so the reported value is used as it is.
            long paid = readPaidSeconds();
            remainingTime = paid >= 0 ? Math.min(reported, paid) : reported;
            runTimeText.setText(CommandUtil.formatTime(remainingTime));
            // Zero or less stops counting here.
            if(remainingTime<=0){
                stopSession();
                disableCountdown();
            }
            LogUtil.infoDetail("test", reported + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(remainingTime));
        }else if(dataAddress.equals("18")){
             // 18 carries the software version: it is stored, buildCommand with 0 is sent, and any
             // open about screen is told.
             try {
                 PrefsHelper.putString("software_version",dataContent);
                 sendCommand(CommandUtil.buildCommand(0));
                 DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                 if (aboutActivity != null) {
                     aboutActivity.messageHandler.sendEmptyMessage(458754);
                 }
             }catch (Exception e){
               e.printStackTrace();
             }

        } else if (dataAddress.equals("34")) {
            // 34 is the handshake ack: it stops the status resend and is answered with the ack
            // command.
            ackReceived = true;

            sendCommand(BleCommands.ackCommand);
        } else if (dataAddress.equals("2B")) {

            // 2B carries the temperature as decimal text; an unparsable value drops the frame.
            try {
                temperature= Float.parseFloat(dataContent);
            } catch (NumberFormatException e) {
                return;
            }
            // Above 43 the reading turns red with the warning icon; 43 itself still counts as
            // normal.
            if(temperature>43){
                tempText.setTextColor(Color.RED);
                tempIcon.setBackgroundResource(R.drawable.temp_warning);
            }else{

                tempText.setTextColor(getResources().getColor(R.color.C_2CB5A4));
                tempIcon.setBackgroundResource(R.drawable.temp);
            }
            // The label shows the raw text plus the degree sign, not the parsed float.
            tempText.setText(dataContent+"℃");
            // While running, each reading extends or steps the temperature series with the same
            // rules as the dial listener.
            if(running){
                if(temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()){
                    if (temperaturePoints.size() > 1) {
                        if (temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                            temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
                        }
                    }
                    Points p1=new Points(elapsedTime,temperature);
                    temperaturePoints.add(p1);
                }else{
                    if (temperaturePoints.size() > 1 && temperaturePoints.get(temperaturePoints.size() - 1).getY() == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                        temperaturePoints.remove(temperaturePoints.size() - 1);
                    }
                    Points p1=new Points(elapsedTime, temperaturePoints.get(temperaturePoints.size() - 1).getY());
                    Points p2=new Points(elapsedTime, temperature);
                    temperaturePoints.add(p1);
                    temperaturePoints.add(p2);
                }
            }
        } else if (dataAddress.equals("98")) {
            // 98 always queues a new query 500 ms later, then sets the temperature views from its
            // content; other contents only trigger the query.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand(BleCommands.queryCommand);
                }
            }, 500);
            if (dataContent.equals("00")) {
                tempVisible = true;
                tempIcon.setVisibility(View.VISIBLE);
                tempText.setVisibility(View.VISIBLE);
            } else if (dataContent.equals("01")) {
                tempVisible = false;
                tempIcon.setVisibility(View.INVISIBLE);
                tempText.setVisibility(View.INVISIBLE);
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Request 16 answered with result 17 resumes an order: onVerified(1) reloads the stored
     * seconds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==16&&resultCode==17){
            onVerified(1);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_xdy_fragment_function_back:
            case R.id.ib_xdy_fragment_function_back:
                 // Leaving with time left asks first through the exit tip; with none left the
                 // activity just finishes.
                 if(remainingTime>0){
                     ExitTipDialog.showExitTip(getActivity());
                 }else{
                     (getActivity()).finish();
                 }
                break;
            case R.id.iv_xdy_fragment_function_mode1:
                // Mode buttons only change local state, and nothing is sent until the switch
                // starts the device; a repeated click on the selected mode changes nothing.
                selectedMode = 1;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    needsDurationReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(true, false, false, false, false);
                    modeState = 2;
                }
                break;

            case R.id.iv_xdy_fragment_function_mode2:
                selectedMode = 2;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    needsDurationReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(false, true, false, false, false);
                    modeState = 2;
                }
                break;

            case R.id.iv_xdy_fragment_function_mode3:
                selectedMode = 3;
                // Modes 3 and 4 clear the static DKControlView limit flag on every click, whether
                // or not the mode changed.
                DKControlView.limitEnabled=false;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    needsDurationReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(false, false, true, false, false);

                }
                break;

            case R.id.iv_xdy_fragment_function_mode4:
                selectedMode = 4;
                DKControlView.limitEnabled=false;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    needsDurationReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(false, false, false, true, false);

                }
                break;

            case R.id.ib_xdy_fragment_function_switch:
                // Without a link the switch sends nothing: it shows a connecting toast while
                // scanning, or the timeout dialog otherwise.
                if (!bleClient.isConnected()) {
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                } else {
                   // A running device is sent a stop; the screen changes when the device confirms
                   // with 02 00 or 17 00.
                   if(running){
                       sendStop();
                       stopSession();
                   }else{
                       // A start needs paid time and a selected mode; mode 5 also needs
                       // projectReady to be 1.
                       if(remainingTime>0){
                           if(selectedMode>0){
                               if(selectedMode==5){
                                   if(projectReady == 1){
                                       sendStart();
                                       LogUtil.infoDetail("test","handler-------------"+projectReady);
                                   }else{
                                       ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                   }
                               }else{
                                   sendStart();
                               }
                           }else{
                            ToastUtils.showToast(getActivity(), getString(R.string.unselected_prescription));
                           }
                        }else{
                           // With no time left the switch calls initLibrary instead of starting;
                           // mode 5 still needs projectReady to be 1.
                           if(selectedMode==5){
                               if(projectReady == 1){
                                   initLibrary(getActivity());
                               }else{
                                   ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                               }
                           }else{
                               initLibrary(getActivity());
                           }


                       }
                   }

                }
                break;

            default:
                break;
        }
    }
    private void sendStart() {
        sendCommand(BleCommands.startCommand);
    }
    public void sendStop() {
        sendCommand(BleCommands.stopCommand);
    }
    private void stopSession() {
    }
    /**
     * Reads the paid seconds stored by onVerified; -1 marks an unreadable value so the 80 handler
     * drops the cap.
     */
    private long readPaidSeconds() {
        try {
            return Long.parseLong(PrefsHelper.getString2("remaining_time"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }



    /**
     * Sets each of the five buttons to its selected or normal drawable; each shown call passes
     * true for exactly one of them.
     */
    private void setModeBackgrounds(boolean m1, boolean m2, boolean m3, boolean m4, boolean m5) {
        if (m1) {
            modeOneButton.setBackgroundResource(R.drawable.btn_mode_one_sel);
        } else {
            modeOneButton.setBackgroundResource(R.drawable.btn_mode_one_nor);
        }

        if (m2) {
            modeTwoButton.setBackgroundResource(R.drawable.btn_mode_two_sel);
        } else {
            modeTwoButton.setBackgroundResource(R.drawable.btn_mode_two_nor);
        }

        if (m3) {
            modeThreeButton.setBackgroundResource(R.drawable.btn_mode_three_sel);
        } else {
            modeThreeButton.setBackgroundResource(R.drawable.btn_mode_three_nor);
        }

        if (m4) {
            modeFourButton.setBackgroundResource(R.drawable.btn_mode_four_sel);
        } else {
            modeFourButton.setBackgroundResource(R.drawable.btn_mode_four_nor);
        }

        if (m5) {
            customButton.setBackgroundResource(R.drawable.djm_xdy_btn_customize_pre);
        } else {
            customButton.setBackgroundResource(R.drawable.djm_xdy_btn_customize_nor);
        }
    }


    /**
     * The 80 ms pause runs while holding the fragment lock, so writes go out one at a time with at
     * least 80 ms between them, in the order sendCommand queued them.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytesDelayed(byte[] bytes) {
        try {
            Thread.sleep(80); // 毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // A null client means lazyLoad has not run; the command is then dropped after the
            // pause.
            if(bleClient!=null){
                bleClient.writeData(bytes);
            }
        }catch (Exception e){
            // Write failures are only logged, and later queued commands still run.
            e.printStackTrace();
        }
    }
    /**
     * Every command is queued, in call order, on one background thread so the UI thread never
     * blocks on the pause or on the BLE write.
     */
    public synchronized void sendCommand(final byte[] command) {
        try{
                // A task refused after onDetach has shut the executor down raises
                // RejectedExecutionException here, which is caught and logged.
                commandExecutor.execute(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public void run() {
                        writeBytesDelayed(command);
                        LogUtil.infoDetail("test",CommandUtil.toHexString(command));
                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets the clickability of the four mode buttons and the custom button; the switch button is
     * not touched.
     */
    private void setButtonsClickable(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5) {
        if (b1) {
            modeOneButton.setClickable(true);
        } else {
            modeOneButton.setClickable(false);
        }
        if (b2) {
            modeTwoButton.setClickable(true);
        } else {
            modeTwoButton.setClickable(false);
        }
        if (b3) {
            modeThreeButton.setClickable(true);
        } else {
            modeThreeButton.setClickable(false);
        }
        if (b4) {
            modeFourButton.setClickable(true);
        } else {
            modeFourButton.setClickable(false);
        }
        if (b5) {
            customButton.setClickable(true);
        } else {
            customButton.setClickable(false);
        }
    }
    /**
     * Picks the selected or normal drawable for each handle image.
     */
    private void setHandleState(boolean left, boolean right) {
        if (left) {
            handleLeft.setBackgroundResource(R.drawable.djm_k13_btn_handle1_sel);
        } else {
            handleLeft.setBackgroundResource(R.drawable.djm_k13_btn_handle1_nor);
        }
        if (right) {
            handleRight.setBackgroundResource(R.drawable.djm_k13_btn_handle2_sel);
        } else {
            handleRight.setBackgroundResource(R.drawable.djm_k13_btn_handle2_nor);
        }
    }
    /**
     * CountdownThread reads this flag each second, and only its value decides whether a tick is
     * posted.
     */
    private void enableCountdown() {
        countingDown = true;
    }
    private void disableCountdown() {
        countingDown = false;
    }
    /**
     * Splits seconds into minutes and a remainder, so 1800 gives 30 and the minute string, and 90
     * gives 1, the minute string, 30 and the second string.
     */
    private String formatMinutes(int seconds) {
        int minutes = seconds / 60;
        int remainder = seconds % 60;
        String result;
        if (remainder == 0) {
            result = minutes + getResources().getString(R.string.min);
        } else {
            result = minutes + getResources().getString(R.string.min) + remainder + getResources().getString(R.string.second);
        }
        return result;
    }
    /**
     * Public rescan entry; it does nothing before lazyLoad has built the client.
     */
    public void scanDevices() {
        if(bleClient!=null){
            bleClient.startScan();
        }
    }
    boolean scanTimedOut = false;

  @Override
    public void onStop() {
        super.onStop();
        // Teardown runs only when the activity is finishing, not when it is merely hidden.
        // Stopping threadActive ends the countdown thread after its current sleep; onDetach
        // closes the client.
        if (getActivity().isFinishing()) {
            // Release goes on the worker queue ahead of the record work below.
            sendCommand(BleCommands.releaseCommand);
            threadActive = false;

            timeIcon.clearAnimation();

            // Only when at least one power point exists are the three series closed at elapsedTime
            // with the same extend-or-step rules as the tick and then synced as the final record.
            if (powerPoints.size()>0){
                if(powerLevel == powerPoints.get(powerPoints.size() - 1).getY()){
                    if (powerPoints.size() > 1) {
                        if (powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                    }

                    Points p3 = new Points(elapsedTime, powerLevel);
                    powerPoints.add(p3);
                }else{
                    if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.size() - 1);
                    }
                    Points p1=new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                    Points p2=new Points(elapsedTime, powerLevel);
                    powerPoints.add(p1);
                    powerPoints.add(p2);
                }

                if( selectedMode == modePoints.get(modePoints.size()-1).getY()){
                    if(modePoints.size()>1){
                        if(selectedMode== modePoints.get(modePoints.size()-2).getY()){
                            modePoints.remove(modePoints.size() - 1);
                        }
                    }

                    Points p3 = new Points(this.elapsedTime, this.selectedMode);
                    modePoints.add(p3);
                }else{
                    if(modePoints.size()>1){
                        if(modePoints.get(modePoints.size()-1).getY()== modePoints.get(modePoints.size()-2).getY()){
                            modePoints.remove(modePoints.size() - 1);
                        }
                    }
                    Points p1=new Points(this.elapsedTime, modePoints.get(modePoints.size()-1).getY());
                    Points p2=new Points(this.elapsedTime, selectedMode);
                    modePoints.add(p1);
                    modePoints.add(p2);
                }

                if( temperature ==temperaturePoints.get(temperaturePoints.size()-1).getY()){
                    if(temperaturePoints.size()>1){
                        if(temperature== temperaturePoints.get(temperaturePoints.size()-2).getY()){
                            temperaturePoints.remove(temperaturePoints.size() - 1);
                        }
                    }
                    Points p3 = new Points(this.elapsedTime, this.temperature);
                    temperaturePoints.add(p3);
                }else{
                    if(temperaturePoints.size()>1){
                        if(temperaturePoints.get(temperaturePoints.size()-1).getY()== temperaturePoints.get(temperaturePoints.size()-2).getY()){
                            temperaturePoints.remove(temperaturePoints.size() - 1);
                        }
                    }
                    Points p1=new Points(this.elapsedTime, temperaturePoints.get(temperaturePoints.size()-1).getY());
                    Points p2=new Points(this.elapsedTime, temperature);
                    temperaturePoints.add(p1);
                    temperaturePoints.add(p2);
                }

                // The final record gets the elapsed seconds, the last power and all three series
                // as JSON before syncRecord.
                currentRecord.setTime(String.valueOf(elapsedTime));
                currentRecord.setPower(String.valueOf(powerLevel));
                currentRecord.setPowerRecord(new Gson().toJson(powerPoints));
                currentRecord.setRecord(new Gson().toJson(modePoints));
                currentRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                RecordUploader.syncRecord(getContext(),currentRecord);
            }
        }
        LogUtil.infoDetail("test","onstop");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Wrapped so any failure is only logged and super.onDestroy still runs; clearing
        // threadActive ends the countdown loop after its current sleep.
        try {
            stopSession();
            disableCountdown();
            threadActive = false;
            TimeoutDialog.dismissTimeoutDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop, stop-all and release are queued in this order and reach the device in it; the
        // client is closed behind them.
        sendCommand(BleCommands.stopCommand);
        sendCommand(BleCommands.stopAllCommand);
        sendCommand(BleCommands.releaseCommand);
        BleClient.closeOn(commandExecutor, bleClient);
        // shutdown still runs the writes and the close already queued, but refuses any command
        // sent later.
        commandExecutor.shutdown();
    }

    /**
     * Set by a 16 frame while running and cleared by every stop path.
     */
    boolean countingDown = false;                 // 标记是否正在计时
    /**
     * Cleared in onStop when finishing and in onDestroy; once false the thread exits, and
     * startTimerThread does not start another.
     */
    boolean threadActive = true;                  // 控制线程运行
    /**
     * Runs on the main looper, so ticks, delayed commands and the ack check all touch views and
     * series on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is one countdown tick from CountdownThread; what 2 is the ack check queued 2
            // seconds after connect, and it resends status once if no 34 frame has arrived.
            if (msg.what == 1) {
                // 当有剩余总时间时执行
                if (remainingTime > 0){
                    // A tick spends one second of phase and total time only while the phase has
                    // seconds left; with phaseSeconds at 0 only the time icon is refreshed.
                    if (phaseSeconds > 0) {
                            // Checked before the increment, so the working sound plays on ticks
                            // where elapsedTime is 0, 3, 6 and so on.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId,
                                            1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedTime += 1;
                            phaseSeconds -= 1;
                            remainingTime -= 1;
                        // 当阶段时间到 0 时，关闭当前运行
                        if (phaseSeconds == 0) {
                            // When the total time ends together with the phase, stop-all follows
                            // stop; otherwise only stop is sent and the next 16 frame loads a new
                            // phase.
                            if(remainingTime==0){
                                sendCommand(BleCommands.stopCommand);
                                sendCommand(BleCommands.stopAllCommand);
                            }else{
                                sendCommand(BleCommands.stopCommand);
                            }
                            switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                            running = false;
                            tempControl.setTempWithUnit(targetTemp,true);
                            disableCountdown();
                            setButtonsClickable(true, true, true, true, true);
                            needsDurationReset = true;
                        }

                        // 每20秒检查一次是否记录最新点
                        if (elapsedTime % 20 == 0) {
                            // 功率未变时更新最新的功率点
                            if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                                // 若最后两个点相同，则移除最后一个
                                if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                }
                                Points p3 = new Points(elapsedTime, powerLevel);
                                powerPoints.add(p3);
                            }

                            // 记录模式点
                            if( selectedMode == modePoints.get(modePoints.size()-1).getY()){
                                if(modePoints.size()>1){
                                    if(selectedMode== modePoints.get(modePoints.size()-2).getY()){
                                        modePoints.remove(modePoints.size() - 1);
                                    }
                                }
                                Points p3 = new Points(elapsedTime, selectedMode);
                                modePoints.add(p3);
                            }

                            // 记录温度点
                            if( temperature ==temperaturePoints.get(temperaturePoints.size()-1).getY()){
                                if(temperaturePoints.size()>1){
                                    if(temperature== temperaturePoints.get(temperaturePoints.size()-2).getY()){
                                        temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
                                    }
                                }
                                Points p3 = new Points(elapsedTime, temperature);
                                temperaturePoints.add(p3);
                            }

                            // The 20-tick snapshot updates only the local copy of the record; the
                            // upload happened at start and syncRecord runs at the end.
                            currentRecord.setPower(String.valueOf(powerLevel));
                            currentRecord.setCid(PrefsHelper.getString2("record_cid"));
                            currentRecord.setTime(String.valueOf(elapsedTime));
                            currentRecord.setMode(String.valueOf(lastMode));
                            currentRecord.setRecord(new Gson().toJson(modePoints));
                            currentRecord.setPowerRecord(new Gson().toJson(powerPoints));
                            currentRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                            RecordUploader.updateLocalRecord(getContext(),currentRecord);
                        }
                        runTimeText.setText(CommandUtil.formatTime(remainingTime));

                    }
                    // With segmentLength 800: above 2400 shows t_1, 2000 shows t_2, 1200 shows
                    // t_3, 500 shows t_4 and 0 shows t_5; t_1 appears only when an 80 frame or
                    // onRemainingTime raises the time above three segments.
                    if (remainingTime > (segmentLength * 3)) {
                        timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_1);
                    } else if (remainingTime > (segmentLength * 2)) {
                        timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_2);
                    }  else if (remainingTime > (segmentLength * 1)) {
                        timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_3);
                    }else if (remainingTime > 0) {
                        timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_4);
                    }else {
                        timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_5);
                    }
                } else {
                    // A tick with no time left sends stop and stop-all, closes each series at
                    // elapsedTime, syncs the record and ends counting, so no further tick is
                    // posted.
                    sendCommand(BleCommands.stopCommand);
                    sendCommand(BleCommands.stopAllCommand);


                    if(powerLevel == powerPoints.get(powerPoints.size() - 1).getY()){
                        if (powerPoints.size() > 1) {
                            if (powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                            }
                        }

                        Points p3 = new Points(elapsedTime, powerLevel);
                        powerPoints.add(p3);
                    }else{
                        if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                        Points p1=new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                        Points p2=new Points(elapsedTime, powerLevel);
                        powerPoints.add(p1);
                        powerPoints.add(p2);
                    }

                    if( selectedMode == modePoints.get(modePoints.size()-1).getY()){
                        if(modePoints.size()>1){
                            if(selectedMode== modePoints.get(modePoints.size()-2).getY()){
                                modePoints.remove(modePoints.size() - 1);
                            }
                        }

                        Points p3 = new Points(elapsedTime, selectedMode);
                        modePoints.add(p3);
                    }else{
                        if(modePoints.size()>1){
                            if(modePoints.get(modePoints.size()-1).getY()== modePoints.get(modePoints.size()-2).getY()){
                                modePoints.remove(modePoints.size() - 1);
                            }
                        }
                        Points p1=new Points(elapsedTime, modePoints.get(modePoints.size()-1).getY());
                        Points p2=new Points(elapsedTime, selectedMode);
                        modePoints.add(p1);
                        modePoints.add(p2);
                    }

                    if( temperature ==temperaturePoints.get(temperaturePoints.size()-1).getY()){
                        if(temperaturePoints.size()>1){
                            if(temperature== temperaturePoints.get(temperaturePoints.size()-2).getY()){
                                temperaturePoints.remove(temperaturePoints.size() - 1);
                            }
                        }
                        Points p3 = new Points(elapsedTime, temperature);
                        temperaturePoints.add(p3);
                    }else{
                        if(temperaturePoints.size()>1){
                            if(temperaturePoints.get(temperaturePoints.size()-1).getY()== temperaturePoints.get(temperaturePoints.size()-2).getY()){
                                temperaturePoints.remove(temperaturePoints.size() - 1);
                            }
                        }
                        Points p1=new Points(elapsedTime, temperaturePoints.get(temperaturePoints.size()-1).getY());
                        Points p2=new Points(elapsedTime, temperature);
                        temperaturePoints.add(p1);
                        temperaturePoints.add(p2);
                    }


                    currentRecord.setTime(String.valueOf(elapsedTime));
                    currentRecord.setPower(String.valueOf(powerLevel));
                    currentRecord.setPowerRecord(new Gson().toJson(powerPoints));
                    currentRecord.setRecord(new Gson().toJson(modePoints));
                    currentRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                    RecordUploader.syncRecord(getContext(),currentRecord);
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    disableCountdown();
                    needsDurationReset = true;
                }
            } else if (msg.what == 2) {
                // 检查是否收到 ACK 响应
                if (!ackReceived) {
                    // 未收到响应，重新发送状态指令
                    sendCommand(BleCommands.statusCommand);
                }
            }
        }
    };

    /**
     * timerStarted starts true and is cleared on the first call, so each fragment instance starts
     * at most one CountdownThread.
     */
    public void startTimerThread() {
        if (timerStarted) {
            timerStarted = false;
            new CountdownThread().start();
        }
    }

    private boolean timerStarted = true;
    /**
     * A single worker thread keeps commands in call order; onDetach shuts it down.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * Ticks are counted, not measured: each loop sleeps at least 1000 ms before posting, so 2400
     * ticks take at least 2400 seconds of clock time.
     */
    class CountdownThread extends Thread {
        @Override
        public void run() {

            while (threadActive) {
                SystemClock.sleep(1000);
                // Rechecked after the sleep, so a flag cleared during the sleep posts no further
                // tick.
                if (threadActive) {
                    if (countingDown) {
                        LogUtil.infoDetail("test", "订单开始跑");
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        LogUtil.infoDetail("test", "订单暂停了");
                    }
                }
            }
        }
    }
    /**
     * Hex text of the last piece of the previous notification, joined in front of the next
     * notification's leading piece; emptied when a notification ends on a bare header.
     */
    String pendingData = "";
    int unusedCounter = 0;
    /**
     * A mode 5 start needs this to equal 1; 0 blocks it with a toast.
     */
    private int projectReady = 0;
}
