/*
 * Drives one D2 therapy session over Bluetooth. lazyLoad creates the BleClient and scans. On
 * connect, the version and time queries are queued, and incoming bytes are cut into frames for
 * D2FrameParser. Pressing start sends START, but the session only begins when message 393222
 * arrives. A one-second timer then counts remainingTime down and elapsedTime up, saving the record
 * locally every 20 ticks. All session state changes run on the main thread through uiHandler
 * messages, and all writes go through one executor thread, one after another, with 80 ms between
 * them.
 */
package com.dj.djmshare.ui.d2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.ClickDebounce;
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

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import d2.protocol.D2FrameParser;

/**
 * D2 理疗页面：强度 0-10，频率 1（496-1116Hz）或 2（496-1645Hz），倒计时与治疗记录（强度曲线记在
 * powerRecord，频率曲线记在 temperatureRecord，频率档记在 temperature，与 D2RecordAdapter 一致）。
 * 设备地址 00 04，帧与 X11 相同：55AA、长度、地址、31 写 / 33 查、02 为 App 端、寄存器、值、CRC。
 */
public class DjmD2PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * START and STOP write 01 or 00 to register 02, using the frame layout described above. All
     * four packets are built once, when the class loads, and reused.
     */
    public static final String START = PacketUtil.buildPacket("06 00 04 31 02 02 01");
    public static final String STOP = PacketUtil.buildPacket("06 00 04 31 02 02 00");
    /** 查询软件版本号、设备剩余时间 */
    public static final String QUERY_VERSION = PacketUtil.buildPacket("05 00 04 33 02 18");
    public static final String QUERY_TIME = PacketUtil.buildPacket("05 00 04 33 02 80");

    /**
     * Set in initData and cleared in onDestroy. The main activity reaches this fragment only
     * through this field, so every use must check it for null.
     */
    public static DjmD2PhyFragment currentInstance;
    public BleClient bleClient;
    /** 设备回报的剩余秒数 */
    public int index = 0;
    /**
     * Paid seconds left. It drops by one per tick while running, and when it is 0 the start button
     * opens renewal instead of sending START.
     */
    public int remainingTime = 0;
    /**
     * Seconds run since the last reset (initViews or message 393234). It is the x value of curve
     * points and the record's time.
     */
    public int elapsedTime = 0;
    public DjmOperationRecord record;
    /**
     * Both lists start null. They are created in initViews and again on every verification, so
     * appendPoint can only run after initViews.
     */
    public ArrayList<Points> powerPoints = null;
    public ArrayList<Points> frequencyPoints = null;

    private TextView exitOrderText;
    private RadioGroup frequencyGroup;
    private ImageView strengthSubButton;
    private ImageView strengthAddButton;
    private TextView strengthText;
    private TextView orderTimeText;
    private ImageButton workStartButton;

    /**
     * power is kept in 0..10 by changeStrength. frequency is 1 or 2, set by the radio group.
     */
    private int power = 0;
    private int frequency = 1;
    /**
     * Only startSession sets this to true. stopSession and lazyLoad clear it.
     */
    private boolean running = false;
    /**
     * Counts running ticks and is never reset, so the 20-tick save cadence carries on across
     * sessions.
     */
    private int tickCounter = 0;
    /**
     * Hex text without spaces, holding an incomplete trailing frame. It is joined to the front of
     * the next onResponse data.
     */
    private String receiveBuffer = "";
    private ScheduledExecutorService scheduler;
    /**
     * A single worker thread, so commands reach writeBytes in the same order sendCommand was
     * called.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper. The timer thread never touches session state itself; it only posts
     * 1110 here.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1110:
                    if (running) {
                        if (remainingTime > 0) {
                            // Checked before the increment, so the sound plays at elapsed 0, 3, 6
                            // and so on: on the first tick and every third second after it.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedTime++;
                            remainingTime--;
                            onTick();
                        }
                        // Example: remainingTime is 1, this tick makes it 0, and then STOP is
                        // sent, the session is closed and the record is synced within the same
                        // message.
                        if (remainingTime <= 0 && running) {
                            sendCommand(STOP);
                            stopSession();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), record);
                        }
                    }
                    break;
                case 393222:
                    // 设备已开始：下发强度与频率
                    if (!running) {
                        startSession();
                        // Strength and frequency may have been chosen while stopped; this pushes
                        // the current values to the device once it has started.
                        sendStrengthCommand();
                        sendFrequencyCommand();
                    }
                    break;
                case 393252:
                case 393232:
                case 2457:
                    // 设备端停止、蓝牙断开、界面转入后台
                    stopSession();
                    break;
                case 393233:
                    // 设备的计时可能落后（断线期间仍在走），只取更少的剩余时间，不延长已付的时间
                    if (index < remainingTime) {
                        // Example: the app shows 600 and the device reports 540, so 540 is kept. A
                        // report of 700 leaves 600 as it is.
                        remainingTime = index;
                        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
                    }
                    break;
                case 393234:
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // remaining_time must hold a decimal integer string, such as the "1800"
                    // written by onVerified(0). Otherwise parseInt throws here on the main thread.
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
                    // "false" means no server record exists yet for this verification.
                    // startSession checks it so that only one record is uploaded.
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedTime = 0;
                    // A fresh record and empty curves, so the new paid session doesn't carry on
                    // the previous one's points.
                    record = new DjmOperationRecord();
                    powerPoints = new ArrayList<>();
                    frequencyPoints = new ArrayList<>();
                    break;
                case 393235:
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_d2_work;
    }

    @Override
    public void initData() {
        super.initData();
        // Published before the views are bound, so messages from the activity can arrive as soon
        // as this runs.
        currentInstance = this;
        exitOrderText = getRootView().findViewById(R.id.djm_d2_operation_tv_exit_order);
        frequencyGroup = getRootView().findViewById(R.id.djm_d2_operation_rg_frequency);
        strengthSubButton = getRootView().findViewById(R.id.djm_d2_operation_iv_strength_sub);
        strengthAddButton = getRootView().findViewById(R.id.djm_d2_operation_iv_strength_add);
        strengthText = getRootView().findViewById(R.id.djm_d2_operation_tv_strength);
        orderTimeText = getRootView().findViewById(R.id.djm_d2_operation_tv_time);
        workStartButton = getRootView().findViewById(R.id.djm_d2_operation_ib_start);
    }

    @Override
    public void initViews() {
        super.initViews();
        TimeoutDialog.setOnConnectListener(this);
        // Starts with 1800 seconds when DeviceConfig.isFlagE is set, otherwise 0. With 0, the
        // first start goes through verification.
        remainingTime = DeviceConfig.isFlagE ? 1800 : 0;
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        strengthText.setText(String.valueOf(power));
        // Started once and runs for the fragment's whole life. Ticks while not running do nothing.
        startTimer();
        elapsedTime = 0;
        record = new DjmOperationRecord();
        powerPoints = new ArrayList<>();
        frequencyPoints = new ArrayList<>();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        RenewManager.getInstance().setListener(this);
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // STOP is sent only while running, but stopSession always runs, so the record is
                // saved before leaving.
                if (running) {
                    sendCommand(STOP);
                }
                stopSession();
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        frequencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_frequency_02 maps to 1. While stopped, the choice is only
                // stored and goes out with the next start reply.
                frequency = checkedId == R.id.djm_d2_operation_rb_frequency_02 ? 2 : 1;
                if (running) {
                    sendFrequencyCommand();
                    appendPoint(frequencyPoints, frequency);
                }
            }
        });
        strengthSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStrength(-1);
            }
        });
        strengthAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStrength(1);
            }
        });
        workStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        sendCommand(STOP);
                        stopSession();
                    } else if (remainingTime <= 0) {
                        // 没有剩余时间：先续费校验
                        if (ClickDebounce.isFastClick()) {
                            return;
                        }
                        initLibrary(getActivity());
                    } else {
                        // 设备回复后（393222）才开始计时
                        sendCommand(START);
                    }
                } else if (getActivity() != null) {
                    // During a scan it just reports "connecting". Otherwise it shows the timeout
                    // dialog, whose reconnect path (registered in initViews) lands in onConnect2.
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
    }

    @Override
    public void lazyLoad() {
        // A new load means a new BleClient with no active session, so running is cleared first.
        running = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The device to look for is named by the saved device_code. initUUID runs after the name
        // is set.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                // The address is saved without colons and in upper case as device_id, which
                // startSession later copies into the record.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The two queries wait 500 ms after connecting, then go through the command queue
                // in this order, at least 80 ms apart.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(QUERY_VERSION);
                        sendCommand(QUERY_TIME);
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }
                try {
                    // Exceptions from the employee and device check are caught, so they don't
                    // break the rest of the connect handling.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                // These values are emptied on disconnect, so a record started before reconnecting
                // would carry an empty device_id.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                // Ends the local session through 393232. No STOP is sent, because the link is
                // already down.
                uiHandler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] bytes) {
                // 按 55AA 拆帧；不完整的尾部留待下一包拼接
                String data = receiveBuffer + HexUtils.bytesToHex(bytes).replace(" ", "");
                receiveBuffer = "";
                String[] frames = PacketUtil.splitOnHeader(data);
                // The loop starts at 1, so frames[0], any bytes before the first header, is
                // dropped. Only the last piece may be kept back. An invalid piece in the middle is
                // still passed to the parser.
                for (int i = 1; i < frames.length; i++) {
                    String frame = "55AA" + frames[i];
                    if (i == frames.length - 1 && !PacketUtil.isValidPacket(frame)) {
                        // Example: a notification ends partway through a frame, so that piece
                        // waits here until the next notification completes it.
                        receiveBuffer = frame;
                    } else {
                        D2FrameParser.handleFrame(frame);
                    }
                }
                // 以帧头结尾时保留帧头，下一包是该帧的数据
                if (data.endsWith("55AA")) {
                    receiveBuffer = "55AA";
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
        super.onVerified(type);
        // Type 0 grants a fixed 1800 seconds. Other types keep whatever remaining_time already
        // holds.
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 returning result 17 counts as a verification of type 1.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onDestroy() {
        try {
            // stopSession runs first, so the final state is saved locally before the temporary
            // records are uploaded.
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            if (bleClient != null) {
                bleClient.close();
            }
            // After shutdown, the executor rejects new tasks, and sendCommand catches the
            // exception, so later commands are dropped.
            commandExecutor.shutdown();
            currentInstance = null;
            // Everything is in one try, so an exception skips the remaining cleanup steps, but
            // super.onDestroy still runs.
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void changeStrength(int step) {
        if (!bleClient.isConnected()) {
            ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
        } else if (!running) {
            ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
        } else {
            // Example: 10 plus 1 stays 10, and 0 minus 1 stays 0. The command and the point are
            // still sent when the value does not change.
            power = Math.max(0, Math.min(10, power + step));
            strengthText.setText(String.valueOf(power));
            sendStrengthCommand();
            appendPoint(powerPoints, power);
        }
    }

    private void sendStrengthCommand() {
        // power is sent as two hex digits: 7 becomes "07" and 10 becomes "0A".
        sendCommand(PacketUtil.buildPacket("06 00 04 31 02 05" + String.format("%02X", power)));
    }

    private void sendFrequencyCommand() {
        // frequency goes out as "01" or "02" in the same way.
        sendCommand(PacketUtil.buildPacket("06 00 04 31 02 03" + String.format("%02X", frequency)));
    }

    private void startTimer() {
        scheduler = Executors.newScheduledThreadPool(1);
        // The first tick comes after 1 s and then every second at a fixed rate. The task only
        // posts a message, so it never blocks.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** 曲线点：值变化时先补一个旧值点，画成台阶 */
    private void appendPoint(ArrayList<Points> points, int value) {
        if (points.size() >= 1) {
            Points last = points.get(points.size() - 1);
            // A repeat of the same value at the same second adds nothing.
            if (last.getY() == value && last.getX() == elapsedTime) {
                return;
            }
            if (last.getY() != value) {
                // Example: the last point is (0,3) and power becomes 4 at second 45. That adds
                // (45,3) and then (45,4), drawing a step. If the value is unchanged at a later
                // second, only (t,value) is added.
                points.add(new Points(elapsedTime, last.getY()));
            }
        }
        points.add(new Points(elapsedTime, value));
    }

    private void fillRecord() {
        // Overwrites the record with the current totals and the full point lists as JSON arrays
        // each time it is called.
        record.setTime(String.valueOf(elapsedTime));
        record.setPower(String.valueOf(power));
        record.setTemperature(String.valueOf(frequency));
        record.setPowerRecord(new Gson().toJson(powerPoints));
        record.setTemperatureRecord(new Gson().toJson(frequencyPoints));
    }

    private void startSession() {
        workStartButton.setImageResource(R.drawable.djm_main_cww_stop);
        running = true;
        appendPoint(powerPoints, power);
        appendPoint(frequencyPoints, frequency);
        // 每次校验只新建一条服务器记录
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String name = PrefsHelper.getString2("djm_emp_name");
            String number = PrefsHelper.getString2("djm_uniquenumber");
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            // An empty employee name or number is stored as "0".
            record.setOptionname(TextUtils.isEmpty(name) ? "0" : name);
            record.setOpid(TextUtils.isEmpty(number) ? "0" : number);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            // The start time is stored as epoch milliseconds in text form.
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            fillRecord();
            RecordUploader.uploadNewRecord(getContext(), record);
            // From now on this verification's starts skip the upload, and stopSession and onTick
            // update the local copy instead.
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    private void stopSession() {
        workStartButton.setImageResource(R.drawable.djm_main_cww_start);
        running = false;
        appendPoint(powerPoints, power);
        appendPoint(frequencyPoints, frequency);
        // record_cid is read again from preferences on every save.
        record.setCid(PrefsHelper.getString2("record_cid"));
        fillRecord();
        // The local copy is updated only once a server record exists. While the flag is "false",
        // nothing is saved.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /** 每 20 秒保存一次本地记录，最后 20 秒由结束时保存 */
    private void onTick() {
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        tickCounter++;
        // Example: tick 20 falls at remainingTime 15, so it is skipped, and the final save comes
        // from stopSession.
        if (tickCounter % 20 == 0 && remainingTime >= 20) {
            record.setCid(PrefsHelper.getString2("record_cid"));
            fillRecord();
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * The command is hex text; any spaces are removed before conversion. The write runs later on
     * commandExecutor, so this returns at once.
     */
    public void sendCommand(final String command) {
        try {
            commandExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    writeBytes(HexUtils.hexToBytes(command.replace(" ", "")));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 每次写入前等 80ms，逐条写出 */
    private synchronized void writeBytes(byte[] data) {
        try {
            // Sleeping before every write spaces queued commands at least 80 ms apart.
            Thread.sleep(80);
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
