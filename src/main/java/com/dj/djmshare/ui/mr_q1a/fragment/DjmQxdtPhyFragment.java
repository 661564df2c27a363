/*
 * Drives a Bluetooth LE treatment device from one screen. It connects to the device, sends fixed
 * hex commands to start, stop and change the level, and reassembles the device's hex replies into
 * frames for DataDispatcher. It also counts down the time left on the current order. A one-second
 * timer posts message 1110 to the main-looper handler, so the countdown, sound and record updates
 * all run on the main thread, while commands are written from a background thread. Each order's
 * record is uploaded once when treatment first starts, then saved locally while it runs and when
 * it stops.
 */
package com.dj.djmshare.ui.mr_q1a.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
import app.util.DateFormatUtils;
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
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.protocol.qxdt.DataDispatcher;
import app.upload.RecordUploader;
import app.core.DeviceConfig;

/**
 * Registers itself as the renewal listener in initViews and as the timeout dialog's reconnect
 * listener in initListeners. Both registrations are static, so the most recently set-up instance
 * receives those callbacks.
 */
public class DjmQxdtPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    private TextView tvExitOrder;
    private ImageView ivTempIcon;
    private TextView tvTemp;
    private ImageView ivDeviceImage;
    private TextView tvStall;
    private ImageButton ibStallReduce, ibStallAdd, ibSwitch;
    private TextView tvTime;
    /**
     * Seconds left on the current order. The countdown only moves while isRunning is true, and the
     * exit button asks for confirmation while this is above zero.
     */
    public int remainingTime;
    private ScheduledExecutorService timerService;
    /**
     * Single worker thread that writes every outgoing command. Once onDestroy shuts it down,
     * further sendCommand calls are rejected and the exception is caught there.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * True between startTreatment and stopTreatment. It gates the countdown, the level buttons and
     * the recording of chart points.
     */
    private boolean isRunning;

    /**
     * Set in initData and cleared in onDestroy. The exit button checks it before showing the
     * confirmation dialog.
     */
    public static DjmQxdtPhyFragment instance;

    public BleClient bleClient;

    /**
     * Hex text received after the last "55AA" header that has not yet formed a valid packet. It is
     * stored without its header, which is added back before each validity check or dispatch.
     */
    String receiveBuffer = "";

    public int status = 0;

    /**
     * Level chart points: x is elapsedSeconds and y is the level. Extra points are inserted so
     * that level changes draw as steps.
     */
    public ArrayList<Points> levelPoints = null;

    public String remark = null;

    public int elapsedSeconds = 0;//按摩时长

    public int level = 0;//档位

    public int temperature = 25;//温度
    private boolean deviceReady;
    /**
     * Counts running ticks to pace saveRecordPeriodically. It is never reset, so the 20-tick cycle
     * continues across orders.
     */
    private int tickCount = 0;

    /**
     * Replaced with a new record for each order by message 393234. The same object is filled on
     * start, updated on each periodic save and on stop, and synced when time runs out.
     */
    public DjmOperationRecord record;
    /**
     * Temperature chart points as (elapsedSeconds, temperature). Runs of equal readings are
     * collapsed by addTemperaturePoint.
     */
    public ArrayList<Points> temperaturePoints;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_qxdt_fragment_operation;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The dialog's reconnect action calls back into onConnect2, which starts a new scan.
        TimeoutDialog.setOnConnectListener(this);
        // In the DeviceConfig.isFlagE mode the screen starts with 30 minutes loaded; otherwise
        // there is no time until an order is verified.
        if (DeviceConfig.isFlagE){
            this.remainingTime = 30 * 60;
        }else{
            this.remainingTime = 0;
        }

        // Needs tvTime, which initData binds, so this must run after the views are looked up.
        updateTimeText();
        // A new scheduled executor is created on every call. Ticks keep arriving even while
        // nothing runs; the handler ignores them in that case.
        startTimer();
        record = new DjmOperationRecord();
        levelPoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);

        tvExitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With time left, the user has to confirm leaving; with no time, or after
                // onDestroy has cleared instance, the activity closes at once.
                if (instance != null && remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
      this.ibSwitch.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // Running: send the stop command and update local state immediately. Stopped with time
        // left: only the start command is sent, and startTreatment is left to message 393222.
        // Stopped with no time: initLibrary is called instead.
        if (DjmQxdtPhyFragment.this.bleClient.isConnected()) {
            if (isRunning) {
              DjmQxdtPhyFragment.this.sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
                stopTreatment();
            } else {
                if (remainingTime > 0) {
                  //开始
                  sendCommand("55 AA 06 00 11 31 02 02 01 9F EE");
                } else {
                    initLibrary(getActivity());
                }
            }
        } else {
            if (getActivity() != null) {
                // While a scan is still in progress only a toast is shown; otherwise the timeout
                // dialog offers a reconnect.
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        }
    }
});

        this.ibStallReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (isRunning) {
                        // The level is clamped to 0..10. It is sent as two uppercase hex digits
                        // appended straight after "05". For example, level 3 gives "03" and level
                        // 10 gives "0A".
                        level = level - 1;
                        if(level <= 0){
                            level = 0;
                        }
                        tvStall.setText(level + "");
                        String hex = Integer.toHexString(level).toUpperCase();
                        if(hex.length()==1){
                            hex = "0" + hex;
                        }
                        sendCommand(CommandBuilder.buildCommand("06 00 11 31 02 05" + hex));
                        // Records the change on the level chart at the current second.
                        addLevelPoint();

                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        this.ibStallAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (isRunning) {
                        // Same as the reduce button, but capped at 10. Pressing at 10 re-sends
                        // level 10 ("0A") and adds another chart point.
                        level = level + 1;
                        if(level >= 10){
                            level = 10;
                        }
                        tvStall.setText(level + "");
                        String hex = Integer.toHexString(level).toUpperCase();
                        if(hex.length()==1){
                            hex = "0" + hex;
                        }
                        sendCommand(CommandBuilder.buildCommand("06 00 11 31 02 05" + hex));
                        addLevelPoint();

                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Publishes this fragment before its views are bound; other code reaches it through this
        // static field.
        instance = this;
        this.tvExitOrder = (TextView) getRootView().findViewById(R.id.djm_qxdt_operation_tv_exit_order);
        this.ivTempIcon = (ImageView) getRootView().findViewById(R.id.djm_qxdt_operation_iv_temp_icon);
        this.tvTemp = (TextView) getRootView().findViewById(R.id.djm_qxdt_operation_tv_temp);
        this.ivDeviceImage = (ImageView) getRootView().findViewById(R.id.djm_qxdt_operation_device_image);
        this.tvStall = (TextView) getRootView().findViewById(R.id.djm_qxdt_operation_tv_stall);
        this.ibStallReduce = (ImageButton) getRootView().findViewById(R.id.djm_qxdt_operation_ib_stall_reduce);
        this.ibStallAdd = (ImageButton) getRootView().findViewById(R.id.djm_qxdt_operation_ib_stall_add);
        this.ibSwitch = (ImageButton) getRootView().findViewById(R.id.djm_qxdt_operation_ib_switch);
        this.tvTime = (TextView) getRootView().findViewById(R.id.djm_qxdt_operation_tv_time);
    }

    @Override
    public void lazyLoad() {
        // Resets the run state and builds a fresh BleClient each time the fragment lazily loads,
        // then starts scanning at the end.
        this.isRunning = false;
        this.deviceReady = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The target device name comes from the stored device_code, with "MR-Q1A" also passed as a
        // second name.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("MR-Q1A");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {

            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG","---连接成功");
                ivDeviceImage.setImageResource(R.drawable.equipment_dhl_connected);
                // Stores the device address with its colons removed and in upper case.
                // onDisconnect clears it again.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    // Tells other open screens, through their own handlers, that the device is
                    // connected; each number is a message code those handlers understand.
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The three query commands are sent 500 ms after connecting. They are written in
                // call order on the command thread, with an 80 ms pause in writeData.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 11 33 02 18 17 F4");
                          sendCommand("55 AA 05 00 11 33 02 09 1B 34");
                          sendCommand("55 AA 05 00 11 33 02 06 1F 74");

                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Location reporting starts 1.5 seconds after the connection, after the
                        // 500 ms query commands have been queued.
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                try {
                    // Any exception from the employee and device check is logged, so it cannot
                    // break the connect callback.
                    checkEmployeeAndDevice(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                if (getActivity() != null) {
                    // Shows the reconnect dialog only while the fragment is still attached to an
                    // activity.
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG","---已断开");
                ivDeviceImage.setImageResource(R.drawable.equipment_dhl_unconnected);
                // Clears the stored device identity, version and shop name so the other screens do
                // not show data from the old connection.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                // A disconnect ends any running treatment by way of message 393232. That path
                // saves the local record even when nothing was running, once the current order's
                // record has been created.
                handler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] value) {
                // Replies arrive as byte chunks that may hold part of a frame, one frame, or
                // several frames. Frames start with the header "55AA", which is found after the
                // spaces are removed.
                String hexText = HexUtils.bytesToHex(value).trim();
                LogUtil.infoDetail("TAG","  收到蓝牙消息  "+hexText);
                String hex = hexText.replace(" ", "");

                try {
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            // strs[0] is the text before the first header in this chunk, which is
                            // the tail of a frame from an earlier chunk. It is joined to
                            // receiveBuffer, the header is added back, and the result is split
                            // again so that one or two complete frames can be dispatched.
                            String head = strs[0];
                            if (!TextUtils.isEmpty(head)) {
                                String joined = "55AA" + receiveBuffer + head;
                                receiveBuffer = "";

                                LogUtil.infoDetail("TAG","拼接起来的数据 ------ "+joined);

                                String[] joinedParts = PacketUtil.splitOnHeader(joined);

                                if(joinedParts.length == 2){
                                    String packet = "55AA" + joinedParts[1];
                                    DataDispatcher.parseFrame(packet);
                                }else if(joinedParts.length == 3){
                                    String packet = "55AA" + joinedParts[1];
                                    DataDispatcher.parseFrame(packet);

                                    String secondPacket = "55AA" + joinedParts[2];
                                    DataDispatcher.parseFrame(secondPacket);
                                }

                            }

                            // Each piece after the first header is dispatched as a frame with its
                            // header restored, including the last piece, which may still be
                            // incomplete.
                            for(int x = 1;x < strs.length;x++){
                                LogUtil.infoDetail("strs["+x+"]",strs[x]);
                                String packet = "55AA" + strs[x];
                                DataDispatcher.parseFrame(packet);
                            }

                            // keep an incomplete trailing packet for the next response; after a
                            // complete one, or a bare header at the end, nothing is kept
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                receiveBuffer = strs[strs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // A chunk with no header continues the buffered frame. It is dispatched as
                        // soon as header plus buffer passes PacketUtil.isValidPacket; until then
                        // it keeps accumulating.
                        receiveBuffer += hex;
                        String packet = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(packet)) {
                            DataDispatcher.parseFrame(packet);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {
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

    @Override
    public void onConnect2() {
        // Called from the timeout dialog and from message 393235 to scan for the device again.
        bleClient.startScan();
    }

    @Override
    public void onVerified(final Context context) {
        // Callback from RenewManager. It passes the context on to the base class check.
        checkValidation(context);
    }

    @Override
    protected void onVerified(int msg) {
        super.onVerified(msg);
        if (msg == 0) {
            // onVerified(0) starts the order with 1800 seconds, which is 30 minutes. Other values
            // keep whatever remaining_time is already stored.
            PrefsHelper.putString("remaining_time", "1800");
        }
        handler.sendEmptyMessage(393234);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if (resultCode == 17) {
                // A verification screen returning result 17 for request 16 starts a new order with
                // the remaining time that is already stored.
                onVerified(1);
            }
        }
    }

    private void addLevelPoint() {
        // Nothing is recorded before the first second has elapsed. A step point is added only when
        // at least two points exist and both the level and the second differ from the last point.
        // Example: last point (10, 3) and level 4 at second 25 gives (25, 3) then (25, 4).
        if(elapsedSeconds >= 1) {
            if (levelPoints.size() > 1 && (int) levelPoints.get(levelPoints.size() - 1).getY() != level&& (int)levelPoints.get(levelPoints.size() - 1).getX() != elapsedSeconds) {
                Points stepPoint = new Points();
                stepPoint.setX(elapsedSeconds);
                stepPoint.setY(levelPoints.get(levelPoints.size() - 1).getY());
                levelPoints.add(stepPoint);
            }

            Points newPoint = new Points();
            newPoint.setX(elapsedSeconds);
            newPoint.setY(level);

            levelPoints.add(newPoint);
        }
    }

    private void addTemperaturePoint() {
        // When the last two points already hold the current temperature, the newer one is dropped
        // before the new point is added, so only the ends of a flat run remain. Example:
        // (0,30),(5,30) plus 30 at second 9 becomes (0,30),(9,30).
        if (temperaturePoints.size() >= 2) {
            if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY() && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
            }
        }
        Points point = new Points(elapsedSeconds, temperature);
        temperaturePoints.add(point);
    }

    private void updateTimeText() {
        // Formats the remaining seconds as hours, minutes and seconds.
        String times = DateFormatUtils.formatDurationHms(remainingTime);
        tvTime.setText(times);
    }

    private void startTimer() {
        timerService = Executors.newScheduledThreadPool(10);
        // Both the first tick and the period are one second. Each tick only posts message 1110, so
        // the counters are never touched off the main thread.
        timerService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void startTreatment() {
        ibSwitch.setBackgroundResource(R.drawable.dhl_btn_start);
        // Opening points are added at the current second. Before the first second of an order has
        // passed, addLevelPoint records nothing.
        isRunning = true;
        addTemperaturePoint();
        addLevelPoint();
        // record_isupload is "false" only after message 393234 has reset the order, so the new
        // record is uploaded once per order. It is then set to "true" so that later starts skip
        // this block.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String emp_name = PrefsHelper.getString2("djm_emp_name");
            String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            // A missing employee name or number is recorded as "0" rather than as empty.
            if(TextUtils.isEmpty(emp_name)){
                emp_name = "0";
            }
            if(TextUtils.isEmpty(uniquenumber)){
                uniquenumber = "0";
            }
            record.setCustomerID(PrefsHelper.getString2("client_id"));//会员id
            record.setOrdernumber(PrefsHelper.getString2("verification"));//核销单号
            record.setOptionname(emp_name);//执行人
            record.setOpid(uniquenumber);//执行人工号
            record.setClientname(PrefsHelper.getString2("client_name"));//会员名字
            record.setShopid(PrefsHelper.getString2("shopid"));//门店id
            record.setNumber(PrefsHelper.getString2("consumable_number"));//耗材条码
            record.setTime(elapsedSeconds + "");//当前按摩秒数
            record.setDate(System.currentTimeMillis() + "");//进场时间
            record.setLevel(level + "");//档位
            record.setTemperature(temperature + "");//温度
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));//温度记录
            record.setMode(new Gson().toJson(levelPoints));//模式记录
            record.setDeviceid(PrefsHelper.getString2("device_id"));//蓝牙ble地址
            record.setDevicecode(PrefsHelper.getString2("device_code"));//设备code
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    private void stopTreatment() {
        ibSwitch.setBackgroundResource(R.drawable.djm_main_dhl01_2_start_bg_sel);
        // Closing points are added. The record's cid and time are refreshed, but the record is
        // written locally only after it has been uploaded for this order.
        isRunning = false;
        addTemperaturePoint();
        addLevelPoint();
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(elapsedSeconds + "");
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    private void saveRecordPeriodically() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        // tickCount is incremented before the test, so a save happens on every 20th running tick
        // (20, 40, ...). It is skipped when fewer than 20 seconds remain.
        if((++tickCount)%20==0){
            if(remainingTime<20)return;
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(elapsedSeconds + "");
            record.setLevel(level + "");//档位
            record.setTemperature(temperature + "");//温度
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));//温度记录
            record.setMode(new Gson().toJson(levelPoints));//模式记录
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1110) {
                // Counts only while running with time left. The sound plays when elapsedSeconds is
                // 0, 3, 6, ... before it is incremented.
                if (isRunning && remainingTime > 0) {
                    try {
                        if(elapsedSeconds%3 == 0) {//每三秒鼓动一次
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    elapsedSeconds++;
                    // In test mode each tick takes 30 seconds off and is clamped at 0. Example:
                    // the 30 * 60 start set in initListeners runs out after 60 ticks.
                    if (DeviceConfig.isFlagE){
                        remainingTime = remainingTime -30;
                        if (remainingTime <= 0) {
                            remainingTime = 0;
                        }
                    }else {
                        remainingTime--;
                    }

                    updateTimeText();
                    saveRecordPeriodically();

                }

                // Runs once when time reaches zero, because stopTreatment clears isRunning. It
                // sends the stop command, shows a completion toast and syncs the record.
                if (remainingTime <= 0 && isRunning) {

                 sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
                    stopTreatment();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(), record);

                }
            } else if (msg.what == 393221) {

                // Stops only if running, so repeated stop messages do nothing.
                if (isRunning) {
                    stopTreatment();
                }
            } else if (msg.what == 393222) {
                // Starts only if stopped. This is the path that runs startTreatment after the
                // start command.
                if (!isRunning) {
                    startTreatment();
                }
            } else if (msg.what == 393223) {
                // Shows the level already stored in the level field and charts it while running.
                tvStall.setText(level + "");
                if (isRunning) {
                   addLevelPoint();
                }

            } else if (msg.what == 393224) {
                tvStall.setText(level + "");
                if (isRunning) {
                    addLevelPoint();
                }
            } else if(msg.what == 393225){
                tvTemp.setText(temperature+"℃");
                // At 40 or above the warning icon is shown. At 40 or 41 the normal-temperature tip
                // appears, at exactly 42 the high-temperature tip appears, and above 42 no toast
                // is shown. Below 40 the normal icon returns.
                if(temperature>=40){
                    ivTempIcon.setImageResource(R.drawable.dhl_temperature_warning);
                    if(temperature >=42){
                        if(temperature == 42){
                            ToastUtils.showToast(getActivity(),getString(R.string.high_temperature_tip));
                        }
                    }else {
                        ToastUtils.showToast(getActivity(),getString(R.string.normal_temperature_tip));
                    }
                }else{
                    ivTempIcon.setImageResource(R.drawable.dhl_temperature_nor);
                }
                if (isRunning) {
                    addTemperaturePoint();
                }
            } else if (msg.what == 393232) {
                // Unlike 393221, this calls stopTreatment even when nothing is running.
                stopTreatment();
            }else if(msg.what == 393250){
                PrefsHelper.getString2("software_version");
            }else if(msg.what == 393235){
                // Rescans for the device, as the reconnect dialog does.
                onConnect2();
            } else if (msg.what == 2457) {
                // Sends the stop command and stops local state, like the switch button does when
                // running.
                sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
                stopTreatment();
            }else if(msg.what == 393234){
                LogUtil.infoDetail("TAG","remaining_time   ------ SharedHelper -----  "+PrefsHelper.getString2("remaining_time"));
                // Reads the time stored by onVerified. onVerified(0) stores 1800 seconds first. A
                // missing or non-numeric value throws NumberFormatException here, on the main
                // thread.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));

                updateTimeText();
                // Marks the new order as not yet uploaded and clears the record, elapsed time and
                // both charts, so the next startTreatment uploads a fresh record.
                PrefsHelper.putString("record_isupload", "false");
                record = new DjmOperationRecord();
                elapsedSeconds = 0;
                levelPoints = new ArrayList<Points>();
                temperaturePoints = new ArrayList<Points>();
            }
        }
    };

    /**
     * 发送串口指令
     */
    public void sendCommand(final String command) {
        try {
            // Commands are written in call order from one background thread so the 80 ms wait in
            // writeData never blocks the main thread.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Commands are hex text with optional spaces; the spaces are removed before
                    // the text is converted to bytes.
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] buffer = HexUtils.hexToBytes(hex);

                    DjmQxdtPhyFragment.this.writeData(buffer);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Ends the session first so the local record gets the final elapsed time, then hands
            // temporary records to the uploader before the Bluetooth client is closed.
            stopTreatment();
            RecordUploader.uploadTemporaryRecords(getActivity());

            try{
                if (bleClient!=null) {
                    // Closing errors are caught separately so that clearing instance and shutting
                    // down the executors still happens.
                    bleClient.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            instance = null;
            if (timerService != null) {
                // Shutdown stops further periodic ticks. Clearing the field drops the reference.
                timerService.shutdown();
                timerService = null;
            }
            // Lets already queued commands finish, but rejects any new ones.
            commandExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.infoDetail("TAG", "   -----------  onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.infoDetail("TAG", "   -----------  onStop()");
    }

    /**
     * 给某一点发送指令
     *
     * @param buffer 有效数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeData(byte[] buffer) {
        try {
            // Waits 80 ms before every write. Because the method is synchronized and called from
            // one thread, consecutive commands are spaced at least 80 ms apart.
            Thread.sleep(80L);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }
        try {
            // A null client skips the write. Failures are only logged, so the command is lost
            // without retry.
            if (bleClient != null) {
                bleClient.writeData(buffer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
