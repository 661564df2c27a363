/*
 * Drives a Bluetooth-connected treatment device from one work screen. It scans for and connects to
 * the device, sends project, flow and vacuum setting frames, starts and stops a session, and
 * records how those settings change over the session. A WorkController created in initViews runs
 * the order countdown and the operation timer. It calls back into setFirst with the remaining
 * order time and into setSecond with the elapsed tick, and those callbacks build a
 * DjmOperationRecord from the three point lists and hand it to RecordUploader to create, update or
 * sync. UI listeners change flowLevel, project and vacuum and append points, so initOrderTime must
 * create the lists before any control change or tick reaches them.
 */
package com.dj.djmshare.ui.k23.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import device.command2.CommandCodes;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwHeartImage;
import com.dj.djmshare.ui.k23.widget.DjmK23MultilineGroup;
import com.dj.djmshare.ui.k23.widget.DjmMainK23CircleSeekBar;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import controller.WorkController;
import app.callback.WorkCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the controller callback, the radio, multiline and checkbox listeners, the renew
 * listener and the timeout-dialog listener itself. Every event from the screen, the device and the
 * timers therefore lands on this one instance and shares its fields.
 */
public class DjmK23WorkFragment extends BaseDjmFragment implements WorkCallback,
        RadioGroup.OnCheckedChangeListener, DjmK23MultilineGroup.MultilineCheckedListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, RenewManager.OnVerifiedListener,
        TimeoutDialog.TimeoutConnectListener {
    /**
     * Created in initViews. getElapsedTime, onDisconnect, onPause and onResume null-check it
     * because they can run before it exists.
     */
    private WorkController workController;
    private TextView returnTv;
    private TextView orderTimeTv;
    private ImageView waterIv;
    private RadioGroup projectGroup;
    private DjmK23MultilineGroup multilineGroup;
    private CheckBox startCb;
    private DjmMainK23CircleSeekBar vacuumSb;
    private TextView vacuumTv;
    private DjmCwwHeartImage heartImage;
    private CheckBox handle01Cb;
    private CheckBox handle02Cb;

    /* 操作记录 */
    private DjmOperationRecord record = null;
    /** 流量 */
    public ArrayList<Points> flowPoints = null;
    /** 真空度 */
    public ArrayList<Points> vacuumPoints = null;
    /** 项目 */
    public ArrayList<Points> projectPoints = null;

    /**
     * Flow step 1 to 4, chosen in onGroupChecked. It stays 0 until a flow button is picked, and it
     * is the y value of every flow point.
     */
    private int flowLevel;
    /**
     * Last vacuum set on the seek bar. It starts at 10 to match the initial vacuumCommand below,
     * and onProgressFinished raises recorded values under 10 back to 10.
     */
    private int vacuum = 10;
    /**
     * Set to 1 by the disinfect button and 0 by the nurse button. Because the initial 0 equals the
     * nurse value, picking nurse first adds no project point.
     */
    private int project = 0;
    /**
     * Set on every connect and cleared by the next start. While it is set, the start sequence
     * sends flow before project.
     */
    private boolean justConnected;
    /**
     * Null until a project is picked. The start checkbox refuses to start while it is null, and
     * onConnected resends it after each connect.
     */
    private byte[] projectCommand;
    /**
     * Null until a flow button is picked. As with projectCommand, start refuses to run without it,
     * and onConnected replays it.
     */
    private byte[] flowCommand;
    /**
     * Built in lazyLoad. The null checks elsewhere cover events that arrive before the first lazy
     * load.
     */
    private BleClient bleClient;
    /**
     * A single worker thread, so frames queued by writeHexCommand go out one at a time in the
     * order they were queued. It is shut down in onDestroy.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Starts as the frame for level 10 and is replaced when the seek bar is released. The start
     * and reconnect sequences therefore always send the last chosen vacuum.
     */
    private byte[] vacuumCommand = app.command.CommandCodes.buildCommand(10);


    /**
     * Used by setEnabled when the water state is false. The animation drawable only plays once
     * start is called on it after it is attached.
     */
    private void showWaterAnim() {
        AnimationDrawable animationdrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.djm_main_k23_work_water_anim);
        waterIv.setImageDrawable(animationdrawable);
        animationdrawable.start();
    }

    /**
     * Used by setEnabled when the water state is true. It replaces any running water animation
     * with the static bottle image.
     */
    private void showBottleNormal() {
        Drawable drawable = getResources().getDrawable(R.drawable.djm_main_k23_bottle_normal);
        waterIv.setImageDrawable(drawable);
    }

    /**
     * Runs on the executor thread for each queued frame. The 80 ms sleep before every write spaces
     * back-to-back frames at least that far apart, and synchronized serializes any other caller.
     * An interrupt only cuts the pause short. A null client skips the write, and a failed write is
     * printed and dropped so the next queued frame still goes out.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeDelayed(final byte[] buffer) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(buffer);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a point (operation time, flowLevel), so the list reads as a step chart. Nothing is
     * added before operation time reaches 1. If the list holds more than one point and both the
     * last y differs from flowLevel and the last x differs from now, a copy of the last y is added
     * at now first, keeping the line flat until the change. Example: with (1,2),(30,2) and the
     * level changed to 3 at time 45, the list gains (45,2) and then (45,3).
     */
    private void addFlowPoint() {
        if(workController.getOperationTime()>=1) {
            // With only the tick-1 start point present, no hold point is added, so the first
            // change after the start joins the start point directly to the new value.
            if(flowPoints.size()>1) {
                if ((int) flowPoints.get(flowPoints.size() - 1).getY() != flowLevel && (int) flowPoints.get(flowPoints.size() - 1).getX() != workController.getOperationTime()) {
                    Points point3 = new Points();
                    point3.setX(workController.getOperationTime());
                    point3.setY(flowPoints.get(flowPoints.size() - 1).getY());
                    flowPoints.add(point3);
                }
            }
            Points point = new Points();
            point.setX(workController.getOperationTime());
            point.setY(flowLevel);
            flowPoints.add(point);
        }
    }

    /**
     * Same step-chart rule as addFlowPoint, with project as the y value. It is called from the
     * project radio listener and from the periodic and final record updates.
     */
    private void addProjectPoint() {
        if(workController.getOperationTime()>=1) {
            if(projectPoints.size()>1) {
                if ((int) projectPoints.get(projectPoints.size() - 1).getY() != project && (int) projectPoints.get(projectPoints.size() - 1).getX() != workController.getOperationTime()) {
                    Points point3 = new Points();
                    point3.setX(workController.getOperationTime());
                    point3.setY(projectPoints.get(projectPoints.size() - 1).getY());
                    projectPoints.add(point3);
                }
            }
            Points point1 = new Points();
            point1.setX(workController.getOperationTime());
            point1.setY(project);
            projectPoints.add(point1);

        }
    }

    /**
     * Same step-chart rule as addFlowPoint, with vacuum as the y value. It is called when the seek
     * bar is released on a new value and when a record is updated or closed.
     */
    private void addVacuumPoint() {
        if(workController.getOperationTime()>=1) {
            if(vacuumPoints.size()>1) {
                if ((int) vacuumPoints.get(vacuumPoints.size() - 1).getY() != vacuum && (int) vacuumPoints.get(vacuumPoints.size() - 1).getX() != workController.getOperationTime()) {
                    Points point3 = new Points();
                    point3.setX(workController.getOperationTime());
                    point3.setY(vacuumPoints.get(vacuumPoints.size() - 1).getY());
                    vacuumPoints.add(point3);
                }
            }
            Points point2 = new Points();
            point2.setX(workController.getOperationTime());
            point2.setY(vacuum);
            vacuumPoints.add(point2);
        }
    }

    /**
     * Returns 0 before initViews has created the controller. onClick treats 0 as nothing to lose
     * and leaves without the exit dialog.
     */
    public int getElapsedTime() {
        return workController != null ? workController.getElapsedTime() : 0;
    }

    /**
     * Unchecks both handle boxes, then queues the two frames their listeners send when unchecked.
     * Unchecking an already unchecked box fires no listener, so these direct writes make the
     * device start with both handles off either way. If the client has not been built by the time
     * the executor runs them, writeDelayed skips them.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        handle01Cb.setChecked(false);
        handle02Cb.setChecked(false);
        writeHexCommand("55 AA 07 00 0C 31 02 38 01 00 00 FD");
        writeHexCommand("55 AA 07 00 0C 31 02 38 02 00 F0 FD");

    }

    @Override
    public void initViews() {
        // The controller takes this fragment as its WorkCallback, so its countdown and tick
        // reports arrive at setFirst and setSecond.
        workController = new WorkController(this);
        projectGroup.setOnCheckedChangeListener(this);
        multilineGroup.setOnMultilineGroupCheckedChangeListener(this);
        startCb.setOnCheckedChangeListener(this);
        returnTv.setOnClickListener(this);
        // RenewManager reports through onVerified(Context), which runs checkValidation. The
        // timeout dialog's connect action reaches onConnect2, which scans again.
        RenewManager.getInstance().setListener(this);
        TimeoutDialog.setOnConnectListener(this);
        // Each handle box sends one fixed frame when checked and another when unchecked. The
        // frames are queued through writeHexCommand, so they are paced and kept in order.
        handle01Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    writeHexCommand("55 AA 07 00 0C 31 02 38 01 01 C0 3C");
                }else {
                    writeHexCommand("55 AA 07 00 0C 31 02 38 01 00 00 FD");
                }
            }
        });
        handle02Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    writeHexCommand("55 AA 07 00 0C 31 02 38 02 01 30 3C");
                }else {
                    writeHexCommand("55 AA 07 00 0C 31 02 38 02 00 F0 FD");

                }
            }
        });
    }

    /**
     * Looks up every view from the root view. These lookups must have run before initViews and
     * initListeners use the fields, or those calls hit null views.
     */
    @Override
    public void initData() {
        super.initData();
        handle01Cb = (CheckBox) getRootView().findViewById(R.id.djm_main_k23_handle_01);
        handle02Cb = (CheckBox) getRootView().findViewById(R.id.djm_main_k23_handle_02);
        returnTv = (TextView) getRootView().findViewById(R.id.djm_main_k23_return_tv);
        orderTimeTv = (TextView) getRootView().findViewById(R.id.djm_main_k23_orderTime_tv);
        waterIv = (ImageView) getRootView().findViewById(R.id.djm_main_k23_work_water_iv);
        projectGroup = (RadioGroup) getRootView().findViewById(R.id.djm_main_k23_work_project_group);
        multilineGroup = (DjmK23MultilineGroup) getRootView().findViewById(R.id.djm_main_k23_multiline_group);
        startCb = (CheckBox) getRootView().findViewById(R.id.djm_main_k23_work_start_cb);
        vacuumSb = (DjmMainK23CircleSeekBar) getRootView().findViewById(R.id.djm_main_k23_vacuum_sb);
        vacuumTv = (TextView) getRootView().findViewById(R.id.djm_main_k23_vacuum_tv);
        heartImage = (DjmCwwHeartImage) getRootView().findViewById(R.id.djm_main_k23_hImage);
    }

    /**
     * 去掉空格后按十六进制写入设备（在同一后台线程中按调用顺序延时写入）
     */
    public void writeHexCommand(final String string) {
        // The hex string is converted inside the task, so the caller never blocks on the
        // conversion or the 80 ms pause. After onDestroy has shut the executor down, execute
        // throws RejectedExecutionException, which the catch prints and drops.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are removed first, so callers can write frames with readable byte
                    // separators.
                    String trim = string.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", trim);

                    byte[] bb = HexUtils.hexToBytes(trim);
                    writeDelayed(bb);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the BleClient, wires its connection callbacks and the vacuum seek bar, then starts
     * scanning. Scanning comes last, so no connect callback can arrive before the listener is set.
     * The client looks for the name stored as device_code and also for the second name K23.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void lazyLoad() {
        // A fresh record for each lazy load. setSecond, setFirst and onStop all write into this
        // one object, so its identity fields from tick 1 carry into every later update.
        record = new DjmOperationRecord();
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K23");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // The MAC address is stored as device_id with its colons removed and upper-cased;
                // for example aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF. setSecond later copies
                // device_id into the record.
                String deviceAddress = bleClient.getDeviceAddress();
                String replace = deviceAddress.replace(":", "");
                String deviceId = replace.toUpperCase();
                LogUtil.infoDetail("设备id:", "设备id:" + deviceId);

                PrefsHelper.putString("device_id", deviceId);
                // The about and settings screens are notified through the handlers on their static
                // instances, and only when those instances exist.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                // Replays the last project, flow and vacuum frames so the device matches the
                // screen after a reconnect, then sends the three version queries. justConnected
                // makes the next start send flow before project.
                justConnected = true;
                bleClient.send(projectCommand);
                bleClient.send(flowCommand);
                bleClient.send(vacuumCommand);
                bleClient.send(CommandCodes.QUERY_SOFTWARE_VERSION);
                bleClient.send(CommandCodes.QUERY_MCU_VERSION);
                bleClient.send(CommandCodes.QUERY_SCREEN_VERSION);
                TimeoutDialog.dismissTimeoutDialog();
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                LocationReporter.startLocation(getActivity());
                // A failure in the employee and device check is printed and dropped, so the
                // connect handling above it stays done.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Clears the stored device identity, shop name and version, then tells the open
                // screens and shows the reconnect dialog. If a session is running, it stops the
                // heart animation and the controller directly before unchecking start. The
                // controller is then told about the disconnect whether or not a session was
                // running.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("device_shop_name", "");
                PrefsHelper.putString("software_version", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                TimeoutDialog.showTimeoutDialog(getActivity());
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnected));
                if (workController != null) {
                    if (startCb.isChecked()) {
                        heartImage.stopAnimation();
                        workController.stop();
                        startCb.setChecked(false);
                    }
                    workController.onDisconnected();
                }
            }

            @Override
            public void onResponse(final byte[] bytes) {
                // Responses are handled on the UI thread because the controller updates views. A
                // report arriving after the fragment is detached is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workController.handleResponse(bytes);
                    }
                });
            }

            @Override
            public void onScanOvertime() {

            }
        });

        // While dragging, only the label follows the progress. The vacuum frame is built and
        // written once, on release.
        vacuumSb.setOnSeekBarChangeListener(new DjmMainK23CircleSeekBar.CircleSeekBarListener() {

            @Override
            public void onProgressChanged(DjmMainK23CircleSeekBar k23CircleSeekBar, int i) {
                vacuumTv.setText("" + k23CircleSeekBar.getCurrentProgress());
            }

            @Override
            public void onProgressFinished(DjmMainK23CircleSeekBar k23CircleSeekBar, int i) {
                LogUtil.infoDetail("onChangedaaaa", "onActionUp====");
                vacuumTv.setText("" + k23CircleSeekBar.getCurrentProgress());
                // A point is recorded only when the released value differs from the stored vacuum.
                // Values under 10 are stored as 10; for example, releasing at 7 after 25 stores 10
                // and adds a point at 10.
                if (i != vacuum) {
                    vacuum = i;
                    if (vacuum < 10) {
                        vacuum = 10;
                    }
                    addVacuumPoint();
                }
                // The frame is saved so the start and reconnect sequences resend it. It is also
                // written at once, straight to the client rather than through the executor queue.
                vacuumCommand = app.command.CommandCodes.buildCommand(i);

                bleClient.writeData(app.command.CommandCodes.buildCommand(i));
            }
        });
        bleClient.startScan();
    }

    /**
     * Status 0 stores "900" as remaining_time and starts the order with 900. Any other status
     * restarts from the stored remaining_time string, and Integer.parseInt throws
     * NumberFormatException if that string is not a number.
     */
    @Override
    protected void onVerified(int verifyStatus) {
        super.onVerified(verifyStatus);
        if (verifyStatus == 0) {
            PrefsHelper.putString("remaining_time", "900");
            initOrderTime(900);
        } else {
            initOrderTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        }
    }

    /**
     * Starts a new order. Fresh, empty point lists replace the old ones, the controller gets the
     * remaining time, and the label shows it. The countdown is then set up and the operation time
     * reset. The add methods and setSecond use these lists without null checks, so this must run
     * before any control change or tick.
     */
    public void initOrderTime(final int time) {
        flowPoints = new ArrayList<Points>();
        vacuumPoints = new ArrayList<Points>();
        projectPoints = new ArrayList<Points>();
        workController.setRemainingTime(time);
        orderTimeTv.setText(TimeTextUtils.formatHms(time));
        workController.initCountdown();
        workController.resetOperationTime();
    }

    /**
     * Called by the controller with the remaining order time, and run on the UI thread because it
     * touches views. At zero or below, it stops a running session, closes the three point lists
     * into the record and syncs it, then resets the operation time and finishes the order. It
     * updates the label on every call.
     */
    @Override
    public void setFirst(final int remainingTime) {
        try {
            // If the fragment is detached, getActivity() is null. The NullPointerException lands
            // in the outer catch, so that report is skipped.
            getActivity().runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    if (remainingTime <= 0) {
                        // When time runs out mid-session, the stop frame is written directly
                        // before the start box is unchecked.
                        if (startCb.isChecked()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.lack_of_order_time));
                            bleClient.writeData(HexUtils.hexToBytes(CommandCodes.STOP_WORK));
                            heartImage.stopAnimation();
                            startCb.setChecked(false);
                        }
                        record.setCid(PrefsHelper.getString2("record_cid"));
                        record.setTime(String.valueOf(workController.getOperationTime()));
                        record.setLevel(String.valueOf("" + flowLevel));
                        record.setProject(String.valueOf("" + project));
                        record.setVacuo(String.valueOf("" + vacuum));
                        // Before a list is closed, a trailing point whose y equals both the
                        // current value and the point before it is dropped, so the closing point
                        // replaces it rather than adding a third flat point. Example: (1,2),(20,2)
                        // with flowLevel 2 at time 35 drops (20,2), and addFlowPoint then appends
                        // (35,2).
                        if (flowPoints.size() >= 2) {
                            if ((int) flowPoints.get(flowPoints.size() - 1).getY() == flowLevel && (int) flowPoints.get(flowPoints.size() - 2).getY() == flowLevel) {
                                flowPoints.remove(flowPoints.size() - 1);
                            }
                        }
                        addFlowPoint();
                        // The flow list is stored as JSON in mode, the vacuum list in location and
                        // the project list in program. The same mapping is used in setSecond and
                        // onStop.
                        record.setMode(new Gson().toJson(flowPoints));
                        if (vacuumPoints.size() >= 2) {
                            if ((int) vacuumPoints.get(vacuumPoints.size() - 1).getY() == vacuum && (int) vacuumPoints.get(vacuumPoints.size() - 2).getY() == vacuum) {
                                vacuumPoints.remove(vacuumPoints.size() - 1);
                            }
                        }
                        addVacuumPoint();
                        record.setLocation(new Gson().toJson(vacuumPoints));
                        if (projectPoints.size() >= 2) {
                            if ((int) projectPoints.get(projectPoints.size() - 1).getY() == project && (int) projectPoints.get(projectPoints.size() - 2).getY() == project) {
                                projectPoints.remove(projectPoints.size() - 1);
                            }
                        }
                        addProjectPoint();
                        record.setProgram(new Gson().toJson(projectPoints));
                        // Syncs the closed record before resetting the operation time, so the
                        // record keeps the final time set above.
                        RecordUploader.syncRecord(getContext(), record);
                        workController.resetOperationTime();
                        workController.finishOrder();
                    }
                    try {
                        orderTimeTv.setText(TimeTextUtils.formatHms(remainingTime));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Called with the operation tick. Tick 1 starts the record and uploads it as new. Every
     * multiple of 20 from 20 upward closes the point lists and updates the local copy. All other
     * ticks do nothing.
     */
    @Override
    public void setSecond(final int tick) {

        // A report that arrives after the fragment is detached is dropped here.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {

                // The first tick seeds each list with a start point at x 1 and fills the record's
                // identity fields from preferences. A missing operator name or number is stored as
                // "0".
                if (tick == 1) {
                    LogUtil.infoDetail("returnOperatorTime", "returnOperatorTime保存开始点");
                    Points point1 = new Points();
                    point1.setX(tick);
                    point1.setY(flowLevel);
                    flowPoints.add(point1);

                    Points point2 = new Points();
                    point2.setX(tick);
                    point2.setY(vacuum);
                    vacuumPoints.add(point2);

                    Points point3 = new Points();
                    point3.setX(tick);
                    point3.setY(project);
                    projectPoints.add(point3);

                    String empName = PrefsHelper.getString2("djm_emp_name");
                    String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
                    if (TextUtils.isEmpty(empName)) {
                        empName = "0";
                    }
                    if (TextUtils.isEmpty(uniquenumber)) {
                        uniquenumber = "0";
                    }
                    record.setCustomerID(PrefsHelper.getString2("client_id"));
                    record.setOrdernumber(PrefsHelper.getString2("verification"));
                    record.setOptionname(empName);
                    record.setOpid(uniquenumber);
                    record.setClientname(PrefsHelper.getString2("client_name"));
                    record.setShopid(PrefsHelper.getString2("shopid"));
                    record.setNumber(PrefsHelper.getString2("consumable_number"));
                    record.setTime(String.valueOf(tick));
                    record.setDate(String.valueOf(System.currentTimeMillis()));
                    record.setLevel(String.valueOf("" + flowLevel));
                    record.setProject(String.valueOf("" + project));
                    record.setVacuo(String.valueOf("" + vacuum));
                    // In this first upload, mode and location hold only the single start point as
                    // JSON, while program holds the whole project list.
                    record.setMode(new Gson().toJson(point1));
                    record.setLocation(new Gson().toJson(point2));
                    record.setProgram(new Gson().toJson(projectPoints));
                    record.setDeviceid(PrefsHelper.getString2("device_id"));
                    record.setDevicecode(PrefsHelper.getString2("device_code"));
                    RecordUploader.uploadNewRecord(getContext(), record);
                    return;
                }
                // The guard below stops tick 0, the only multiple of 20 under 20. Example: tick 40
                // trims each list, appends a point at the current operation time and saves
                // locally, while tick 41 does nothing.
                if (tick % 20 == 0) {
                    if (tick < 20) {
                        return;
                    }
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        record.setCid(PrefsHelper.getString2("record_cid"));
                    }
                    record.setTime(String.valueOf(tick));
                    record.setLevel(String.valueOf("" + flowLevel));
                    record.setProject(String.valueOf("" + project));
                    record.setVacuo(String.valueOf("" + vacuum));
                    if (flowPoints.size() >= 2) {
                        if ((int) flowPoints.get(flowPoints.size() - 1).getY() == flowLevel && (int) flowPoints.get(flowPoints.size() - 2).getY() == flowLevel) {
                            flowPoints.remove(flowPoints.size() - 1);
                        }
                    }
                    addFlowPoint();
                    record.setMode(new Gson().toJson(flowPoints));
                    if (vacuumPoints.size() >= 2) {
                        if ((int) vacuumPoints.get(vacuumPoints.size() - 1).getY() == vacuum && (int) vacuumPoints.get(vacuumPoints.size() - 2).getY() == vacuum) {
                            vacuumPoints.remove(vacuumPoints.size() - 1);
                        }
                    }
                    addVacuumPoint();
                    record.setLocation(new Gson().toJson(vacuumPoints));
                    if (projectPoints.size() >= 2) {
                        if ((int) projectPoints.get(projectPoints.size() - 1).getY() == project && (int) projectPoints.get(projectPoints.size() - 2).getY() == project) {
                            projectPoints.remove(projectPoints.size() - 1);
                        }
                    }
                    addProjectPoint();
                    record.setProgram(new Gson().toJson(projectPoints));
                    RecordUploader.updateLocalRecord(getContext(), record);
                }
            }
        });
    }

    /**
     * Each flow button stores its frame so start and reconnect can resend it, and writes it at
     * once if the client exists. A flow point is added only when the level actually changes, so
     * reselecting the same level resends the frame but records nothing. The branch is chosen from
     * the group's checked id rather than the checkedId argument.
     */
    @Override // com.dj.djmshare.ui.k23.widget.DjmK23MultilineGroup.MultilineCheckedListener
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onGroupChecked(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.djm_main_k23_flow1_btn:
                LogUtil.infoDetail("流量", "流量1");
                flowCommand = HexUtils.hexToBytes(CommandCodes.FLOW_1);
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 1) {
                    flowLevel = 1;
                    addFlowPoint();
                    return;
                }

                return;
            case R.id.djm_main_k23_flow2_btn:
                LogUtil.infoDetail("流量", "流量2");
                flowCommand = HexUtils.hexToBytes(CommandCodes.FLOW_2);
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 2) {
                    flowLevel = 2;
                    addFlowPoint();
                    return;
                }
                return;
            case R.id.djm_main_k23_flow3_btn:
                LogUtil.infoDetail("流量", "流量3");
                flowCommand = HexUtils.hexToBytes(CommandCodes.FLOW_3);
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 3) {
                    flowLevel = 3;
                    addFlowPoint();
                    return;
                }
                return;
            case R.id.djm_main_k23_flow4_btn:
                LogUtil.infoDetail("流量", "流量4");
                flowCommand = HexUtils.hexToBytes(CommandCodes.FLOW_4);
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 4) {
                    flowLevel = 4;
                    addFlowPoint();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * A true water state shows the normal bottle. A false state stops a running session (heart
     * animation, controller, then the start box) and plays the water animation.
     */
    @Override // app.callback.WorkCallback
    public void setEnabled(boolean waterState) {
        if (waterState) {
            showBottleNormal();
            return;
        }
        if (startCb.isChecked()) {
            heartImage.stopAnimation();
            workController.stop();
            startCb.setChecked(false);
        }
        showWaterAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair routes into onVerified(1), the branch that resumes
        // from the stored remaining_time instead of resetting to 900.
        if (requestCode == 16) {
            if (resultCode == 17) {
                onVerified(1);
            }
        }
    }

    /**
     * Disinfect sets project to 1 and nurse sets it to 0. Like the flow buttons, each choice
     * stores and writes its frame and records a point only on a real change.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getCheckedRadioButtonId()) {

            case R.id.djm_main_k23_work_disinfect_btn:
                projectCommand = HexUtils.hexToBytes(CommandCodes.PROJECT_DISINFECT);
                if (bleClient != null) {
                    bleClient.writeData(projectCommand);
                }
                if (project != 1) {
                    project = 1;
                    addProjectPoint();
                    return;
                }
                return;
            case R.id.djm_main_k23_work_nurse_btn:
                projectCommand = HexUtils.hexToBytes(CommandCodes.PROJECT_NURSE);
                if (bleClient != null) {
                    bleClient.writeData(projectCommand);
                }
                if (project != 0) {
                    project = 0;
                    addProjectPoint();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Guards the start box. Every guard except the null-client check unchecks the box and returns.
     * The checks run in this order: Bluetooth enabled (otherwise a scan starts), connected
     * (otherwise a toast while scanning or the reconnect dialog), the verification flag,
     * controller authorization, a project chosen, a flow chosen, and the controller not busy. A
     * guard's uncheck re-enters this method with false, fails the same guard and returns, so
     * stopWork runs only when every check passes.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (bleClient == null) {
            return;
        } else if (!bleClient.isEnable()) {
            bleClient.startScan();
            compoundButton.setChecked(false);
            return;
        } else if (!bleClient.isConnected()) {
            if (bleClient.isScanning()) {
                ToastUtils.showToast(getActivity(), getString(R.string.connecting));
            } else {
                TimeoutDialog.showTimeoutDialog(getActivity());
            }
            compoundButton.setChecked(false);
            return;
        }
        if (!DeviceConfig.verificationPassed) {
            initLibrary(getActivity());
            compoundButton.setChecked(false);
            return;
        }
        if (!workController.isAuthorized()) {
            initLibrary(getActivity());
            compoundButton.setChecked(false);
            return;
        }
        if (projectCommand == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.please_select_project));
            compoundButton.setChecked(false);
            return;
        }
        if (flowCommand == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.please_select_flow));
            compoundButton.setChecked(false);
            return;
        }
        if (workController.isBusy()) {
            compoundButton.setChecked(false);
            return;
        }
        // On start, the start frame goes first and the vacuum frame second. Project and flow
        // follow in the order chosen below, and then the animation and the controller start.
        if (isChecked) {
            // Clearing justConnected here limits the flow-first order to the first start after
            // each connect.
            if (justConnected) {
                justConnected = false;
                // 连接后首次启动，先发流量再发项目
                bleClient.send(CommandCodes.START_WORK);
                bleClient.send(vacuumCommand);
                bleClient.send(flowCommand);
                bleClient.send(projectCommand);
            } else {
                bleClient.send(CommandCodes.START_WORK);
                bleClient.send(vacuumCommand);
                bleClient.send(projectCommand);
                bleClient.send(flowCommand);
            }
            heartImage.startAnimation();
            workController.start();
        } else {
            stopWork();
        }


    }

    /**
     * Does nothing before lazyLoad has built the client.
     */
    public void startScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Assumes lazyLoad has built bleClient. The stop frame is written directly, then the animation
     * and the controller stop. The start box is left as it is.
     */
    public void stopWork() {
        bleClient.writeData(HexUtils.hexToBytes(CommandCodes.STOP_WORK));
        heartImage.stopAnimation();
        workController.stop();
    }

    /**
     * If the controller reports elapsed time, return asks for confirmation through the exit
     * dialog. Otherwise the activity finishes at once.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.djm_main_k23_return_tv) {
            if (getElapsedTime() > 0) {
                ExitTipDialog.showExitTip(getActivity());
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_k23_work;
    }

    /**
     * shutdown lets frames already queued still run but rejects new ones. The client is then
     * closed, and a failure in either step is printed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            commandExecutor.shutdown();
            if (bleClient != null) {
                bleClient.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Closes the client before the view is torn down. onDestroy and a finishing onStop call close
     * again.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onDestroyView() {
        try {
            if (bleClient != null) {
                bleClient.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    /**
     * A running session is marked paused only while the client exists. onResume clears the flag
     * only if it is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (workController != null) {
            if (bleClient != null && workController.isRunning()) {
                workController.setPaused(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (workController != null) {
            if (bleClient != null && workController.isPaused()) {
                workController.setPaused(false);
            }
        }
    }

    /**
     * Acts only when the activity is finishing. It closes the client, releases the controller and
     * dismisses the reconnect dialog. If at least one second of operation was recorded, it closes
     * the three point lists and syncs the record as setFirst does at zero, except that trimming
     * here needs more than two points.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity().isFinishing()) {
            try {
                if (bleClient != null) {
                    bleClient.close();
                    // The controller is released only inside the client null check, so it stays
                    // unreleased if the client was never built.
                    workController.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TimeoutDialog.dismissTimeoutDialog();
            if (record != null) {
                if (workController.getOperationTime() >= 1) {
                    record.setCid(PrefsHelper.getString2("record_cid"));
                    record.setTime(String.valueOf(workController.getOperationTime()));
                    record.setLevel(String.valueOf("" + flowLevel));
                    record.setProject(String.valueOf("" + project));
                    record.setVacuo(String.valueOf("" + vacuum));
                    if (flowPoints.size() > 2) {
                        if (flowPoints.get(flowPoints.size() - 1).getY() == flowLevel && flowPoints.get(flowPoints.size() - 2).getY() == flowLevel) {
                            flowPoints.remove(flowPoints.size() - 1);
                        }
                    }
                    addFlowPoint();
                    record.setMode(new Gson().toJson(flowPoints));
                    if (vacuumPoints.size() > 2) {
                        if (vacuumPoints.get(vacuumPoints.size() - 1).getY() == vacuum && vacuumPoints.get(vacuumPoints.size() - 2).getY() == vacuum) {
                            vacuumPoints.remove(vacuumPoints.size() - 1);
                        }
                    }
                    addVacuumPoint();
                    record.setLocation(new Gson().toJson(vacuumPoints));
                    if (projectPoints.size() > 2) {
                        if (projectPoints.get(projectPoints.size() - 1).getY() == project && projectPoints.get(projectPoints.size() - 2).getY() == project) {
                            projectPoints.remove(projectPoints.size() - 1);
                        }
                    }
                    addProjectPoint();
                    record.setProgram(new Gson().toJson(projectPoints));
                    RecordUploader.syncRecord(getContext(), record);

                    // Logs the three point lists as uploaded, in the same JSON form stored in the
                    // record.
                    LogUtil.infoDetail("上传操作记录", "真空度:" + new Gson().toJson(vacuumPoints));
                    LogUtil.infoDetail("上传操作记录", "项目:" + new Gson().toJson(projectPoints));
                    LogUtil.infoDetail("上传操作记录", "流量:" + new Gson().toJson(flowPoints));
                }
            }
        }
    }

    /**
     * Reconnect action from the timeout dialog. It assumes lazyLoad has already built the client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context activity) {
        checkValidation(activity);
    }

}
