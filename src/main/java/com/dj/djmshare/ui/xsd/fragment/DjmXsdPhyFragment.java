/*
 * Runs one therapy session on a BLE device: connecting, starting and stopping it, counting down
 * remaining time and keeping an operation record. lazyLoad creates the BleClient and its listener.
 * Incoming chunks are reassembled into 55AA-headed frames for FrameParser, and commands go out as
 * hex strings on a single background thread. A one-second timer posts message 1110 to uiHandler.
 * While started with time left, each tick decrements remainingTime, plays a sound every third tick
 * and periodically rewrites the local record. The static instance lets the host activity and other
 * screens post codes to uiHandler.
 */
package com.dj.djmshare.ui.xsd.fragment;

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

import app.util.PacketUtil;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.HexUtils;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xsd.widget.XsdRemainTimeView;

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;

import app.upload.RecordUploader;

import app.core.DeviceConfig;

import xsd.protocol.FrameParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * XSD设备操作界面
 */
public class DjmXsdPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    @Override
    protected int getLayoutId() {
        return R.layout.djm_xsd_fragment_operation;
    }
    /**
     * Set in initData and cleared in onDestroy, so readers must check it for null.
     */
    public static DjmXsdPhyFragment instance;
    /**
     * Created in initViews; ticks keep arriving even when not started, and only onDestroy shuts it
     * down.
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * A single thread, so commands are written in the order sendHexCommand queued them.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private TextView exitOrderText;
    private ImageButton startButton;
    private XsdRemainTimeView remainTimeView;
    /**
     * True between startRecording and stopRecording; it gates the countdown and decides what the
     * start button does.
     */
    private boolean isStarted;
    public BleClient bleClient;
    /**
     * Hex text, with spaces removed and without its leading 55AA, of a frame whose end has not
     * arrived yet; onResponse joins it to the next chunk.
     */
    String receiveBuffer = "";
    public int elapsedTime = 0;
    /**
     * Seconds left, loaded from the remaining_time preference on message 393234 and lowered per
     * tick. At zero the start button calls initLibrary instead of sending the start command.
     */
    public int remainingTime;
    public String lastCode = null;
    // 操作记录
    public int usedTime = 0;
    /**
     * Denominator for the progress view; replaced by the loaded remainingTime on each
     * verification.
     */
    public int totalTime = 900;
    /**
     * Replaced by a new record on each verification. startRecording fills it and uploads it, and
     * stopRecording and saveProgress rewrite its local copy.
     */
    public  DjmOperationRecord operationRecord;

    /**
     * Both the timeout dialog callback and message 393235 restart scanning on the existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context mContext) {
        checkValidation(mContext);
    }

    /**
     * Option 0 first stores 1800 seconds as remaining_time. Any other option, such as the 1 from
     * onActivityResult, reloads whatever value is already stored.
     */
    @Override
    protected void onVerified(int option) {
        super.onVerified(option);
        if(option == 0){
            PrefsHelper.putString("remaining_time" , "1800");
        }
        uiHandler.sendEmptyMessage(393234);
    }


    /**
     * 主线程消息处理
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The isStarted guard makes a repeated start notice a no-op while the session runs.
            if (msg.what == 393222) {//启动成功，开始倒计时
                if(!isStarted) {
                    startRecording();
                }
            } else if (msg.what == 393232) {//停止倒计数
                stopRecording();
            } else if (msg.what == 393233) { //更新UI
                LogUtil.infoDetail("TAG", "GET_TIME   -----------  " + elapsedTime);
                LogUtil.infoDetail("TAG", "remaining_time   -----------  " + remainingTime);
                updateRemainTimeView();
            }else if (msg.what == 393234) { //更新UI   验证成功
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // Integer.parseInt throws on an empty or non-numeric value, so remaining_time must
                // hold an integer whenever this message is sent.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                totalTime = remainingTime;
                updateRemainTimeView();
                // Setting record_isupload to false lets the next startRecording upload one new
                // record for this verification.
                PrefsHelper.putString("record_isupload" , "false") ;
                operationRecord = new DjmOperationRecord();
                usedTime = 0;
            }else if (msg.what == 393235) { //重新连接
               onConnect2();
            }else if (msg.what == 393250) { //获取软件版本
               PrefsHelper.getString2("software_version");
            } else if (msg.what == 1110) {
                // Timer tick. Example with isFlagE off: remainingTime 1800 and usedTime 0 plays
                // the sound, then gives usedTime 1 and remainingTime 1799; the sound plays again
                // at usedTime 3, 6, and so on. With isFlagE on, each tick removes 30 seconds,
                // clamped at zero.
                if (isStarted && remainingTime > 0) {
                    if (usedTime % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    usedTime++;

                    if (DeviceConfig.isFlagE) {
                        remainingTime -= 30;
                        if (remainingTime <= 0) remainingTime = 0;
                    } else {
                        remainingTime--;
                    }
                    updateRemainTimeView();

                    // 保存到本地
                    saveProgress();
                }

                // This runs on the tick that reaches zero. stopRecording clears isStarted, so the
                // completion toast and sync happen only once.
                if (remainingTime <= 0 && isStarted) {
                    stopRecording();

                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));

                    // 同步记录
                    RecordUploader.syncRecord(getContext(), operationRecord);
                }
            }else if (msg.what == 0x0999) {
                stopRecording();
            }

        }
    };

    private void updateRemainTimeView() {
        remainTimeView.setProgress(remainingTime, totalTime);
    }
    private void startTimer() {
        timerExecutor = Executors.newScheduledThreadPool(10);
        // First tick after one second, then one every second. Ticks are posted to the main-thread
        // handler, so the countdown itself runs on the main thread.
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    /**
     * Only the first start after a verification uploads a record. record_isupload is set to true
     * afterwards, and only message 393234 resets it. An empty employee name or unique number is
     * sent as "0".
     */
    private void startRecording() {
        // 按钮切换为结束图片
        startButton.setBackgroundResource(R.drawable.stop_x4);
        isStarted = true;

        // 一次启动只上传一条记录
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empname = PrefsHelper.getString2("djm_emp_name");
            String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            String employeeID = TextUtils.isEmpty(empname)?"0":empname;
            String opid = TextUtils.isEmpty(uniquenumber) ? "0" : uniquenumber;

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(employeeID);
            operationRecord.setOpid(opid);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(usedTime));
            // Start time in epoch milliseconds, stored as text.
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload" , "true") ;
        }
    }
    /**
     * Runs on disconnect, on hide and in onDestroy even when not started. It always resends the
     * off command, and rewrites the local record with the current usedTime once the current
     * order's record has been created.
     */
    private void stopRecording() {
        // 按钮变成开始,图片
        startButton.setBackgroundResource(R.drawable.start_x4);
        isStarted = false;

        // The local rewrite needs record_isupload to be other than "false", which holds after
        // startRecording has uploaded this verification's record.
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(usedTime));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
        //向设备发送关闭指令
        sendHexCommand("55 AA 06 00 1E 31 02 02 00 5E 7B");
    }

    /**
     * Counts saveProgress calls over the fragment's whole life and is never reset.
     */
    private int tickCount = 0;
    private void saveProgress() {
        // 每计时20次同步一次操作记录
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        tickCount++;
        // Every 20th counted tick rewrites the local record, for example ticks 20, 40 and 60.
        // Below 20 seconds left the rewrite is skipped, though the tick still counts;
        // stopRecording writes the final time when the countdown ends.
        if (tickCount % 20 == 0) {
            if(remainingTime<20){//剩余时间小于20秒时不同步
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(usedTime));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Being synchronized and pausing 80 ms spaces out consecutive writes. A write made before
     * lazyLoad has created the client is dropped, and a failed write is only printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] bytes) {
        try {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    @Override
    public void initViews() {
        super.initViews();
        TimeoutDialog.setOnConnectListener(this);

        // With isFlagE the page starts at 900 seconds, matching the default totalTime. Otherwise
        // it starts at zero, so the first start asks for verification.
        if (DeviceConfig.isFlagE) {
            remainingTime = 900;
        } else {
            remainingTime = 0;
        }
        updateRemainTimeView();
        startTimer();

        // A record must exist before any tick or stop, because stopRecording and saveProgress call
        // its setters.
        operationRecord = new DjmOperationRecord();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Makes onVerified(Context) receive RenewManager's callback, which runs checkValidation.
        RenewManager.getInstance().setListener(this);
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the activity's back press: confirm only while time remains.
                if (instance != null) {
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

        // 开始结束按钮
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, a press stops a running session or starts one. With time left it
                // only sends the start command; isStarted becomes true later, when uiHandler
                // receives 393222.
                if (bleClient.isConnected()) {
                    if (isStarted) {
                        stopRecording();
                    } else {
                        if (remainingTime <= 0) {//没有剩余时间时
                            initLibrary(getActivity());
                        } else {//有剩余时间时，发送开始指令
                            sendHexCommand("55 AA 06 00 1E 31 02 02 01 9E BA");
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        // While disconnected, a scan in progress only shows a connecting toast.
                        // Otherwise the timeout dialog is shown; this fragment is its connect
                        // listener, so onConnect2 handles its callback.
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
        instance = this;
        exitOrderText = getRootView().findViewById(R.id.djm_xsd_operation_tv_exit_order);
        startButton = getRootView().findViewById(R.id.djm_xsd_operation_ib_start);
        remainTimeView = getRootView().findViewById(R.id.djm_x4_remaintimeview);
    }

    @Override
    public void lazyLoad() {
        isStarted = false;
        // A new client is built on each lazyLoad. The device_code preference is set as its
        // Bluetooth name, and a fixed second name is also given.
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("DHA02-1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The address with colons removed and upper-cased becomes device_id, for example
                // aa:bb:cc:dd:ee:ff gives AABBCCDDEEFF; startRecording copies it into the record.
                PrefsHelper.putString("device_id" , bleClient.getDeviceAddress().replace(":" , "").toUpperCase()) ;

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70001);
                }
                if(DjmSetFragment.instance != null){
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80001);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                sendHexCommand("55 AA 05 00 1E 33 02 18 03 F7");
                LocationReporter.startLocation(getActivity());

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x60006);
                }

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                if(getActivity() != null){
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                // Device details are cleared so later reads do not show the disconnected device.
                PrefsHelper.putString("device_id" ,"");
                PrefsHelper.putString("software_version" ,"");
                PrefsHelper.putString("device_shop_name" ,"");

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70003);
                }
                if(DjmSetFragment.instance != null){
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80002);
                }
                // Stopping goes through uiHandler so stopRecording runs on the main thread.
                uiHandler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x60004);
                }

            }

            @Override
            public void onResponse(byte[] value) {
                // Chunks may split a frame or carry several, so frames are rebuilt around the 55AA
                // header. Each piece found is parsed with that header put back in front.
                String t1 = HexUtils.bytesToHex(value);
                t1 = t1.trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + t1);
                // 1. 去空格
                t1 = t1.replace(" ", "");
                try {
                    if (PacketUtil.hasHeader(t1)) {
                        String strs[] = PacketUtil.splitOnHeader(t1);
                        if (strs.length > 0) {
                            // The text before the first header continues the frame held in
                            // receiveBuffer. Both are joined behind a header and split again; with
                            // two or three resulting pieces, those after the first are parsed, and
                            // any other count is dropped.
                            String s1 = strs[0];
                            if (!TextUtils.isEmpty(s1)) {
                                String t2 = "55AA" + receiveBuffer + s1;
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + t2);
                                String s2[] = PacketUtil.splitOnHeader(t2);
                                if (s2.length == 2) {
                                    FrameParser.parseFrame("55AA" + s2[1]);
                                } else if (s2.length == 3) {
                                    FrameParser.parseFrame("55AA" + s2[1]);
                                    FrameParser.parseFrame("55AA" + s2[2]);
                                }
                            }
                            // 解析各段数据
                            for (int i = 1; i < strs.length; i++) {
                                // Every piece from index 1 on began with a header inside this
                                // chunk.
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameParser.parseFrame("55AA" + strs[i]);
                            }

                            // 处理最后一段，不完整时缓存
                            String temp = "55AA" + strs[strs.length - 1];
                            // If the chunk does not end with 55AA and its last piece fails
                            // isValidPacket, that piece is kept for the next call; otherwise the
                            // buffer is emptied.
                            if (!t1.endsWith("55AA") && !PacketUtil.isValidPacket(temp)) {
                                receiveBuffer = strs[strs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // 没有 55aa
                        receiveBuffer = receiveBuffer + t1;
                        // A chunk with no header is appended to the buffer. Nothing is parsed
                        // until the header plus the buffer forms a valid packet, so chunks keep
                        // accumulating until then.
                        String t2 = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(t2)) {
                            FrameParser.parseFrame(t2);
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



    // 发送16进制字符串
    public void sendHexCommand(final String temp) {
        try {
            // 到子线程中执行
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // The text is turned into bytes on the command thread; for example "55 AA 06"
                    // becomes 55AA06 and then three bytes.
                    String strSendTemp = temp;
                    String reStrSend = strSendTemp.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", reStrSend);

                    byte[] mBuffer = HexUtils.hexToBytes(reStrSend);
                    writeBytes(mBuffer);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0x10 returning result 0x11 counts as verified with option 1, which keeps the
        // stored remaining_time.
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // stopRecording runs first, while the record and views still exist. The final time is
            // saved and the off command is queued before the command executor is closed.
            stopRecording();
            RecordUploader.uploadTemporaryRecords(getActivity());
            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();
            // Clearing instance makes other screens' null checks skip this handler; stopping the
            // timer ends the ticks.
            instance = null;
            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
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
}
