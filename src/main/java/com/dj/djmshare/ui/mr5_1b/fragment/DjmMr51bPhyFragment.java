/*
 * Runs a timed treatment screen for a Bluetooth device. It scans and connects through BleClient,
 * sends start, stop and level commands through one background thread, and joins incoming
 * notification bytes into packets for PacketProcessor. A one-second scheduler posts ticks to a
 * main-looper Handler, which counts elapsed and remaining time, adds a per-level amount to a
 * running total, and records level changes as chart points. Session state is changed on the main
 * thread by the handler and the click listeners. The order's record is created on the first start
 * after verification, then updated on stop, every twentieth tick and at completion.
 */
package com.dj.djmshare.ui.mr5_1b.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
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

import app.core.DeviceConfig;

import app.upload.RecordUploader;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.mr5_1b.widget.CountOfHzView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import loading.LoadingDialog;

import protocol.CommandType;
import protocol.PacketProcessor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DjmMr51bPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Static reference set in initData and cleared in onDestroy; the exit button checks it before
     * offering the exit tip.
     */
    public static DjmMr51bPhyFragment instance = null;
    /**
     * Seconds of treatment left. It is loaded from the "remaining_time" preference on message
     * 393234 and counted down by the tick handler.
     */
    public int remainingTime;
    /**
     * Hex text, spaces removed, of a packet that is not complete yet; onResponse puts it in front
     * of the next notification.
     */
    String pendingData = "";
    public BleClient bleClient;
    /**
     * True between a successful start and the next stopSession; ticks only count time while it is
     * set.
     */
    private boolean running;
    private LoadingDialog loadingDialog = null;
    private LoadingDialog.Builder dialogBuilder = null;
    private TextView exitOrderText; //结束训练的按钮
    private TextView timeText; //运动时间
    private ImageButton stallReduceButton;
    private TextView stallText;
    private ImageButton stallAddButton;
    private ImageButton switchButton;
    private CountOfHzView countView;
    public int sessionCount = 0;

    public DjmOperationRecord operationRecord;
    public ArrayList<Points> points = null;
    public String modeName = null;
    public int elapsedSeconds = 0; //秒
    /**
     * Intensity level, kept between 1 and 5 by the level buttons and used to pick the per-second
     * increment added to programTotal.
     */
    public int level = 1;
    public long programTotal = 0;
    /**
     * Counts the ticks that reach uploadPeriodically, so that only every twentieth one writes the
     * local record.
     */
    private int writeCounter = 0;
    private ScheduledExecutorService scheduler;
    /**
     * One worker thread, so commands are written to the device in the order sendCommand was
     * called.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    //  ----------------------------------------------------------------------------------------------------------------------
    //  -------------------------------------------------  Handler业务构造  -------------------------------------------------
    //  ----------------------------------------------------------------------------------------------------------------------
    private void recordPoint() {
        // Appends the current (elapsedSeconds, level) point, so the stored list plots level as
        // steps over time. If the level is unchanged and the last point has the same second,
        // nothing is added. If the level changed, a point at the new second with the old level is
        // added first. Example: last point (10, 2), level now 3 at second 15, adds (15, 2) and
        // then (15, 3). The points list must be non-null before the first call.
        if (points.size() >= 1) {
            if (level == points.get(points.size() - 1).getY()) {
                if (elapsedSeconds == points.get(points.size() - 1).getX()) {
                    return;
                }
            } else if (points.size() >= 1) {
                Points sample = new Points();
                sample.setX(elapsedSeconds);
                sample.setY(points.get(points.size() - 1).getY());
                points.add(sample);
            }
        }
        Points sample = new Points();
        sample.setX(elapsedSeconds);
        sample.setY(level);
        points.add(sample);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Each update has its own try, so a failure formatting the time does not stop the counter view
     * from updating.
     */
    private void refreshDisplay() {
        //显示剩余时间
        try {
            //由秒数换算成时分秒
            String uploadTime = DateFormatUtils.formatDurationHms(remainingTime);
            timeText.setText(uploadTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            countView.setCounts(programTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once with the activity and then reused; show is skipped when it is
     * already visible.
     */
    private void showLoading() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            dialogBuilder = new LoadingDialog.Builder(getActivity());
            loadingDialog = dialogBuilder.build();
            loadingDialog.show();
        }
    }

    /**
     * 开启倒计时
     */
    private void startTimer() {
        // The first tick comes one second after the call and then once per second. Ticks are
        // posted as message 1110, so all counting happens on the main thread.
        this.scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Called from message 393222 after a START command. It marks the session running and stores
     * the starting point.
     */
    private void startSession() {
        switchButton.setBackgroundResource(R.drawable.dhl_btn_start);
        running = true;
        recordPoint();
        // The flag is "false" only after message 393234 reset it for a new order. The record is
        // created and uploaded on the first start, and the flag is then set to "true" so later
        // starts only update it.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            //上传记录
            String userName = PrefsHelper.getString2("djm_emp_name");
            String userId = PrefsHelper.getString2("djm_uniquenumber");
            // Empty operator name or id is stored as "0".
            if (TextUtils.isEmpty(userName)) {
                userName = "0";
            }
            if (TextUtils.isEmpty(userId)) {
                userId = "0";
            }

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(userName);
            operationRecord.setOpid(userId);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setLevel(String.valueOf(level));
            operationRecord.setProgram(String.valueOf(programTotal));
            operationRecord.setMode(new Gson().toJson(points));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Marks the session stopped, appends the final point and copies the current time, level, total
     * and points into the record.
     */
    private void stopSession() {
        switchButton.setBackgroundResource(R.drawable.djm_main_dhl01_2_start_bg_sel);
        running = false;
        recordPoint();
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setLevel(String.valueOf(level));
        operationRecord.setProgram(String.valueOf(programTotal));
        operationRecord.setMode(new Gson().toJson(points));
        // Saved only once the current order's record has been created.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Called once per counted tick. Example: calls 1 to 19 return early, call 20 writes the
     * record, then call 40, and so on. Writes are also skipped when fewer than 20 seconds remain.
     */
    private void uploadPeriodically() {
        LogUtil.infoDetail("TAG", "typeTime------" + writeCounter);
        if (++writeCounter % 20 != 0) {
            return;
        }
        if (remainingTime < 20) {
            return;
        }
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setLevel(String.valueOf(level));
        operationRecord.setProgram(String.valueOf(programTotal));
        operationRecord.setMode(new Gson().toJson(points));
        RecordUploader.updateLocalRecord(getContext(), operationRecord);
    }

    /**
     * Receives the timer ticks and messages posted by this fragment's connection and verification
     * code; it runs on the main looper so it can touch views.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Time is counted only while running with time left. The sound plays when
                // elapsedSeconds is a multiple of 3 before the increment: seconds 0, 3, 6, and so
                // on.
                case 1110://定时任务
                    if (running) {
                        if (remainingTime > 0) {
                            if (elapsedSeconds % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1f, 1f, 0, 0, 1f);
                                } catch (Exception throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            if (DeviceConfig.isFlagE) {
                                // In this mode each tick takes 30 seconds off the remaining time,
                                // clamped at 0. Example: 1800 reaches 0 after 60 ticks.
                                if ((remainingTime -= 30) <= 0) {
                                    remainingTime = 0;
                                }
                            } else {
                                remainingTime--;
                            }
                            // Per-second increment by level. Example: ten seconds at level 3 add
                            // 9600, and ten at level 5 add 12800. A level outside 1 to 5 adds
                            // nothing.
                            switch (level) {
                                case 1:
                                    programTotal += 640L;
                                    break;
                                case 2:
                                    programTotal += 832L;
                                    break;
                                case 3:
                                    programTotal += 960L;
                                    break;
                                case 4:
                                    programTotal += 1152L;
                                    break;
                                case 5:
                                    programTotal += 1280L;
                                    break;
                            }
                            refreshDisplay();
                            uploadPeriodically();
                        }
                        // Runs on the same tick that brought the time to 0. stopSession clears
                        // running, so completion is handled once.
                        if (remainingTime <= 0 && running) {
                            sendCommand(CommandType.STOP);
                            stopSession();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                    }
                    break;
                // Stops the session only if it is running, without sending a command to the
                // device.
                case 393221:
                    if (running) {
                        stopSession();
                    }
                    break;
                case 393222:
                    // Closes the loading dialog opened by the start button and starts the session
                    // unless it already runs.
                    dismissLoading();
                    if (!running) {
                        startSession();
                    }
                    break;
                case 393223://刷新档位
                    // Shows the current level and, while running, records it as a point.
                    stallText.setText(level + "");
                    if (running) {
                        recordPoint();
                    }
                    break;
                // Posted by onDisconnect; it stops the session locally because no command can
                // reach the device.
                case 393232:
                    stopSession();
                    break;
                // Starts a new order after verification. The stored "remaining_time" must be an
                // integer string, or parseInt throws. Counters, points and the record are reset,
                // but level is kept.
                case 393234:
                    //更新时间
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    refreshDisplay();

                    // "false" makes the next startSession create and upload a new record.
                    PrefsHelper.putString("record_isupload", "false");
                    operationRecord = new DjmOperationRecord();
                    elapsedSeconds = 0;
                    programTotal = 0;
                    points = new ArrayList<>();
                    break;
                case 393235:
                    // Same as the timeout dialog's reconnect: scan again.
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457:
                    // Sends STOP to the device and closes the session locally.
                    sendCommand(CommandType.STOP);
                    stopSession();
                    break;
            }
        }
    };

    //  ----------------------------------------------------------------------------------------------------------------------
    //  -------------------------------------------------  Fragment生命周期方法  -------------------------------------------------
    //  ----------------------------------------------------------------------------------------------------------------------
    /**
     * 布局文件
     */
    @Override
    protected int getLayoutId() {
        return R.layout.djm_mr51b_fragment_operation;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            // Without the flag the screen starts with no time, so the switch button asks for
            // verification before any start.
            remainingTime = 1800; //30分钟
        } else {
            remainingTime = 0; //0分钟
        }
        refreshDisplay();
        // The timer starts here and ticks for the fragment's whole life; the ticks do nothing
        // until running is set.
        startTimer();

        operationRecord = new DjmOperationRecord();
        points = new ArrayList<>();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        super.initViews();
        {
            RenewManager.getInstance().setListener(this);
        }

        {
            // The exit button always stops the device and the session first. With time left it
            // shows the exit tip and stays; when no time is left it finishes the activity at once.
            exitOrderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendCommand(CommandType.STOP);
                    stopSession();
                    if (instance != null) {
                        if (remainingTime > 0) {//训练完成,结束界面不需要提示
                            ExitTipDialog.showExitTip(getActivity());
                            return;
                        }
                    }
                    getActivity().finish();
                }
            });
        }

        // Connected and running: stop. Connected, stopped and with time: send START and wait with
        // the loading dialog until message 393222 starts the session. With no time left:
        // verification through initLibrary. Disconnected: a toast while a scan runs, otherwise the
        // timeout dialog.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        sendCommand(CommandType.STOP);
                        stopSession();
                    } else {
                        if (remainingTime <= 0) {//没有剩余时间
                            initLibrary(getActivity());
                        } else {
                            sendCommand(CommandType.START);
                            showLoading();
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
            }
        });

        // The level changes only while connected and running. It is clamped at 1, sent to the
        // device and recorded as a point.
        stallReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        if (--level <= 1) {
                            level = 1;
                        }
                        stallText.setText(level + "");
                        // The level is sent as two hex digits. Example: level 3 gives "03", so the
                        // command text ends "10 03" before CommandBuilder builds it.
                        String mstate = Integer.toHexString(level).toUpperCase();
                        if (mstate.length() == 1) {
                            mstate = "0" + mstate;
                        }
                        sendCommand(CommandBuilder.buildCommand("06 00 15 32 02 10" + mstate));
                        recordPoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        // The same as the decrease button, but the level is clamped at 5. Levels 1 to 5 always fit
        // one hex digit, so the padding always yields "0" plus the digit.
        stallAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        if (++level >= 5) {
                            level = 5;
                        }
                        stallText.setText(level + "");
                        String mstate = Integer.toHexString(level).toUpperCase();
                        if (mstate.length() == 1) {
                            mstate = "0" + mstate;
                        }
                        sendCommand(CommandBuilder.buildCommand("06 00 15 32 02 10" + mstate));
                        recordPoint();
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
     * 初始化控件默认数据
     */
    @Override
    public void initData() {
        super.initData();
        // The view lookups below must have run before initViews, because it sets click listeners
        // on these fields.
        instance = this;
        /**注意：上面静态赋值在使用时务必先判断是否为null*/

        exitOrderText = getRootView().findViewById(R.id.djm_mr51b_operation_tv_exit_order);
        countView = getRootView().findViewById(R.id.djm_mr51b_operation_count);
        stallText = getRootView().findViewById(R.id.djm_mr51b_operation_tv_stall);
        stallReduceButton = getRootView().findViewById(R.id.djm_mr51b_operation_ib_stall_reduce);
        stallAddButton = getRootView().findViewById(R.id.djm_mr51b_operation_ib_stall_add);
        switchButton = getRootView().findViewById(R.id.djm_mr51b_operation_ib_switch);
        timeText = getRootView().findViewById(R.id.djm_mr51b_operation_tv_time);
    }

    /**
     * 加载属性
     */
    @Override
    public void lazyLoad() {
        // A new client is created on each load. It matches either the stored device code or the
        // fixed name "MR5-1B", and scanning starts at the end.
        running = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));//蓝牙名称
        bleClient.setSecondBluetoothName("MR5-1B");//蓝牙名称
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The address is stored without colons and in upper case. Example:
                // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The two INIT commands are queued 500 ms after connecting and the location report
                // starts at 1500 ms. Both are posted on the main looper.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(CommandType.INIT_FIRST);
                        sendCommand(CommandType.INIT_SECOND);
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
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
                // Clears the stored device details, tells the other screens when they exist, and
                // posts 393232 so a running session is stopped locally.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                handler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] data) {
                // Notifications can split or merge packets, so the hex text is joined to any
                // stored remainder before parsing.
                String dataStr = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + dataStr);
                dataStr = dataStr.replace(" ", "");
                String joined = pendingData + dataStr;
                pendingData = "";

                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joined);

                try {
                    if (PacketUtil.hasHeader(joined)) {
                        // A lone header has no payload yet, so it is kept whole and completed by
                        // the next notification.
                        if ("55AA".equals(joined)) {
                            pendingData = joined;
                        } else {
                            // Each piece after a header is given the header back and processed. If
                            // the last piece does not form a valid packet, it is kept without its
                            // header for the next call.
                            String[] strs = PacketUtil.splitOnHeader(joined);
                            if (strs.length > 0) {
                                for (int i = 0, size = strs.length; i < size; i++) {
                                    LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                    PacketProcessor.process("55AA" + strs[i]);
                                }
                                if (!PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                    pendingData = strs[strs.length - 1];
                                }
                            }
                        }
                    }
                    //接收的数据可能不完整，请求拼接
                    else {
                        // No header was found, so the joined text is treated as the rest of an
                        // earlier piece. pendingData was cleared above, so this stores only the
                        // joined text; it is processed once header plus text forms a valid packet.
                        pendingData += joined;//已经包含之前可能存在的pendingData
                        LogUtil.infoDetail("TAG", "留下的未处理的数据 ------ " + pendingData);
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            PacketProcessor.process(packet);
                            pendingData = "";
                        }
                    }
                } catch (Exception throwables) {
                    throwables.printStackTrace();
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
    protected void onVerified(int type) {
        // Type 0 stores the default 1800 seconds before the reset. Other types keep whatever
        // "remaining_time" already holds. Message 393234 then loads it and starts a new order.
        super.onVerified(type);
        if (type == 0) {
            //加载默认剩余时间
            PrefsHelper.putString("remaining_time", "1800");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the screen started with request 16 with result 17 counts as verified with
        // the stored time.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The session is closed and any pending records are uploaded before the client and
            // timer are released. Each step is inside the try, so one failure skips the ones after
            // it. The client is closed on the command thread, behind a STOP still queued there.
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    BleClient.closeOn(commandExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so code that checks the static reference no longer uses this destroyed
            // fragment.
            instance = null;
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
            if (dialogBuilder != null) {
                dialogBuilder = null;
            }
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            // Queued commands, including the close, still run, but new ones are rejected;
            // sendCommand catches that rejection.
            commandExecutor.shutdown();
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

    /**
     * Called from the timeout dialog, registered in initListeners, and from message 393235.
     */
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
     * Each command is written on one background thread in call order, so callers on the main thread never wait for
     * the 80 ms pause.
     */
    public void sendCommand(String commandStr) {
        // execute throws once the executor is shut down in onDestroy; the catch drops such late
        // commands.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are removed before decoding. Example: "06 00 15" becomes "060015",
                    // which is three bytes.
                    String hex = commandStr.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] command = HexUtils.hexToBytes(hex);
                    writeBytes(command);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized, so two writes never overlap even if called from more than one thread. The 80
     * ms sleep before each write spaces out consecutive commands. An interrupt only cuts the pause
     * short, and the write still happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] command) {

        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // The client can be null before lazyLoad runs, and then the bytes are dropped.
            if (bleClient != null) {
                bleClient.writeData(command);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
