/*
 * Drives a Bluetooth LE device with two output handles (ids 1 and 6) from a work screen. Buttons
 * change each handle's strength, stall and mode, and a start/pause switch sends those settings
 * plus an on frame, or the stored off frames, through a single-thread writer that spaces writes 80
 * ms apart. Incoming notifications are rejoined into frames and handed to DataFrame.parse, which
 * calls back onDataReceived. An order countdown calls onUpdate with tick values and onFinish with
 * the time left. These build step curves of stall, strength and mode and save an operation record
 * at the first tick, at every 20th tick, when the order ends and when the activity finishes. The
 * switch only starts output while the countdown has time left and a mode is chosen, and onVerified
 * restarts the countdown and the record.
 */
package com.dj.djmshare.ui.k66.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.offsets.PacketUtil;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import order.OrderCountdown;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ChannelState;
import command.BleCommands;
import protocol.BleDataListener;
import protocol.DataFrame;

import app.callback3.OrderListener;

/**
 * One object serves as click handler, BLE frame listener, countdown listener, renewal listener and
 * timeout-dialog listener, so all of these callbacks share the fields below without locking. The
 * countdown callbacks switch to the UI thread before they touch any views.
 */
public class DjmK66WorkFragment extends BaseDjmFragment implements View.OnClickListener, BleDataListener, OrderListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    private ImageButton strengthReduceButton;
    private ImageButton strengthAddButton;
    private TextView strengthText;
    private TextView strengthLabel;
    private ImageButton stallReduceButton;
    private ImageButton stallAddButton;
    private TextView stallText;
    private TextView stallLabel;
    private ImageButton switchButton;
    private ImageButton backButton;
    private Button modeOneButton;
    private Button modeTwoButton;
    private Button modeThreeButton;
    private TextView timeText;
    private RadioGroup channelGroup;

    /**
     * Once refreshChannel runs, this points at the selected handle's entry in channels rather than
     * a copy, so edits made through channels show up here too. The curves and records read stall
     * and strength from it.
     */
    ChannelState currentState = new ChannelState(1, 1);
    /**
     * The selected mode, 1 to 3. A value of -1 means none has been picked yet, and the switch
     * refuses to start output while it is below 1.
     */
    private int mode = -1;
    /**
     * Handle id, either 1 or 6. channelIndex turns it into 1 or 2, and callers subtract one to
     * index channels.
     */
    private int channel = 1;
    /**
     * Step curves whose x is a completed-second count and whose y is the value at that moment.
     * They are replaced, together with operationRecord, in initListeners and in onVerified.
     */
    public ArrayList<Points> stallPoints = null;
    public ArrayList<Points> strengthPoints = null;
    public ArrayList<Points> modePoints = null;
    public static DjmK66WorkFragment instance;
    private OrderCountdown timer;
    public BleClient bleClient;
    /**
     * Saved settings for each handle: the first entry is for handle 1 and the second for handle 6,
     * matching channelIndex minus one.
     */
    private ChannelState[] channels = {new ChannelState(1, 1, 1, 1), new ChannelState(6, 1, 1, 1)};
    private DjmOperationRecord operationRecord;
    /**
     * Each start adds one off frame per handle here, and stopOutput replays all of them.
     */
    ArrayList<byte[]> pendingCommands = new ArrayList<>();
    /**
     * A single worker thread, so queued commands, and the close in onDestroy, run one after
     * another in the order they were submitted.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Hex tail of the previous notification, kept so a frame split across two notifications can be
     * rejoined in onResponse.
     */
    String receiveBuffer = "";
    /**
     * True while output is on. It decides whether setting changes are written to the device, and
     * whether strength and stall changes are added to the curves.
     */
    boolean running = false;

    /**
     * Main-thread handler that other code can post to. Message 4100 asks the device for its
     * version only when no version is stored, for example after onDisconnect has cleared it.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4100:
                    try {
                        if (TextUtils.isEmpty(PrefsHelper.getString2("software_version"))) {
                            sendCommand(BleCommands.READ_VERSION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Waits 80 ms and then writes. The method is synchronized and is only run from
     * commandExecutor, so consecutive frames reach the device at least 80 ms apart. Without a
     * client the frame is dropped, and write errors are logged and swallowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(byte[] bytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From the first completed second on, appends the current stall at the completed-second mark.
     * When the last point's value differs and lies at an earlier second, a point repeating the old
     * value is added first, so the curve draws a step. For example, [(1,2),(20,2)] with stall 4 at
     * second 35 becomes [(1,2),(20,2),(35,2),(35,4)]. The hold point is added only when at least
     * two points already exist.
     */
    private void recordStallPoint() {
        if (timer.getCompleted() >= 1) {
            if (stallPoints.size() > 1) {
                if ((int) stallPoints.get(stallPoints.size() - 1).getY() != (currentState.getStall())) {
                    if ((int) stallPoints.get(stallPoints.size() - 1).getX() != (timer.getCompleted())) {
                        Points point = new Points();
                        point.setX(timer.getCompleted());
                        point.setY(stallPoints.get(stallPoints.size() - 1).getY());
                        stallPoints.add(point);
                    }
                }
            }
            Points point = new Points();
            point.setX(timer.getCompleted());
            point.setY(currentState.getStall());
            stallPoints.add(point);
        }
    }

    /**
     * Uses the same step logic as recordStallPoint, but for mode, and it is gated on the time left
     * rather than the time completed. selectMode has already set the new mode before calling this,
     * so a changed mode gets its hold point.
     */
    private void recordModePoint() {
        if (timer.getRemaining() >= 1) {
            if (modePoints.size() > 1) {
                if ((int) modePoints.get(modePoints.size() - 1).getY() != (mode)) {
                    if ((int) modePoints.get(modePoints.size() - 1).getX() != (timer.getCompleted())) {
                        Points point = new Points();
                        point.setX(timer.getCompleted());
                        point.setY(modePoints.get(modePoints.size() - 1).getY());
                        modePoints.add(point);
                    }
                }
            }
            Points point = new Points();
            point.setX(timer.getCompleted());
            point.setY(mode);
            modePoints.add(point);
        }
    }

    /**
     * Uses the same step logic as recordStallPoint, but for the selected handle's strength.
     */
    private void recordStrengthPoint() {
        if (timer.getCompleted() >= 1) {
            if (strengthPoints.size() > 1) {
                if ((int) strengthPoints.get(strengthPoints.size() - 1).getY() != (currentState.getStrength())) {
                    if ((int) strengthPoints.get(strengthPoints.size() - 1).getX() != (timer.getCompleted())) {
                        Points point = new Points();
                        point.setX(timer.getCompleted());
                        point.setY(strengthPoints.get(strengthPoints.size() - 1).getY());
                        strengthPoints.add(point);
                    }
                }
            }
            Points point = new Points();
            point.setX(timer.getCompleted());
            point.setY(currentState.getStrength());
            strengthPoints.add(point);
        }
    }

    /**
     * Creates the client, sets the names it scans for and its callbacks, then starts scanning. The
     * callbacks below carry the connect, disconnect, incoming-data and scan-timeout flow.
     */
    private void initBle() {
        bleClient = new BleClient();
        bleClient.init(getActivity());

        // The client looks for the stored device code as its name and for the fixed second name
        // K6.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K6");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {

                TimeoutDialog.dismissTimeoutDialog();
                // The device id is the MAC address with colons removed and letters upper-cased, so
                // aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                LogUtil.infoDetail("test", "DEVICE_ID------------------" + PrefsHelper.getString2("device_id"));
                // Other screens are told through their handlers, and each is skipped when that
                // screen has no live instance.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                LocationReporter.startLocation(getActivity());
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                if(DjmBluetoothActivity.instance!=null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                // The version is requested on every connect. The reply arrives as an address 18
                // frame in onDataReceived.
                sendCommand(BleCommands.READ_VERSION);
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Clears the stored device identity, shop name and version, so a later 4100
                // message requests the version again.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("device_shop_name", "");
                if(getActivity()!=null){
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                PrefsHelper.putString("software_version", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                // The switch, the running flag and the timer are put back to paused. No off frames
                // are sent, because the link is already down.
                switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_nor);

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnected));
                running = false;
                timer.pause();
                if(DjmBluetoothActivity.instance!=null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }


            @Override
            public void onResponse(byte[] data) {
                // The notification is handled as a hex string, and its spaces are removed before
                // it is split on frame headers.
                String str = HexUtils.bytesToHex(data);
                str = str.trim();
                LogUtil.infoDetail("test", "  收到蓝牙消息  " + str);

                String[] split = app.util.PacketUtil.splitOnHeader(str.replace(" ", ""));
                // The first piece continues the previous chunk. It is joined to receiveBuffer
                // behind a header text and split again, and the last piece of that result is
                // parsed when there are two or three pieces. This lets a frame cut across two
                // notifications reach DataFrame.parse whole.
                if (split.length > 0) {
                    String start2 = split[0];
                    if (!TextUtils.isEmpty(start2)) {
                        String temp = "55AA" + receiveBuffer + start2;
                        String[] split2 = app.util.PacketUtil.splitOnHeader(temp);
                        if (split2.length == 2) {
                            DataFrame.parse("55AA" + split2[1], DjmK66WorkFragment.this);
                        } else if (split2.length == 3) {
                            DataFrame.parse("55AA" + split2[2], DjmK66WorkFragment.this);
                        }
                    }

                    // Each later piece is parsed with the header text prepended again. The last
                    // piece is also kept in receiveBuffer so the next notification can complete
                    // it.
                    for (int i = 1; i < split.length; i++) {
                        DataFrame.parse("55AA" + split[i], DjmK66WorkFragment.this);
                    }
                    receiveBuffer = split[split.length - 1];
                }
                // A chunk that ends with a bare marker holds nothing of the next frame yet.
                if (str.replace(" ", "").endsWith("55AA")) {
                    receiveBuffer = "";
                }
            }

            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG","---连接超时");

                // A scan timeout shows the same retry dialog as a disconnect. That dialog's
                // listener is this fragment, through onConnect2.
                if(getActivity()!=null){
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });
        bleClient.startScan();
    }

    /**
     * Makes next the current mode and the selected handle's saved waveform. It sends the mode to
     * that handle only while running and highlights the matching button. Values other than 1 to 3
     * change nothing, not even mode.
     */
    private void applyMode(int next) {
        switch (next) {
            case 1:
                mode = 1;
                channels[channelIndex(channel) - 1].setWaveform(mode);
                if (running) {
                    sendCommand(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(channel), mode));
                }
                modeOneButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_sel);
                modeTwoButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeThreeButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                break;
            case 2:
                mode = 2;
                channels[channelIndex(channel) - 1].setWaveform(mode);
                if (running) {
                    sendCommand(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(channel), mode));
                }
                modeOneButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeTwoButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_sel);
                modeThreeButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                break;
            case 3:
                mode = 3;
                channels[channelIndex(channel) - 1].setWaveform(mode);
                if (running) {
                    sendCommand(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(channel), mode));
                }
                modeOneButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeTwoButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeThreeButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_sel);
                break;
            default:
                break;
        }
    }

    /**
     * Adds a mode curve point only when the mode actually changes. This is called before applyMode,
     * so mode still holds the previous value.
     */
    private void selectMode(int modeNo) {
        switch (modeNo) {
            case 1:
                // onClick calls this before applyMode, so this comparison still sees the
                // previous mode.
                if (mode != 1) {
                    mode = 1;
                    recordModePoint();
                }
                break;
            case 2:
                if (mode != 2) {
                    mode = 2;
                    recordModePoint();
                }
                break;
            case 3:
                if (mode != 3) {
                    mode = 3;
                    recordModePoint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the selected handle's saved waveform, strength and stall, and records that handle's
     * values from now on. While running, the device is also updated with them.
     */
    private void refreshChannel() {
        // Stores the handle id on its state, so start, stop and finish can address every handle
        // from channels alone.
        this.channels[channelIndex(channel) - 1].setPosition(channel);
        currentState = channels[channelIndex(channel) - 1];
        // applyMode rewrites the stored waveform with the same value and, while running, sends it
        // to the device again.
        applyMode(channels[channelIndex(channel) - 1].getWaveform());
        strengthText.setText(channels[channelIndex(channel) - 1].getStrength() + "%");
        stallText.setText(channels[channelIndex(channel) -1].getStall() + "");
        if (running) {
            sendCommand(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(channels[channelIndex(channel) - 1].getPosition()), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel)-1].getStall()));
        }
    }

    /**
     * Starts a fresh record and empty curves, shows the saved settings of handle 1, and lets the
     * radio group switch between handle ids 1 and 6. The views must already have been found by
     * initData.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        this.operationRecord = new DjmOperationRecord();
        stallPoints = new ArrayList<>();
        strengthPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        refreshChannel();
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.djm_k66_test_rb_handle_01:
                        channel = 1;
                        refreshChannel();
                        break;
                    case R.id.djm_k66_test_rb_handle_02:
                        channel = 6;
                        refreshChannel();
                        break;
                }
            }
        });
    }

    /**
     * Publishes the instance for other screens and creates the countdown with this fragment passed
     * in. It then registers the click, renewal and timeout-dialog listeners, which needs the
     * buttons already found by initData.
     */
    @Override
    public void initViews() {
        instance = this;
        timer = new OrderCountdown(this);
        strengthReduceButton.setOnClickListener(this);
        strengthAddButton.setOnClickListener(this);

        stallReduceButton.setOnClickListener(this);
        stallAddButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        modeOneButton.setOnClickListener(this);
        modeTwoButton.setOnClickListener(this);
        modeThreeButton.setOnClickListener(this);

        RenewManager.getInstance().setListener(this);

        TimeoutDialog.setOnConnectListener(this);
    }

    /**
     * Looks up every view from the root layout. The other init methods and all callbacks depend on
     * these fields.
     */
    @Override
    public void initData() {
        super.initData();
        strengthLabel = getRootView().findViewById(R.id.djm_dzjjy_phy_tv_label_strength);
        stallLabel = getRootView().findViewById(R.id.djm_dzjjy_phy_tv_label_stall);
        strengthReduceButton = getRootView().findViewById(R.id.djm_dzjjy_phy_ib_strength_reduce);
        strengthAddButton = getRootView().findViewById(R.id.djm_dzjjy_phy_ib_strength_add);
        strengthText = getRootView().findViewById(R.id.tv_k66_fragment_strength);
        stallReduceButton = getRootView().findViewById(R.id.djm_dzjjy_phy_ib_stall_reduce);
        stallAddButton = getRootView().findViewById(R.id.djm_dzjjy_phy_ib_stall_add);
        stallText = getRootView().findViewById(R.id.djm_dzjjy_phy_tv_stall);
        switchButton = getRootView().findViewById(R.id.djm_dzjjy_phy_ib_switch);
        backButton = getRootView().findViewById(R.id.djm_dzjjy_phy_btn_back);
        modeOneButton= getRootView().findViewById(R.id.btn_k66_fragment_mode_one);
        modeTwoButton= getRootView().findViewById(R.id.btn_k66_fragment_mode_two);
        modeThreeButton= getRootView().findViewById(R.id.btn_k66_fragment_mode_three);
        timeText = getRootView().findViewById(R.id.djm_dzjjy_phy_tv_time);
        channelGroup = getRootView().findViewById(R.id.rg_k66_channel_select);
    }

    /**
     * Shows starting values of 1 and begins the BLE setup and scan. Setup errors are only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void lazyLoad() {
        strengthText.setText("1%");
        stallText.setText("1");

        try {
            initBle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 0 stores a remaining time of 1800, and any other flag resumes from the stored
     * remaining_time, which must parse as an integer or this throws. In both cases the countdown
     * restarts with zero completed, and a new record and empty curves are created, so onUpdate's
     * first tick seeds them again.
     */
    @Override
    protected void onVerified(int flag) {
        super.onVerified(flag);
        if (flag == 0) {
            PrefsHelper.putString("remaining_time", "1800");
            setRemainingTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            setRemainingTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        }
        // The upload flag is reset in both branches.
        PrefsHelper.putString("record_isupload", "false");
        this.operationRecord = new DjmOperationRecord();
        stallPoints = new ArrayList<>();
        strengthPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
    }

    int remainingSeconds;

    /**
     * Countdown callback with the time left. Every call updates the clock on the UI thread, and a
     * value of 0 or less ends the order. With no activity the exception is caught and logged.
     */
    @Override
    public void onFinish(int value) {
        remainingSeconds = value;
        try {
            getActivity().runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Ending the order: if output is on, it is paused and every handle gets an off
                    // frame. The record is then finalized and synced whether or not output was on,
                    // and the countdown is reset.
                    if (value <= 0) {
                        if (running) {
                            switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_nor);
                            timeText.setText(TimeTextUtils.formatHms(value));


                            ToastUtils.showToast(getActivity(), getString(R.string.finish_tip));
                            running = false;
                            timer.pause();
                            // Every handle is switched off here.
                            for (int i = 0; i < channels.length; i++) {
                                // Uses each handle's stored position, not the selected channel, so
                                // both handles are switched off.
                                sendCommand(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(channels[i].getPosition()), 0));
                            }
                        }

                        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                        operationRecord.setTime(timer.getCompleted() + "");
                        operationRecord.setLevel(String.valueOf("" + currentState.getStall()));
                        operationRecord.setProject(String.valueOf("" + mode));
                        operationRecord.setVacuo(String.valueOf("" + currentState.getStrength()));

                        // Before a closing point is added, the last point is dropped when it and
                        // the one before it already equal the current value. A flat run therefore
                        // keeps only its ends. The same trimming is applied to the strength and
                        // mode curves.
                        if (stallPoints.size() >= 2) {
                            if ((int) stallPoints.get(stallPoints.size() - 1).getY() == (currentState.getStall())) {
                                if ((int) stallPoints.get(stallPoints.size() - 2).getY() == (currentState.getStall())) {
                                    stallPoints.remove(stallPoints.size() - 1);
                                }
                            }
                        }
                        recordStallPoint();
                        operationRecord.setMode(new Gson().toJson(stallPoints));

                        if (strengthPoints.size() >= 2) {
                            if ((int) strengthPoints.get(strengthPoints.size() - 1).getY() == (currentState.getStrength())) {
                                if ((int) strengthPoints.get(strengthPoints.size() - 2).getY() == (currentState.getStrength())) {
                                    strengthPoints.remove(strengthPoints.size() - 1);
                                }
                            }
                        }
                        recordStrengthPoint();
                        operationRecord.setLocation(new Gson().toJson(strengthPoints));

                        if (modePoints.size() >= 2) {
                            if ((int) modePoints.get(modePoints.size() - 1).getY() == (mode)) {
                                if ((int) modePoints.get(modePoints.size() - 2).getY() == (mode)) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                            }
                        }
                        recordModePoint();
                        operationRecord.setProgram(new Gson().toJson(modePoints));

                        RecordUploader.syncRecord(getContext(), operationRecord);

                        // The completed count is reset only after the record has taken its final
                        // time.
                        timer.resetCompleted();
                        timer.reset();
                    }
                    // This runs for every value, including the final one.
                    try {
                        timeText.setText(TimeTextUtils.formatHms(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown tick callback. Tick 1 starts the record, and every multiple of 20 from 20 on
     * refreshes it, all on the UI thread. Ticks that arrive while the fragment has no activity are
     * dropped.
     */
    @Override
    public void onUpdate(int key) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                int value = key;
                // First tick: each curve gets its opening point at x = 1, and the record is filled
                // from stored preferences before its first upload.
                if (value == 1) {
                    LogUtil.infoDetail("returnOperatorTime", "returnOperatorTime保存开始点");
                    Points stallPoint = new Points();
                    stallPoint.setX(value);
                    stallPoint.setY(currentState.getStall());
                    stallPoints.add(stallPoint);

                    Points strengthPoint = new Points();
                    strengthPoint.setX(value);
                    strengthPoint.setY(currentState.getStrength());
                    strengthPoints.add(strengthPoint);

                    Points modePoint = new Points();
                    modePoint.setX(value);
                    modePoint.setY(mode);
                    modePoints.add(modePoint);

                    String tEmpName = PrefsHelper.getString2("djm_emp_name");
                    String tUniquenumber = PrefsHelper.getString2("djm_uniquenumber");
                    // An empty employee name or number is sent as 0.
                    String tName = TextUtils.isEmpty(tEmpName) ? "0" : tEmpName;
                    String tNumber = TextUtils.isEmpty(tUniquenumber) ? "0" : tUniquenumber;

                    operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                    operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                    operationRecord.setOptionname(tName);
                    operationRecord.setOpid(tNumber);
                    operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                    operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                    operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));

                    operationRecord.setTime(value + "");
                    operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                    operationRecord.setProject(String.valueOf("" + mode));
                    // At creation, the curve fields hold a single point as JSON. Later updates
                    // replace them with the whole list.
                    operationRecord.setProgram(new Gson().toJson(modePoint));
                    operationRecord.setLevel(String.valueOf("" + currentState.getStall()));
                    operationRecord.setMode(new Gson().toJson(stallPoint));
                    operationRecord.setVacuo(String.valueOf("" + currentState.getStrength()));
                    operationRecord.setLocation(new Gson().toJson(strengthPoint));
                    operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                    operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

                    //首次建立记录上报数据
                    RecordUploader.uploadNewRecord(getContext(), operationRecord);
                }
                // Tick 0 also has value % 20 == 0, so the value < 20 guard keeps it out. For
                // example, 40 passes and 30 does not.
                int value2 = value % 20;
                if (value2 == 0) {
                    if (value < 20) {
                        return;
                    }
                    if(getActivity()!=null) {
                        if (getActivity().getApplicationContext() != null) {
                            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                        }
                    }

                    operationRecord.setTime(value + "");
                    operationRecord.setLevel(String.valueOf("" + currentState.getStall()));
                    operationRecord.setProject(String.valueOf("" + mode));
                    operationRecord.setVacuo(String.valueOf("" + currentState.getStrength()));

                    // Worked case at completed second 40, with stall still 2 and curve
                    // [(1,2),(20,2)]: (20,2) is removed, then recordStallPoint adds (40,2), giving
                    // [(1,2),(40,2)] instead of a growing flat run.
                    if (stallPoints.size() >= 2) {
                        if ((int) stallPoints.get(stallPoints.size() - 1).getY() == (currentState.getStall())) {
                            if ((int) stallPoints.get(stallPoints.size() - 2).getY() == (currentState.getStall())) {
                                stallPoints.remove(stallPoints.size() - 1);
                            }
                        }
                    }
                    recordStallPoint();
                    operationRecord.setMode(new Gson().toJson(stallPoints));

                    if (strengthPoints.size() >= 2) {
                        if ((int) strengthPoints.get(strengthPoints.size() - 1).getY() == (currentState.getStrength())) {
                            if ((int) strengthPoints.get(strengthPoints.size() - 2).getY() == (currentState.getStrength())) {
                                strengthPoints.remove(strengthPoints.size() - 1);
                            }
                        }
                    }
                    recordStrengthPoint();
                    operationRecord.setLocation(new Gson().toJson(strengthPoints));

                    if (modePoints.size() >= 2) {
                        if ((int) modePoints.get(modePoints.size() - 1).getY() == (mode)) {
                            if ((int) modePoints.get(modePoints.size() - 2).getY() == (mode)) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                        }
                    }
                    recordModePoint();
                    operationRecord.setProgram(new Gson().toJson(modePoints));

                    //追加记录数据
                    RecordUploader.updateLocalRecord(getContext(), operationRecord);
                }
            }
        });
    }

    /**
     * Only frames at address 18 are used. Their decimal content divided by ten is stored as the
     * version, so 12 becomes 1.2. Content that is not numeric is logged and ignored.
     */
    @Override
    public void onDataReceived(DataFrame frame) {
        if (frame != null) {
            String type = frame.getAddress();
            String value = frame.getContent();
            if (type.equals("18")) {
                try {
                    PrefsHelper.putString("software_version", String.valueOf(Integer.parseInt(value) / 10.0));

                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A result of 17 for request 16 resumes from the stored remaining time, as onVerified(1) does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.djm_dzjjy_phy_ib_strength_reduce:
                // Strength and stall buttons only act while connected, and bleClient must already
                // exist from lazyLoad.
                if (!bleClient.isConnected()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                    return;
                }
                // The value changes even while paused, so it takes effect on the next start. No
                // limits are applied here.
                channels[channelIndex(channel) - 1].setStrength(channels[channelIndex(channel) - 1].getStrength()-1);
                strengthText.setText(channels[channelIndex(channel) - 1].getStrength() + "%");
                if (running) {
                    // Written directly instead of through sendCommand, so this write is not spaced
                    // by the 80 ms queue. The curve point is added only while running.
                    bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                    recordStrengthPoint();
                }
                break;
            case R.id.djm_dzjjy_phy_ib_strength_add:
                if (!bleClient.isConnected()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                    return;
                }
                channels[channelIndex(channel) - 1].setStrength(channels[channelIndex(channel) - 1].getStrength()+1);
                strengthText.setText(channels[channelIndex(channel) - 1].getStrength() + "%");
                if (running) {
                    bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                    recordStrengthPoint();
                }
                break;
            case R.id.djm_dzjjy_phy_ib_stall_reduce:
                if (!bleClient.isConnected()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                    return;
                }
                channels[channelIndex(channel) - 1].setStall(channels[channelIndex(channel) - 1].getStall() - 1);
                stallText.setText("" + channels[channelIndex(channel) - 1].getStall());

                if (running) {
                    bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                    recordStallPoint();
                }
                break;
            case R.id.djm_dzjjy_phy_ib_stall_add:
                if (!bleClient.isConnected()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                    return;
                }
                channels[channelIndex(channel) - 1].setStall(channels[channelIndex(channel) - 1].getStall() + 1);
                stallText.setText("" + channels[channelIndex(channel) - 1].getStall());

                if (running) {
                    bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                    recordStallPoint();
                }
                break;
            case R.id.btn_k66_fragment_mode_one: //模式1
                // selectMode must run first: it compares against the old mode to decide whether to
                // add a curve point, and applyMode would already have overwritten it.
                selectMode(1);
                applyMode(1);
                break;
            case R.id.btn_k66_fragment_mode_two: //模式2
                selectMode(2);
                applyMode(2);
                break;
            case R.id.btn_k66_fragment_mode_three: //模式3
                selectMode(3);
                applyMode(3);
                break;
            case R.id.djm_dzjjy_phy_ib_switch:
                // The switch checks in this order: Bluetooth is on, the device is connected, the
                // countdown has time left, a mode is chosen. A failing check shows a hint or
                // starts the needed step, then returns.
                if (!bleClient.isEnable()) { // 如果非打开
                    bleClient.startScan();
                    return;
                }
                if (!bleClient.isConnected()) {
                    if(getActivity()!=null){
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                    return;
                }

                if (!timer.hasRemaining()) { // 如果还未授权，先授权
                    initLibrary(getActivity());
                    return;
                }

                if (mode < 1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.k66_mode_tip));
                    return;
                }

                if (running) { // 暂停
                    stopOutput();
                } else {
                    running = true;
                    // 运行
                    switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_pre);
                    timer.resume();
                    // For each handle, the waveform frame, then the strength and stall frame, then
                    // the on frame are queued in that order. The matching off frame is kept for
                    // stopOutput.
                    for (int i = 0; i < channels.length; i++) {
                        sendCommand(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(channels[i].getPosition()), channels[i].getWaveform()));
                        sendCommand(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(channels[i].getPosition()), channels[i].getStrength(), channels[i].getStall()));
                        sendCommand(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(channels[i].getPosition()), 1));
                        pendingCommands.add(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(channels[i].getPosition()), 0));
                    }
                }
                break;
            case R.id.djm_dzjjy_phy_btn_back:
                // Leaving while the countdown has time left asks for confirmation first; otherwise
                // the activity closes.
                if (getTimerRemaining() > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                    return;
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stops the countdown and closes the link behind any queued writes. The queue is then
            // shut down, so any later sendCommand is rejected and only logged. After that the
            // record is finalized the same way onFinish does it.
            timer.stop();

            // The close is queued behind any off frames still waiting to be written.
            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();
            // Records are finalized only when the activity is really finishing, not when it is
            // recreated for a configuration change, and only once the current order's record has
            // been created at its first completed second.
            if (!getActivity().isFinishing() || timer.getCompleted() < 1) {
                return;
            }

            operationRecord.setTime(timer.getCompleted() + "");
            operationRecord.setLevel(String.valueOf("" + currentState.getStall()));
            operationRecord.setProject(String.valueOf("" + mode));
            operationRecord.setVacuo(String.valueOf("" + currentState.getStrength()));

            if (stallPoints.size() >= 2) {
                if ((int) stallPoints.get(stallPoints.size() - 1).getY() == (currentState.getStall())) {
                    if ((int) stallPoints.get(stallPoints.size() - 2).getY() == (currentState.getStall())) {
                        stallPoints.remove(stallPoints.size() - 1);
                    }
                }
            }
            recordStallPoint();
            operationRecord.setMode(new Gson().toJson(stallPoints));

            if (strengthPoints.size() >= 2) {
                if ((int) strengthPoints.get(strengthPoints.size() - 1).getY() == (currentState.getStrength())) {
                    if ((int) strengthPoints.get(strengthPoints.size() - 2).getY() == (currentState.getStrength())) {
                        strengthPoints.remove(strengthPoints.size() - 1);
                    }
                }
            }
            recordStrengthPoint();
            operationRecord.setLocation(new Gson().toJson(strengthPoints));

            if (modePoints.size() >= 2) {
                if ((int) modePoints.get(modePoints.size() - 1).getY() == (mode)) {
                    if ((int) modePoints.get(modePoints.size() - 2).getY() == (mode)) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                }
            }
            recordModePoint();
            operationRecord.setProgram(new Gson().toJson(modePoints));

            RecordUploader.syncRecord(getContext(), operationRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry from the timeout dialog scans again, so bleClient must already exist.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Renewal callback. The check is left to the base class's checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Time left as held by the countdown. The back button uses it to decide whether to ask for
     * confirmation.
     */
    public int getTimerRemaining() {
        return timer.getRemaining();
    }

    /**
     * Sets the time left, starts the countdown thread, shows the time, and then zeroes the
     * completed count.
     */
    public void setRemainingTime(int remaining) {
        timer.setRemaining(remaining);
        timer.startThread();
        this.timeText.setText(TimeTextUtils.formatHms(remaining));
        timer.resetCompleted();
    }

    /**
     * Commands run in call order on one background thread because sendBytes sleeps, and this keeps
     * the pause off the caller's thread, which is often the UI thread.
     */
    public synchronized void sendCommand(final byte[] bytes) {
        // After onDestroy has shut the executor down, the task is rejected and the exception is
        // only logged.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    sendBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other screens restart scanning. It does nothing before lazyLoad has created the client.
     */
    public void restartScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Clears running, shows the idle switch and pauses the countdown. It then queues every stored
     * off frame behind any frames that are already waiting.
     */
    public void stopOutput() {
        running = false;
        // 暂停
        switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_nor);
        timer.pause();

        for (int i = 0; i < pendingCommands.size(); i++) {
            sendCommand(pendingCommands.get(i));
        }
    }

    /**
     * Maps handle id 1 to 1 and handle id 6 to 2. Any other id gives 0.
     */
    private int channelIndex(int channel) {
        if (channel == 1) {
            return 1;
        } else if (channel == 6) {
            return 2;
        }
        return 0;
    }

    /**
     * The layout whose views initData looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_k66_work_new;
    }
}
