/*
 * Runs the work screen for a Bluetooth LE heating device. BleManager scans and connects, commands
 * go out one by one through a single-thread executor, and device replies are parsed by
 * DeviceProtocol back into onDeviceMessage, which updates the running flag, level, temperature and
 * version. TimerController drives onCountdownTick and onRecordTick. Those ticks insert a
 * DjmOperationRecord at second 1, update it every 20 seconds, and finish it when the countdown
 * ends; onDestroy also finishes it when the activity is closing. Level and temperature histories
 * are kept as Points lists and stored in the record as Gson JSON. setListeners uses the views
 * found in initViews, so initViews has to run first.
 */
package com.dj.djmshare.ui.dhl01_2.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.ui.dhl01_2.activity.DjmDHL01MainActivity;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import j2.AppExitManager;
import j2.ConnectHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import n2.HexUtils;

import q1.ActivityRegistry;

import r0.BleCallbacks;
import r0.BleManager;

import r2.AppLog;
import r2.DialogHelper;
import r2.PreferenceHelper;
import r2.StateNotifier;
import r2.TimeFormatter;
import r2.ToastHelper;

import s0.TimerController;

import t0.BleCommands;

import u0.DeviceListener;
import u0.DeviceMessage;
import u0.DeviceProtocol;
import u0.LevelLimits;

import v0.CountdownListener;

public class DjmDhl01Fragment extends BaseDjmFragment
        implements View.OnClickListener, DeviceListener, StateNotifier.StateListener,
        ConnectHelper.ConnectListener, DjmDHL01MainActivity.OnSendVersionListener, CountdownListener {

    // region UI references
    private ImageButton backButton;
    private ImageButton stallReduceButton;
    private ImageButton stallAddButton;
    private ImageButton switchButton;
    private TextView timeText;
    private TextView stallText;
    private TextView tempText;
    private ImageView tempIcon;
    private CheckBox connectedBox;
    // endregion

    // region State
    private int stallLevel = 0;
    /**
     * Last reported temperature. Until the device reports one, the first temperature point is
     * recorded with 25.
     */
    private int temperature = 25;
    /**
     * Created in initData with this fragment as its CountdownListener, so it calls back
     * onCountdownTick and onRecordTick.
     */
    private TimerController timer;
    /**
     * A single worker thread, so queued commands are written in the order sendCommand was called.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Level history as (elapsed seconds, level) points, saved as the record's mode JSON.
     */
    public ArrayList<Points> levelPoints = null;
    /**
     * Temperature history as (elapsed seconds, temperature) points, saved as the record's
     * temperature record JSON.
     */
    private List<Points> temperaturePoints;
    /**
     * The record for the current session. It is replaced in onSetupTimer, so every timer setup
     * starts a fresh record.
     */
    private DjmOperationRecord operationRecord;
    /**
     * Request code passed to the coarse location permission request in initBluetooth.
     */
    public int reqCoarseLocation = 2184;
    /**
     * Request code passed to the enable-Bluetooth activity started in initBluetooth.
     */
    public int reqEnableBluetooth = 2457;
    /**
     * Set to true only when the device reports it has started, and to false when it reports a
     * stop, on disconnect, or when the countdown ends. The switch button itself never changes it.
     */
    boolean running = false;
    /**
     * Set in initViews so other classes can reach the live fragment.
     */
    public static DjmDhl01Fragment instance = null;
    // endregion

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_dhl01_2_work;
    }

    @Override
    public void initData() {
        super.initData();

        // Registers for version callbacks, which are forwarded to onAttachBase in onSendVersion.
        DjmDHL01MainActivity.setOnSendVersionListener(this);
        timer = new TimerController(this);
        operationRecord = new DjmOperationRecord();
        levelPoints = new ArrayList<>();
        // Both lists begin empty. onRecordTick adds their first points at recorded second 1.
        temperaturePoints = new ArrayList<>();
    }

    @Override
    public void setListeners() {
        super.setListeners();
        backButton.setOnClickListener(this);
        stallReduceButton.setOnClickListener(this);
        stallAddButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // Registers for state changes and for ConnectHelper callbacks such as onScanRequested.
        StateNotifier.getInstance().addListener(this);
        ConnectHelper.setOnConnectListener(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The static reference is published before the views are looked up.
        instance = this;
        backButton = rootView.findViewById(R.id.djm_dhl01_2_ib_back);
        stallReduceButton = rootView.findViewById(R.id.djm_dhl01_2_ib_stall_reduce);
        stallAddButton = rootView.findViewById(R.id.djm_dhl01_2_ib_stall_add);
        switchButton = rootView.findViewById(R.id.djm_dhl01_2_ib_switch);
        timeText = rootView.findViewById(R.id.djm_dhl01_2_tv_time);
        stallText = rootView.findViewById(R.id.djm_dhl01_2_tv_stall);
        tempText = rootView.findViewById(R.id.tv_temp);
        tempIcon = rootView.findViewById(R.id.iv_temp_icon);
        connectedBox = rootView.findViewById(R.id.cb_connected);
    }

    @Override
    public void onPostInit() {
        try {
            // Any exception here, for example one thrown while getActivity() is still null, is
            // printed and not rethrown, so the screen still opens without Bluetooth set up.
            initBluetooth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetupTimer(int timerType) {
        super.onSetupTimer(timerType);
        // Type 0 starts a new session and stores 2400 seconds (40:00). Any other type resumes from
        // the stored remaining_time. Integer.parseInt throws NumberFormatException if that stored
        // text is not a number.
        if (timerType == 0) {
            PreferenceHelper.put("remaining_time", "2400");
            setRemainingTime(Integer.parseInt(PreferenceHelper.get("remaining_time")));
            PreferenceHelper.put("record_isupload", "false");
        } else {
            setRemainingTime(Integer.parseInt(PreferenceHelper.get("remaining_time")));
        }
        // Both branches reset the upload flag and start a new record. onRecordTick sets the flag
        // to true once the record is inserted.
        PreferenceHelper.put("record_isupload", "false");
        operationRecord = new DjmOperationRecord();
    }

    @Override
    public void onCountdownTick(final int remainingSeconds) {
        try {
            // Timer callbacks may come off the UI thread, so view updates are posted to the UI
            // thread. If getActivity() is null, the resulting exception is caught below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                @RequiresApi(api = 18)
                public void run() {
                    // The finish block runs on every tick with zero or fewer seconds left. The
                    // stop and toast happen only if heating is still running, but the record is
                    // finished each time.
                    if (remainingSeconds <= 0) {
                        if (running) {
                            switchButton.setBackgroundResource(R.drawable.dhl_btn_stop);
                            timeText.setText(TimeFormatter.format(remainingSeconds));
                            ToastHelper.show(getActivity(), getString(R.string.finish_tip));
                            stopHeating();
                            running = false;
                            timer.stop();
                        }

                        operationRecord.setCid(PreferenceHelper.get("record_cid"));
                        // The record takes the elapsed time from the timer, not the remaining time
                        // passed in.
                        operationRecord.setTime(String.valueOf(timer.getElapsedSeconds()));
                        operationRecord.setLevel(String.valueOf("" + stallLevel));

                        // If the last two points already hold the current level, the newer one is
                        // dropped so a flat run keeps only its start and its newest end. Example:
                        // (35,1),(40,1) at 60 s with level 1 becomes (35,1),(60,1).
                        if (levelPoints.size() >= 2) {
                            if ((int) levelPoints.get(levelPoints.size() - 1).getY() == stallLevel
                                    && (int) levelPoints.get(levelPoints.size() - 2).getY() == stallLevel) {
                                levelPoints.remove(levelPoints.size() - 1);
                            }
                        }
                        addLevelPoint();
                        operationRecord.setMode(new Gson().toJson(levelPoints));
                        addTemperaturePoint();
                        operationRecord.setTemperature("" + temperature);
                        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                        ActivityRegistry.finishRecord(getContext(), operationRecord);
                        // Once the record is finished, the timer's display time and recording
                        // state are cleared.
                        timer.refreshTime();
                        timer.clearRecord();
                    }

                    try {
                        // The label is refreshed on every tick, including the final one.
                        timeText.setText(TimeFormatter.format(remainingSeconds));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordTick(final int recordedSeconds) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = 18)
            public void run() {
                // Start recording
                if (recordedSeconds == 1) {
                    AppLog.d("returnOperatorTime", "returnOperatorTime保存开始点");
                    Points firstLevelPoint = new Points();
                    firstLevelPoint.setX(recordedSeconds);
                    firstLevelPoint.setY(stallLevel);
                    levelPoints.add(firstLevelPoint);

                    Points firstTempPoint = new Points(recordedSeconds, temperature);
                    temperaturePoints.add(firstTempPoint);

                    String operatorName = PreferenceHelper.get("djm_emp_name");
                    String operatorId = PreferenceHelper.get("djm_uniquenumber");
                    // An empty operator name or id is stored as "0".
                    if (TextUtils.isEmpty(operatorName)) {
                        operatorName = "0";
                    }
                    if (TextUtils.isEmpty(operatorId)) {
                        operatorId = "0";
                    }

                    operationRecord.setCustomerID(PreferenceHelper.get("client_id"));
                    operationRecord.setOrdernumber(PreferenceHelper.get("verification"));
                    operationRecord.setOptionname(operatorName);
                    operationRecord.setOpid(operatorId);
                    operationRecord.setClientname(PreferenceHelper.get("client_name"));
                    operationRecord.setShopid(PreferenceHelper.get("shopid"));
                    operationRecord.setNumber(PreferenceHelper.get("consumable_number"));
                    operationRecord.setTime(String.valueOf(recordedSeconds));
                    operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                    operationRecord.setLevel(String.valueOf(stallLevel));
                    operationRecord.setMode(new Gson().toJson(levelPoints));
                    operationRecord.setTemperature(String.valueOf(temperature));
                    operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                    operationRecord.setDeviceid(PreferenceHelper.get("device_id"));
                    operationRecord.setDevicecode(PreferenceHelper.get("device_code"));
                    // Insert happens only once per session. Later ticks update the same record,
                    // using the "record_cid" stored in preferences.
                    ActivityRegistry.insertRecord(getContext(), operationRecord);
                    // Marks the session as uploaded. onSetupTimer clears this mark again.
                    PreferenceHelper.put("record_isupload", "true");
                }

                // Update the record every 20 seconds
                if (recordedSeconds % 20 == 0) {
                    // Only recorded second 0 reaches this return, so a record that was never
                    // inserted is not updated. The return leaves the runnable, and the second-1
                    // branch above has already run by then.
                    if (recordedSeconds < 20) {
                        return;
                    }
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        operationRecord.setCid(PreferenceHelper.get("record_cid"));
                    }
                    operationRecord.setTime(String.valueOf(recordedSeconds));
                    operationRecord.setLevel(String.valueOf(stallLevel));

                    // Same flat-run trimming as the final tick, so each 20-second update does not
                    // add a redundant point.
                    if (levelPoints.size() >= 2) {
                        if ((int) levelPoints.get(levelPoints.size() - 1).getY() == stallLevel
                                && (int) levelPoints.get(levelPoints.size() - 2).getY() == stallLevel) {
                            levelPoints.remove(levelPoints.size() - 1);
                        }
                    }
                    addLevelPoint();
                    operationRecord.setMode(new Gson().toJson(levelPoints));
                    addTemperaturePoint();
                    operationRecord.setTemperature(String.valueOf(temperature));
                    operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                    ActivityRegistry.updateRecord(getContext(), operationRecord);
                }
            }
        });
    }

    private void addTemperaturePoint() {
        // When the last two points match the current temperature, the newest is dropped before a
        // point at the current elapsed time is added. Example: (20,30),(40,30) at 60 s with 30
        // becomes (20,30),(60,30).
        if (temperaturePoints.size() >= 2
                && temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()
                && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
            temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
        }
        Points tempPoint = new Points(timer.getElapsedSeconds(), temperature);
        temperaturePoints.add(tempPoint);
    }

    private void addLevelPoint() {
        // No level point is recorded before the timer has counted one second. This covers button
        // presses before heating starts.
        if (timer.getElapsedSeconds() < 1) {
            return;
        }

        // When the level has changed since the last point and time has moved on, a point with the
        // old level is added at the current time first, so the history draws a step rather than a
        // slope. Example: (1,0),(20,0), with level changed to 1 at 35 s, gives (35,0) then (35,1).
        if (levelPoints.size() > 1
                && (int) levelPoints.get(levelPoints.size() - 1).getY() != stallLevel
                && (int) levelPoints.get(levelPoints.size() - 1).getX() != timer.getElapsedSeconds()) {
            Points pointBefore = new Points();
            pointBefore.setX(timer.getElapsedSeconds());
            pointBefore.setY(levelPoints.get(levelPoints.size() - 1).getY());
            levelPoints.add(pointBefore);
        }

        Points point = new Points();
        point.setX(timer.getElapsedSeconds());
        point.setY(stallLevel);
        levelPoints.add(point);
    }

    /**
     * Sets the total, resets the countdown to it, and shows the new total right away, before any
     * tick arrives.
     */
    public void setRemainingTime(int seconds) {
        timer.setTotalSeconds(seconds);
        timer.reset();
        timeText.setText(TimeFormatter.format(seconds));
        timer.refreshTime();
    }

    @Override
    public long getRemainingTime() {
        return timer.getRemainingTime();
    }

    private void initBluetooth() {
        // The device name and code are set on the shared BleManager before the listeners are
        // registered and the scan starts.
        BleManager.getInstance(getActivity().getApplicationContext()).setDeviceName("HBR1-1");
        BleManager.getInstance(getActivity().getApplicationContext()).setDeviceCode(PreferenceHelper.get("device_code"));

        BleManager.getInstance(getActivity().getApplicationContext()).setOnBleListener(new BleCallbacks.BleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(byte[] response) {
                // Raw replies are parsed into a DeviceMessage and delivered to onDeviceMessage on
                // this fragment.
                DeviceProtocol.parse(response, DjmDhl01Fragment.this);
            }

            @Override
            public void onDisconnect() {
                // On disconnect, the stored device id, shop name and software version are cleared,
                // and the connect dialog is shown again when an activity exists.
                if (connectedBox != null) {
                    tempText.setText("");
                    connectedBox.setChecked(false);
                }
                if (getActivity() != null) {
                    PreferenceHelper.put("device_id", "");
                    PreferenceHelper.put("device_shop_name", "");
                    ConnectHelper.showConnectDialog(getActivity());
                    PreferenceHelper.put("software_version", "");
                }
                // Other open screens learn of the disconnect through their static instances'
                // handlers, if they exist.
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }

                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524290);
                }

                // The session pauses locally: running is cleared and the timer stops without
                // waiting for a stop reply from the device.
                switchButton.setBackgroundResource(R.drawable.dhl_btn_stop);
                ToastHelper.show(getActivity(), getString(R.string.Bluetooth_disconnected));
                running = false;
                timer.stop();

                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(0x60004);
                }
            }

            @Override
            public void onConnected(BluetoothDevice device) {
                connectedBox.setChecked(true);
                ConnectHelper.dismissDialog();

                // Init, version and query are queued in this order on the single sender thread.
                // Each write is delayed by 100 ms.
                sendCommand(BleCommands.CMD_INIT);
                sendCommand(BleCommands.CMD_VERSION);
                sendCommand(BleCommands.CMD_QUERY);

                // The device id is the Bluetooth address with its colons removed, in upper case.
                String macAddress = device.getAddress().replace(":", "");
                macAddress = macAddress.toUpperCase();
                if (getActivity() != null) {
                    PreferenceHelper.put("device_id", macAddress);
                }

                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }

                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524289);
                }

                DialogHelper.dismissScanDialog(getActivity());
                ToastHelper.show(getActivity(), getString(R.string.Bluetooth_connection_success));

                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(0x60006);
                }
                try {
                    // Exceptions from the base class's connected handling are printed so they
                    // cannot break the connect callback.
                    onDeviceConnected(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanFinished() {
            }

            @Override
            public void onScanCancel() {
            }

            @Override
            public void onScanOvertime() {
                if (getActivity() != null) {
                    ConnectHelper.showConnectDialog(getActivity());
                }
            }
        });

        BleManager.getInstance(getActivity().getApplicationContext()).setOnLocationBleListener(new BleCallbacks.LocationListener() {
            @Override
            public void onRequestLocation() {
                // Called when the scan needs location access. The result is tagged with
                // reqCoarseLocation.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                        reqCoarseLocation);
            }

            @Override
            public void onEnableBluetooth() {
                Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(enableBtIntent, reqEnableBluetooth);
            }
        });

        if (getActivity() != null) {
            // Scanning starts only after both listeners are registered, so the first results reach
            // them.
            BleManager.getInstance(getActivity().getApplicationContext()).startScan();
        }
    }

    public void startScan() {
        BleManager.getInstance(getActivity().getApplicationContext()).startScan();
    }

    @RequiresApi(api = 18)
    private synchronized void writeBleData(byte[] data) {
        try {
            Thread.sleep(100);
            BleManager.getInstance(getActivity().getApplicationContext()).write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commands are written one at a time, in call order, on a single sender thread, so the UI
     * thread never blocks on the 100 ms delay or the BLE write.
     */
    public synchronized void sendCommand(final byte[] command) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = 18)
                @Override
                public void run() {
                    writeBleData(command);
                    // The hex form of each command is logged only after its write has been
                    // attempted.
                    AppLog.d("test", HexUtils.toHex(command));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopHeating() {
        // Only sends the stop command. The running flag and timer change when the device reports
        // the stop in onDeviceMessage.
        sendCommand(BleCommands.CMD_STOP);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.djm_dhl01_2_ib_back:
                // Leaving with time left goes through the exit dialog; with no time left the
                // activity closes at once.
                if (getRemainingTime() > 0) {
                    AppExitManager.showExitDialog(getActivity());
                } else {
                    getActivity().finish();
                }
                break;

            case R.id.djm_dhl01_2_ib_stall_reduce:
                // Level changes need both a connection and a running device. The new level is
                // shown, sent, and added to the level history at the current elapsed second.
                if (BleManager.getInstance(getActivity().getApplicationContext()).isConnected()) {
                    if (running) {
                        // LevelLimits.clamp keeps the level in its allowed range, so a press at
                        // the limit resends the same level.
                        stallLevel = LevelLimits.clamp(stallLevel - 1);
                        stallText.setText(stallLevel + "");
                        sendCommand(BleCommands.levelCommand(stallLevel));
                        addLevelPoint();
                    } else {
                        ToastHelper.show(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastHelper.show(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
                break;

            case R.id.djm_dhl01_2_ib_stall_add:
                if (BleManager.getInstance(getActivity().getApplicationContext()).isConnected()) {
                    if (running) {
                        stallLevel = LevelLimits.clamp(stallLevel + 1);
                        stallText.setText(stallLevel + "");
                        sendCommand(BleCommands.levelCommand(stallLevel));
                        addLevelPoint();
                    } else {
                        ToastHelper.show(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastHelper.show(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
                break;

            case R.id.djm_dhl01_2_ib_switch:
                // With Bluetooth off, the switch only starts a scan. The manager's
                // enable-Bluetooth callback is registered above.
                if (!BleManager.getInstance(getActivity().getApplicationContext()).isBluetoothEnabled()) {
                    BleManager.getInstance(getActivity().getApplicationContext()).startScan();
                } else {
                    if (!BleManager.getInstance(getActivity().getApplicationContext()).isConnected()) {
                        if (getActivity() != null) {
                            if (BleManager.getInstance(getActivity().getApplicationContext()).isConnecting()) {
                                ToastHelper.show(getActivity(), getString(R.string.connecting));
                            } else {
                                ConnectHelper.showConnectDialog(getActivity());
                            }
                        }
                    } else {
                        // With a connection, an unprepared timer opens the start dialog first.
                        // After that the switch toggles by sending start or stop, and the device's
                        // reply changes the state.
                        if (!timer.isPrepared()) {
                            showStartDialog(getActivity());
                        } else if (running) {
                            stopHeating();
                        } else {
                            sendCommand(BleCommands.CMD_START);
                        }
                    }
                }
                break;

            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The timer is released on every destroy. The record is finished only when the
            // activity itself is finishing, not on a configuration change.
            timer.release();
            if (getActivity().isFinishing()) {
                BleManager.getInstance(getActivity().getApplicationContext()).disconnect();
                BleManager.destroyInstance();
                // Final points at the current elapsed time close both histories before the record
                // is finished.
                addLevelPoint();
                addTemperaturePoint();
                operationRecord.setLevel(String.valueOf(stallLevel));
                operationRecord.setMode(new Gson().toJson(levelPoints));
                operationRecord.setTemperature(String.valueOf(temperature));
                operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                operationRecord.setTime(String.valueOf(timer.getElapsedSeconds()));
                ActivityRegistry.finishRecord(getContext(), operationRecord);
            }
            // The sender is shut down last, so commands already queued can still run while new
            // ones are refused.
            commandExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceMessage(final DeviceMessage message) {
        if (getActivity() == null) {
            return;
        }
        // Each message is handled on the UI thread. Only the first matching case applies: stop,
        // start, version, level, then temperature.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.isStopped()) {
                    running = false;
                    switchButton.setBackgroundResource(R.drawable.dhl_btn_stop);
                    timer.stop();
                } else if (message.isStarted()) {
                    // A start reply resets and restarts the countdown, then resends the current
                    // level so the device matches the screen.
                    timer.reset();
                    timer.start();
                    running = true;
                    switchButton.setBackgroundResource(R.drawable.dhl_btn_start);
                    sendCommand(BleCommands.levelCommand(stallLevel));
                } else if (!TextUtils.isEmpty(message.getVersion())) {
                    try {
                        // The reported version is stored for the About screen.
                        PreferenceHelper.put("software_version", message.getVersion());
                        DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                        if (aboutActivity != null) {
                            aboutActivity.messageHandler.sendEmptyMessage(458754);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.getLevel() >= 0) {
                    // A level of zero or more is taken as the device's level. A negative value
                    // means the message carries no level.
                    stallLevel = message.getLevel();
                    stallText.setText(stallLevel + "");
                } else if (message.getTemperature() != -100) {
                    temperature = message.getTemperature();
                    // At 40 °C and above, the warning icon is shown. Readings of 40 and 41 show
                    // the normal-temperature tip, exactly 42 shows the high-temperature tip, and
                    // above 42 no toast is shown.
                    if (message.getTemperature() >= 40) {
                        tempIcon.setImageResource(R.drawable.dhl_temperature_warning);
                        tempText.setText(message.getTemperature() + "℃");
                        if (message.getTemperature() >= 42) {
                            if (message.getTemperature() == 42) {
                                ToastHelper.show(getActivity(), getString(R.string.high_temperature_tip));
                            }
                        } else {
                            ToastHelper.show(getActivity(), getString(R.string.normal_temperature_tip));
                        }
                    } else {
                        tempIcon.setImageResource(R.drawable.dhl_temperature_nor);
                        tempText.setText(message.getTemperature() + "℃");
                    }
                    // Temperature history is recorded only while heating is running.
                    if (running) {
                        addTemperaturePoint();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onScanRequested() {
        Log.i("bletest", "---dialog---scan-------");
        // ConnectHelper's dialog asks for a new scan through this callback.
        BleManager.getInstance(getActivity().getApplicationContext()).startScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair reloads the timer from the stored remaining time,
        // through the resume branch of onSetupTimer.
        if (requestCode == 16 && resultCode == 17) {
            onSetupTimer(1);
        }
    }

    @Override
    public void onSendVersion(Context context) {
        // The context passed with the version callback is forwarded to the base class's
        // onAttachBase.
        onAttachBase(context);
    }
}
