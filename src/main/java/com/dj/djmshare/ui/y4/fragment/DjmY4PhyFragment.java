/*
 * Drives one physical-therapy session screen: three sliders and three preset boxes set power,
 * temperature and air-pressure level, and each value is sent to the device as a hex command over
 * BLE. Commands go out through a single-thread executor with an 80 ms gap, while BLE notifications
 * are reassembled into 55AA-prefixed frames and handed to ProtocolParser. A one-second Timer posts
 * to uiHandler, which counts down the session and stops it at zero. Other parts of the app drive
 * the session by message code: 517 starts it, 393234 reloads the allowance after verification, and
 * the others stop it or handle alarms. While a session runs, each value change is logged as
 * step-chart points in DjmOperationRecord, which is uploaded once per allowance and then updated
 * locally.
 */
package com.dj.djmshare.ui.y4.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
import app.util.PacketUtil;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.ClickDebounce;
import app.util.HexUtils;
import app.util.PrefsHelper;
import app.util.CountFormatter;
import app.util.DateFormatUtils;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.y4.parser.ProtocolParser;
import app.upload.RecordUploader;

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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Y4 Physical therapy fragment — orchestrates BLE, therapy state machine, UI.
 */
public class DjmY4PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener{

    /**
     * Hex text of an unfinished frame from an earlier notification, kept without its 55AA prefix;
     * onResponse puts it in front of the next chunk.
     */
    String pendingData = "";
    public int typeTime = 0;
    private SeekBar sb_01, sb_02, sb_03;
    private CheckBox check_box1, check_box2, check_box3;
    private TextView tv_01, tv_02, tv_03, tv_exit, tv_remaining_time;
    private ImageButton ib_start;
    private ImageView y4_water_icon;
    private TextView tv_min, tv_sec;
    private ImageButton ib_time_sub, ib_time_add;
    private Timer timer;
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private boolean isStart;
    public BleClient bleClient;
    /**
     * 0 means no preset is chosen; 1 to 3 match the three check boxes set up in selectMode.
     */
    private int mode = 0;
    public String data = null;

    /**
     * intTime counts the seconds the session has run, remainingTime is the total allowance in
     * seconds, and time is the session length the user picks, which the +/- buttons keep between 0
     * and remainingTime.
     */
    public int intTime = 0, remainingTime = 0, time = 0;
    private int power = 0, temperature = 0, level = 0;
    public DjmOperationRecord record;
    public ArrayList<Points> pointsPower = null;
    public ArrayList<Points> pointsTemperature = null;
    public ArrayList<Points> points = null;
    /**
     * Counts timer ticks while running; typeNumber saves the record on every 20th tick.
     */
    private int typeNumberK = 0;
    /**
     * Set when the start request is sent; messages 513 and 514 send one command only while it is
     * set and then clear it, so that command goes out at most once per start request.
     */
    public boolean isStartK = false;

    /**
     * Runs on the main looper, so the Timer thread and outside callers all change the view and
     * counters on one thread. Each branch is picked by msg.what.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 512) {

                // Ticks are ignored unless a session is running and allowance is left. The sound
                // plays when intTime is 0, 3, 6 and so on, before the increment, so it plays every
                // third second.
                if (isStart && remainingTime > 0) {
                    if (intTime % 3 == 0) {
                        // 播放相应编号的音效
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 模拟治疗过程
                    intTime++;
                    remainingTime--;
                    time--;
                    updateSinceTime();
                    typeNumber();
                }

                // Running out of allowance ends the session and syncs the record; once stopTherapy
                // clears isStart, the check below does nothing on the same tick.
                if (remainingTime <= 0 && isStart) {
                    stopTherapy();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(), record);
                }
                // The chosen session length can end before the allowance does; then the session
                // stops but no completion toast or sync happens.
                if (time <= 0 && isStart) {
                    stopTherapy();
                }
            } else if (msg.what == 513) {
                // The same command is also sent in branch 514; clearing isStartK keeps it from
                // going out twice for one start request.
                if (DjmY4PhyFragment.this.isStartK) {
                    sendCommand("55 AA 06 00 0B 31 02 02 01 5D B7");
                    DjmY4PhyFragment.this.isStartK = false;
                }
            } else if (msg.what == 514) {
                // Toast text (Chinese): temperature abnormal, heating will be turned off, check
                // the sensor cable.
                ToastUtils.showToast(getActivity(), "温度异常，将关闭加热功能，\n请检查传感线是否插好！");
                if (DjmY4PhyFragment.this.isStartK) {
                    sendCommand("55 AA 06 00 0B 31 02 02 01 5D B7");
                    isStartK = false;
                }
            } else if (msg.what == 515) {
                // Water-level alarm: a running session is stopped, but isStartK is left as it is.
                ToastUtils.showToast(getActivity(), "水位异常");
                if (isStart) {
                    stopTherapy();
                }
            }  else if (msg.what == 529) {
                // Combined water and temperature alarm: clears the start flag, shows the warning
                // icon, plays the alert sound and stops any running session.
                isStartK = false;
                ToastUtils.showToast(getActivity(), "水位异常\n温度异常，将关闭加热功能，\n请检查传感线是否插好！");
                y4_water_icon.setImageResource(R.drawable.djm_y4_ic_temperature_warning);
                try {
                    BaseApplication.soundPool.play(BaseApplication.alertSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isStart) {
                    stopTherapy();
                }
            } else if (msg.what == 516) {
                // Puts back the normal icon that branch 529 swapped out.
                y4_water_icon.setImageResource(R.drawable.djm_y4_ic_temperature_nor);
            } else if (msg.what == 517) {
                // The session only starts here; the start button only sends a request and sets
                // isStartK.
                startTherapy();
            } else if (msg.what == 520) {
                // Pushes the current power, temperature and level to the device; onConnected posts
                // this message so the device gets the on-screen values after each connect.
                sendPwm();
                sendTemperature();
                // 发送气压值
                sendGasValue();
            } else if (msg.what == 521) {
                // Posted by onDisconnect, so a lost link ends a running session.
                if (isStart) {
                    stopTherapy();
                }
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // Reloads the allowance from preferences after verification. The chosen length is
                // reset to the full allowance, the counters and point lists are cleared, and
                // record_isupload is set to "false" so the next startTherapy uploads a fresh
                // record.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                tv_remaining_time.setText(DateFormatUtils.formatDurationHms(remainingTime));
                time = remainingTime;
                updateSinceTime();
                PrefsHelper.putString("record_isupload", "false");
                typeNumberK = 0;
                intTime = 0;
                record = new DjmOperationRecord();
                pointsPower = new ArrayList<>();
                pointsTemperature = new ArrayList<>();
                points = new ArrayList<>();
            } else if (msg.what == 2457) {
                // Stops without the running check, so stopTherapy also sends its stop command when
                // nothing is running.
                stopTherapy();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_y4_fragment_operation;
    }


    @Override
    public void initData() {
        super.initData();

        instance = this;

        tv_exit = getRootView().findViewById(R.id.djm_y4_operation_tv_exit);
        tv_remaining_time = getRootView().findViewById(R.id.tv_remaining_time); // 显示时间的TextView

        sb_01 = getRootView().findViewById(R.id.seekBar_01);
        sb_02 = getRootView().findViewById(R.id.seekBar_02);
        sb_03 = getRootView().findViewById(R.id.seekBar_03);

        tv_01 = getRootView().findViewById(R.id.tv_01);
        tv_02 = getRootView().findViewById(R.id.tv_02);
        tv_03 = getRootView().findViewById(R.id.tv_03);

        ib_start = getRootView().findViewById(R.id.ib_start);

        check_box1 = getRootView().findViewById(R.id.djm_y4_mode_01);
        check_box2 = getRootView().findViewById(R.id.djm_y4_mode_02);
        check_box3 = getRootView().findViewById(R.id.djm_y4_mode_03);

        y4_water_icon = getRootView().findViewById(R.id.djm_y4_water_icon);

        tv_min = getRootView().findViewById(R.id.djm_y4_time_min_value);
        tv_sec = getRootView().findViewById(R.id.djm_y4_time_sec_value);

        ib_time_sub = getRootView().findViewById(R.id.djm_y4_operation_ib_time_sub);
        ib_time_add = getRootView().findViewById(R.id.djm_y4_operation_ib_time_add);
    }

    @Override
    public void initAdapters() {
        super.initAdapters();
        TimeoutDialog.setOnConnectListener(this);
        // With DeviceConfig.isFlagE the screen starts with 1800 s (30 min) of allowance; otherwise
        // it is 0, and the start button goes through initLibrary until onVerified loads an
        // allowance.
        if (DeviceConfig.isFlagE) {
            remainingTime = 1800;
        } else {
            remainingTime = 0;
        }
        time = remainingTime;
        updateSinceTime();
        tv_remaining_time.setText(DateFormatUtils.formatDurationHms(remainingTime));

        // The timer ticks from here until onDestroy, but branch 512 only counts while a session
        // runs.
        startTimer();

        intTime = 0;

        // 初始化参数
        record = new DjmOperationRecord();
        pointsPower = new ArrayList<Points>();
        pointsTemperature = new ArrayList<Points>();
        points = new ArrayList<Points>();

        // 显示数据
        power = 40;
        // 40, 30 and 30 are what the slider formulas give at progress 0, so the labels match the
        // sliders set to 0 below.
        temperature = 30;
        level = 30;
        sb_01.setProgress(0);
        sb_02.setProgress(0);
        sb_03.setProgress(0);

        tv_01.setText(String.valueOf(power));
        tv_02.setText(String.valueOf(temperature) + "℃");
        tv_03.setText(String.valueOf(level));
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends any session and saves its record before leaving. If allowance is left, a
                // tip dialog is shown instead of closing the activity.
                stopTherapy();
                if (instance != null && remainingTime > 0){
                    ExitTipDialog.showExitTip(getActivity());
                }else {
                    getActivity().finish(); // 结束当前活动
                }
            }
        });

        // 监听火力强度进度变化
        sb_01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 to power 40..100; e.g. progress 17 gives (int)(0.17*60)=10,
                // plus 40 is 50. This also runs when selectMode sets the progress in code, so
                // power ends up equal to the slider.
                power = (int) ((Float.valueOf(progress) / 100) * 60) + 40;
                String dispStr = power + "";
                tv_01.setText(dispStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only a touch by the user calls this, so moving a slider by hand drops any preset
                // and unchecks the boxes.
                if (mode != 0) {
                    selectMode(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendPwm();
            }
        });

        // 监听预设温度进度变化
        sb_02.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 to 30..42 °C; e.g. progress 59 gives (int)(0.59*12)=7, so
                // 37 °C.
                temperature = (int) ((Float.valueOf(progress) / 100) * 12) + 30;
                String dispStr = temperature + "℃";
                tv_02.setText(dispStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mode != 0) {
                    selectMode(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendTemperature();
            }
        });

        // 监听气压强度进度变化
        sb_03.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 to level 30..70; e.g. progress 38 gives (int)(0.38*40)=15,
                // so 45.
                level = (int) ((Float.valueOf(progress) / 100) * 40) + 30;
                String dispStr = level + "";
                tv_03.setText(dispStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mode != 0) {
                    selectMode(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendGasValue();
            }
        });

        check_box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode(1);
            }
        });

        check_box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode(2);
            }
        });

        check_box3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode(3);
            }
        });

        // 监听减少治疗时间按钮
        ib_time_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is only a hint; the 30 s step still runs and is clamped to 0, so time
                // never goes negative.
                if (time <= 0) {
                    ToastUtils.showToast(getActivity(), "已经是最小时间了");
                }
                time -= 30;
                if (time < 0) {
                    time = 0;
                }
                updateSinceTime();
            }
        });

        // 监听增加治疗时间按钮
        ib_time_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps of 30 s, capped at the allowance; e.g. allowance 1200 and time 1190 gives
                // 1220, clamped to 1200.
                if (time >= remainingTime) {
                    ToastUtils.showToast(getActivity(), "已经是最大时间了");
                }
                time += 30;
                if (time >= remainingTime) {
                    time = remainingTime;
                }
                updateSinceTime();
            }
        });

        // 监听开始与停止按钮
        ib_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap stops a running session; otherwise it either asks for verification when no
                // allowance is left, or sends the start request once a session length is set.
                if (bleClient.isConnected()) {
                    if (isStart) {
                        stopTherapy();
                    } else {
                        // No allowance: the quick-click guard stops repeated taps before
                        // initLibrary runs.
                        if (remainingTime <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            initLibrary(getActivity());
                        } else {
                            if (time <= 0) {
                                ToastUtils.showToast(getActivity(), "请设置时间");
                            } else {
                                // 向设备发送开始请求
                                sendCommand("55 AA 06 00 0B 33 02 19 00 D5 7D");
                                // startTherapy itself runs later, when message 517 arrives; this
                                // flag only records that a start request was sent.
                                isStartK = true;
                            }
                        }
                    }
                } else {
                    // While a scan is running, only a 'connecting' toast is shown; otherwise the
                    // timeout dialog offers to reconnect, which comes back through onConnect2.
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

    public static DjmY4PhyFragment instance = null; // current instance, null once destroyed

    @Override
    public void lazyLoad() {
        ib_start.setImageResource(R.drawable.djm_y4_btn_start);
        isStart = false;

        //建立与蓝牙连接
        bleClient = new BleClient();
        // A new client is built on each lazyLoad. It looks for the device name saved as
        // device_code and also for the name "FOX", then scanning starts at the end of this method.
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("FOX");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");

                // Saves the device address without colons and in upper case; e.g. "aa:bb:cc"
                // becomes "AABBCC".
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    // Other screens are only told about the connection if their static instance is
                    // set, which means they are open.
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // Sent before message 520 is posted. Both go through the same executor, so they
                // reach the device in this order.
                sendCommand("55 AA 05 00 0B 33 02 18 0F F3");
                uiHandler.sendEmptyMessage(520);
                LocationReporter.startLocation(getActivity());

                if (DjmBluetoothActivity.instance!=null){
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }
            }

            @Override
            public void onDisconnect() {
                // Stored device details are cleared so other screens stop showing the old device;
                // message 521 then stops any running session.
                if (getActivity() != null) TimeoutDialog.showTimeoutDialog(getActivity());
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                uiHandler.sendEmptyMessage(521);

                if (DjmBluetoothActivity.instance!=null){
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] value) {
                // A notification can hold the tail of one frame, whole frames, or the start of the
                // next frame. The field pendingData carries an unfinished tail, without its 55AA header,
                // into the next call.
                String hexStr = HexUtils.bytesToHex(value).trim(); // 16进制字符串
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexStr);
                // Spaces are removed so that header search, joining and validation all work on
                // plain hex text.
                String hex = hexStr.replace(" ", "");
                try {
                    // The part before the first header is joined to pendingData to finish the
                    // frame from the last notification. Each later part is one frame and gets its
                    // 55AA back before parsing.
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            String head = strs[0]; // 取出第一段
                            if (!TextUtils.isEmpty(head)) {
                                // joined is split again: one part after the header means one
                                // frame, and two parts mean the head held another header, so both
                                // are parsed.
                                String joined = "55AA" + pendingData + head; // 拼接剩余数据
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joined);
                                // 处理拼接后的数据
                                String[] joinedParts = PacketUtil.splitOnHeader(joined);
                                if (joinedParts.length == 2) {
                                    ProtocolParser.parseFrame("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    ProtocolParser.parseFrame("55AA" + joinedParts[1]);
                                    ProtocolParser.parseFrame("55AA" + joinedParts[2]);
                                }
                            }
                            // Pieces after the first start at a header in this notification and
                            // are parsed as they come, even when the last one is not complete yet.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                ProtocolParser.parseFrame("55AA" + strs[i]);
                            }

                            // If the last piece does not check as a full packet, it is kept in pendingData
                            // so the next notification can complete it.
                            String lastPacket = "55AA" + strs[strs.length - 1];
                            // A trailing piece that fails validation is kept for the next
                            // notification. If the chunk ends right on 55AA, nothing is kept.
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket(lastPacket)) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // No header in this chunk: it continues the kept frame. The frame is
                        // parsed once it validates; until then the text keeps growing.
                        pendingData = pendingData + hex;
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            ProtocolParser.parseFrame(packet);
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
        // Scanning starts right after the listener is set, so onConnected and onResponse can only
        // fire with the callbacks above in place.
        bleClient.startScan();
    }

   /**
    * Shows time, the chosen session length, as minutes and seconds; e.g. 125 shows 2 and 5.
    */
   private void updateSinceTime() {
       int minutes = time / 60;
       int remainingSeconds = time % 60;

       LogUtil.infoDetail("TAG", minutes + " 分 " + remainingSeconds + " 秒 ");

       tv_min.setText(CountFormatter.format(minutes));
       tv_sec.setText(CountFormatter.format(remainingSeconds));
    }

   /**
    * All boxes are cleared first, so only the chosen preset stays checked, and case 0 leaves none
    * checked.
    */
   private void selectMode(int i) {
        check_box1.setChecked(false);
        check_box2.setChecked(false);
        check_box3.setChecked(false);
        switch (i) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                check_box1.setChecked(true);
                power = 50;
                temperature = 37;
                level = 45;
                // The progress values give back the preset numbers through the slider formulas:
                // 17→50, 84→90, 0→40 for power, 59→37 °C, and 38→45, 0→30, 100→70 for level.
                sb_01.setProgress(17);
                sb_02.setProgress(59);
                sb_03.setProgress(38);
                sendPwm();
                sendTemperature();
                sendGasValue();
                break;
            case 2:
                mode = 2;
                check_box2.setChecked(true);
                power = 90;
                temperature = 37;
                level = 30;
                sb_01.setProgress(84);
                sb_02.setProgress(59);
                sb_03.setProgress(0);
                sendPwm();
                sendTemperature();
                sendGasValue();
                break;
            case 3:
                mode = 3;
                check_box3.setChecked(true);
                power = 40;
                temperature = 37;
                level = 70;
                sb_01.setProgress(0);
                sb_02.setProgress(59);
                sb_03.setProgress(100);
                sendPwm();
                sendTemperature();
                sendGasValue();
                break;
        }
    }

   /**
     * 发送功率数据
     */
    private void sendPwm() {
        // 向设备发送功率数据
        String dateHex = Integer.toHexString(this.power).toUpperCase();
        // Power is at most 100 (0x64), so a single zero pad always gives two hex digits; e.g. 50
        // becomes "32".
        if (dateHex.length() == 1) {
            dateHex = "0" + dateHex;
        }
        // The payload is passed to CommandBuilder.build, and only its result is written.
        sendCommand(CommandBuilder.build("06 00 0B 31 0204" + dateHex));
        if (this.isStart) {
            typePower();
        }
    }

    /**
     * 发送温度数据
     */
    private void sendTemperature() {
        // Temperature runs from 30 to 42, which is 0x1E to 0x2A, so it is already two digits; the
        // pad only covers smaller values.
        String dateHex = Integer.toHexString(this.temperature).toUpperCase();
        if (dateHex.length() == 1) {
            dateHex = "0" + dateHex;
        }
        // 向设备发送温度数据
        sendCommand(CommandBuilder.build("06 00 0B 31 0208" + dateHex));
        if (this.isStart) {
            typeTemperature();
        }
    }

    /**
     * 发送气压值
     */
   private void sendGasValue() { // 向设备发送气压数据
        // Level runs from 30 to 70 (0x1E to 0x46) and is padded the same way as power.
        String dateHex = Integer.toHexString(this.level).toUpperCase();
        if (dateHex.length() == 1) {
            dateHex = "0" + dateHex;
        }
        sendCommand(CommandBuilder.build("06 00 0B 31 0205" + dateHex));
        if (this.isStart) {
            typeGas();
        }
    }


    /**
     * Appends to the power curve as a step line: on a change, a point at the current second with
     * the old value comes before the new one. E.g. last point (10,50) and power 90 at second 25
     * adds (25,50) and (25,90).
     */
    private void typePower() {
   
        // With the same value at the same second nothing is added, so repeated calls in one tick
        // do not duplicate points; with the same value at a later second a new point is added.
        if (this.pointsPower.size() >= 1) {
            float y = this.pointsPower.get(this.pointsPower.size() - 1).getY();
            if (this.power == y) {
                if (((float) this.intTime) == this.pointsPower.get(this.pointsPower.size() - 1).getX()) {
                    return;
                }
            } else if (this.pointsPower.size() >= 1) {
                Points point = new Points();
                point.setX((float) this.intTime);
                point.setY(this.pointsPower.get(this.pointsPower.size() - 1).getY());
                this.pointsPower.add(point);
            }
        }
        // An empty list just gets this first point.
        Points points = new Points();
        points.setX((float) this.intTime);
        points.setY((float) this.power);
        this.pointsPower.add(points);

    }

    /**
     * Same step-line logic as typePower, applied to the temperature curve.
     */
    private void typeTemperature() {
        if (this.pointsTemperature.size() >= 1) {
            float y = this.pointsTemperature.get(this.pointsTemperature.size() - 1).getY();
            if (this.temperature == y) {
                if (((float) this.intTime) == this.pointsTemperature.get(this.pointsTemperature.size() - 1).getX()) {
                    return;
                }
            } else if (this.pointsTemperature.size() >= 1) {
                Points point = new Points();
                point.setX((float) this.intTime);
                point.setY((float) this.pointsTemperature.get(this.pointsTemperature.size() - 1).getY());
                this.pointsTemperature.add(point);
            }
        }
        Points points = new Points();
        points.setX((float) this.intTime);
        points.setY((float) this.temperature);
        this.pointsTemperature.add(points);
    }

    /**
     * Same step-line logic as typePower, applied to the level curve kept in points.
     */
    private void typeGas() {
        if (this.points.size() >= 1) {
            float y = this.points.get(this.points.size() - 1).getY();
            if (this.level == y) {
                if (((float) this.intTime) == this.points.get(this.points.size() - 1).getX()) {
                    return;
                }
            } else if (this.points.size() >= 1) {
                Points point = new Points();
                point.setX((float) this.intTime);
                point.setY((float) this.points.get(this.points.size() - 1).getY());
                this.points.add(point);
            }
        }
        Points points = new Points();
        points.setX((float) this.intTime);
        points.setY((float) this.level);
        points.setY((float) this.level);
        this.points.add(points);
    }

    /**
     * Called once per running tick: refreshes the remaining-time label, then saves a snapshot of
     * the record on every 20th tick.
     */
    private void typeNumber() {
        LogUtil.infoDetail("TAG", "typeTime------" + this.typeNumberK);
        this.tv_remaining_time.setText(DateFormatUtils.formatDurationHms(this.remainingTime));

        // 每20秒执行一次保存逻辑
        this.typeNumberK++;
        if (this.typeNumberK % 20 == 0) {
            // Snapshots stop once fewer than 20 s of allowance are left, since the end of the
            // session saves or syncs the record itself.
            if (this.remainingTime < 20) {
                return;
            }
            // 更新记录信息
            this.record.setCid(PrefsHelper.getString2("record_cid"));
            this.record.setTime(String.valueOf(this.intTime));
            this.record.setPower(String.valueOf(this.power));
            this.record.setTemperature(String.valueOf(this.temperature));
            this.record.setLevel(String.valueOf(this.level));

            this.record.setPowerRecord(new Gson().toJson(this.pointsPower));
            this.record.setTemperatureRecord(new Gson().toJson(this.pointsTemperature));
            this.record.setRecord(new Gson().toJson(this.points));
            // 保存更新的数据
            RecordUploader.updateLocalRecord(getContext(), this.record);
        }
    }

    /**
     * First tick after 1 s, then every 1 s on the Timer thread; the tick is only posted as message
     * 512 so all counting happens on the main thread.
     */
    private void startTimer() {
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DjmY4PhyFragment.this.uiHandler.sendEmptyMessage(512);
            }
        }, 1000, 1000);
    }

    // code 0 resets the stored remaining time to the default before it is reloaded
    @Override
    protected void onVerified(int respCode) {
        super.onVerified(respCode);
        if (respCode == 0) {
            PrefsHelper.putString("remaining_time", "1200");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this request/result pair counts as verified; it reloads the stored allowance
        // without resetting it to 1200.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * 开始治疗
     */
    private void startTherapy() {

        // Sets isStart to true and adds the starting points, so the first point of each curve is
        // at the current intTime.
        ib_start.setImageResource(R.drawable.djm_y4_btn_stop);

        isStart = true;

        typePower();
        typeTemperature();
        typeGas();


        // record_isupload is "false" only after message 393234, so one new record is uploaded per
        // allowance, and later starts reuse it.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String optionname = PrefsHelper.getString2("djm_emp_name");
            String opid = PrefsHelper.getString2("djm_uniquenumber");
            // An empty operator name or id is saved as "0".
            optionname = TextUtils.isEmpty(optionname) ? "0" : optionname;
            opid = TextUtils.isEmpty(opid) ? "0" : opid;

            this.record.setCustomerID(PrefsHelper.getString2("client_id"));
            this.record.setOrdernumber(PrefsHelper.getString2("verification"));
            this.record.setOptionname(optionname);
            this.record.setOpid(opid);
            this.record.setClientname(PrefsHelper.getString2("client_name"));
            this.record.setShopid(PrefsHelper.getString2("shopid"));
            this.record.setNumber(PrefsHelper.getString2("consumable_number"));
            this.record.setTime(String.valueOf(this.intTime));
            this.record.setDate(String.valueOf(System.currentTimeMillis()));
            this.record.setPower(String.valueOf(this.power));
            this.record.setTemperature(String.valueOf(this.temperature));
            this.record.setLevel(String.valueOf(this.level));

            this.record.setPowerRecord(new Gson().toJson(this.pointsPower));
            this.record.setTemperatureRecord(new Gson().toJson(this.pointsTemperature));
            this.record.setRecord(new Gson().toJson(this.points));
            this.record.setDeviceid(PrefsHelper.getString2("device_id"));
            this.record.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), this.record);
            // From here on, stopTherapy and the 20-tick saves update this record locally instead
            // of uploading a new one.
            PrefsHelper.putString("record_isupload", "true");

        }

    }

    /**
     * 结束治疗
     */
    private void stopTherapy() {

        // Closing points are added at the current second before the curves are serialized into the
        // record.
        typePower();
        typeTemperature();
        typeGas();

        this.record.setCid(PrefsHelper.getString2("record_cid"));
        this.record.setTime(String.valueOf(this.intTime));
        this.record.setPower(String.valueOf(this.power));
        this.record.setTemperature(String.valueOf(this.temperature));
        this.record.setLevel(String.valueOf(this.level));

        this.record.setPowerRecord(new Gson().toJson(this.pointsPower));
        this.record.setTemperatureRecord(new Gson().toJson(this.pointsTemperature));
        this.record.setRecord(new Gson().toJson(this.points));
        // The local copy is only updated after startTherapy has uploaded the record; before that
        // there is no stored record to update.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), this.record);
        }

        // 更新UI
        ib_start.setImageResource(R.drawable.djm_y4_btn_start);

        this.isStart = false;

        // The stop command is queued last, so it goes out after any commands queued earlier.
        sendCommand("55 AA 06 00 0B 31 02 02 00 9D 76");

    }

    /**
     * 向下位机写入数据
     *
     * @param strData 16进制字符串
     */



    public void sendCommand(final String strData) {
        try {
            // Commands are written one at a time on a background thread, so callers on the main
            // thread never wait for the 80 ms delay and commands go out in call order.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String hex = strData.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] command = HexUtils.hexToBytes(hex);
                    writeBytes(command);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] data) {
        // 防止发送数据太快
        try {
            // Runs on the executor thread; together with synchronized, this keeps at least 80 ms
            // between writes.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Without a client the bytes are dropped without error, and any write exception is
            // only printed.
            if (this.bleClient != null) {
                this.bleClient.writeData(data);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Stopping first saves the record and queues the stop command before BLE is closed.
            stopTherapy();

            RecordUploader.uploadTemporaryRecords(getActivity());
            // 关闭蓝牙
            BleClient.closeOn(commandExecutor, bleClient);
            // Shut down only after closeOn has received the executor, because a shut-down executor
            // rejects new tasks.
            commandExecutor.shutdown();
            instance = null;  // 成员全局变量设置为null 用来判断是否存在当前界面
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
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

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BleClient.BLUETOOTH_REQUEST_CODE:
                // Either permission being granted restarts the scan; a denial only shows a toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bleClient.startScan();
                    //已开启
                } else {
                    //未开启
                    ToastUtils.showToast(getActivity(), getString(R.string.please_open_bluetooth_permission));
                }
                break;
            case BleClient.LOCATION_REQUEST_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bleClient.startScan();
                    //已开启
                } else {
                    //未开启
                    ToastUtils.showToast(getActivity(), getString(R.string.no_location_permissions));
                }
                break;
            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
        // Called from the timeout dialog to try to connect again.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // The check is delegated to checkValidation; a successful result comes back through
        // onVerified(int).
        checkValidation(context);
    }

}
