/*
 * Runs a therapy session on a Bluetooth LE device and counts down the paid seconds. Each second a
 * scheduled task posts message 1110 to a main-thread handler, which updates the countdown, plays a
 * sound and saves the DjmOperationRecord now and then. Other screens steer the fragment through
 * the static instance and handler message codes. Outgoing hex commands go out one at a time on a
 * single background thread. Incoming BLE chunks are rebuilt into frames split on the 55AA header
 * and passed to ResponseHandler. initData must come first, since initViews and initListeners use
 * the views it finds, and clicks on the start button need the bleClient that lazyLoad creates.
 */
package com.dj.djmshare.ui.jrzdy.fragment;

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
import com.dj.djmshare.ui.jrzdy.widget.RemainTimeView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;

import app.ble.TimeoutDialog;

import app.upload.RecordUploader;
import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import response.parser.ResponseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @description: 理疗操作界面
 */
public class DjmJrzdyPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Created anew in each lazyLoad call, and null until then.
     */
    public BleClient bleClient;
    /**
     * Set in initData and cleared in onDestroy. The main activity and other screens post messages
     * to this instance's handler.
     */
    public static DjmJrzdyPhyFragment instance;
    /**
     * True from startRecord until stopRecord; the countdown only moves while it is set.
     */
    private boolean running;

    /**
     * Created by startTimer and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * One worker thread, so commands are written in the order sendCommand was called.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    private boolean scanStarted;

    private RemainTimeView remainTimeView;
    private TextView exitTextView;//退出订单
    private ImageButton startButton;//开始停止按钮

    /**
     * Session record, replaced in initListeners and on message 393234; stopRecord and the periodic
     * save write into it.
     */
    public DjmOperationRecord record;

    /**
     * Seconds left to run. Any value above 0 makes exit ask for confirmation and makes the start
     * button send the start command instead of calling initLibrary.
     */
    public int remainingTime;//秒
    public int elapsedTime = 0;
    public String recordCid = null;
    /**
     * Counts the seconds that passed while running; it is stored as the record's time and reset to
     * 0 on message 393234.
     */
    public int ticks = 0;
    /**
     * Denominator for the progress view; message 393234 sets it to the reloaded remaining time so
     * progress starts full.
     */
    public int totalTime = 600;
    /**
     * Counts periodic-save calls and is never reset, so saves fall on every 20th running tick
     * across sessions.
     */
    private int typeCounter = 0;


    /**
     * Bound to the main looper, so timer ticks, clicks and posted messages all change the session
     * fields on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1110:
                    //每秒计时，更新剩余时间
                    if (running && remainingTime > 0) {
                        // A sound plays on ticks 0, 3, 6 and so on, before ticks is incremented. A
                        // failure to play is only logged.
                        if ((ticks % 3) == 0) {
                            //播放音效
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ticks++;
                        if (DeviceConfig.isFlagE) {
                            // With isFlagE each tick takes 30 seconds off and clamps at 0, so 600
                            // seconds run out after 20 ticks; otherwise one second goes per tick.
                            remainingTime -= 30;
                            if (remainingTime <= 0) {
                                remainingTime = 0;
                            }
                        } else {
                            remainingTime -= 1;
                        }

                        updateRemainTime();//更新剩余时间

                        saveRecordPeriodically();
                    }

                    // Checked after the decrement so that a session that reaches 0 on this tick
                    // ends at once; stopRecord clears running, so it ends only once.
                    if (remainingTime <= 0 && running) {

                        sendCommand("55 AA 06 00 10 31 02 02 00 9F 12");
                        stopRecord();

                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));

                        // Synced after stopRecord so the uploaded record already carries the final
                        // cid and tick count.
                        RecordUploader.syncRecord(getContext(), record);
                    }
                    break;
                // Ignored while running, so a repeated start message does not restart recording.
                case 393222:
                    //开始数据记录
                    if (!running) {
                        //开启记录计时
                        startRecord();
                    }
                    break;
                case 393232:
                    stopRecord();
                    //停止数据记录
                    break;
                case 393233:
                    LogUtil.infoDetail("TAG", "GET_TIME   -----------  " + elapsedTime);
                    LogUtil.infoDetail("TAG", "remaining_time   -----------  " + remainingTime);
                    updateRemainTime();//更新剩余时间

                    break;
                case 393234:

                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));

                    // Requires "remaining_time" to hold a decimal integer string. For example
                    // "600" gives remaining and total time of 600, which shows a full progress
                    // bar.
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    totalTime = remainingTime;

                    updateRemainTime();

                    // Resetting the flag makes the next startRecord build and upload a new record
                    // for this order.
                    PrefsHelper.putString("record_isupload", "false");
                    record = new DjmOperationRecord();

                    ticks = 0;

                    break;
                case 393235:

                    // Sent by the activity after location or Bluetooth permission is granted; it
                    // starts the scan.
                    onConnect2();

                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457:
                    // Sent by the activity when the UI is hidden under isFlagD; it sends the same
                    // command as stopping by the start button, then stops recording.
                    sendCommand("55 AA 06 00 10 31 02 02 00 9F 12");
                    stopRecord();
                    break;
            }
        }
    };

    /**
     * Also called from TimeoutDialog through TimeoutConnectListener; it uses bleClient from
     * lazyLoad.
     */
    @Override
    public void onConnect2() {
        //搜索设备 需要请求的 权限
        bleClient.startScan();
    }

    /**
     * RenewManager callback; validation is handed to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * 更新剩余时间
     */
    private void updateRemainTime() {
        // Progress is remaining over total, so 300 of 600 shows half.
        remainTimeView.setProgress(remainingTime, totalTime);

    }

    private void startTimer() {
        // Each call creates a new pool. The only task posts 1110 every second after a one-second
        // delay, whether or not a session runs; the handler decides whether to count.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * 开始记录
     */
    private void startRecord() {
        // running is set before the upload check, so a session that resumes with its record
        // already uploaded still counts down.
        startButton.setBackgroundResource(R.drawable.stop_x4);
        running = true;

        // isUpload is true when the stored flag reads "false", meaning this order's record has not
        // been created yet. Otherwise the method returns after only restarting the countdown.
        boolean isUpload = "false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"));
        if (!isUpload) {
            return;
        }
        String empName = PrefsHelper.getString2("djm_emp_name");
        String empNum = PrefsHelper.getString2("djm_uniquenumber");

        // Missing employee name or number is stored as "0".
        if (TextUtils.isEmpty(empName)) {
            empName = "0";
        }
        if (TextUtils.isEmpty(empNum)) {
            empNum = "0";
        }

        //记录开始时间

        record.setCustomerID(PrefsHelper.getString2("client_id"));
        record.setOrdernumber(PrefsHelper.getString2("verification"));
        record.setOptionname(empName);
        record.setOpid(empNum);
        record.setClientname(PrefsHelper.getString2("client_name"));
        record.setShopid(PrefsHelper.getString2("shopid"));
        record.setNumber(PrefsHelper.getString2("consumable_number"));
        // Start time in ticks, which is 0 right after message 393234.
        record.setTime(String.valueOf(ticks));
        record.setDate(String.valueOf(System.currentTimeMillis()));
        record.setDeviceid(PrefsHelper.getString2("device_id"));
        record.setDevicecode(PrefsHelper.getString2("device_code"));

        RecordUploader.uploadNewRecord(getContext(), record);


        // From now on, later starts skip creating a record, and stopRecord saves this one locally.
        PrefsHelper.putString("record_isupload", "true");
    }

    /**
     * 停止记录
     */
    private void stopRecord() {

        // Clears running first, so the next 1110 tick stops counting even if saving throws.
        startButton.setBackgroundResource(R.drawable.start_x4);
        running = false;

        // The cid and tick count are copied in even when nothing is saved afterwards.
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(ticks));

        // Saved only once the current order's record has been created.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }

    }

    private void saveRecordPeriodically() {

        LogUtil.infoDetail("TAG", "typeTime------" + typeCounter);

        typeCounter++;
        // Saves on calls 20, 40, and so on, but skips when fewer than 20 seconds remain. With
        // isFlagE, the 20th tick leaves 0 seconds and is skipped; the end-of-session stopRecord
        // saves the record instead.
        if (typeCounter % 20 == 0) {
            if (remainingTime < 20) {
                return;
            }
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(ticks));
            RecordUploader.updateLocalRecord(getContext(), record);
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(final byte[] bytes) {
        try {
            // Every write waits 80 ms first; synchronized keeps writes from overlapping if called
            // from several threads.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // With no client the bytes are dropped, and write exceptions are only logged.
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Registers this fragment so TimeoutDialog can call onConnect2.
        TimeoutDialog.setOnConnectListener(this);

        // Outside isFlagE the countdown stays at 0 until a verification loads "remaining_time"
        // through message 393234.
        if (DeviceConfig.isFlagE) {
            //先写死剩余时间是10分钟
            remainingTime = 600;
        } else {
            remainingTime = 0;
        }
        updateRemainTime();

        //计时器
        startTimer();

        // Created here as well, so ticks and stopRecord have a record before any verification.
        record = new DjmOperationRecord();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否正在理疗
                if (DjmJrzdyPhyFragment.instance != null) {
                    // Same rule as the activity's back key: with time left the exit tip is shown,
                    // otherwise the activity finishes.
                    if (remainingTime > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs bleClient from lazyLoad. When disconnected, the user sees a connecting
                // toast while a scan runs; otherwise the timeout dialog opens.
                if (bleClient.isConnected()) {
                    // A running session sends the stop command and stops recording at once.
                    if (running) {
                        sendCommand("55 AA 06 00 10 31 02 02 00 9F 12");
                        stopRecord();
                    } else {
                        // With no time left, initLibrary runs instead of sending a command.
                        if (remainingTime <= 0) {
                            initLibrary(getActivity());
                        } else {
                            // This only sends the start command. Recording begins when a 393222
                            // message reaches the handler, since this branch does not call
                            // startRecord.
                            sendCommand("55 AA 06 00 10 31 02 02 01 5F D3");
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

    }

    @Override
    public void initData() {
        super.initData();

        // Published before the views are looked up, so messages can arrive as soon as initData
        // runs.
        instance = this;

        // These must be found before initViews sets click listeners and initListeners updates the
        // progress.
        remainTimeView = (RemainTimeView) getRootView().findViewById(R.id.djm_x4_remaintimeview);
        exitTextView = (TextView) getRootView().findViewById(R.id.djm_cbxdy_operation_tv_exit_order);
        startButton = (ImageButton) getRootView().findViewById(R.id.djm_cbxdy_operation_ib_start);

    }

    @Override
    public void lazyLoad() {

        // Each lazy load resets the run state and builds a new client, then scans at once.
        running = false;
        scanStarted = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The primary name comes from the stored device code; a fixed name is set as the second
        // name.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("HME1-1-X4");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {

                // On connect the timeout dialog closes, then the connection is reported to the
                // other screens.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // Stored as the address without colons in upper case, so a1:b2:c3 becomes A1B2C3.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());


                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));


                // The handler runs these on the main thread: the command after 500 ms and location
                // reporting after 1500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 10 33 02 18 EB F5");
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

                // Caught so a failure here does not break the rest of the connect callback.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDisconnect() {

                // Skipped when the fragment is detached, since the dialog needs an activity.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }

                LogUtil.infoDetail("TAG", "---已断开");

                //设置 - 重置设置
                PrefsHelper.putString("device_id", "");
                // Clears the device-linked preferences so the settings and about screens show no
                // stale data.
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }


                // Posted rather than called, so stopRecord runs later on the main thread, not in
                // this callback.
                handler.sendEmptyMessage(393232);


                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }

            }

            @Override
            public void onResponse(byte[] data) {
                String msg = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + msg);

                // Spaces are stripped so the 55AA header and frame text can be matched as plain
                // hex.
                String message = msg.replace(" ", "");

                try {

                    // A chunk with a header is split on it. Text before the first header finishes
                    // the frame left in pendingData. Each piece after it is handled as a frame of
                    // its own.
                    if (PacketUtil.hasHeader(message)) {
                        // 数据中包含 55AA，直接拼接起来

                        String[] strs = PacketUtil.splitOnHeader(message);

                        if (strs.length > 0) {
                            if (!TextUtils.isEmpty(strs[0])) {
                                // The header, pendingData and the leading text are joined and
                                // split again. With two or three pieces, every piece after the
                                // first is handled as a frame.
                                String str = "55AA" + pendingData + strs[0];
                                pendingData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + str);

                                String[] str2 = PacketUtil.splitOnHeader(str);
                                if (str2.length == 2) {
                                    ResponseHandler.handleReceivedFrame("55AA" + str2[1]);
                                } else if (str2.length == 3) {
                                    ResponseHandler.handleReceivedFrame("55AA" + str2[1]);
                                    ResponseHandler.handleReceivedFrame("55AA" + str2[2]);
                                }
                            }
                            // Every piece after the first is handled, the last one included, even
                            // when it is still partial.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                ResponseHandler.handleReceivedFrame("55AA" + strs[i]);
                            }

                            // The last piece was already handled in the loop above. If it was
                            // partial, it is kept so the next chunk can finish it; a complete one,
                            // or a chunk ending on a bare header, leaves nothing pending.
                            String str = "55AA" + strs[strs.length - 1];
                            if (!message.endsWith("55AA") && !PacketUtil.isValidPacket(str)) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // A chunk without a header continues the pending frame. For example, after
                        // a partial "55AAxxxx" is kept as "xxxx", the next chunk is appended and
                        // the frame is handled once "55AA" plus the text is a valid packet.
                        pendingData += message;

                        String str = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(str)) {
                            ResponseHandler.handleReceivedFrame(str);
                            pendingData = "";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout is only logged; no retry starts here.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });
        bleClient.startScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_jrzdy_fragment_operation;
    }

    /**
     * State 0 stores "600" as the remaining time first. Any state then reloads the stored value
     * through message 393234, which starts a new record.
     */
    @Override
    protected void onVerified(int state) {
        super.onVerified(state);
        if (state == 0) {
            PrefsHelper.putString("remaining_time", "600");
        }

        handler.sendEmptyMessage(393234);
    }

    /**
     * Spaces are stripped before hex decoding. Commands run in call order on one background
     * thread so the 80 ms delay in sendBytes never blocks the caller.
     */
    public void sendCommand(final String command) {
        try {
            // After onDestroy shuts the executor down, execute throws RejectedExecutionException;
            // the catch only logs it.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {

                    String coded = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", coded);

                    byte[] bytes = HexUtils.hexToBytes(coded);

                    sendBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops recording first, so the record has its final time before temporary records are
            // uploaded.
            stopRecord();
            //退出应用 及时上传 record
            RecordUploader.uploadTemporaryRecords(getActivity());
            if (bleClient != null) {
                try {
                    bleClient.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cleared before the executors stop, so other screens stop posting to this fragment.
            instance = null;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            // Commands already queued still run; new ones are rejected.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request and result pair counts as verification state 1, which reloads the stored
        // remaining time without overwriting it.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }


    /**
     * Hex text, without header, of a frame not finished by the last chunk; it is kept from one
     * onResponse call to the next.
     */
    String pendingData = "";//上一次未完成的数据包

}
