/*
 * Runs the main treatment screen for a Bluetooth device. It turns the user's choices of project,
 * flow, vacuum and energy into protocol commands, and starts and stops work through a checkbox. It
 * also keeps a running operation record. BleClient callbacks and WorkPresenter timer callbacks
 * come in on other threads and are moved to the UI thread. Their handlers all share the mode, the
 * level fields and four point lists. Each point list holds (operator second, value) key points,
 * which are saved locally every 20 seconds and synced when the order time runs out or the screen
 * finishes. setTotalTime must run before work starts, because it creates the point lists that
 * every append helper writes to.
 */
package com.dj.djmshare.ui.d1.fragment;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.d1.widget.DjmD1HeartImage;
import com.dj.djmshare.ui.d1.widget.DjmD1MultilineGroup;
import com.dj.djmshare.ui.d1.widget.DjmMainD1CircleSeekBar;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;
import app.protocol4.ProtocolCodes;
import app.core.DeviceConfig;
import presenter.WorkPresenter;
import listener.WorkListener;

import java.util.ArrayList;

/**=============================主工作界面=============================**/
public class DjmD1WorkFragment extends BaseDjmFragment
        implements WorkListener, RadioGroup.OnCheckedChangeListener,
        DjmD1MultilineGroup.OnMultilineCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, RenewManager.OnVerifiedListener,TimeoutDialog.TimeoutConnectListener {

    //---------------------

    private RadioButton rfButton;//射频

    private TextView returnText;// 返回键
    private TextView orderTimeText;// 剩余时间
    private ImageView waterImage;// 水袋
    private RadioGroup projectGroup;
    private DjmD1MultilineGroup multilineGroup;
    /**
     * Checked means work is running. Every path that starts or stops work goes through this box's
     * listener, including calls to setChecked made from elsewhere in this class.
     */
    private CheckBox startCheckBox;
    /**
     * Sets the vacuum level. It can only be dragged in modes 1 and 2, because updateModeButtons
     * turns scrolling off in every other mode.
     */
    private DjmMainD1CircleSeekBar vacuumSeekBar;
    private TextView vacuumText;
    /**
     * Beats only while mode 1 or 2 is working. It is started on checkbox start and stopped on
     * every stop path for those modes.
     */
    private DjmD1HeartImage heartImage;

    //流量增减加
    private ImageButton flowAddButton;
    private ImageButton flowSubButton;
    private TextView flowValueText;
    private ImageButton energySubButton;
    private ImageButton energyAddButton;
    private TextView energyValueText;
    private RelativeLayout flowLayout;
    private RelativeLayout rfLayout;
    private RelativeLayout vacuumLayout;
    private RelativeLayout rfIconLayout;
    //---------------------
    private DjmOperationRecord operationRecord;

    /**
     * Created in initData and closed on destroy and finish. Most handlers null-check it, but
     * onClick and stopWorking call it directly.
     */
    private BleClient bleClient;// 蓝牙
    /**
     * Owns the order countdown, the operator seconds and the verification state. It is created in
     * initListener, and the BLE and timer callbacks dereference it.
     */
    private WorkPresenter workPresenter;
    /**
     * Flow curve: x is the operator second and y is flowLevel. This list and the three below stay
     * null until setTotalTime creates them.
     */
    public ArrayList<Points> modePoints = null;//模式坐标集合
    /**
     * Vacuum curve: x is the operator second and y is vacuumLevel.
     */
    public ArrayList<Points> locationPoints = null;//位置坐标集合
    /**
     * Gets only the first-second point, with y set to programLevel.
     */
    public ArrayList<Points> extraPoints = null;//额外功能坐标集合
    /**
     * Temperature curve: x is the operator second and y is temperatureValue in degrees.
     */
    public ArrayList<Points> programPoints = null;//程序坐标集合,都是按照工作时间来标记的
    private LinearLayout waterLayout;
    /**
     * Flow level, kept in the range 1 to 4 by the add and subtract buttons. The default of 1
     * matches the default flowCommand below.
     */
    private int flowLevel = 1;
    /**
     * 0 until a project is chosen. onCheckedChanged(RadioGroup) sets 1 for nurse, 2 for disinfect
     * and 3 for RF, and most handlers branch on these values.
     */
    private int workMode;
    /**
     * Clamped to at least 10 when the seek bar is released. The default of 10 matches the default
     * vacuumCommand.
     */
    private int vacuumLevel = 10;//真空度
    /**
     * Written into the first extra point and into the record's project field.
     */
    private int programLevel = 0;//项目参数
    /**
     * RF energy level, kept in the range 0 to 10 by the energy buttons. It is sent only while work
     * is running.
     */
    public int energyLevel = 0;//能量级别

    /**
     * Stays null until a project button is chosen. Starting work is refused while it is null.
     */
    private byte[] projectCommand;// 项目命令
    /**
     * Last reported temperature. It starts at 25 so the first temperature point has a value before
     * the device reports one.
     */
    private float temperatureValue = 25;// 保存温度，方便后面写入记录
    /**
     * Replayed to the device on connect and on every start, so it always holds the last flow the
     * user picked.
     */
    private byte[] flowCommand = ProtocolCodes.flow1Command;// 流量：低（S1）
    /**
     * Replayed with the other stored commands on connect and start. It is rebuilt from the raw
     * seek-bar progress on each release.
     */
    private byte[] vacuumCommand = ProtocolCodes.buildVacuumCommand(10);// 真空度：10默认
    private TextView temperatureText;
    private ImageView temperatureIcon;

    /**
     * Set true by onConnected and cleared by the first start after that connection.
     */
    private boolean bleReady;// 连接后是否还未开始过工作

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_d1_work;
    }

    @Override
    public void initViewState() {
        super.initViewState();
        // Checking 0 matches no mode case, so the initial layout enables both the flow and energy
        // controls and locks the vacuum seek bar.
        updateModeButtons(0);//初始不选中射频
    }

    @Override
    public void initListener() {
        // Created here so that the timer, response and state callbacks have a presenter to report
        // through.
        workPresenter = new WorkPresenter(this);
        projectGroup.setOnCheckedChangeListener(this);
        multilineGroup.setOnMultilineGroupCheckedChangeListener(this);
        startCheckBox.setOnCheckedChangeListener(this);
        returnText.setOnClickListener(this);
        // Registers this fragment with the shared RenewManager, so that onVerified runs here after
        // a verification.
        RenewManager.getInstance().setListener(this);
        // 连接蓝牙超时，重设监听器
        TimeoutDialog.setOnConnectListener(this);
        //增减能量和流量按钮 点击监听
        flowAddButton.setOnClickListener(this);
        flowSubButton.setOnClickListener(this);
        energySubButton.setOnClickListener(this);
        energyAddButton.setOnClickListener(this);
    }

    /**
     * Looks up every widget from the root view. Later handlers use these fields without null
     * checks, so they depend on this lookup having run.
     */
    @Override
    public void initView() {
        super.initView();
        returnText = (TextView) getRootView().findViewById(R.id.djm_main_cww_return_tv);
        orderTimeText = (TextView) getRootView().findViewById(R.id.djm_main_cww_orderTime_tv);
        waterImage = (ImageView) getRootView().findViewById(R.id.djm_main_d1_work_water_iv);
        projectGroup = (RadioGroup) getRootView().findViewById(R.id.djm_main_cww_work_project_group);
        multilineGroup = (DjmD1MultilineGroup) getRootView().findViewById(R.id.djm_main_cww_multiline_group);
        startCheckBox = (CheckBox) getRootView().findViewById(R.id.djm_main_d1_work_start_cb);
        vacuumSeekBar = (DjmMainD1CircleSeekBar) getRootView().findViewById(R.id.djm_main_cww_vacuum_sb);
        vacuumText = (TextView) getRootView().findViewById(R.id.djm_main_cww_vacuum_tv);
        heartImage = (DjmD1HeartImage) getRootView().findViewById(R.id.djm_main_cww_hImage);
        waterLayout = (LinearLayout) getRootView().findViewById(R.id.lay_main_d1_work_water);
        flowSubButton = (ImageButton) getRootView().findViewById(R.id.djm_d1_operation_iv_flow_sub);
        flowAddButton = (ImageButton) getRootView().findViewById(R.id.djm_d1_operation_iv_flow_add);
        flowValueText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_flow_current_value);
        energySubButton = (ImageButton) getRootView().findViewById(R.id.djm_d1_operation_iv_energy_sub);
        energyAddButton = (ImageButton) getRootView().findViewById(R.id.djm_d1_operation_iv_energy_add);
        energyValueText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_energy_current_value);
        flowLayout = (RelativeLayout) getRootView().findViewById(R.id.layout_fragment_flow);
        rfLayout = (RelativeLayout) getRootView().findViewById(R.id.layout_fragment_rf);
        vacuumLayout = (RelativeLayout) getRootView().findViewById(R.id.layout_fragment_d1_vacuum);
        rfIconLayout = (RelativeLayout) getRootView().findViewById(R.id.layout_fragment_d1_rf_icon);
        temperatureText = (TextView) getRootView().findViewById(R.id.djm_d1_operation_tv_temperature);
        temperatureIcon = (ImageView) getRootView().findViewById(R.id.djm_d1_operation_iv_temperature);
        rfButton = (RadioButton) getRootView().findViewById(R.id.djm_main_d1_work_rf_btn);

    }

    /**
     * Builds the BLE client with the stored device code as its target name and wires up the
     * connection and seek-bar callbacks. The scan is started last, after both listeners are set,
     * so no connection event can arrive before a listener is in place.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initData() {
        operationRecord = new DjmOperationRecord();
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onScanOvertime() {
            }
            @Override
            public void onConnected() {
                // 蓝牙设备ID
                String device_id = bleClient.getDeviceAddress().replace(":", "").toUpperCase();
                // The device address has its colons removed and its letters upper-cased before it
                // is stored as device_id, which later goes into each record.
                LogUtil.infoDetail("设备id:","设备id:"+device_id);
                PrefsHelper.putString("device_id", device_id);
                // Tells the About and Settings screens, if they are alive, that a device is now
                // connected. Each screen gets its own message code.
                if (DjmAboutActivity.instance!=null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                if (DjmSetFragment.instance!=null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                // Marks the connection as fresh, so the next start is treated as the first one on
                // this link.
                bleReady = true;
                // Replays the stored project, flow and vacuum commands, followed by the three init
                // commands, so the device matches the settings chosen before or between
                // connections.
                bleClient.send(projectCommand);
                bleClient.send(flowCommand);
                bleClient.send(vacuumCommand);
                bleClient.send(ProtocolCodes.firstInitCommand);
                bleClient.send(ProtocolCodes.secondInitCommand);
                bleClient.send(ProtocolCodes.thirdInitCommand);
                // 关闭正在连接的弹窗
                TimeoutDialog.dismissTimeoutDialog();
                // Confirms the connection and starts location reporting. Any exception from the
                // employee and device check is only logged.
                ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_connection_success));
                LocationReporter.startLocation(getActivity());
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onResponse(final byte[] data) {
                // Responses come in on the BLE thread. They are dropped if the fragment has no
                // activity; otherwise they are parsed on the UI thread, because the presenter
                // callbacks touch views.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {// 在UI线程
                    @Override
                    public void run() {
                        // 处理数据
                        workPresenter.handleResponse(data);
                    }
                });
            }
            @Override
            public void onDisconnect() {
                // 所有蓝牙设备相关的信息都需要清除
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("device_shop_name", "");
                PrefsHelper.putString("software_version", "");
                // Tells the About and Settings screens about the disconnect, then shows the
                // reconnect dialog.
                if (DjmAboutActivity.instance!=null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                if (DjmSetFragment.instance!=null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                // 重连蓝牙(弹窗)
                TimeoutDialog.showTimeoutDialog(getActivity());
                ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_disconnected));
                // The presenter check covers a disconnect that arrives before initListener has
                // created it.
                if (workPresenter != null) {
                    //工作中断
                    if (workMode == 2 || workMode == 1) {
                        // In modes 1 and 2, a running session is stopped locally: the heartbeat
                        // stops, the timer stops and the box is unchecked. handleDisconnect then
                        // runs even if the session was idle.
                        if (startCheckBox.isChecked()) {
                            heartImage.stopBeat();
                            workPresenter.stopWork();
                            startCheckBox.setChecked(false);
                        }
                        workPresenter.handleDisconnect();
                    }
                    else if (workMode == 3) {
                        // RF mode has no heartbeat or handleDisconnect step; it only stops the
                        // timer and unchecks the box.
                        if (startCheckBox.isChecked()) {
                            workPresenter.stopWork();
                            startCheckBox.setChecked(false);
                        }
                    }
                }
            }
        });
        // 监听拉动的真空度
        vacuumSeekBar.setOnSeekBarChangeListener(new DjmMainD1CircleSeekBar.OnCircleSeekBarChangeListener() {
            // Commits the vacuum level when the finger lifts. A point is added only if the
            // progress changed. vacuumLevel is raised to at least 10, while the command is built
            // from the raw progress.
            @Override
            public void onStopTrackingTouch(DjmMainD1CircleSeekBar circleSeekBar ,int progress) {
                LogUtil.infoDetail("onChangedaaaa","onActionUp====");
                vacuumText.setText(circleSeekBar.getCurrentProgress()+"");
                if (progress != vacuumLevel){
                    vacuumLevel = progress;
                    if(vacuumLevel<10){
                        vacuumLevel=10;
                    }
                    appendVacuumPoint();
                }
                // The stored command is rebuilt and written even when the progress is unchanged,
                // so every release re-sends the current vacuum.
                vacuumCommand = ProtocolCodes.buildVacuumCommand(progress);
                bleClient.writeData(ProtocolCodes.buildVacuumCommand(progress));
            }

            // Only the label follows the drag. No command is sent until the touch stops.
            @Override
            public void onProgressChanged(DjmMainD1CircleSeekBar circleSeekBar, int progress) {
                vacuumText.setText(circleSeekBar.getCurrentProgress()+"");
            }
        });
        // 蓝牙init，开启扫描
        bleClient.startScan();
    }

    /**
     * Returns the remaining order time, or 0 if no presenter exists yet. onClick uses it to decide
     * between the exit tip and a plain finish.
     */
    public int getTimerValue() {
        if (workPresenter != null) {
            return  workPresenter.getRemainingTime();
        }
        return 0;
    }

    // 输入剩余时间，开始工作
    @Override
    protected void handleOrderTime(final int value) {
        super.handleOrderTime(value);
        // A value of 0 resets the stored remaining time to 900 seconds and starts from that.
        if (value==0){
            PrefsHelper.putString("remaining_time", "900");
            setTotalTime(900);
        }else {
            // Any non-zero value reloads the stored remaining_time. The stored string must be a
            // decimal integer, or Integer.parseInt throws.
            setTotalTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request and result pair reloads the stored order time through the non-zero branch
        // of handleOrderTime.
        if (requestCode == 16 && resultCode == 17) {
            handleOrderTime(1);
        }
    }


    /**
     * Starts a new order. It replaces all four point lists with empty ones, so earlier curves are
     * dropped. It then sets and shows the countdown, starts the order timer and saves the time.
     */
    public void setTotalTime(final int total) {
        //模式坐标集合
        modePoints  = new ArrayList<>();
        //位置坐标集合
        locationPoints  = new ArrayList<>();
        //额外功能坐标集合
        extraPoints = new ArrayList<>();
        //程序坐标集合,都是按照工作时间来标记的
        programPoints = new ArrayList<>();
        // The total must be set before the timer starts, so that the first tick counts down from
        // the new value.
        workPresenter.setRemainingTime(total);
        orderTimeText.setText(TimeTextUtils.formatHms(total));
        workPresenter.startOrderTimer();// 订单计时
        workPresenter.saveTime();
    }

    /**
     * Runs for each countdown tick. When the time reaches zero, it stops any running work and
     * closes the record with final curve points before syncing it. If the fragment is detached,
     * getActivity() is null and the exception is caught, so that tick is dropped.
     */
    @Override
    public void onRemainingTimeChanged(final int remainingTime){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Zero or below means the order time is used up. A running session is stopped
                    // before the record is finalised.
                    if (remainingTime <= 0) {
                        if (startCheckBox.isChecked()) {
                            ToastUtils.showToast(getActivity(),getString(R.string.lack_of_order_time));
                            stopWorking();
                            startCheckBox.setChecked(false);
                        }
                        // The record's project field is filled with the temperature here, while
                        // the 20-second update and onStop use programLevel.
                        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                        operationRecord.setTime(String.valueOf(workPresenter.getOperatorTime()));
                        operationRecord.setLevel(String.valueOf(flowLevel+""));
                        operationRecord.setProject(String.valueOf(temperatureValue+""));
                        operationRecord.setVacuo(String.valueOf(vacuumLevel+""));
                        // 只保留曲线的关键点，最新的两个点相同时去掉最后一个
                        if (modePoints.size() >= 2 && (int) modePoints.get(modePoints.size() - 1).getY() == flowLevel && (int) modePoints.get(modePoints.size() - 2).getY() == flowLevel) {
                            modePoints.remove(modePoints.size() - 1);
                        }
                        // Example: flow points (1,2),(20,2) at flowLevel 2. The removal leaves
                        // (1,2), and appendFlowPoint then adds (the current operator second, 2),
                        // so a flat stretch keeps only its two ends.
                        appendFlowPoint();
                        operationRecord.setMode(new Gson().toJson(modePoints));
                        if (locationPoints.size() >= 2 && (int) locationPoints.get(locationPoints.size() - 1).getY() == vacuumLevel && (int) locationPoints.get(locationPoints.size() - 2).getY() == vacuumLevel) {
                            locationPoints.remove(locationPoints.size() - 1);
                        }
                        appendVacuumPoint();
                        operationRecord.setLocation(new Gson().toJson(locationPoints));
                        if (programPoints.size() >= 2 && (int) programPoints.get(programPoints.size() - 1).getY() == temperatureValue && (int) programPoints.get(programPoints.size() - 2).getY() == temperatureValue) {
                            programPoints.remove(programPoints.size() - 1);
                        }
                        appendTemperaturePoint();
                        operationRecord.setProgram(new Gson().toJson(programPoints));
                        // 上传操作记录
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        // 下面是常规操作
                        workPresenter.saveTime();// 储存时间到本地
                        workPresenter.stopOrderTimer();// 关闭订单计时
                    }
                    try {
                        orderTimeText.setText(TimeTextUtils.formatHms(remainingTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Runs for each operator second. Second 1 seeds every curve and uploads a new record. Every
     * later multiple of 20 trims and extends the curves and updates the local copy.
     */
    @Override
    public void onOperatorTimeReturn(final int time) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                // The first second sets the start point of each curve from the current levels.
                // These lists must already exist from setTotalTime.
                if (time == 1) {// 第一秒保存开始点
                    LogUtil.infoDetail("returnOperatorTime","returnOperatorTime保存开始点");
                    Points   modePoint   = new Points();
                    modePoint.setX(time);
                    modePoint.setY(flowLevel);
                    modePoints.add(modePoint);

                    Points   locationPoint   = new Points();
                    locationPoint.setX(time);
                    locationPoint.setY(vacuumLevel);
                    locationPoints.add(locationPoint);

                    Points   extraPoint   = new Points();
                    extraPoint.setX(time);
                    extraPoint.setY(programLevel);
                    extraPoints.add(extraPoint);

                    Points   programPoint   = new Points();
                    programPoint.setX(time);
                    programPoint.setY(temperatureValue);
                    programPoints.add(programPoint);

                    // An empty employee name or unique number is replaced by "0" before being
                    // stored in the record.
                    String   username = PrefsHelper.getString2("djm_emp_name");
                    String   opid = PrefsHelper.getString2("djm_uniquenumber");
                    if (TextUtils.isEmpty(username)) {
                        username = "0";
                    }
                    if (TextUtils.isEmpty(opid)) {
                        opid = "0";
                    }
                    // Fills the record's customer, order, shop and device fields from preferences
                    // once, at the start. Later updates only change time, levels and curves.
                    operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                    operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                    operationRecord.setOptionname(username);
                    operationRecord.setOpid(opid);
                    operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                    operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                    operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                    operationRecord.setTime(String.valueOf(time));
                    operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                    operationRecord.setLevel(String.valueOf(flowLevel+""));
                    operationRecord.setProject(String.valueOf(programLevel+""));
                    operationRecord.setVacuo(String.valueOf(vacuumLevel+""));
                    // At this point each curve field holds only the single start point as a JSON
                    // object, not a list.
                    operationRecord.setMode(new Gson().toJson(modePoint));
                    operationRecord.setLocation(new Gson().toJson(locationPoint));
                    operationRecord.setProgram(new Gson().toJson(programPoint));
                    operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                    operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                    // 上传订单记录
                    RecordUploader.uploadNewRecord(getContext(), operationRecord);
                }
                // 每20s更新，以防丢失
                if (time % 20 == 0) {
                    // Because time is a multiple of 20, this only skips second 0. The return
                    // leaves the Runnable only.
                    if (time < 20) {
                        return;
                    }
                    // Reloads the record id, which is stored under record_cid, before the local
                    // update.
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                    }
                    operationRecord.setTime(String.valueOf(time));
                    operationRecord.setLevel(String.valueOf(flowLevel+""));
                    operationRecord.setProject(String.valueOf(programLevel+""));
                    operationRecord.setVacuo(String.valueOf(vacuumLevel+""));
                    // 因为只保留曲线的关键点进行存储和上传，所以每次只需要判断保留最新的两个点
                    if (modePoints.size() >= 2 && (int) modePoints.get(modePoints.size() - 1).getY() == flowLevel && (int) modePoints.get(modePoints.size() - 2).getY() == flowLevel) {
                        // 保留最新的两个点
                        modePoints.remove(modePoints.size() - 1);
                    }
                    // 对最后一个点进行保存
                    appendFlowPoint();
                    // Example at second 40 with flow points (1,1),(20,1) and flowLevel 1: the trim
                    // leaves (1,1), and the append adds (40,1), so the JSON holds two points.
                    operationRecord.setMode(new Gson().toJson(modePoints));
                    // 因为只保留曲线的关键点进行存储和上传，所以每次只需要判断保留最新的两个点
                    if (locationPoints.size() >= 2 && (int) locationPoints.get(locationPoints.size() - 1).getY() == vacuumLevel && (int) locationPoints.get(locationPoints.size() - 2).getY() == vacuumLevel) {
                        // 保留最新的两个点
                        locationPoints.remove(locationPoints.size() - 1);
                    }
                    // 对最后一个点进行保存
                    appendVacuumPoint();
                    operationRecord.setLocation(new Gson().toJson(locationPoints));
                    // 因为只保留曲线的关键点进行存储和上传，所以每次只需要判断保留最新的两个点
                    if (programPoints.size() >= 2 && (int) programPoints.get(programPoints.size() - 1).getY() == temperatureValue && (int) programPoints.get(programPoints.size() - 2).getY() == temperatureValue) {
                        // 保留最新的两个点
                        programPoints.remove(programPoints.size() - 1);
                    }
                    // 对最后一个点进行保存
                    appendTemperaturePoint();
                    operationRecord.setProgram(new Gson().toJson(programPoints));
                    // 更新记录
                    RecordUploader.updateLocalRecord(getContext(), operationRecord);
                }
            }
        });
    }

    /**
     * Restarts the BLE scan if the client exists; otherwise it does nothing.
     */
    public void startBleScan() {
        if (bleClient!=null){
            bleClient.startScan();
        }
    }
    /**
     * Runs after a verification succeeds and passes the context on to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * The connection-timeout dialog asks for another try, which restarts the BLE scan.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Switches the project. Leaving RF while it runs, or leaving nurse or disinfect for RF while
     * those run, is refused, and the previous button is checked again. That group.check call runs
     * this listener again for the restored button.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.infoDetail("test","---------i----"+checkedId);
        switch (group.getCheckedRadioButtonId()) {
            // 冲洗
            case R.id.djm_main_d1_work_disinfect_btn:
                // While RF work is running, checking disinfect is reverted to the RF button.
                if (workMode == 3 && startCheckBox.isChecked()) {
                    group.check(R.id.djm_main_d1_work_rf_btn);
                    // 正在工作，请先停止工作
                    ToastUtils.showToast(getActivity(),getString(R.string.stop_tip));
                    return;
                }
                    // Disinfect is written to the device at once when the client exists, then the
                    // controls switch to the flow and vacuum layout.
                    projectCommand = ProtocolCodes.disinfectCommand;
                    workMode = 2;
                    if (bleClient != null) {
                        bleClient.writeData(projectCommand);
                    }
                    updateModeButtons(2);
                break;
            case R.id.djm_main_d1_work_nurse_btn:
                if (workMode == 3 && startCheckBox.isChecked()) {
                    group.check(R.id.djm_main_d1_work_rf_btn);
                    // 正在工作，请先停止工作
                    ToastUtils.showToast(getActivity(),getString(R.string.stop_tip));
                    return;
                }
                    // 护理
                    workMode = 1;
                    projectCommand = ProtocolCodes.nurseCommand;
                    if (bleClient != null) {
                        bleClient.writeData(projectCommand);
                    }
                    updateModeButtons(1);
                break;
            case R.id.djm_main_d1_work_rf_btn://射频
                // Work in mode 1 or 2 reverts the group to the running project's button. Mode 0
                // and RF fall through to select RF.
                if (workMode == 1 && startCheckBox.isChecked()) {
                    group.check(R.id.djm_main_d1_work_nurse_btn);
                    ToastUtils.showToast(getActivity(), getString(R.string.stop_tip));
                    return;
                } else if (workMode == 2 && startCheckBox.isChecked()) {
                    group.check(R.id.djm_main_d1_work_disinfect_btn);
                    ToastUtils.showToast(getActivity(), getString(R.string.stop_tip));
                    return;
                }
                // RF only stores its command here. The command reaches the device on connect or on
                // start.
                projectCommand = ProtocolCodes.rfCommand;
                workMode = 3;
                updateModeButtons(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sets which controls are usable for a mode. 0 enables both flow and energy; 1 and 2 dim the
     * RF panel and enable the vacuum seek bar; 3 dims flow and vacuum and shows the RF icon. Any
     * other value changes nothing.
     */
    private void updateModeButtons(int checkId){
        if (checkId == 0) {//射频不点击
            rfLayout.setAlpha(1f);
            flowLayout.setAlpha(1f);
            vacuumLayout.setAlpha(1f);
            flowAddButton.setEnabled(true);
            flowSubButton.setEnabled(true);
            energySubButton.setEnabled(true);
            energyAddButton.setEnabled(true);
            waterLayout.setVisibility(View.VISIBLE);
            rfIconLayout.setVisibility(View.GONE);
            vacuumSeekBar.setIsScroll(false);
        }else if (checkId == 1 || checkId == 2) {
            // Nurse and disinfect use flow and vacuum, so the energy buttons are off and the seek
            // bar can be dragged.
            rfLayout.setAlpha(0.5f);
            flowLayout.setAlpha(1f);
            vacuumLayout.setAlpha(1f);
            flowAddButton.setEnabled(true);
            flowSubButton.setEnabled(true);
            energySubButton.setEnabled(false);
            energyAddButton.setEnabled(false);
            waterLayout.setVisibility(View.VISIBLE);
            rfIconLayout.setVisibility(View.GONE);
            vacuumSeekBar.setIsScroll(true);
        } else if (checkId == 3) {
            // RF uses only energy, so the flow buttons are off, the water area is hidden and the
            // seek bar is locked.
            rfLayout.setAlpha(1f);
            flowLayout.setAlpha(0.5f);
            vacuumLayout.setAlpha(0.5f);
            flowAddButton.setEnabled(false);
            flowSubButton.setEnabled(false);
            energySubButton.setEnabled(true);
            energyAddButton.setEnabled(true);
            waterLayout.setVisibility(View.GONE);
            rfIconLayout.setVisibility(View.VISIBLE);
            vacuumSeekBar.setIsScroll(false);
        }
    }

    /**
     * Maps the four flow radio buttons to flow commands. The command is written on every change,
     * but a curve point is added only when the level really changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCheckedChanged2(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
            // 流量1
            case R.id.djm_main_cww_flow1_btn:
                LogUtil.infoDetail("流量","流量1");
                flowCommand = ProtocolCodes.flow1Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                // Comparing before assigning prevents a second point when the same flow is chosen
                // again.
                if (flowLevel != 1) {
                    flowLevel = 1;
                    appendFlowPoint();
                }
                break;
            // 流量2
            case R.id.djm_main_cww_flow2_btn:
                LogUtil.infoDetail("流量","流量2");
                flowCommand = ProtocolCodes.flow2Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 2) {
                    flowLevel = 2;
                    appendFlowPoint();
                }
                break;
            // 流量3
            case R.id.djm_main_cww_flow3_btn:
                LogUtil.infoDetail("流量","流量3");
                flowCommand = ProtocolCodes.flow3Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 3) {
                    flowLevel = 3;
                    appendFlowPoint();
                }
                break;
            // 流量4
            case R.id.djm_main_cww_flow4_btn:
                LogUtil.infoDetail("流量","流量4");
                flowCommand = ProtocolCodes.flow4Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (flowLevel != 4) {
                    flowLevel = 4;
                    appendFlowPoint();
                }
                break;
            default:
                break;
        }
    }

    // 监听工作状态
    @Override
    public void onWorkStateChanged(final boolean bWorking) {
        // Device work-state reports only matter in modes 1 and 2. Working shows the still bottle.
        // Not working stops a running local session and plays the water animation.
        if (workMode == 2 || workMode == 1) {
            if (bWorking) {
                showBottleImage();
            } else {
                // 工作结束，关闭计时
                if (startCheckBox.isChecked()) {
                    // The device ended the work, so the heartbeat, timer and checkbox are brought
                    // back in line without sending a stop command.
                    heartImage.stopBeat();
                    workPresenter.stopWork();
                    startCheckBox.setChecked(false);
                }
                showWaterAnimation();
            }
        }
    }

    // 停止工作
    public void stopWorking() {
        // Sends the stop command for the current mode, then stops the timer. RF sends two stop
        // commands and has no heartbeat to stop. In mode 0, nothing is sent and the timer is not
        // stopped.
        if (workMode == 1 || workMode == 2) {
            bleClient.writeData(ProtocolCodes.stopCommand);
            heartImage.stopBeat();
            workPresenter.stopWork();
        } else if (workMode == 3) {
            bleClient.writeData(ProtocolCodes.rfStopCommand);
            bleClient.writeData(ProtocolCodes.rfStopExtraCommand);
            workPresenter.stopWork();
        }
    }

    /**
     * A warning report turns the temperature display red in any mode. The flag stays set until a
     * reading below 40 arrives in RF mode.
     */
    @Override
    public void onTemperatureWarning() {
        temperatureIcon.setImageResource(R.drawable.z1_temperature_warning);
        temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));
        temperatureWarning = true;
    }
    /**
     * Set by warnings and by readings of 40 or more. Cleared by the first later RF reading below
     * 40.
     */
    private boolean temperatureWarning =false;// 温度过高警告标记
    /**
     * Temperatures are used only in RF mode. The int is treated as degrees: it is stored in
     * temperatureValue, shown with ℃ and turns red at 40 or above.
     */
    @Override
    public void onTemperatureChanged(final int bWorking) {
        if (workMode == 3) {
            temperatureValue = (float) bWorking;
            String temperature=bWorking+"℃";
            temperatureText.setText(temperature);
            if(bWorking>=40){
                temperatureIcon.setImageResource(R.drawable.z1_temperature_warning);
                temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));
                temperatureWarning = true;
            }else  {
                temperatureIcon.setImageResource(R.drawable.z1_temperature_nor);
                temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
            }
            // Curve points are collected only while RF work is running, so readings taken while
            // idle change the display only.
            if (startCheckBox.isChecked()) {// 如果正在工作，则收集温度数据
                appendTemperaturePoint();
            }
            // Example: a warning at 42 sets the flag, and a later reading of 38 clears it and
            // restores the normal icon and colour.
            if(temperatureWarning&&bWorking<40){
                temperatureWarning =false;
                temperatureIcon.setImageResource(R.drawable.z1_temperature_nor);
                temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
            }
        }
    }

    /**
     * Shows the still bottle image while the device reports that it is working.
     */
    private void showBottleImage() {
        // 这里是ImageView直接加载图片的方式
        final Drawable drawable = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        // 给ImageView加载Drawable对象
        waterImage.setImageDrawable(drawable);
    }

    /**
     * Shows the frame animation from the drawable resource. The cast assumes that resource is an
     * animation-list.
     */
    private void showWaterAnimation() {
        // 这里是ImageView直接加载图片的方式
        // 下面获取Drawable，作为中转
        final AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        waterImage.setImageDrawable(animationDrawable);
        // An AnimationDrawable does not play by itself after being set, so it is started
        // explicitly here.
        animationDrawable.start();
    }

    //发送流量级别
    private void sendFlowLevel(int flowLevel){
        // The button version of onCheckedChanged2: it writes the flow command for levels 1 to 4
        // and adds a point on change. Other values are ignored.
        switch (flowLevel){
            case 1:// 流量1
                flowCommand = ProtocolCodes.flow1Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (this.flowLevel != 1) {
                    this.flowLevel = 1;
                    appendFlowPoint();
                }
                break;
            case 2:// 流量2
                LogUtil.infoDetail("流量","流量2");
                flowCommand = ProtocolCodes.flow2Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (this.flowLevel != 2) {
                    this.flowLevel = 2;
                    appendFlowPoint();
                }
                break;
            case 3:// 流量3
                LogUtil.infoDetail("流量","流量3");
                flowCommand = ProtocolCodes.flow3Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (this.flowLevel != 3) {
                    this.flowLevel = 3;
                    appendFlowPoint();
                }
                break;
            case 4:// 流量4
                LogUtil.infoDetail("流量","流量4");
                flowCommand = ProtocolCodes.flow4Command;
                if (bleClient != null) {
                    bleClient.writeData(flowCommand);
                }
                if (this.flowLevel != 4) {
                    this.flowLevel = 4;
                    appendFlowPoint();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Sends the energy level only while work is running. It is also called on start, so a level
     * set while idle reaches the device then.
     */
    private void sendEnergyLevel(){
        if (startCheckBox.isChecked()){
            // The level is sent as two upper-case hex digits, for example 10 gives "A", which is
            // padded to "0A" and appended to the fixed command prefix.
            String hexCommand = Integer.toHexString(energyLevel).toUpperCase();
            if (hexCommand.length()==1){
                hexCommand = "0"+hexCommand;
            }
            bleClient.send(CommandBuilder.hexStringToBytes("06 00 11 31 02 05"+hexCommand));
        }
    }

    /**
     * Shows the current flowLevel. Any exception while setting the text is only logged.
     */
    private void refreshFlowText(){
        String flooString = flowLevel+"";
        try {
            flowValueText.setText(flooString);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the current energyLevel, with the same logging-only handling as the flow text.
     */
    private void refreshEnergyText(){
        String energyString = energyLevel+"";
        try {
            energyValueText.setText(energyString);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Handles the return button and the four stepper buttons. Each stepper acts only when
     * connected and in a matching mode; otherwise it shows a disconnected toast or does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.djm_main_cww_return_tv:// 退出工作界面
                // Time left on the order shows the exit tip instead of finishing, so the order is
                // not left silently.
                if (getTimerValue() > 0) {// 订单未结束
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();// 退出即可
                }
                break;
            case R.id.djm_d1_operation_iv_energy_add:// 增加能量
                if (bleClient.isConnected()){
                    // Energy steps only apply in RF mode. Example: at 10, adding gives 11, which
                    // is clamped back to 10.
                    if (workMode == 3){
                        energyLevel = energyLevel + 1;
                        if(energyLevel>10) energyLevel = 10;
                        refreshEnergyText();
                        sendEnergyLevel();
                    }
                }else {
                    ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_disconnect));
                }
                break;
            case R.id.djm_d1_operation_iv_energy_sub:// 减少能量
                if (bleClient.isConnected()){
                    if (workMode == 3){
                        energyLevel = energyLevel - 1;
                        // Subtracting at 0 gives -1, which is clamped back to 0.
                        if(energyLevel<=0) energyLevel = 0;
                        refreshEnergyText();
                        sendEnergyLevel();
                    }
                }else {
                    ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_disconnect));
                }
                break;
            case R.id.djm_d1_operation_iv_flow_add:// 增加流量
                if (bleClient.isConnected()){
                    if (workMode == 1 || workMode == 2){
                        int newFlowLevel = flowLevel + 1;
                        // Flow steps only apply in modes 1 and 2. Example: at 4, adding tries 5
                        // and is clamped to 4, so the command is re-sent but no new point is
                        // added.
                        if(newFlowLevel>4) newFlowLevel = 4;
                        sendFlowLevel(newFlowLevel);
                        refreshFlowText();
                    }
                }else {
                    ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_disconnect));
                }
                break;
            case R.id.djm_d1_operation_iv_flow_sub:// 减少流量
                if (bleClient.isConnected()){
                    if (workMode == 1 || workMode == 2){
                        int newFlowLevel = flowLevel - 1;
                        // At 1, subtracting tries 0 and is clamped back to 1.
                        if(newFlowLevel<=0) newFlowLevel = 1;
                        sendFlowLevel(newFlowLevel);
                        refreshFlowText();
                    }
                }else {
                    ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_disconnect));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the BLE link when the fragment is destroyed. Any exception from close is only logged.
     */
    @Override
    public void onDestroy() {
        try {
            if (bleClient != null) {
                bleClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Also closes the BLE link when the view is torn down. Any exception from close is only
     * logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroyView() {
        try {
            if (bleClient != null) {
                bleClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Marks a running presenter as paused while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(workPresenter!=null && bleClient!=null && workPresenter.isRunning()){
            workPresenter.setPaused(true);
        }

    }

    /**
     * Lifts the pause set in onPause when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(workPresenter!=null && bleClient!=null && workPresenter.isPaused()){
            workPresenter.setPaused(false);
        }
    }

    /**
     * Only when the activity is finishing: it closes BLE, releases the presenter and syncs the
     * record so far. A plain stop, such as switching apps, keeps the session going.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 界面结束时，保存并上传截至当前的记录
        if (getActivity().isFinishing()) {
            // The presenter is released only when the client exists, because both are set up in
            // the same startup sequence.
            try {
                if (bleClient != null) {
                    bleClient.close();
                    workPresenter.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 关闭正在连接的弹窗
            TimeoutDialog.dismissTimeoutDialog();
            // A record is synced only if at least one operator second has passed, which means the
            // first-second upload has already created it.
            if (operationRecord != null && workPresenter.getOperatorTime() >= 1) {// 确保上传的有效性
                operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                operationRecord.setTime(String.valueOf(workPresenter.getOperatorTime()));
                operationRecord.setLevel(String.valueOf(flowLevel+""));
                operationRecord.setProject(String.valueOf(programLevel+""));
                // The trim here needs more than two points, so a two-point curve such as
                // (1,2),(30,2) is kept, and (now,2) is appended as a third point.
                operationRecord.setVacuo(String.valueOf(vacuumLevel+""));
                // 因为只保留曲线的关键点进行存储和上传，所以每次只需要判断保留最新的两个点
                if (modePoints.size() > 2 && modePoints.get(modePoints.size() - 1).getY() == flowLevel && modePoints.get(modePoints.size() - 2).getY() == flowLevel) {
                    // 保留最新的两个点
                    modePoints.remove(modePoints.size() - 1);
                }
                // 对最后一个点进行保存
                appendFlowPoint();
                operationRecord.setMode(new Gson().toJson(modePoints));

                // 因为只保留曲线的关键点进行存储和上传，所以每次只需要判断保留最新的两个点
                if (locationPoints.size() > 2 && locationPoints.get(locationPoints.size() - 1).getY() == vacuumLevel && locationPoints.get(locationPoints.size() - 2).getY() == vacuumLevel) {
                    // 保留最新的两个点
                    locationPoints.remove(locationPoints.size() - 1);
                }
                // 对最后一个点进行保存
                appendVacuumPoint();
                operationRecord.setLocation(new Gson().toJson(locationPoints));
                // 因为只保留曲线的关键点进行存储和上传，所以每次只需要判断保留最新的两个点
                if (programPoints.size() > 2 && programPoints.get(programPoints.size() - 1).getY() == temperatureValue && programPoints.get(programPoints.size() - 2).getY() == temperatureValue) {
                    // 保留最新的两个点
                    programPoints.remove(programPoints.size() - 1);
                }
                // 对最后一个点进行保存
                appendTemperaturePoint();
                operationRecord.setProgram(new Gson().toJson(programPoints));
                // 上传记录
                RecordUploader.syncRecord(getContext(), operationRecord);
                LogUtil.infoDetail("上传操作记录","真空度:"+new Gson().toJson(locationPoints));
                LogUtil.infoDetail("上传操作记录","温度:"+new Gson().toJson(programPoints));
                LogUtil.infoDetail("上传操作记录","流量:"+new Gson().toJson(modePoints));
            }
        }
    }

    //流量坐标保存
    private void appendFlowPoint() {
        // Adds flow points only after the operator timer has reached second 1. A change adds a
        // carry point first. Example: (1,1),(40,1) changing to 2 at second 55 gives (55,1),(55,2),
        // which draws a step.
        Points   point;
        // At operator second 0 nothing is added, so changes before work starts come from the
        // first-second seed instead.
        if (workPresenter.getOperatorTime() >= 1) {
            // 数值改变时，先把上一个值延续到当前时间
            if (modePoints.size() > 1 && (int) modePoints.get(modePoints.size() - 1).getY() != flowLevel && (int) modePoints.get(modePoints.size() - 1).getX() != workPresenter.getOperatorTime()) {
                // The carry point needs at least two points and a different time. With only the
                // seed (1,1), a change at second 30 adds just (30,2).
                point = new Points();
                point.setX(workPresenter.getOperatorTime());
                point.setY(modePoints.get(modePoints.size() - 1).getY());
                modePoints.add(point);
            }
            // 记录当前点
            point = new Points();
            // The current level is always added, even if it equals the last point. The callers'
            // trims remove such repeats.
            point.setX(workPresenter.getOperatorTime());
            point.setY(flowLevel);
            modePoints.add(point);
        }
    }
    //真空度坐标保存
    private void appendVacuumPoint() {
        // Works the same way as appendFlowPoint, but for vacuumLevel and locationPoints.
        Points   point;
        if (workPresenter.getOperatorTime() >= 1) {
            // 数值改变时，先把上一个值延续到当前时间
            if (locationPoints.size() > 1 && (int) locationPoints.get(locationPoints.size() - 1).getY() != vacuumLevel && (int) locationPoints.get(locationPoints.size() - 1).getX() != workPresenter.getOperatorTime()) {
                point = new Points();
                point.setX(workPresenter.getOperatorTime());
                point.setY(locationPoints.get(locationPoints.size() - 1).getY());
                locationPoints.add(point);
            }
            // 记录当前点
            point = new Points();
            point.setX(workPresenter.getOperatorTime());
            point.setY(vacuumLevel);
            locationPoints.add(point);
        }
    }
    //温度坐标保存
    private void appendTemperaturePoint() {
        // The temperature version of the same step logic. Its gate reads the remaining order time,
        // while its x values are operator seconds.
        Points   point;
        if (workPresenter.getRemainingTime() >= 1) {
            // 数值改变时，先把上一个值延续到当前时间
            if (programPoints.size() > 1 && (int) programPoints.get(programPoints.size() - 1).getY() != temperatureValue && (int) programPoints.get(programPoints.size() - 1).getX() != workPresenter.getOperatorTime()) {
                point = new Points();
                point.setX(workPresenter.getOperatorTime());
                point.setY(programPoints.get(programPoints.size() - 1).getY());
                programPoints.add(point);
            }
            // 记录当前点
            point = new Points();
            point.setX(workPresenter.getOperatorTime());
            point.setY(temperatureValue);
            programPoints.add(point);
        }
    }


    /**
     * Start and stop gate. Each failed check unchecks the box and returns: Bluetooth off, not
     * connected, verification not passed, no project, or a mode 1 or 2 session without flow. An
     * empty order time is checked last. Only a box that passes every check starts or stops work.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change that arrives before initData has created the client is ignored.
        if(bleClient == null){
            return;
        }
        // With Bluetooth off, a scan is started and the start is refused.
        if (!bleClient.isEnable()){
            bleClient.startScan();
            buttonView.setChecked(false);
            return;
        }
        // While scanning, only a "connecting" toast is shown. Otherwise the reconnect dialog opens
        // so the user can retry.
        if (!bleClient.isConnected()) {
            if (bleClient.isScanning()){
                ToastUtils.showToast(getActivity(), getString(R.string.connecting));
            }else {
                TimeoutDialog.showTimeoutDialog(getActivity());
            }
            buttonView.setChecked(false);
            return;
        }
        // Both the global verification flag and the presenter's flag must be true. Either one
        // failing runs initLibrary instead of starting.
        if (!DeviceConfig.verificationPassed) {
            initLibrary(getActivity());
            buttonView.setChecked(false);
            return;
        }
        if (!workPresenter.isVerified()) {
            initLibrary(getActivity());
            buttonView.setChecked(false);
            return;
        }
        // 判断模式
        if (projectCommand == null) {
            // A project must be chosen first, because projectCommand is what the device is told to
            // run.
            ToastUtils.showToast(getActivity(), getString(R.string.please_select_project));
            buttonView.setChecked(false);
            return;
        }
        // Nurse and disinfect also need a flow command. RF does not use one.
        if (workMode == 1 || workMode == 2) {// 需要先选择流量
            if (flowCommand == null) {
                ToastUtils.showToast(getActivity(), getString(R.string.please_select_flow));
                buttonView.setChecked(false);
                return;
            }
        }
        // 判断订单如果是0分钟的话，不可以开启
        if (workPresenter.isOrderTimeEmpty()) {
            // An order time of zero cannot start work. The box is simply unchecked, with no
            // message.
            buttonView.setChecked(false);
            return;
        }
        if (isChecked) {
            // Both branches send the same commands. The first start after a connection also clears
            // bleReady. Modes 1 and 2 send start, vacuum, flow and project and start the
            // heartbeat; RF sends its command and the current energy.
            if (bleReady) {// 连接后第一次开始工作
                bleReady = false;
                if (workMode == 2 || workMode == 1) {
                    bleClient.send(ProtocolCodes.startCommand);
                    bleClient.send(vacuumCommand);
                    bleClient.send(flowCommand);
                    bleClient.send(projectCommand);
                    heartImage.startBeat();
                }else if (workMode == 3){
                    bleClient.send(ProtocolCodes.rfCommand);
                    sendEnergyLevel();
                }
            }else {
                if (workMode == 2 || workMode == 1) {
                    bleClient.send(ProtocolCodes.startCommand);
                    bleClient.send(vacuumCommand);
                    bleClient.send(flowCommand);
                    bleClient.send(projectCommand);
                    heartImage.startBeat();
                }else if (workMode == 3){
                    bleClient.send(ProtocolCodes.rfCommand);
                    sendEnergyLevel();
                }
            }
            // The presenter's work timer starts after the start commands are sent, for every mode
            // including 0.
            workPresenter.startWork();
        } else {
            // Unchecking runs the stop sequence for the current mode.
            stopWorking();
        }
    }
}
