/*
 * Runs one device's therapy session and maintenance cycle over Bluetooth LE. It keeps the
 * countdown, the record of level changes and the maintenance screens in step. A scheduler posts a
 * tick to the main-thread handler every second. The tick counts the paid session down and finishes
 * it at zero, and in the same way it counts maintenance down and switches the device's mode
 * halfway. Device commands are hex strings that sendCommand queues onto one worker thread, where
 * sendBytes spaces each write by 80 ms. Flow, vacuum and project changes are stored as time/level
 * points and serialized into the operation record at start, at stop and every 20 ticks. initData
 * must bind the views before initViews and initListeners use them, and onVerified starts each paid
 * session by posting NORMAL.
 */
package com.dj.djmshare.ui.x03.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import app.core.DeviceConfig;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bean.GetDeviceLaunchInfoData02;
import com.dj.djmshare.bean.GetSaveDeviceLaunchInfoData;
import com.dj.djmshare.bean.MachineLaunchString;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwHeartImage;
import com.dj.djmshare.ui.cww.widget.DjmCwwMultilineGroup;
import com.dj.djmshare.ui.k3plus.widget.DjmMainK3plusCircleSeekBar;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.x03.activity.DjmX03MainActivity;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.ui.tipdialog.ConfirmDialog;
import app.ui.tipdialog.ConfirmDialog2;

import protocol.ResponseParser;
import protocol.TherapyCommand;

import app.command.CommandCodes;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 物理机 工作页面
 */
public class  DjmX03PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Hex text of a packet that arrived split across notifications. onResponse puts it in front of
     * the next chunk and clears it once the joined packet has been parsed.
     */
    String pendingData = "";
    /**
     * Set in initData and cleared in onDestroy. The exit paths check it together with
     * remainingSeconds to choose between the exit tip and finishing the activity.
     */
    public static DjmX03PhyFragment instance = null;

    // 左侧
    private TextView returnText;// 返回
    // 中间
    private RadioGroup workProjectGroup;// 护理/消毒
    private RadioButton nurseButton;
    private RadioButton disinfectButton;// 消毒
    /**
     * Shown by NORMAL when consumable handling is on and hidden when the session completes. Its
     * empty click listener swallows taps so the controls underneath cannot be used while it is up.
     */
    private RelativeLayout coverLayout;// 蒙层，显示时页面不可点击
    private DjmCwwHeartImage heartImage;// 位图
    private DjmMainK3plusCircleSeekBar vacuumSeekBar;// 负压
    private TextView vacuumText;// 负压 数字
    private LinearLayout vacuumLayout;// 负压区域 可隐藏
    private DjmCwwMultilineGroup multilineGroup;
    private RadioButton flow1Button, flow2Button, flow3Button, flow4Button;
    private ImageView waterImage;// 水滴
    // 下边
    private TextView orderTimeText;// 显示 剩余时间
    private ImageButton startButton;// 开始按钮
    private ImageView deviceIcon;// 设备图标
    //保养相关
    private RelativeLayout maintenanceLayout;
    private RelativeLayout maintenanceClickLayout;
    private TextView maintenanceText;
    private ConstraintLayout maintenancePopupLayout;
    private RelativeLayout maintenanceEnterLayout;
    private RelativeLayout maintenanceStartLayout;
    private TextView maintenanceReturnText;
    private TextView maintenanceTotalTimeText; // 预计保养时间
    private TextView maintenancePopupText;
    //保养使用教程相关
    private ConstraintLayout tutorialLayout;
    private TextView tutorialReturnText;
    private WebView tutorialWebView;
    //保养进行中相关
    private ConstraintLayout maintenanceIngLayout;
    private TextView maintenanceIngReturnText;
    private ImageView maintenanceIngIcon;// 保养状态图标
    public BleClient bleClient;// 蓝牙连接
    private ImageView maintenanceStartIcon;// startIcon，start时用作开始保养按钮，变为ing状态时，用作取消保养按钮
    private TextView maintenanceTimeText; //保养当前时间
            private SeekBar maintenanceSeekBar;//保养 进度条
        private TextView maintenanceTipsText;
        private TextView maintenanceTipsText02;//保养中提示
    private TextView maintenanceOverText;
    // 数据
    public DjmOperationRecord operationRecord; // 操作记录
    /**
     * Each Points entry pairs x = elapsedSeconds with y = the level at that moment. These lists
     * stay null until initListeners or NORMAL creates them, so the add*Point methods must not run
     * before that.
     */
    public ArrayList<Points> levelPoints = null; //流量级别点集
    public ArrayList<Points> vacuoPoints = null; //负压级别点集
    public ArrayList<Points> projectPoints = null; //护理消毒点集

    /**
     * Grows only inside the tick while therapyRunning is true. NORMAL resets it, so every point
     * and record time is measured from the start of the current paid session.
     */
    public int elapsedSeconds = 0; //已用时间
    /**
     * Loaded from the "remaining_time" preference in NORMAL, or set to 1800 or 0 in initListeners.
     * It counts down once per tick while therapy runs, and any value above zero blocks maintenance
     * and makes the exit paths show the exit tip.
     */
    public int remainingSeconds;   //剩余时间
    private int flowLevel = 0;     //流量级别
    /**
     * Never lower than 10 after a seek-bar release, because the release handler raises any smaller
     * value to 10.
     */
    private int vacuoLevel = 10;   //负压级别
    private int projectType = 0;    //护理消毒
    /**
     * 是否选择工作任务
     */
    private boolean projectSelected = false;
    // 保养相关-1-弹窗相关
    private PopupWindow maintenancePopup = null; //弹窗
    private ConfirmDialog2 maintenanceDialog = null;
    private ConfirmDialog2.Builder maintenanceDialogBuilder = null;
    // 保养相关-2-使用教程相关
    private PopupWindow tutorialPopup = null;
    // 保养相关-3-进行中相关
    private PopupWindow maintenanceIngPopup = null;
    /**
     * Replaced by the server's duration when fetchDeviceLaunchInfo succeeds.
     * halfMaintenanceDuration is always recomputed from it at the same time; for example, 600
     * gives a half of 300 and 900 gives 450.
     */
    public int maintenanceDuration = 10 * 60;// 默认设备保养时间，600秒
    public int halfMaintenanceDuration = (int) (maintenanceDuration * 0.5); // 半个总时间
    /**
     * Counts down once per tick during maintenance. When it equals the full duration the tick
     * sends the disinfect mode, and when it equals the half duration it sends the nurse mode.
     */
    public int remainingMaintenanceTime = maintenanceDuration;
    public String tutorialUrl = "http://maintenance.example/?page=1";//教学链接，服务器提供
    /**
     * Inserted between two string resources by the VISIBLE message to build the maintenance-count
     * notice.
     */
    public String maintenanceCount = "10";//保养次数，服务器提供
    private boolean maintenanceRunning = false; //是否 保养中
    /**
     * Both flags come from the server response. A start attempt with no remaining time shows
     * "complete the maintenance first" only when both are true; otherwise it calls initLibrary.
     */
    private boolean maintenanceClean = false; //是否 保养清洁
    private boolean maintenanceLie = false; //是否 保养平躺

    //定时相关
    private int typeCounter = 0;
    private ScheduledExecutorService scheduler;
    /**
     * A single thread runs queued commands strictly in submission order, one after another.
     * onDestroy closes the BLE client through it and then shuts it down.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private boolean therapyRunning = false;    // 是否理疗中
    /**
     * 物理机使用的特殊逻辑---判断是否 处理耗材
     */
    private boolean consumableHandle = false;

    /**
     * These are the message "what" values the handler switches on. The public ones can be
     * referenced from other classes.
     */
    public static final int NORMAL = 393234;
    public static final int HEART_INPUT_DATA = 393217;// 开始理疗
    public static final int ACTION_UP = 393219;
    public static final int ACTION_DOWN = 393220;
    public static final int COUNTER_TIME = 1110;// 计时器
    public static final int CODE_VERIFIED = 393250;
    public static final int STOP_THERAPY = 2457;
    public static final int START_SCAN = 393235;

    //保养相关
    private static final int BACK_PRESSED = 393236; // 返回
    private static final int MAINTENANCE_BTN = 393225; //获取保养信息
    private static final int START_SAVE_MAINTENANCE = 393318; // 开始保养
    private static final int VISIBLE = 393224; // 显示保养提示
    private static final int GONE = 393223; // 隐藏保养提示
    private static final int RETURN = 393232;

    /**
     * Every message runs on the main looper. So the one-second tick, connection events and all
     * view changes here happen one at a time on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //定时器
                case COUNTER_TIME:
                    //是否开始理疗 且 剩下时间大于0
                    if (therapyRunning && remainingSeconds > 0) {
                        //每3秒播放声音
                        if (elapsedSeconds % 3 == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        elapsedSeconds++;
                        remainingSeconds--;
                        updateRecordTime();
                    }
                    // stopTherapy clears therapyRunning, so this completion block runs only once
                    // per session even though later ticks still find remainingSeconds at or below
                    // zero.
                    if (remainingSeconds <= 0 && therapyRunning) {
                        /**
                         * 1.停止
                         * 2.上传
                         * 3.获取保养信息
                         * 4.消耗品处理
                         * 5.隐藏蒙层
                         */
                        //1.停止
                        stopTherapy();
                        ToastUtils.showToast(getActivity(),getString(R.string.the_physical_therapy_has_been_completed));

                        //2.上传
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        //3.获取保养信息
                        fetchDeviceLaunchInfo();

                        //4.消耗品处理
                        if (consumableHandle) {
                            try {
                                //如果选中的不是护理按钮，取消项目选择
                                if (workProjectGroup.getCheckedRadioButtonId() != R.id.djm_main_x03_work_nurse_btn 
                                    && workProjectGroup.getCheckedRadioButtonId() != R.id.djm_main_x03_work_nurse_btn) {
                                    projectSelected = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared so the CONSUMABLE command is sent for only one session.
                            consumableHandle = false;
                        }

                        coverLayout.setVisibility(View.GONE);

                    }

                    //保养相关定时器
                    if(maintenanceRunning){
                        // At zero, this branch stops the device and switches the in-progress popup
                        // to its finished state. The null checks are needed because those views
                        // exist only after showMaintenanceIngPopup has inflated them.
                        if (remainingMaintenanceTime <= 0) {
                            maintenanceRunning = false;
                            sendCommand(TherapyCommand.STOP);
                            try {
                                if(maintenanceIngIcon != null){
                                    maintenanceIngIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    maintenanceIngIcon.setVisibility(View.VISIBLE);
                                }

                                if(maintenanceStartIcon != null){
                                    maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    maintenanceStartIcon.setVisibility(View.GONE);
                                }
                                if(maintenanceTipsText != null){
                                    maintenanceTipsText.setText(getString(R.string.maintained_tips));
                                }
                                if(maintenanceTipsText02 !=null){
                                    maintenanceTipsText02.setVisibility(View.GONE);
                                }
                                if(maintenanceOverText != null){
                                    maintenanceOverText.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The check runs before the decrement, so a 600-second run sees 600 on
                            // its first tick and sends disinfect plus flow 4. It sees 300 halfway
                            // and sends nurse plus flow 4, then stops after the tick that brings
                            // it to zero.
                            if (remainingMaintenanceTime == maintenanceDuration) {
                                sendCommand(TherapyCommand.DISINFECT);
                                sendCommand(TherapyCommand.FLOW_4);
                            } else if (remainingMaintenanceTime == halfMaintenanceDuration) {
                                sendCommand(TherapyCommand.NURSE);
                                sendCommand(TherapyCommand.FLOW_4);
                            }
                            remainingMaintenanceTime--;
                            updateMaintenanceProgress();
                        }
                    }
                    break;

                //开始理疗
                case HEART_INPUT_DATA:
                    if (!maintenanceRunning && !therapyRunning) {
                        startTherapy();
                    }
                    break;

                // Plays the alert sound and water animation, and ends a running session.
                // ACTION_DOWN puts the still bottle image back.
                case ACTION_UP:
                    //水滴动画
                    playWaterAnimation();
                    //理疗中则停止理疗
                    if (therapyRunning) {
                        stopTherapy();
                    }
                    break;

                case ACTION_DOWN:
                    //恢复初始图标
                    stopWaterAnimation();
                    break;

                case CODE_VERIFIED:
                    PrefsHelper.getString2("software_version");
                    break;

                case STOP_THERAPY:
                    stopTherapy();
                    break;

                // Posted when a new connection attempt is wanted. onConnect2 restarts the BLE
                // scan.
                case START_SCAN:
                    onConnect2();
                    break;

                //开始保养
                case START_SAVE_MAINTENANCE:
                    // Posted after the server has accepted the maintenance start. Resetting the
                    // countdown to the full duration makes the next tick send the disinfect mode.
                    if (!therapyRunning && !maintenanceRunning) {
                        remainingMaintenanceTime = maintenanceDuration;
                        updateMaintenanceProgress();
                        sendCommand(TherapyCommand.START);
                        maintenanceRunning = true;
                        // The popup must be shown before the icon and tip updates below, because
                        // showing it inflates and rebinds the view fields they change.
                        showMaintenanceIngPopup();
                        try {
                            if (maintenanceIngIcon != null) {
                                maintenanceIngIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                                maintenanceIngIcon.setVisibility(View.GONE);
                            }
                            if (maintenanceStartIcon != null) {
                                maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                                maintenanceStartIcon.setVisibility(View.VISIBLE);
                            }
                            if (maintenanceTipsText != null) {
                                maintenanceTipsText.setText(getString(R.string.Under_maintenance));
                            }
                            if (maintenanceTipsText02 != null) {
                                maintenanceTipsText02.setVisibility(View.VISIBLE);
                            }
                            if (maintenanceOverText != null) {
                                maintenanceOverText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                //断开连接
                case RETURN:
                    // Posted by onDisconnect. It ends any session, hides both maintenance widgets
                    // until the next server reply, and drops the maintenance flag so the tick
                    // stops counting it. Any open popup stays open.
                    stopTherapy();
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceText.setVisibility(View.GONE);
                    if(maintenanceRunning){
                        maintenanceRunning = false;
                        try {
                            if (maintenanceStartIcon!=null) {
                                maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                //返回键
                case BACK_PRESSED:
                    // Back closes the top layer first: the tutorial, then the in-progress popup
                    // after a confirmation, then the maintenance menu. Only when none of these is
                    // open does it leave the page, the same way the return button does.
                    try {
                        if(tutorialPopup != null){
                            // 关闭使用教学
                            tutorialPopup.isShowing();
                            tutorialPopup.dismiss();
                            tutorialPopup = null;
                        }else if(maintenanceIngPopup != null) {
                            // 关闭保养进行中
                            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                            final ConfirmDialog dialog = builder.create();
                            builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 取消保养
                                    maintenanceRunning = false;
                                    sendCommand(TherapyCommand.STOP);
                                    try {
                                        if(maintenanceIngIcon != null){
                                            maintenanceIngIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                            maintenanceIngIcon.setVisibility(View.VISIBLE);
                                        }
                                        if(maintenanceStartIcon != null){
                                            maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                            maintenanceStartIcon.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                    if (maintenanceIngPopup.isShowing()) {
                                        maintenanceIngPopup.dismiss();
                                        maintenanceIngPopup = null;
                                    }
                                }
                            });
                            dialog.show();
                        }else if(maintenancePopup != null){
                            maintenancePopup.isShowing();
                            maintenancePopup.dismiss();
                            maintenancePopup = null;
                        }else{
                            stopTherapy();
                            // While paid time remains, the exit tip is shown and the activity
                            // keeps running; otherwise the activity finishes.
                            if(instance != null && remainingSeconds > 0){
                                ExitTipDialog.showExitTip(getActivity());
                                return;
                            }
                            getActivity().finish();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                //显示保养次数提示
                case VISIBLE:
                    // Builds the notice from two resource strings around the server count, for
                    // example text_02 + "10" + text_03. The notice takes the place of the
                    // maintenance button.
                    String txt01 = getString(R.string.djm_x03_maintenance_text_02);
                    String txt02 = getString(R.string.djm_x03_maintenance_text_03);
                    String str_maintenanceText = txt01 + maintenanceCount + txt02;
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceText.setText(str_maintenanceText);
                    maintenanceText.setVisibility(View.VISIBLE);
                    break;
                //显示保养按钮区域
                case GONE:
                    // Despite the constant's name, this shows the maintenance button area and
                    // hides the count notice.
                    maintenanceLayout.setVisibility(View.VISIBLE);
                    maintenanceText.setVisibility(View.GONE);
                    break;
                //获取保养信息
                case MAINTENANCE_BTN:
                    fetchDeviceLaunchInfo();
                    break;
                case NORMAL:
                    // NORMAL begins a new paid session after verification. The "remaining_time"
                    // preference must hold a decimal integer, because Integer.parseInt throws on
                    // anything else.
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  "+PrefsHelper.getString2("remaining_time"));
                    //剩余时间
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                    // Marks the new session's record as not yet uploaded, so the first
                    // startTherapy fills it in and uploads it as a new record.
                    PrefsHelper.putString("record_isupload","false");//初始 记录未上传
                    try{
                        String device_code = PrefsHelper.getString2("device_code");
                        // Consumable handling is looked at only for the three listed device codes.
                        // Any other code leaves consumableHandle and the overlay as they were.
                        if ("K3Pro".equals(device_code) || "K3Pro-B".equals(device_code) || "X03-B".equals(device_code)) {
                            //获取是否需要消耗品处理
                            String consumableNumber_handle_type = PrefsHelper.getString2("consumable_number_handle");
                            if(TextUtils.isEmpty(consumableNumber_handle_type)){
                                consumableHandle = false;
                            }else if(consumableNumber_handle_type.equals("2")){
                                // Only the value "2" turns handling on. An empty value or any
                                // other value turns it off, and the overlay follows the flag.
                                consumableHandle = true;
                                projectSelected = true;//默认选择了护理消毒
                            }else{
                                consumableHandle = false;
                            }
                            coverLayout.setVisibility(consumableHandle? View.VISIBLE : View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // 重置计数
                    elapsedSeconds = 0;
                    // 重置记录
                    operationRecord = new DjmOperationRecord();
                    levelPoints = new ArrayList<>();
                    vacuoPoints = new ArrayList<>();
                    projectPoints = new ArrayList<>();
                    break;
            }
        }

    };
    /**
     * 流量点击---补充未添加标识position
     */
    private void addLevelPoint() {
        if (levelPoints.size() >= 1) {
            if (flowLevel == levelPoints.get(levelPoints.size() - 1).getY()) {
                if (elapsedSeconds == levelPoints.get(levelPoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (levelPoints.size() >= 1) {
                    Points points = new Points();
                    points.setX(elapsedSeconds);
                    points.setY(levelPoints.get(levelPoints.size() - 1).getY());
                    levelPoints.add(points);
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(flowLevel);
        levelPoints.add(points);
    }

    /**
     * 负压点击---补充未添加标识position
     */
    private void addVacuoPoint() {
        if (vacuoPoints.size() >= 1) {
            if (vacuoLevel == vacuoPoints.get(vacuoPoints.size() - 1).getY()) {
                if (elapsedSeconds == vacuoPoints.get(vacuoPoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (vacuoPoints.size() >= 1) {
                    Points points = new Points();
                    points.setX(elapsedSeconds);
                    points.setY(vacuoPoints.get(vacuoPoints.size() - 1).getY());
                    vacuoPoints.add(points);
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(vacuoLevel);
        vacuoPoints.add(points);
    }

    /**
     * 项目点击---补充未添加标识position
     */
    private void addProjectPoint() {
        if (projectPoints.size() >= 1) {
            if (projectType == projectPoints.get(projectPoints.size() - 1).getY()) {
                if (elapsedSeconds == projectPoints.get(projectPoints.size() - 1).getX()) {
                    return;
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(projectType);
        projectPoints.add(points);
    }

    // 维护弹窗
    private void showMaintenancePopup() {
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_main, null);
            // An already showing menu is dismissed first, so at most one menu popup exists and the
            // field refers to it.
            if (null != maintenancePopup && maintenancePopup.isShowing()) {
                maintenancePopup.dismiss();
                maintenancePopup = null;
            }
            maintenancePopup = new PopupWindow(getActivity());
            maintenancePopup.setContentView(view);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            maintenancePopup.setBackgroundDrawable(colorDrawable);

            maintenancePopupLayout = (ConstraintLayout) view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_outside);
            maintenanceEnterLayout = (RelativeLayout) view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_enter);
            maintenanceStartLayout = (RelativeLayout) view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_start);
            maintenanceReturnText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_return_tv);
            maintenancePopupText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_tv);
            maintenanceTotalTimeText = (TextView) view.findViewById(R.id.tv_maintenance_total_time);
            // Integer division gives whole minutes: 600 seconds shows 10, and 90 seconds shows 1.
            int minu = maintenanceDuration/60;
            String time1 = getString(R.string.djm_x03_maintenance_tips_Estimated_time);
            String time2 = getString(R.string.djm_x03_maintenance_tips_Estimated_time02);
            String timeText2 = time1 + String.valueOf(minu) + time2;
            maintenanceTotalTimeText.setText(timeText2);
            //点击蒙层后不关闭弹窗
            maintenancePopupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            maintenanceEnterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 使用教程
                    showTutorialPopup();
                }
            });
            // Opens the confirmation dialog and closes the menu. Maintenance itself starts only
            // after the confirmed server call succeeds.
            maintenanceStartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 开始保养---弹窗确认
                    showMaintenanceDialog();
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });

            maintenanceReturnText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 关闭弹窗
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            maintenancePopupText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 关闭弹窗
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });

            maintenancePopup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
            maintenancePopup.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
            maintenancePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保养中
    private void showMaintenanceIngPopup(){
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_ing, null);
            if (null != maintenanceIngPopup && maintenanceIngPopup.isShowing()) {
                maintenanceIngPopup.dismiss();
                maintenanceIngPopup = null;
            }
            maintenanceIngPopup = new PopupWindow(getActivity());
            maintenanceIngPopup.setContentView(view);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            maintenanceIngPopup.setBackgroundDrawable(colorDrawable);

            maintenanceIngLayout = (ConstraintLayout) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_main_outside);
            maintenanceIngReturnText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_return_tv);
            maintenanceIngIcon = (ImageView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_iv_icon);
            maintenanceStartIcon = (ImageView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_start_iv_icon);
            maintenanceTimeText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_time);
            maintenanceSeekBar = (SeekBar) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_sb_time);
            maintenanceTipsText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips);
            maintenanceTipsText02 = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips02);
            maintenanceOverText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_over);
            //进度条不可点击
            maintenanceSeekBar.setClickable(false);
            //点击蒙层不关闭弹窗
            maintenanceIngLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //弹窗--取消/退出
            maintenanceIngReturnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling needs a confirmation. Confirming stops the device, sets the
                    // finished icons, closes the dialog and then closes this popup.
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                    final ConfirmDialog dialog = builder.create();
                    builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 取消保养按钮---保养结束
                            maintenanceRunning = false;
                            sendCommand(TherapyCommand.STOP);
                            try {
                                if(maintenanceIngIcon != null){
                                    maintenanceIngIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    maintenanceIngIcon.setVisibility(View.VISIBLE);
                                }
                                if(maintenanceStartIcon != null){
                                    maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    maintenanceStartIcon.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                            // The field can already be null when the back-press path has closed
                            // this popup first.
                            if (maintenanceIngPopup != null) {
                                if(maintenanceIngPopup.isShowing()){
                                    maintenanceIngPopup.dismiss();
                                    maintenanceIngPopup = null;

                                }
                                }
                        }
                    });
                    dialog.show();
                }
            });
            //图标-开始/停止保养
            maintenanceStartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if(maintenanceRunning) {
                            //保养中-点击停止
                            maintenanceRunning = false;
                            sendCommand(TherapyCommand.STOP);
                            maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                        }else{
                            //点击---开始
                            if (bleClient.isConnected()) {
                                maintenanceRunning = true;
                                sendCommand(TherapyCommand.START);
                                maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            } else {
                                // When not connected, this shows a "connecting" toast while a scan
                                // is running and the timeout dialog otherwise. It matches the
                                // start button's handling.
                                if (getActivity() != null) {
                                    if (bleClient.isScanning()) {
                                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                                    } else {
                                        TimeoutDialog.showTimeoutDialog(getActivity());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            maintenanceOverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保养完成---关闭弹窗
                    if (maintenanceIngPopup != null && maintenanceIngPopup.isShowing()) {
                        maintenanceIngPopup.dismiss();
                        maintenanceIngPopup = null;
                    }
                }
            });
            maintenanceIngPopup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
            maintenanceIngPopup.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
            maintenanceIngPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 使用教程
    private void showTutorialPopup(){
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_tutorial, null);
            if (null != tutorialPopup && tutorialPopup.isShowing()) {
                tutorialPopup.dismiss();
                tutorialPopup = null;
            }
            tutorialPopup = new PopupWindow(getActivity());
            tutorialPopup.setContentView(view);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            tutorialPopup.setBackgroundDrawable(colorDrawable);

            tutorialLayout = (ConstraintLayout) view.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_main_outside);
            tutorialReturnText = (TextView) view.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_return_tv);
            tutorialWebView = (WebView) view.findViewById(R.id.webView);
            tutorialWebView.getSettings().setJavaScriptEnabled(true);//是否允许执行JS
            tutorialWebView.getSettings().setSupportZoom(true);//设置是否支持缩放
            tutorialWebView.getSettings().setDisplayZoomControls(true);
            tutorialWebView.getSettings().setUseWideViewPort(true);
            // Wide viewport, overview mode and an initial scale of 25 percent make the page fit
            // the popup, and the zoom controls let the user enlarge it.
            tutorialWebView.getSettings().setLoadWithOverviewMode(true);   //自适应屏幕
            tutorialWebView.setInitialScale(25);
            // Loading the link in this view and returning true keeps navigation inside the popup
            // instead of handing the link to another app.
            tutorialWebView.setWebViewClient(new WebViewClient() {
                // 设置在webView点击打开的新链接在当前的webView中跳转
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 当跳转到新链接时，使用WebView加载
                    view.loadUrl(url);
                    return true;
                }
            });

            tutorialWebView.loadUrl(tutorialUrl);
            tutorialWebView.setInitialScale(25);
            //点击蒙层不关闭弹窗
            tutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //弹窗-返回
            tutorialReturnText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //stop web load
                    tutorialWebView.stopLoading();
                    // 返回保养
                    if (tutorialPopup != null && tutorialPopup.isShowing()) {
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    }
                }
            });
            tutorialPopup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
            tutorialPopup.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
            tutorialPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 维护确认弹窗
    private void showMaintenanceDialog(){
        try {
            if(maintenanceDialog != null){
                if (!maintenanceDialog.isShowing()) {
                    maintenanceDialog.show();
                }
                return;
            }
            maintenanceDialogBuilder = new ConfirmDialog2.Builder(getActivity());
            maintenanceDialog = maintenanceDialogBuilder.create();
            maintenanceDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDeviceLaunchInfo();
                    maintenanceDialog.dismiss();
                }
            });
            maintenanceDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计时器
     */
    private void startTimer() {
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(COUNTER_TIME);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Plays the alert sound, then starts the frame animation from a freshly loaded drawable on
     * every call.
     */
    private void playWaterAnimation() {
        //播放声音
        try {
            BaseApplication.soundPool.play(BaseApplication.alertSoundId, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        waterImage.setImageDrawable(animation);
        animation.start();
    }

    private void stopWaterAnimation() {
        Drawable waterImage_nor = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        waterImage.setImageDrawable(waterImage_nor);
    }

    /**
     * 物理机 开始理疗
     */
    private void startTherapy() {
        therapyRunning = true;
        startButton.setImageResource(R.drawable.djm_main_cww_stop);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        heartImage.startAnimation();
        addLevelPoint();//current
        addVacuoPoint();
        addProjectPoint();
        //发送开始上传记录
        if("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))){
            String deiname = PrefsHelper.getString2("djm_emp_name");
            String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            // An empty operator name or operator number is stored as "0".
            deiname = TextUtils.isEmpty(deiname) ? "0" : deiname;
            uniquenumber = TextUtils.isEmpty(uniquenumber) ? "0" : uniquenumber;
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(deiname);
            operationRecord.setOpid(uniquenumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setLevel(flowLevel+"");
            operationRecord.setProject(projectType+"");
            operationRecord.setVacuo(vacuoLevel + "");
            operationRecord.setMode(new Gson().toJson(levelPoints));
            operationRecord.setLocation(new Gson().toJson(vacuoPoints));
            operationRecord.setProgram(new Gson().toJson(projectPoints));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            // 记录首次同步记录
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            // 是否上传 数据
            PrefsHelper.putString("record_isupload","true");
        }
    }

    /**
     * 物理机 停止理疗
     */
    private void stopTherapy() {
        addLevelPoint();//current
        addVacuoPoint();
        addProjectPoint();
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setLevel(flowLevel+"");
        operationRecord.setProject(projectType+"");
        operationRecord.setVacuo(vacuoLevel+"");
        operationRecord.setMode(new Gson().toJson(levelPoints));
        operationRecord.setLocation(new Gson().toJson(vacuoPoints));
        operationRecord.setProgram(new Gson().toJson(projectPoints));
        // The local record is updated only after startTherapy has made the first upload for this
        // session.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        therapyRunning = false;
        startButton.setImageResource(R.drawable.djm_main_cww_start);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        heartImage.stopAnimation();
        sendCommand(TherapyCommand.STOP);
    }

    /**
     * 保养进度更新
     */
    private void updateMaintenanceProgress(){
        try {
            //剩余时间
            if(maintenanceTimeText !=null){
                maintenanceTimeText.setText(DateFormatUtils.formatDurationMs(remainingMaintenanceTime));
            }
            //进度条
            if(maintenanceSeekBar !=null) {
                int progress = 0;
                if((maintenanceDuration - remainingMaintenanceTime) > 0){
                    //计算百分比
                    progress = (int) (MathUtil.computeRatio(maintenanceDuration - remainingMaintenanceTime, maintenanceDuration, 2) * 100.0);
                }
                maintenanceSeekBar.setProgress(progress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the countdown text on every tick and saves the record on every 20th call. Once
     * fewer than 20 seconds remain that save is skipped, and stopTherapy writes the final values
     * at completion.
     */
    private void updateRecordTime() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeCounter);
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        typeCounter++;
        // 每20次更新本地记录
        if (typeCounter % 20 == 0) {
            if(remainingSeconds < 20){
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setLevel(flowLevel+"");
            operationRecord.setProject(projectType+"");
            operationRecord.setVacuo(vacuoLevel+"");
            operationRecord.setMode(new Gson().toJson(levelPoints));
            operationRecord.setLocation(new Gson().toJson(vacuoPoints));
            operationRecord.setProgram(new Gson().toJson(projectPoints));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * 物理机 修改-传输数据
     * @param dataBuff
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(byte[] dataBuff) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(dataBuff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x03_work;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 1800;
        } else {
            remainingSeconds = 0;
        }
        orderTimeText.setText((DateFormatUtils.formatDurationHms(remainingSeconds)));
        maintenanceLayout.setVisibility(View.GONE);
        maintenanceText.setVisibility(View.GONE);
        startTimer();
        elapsedSeconds = 0;
        operationRecord = new DjmOperationRecord();
        levelPoints = new ArrayList<>();
        vacuoPoints = new ArrayList<>();
        projectPoints = new ArrayList<>();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // 0.退出按钮
        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This is the same exit logic as the last branch of BACK_PRESSED, without the
                    // popup checks.
                    stopTherapy();
                    if(instance != null && remainingSeconds > 0){
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        maintenanceClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //理疗中或有剩余时间时不能保养
                if(therapyRunning || remainingSeconds > 0){
                    String content = getString(R.string.djm_x03_Please_complete_this_physical_therapy_first_before_proceeding_with_maintenance);
                    ToastUtils.showToast(getActivity(), content);
                    return;
                }
                // 保养弹窗
                showMaintenancePopup();
            }
        });
        //蒙层 不可点击
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });

        // 护理/消毒
        workProjectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.djm_main_x03_work_disinfect_btn:
                        if (projectType != 1) {
                            projectType = 1;
                        }
                        sendCommand(TherapyCommand.DISINFECT);
                        projectSelected = true;
                        break;
                    case R.id.djm_main_x03_work_nurse_btn:
                        if (projectType != 0) {
                            projectType = 0;
                        }
                        sendCommand(TherapyCommand.NURSE);
                        projectSelected = true;
                        break;

                }
            }
        });

        // A flow point is added only when the level actually changes during a session. The command
        // is sent every time, so tapping the checked button again resends it.
        multilineGroup.setOnMultilineGroupCheckedChangeListener(new DjmCwwMultilineGroup.OnMultilineGroupCheckedChangeListener() {
            @Override
            public void onGroupChecked(RadioGroup group, int checkedId) {

                switch (group.getCheckedRadioButtonId()) {
                    case R.id.djm_main_x03_flow1_btn:
                        LogUtil.infoDetail("流量", "流量1");
                        if (flowLevel != 1) {
                            flowLevel = 1;
                            if (therapyRunning) {
                                addLevelPoint();
                            }
                        }
                        sendCommand(TherapyCommand.FLOW_1);// 发送1
                        break;
                    case R.id.djm_main_x03_flow2_btn:
                        LogUtil.infoDetail("流量", "流量2");
                        if (flowLevel != 2) {
                            flowLevel = 2;
                            if (therapyRunning) {
                                addLevelPoint();
                            }
                        }
                        sendCommand(TherapyCommand.FLOW_2);
                        break;
                    case R.id.djm_main_x03_flow3_btn:
                        LogUtil.infoDetail("流量", "流量3");
                        if (flowLevel != 3) {
                            flowLevel = 3;
                            if (therapyRunning) {
                                addLevelPoint();
                            }
                        }
                        sendCommand(TherapyCommand.FLOW_3);
                        break;
                    case R.id.djm_main_x03_flow4_btn:
                        LogUtil.infoDetail("流量", "流量4");
                        if (flowLevel != 4) {
                            flowLevel = 4;
                            if (therapyRunning) {
                                addLevelPoint();
                            }
                        }
                        sendCommand(TherapyCommand.FLOW_4);
                        break;
                }
            }
        });

        // 开始按钮---点击开始
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先判断连接
                if (bleClient.isConnected()) {
                    if (!therapyRunning) {
                        // 没有剩余时间
                        if (remainingSeconds <= 0) {
                            // With no time left, the "complete maintenance first" message appears
                            // only when both the clean and lie flags are set. Otherwise
                            // initLibrary is called.
                            if (maintenanceClean && maintenanceLie) {
                                String content = getString(R.string.Please_complete_the_maintenance_first);
                                ToastUtils.showToast(getActivity(), content);
                            } else {
                                initLibrary(getActivity());
                            }
                            return;
                        }
                        //已选择 工作项目
                        if (!projectSelected) {
                            ToastUtils.showToast(getActivity(), getString(R.string.please_select_project));
                            return;
                        }
                        if (flowLevel == 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.please_select_flow));
                            return;
                        }

                        // A consumable session takes priority over the chosen project. Otherwise
                        // project type 0 sends nurse and any other type sends disinfect.
                        if (consumableHandle) {
                            sendCommand(TherapyCommand.CONSUMABLE);
                        } else if (projectType == 0) {
                            sendCommand(TherapyCommand.NURSE);
                        } else {
                            sendCommand(TherapyCommand.DISINFECT);
                        }
                        // 流量指令
                        if (flowLevel == 4) {
                            sendCommand(TherapyCommand.FLOW_4);
                        } else if (flowLevel == 3) {
                            sendCommand(TherapyCommand.FLOW_3);
                        } else if (flowLevel == 2) {
                            sendCommand(TherapyCommand.FLOW_2);
                        } else {
                            sendCommand(TherapyCommand.FLOW_1);
                        }
                        // This write goes straight to the client instead of through the command
                        // queue. It can therefore reach the device before the queued project and
                        // flow commands, and without the 80 ms spacing.
                        bleClient.writeData(CommandCodes.buildCommand(vacuoLevel));
                        //物理 理疗开关指令 ---- 开启
                        sendCommand(TherapyCommand.START);
                    } else {
                        //停止调用
                        stopTherapy();
                    }
                } else {// 未连接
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

        // 负压调节-滑动
        vacuumSeekBar.setOnSeekBarChangeListener(new DjmMainK3plusCircleSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(DjmMainK3plusCircleSeekBar seekBar, int progress) {
                // The text follows the dial while it moves. The level changes and the device is
                // told only on release.
                vacuumText.setText("" + seekBar.getCurrentProgress());
            }

            @Override
            public void onStopTrackingTouch(DjmMainK3plusCircleSeekBar seekBar, int progress) {
                LogUtil.infoDetail("onChangedaaaa", "onActionUp====");
                vacuumText.setText("" + seekBar.getCurrentProgress());
                // On release, a new value below 10 is raised to 10; for example, releasing at 4
                // stores 10. The vacuum command is written even when the value did not change.
                if (progress != vacuoLevel) {
                    vacuoLevel = progress;
                    if (vacuoLevel < 10) vacuoLevel = 10;
                    if (therapyRunning) {
                        addVacuoPoint();
                    }
                }
                bleClient.writeData(CommandCodes.buildCommand(vacuoLevel));
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        returnText = (TextView) getRootView().findViewById(R.id.djm_main_x03_return_tv);// 退出按钮
        workProjectGroup = (RadioGroup) getRootView().findViewById(R.id.djm_main_x03_work_project_group);// 任务组按钮
        nurseButton = (RadioButton) getRootView().findViewById(R.id.djm_main_x03_work_nurse_btn);
        disinfectButton = (RadioButton) getRootView().findViewById(R.id.djm_main_x03_work_disinfect_btn);
        coverLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_cover_clean);// 蒙层

        heartImage = (DjmCwwHeartImage) getRootView().findViewById(R.id.djm_main_x03_hImage);// 位图
        vacuumSeekBar = (DjmMainK3plusCircleSeekBar) getRootView().findViewById(R.id.djm_main_x03_vacuum_sb);
        vacuumText = (TextView) getRootView().findViewById(R.id.djm_main_x03_vacuum_tv);
        vacuumLayout = (LinearLayout) getRootView().findViewById(R.id.djm_main_x03_vacuum_ll);
        multilineGroup = (DjmCwwMultilineGroup) getRootView().findViewById(R.id.djm_main_x03_multiline_group);// 流量组按钮
        flow1Button = (RadioButton) getRootView().findViewById(R.id.djm_main_x03_flow1_btn);
        flow2Button = (RadioButton) getRootView().findViewById(R.id.djm_main_x03_flow2_btn);
        flow3Button = (RadioButton) getRootView().findViewById(R.id.djm_main_x03_flow3_btn);
        flow4Button = (RadioButton) getRootView().findViewById(R.id.djm_main_x03_flow4_btn);
        waterImage = (ImageView) getRootView().findViewById(R.id.djm_main_x03_work_water_iv);

        orderTimeText = (TextView) getRootView().findViewById(R.id.djm_main_cww_orderTime_tv);
        startButton = (ImageButton) getRootView().findViewById(R.id.djm_main_x03_work_start_ib);
        deviceIcon = (ImageView) getRootView().findViewById(R.id.djm_operation_x03_iv_device_icon);//设备图标
        maintenanceLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance);// 保养区域
        maintenanceClickLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance_click);// 点击保养区域
        maintenanceText = (TextView) getRootView().findViewById(R.id.djm_main_x03_work_tv_maintenance);// 状态提示

        // 根据型号设置图标
        String device_code = PrefsHelper.getString2("device_code");
        if ("X03-B".equals(device_code)) {
            heartImage.setVisibility(View.INVISIBLE);
            vacuumSeekBar.setVisibility(View.INVISIBLE);
            vacuumLayout.setVisibility(View.INVISIBLE);
            deviceIcon.setVisibility(View.VISIBLE);
            deviceIcon.setBackgroundResource(R.drawable.djm_main_x03b_fragment_device_image);
        } else if ("K3Pro".equals(device_code) || "K3Pro-B".equals(device_code)) {
            //设置图标
            heartImage.setVisibility(View.VISIBLE);
            vacuumSeekBar.setVisibility(View.VISIBLE);
            vacuumLayout.setVisibility(View.VISIBLE);
            deviceIcon.setVisibility(View.GONE);
            deviceIcon.setBackgroundResource(R.drawable.djm_main_k3pro_fragment_device_image);
        } else {
            heartImage.setVisibility(View.INVISIBLE);
            vacuumSeekBar.setVisibility(View.INVISIBLE);
            vacuumLayout.setVisibility(View.INVISIBLE);
            deviceIcon.setVisibility(View.VISIBLE);
            deviceIcon.setBackgroundResource(R.drawable.djm_main_x03_fragment_device_image);
        }

    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmX03PhyFragment");

        String device_code = PrefsHelper.getString2("device_code");

        bleClient = new BleClient();
        bleClient.init(getActivity());
        if ("K3Pro".equalsIgnoreCase(device_code) || "K3Pro-B".equalsIgnoreCase(device_code)) {
            bleClient.setBluetoothName(device_code);
            bleClient.setSecondBluetoothName("K3Pro-B");
        } else {
            bleClient.setBluetoothName(device_code);
        }
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The device id is the device address with the colons removed and its letters
                // upper-cased. The connected device's name replaces the saved device code.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                PrefsHelper.putString("device_code", bleClient.getDeviceName());
                //设备界面信息更改
                DjmAboutActivity djmAboutActivity = DjmAboutActivity.instance;
                if (djmAboutActivity != null) {
                    djmAboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                //系统设置界面信息更改
                DjmSetFragment djmSetFragment = DjmSetFragment.instance;
                if (djmSetFragment != null) {
                    djmSetFragment.handler.sendEmptyMessage(524289);
                }
                // 蓝牙连接成功---弹出toast
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                //获取保养信息
                handler.sendEmptyMessage(MAINTENANCE_BTN);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommand.CONNECT_INIT_1);
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommand.CONNECT_INIT_2);
                    }
                }, 600);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommand.CONNECT_INIT_3);
                    }
                }, 700);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //物理机连接后上传定位信息
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                DjmBluetoothActivity djmBluetoothActivity = DjmBluetoothActivity.instance;
                if (djmBluetoothActivity != null) {
                    djmBluetoothActivity.handler.sendEmptyMessage(393222);
                }

                try {
                    // An exception thrown by the employee and device check is caught so it cannot
                    // interrupt the connection callback.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Clears the upgrade flag and the saved device identity, tells other open screens
                // that the link is gone, and posts RETURN. RETURN ends any session or maintenance
                // on the main thread.
                DeviceConfig.isX03Upgrade = false;
                if (getActivity() != null) {
                    // 蓝牙断连提醒
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                DjmX03MainActivity.launched = false;
                //断开后清空
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                //设备界面信息更改
                DjmAboutActivity djmAboutActivity = DjmAboutActivity.instance;
                if (djmAboutActivity != null) {
                    djmAboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                //系统设置界面信息更改
                DjmSetFragment djmSetFragment = DjmSetFragment.instance;
                if (djmSetFragment != null) {
                    djmSetFragment.handler.sendEmptyMessage(524290);
                }
                handler.sendEmptyMessage(RETURN);
                //与页面交互 蓝牙断开
                DjmBluetoothActivity djmBluetoothActivity = DjmBluetoothActivity.instance;
                if (djmBluetoothActivity != null) {
                    djmBluetoothActivity.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] response) {

                LogUtil.infoDetail("test", HexUtils.bytesToHex(response) + "----onrespone");
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(response);

                String str = HexUtils.bytesToHex(response).trim();// 转换成16进制字符串
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + str);
                str = str.replace(" ", "");
                if (str.contains("55504752")) {
                    DeviceConfig.isX03Upgrade = true;
                }
                try {
                    // Packets start with the header "55AA". splitOnHeader returns the text before
                    // the first header and then each body with the header removed, which is why
                    // "55AA" is added back before every parse.
                    if (PacketUtil.hasHeader(str)) {
                        String[] strs = PacketUtil.splitOnHeader(str);
                        if (strs.length > 0) {
                            String head = strs[0];
                            // Text before the first header finishes the pending packet. It is
                            // joined behind the header and pendingData, split again, and the one
                            // or two complete bodies are parsed.
                            if (!TextUtils.isEmpty(head)) {
                                head = "55AA" + pendingData + head;
                                pendingData = "";// 清空
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + head);
                                String[] mergedStrs = PacketUtil.splitOnHeader(head);
                                if (mergedStrs.length == 2) {
                                    ResponseParser.parse("55AA" + mergedStrs[1]);
                                } else if (mergedStrs.length == 3) {
                                    ResponseParser.parse("55AA" + mergedStrs[1]);
                                    ResponseParser.parse("55AA" + mergedStrs[2]);
                                }
                            }
                            for (int i = 1; i < strs.length; i++) {// 跳过第一位
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                ResponseParser.parse("55AA" + strs[i]);
                            }

                            // When the chunk does not end with a header and its last body is not a
                            // full packet, that body is kept in pendingData. The next chunk's
                            // leading text then completes it.
                            if (!str.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // A chunk without a header is appended to the pending text, which is
                        // parsed only once header plus pending text forms a valid packet.
                        pendingData += str;
                        str = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(str)) {
                            ResponseParser.parse(str);
                            pendingData = "";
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
    protected void onVerified(int from) {
        super.onVerified(from);
        if (from == 0) {
            PrefsHelper.putString("remaining_time", "900");
        }
        handler.sendEmptyMessage(NORMAL);
    }

    /**
     * 获取设备保养信息（保养时长、教程链接、是否已清洁）
     * 参数-设备id
     */
    public void fetchDeviceLaunchInfo() {
        try {
            String deviceid = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceid);
            OkHttpUtils.get().url("http://api.example/record/getDeviceLaunchInfo")
                    .addParams("deviceid", deviceid)
                    .build().readTimeOut(20000)
                    .writeTimeOut(20000)
                    .connTimeOut(20000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            try {
                                if ("java.net.SocketException".equals(e.toString())) {
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.infoDetail("TAG", "getDeviceLaunchInfo =====" + " response:" + response);
                            GetDeviceLaunchInfoData02 data;
                            try {
                                data = new Gson().fromJson(response, GetDeviceLaunchInfoData02.class);
                                if (data == null || !data.isSuccess() || data.getData() == null) {
                                    return;
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                return;
                            }
                            //  维护时间
                            try {
                                // The default is restored before reading, so a missing or zero
                                // duration gives 600 and a half of 300 instead of keeping an
                                // earlier server value. A reply that arrives while maintenance
                                // runs restarts its countdown from the full duration.
                                maintenanceDuration = 10*60;//默认600s-10分钟
                                int temp = data.getData().getDuration();
                                if(temp > 0){
                                    maintenanceDuration =  temp;
                                }
                                halfMaintenanceDuration = (int) (maintenanceDuration * 0.5); // 半个总时间
                                remainingMaintenanceTime = maintenanceDuration;
                                //Url
                                String temp02 = data.getData().getLink();
                                if(TextUtils.isEmpty(temp02)){
                                    tutorialUrl = "http://maintenance.example/?page=1";
                                }else{
                                    tutorialUrl = temp02;
                                }
                                //平躺
                                maintenanceLie = data.getData().isLie();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                //清洁
                                if (data.getData().isClean()) {
                                    handler.sendEmptyMessage(GONE);
                                    maintenanceClean = true;
                                } else {
                                    //保养-初始界面数据 包含保养次数
                                    handler.sendEmptyMessage(VISIBLE);
                                    maintenanceCount = data.getData().getCount();
                                    maintenanceClean = false;
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保养----开启
     * 调用成功后开始保养
     */
    public void saveDeviceLaunchInfo() {
        try {
            //进入--loading、接口调用、结束loading
            LoadingDialog.showLoading(getActivity());

            String deviceid = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceid);
            OkHttpUtils.postString().url("http://api.example/record/saveDeviceLaunchInfo")
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .content(new Gson().toJson(new MachineLaunchString(deviceid,"1","0")))
                    .build().readTimeOut(20000)
                    .writeTimeOut(20000)
                    .connTimeOut(20000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LoadingDialog.dismissLoading();
                            try {
                                if ("java.net.SocketException".equals(e.toString())) {
                                }
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LoadingDialog.dismissLoading();
                            LogUtil.infoDetail("TAG", "saveDeviceLaunchInfo =====" + " response:" + response);
                            GetSaveDeviceLaunchInfoData data;
                            try {
                                data = new Gson().fromJson(response, GetSaveDeviceLaunchInfoData.class);
                                //成功后调用
                                if (data != null && data.isSuccess()) {
                                    // 开始保养
                                    handler.sendEmptyMessage(START_SAVE_MAINTENANCE);
                                    //获取维护时间
                                    fetchDeviceLaunchInfo();
                                } else if (data != null) {
                                    ToastUtils.showToast(getActivity(), data.getMessages());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                                return;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 物理机 --- 发送指令
     *
     * @param command 指令
     */
    public void sendCommand(final String command) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] dataBuff = HexUtils.hexToBytes(hex);
                    sendBytes(dataBuff);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            //蓝牙断连----BleClient
            try {
                if(bleClient != null) {
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
