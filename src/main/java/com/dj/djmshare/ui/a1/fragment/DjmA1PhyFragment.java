/*
 * Runs one treatment screen for a Bluetooth device in either a time mode, where a one-second timer
 * counts remainingTime down, or a count mode, where the device reports remainingCount and the
 * screen shows used/total. Taps and posted message codes both end up in the main-thread handler,
 * which starts and stops work, refreshes views and picks the mode after verification. Outgoing
 * frames are queued to one sender thread and written 80 ms apart. While running, changes of power,
 * program and position are appended to three Points lists. These lists are serialized into a
 * DjmOperationRecord, which is uploaded at the first start of a session and then updated locally
 * at stop and every 20 ticks.
 */
package com.dj.djmshare.ui.a1.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.ClickDebounce;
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
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import protocol.BleCommands;
import protocol.FrameDispatcher;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.f1.widget.F1ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the renew-verification callback and the timeout dialog's reconnect callback, so both
 * verification results and reconnect requests come back into this fragment.
 */
public class DjmA1PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Static handle to the live fragment, assigned in initData and cleared in onDestroy. The exit
     * button only offers the exit tip while it is non-null.
     */
    public static DjmA1PhyFragment instance;
    private TextView exitView, runTimeText, nurseTab, cleanseTab;
    private F1ControlView tempControlView;
    private ImageButton switchButton;

    private TextView energyValueText;
    private ImageView energySubButton, energyAddButton;
    private RelativeLayout energyRangeLayout;
    private ImageView faceImage;
    private TextView mode00Text, mode01Text, mode02Text;
    private RelativeLayout tempLayout;
    private ImageView tempIcon;
    private TextView tempText;
    private TextView timesText;
    private ImageView functionImage;

    /**
     * Created by startTimer with a pool of 10 threads, although only one repeating task is
     * scheduled on it. It is shut down and nulled in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * A single thread keeps frames in call order. Because writeBytes sleeps 80 ms before each
     * write, a burst of N frames takes at least N×80 ms; for example, stopWork's three frames take
     * at least 240 ms.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    public BleClient bleClient;


    /**
     * Tail of a frame that was split across notifications, stored without its "55AA" header.
     * onResponse prepends it to the next chunk and clears it once a frame is dispatched.
     */
    String pendingData = "";

    public int counter = 0;
    public String lastCode = null;

    /**
     * Seconds counted by the 1110 tick. It is the X axis of powerRecords and is reset to 0
     * whenever a new record is started.
     */
    public int elapsedTime = 0;
    /**
     * The record and the three lists are created in initListeners and again by message 393234.
     * startWork, stopWork and the record methods dereference them, so they must exist before any
     * of those run.
     */
    public DjmOperationRecord record;
    public ArrayList<Points> powerRecords = null;
    public ArrayList<Points> vacuoRecords = null;
    public ArrayList<Points> pressureRecords = null;

    /**
     * Current level, written to the device as one hex byte by sendPowerCommand. The +/- buttons
     * keep it within 0–10.
     */
    private int power;
    // 1-计时  2-计次
    private int mode = 1;
    /**
     * Selected program 0, 1 or 2, set by the three mode buttons. It also serves as the Y value of
     * vacuoRecords points.
     */
    private int program = 0;
    /**
     * Read by message 393219, which copies this value into power.
     */
    public int selectedLevel = 0;
    public int workMode = 0;
    // 计次
    public int remainingCount = 0;

    /**
     * Shown by message 393223 as "E0" followed by the number, so 5 shows "E05".
     */
    public int errorCode = 0;
    /**
     * In count mode this is the used count, totalTime − remainingCount, forced back to totalTime
     * when it falls outside [0, totalTime]. It is also the X axis of vacuoRecords and
     * pressureRecords.
     */
    private int vacuo = 0;
    /**
     * Count budget for count mode, read from the remaining_time preference and sent to the device
     * by sendVacuoCommand.
     */
    private int totalTime = 0;
    /**
     * Counts displayed ticks; every 20th tick triggers a local record save in tickDisplay. Nothing
     * in this class resets it, so the 20-tick phase carries over between sessions.
     */
    private int typeCounter = 0;
    public int temperature = 0;
    public int energyLevel = 0;
    private boolean running = false;

    /**
     * Seconds left in time mode. The exit button also checks it before finishing the activity.
     */
    public int remainingTime;


    /**
     * Runs on the main looper, so every case may touch views directly. The timer thread reaches
     * the UI only by posting code 1110 here.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One-second tick. In count mode only elapsedTime grows, whether or not work is
                // running. In time mode it counts down only while running and time is left.
                case 1110:
                    if (mode == 2) {
                        elapsedTime++;
                    } else if (running) {
                        if (remainingTime > 0) {
                            // Tested before the increment, so the sound plays on elapsedTime 0, 3,
                            // 6 and so on, once every third second.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedTime++;
                            remainingTime--;
                            tickDisplay();
                        }
                        // Checked after the decrement, so the tick that takes remainingTime from 1
                        // to 0 also stops work and syncs the record in the same message. A run
                        // started with 0 seconds left stops on its first tick.
                        if (remainingTime <= 0 && running) {
                            //完成物理治疗。
                            stopWork();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            //上传记录
                            RecordUploader.syncRecord(getContext(), record);
                        }
                    }
                    break;
                // Starts work only when idle and pushes the current power; unlike 393218, no
                // program frame is sent.
                case 393217:
                    if (!running) {
                        startWork();
                        sendPowerCommand();
                    }
                    break;
                // Same start as 393217, then sends the frame for the current program. A program
                // outside 0–2 sends no program frame.
                case 393218:
                    if (!running) {
                        startWork();
                        sendPowerCommand();
                        switch (program) {
                            case 0:
                                sendCommand(BleCommands.programZero);
                                break;
                            case 1:
                                sendCommand(BleCommands.programOne);
                                break;
                            case 2:
                                sendCommand(BleCommands.programTwo);
                                break;
                        }
                    }
                    break;
                //档位切换
                case 393219:
                    // Level change: power takes selectedLevel, the view is refreshed, and while
                    // running a pressure point is recorded.
                    LogUtil.infoDetail("TAG", "档位:" + selectedLevel);
                    power = selectedLevel;
                    updatePowerView();
                    if (running) recordPressure();
                    break;
                case 393220:
                    LogUtil.infoDetail("TAG", "模式:" + workMode);
                    break;
                // Count update. With totalTime 300 and remainingCount 280, vacuo becomes 20 and
                // the view shows "20/300". With remainingCount 310 the result is −10, which is
                // clamped to 300.
                case 393221:
                    if (mode == 2) {
                        vacuo = totalTime - remainingCount;
                        if (vacuo > totalTime || vacuo < 0) {
                            vacuo = totalTime;
                        }
                        updateTimeView();
                        // On finish, the explicit stop frame is queued before stopWork, which then
                        // queues power 0, idle and stop. Totals are then zeroed, the view shows
                        // "0/0", and sendVacuoCommand(0) sends "0000" as the new budget.
                        if (remainingCount <= 0 && running) {
                            //完成物理治疗。
                            sendCommand(BleCommands.stopCommand);
                            stopWork();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            totalTime = 0;
                            vacuo = 0;
                            updateTimeView();
                            sendVacuoCommand(totalTime);
                            //上传记录
                            RecordUploader.syncRecord(getActivity(), record);

                        }
                    }
                    break;
                case 393222:
                    // Maps energyLevel 0–10 to its image; any other value, negative or above 10,
                    // shows the level-10 image.
                    if (energyLevel == 10) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_10);
                    } else if (energyLevel == 9) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_9);
                    } else if (energyLevel == 8) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_8);
                    } else if (energyLevel == 7) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_7);
                    } else if (energyLevel == 6) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_6);
                    } else if (energyLevel == 5) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_5);
                    } else if (energyLevel == 4) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_4);
                    } else if (energyLevel == 3) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_3);
                    } else if (energyLevel == 2) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_2);
                    } else if (energyLevel == 1) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_1);
                    } else if (energyLevel == 0) {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_0);
                    } else {
                        functionImage.setBackgroundResource(R.drawable.djm_xdy_10);
                    }
                    break;
                case 393223:
                    // Shows the error code, then stops work only if it was running.
                    ToastUtils.showToast(getActivity(), "E0" + errorCode);
                    if (running) stopWork();
                    break;
                case 393224:
                    //温度显示
                    if (temperature > 42) {
                        tempText.setTextColor(Color.RED);
                        tempIcon.setBackgroundResource(R.drawable.temp_warning);
                    } else {
                        tempText.setTextColor(getResources().getColor(R.color.C_2CB5A4));
                        tempIcon.setBackgroundResource(R.drawable.temp);
                    }
                    tempText.setText(temperature + "℃");
                    break;
                case 2457:
                    stopWork();
                    break;
                // Runs after verification. It picks the mode from the stored consumable code,
                // loads the budget for that mode, and starts a fresh unsent record with empty
                // point lists.
                case 393234:
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));

                    //计次
                    try {
                        // Fixed set of codes that select count mode. List.contains matches exactly
                        // and is case-sensitive; an empty code or any other code selects time
                        // mode.
                        List list = Arrays.asList("A477", "C13B", "0954", "BD79", "4A62");
                        String codeNu = PrefsHelper.getString2("consumable_number_code");
                        if (TextUtils.isEmpty(codeNu)) {
                            //计时
                            mode = 1;
                            updateModeView();
                        } else {
                            if (list.contains(codeNu)) {
                                //计次
                                mode = 2;
                                updateModeView();

                            } else {
                                //计时
                                mode = 1;
                                updateModeView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Integer.parseInt sits outside the try above, so a non-numeric remaining_time
                    // throws out of handleMessage. In count mode the value becomes totalTime and
                    // is sent to the device; in time mode it becomes remainingTime.
                    if (mode == 2) {
                        //计次
                        totalTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                        //发送计次
                        sendVacuoCommand(totalTime);
                    } else {
                        //计时
                        remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    }

                    updateTimeView();

                    // Setting "false" makes the next startWork fill and upload this new record as
                    // a new entry.
                    PrefsHelper.putString("record_isupload", "false");
                    record = new DjmOperationRecord();
                    elapsedTime = 0;
                    powerRecords = new ArrayList<>();
                    vacuoRecords = new ArrayList<>();
                    pressureRecords = new ArrayList<>();
                    break;
                // Posted by onDisconnect so that stopWork runs on the main thread.
                case 393232:
                    stopWork();
                    break;
                // Restarts scanning through onConnect2.
                case 393235:
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
            }
        }
    };

    /*记录真空度*/
    private void recordVacuo() {
        // Builds a step series of (X = vacuo, Y = program). Nothing is added when both values
        // match the last point. When the program changed, a point closing the old program at the
        // current X is added first. For example, [(0,0)] with vacuo 12 and program 1 becomes
        // [(0,0),(12,0),(12,1)]. An empty list just gets one point.
        if (vacuoRecords.size() >= 1) {
            if (program == vacuoRecords.get(vacuoRecords.size() - 1).getY()) {
                //如果未变化过程不进行任何动作
                if (vacuo == vacuoRecords.get(vacuoRecords.size() - 1).getX())
                    return;
            } else {
                //上一个节点补充结束时间
                Points points = new Points();
                points.setX(vacuo);
                points.setY(vacuoRecords.get(vacuoRecords.size() - 1).getY());
                vacuoRecords.add(points);
            }
        }
        //新增新的节点
        Points points = new Points();
        points.setX(vacuo);
        points.setY(program);
        vacuoRecords.add(points);
    }

    /**
     * Same step scheme as recordVacuo, but with Y = power and X = vacuo. For example, [(5,2)] with
     * power 4 at vacuo 9 adds (9,2) and then (9,4).
     */
    private void recordPressure() {
        if (pressureRecords.size() >= 1) {
            if (power == pressureRecords.get(pressureRecords.size() - 1).getY()) {
                //如果未变化过程不进行任何动作
                if (vacuo == pressureRecords.get(pressureRecords.size() - 1).getX())
                    return;
            } else {
                //上一个节点补充结束时间
                Points points = new Points();
                points.setX(vacuo);
                points.setY(pressureRecords.get(pressureRecords.size() - 1).getY());
                pressureRecords.add(points);
            }
        }
        //新增新的节点
        Points points = new Points();
        points.setX(vacuo);
        points.setY(power);
        pressureRecords.add(points);
    }

    /**
     * Same step scheme with X = elapsedTime and Y = power. For example, [(0,3)] at 40 s with power
     * 5 adds (40,3) and (40,5). A second call in the same second with the same power adds nothing.
     */
    private void recordPower() {
        if (powerRecords.size() >= 1) {
            if (power == powerRecords.get(powerRecords.size() - 1).getY()) {
                //如果未变化过程不进行任何动作
                if (elapsedTime == powerRecords.get(powerRecords.size() - 1).getX())
                    return;
            } else {
                //上一个节点补充结束时间
                Points points = new Points();
                points.setX(elapsedTime);
                points.setY(powerRecords.get(powerRecords.size() - 1).getY());
                powerRecords.add(points);
            }
        }
        //新增新的节点
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(power);
        powerRecords.add(points);
    }

    /**
     * Converts power to upper-case hex padded to two digits, appends it to one of two fixed
     * prefixes chosen by mode, and frames the result with CommandBuilder.buildFrame. For example,
     * 3 gives "03" and 10 gives "0A". Exceptions are printed and the frame is dropped.
     */
    private void sendPowerCommand() {
        try {
            String hex = "";
            if (mode == 2) {
                String commandStr = "06 00 12 31 02 05";
                hex = Integer.toHexString(power).toUpperCase();
                if (hex.length() == 1)
                    hex = 0 + hex;
                String command = CommandBuilder.buildFrame(commandStr + hex);
                sendCommand(command);
            } else {
                String commandStr = "06 00 02 31 02 05";
                hex = Integer.toHexString(power).toUpperCase();
                if (hex.length() == 1)
                    hex = 0 + hex;
                String command = CommandBuilder.buildFrame(commandStr + hex);
                sendCommand(command);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pads the hex of the value to four digits before framing. For example, 300 gives "12C", which
     * becomes "012C", and 0 gives "0000". Values above 0xFFFF, and negative values (eight digits),
     * are appended without trimming.
     */
    private void sendVacuoCommand(int app_filterTime) {
        try {
            String hex = "0000";
            try {
                hex = Integer.toHexString(app_filterTime).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hex.length() == 1)
                hex = "000" + hex;
            else if (hex.length() == 2)
                hex = "00" + hex;
            else if (hex.length() == 3)
                hex = "0" + hex;

            String command;
            String commandStr = "07 00 12 32 02 06";
            command = CommandBuilder.buildFrame(commandStr + hex);
            sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets all three buttons to the unselected background, then highlights the current program.
     * A program outside 0–2 leaves none highlighted.
     */
    private void updateModeButtons() {
        mode00Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        mode01Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        mode02Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        switch (program) {
            case 0:
                mode00Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 1:
                mode01Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
            case 2:
                mode02Text.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
                break;
        }
    }

    /**
     * Refreshes the time or count text first, then toggles two view groups. Time mode shows the
     * temperature control, run time and function image. Count mode shows the counter, face image,
     * program buttons and energy +/- controls. The default branch matches time mode, except that
     * neither tab is highlighted.
     */
    private void updateModeView() {
        updateTimeView();
        switch (mode) {
            case 1:
                nurseTab.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_pre);
                cleanseTab.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_nor);

                tempControlView.setVisibility(View.VISIBLE);
                timesText.setVisibility(View.GONE);
                tempLayout.setVisibility(View.VISIBLE);
                functionImage.setVisibility(View.VISIBLE);
                runTimeText.setVisibility(View.VISIBLE);
                faceImage.setVisibility(View.GONE);
                mode00Text.setVisibility(View.GONE);
                mode01Text.setVisibility(View.GONE);
                mode02Text.setVisibility(View.GONE);
                energyRangeLayout.setVisibility(View.GONE);
                energyValueText.setVisibility(View.GONE);
                energySubButton.setVisibility(View.GONE);
                energyAddButton.setVisibility(View.GONE);
                break;
            case 2:
                nurseTab.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_nor);
                cleanseTab.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_pre);

                tempControlView.setVisibility(View.GONE);
                timesText.setVisibility(View.VISIBLE);
                tempLayout.setVisibility(View.GONE);
                functionImage.setVisibility(View.GONE);
                runTimeText.setVisibility(View.GONE);
                faceImage.setVisibility(View.VISIBLE);
                mode00Text.setVisibility(View.VISIBLE);
                mode01Text.setVisibility(View.VISIBLE);
                mode02Text.setVisibility(View.VISIBLE);
                energyRangeLayout.setVisibility(View.VISIBLE);
                energyValueText.setVisibility(View.VISIBLE);
                energySubButton.setVisibility(View.VISIBLE);
                energyAddButton.setVisibility(View.VISIBLE);
                break;
            default:
                nurseTab.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_nor);
                cleanseTab.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_nor);

                tempControlView.setVisibility(View.VISIBLE);
                timesText.setVisibility(View.GONE);
                tempLayout.setVisibility(View.VISIBLE);
                functionImage.setVisibility(View.VISIBLE);
                runTimeText.setVisibility(View.VISIBLE);
                faceImage.setVisibility(View.GONE);
                mode00Text.setVisibility(View.GONE);
                mode01Text.setVisibility(View.GONE);
                mode02Text.setVisibility(View.GONE);
                energyRangeLayout.setVisibility(View.GONE);
                energyValueText.setVisibility(View.GONE);
                energySubButton.setVisibility(View.GONE);
                energyAddButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Count mode shows power as a number; any other mode passes it to the temperature control
     * view.
     */
    private void updatePowerView() {
        if (mode == 2) {
            energyValueText.setText(String.valueOf(power));
        } else {
            tempControlView.setPower(power);
        }
    }

    /**
     * Count mode shows used/total, such as "20/300". Otherwise remainingTime, in seconds, is
     * formatted by DateFormatUtils.formatDurationHms.
     */
    private void updateTimeView() {
        if (mode == 2) {
            timesText.setText(vacuo + "/" + totalTime);
        } else {
            runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        }
    }

    /**
     * 添加一个一秒的定时，控制时间递减
     */
    private void startTimer() {
        // Each call creates a new pool; in this class it is called only from initListeners. The
        // runnable only posts 1110, so all counting happens on the main thread. The first tick
        // comes one second after start.
        scheduler = Executors.newScheduledThreadPool(10);
        Runnable beeper = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        };
        scheduler.scheduleAtFixedRate(beeper, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Sets running and records the first point of each series. Only when record_isupload is
     * exactly "false" (ignoring case) is the record filled and uploaded as new. The flag then
     * becomes "true", so later starts in the same session skip the upload. Any other value,
     * including empty, also skips it.
     */
    private void startWork() {
        switchButton.setImageResource(R.drawable.djm_main_cww_stop);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        running = true;

        //记录吸力值
        recordPower();
        //记录开始位置
        recordVacuo();
        //记录压力
        recordPressure();

        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            //记录员工信息
            String optionName = PrefsHelper.getString2("djm_emp_name");
            String opid = PrefsHelper.getString2("djm_uniquenumber");
            // An empty employee name or id is sent as "0".
            if (TextUtils.isEmpty(optionName))
                optionName = "0";
            if (TextUtils.isEmpty(opid))
                opid = "0";
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(optionName);
            record.setOpid(opid);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setVacuo(String.valueOf(vacuo));
            record.setDate(String.valueOf(System.currentTimeMillis()));

            record.setPower(String.valueOf(power));
            record.setMode(String.valueOf(mode));
            record.setProgram(String.valueOf(program));
            record.setPowerRecord(new Gson().toJson(powerRecords));
            record.setRecord(new Gson().toJson(vacuoRecords));
            record.setPressureRecord(new Gson().toJson(pressureRecords));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Records closing points, refreshes the record fields, and updates the local copy only if the
     * record was already uploaded. It is also called on exit, errors, disconnect and destroy while
     * idle; the dedupe in the record methods then usually adds nothing.
     */
    private void stopWork() {
        switchButton.setImageResource(R.drawable.djm_main_cww_start);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        running = false;

        //记录吸力值
        recordPower();
        //记录开始位置
        recordVacuo();
        //记录压力值
        recordPressure();

        //上传记录。
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setVacuo(String.valueOf(vacuo));
        record.setPower(String.valueOf(power));
        record.setMode(String.valueOf(mode));
        record.setProgram(String.valueOf(program));
        record.setPowerRecord(new Gson().toJson(powerRecords));
        record.setRecord(new Gson().toJson(vacuoRecords));
        record.setPressureRecord(new Gson().toJson(pressureRecords));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }

        // Power is zeroed before sendPowerCommand so that the device receives level 00. That frame
        // is then followed by the idle and stop frames, in this order.
        power = 0;
        updatePowerView();
        sendPowerCommand();
        sendCommand(BleCommands.idleCommand);
        sendCommand(BleCommands.stopCommand);
    }

    /**
     * 每秒刷新剩余时间
     */
    private void tickDisplay() {
        // Every 20th call saves the record locally. For example, typeCounter 19 becomes 20 and
        // triggers a save, unless fewer than 20 seconds remain. Near the end, the completion path
        // in the 1110 case does the final sync instead.
        LogUtil.infoDetail("TAG", "typeTime------" + typeCounter);
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        typeCounter++;
        if (typeCounter % 20 == 0) {
            if (remainingTime < 20) {
                //剩余不足20秒时不保存记录
                return;
            }
            //上传记录。
            record.setCid(PrefsHelper.getString2("record_cid"));

            record.setTime(String.valueOf(elapsedTime));
            record.setVacuo(String.valueOf(vacuo));
            record.setPower(String.valueOf(power));
            record.setMode(String.valueOf(mode));
            record.setProgram(String.valueOf(program));
            record.setPowerRecord(new Gson().toJson(powerRecords));
            record.setRecord(new Gson().toJson(vacuoRecords));
            record.setPressureRecord(new Gson().toJson(pressureRecords));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * Every write is reached from sendExecutor's single thread, so the 80 ms sleep spaces
     * consecutive frames. If bleClient is null, the frame is dropped after the sleep.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    synchronized private void writeBytes(byte[] bytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null)
                bleClient.writeData(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frames are written one after another, in call order, on a single sender thread. Spaces are
     * stripped before the hex is converted.
     */
    public void sendCommand(String command) {
        // Hex decoding runs on the sender thread. After sendExecutor.shutdown in onDestroy,
        // execute throws RejectedExecutionException, which the catch swallows, so late calls send
        // nothing.
        try {
            sendExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    String data = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", data);
                    byte[] bytes = HexUtils.hexToBytes(data);
                    writeBytes(bytes);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets default budgets from DeviceConfig.isFlagE: 3600 seconds and a count of 300, otherwise 0
     * and 0. It then starts the timer and creates an empty record and point lists. It must run
     * before startWork, which dereferences them.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            remainingTime = 60 * 60;//默认一小时。
            totalTime = 60 * 5;
        } else {
            remainingTime = 0;
            totalTime = 0;
        }
        updateTimeView();

        //初始化计时器
        startTimer();

        //初始化记录支持
        record = new DjmOperationRecord();
        elapsedTime = 0;
        powerRecords = new ArrayList<>();
        vacuoRecords = new ArrayList<>();
        pressureRecords = new ArrayList<>();

    }

    /**
     * Attaches handlers to views found in initData, so those fields must already be set. Several
     * handlers call bleClient methods, and bleClient is created only in lazyLoad.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // stopWork runs on every exit tap. The tip replaces finishing while remainingTime is
        // positive, even in count mode.
        exitView.setOnClickListener(v -> {
            // 退出时关闭
            stopWork();
            if (instance != null) {
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                    return;
                }
            }
            getActivity().finish();
        });

        // A program frame is sent only when the program changes. The buttons are repainted every
        // time, and a vacuo point is recorded while running.
        mode00Text.setOnClickListener(v -> {
            if (program != 0) {
                program = 0;
                sendCommand(BleCommands.programZero);
            }
            updateModeButtons();
            if (running) recordVacuo();
        });

        mode01Text.setOnClickListener(v -> {
            if (program != 1) {
                program = 1;
                sendCommand(BleCommands.programOne);
            }
            updateModeButtons();
            if (running) recordVacuo();
        });

        mode02Text.setOnClickListener(v -> {
            if (program != 2) {
                program = 2;
                sendCommand(BleCommands.programTwo);
            }
            updateModeButtons();
            if (running) recordVacuo();
        });

        // This handler never calls startWork. running changes only in startWork, which is reached
        // from messages 393217 and 393218. A start frame is sent only when the budget for the mode
        // (totalTime or remainingTime) is positive. Otherwise verification runs again, guarded by
        // ClickDebounce against rapid taps.
        switchButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (running) {
                    stopWork();
                } else {
                    if (mode == 2) {
                        if (totalTime <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            //重新校验
                            initLibrary(getActivity());
                        } else {
                            sendCommand(BleCommands.energyStartCommand);
                        }
                    } else {
                        if (remainingTime <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            //重新校验
                            initLibrary(getActivity());
                        } else {
                            sendCommand(BleCommands.powerStartCommand);
                        }
                    }
                }
            } else {
                // When disconnected, a scan in progress shows a connecting toast; otherwise the
                // timeout dialog offers a reconnect.
                if (getActivity() != null) {
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });

        tempControlView.setOnTempChangeListener(new F1ControlView.OnTempChangeListener() {
            @Override
            public void onTempChange(int temp) {
                // Acts only on a real change. A power point is recorded only while running, but
                // the power frame is sent even when idle.
                if (temp != power) {
                    power = temp;
                    if (running) recordPower();
                    sendPowerCommand();
                }
            }
        });

        // Requires a connection and a running session. Power stops at 0, so tapping at 0 resends
        // "00" and still records a pressure point.
        energySubButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (running) {
                    power--;
                    if (power <= 0) {
                        power = 0;
                    }
                    updatePowerView();
                    sendPowerCommand();
                    recordPressure();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                }
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
            }
        });

        // Mirrors the minus button, with power capped at 10.
        energyAddButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (running) {
                    power++;
                    if (power > 10) {
                        power = 10;
                    }
                    updatePowerView();
                    sendPowerCommand();
                    recordPressure();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                }
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
            }
        });
    }

    /**
     * Sets the static instance and looks up every view. The update methods and the listeners in
     * initViews depend on these fields.
     */
    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitView = getRootView().findViewById(R.id.djm_a1_operation_tv_exit_order);
        runTimeText = getRootView().findViewById(R.id.tv_a1_fragment_function_run_time);
        nurseTab = getRootView().findViewById(R.id.tv_a1_fragment_rm);
        cleanseTab = getRootView().findViewById(R.id.tv_a1_fragment_u);
        tempControlView = getRootView().findViewById(R.id.tempControl);
        switchButton = getRootView().findViewById(R.id.ib_a1_fragment_function_switch);

        energyValueText = getRootView().findViewById(R.id.djm_a1_operation_tv_energy_current_value);
        energySubButton = getRootView().findViewById(R.id.djm_a1_operation_iv_energy_sub);
        energyAddButton = getRootView().findViewById(R.id.djm_a1_operation_iv_energy_add);
        energyRangeLayout = getRootView().findViewById(R.id.djm_a1_operation_rl_energy_min_max_value);
        faceImage = getRootView().findViewById(R.id.djm_a1_operation_face_image);
        mode00Text = getRootView().findViewById(R.id.djm_a1_operation_tv_mode00);
        mode01Text = getRootView().findViewById(R.id.djm_a1_operation_tv_mode01);
        mode02Text = getRootView().findViewById(R.id.djm_a1_operation_tv_mode02);
        tempLayout = getRootView().findViewById(R.id.rl_tem);
        tempIcon = getRootView().findViewById(R.id.iv_temp_icon);
        tempText = getRootView().findViewById(R.id.tv_temp);
        functionImage = getRootView().findViewById(R.id.iv_a1_fragment_function_zk);
        timesText = getRootView().findViewById(R.id.tv_times);
    }

    /**
     * Forces time mode with power 0, creates the BLE client keyed by the stored device_code plus
     * "A1", and starts scanning. Unless 393234 has switched the mode before the connection,
     * onConnected takes the time-mode branch.
     */
    @Override
    public void lazyLoad() {

        //初始化控件状态。
        mode = 1;
        power = 0;
        updateModeView();
        updatePowerView();

        // 设置当前状态
        running = false;

        //初始化蓝牙Client
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("A1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // Posts a staged sequence on the main handler: the init frame at 500 ms; in count
                // mode the remaining budget at 600 ms; init and sync frames at 800 ms; location
                // reporting at 1500 ms. All frames then go through sendExecutor in order, 80 ms
                // apart.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // Stores the device address with colons removed and in upper case as device_id,
                // which startWork later copies into the record.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // 初始化设备
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.initCommand);
                    }
                }, 500);

                // 计次模式同步数据
                if (mode == 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //通知剩余额度
                            sendVacuoCommand(totalTime - vacuo);
                        }
                    }, 600);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(BleCommands.vacuoInitCommand);
                            sendCommand(BleCommands.vacuoSyncCommand);
                        }
                    }, 800);
                } else {
                    // 计时模式同步数据
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(BleCommands.powerInitCommand);
                            sendCommand(BleCommands.powerSyncCommand);
                        }
                    }, 800);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);

                // Any failure in the employee and device check is printed and ignored, so the
                // connection setup above still stands.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDisconnect() {
                // Clears the device-related preferences, notifies other open screens, and posts
                // 393232 so that stopWork runs on the main thread.
                if (getActivity() != null)
                    TimeoutDialog.showTimeoutDialog(getActivity());
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);

                handler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
            }

            @Override
            public void onResponse(byte[] byte0) {
                // Reassembles frames that start with the "55AA" header. Bytes become hex, and
                // spaces are removed before any splitting.
                String response = HexUtils.bytesToHex(byte0).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + response);
                //将消息按照标准的包结构划分为一个或者多个整包。
                String tmpStr = response.replace(" ", "");
                try {
                    // A chunk that contains a header is split on it. A non-empty strs[0] is joined
                    // behind "55AA" and pendingData and split again; one or two pieces after the
                    // first are dispatched.
                    if (PacketUtil.hasHeader(tmpStr)) {
                        String[] strs = PacketUtil.splitOnHeader(tmpStr);
                        if (strs.length > 0) {
                            String tmpStr0 = strs[0];
                            if (!TextUtils.isEmpty(tmpStr0)) {
                                tmpStr0 = "55AA" + pendingData + tmpStr0;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + tmpStr0);
                                String[] strs0 = PacketUtil.splitOnHeader(tmpStr0);
                                if (strs0.length == 2) {
                                    FrameDispatcher.dispatch("55AA" + strs0[1]);
                                } else if (strs0.length == 3) {
                                    FrameDispatcher.dispatch("55AA" + strs0[1]);
                                    FrameDispatcher.dispatch("55AA" + strs0[2]);
                                }
                            }

                            // Each later piece is dispatched with its header restored.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameDispatcher.dispatch("55AA" + strs[i]);
                            }
                            // The last piece is kept in pendingData only when the chunk does not
                            // end with "55AA" and "55AA" plus that piece fails isValidPacket;
                            // otherwise pendingData is cleared.
                            String string0 = "55AA" + strs[strs.length - 1];
                            if (!tmpStr.endsWith("55AA") && !PacketUtil.isValidPacket(string0)) pendingData = strs[strs.length - 1];
                            else pendingData = "";
                        }
                    } else {
                        // A chunk without a header is appended to pendingData. For example,
                        // pending "0102" plus chunk "0304" gives "01020304", which is dispatched
                        // and cleared once "55AA01020304" validates.
                        pendingData += tmpStr;
                        String string0 = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(string0)) {
                            FrameDispatcher.dispatch(string0);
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
    protected void onVerified(int result) {
        super.onVerified(result);
        // Result 0 stores "1800" as remaining_time, which is 1800 seconds in time mode or a count
        // of 1800 in count mode. Other results keep the stored value. In both cases 393234 then
        // reloads the mode and budget.
        if (result == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 16 with result 17 is handled, and it is treated as verification result 1.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        // stopWork queues power 0, idle and stop, and temporary records are uploaded. The close
        // frame is queued before shutdown, and shutdown still lets already queued frames run.
        // Errors are printed, and super.onDestroy always runs.
        try {
            //关闭之前获取数据并上传。
            stopWork();
            RecordUploader.uploadTemporaryRecords(getActivity());
            //安全关闭设备
            try {
                if (bleClient != null) {
                    sendCommand(BleCommands.closeCommand);
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            // Stops the 1110 ticks, so no further countdown or record saves happen after
            // destruction.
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

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_a1_work;
    }
}
