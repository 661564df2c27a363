/*
 * Runs one device treatment session over Bluetooth: lazyLoad scans and connects a BleClient,
 * sendCommand queues hex command strings for writing, and onResponse rebuilds incoming
 * notification fragments into packets for PacketParser. State changes are funnelled through the
 * main-looper handler, keyed by message codes. It keeps a one-second countdown, the current level
 * and temperature, and two point series that are stored in a DjmOperationRecord. The record is
 * uploaded once when a session starts, then updated on stop and every 20 ticks. The views looked
 * up in initData must exist before initViews attaches listeners to them. The point lists created
 * in initListeners must exist before any handler branch records a point.
 */
package com.dj.djmshare.ui.dhl01_2.fragment;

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

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import parser.PacketParser;
import app.upload.RecordUploader;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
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

public class DjmDhl012PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    private TextView exitOrderTextView;
    private ImageView tempIconView;
    private TextView tempTextView;

    private ImageView deviceImageView;
    private TextView stallTextView;
    private ImageButton stallReduceButton;
    private ImageButton stallAddButton;
    private ImageButton switchButton;
    private TextView timeTextView;
    /**
     * Static handle to the live fragment, set in initData and cleared in onDestroy; the exit
     * button also checks it.
     */
    public static DjmDhl012PhyFragment instance;
    public BleClient bleClient;
    private boolean running;
    private boolean started;
    /**
     * Countdown in seconds shown in the time view. Ticks only decrement it while running, and it
     * is clamped at 0.
     */
    public int remainingSeconds;
    private ScheduledExecutorService scheduler;
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds a packet tail that arrived without a complete body, so the next notification can
     * complete it; empty means nothing is pending.
     */
    String pendingData = "";
    public int unusedCount = 0;
    public ArrayList<Points> modePoints = null;
    public String unusedText = null;
    public DjmOperationRecord operationRecord;
    /**
     * Seconds of actual running time; it is the X value of every recorded point and the time
     * stored in the record.
     */
    public int elapsedSeconds = 0;
    /**
     * Current level, kept in the range 0..10 by the +/- buttons.
     */
    public int stallLevel = 0;
    public ArrayList<Points> temperaturePoints;
    public int temperature = 25;
    /**
     * Counts saveProgress calls so the record is rewritten only on every 20th one.
     */
    private int typeCount = 0;

    /**
     * 记录模式变化到modePoints 右侧数值不变 左侧时间
     */
    private void recordLevelPoint() {
        // No level point is recorded before the first running second has elapsed.
        if (this.elapsedSeconds < 1) {
            return;
        }
        // A level change after at least two points first adds a point at the current time with the
        // previous level, so the chart steps instead of sloping. Example: last point (5,3), now
        // elapsed 9 and level 4, gives (9,3) then (9,4). With only one point stored no step point
        // is added.
        if (this.modePoints.size() > 1 && ((int) this.modePoints.get(this.modePoints.size() - 1).getY()) != this.stallLevel) {
            if (((int) this.modePoints.get(this.modePoints.size() - 1).getX()) != this.elapsedSeconds) {
                Points Points2 = new Points();
                Points2.setX(this.elapsedSeconds);
                Points2.setY(this.modePoints.get(this.modePoints.size() - 1).getY());
                this.modePoints.add(Points2);
            }
        }
        // The point for the current level is always appended, even when the level has not changed.
        Points point = new Points();
        point.setX(this.elapsedSeconds);
        point.setY(this.stallLevel);
        this.modePoints.add(point);
    }

    private void recordTemperaturePoint() {
        // When the last two points already hold the current temperature, the newer one is dropped
        // before appending, so a flat run keeps only its first and latest point. Example:
        // (1,30),(4,30) and now 30 at second 8 gives (1,30),(8,30).
        if (this.temperaturePoints.size() >= 2) {
            if (this.temperature == (this.temperaturePoints.get(this.temperaturePoints.size() - 1).getY())) {
                if (this.temperature == this.temperaturePoints.get(this.temperaturePoints.size() - 2).getY()) {
                    this.temperaturePoints.remove(this.temperaturePoints.get(this.temperaturePoints.size() - 1));
                }
            }
        }
        // Unlike recordLevelPoint there is no elapsed-time guard, so a point at second 0 is
        // possible.
        Points points = new Points(this.elapsedSeconds, this.temperature);
        this.temperaturePoints.add(points);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_dhl012_fragment_operation;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        // With DeviceConfig.isFlagE the countdown starts at 30*60 = 1800 seconds; otherwise it
        // stays 0 until a verified time is loaded through message 393234.
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 30 * 60;
        } else {
            remainingSeconds = 00;
        }
        showRemainingTime();
        startTimer();
        operationRecord = new DjmOperationRecord();
        // Fresh point lists for the session; the handler and session methods assume they are
        // non-null.
        modePoints = new ArrayList();
        temperaturePoints = new ArrayList();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);

        exitOrderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With time left the exit goes through a confirmation tip; with no time left the
                // activity closes at once.
                if (instance != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is ignored apart from a toast or dialog while disconnected: a toast
                // while a scan is in progress, otherwise the timeout dialog that can rescan.
                if (bleClient.isConnected()) {
                    if (running) {
                        sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
                        stopSession();
                    } else {
                        // Starting with no time left goes to initLibrary instead of sending a
                        // start command.
                        if (remainingSeconds <= 0) {
                            initLibrary(getActivity());
                        } else {
                            // Sending the start command does not set running; startSession runs
                            // only when message 393222 arrives on the handler.
                            sendCommand("55 AA 06 00 11 31 02 02 01 9F EE");
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        // While scanning only a toast is shown, so the timeout dialog is not
                        // stacked on an ongoing scan.
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }

                    }
                }

            }
        });
        stallReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        // Level is lowered by one and floored at 0; changes are rejected with a
                        // toast unless connected and running.
                        stallLevel = stallLevel - 1;
                        if (stallLevel <= 0) {
                            stallLevel = 0;
                        }
                        stallTextView.setText("" + stallLevel);
                        // The level is sent as two upper-case hex digits, e.g. 7 becomes "07" and
                        // 10 becomes "0A". They are appended straight after "05"; sendCommand
                        // later removes all spaces anyway.
                        String hexString = Integer.toHexString(stallLevel);
                        if (hexString.length() == 1) {
                            hexString = "0" + hexString;
                        }
                        hexString = hexString.toUpperCase();
                        String command = CommandBuilder.buildCommand("06 00 11 31 02 05" + hexString);
                        sendCommand(command);
                        // Recorded after the command is queued, using the already updated
                        // stallLevel.
                        recordLevelPoint();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }

                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }


        });
        stallAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        // Same path as the reduce button, but capped at 10.
                        stallLevel = stallLevel + 1;
                        if (stallLevel >= 10) {
                            stallLevel = 10;
                        }
                        stallTextView.setText("" + stallLevel);
                        String hexString = Integer.toHexString(stallLevel);
                        if (hexString.length() == 1) {
                            hexString = "0" + hexString;
                        }
                        hexString = hexString.toUpperCase();
                        String command = CommandBuilder.buildCommand("06 00 11 31 02 05" + hexString);
                        sendCommand(command);
                        recordLevelPoint();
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
        // Sets the static instance before any listener can read it.
        instance = this;
        exitOrderTextView = getRootView().findViewById(R.id.djm_dhl012_operation_tv_exit_order);
        tempIconView = getRootView().findViewById(R.id.djm_dhl012_operation_iv_temp_icon);
        tempTextView = getRootView().findViewById(R.id.djm_dhl012_operation_tv_temp);
        deviceImageView = getRootView().findViewById(R.id.djm_dhl012_operation_device_image);
        stallTextView = getRootView().findViewById(R.id.djm_dhl012_operation_tv_stall);
        stallReduceButton = getRootView().findViewById(R.id.djm_dhl012_operation_ib_stall_reduce);
        stallAddButton = getRootView().findViewById(R.id.djm_dhl012_operation_ib_stall_add);
        switchButton = getRootView().findViewById(R.id.djm_dhl012_operation_ib_switch);
        timeTextView = getRootView().findViewById(R.id.djm_dhl012_operation_tv_time);

    }

    private void showRemainingTime() {
        // The countdown is formatted as hours, minutes and seconds by DateFormatUtils.
        String timeString = DateFormatUtils.formatDurationHms(remainingSeconds);
        timeTextView.setText(timeString);
    }

    private void startTimer() {
        // Ticks start one second after scheduling and repeat every second. Each tick only posts
        // message 1110, so all countdown work runs on the main thread.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages 393223 and 393224 both refresh the shown level and add a level point only
            // while running; stallLevel itself is set outside this handler.
            if (msg.what == 393223) {
                //设置档位档位
                stallTextView.setText("" + stallLevel);
                if (running) {
                    recordLevelPoint();
                }
            } else if (msg.what == 393224) {
                //设置档位档位
                stallTextView.setText("" + stallLevel);
                if (running) {
                    recordLevelPoint();
                }
            } else if (msg.what == 393225) {
                tempTextView.setText(temperature + "℃");
                // From 40 °C the warning icon is shown. At 40 or 41 the normal-temperature tip is
                // toasted, at exactly 42 the high-temperature tip, and above 42 no toast. Below 40
                // the normal icon returns.
                if (temperature >= 40) {
                    tempIconView.setImageResource(R.drawable.dhl_temperature_warning);
                    if (temperature >= 42) {
                        if (temperature == 42) {
                            ToastUtils.showToast(getActivity(), getString(R.string.high_temperature_tip));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.normal_temperature_tip));
                    }

                } else {
                    tempIconView.setImageResource(R.drawable.dhl_temperature_nor);
                }
                // Temperature points are collected only while a session runs.
                if (running) {
                    recordTemperaturePoint();
                }
            } else if (msg.what == 393221) {
                // Message 393221 stops only a running session, while 393232 (posted on disconnect)
                // calls stopSession unconditionally.
                if (running) {
                    stopSession();
                }
            } else if (msg.what == 393232) {
                stopSession();
            } else if (msg.what == 393222) {
                // Message 393222 is the only place a session starts; the guard prevents a second
                // startSession from re-adding start points.
                if (!running) {
                    startSession();
                }
            } else if (msg.what == 1110) {
                if (running && remainingSeconds > 0) {
                    try {
                        // The sound is checked before the increment, so it plays on elapsed
                        // seconds 0, 3, 6 and so on; a failure only logs.
                        if (elapsedSeconds % 3 == 0)
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With isFlagE each tick takes 30 seconds off, so the 1800-second start lasts
                    // 60 ticks; otherwise one second per tick.
                    elapsedSeconds++;
                    // In test mode the countdown runs 30 seconds per tick
                    if (DeviceConfig.isFlagE) {
                        remainingSeconds -= 30;
                    } else {
                        remainingSeconds -= 1;
                    }
                    // Clamping keeps the display from going negative when a 30-second step
                    // overshoots.
                    if (remainingSeconds <= 0) {
                        remainingSeconds = 0;
                    }
                    showRemainingTime();
                    // Called once per running tick, which drives the every-20-ticks record update.
                    saveProgress();
                }
                // Reaching 0 while running sends the stop command, stops the session, shows the
                // completion toast and syncs the record. At 0 while not running the tick does
                // nothing.
                if (remainingSeconds <= 0) {
                    if (running) {
                        sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
                        stopSession();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                    }
                }

            } else if (msg.what == 2457) {
                sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
                stopSession();
            } else if (msg.what == 393234) {
                String time = "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time");
                LogUtil.infoDetail("TAG", time);

                // Loads the verified time from preferences. Integer.parseInt throws
                // NumberFormatException if the stored value is empty or not a number.
                remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                showRemainingTime();
                // Marking the record as not uploaded makes the next startSession create and upload
                // a new record. The time counter and point lists are reset for it below.
                PrefsHelper.putString("record_isupload", "false");
                operationRecord = new DjmOperationRecord();
                elapsedSeconds = 0;
                modePoints = new ArrayList();
                temperaturePoints = new ArrayList();
            } else if (msg.what == 393235) {
                onConnect2();
            } else if (msg.what == 393250) {
                String software_version = PrefsHelper.getString2("software_version");
            }

        }
    };

    private void startSession() {
        switchButton.setBackgroundResource(R.drawable.dhl_btn_start);
        running = true;
        recordTemperaturePoint();
        recordLevelPoint();
        // Record fields are filled and uploaded only once per record, while the "record_isupload"
        // preference is "false". Later starts of the same record only add start points.
        boolean equals = "false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"));
        if (equals) {
            //记录数据
            String djm_employee_name = PrefsHelper.getString2("djm_emp_name");
            String djm_opid = PrefsHelper.getString2("djm_uniquenumber");
            // Missing employee name or id is stored as "0".
            if (TextUtils.isEmpty(djm_employee_name)) {
                djm_employee_name = "0";
            }
            if (TextUtils.isEmpty(djm_opid)) {
                djm_opid = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(djm_employee_name);
            operationRecord.setOpid(djm_opid);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setLevel(String.valueOf(stallLevel));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            operationRecord.setMode(new Gson().toJson(modePoints));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            // The first upload happens at session start, with time, level, temperature and the
            // point series as they are at that moment.
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            // Flipping the flag to "true" prevents a duplicate upload. It also lets stopSession
            // and saveProgress update this record locally.
            PrefsHelper.putString("record_isupload", "true");

        }

    }

    private void stopSession() {
        switchButton.setBackgroundResource(R.drawable.djm_main_dhl01_2_start_bg_sel);
        running = false;
        // Closing points are added so each series ends at the stop time.
        recordTemperaturePoint();
        recordLevelPoint();
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        // The local record is updated only once startSession has created it, i.e. when the flag is
        // no longer "false".
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

    }

    private void saveProgress() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeCount);
        typeCount += 1;
        // Acts on every 20th call. Example: calls 20, 40 and 60 update the record, the rest only
        // log.
        int typecount = typeCount % 20;
        if (typecount == 0) {
            // No periodic update is written once fewer than 20 seconds remain.
            if (remainingSeconds < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setLevel(String.valueOf(stallLevel));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            operationRecord.setMode(new Gson().toJson(modePoints));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void writeBytes(byte[] data) {
        // Writes are serialised on the fragment's monitor, and each one is preceded by an 80 ms
        // pause to space consecutive writes.
        synchronized (this) {
            try {
                // An interrupted sleep is logged and the write still proceeds.
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                if (bleClient != null)
                    bleClient.writeData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void lazyLoad() {
        running = false;
        started = false;

        // A new client is built each time lazyLoad runs. Its primary name is the stored device
        // code.
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        if ("Y5".equals(PrefsHelper.getString2("device_code"))) {
            // The secondary name is "Y5" when the device code is "Y5", otherwise "HBR1-1".
            bleClient.setSecondBluetoothName("Y5");
        } else {
            bleClient.setSecondBluetoothName("HBR1-1");
        }
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                deviceImageView.setImageResource(R.drawable.equipment_dhl_connected);
                // The device id is the connected address with colons removed and upper-cased.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // Three query commands go out 500 ms after connecting. The single sender thread
                // keeps them in order, each preceded by its 80 ms gap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 11 33 02 18 17 F4");
                        sendCommand("55 AA 05 00 11 33 02 09 1B 34");
                        sendCommand("55 AA 05 00 11 33 02 06 1F 74");
                    }
                }, 500);
                // Location reporting starts 1.5 s after connecting, after the queries have been
                // queued.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                if(DjmBluetoothActivity.instance!=null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                try {
                    // Failures in the employee/device check are logged and do not undo the
                    // connection.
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

                LogUtil.infoDetail("TAG", "---已断开");
                deviceImageView.setImageResource(R.drawable.equipment_dhl_unconnected);
                // Disconnect clears the stored device id, software version and shop name, so other
                // screens read them as empty.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                // Goes through the handler so stopSession runs on the main thread, closing any
                // running session.
                handler.sendEmptyMessage(393232);
                if(DjmBluetoothActivity.instance!=null){
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }

            }

            @Override
            public void onResponse(byte[] data) {
                String dataStr = HexUtils.bytesToHex(data);
                dataStr = dataStr.trim();
                LogUtil.infoDetail("TAG","  收到蓝牙消息  "+dataStr);
                // All spaces are removed so the header match and the split work on a continuous
                // hex string.
                dataStr = dataStr.replace(" ", "");
                // Packets may arrive split across notifications; incomplete tails are kept in pendingData
                try {
                    // In this branch the code treats strs[0] as the text before the first header,
                    // and each later element as a packet body whose header has to be put back.
                    if(PacketUtil.hasHeader(dataStr)) {
                        String[] strs = PacketUtil.splitOnHeader(dataStr);
                        if (strs.length > 0) {
                            String strtop = strs[0];
                            String str = "";
                            // Text before the first header completes the pending packet. Header
                            // plus pending plus that text is split again, and either one or two
                            // resulting bodies are parsed.
                            if (!TextUtils.isEmpty(strtop)) {
                                str = "55AA" + pendingData + strtop;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + str);
                                String[] strsMY = PacketUtil.splitOnHeader(str);
                                // The length check means a re-split giving anything other than two
                                // or three parts is dropped without being parsed.
                                if (strsMY.length == 2) {
                                    String packet = "55AA" + strsMY[1];
                                    PacketParser.handlePacket(packet);
                                } else if (strsMY.length == 3) {
                                    String packet = "55AA" + strsMY[1];
                                    PacketParser.handlePacket(packet);
                                    String secondPacket = "55AA" + strsMY[2];
                                    PacketParser.handlePacket(secondPacket);
                                }
                            }
                            // Every body after a header is parsed with "55AA" restored in front.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                String str_1 = "55AA" + strs[i];
                                PacketParser.handlePacket(str_1);
                            }
                            // The last body is kept as pending when the data does not end on a
                            // header and "55AA" plus that body fails isValidPacket. Otherwise
                            // pending is cleared.
                            boolean validPacket = PacketUtil.isValidPacket("55AA" + strs[strs.length - 1]);
                            if (!dataStr.endsWith("55AA") && !validPacket) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }

                        }
                    } else {
                        // Data without any header is appended to pending. It is parsed only once
                        // "55AA" plus the joined pending text passes isValidPacket.
                        pendingData = pendingData + dataStr;
                        String command = "55AA"+pendingData;
                        boolean validPacket = PacketUtil.isValidPacket(command);
                        if(validPacket){
                            PacketParser.handlePacket(command);
                            pendingData="";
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

    @Override
    protected void onVerified(int count) {
        super.onVerified(count);
        // A count of 0 stores 2400 seconds (40 minutes) before the load message is posted. Any
        // other count loads whatever remaining_time is already stored.
        if (count == 0) {
            PrefsHelper.putString("remaining_time", "2400");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 returning result 17 is handled as a verification with count 1, so the
        // stored time is used as is.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        // Steps are wrapped so a failure in any of them still reaches super.onDestroy. The session
        // is stopped and temporary records uploaded before the Bluetooth client closes.
        try {
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null)
                    bleClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After shutdown the executor rejects new tasks. sendCommand catches the
            // RejectedExecutionException and only logs it.
            commandExecutor.shutdown();

            instance = null;
            if (scheduler != null) {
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
    public void onConnect2() {
        // Called from the timeout dialog listener to start a new scan with the existing client.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Verification with a context goes through the inherited checkValidation.
        checkValidation(context);

    }
    public void sendCommand(final String command) {
        try {
            // Commands run in order on a single sender thread so the 80 ms gap in writeBytes never
            // blocks the UI thread.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                    public void run() {
                        // Spaces are removed before hex decoding, so commands may be written with
                        // or without separators.
                        String replace = command.replace(" ","");
                        LogUtil.infoDetail("写入串口数据",replace);
                        byte[] bytes = HexUtils.hexToBytes(replace);
                        writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
