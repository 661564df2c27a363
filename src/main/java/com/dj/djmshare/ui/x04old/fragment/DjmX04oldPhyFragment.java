/*
 * Runs one physiotherapy session on a device reached over Bluetooth LE, counting down the session
 * time and building a record of how mode, power and temperature changed. Screen events, a
 * one-second timer and device events all end up as codes sent to one main-thread handler; that
 * handler starts or stops the session, counts down the time and refreshes the screen. While a
 * session runs, history points are added to three lists; the start, the stop and every twentieth
 * running tick write those lists into one operation record, which is created once and then saved
 * locally. Commands to the device are queued on one background thread, so they go out one at a
 * time, 80 ms apart. Incoming notification chunks are put back together into whole frames before
 * they are parsed.
 */
package com.dj.djmshare.ui.x04old.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.core.DeviceConfig;
import app.protocol3.ProtocolCommands;
import app.protocol3.ResponseParser;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.DateFormatUtils;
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
import com.dj.djmshare.ui.x04.widget.X04ControlView;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DjmX04oldPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Set in initData and cleared in onDestroy; the exit button checks it before it shows the exit
     * prompt.
     */
    public static DjmX04oldPhyFragment instance;
    private TextView exitOrderView;
    private Button modeOneButton;
    private Button modeTwoButton;
    private Button modeThreeButton;
    private Button modeFourButton;
    private X04ControlView tempControlView;
    private ImageView tempIconView;
    private TextView tempTextView;
    private ImageView programImageView;
    private TextView runTimeTextView;
    private ImageButton switchButton;
    private ImageView timeIconView;
    /**
     * Seconds left in the current order; the tick handler lowers it by one each running second.
     */
    public int remainingTime;
    /**
     * Length of the current order in seconds, used as the base for the countdown icon's fractions;
     * it is replaced when a verification resets the order.
     */
    public int totalTime = 2400;
    /**
     * Counts only the ticks that run while a session is active, and is never reset, so the save
     * every twentieth tick carries on across pauses.
     */
    private int tickCount = 0;
    private ScheduledExecutorService scheduler;
    /**
     * A single thread runs every write in the order sendCommand was called, so the 80 ms pause
     * before each write spaces out a whole burst of commands.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private boolean running = false; //当前是否为运行状态
    public BleClient bleClient;
    public DjmOperationRecord operationRecord;//记录

    public int temperature = 0; //温度
    public int intensity = 0;//强度
    public int errorCode = 0;//错误码
    String receiveBuffer = "";
    /**
     * Running seconds of the current order; it is the X value of every history point.
     */
    public int elapsedTime = 0;
    /**
     * These lists stay null until initListeners or an order reset creates them, and every
     * record*Point method needs them to exist first.
     */
    public ArrayList<Points> modeRecord = null;  //模式记录
    public ArrayList<Points> powerRecord = null;  //功率记录
    public ArrayList<Points> temperatureRecord = null;  //温度记录
    private int mode = 0;  //模式
    private int power = 0;  //功率

    /**
     * Every tick and device event reaches this main-looper handler as a code, so all session state
     * and views are changed on one thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1110) {
                if (running && remainingTime > 0) {
                    // elapsedTime is tested before it is raised, so the working sound plays at 0,
                    // 3, 6 … running seconds, which is every third second.
                    if (elapsedTime % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1,
                                    1, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    elapsedTime++;
                    remainingTime--;
                    updateTick();
                }
                // This checks the value after the decrement, so the tick that reaches zero stops
                // the session at once; with time at zero and no session running, nothing happens.
                if (remainingTime <= 0) {
                    if (running) {
                        stopTherapy();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        // Only a countdown that runs out syncs the record here; a manual stop or a
                        // disconnect only saves it locally in stopTherapy.
                        RecordUploader.syncRecord(getContext(), operationRecord);
                    }
                }
            } else if (msg.what == 393217) {
                // A start request while a session is already running is ignored, so a repeat
                // cannot add a second set of start points.
                if (!running) {
                    startTherapy();
                }
            } else if (msg.what == 393218) {
                // The image follows the intensity value from 0 to 10; any value outside that range
                // shows the level-10 image.
                if (intensity == 10) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_10);
                } else if (intensity == 9) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_9);
                } else if (intensity == 8) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_8);
                } else if (intensity == 7) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_7);
                } else if (intensity == 6) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_6);
                } else if (intensity == 5) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_5);
                } else if (intensity == 4) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_4);
                } else if (intensity == 3) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_3);
                } else if (intensity == 2) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_2);
                } else if (intensity == 1) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_1);
                } else if (intensity == 0) {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_0);
                } else {
                    programImageView.setBackgroundResource(R.drawable.djm_xdy_10);
                }
            } else if (msg.what == 393232) {
                stopTherapy();
            } else if (msg.what == 2457) {
                stopTherapy();
            } else if (msg.what == 393220) {
                // The code is joined as plain text after "E0", so error 3 shows "E03" and error 12
                // shows "E012".
                ToastUtils.showToast(getActivity(), "E0" + errorCode);
                if (running) {
                    stopTherapy();
                }
            } else if (msg.what == 393250) {
                // The value read here is not used.
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // The stored value must be a decimal integer string; after onVerified(0) it is
                // "2400", which gives a 2400-second order that also becomes totalTime.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                totalTime = remainingTime;
                runTimeTextView.setText(DateFormatUtils.formatDurationHms(remainingTime));
                // Setting the flag back to "false" makes the next startTherapy create and upload a
                // new record for this order.
                PrefsHelper.putString("record_isupload", "false");
                elapsedTime = 0;
                // A fresh record and fresh empty lists keep history from an earlier order out of
                // the new one.
                operationRecord = new DjmOperationRecord();//记录
                modeRecord = new ArrayList<Points>();  //模式记录
                powerRecord = new ArrayList<Points>();  //功率记录
                temperatureRecord = new ArrayList<Points>();  //温度记录
            } else if (msg.what == 393235) {
                // Restarts the Bluetooth scan through the same path that the timeout dialog uses.
                onConnect2();
            }
        }
    };

    /**
     * Sets the switch to its running look and adds start points to the histories. On the first
     * start of an order it also fills in and uploads a new record; later starts of the same order
     * only add points.
     */
    private void startTherapy() {
        running = true;
        switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
        switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);

        recordTemperaturePoint();
        recordPowerPoint();
        recordModePoint();

        // The flag is "false" only between an order reset and the first start, so pausing and
        // resuming does not create a second record.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String optionname = PrefsHelper.getString2("djm_emp_name");
            String opid = PrefsHelper.getString2("djm_uniquenumber");
            // A blank operator name or id is stored as "0".
            if (TextUtils.isEmpty(optionname)) {
                optionname = "0";
            }
            if (TextUtils.isEmpty(opid)) {
                opid = "0";
            }

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(optionname);
            operationRecord.setOpid(opid);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            // The running time at start, which is usually 0 on the first start, and the start
            // moment in epoch milliseconds.
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setTemperature(temperature + "");
            operationRecord.setMode(mode + "");
            operationRecord.setPower(power + "");
            operationRecord.setRecord(new Gson().toJson(modeRecord));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecord));

            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            // The flag is set only after the upload call returns, so an exception from it would
            // leave the flag "false".
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Adds closing history points, saves the record locally once the current order's record has
     * been created, then resets the switch and sends modeTwoOn to the device. It runs on every stop
     * path, including exit and onDestroy, even when nothing is running.
     */
    private void stopTherapy() {
        recordTemperaturePoint();
        recordPowerPoint();
        recordModePoint();

        // The cid is read from preferences each time, so the local update can use whatever id the
        // upload stored there.
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        operationRecord.setTemperature(temperature + "");
        operationRecord.setMode(mode + "");
        operationRecord.setPower(power + "");
        operationRecord.setRecord(new Gson().toJson(modeRecord));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
        operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecord));

        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        running = false;
        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
        switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
        sendCommand(ProtocolCommands.modeTwoOn);
    }

    /**
     * Shows the new time left, saves the record every twentieth running tick, and picks the
     * countdown icon from the fraction of totalTime that is left.
     */
    private void updateTick() {//每一秒走一次
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        runTimeTextView.setText(DateFormatUtils.formatDurationHms(remainingTime));
        tickCount++;
        // Example: at tick 40 with 500 s left the record is saved; with 15 s left the save is
        // skipped, because stopTherapy will save it moments later when the time runs out.
        if (tickCount % 20 == 0) {
            if (remainingTime < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setTemperature(temperature + "");
            operationRecord.setMode(mode + "");
            operationRecord.setPower(power + "");
            operationRecord.setRecord(new Gson().toJson(modeRecord));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecord));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
        // With totalTime 2400: 2400 shows icon 1, 2399 to 1585 icon 2 (above 1584), 1584 to 793
        // icon 3 (above 792), 792 to 1 icon 4, and 0 icon 5.
        if (remainingTime > totalTime - 1) {
            timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_1);
        } else if (remainingTime > totalTime * 0.66) {
            timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_2);
        } else if (remainingTime > totalTime * 0.33) {
            timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_3);
        } else if (remainingTime > 0) {
            timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_4);
        } else {
            timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_5);
        }
    }

    /**
     * Only the command executor's thread calls this, after the 80 ms pause. A null client skips
     * the write, and write errors are printed and dropped, so a failed command is not retried.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] bytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (this.bleClient != null) {
                this.bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode history gets a point whenever the mode or the time differs from the last point;
     * unlike power and temperature, it adds no extra corner point when the value changes.
     */
    private void recordModePoint() {//模式
        if (modeRecord.size() >= 1) {
            if (mode == modeRecord.get(modeRecord.size() - 1).getY() && elapsedTime == modeRecord.get(modeRecord.size() - 1).getX()) {
                //模式与最后一个记录一致并且 时间一致，则跳过记录
                return;
            }

        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(mode);
        modeRecord.add(points);
    }

    /**
     * Keeps the power history as a step graph. If the last point is (10, 3) and power becomes 5 at
     * second 25, it adds (25, 3) and then (25, 5), so the old level holds until the moment of the
     * change.
     */
    private void recordPowerPoint() {//功率
        if (powerRecord.size() >= 1) {
            if (power == powerRecord.get(powerRecord.size() - 1).getY() && elapsedTime == powerRecord.get(powerRecord.size() - 1).getX()) {
                //功率与最后一个记录一致并且 时间一致，则跳过记录
                return;
            } else if (power != powerRecord.get(powerRecord.size() - 1).getY()) {
                //功率变化时先补一个当前时间、上一功率的点
                Points pointsLeft = new Points();
                pointsLeft.setX(elapsedTime);
                pointsLeft.setY(powerRecord.get(powerRecord.size() - 1).getY());
                powerRecord.add(pointsLeft);
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(power);
        powerRecord.add(points);
    }

    /**
     * Builds the same step graph as the power history; for example (40, 36) followed by 38 at
     * second 60 adds (60, 36) and (60, 38).
     */
    private void recordTemperaturePoint() {//温度
        if (temperatureRecord.size() >= 1) {
            if (temperature == temperatureRecord.get(temperatureRecord.size() - 1).getY() && elapsedTime == temperatureRecord.get(temperatureRecord.size() - 1).getX()) {
                //温度与最后一个记录一致并且 时间一致，则跳过记录
                return;
            } else if (temperature != temperatureRecord.get(temperatureRecord.size() - 1).getY()) {
                //温度变化时先补一个当前时间、上一温度的点
                Points pointsLeft = new Points();
                pointsLeft.setX(elapsedTime);
                pointsLeft.setY(temperatureRecord.get(temperatureRecord.size() - 1).getY());
                temperatureRecord.add(pointsLeft);
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(temperature);
        temperatureRecord.add(points);
    }

    /**
     * Adds the power level as two uppercase hex digits to a fixed prefix; power 5 adds "05" and
     * power 10 adds "0A". The missing space does not matter, because sendCommand removes all
     * spaces.
     */
    private void sendPowerCommand() {//设置档位
        try {
            String num = Integer.toHexString(power).toUpperCase();
            String commandBody = "06 00 02 31 02 05";
            if (num.length() == 1) {
                commandBody = commandBody + "0" + num;
            } else {
                commandBody = commandBody + num;
            }
            sendCommand(CommandBuilder.build(commandBody));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all four buttons and then highlights the one that matches mode; mode 0, the start
     * value, leaves all four cleared.
     */
    private void refreshModeButtons() {//刷新模式按钮
        modeOneButton.setBackgroundResource(R.drawable.btn_mode_one_nor);
        modeTwoButton.setBackgroundResource(R.drawable.btn_mode_two_nor);
        modeThreeButton.setBackgroundResource(R.drawable.btn_mode_three_nor);
        modeFourButton.setBackgroundResource(R.drawable.btn_mode_four_nor);
        switch (mode) {
            case 1:
                modeOneButton.setBackgroundResource(R.drawable.btn_mode_one_sel);
                break;
            case 2:
                modeTwoButton.setBackgroundResource(R.drawable.btn_mode_two_sel);
                break;
            case 3:
                modeThreeButton.setBackgroundResource(R.drawable.btn_mode_three_sel);
                break;
            case 4:
                modeFourButton.setBackgroundResource(R.drawable.btn_mode_four_sel);
                break;
        }
    }

    /**
     * Posts a tick once a second, starting after one second, whether or not a session is running;
     * the handler ignores ticks when nothing is running.
     */
    private void startTimer() {//启动定时器
        scheduler = Executors.newScheduledThreadPool(10);
        // The tick only posts a message, so the countdown and the view changes run on the main
        // looper and not on a pool thread.
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        // With the flag set, the order starts with 1800 s. With totalTime still at 2400, the icon
        // starts at icon 2. Without the flag it starts at 0 s, so the switch goes to initLibrary
        // until a verification sets a time.
        if (DeviceConfig.isFlagE) {
            remainingTime = 30 * 60;  //时间
        } else {
            remainingTime = 0;  //时间
        }
        runTimeTextView.setText(DateFormatUtils.formatDurationHms(remainingTime));
        startTimer();
        mode = 0;  //模式
        refreshModeButtons();//刷新模式按钮

        // Creates the record and the lists before any start or stop can add points; both would
        // throw on the null lists without this.
        elapsedTime = 0;
        operationRecord = new DjmOperationRecord();//记录
        modeRecord = new ArrayList<Points>();  //模式记录
        powerRecord = new ArrayList<Points>();  //功率记录
        temperatureRecord = new ArrayList<Points>();  //温度记录
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // Stops and saves first, then asks for confirmation while order time is left; with no time
        // left it closes the activity at once.
        exitOrderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopTherapy();
                if (instance != null && remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        modeOneButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking the current mode again does nothing. A new mode also resets the power
                // to 0, both on the control view and on the device.
                if (mode == 1) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 1; //模式
                refreshModeButtons();//刷新模式按钮

                power = 0;
                tempControlView.setPower(power);//档位功率
                sendPowerCommand();//设置档位
            }
        });
        modeTwoButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View v) {
                if (mode == 2) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 2;//模式
                refreshModeButtons();//刷新模式按钮

                power = 0;
                tempControlView.setPower(power);//档位功率
                sendPowerCommand();//设置档位
            }
        });
        modeThreeButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View v) {
                if (mode == 3) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 3;//模式
                refreshModeButtons();//刷新模式按钮

                power = 0;
                tempControlView.setPower(power);//档位功率
                sendPowerCommand();//设置档位
            }
        });
        modeFourButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View v) {
                if (mode == 4) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 4;//模式
                refreshModeButtons();//刷新模式按钮

                power = 0;
                tempControlView.setPower(power);//档位功率
                sendPowerCommand();//设置档位
            }
        });
        // While connected, the switch either stops a running session, goes to initLibrary when no
        // time is left, or asks the device to start. startTherapy runs only when code 393217
        // arrives on the handler, so running does not change here.
        this.switchButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View v) {
                if (bleClient.isConnected()) {
                    if (running) {
                        stopTherapy();
                    } else if (remainingTime <= 0) {
                        initLibrary(getActivity());
                    } else {
                        if (mode == 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                            return;
                        }
                        sendCommand(ProtocolCommands.modeOneOn);
                    }
                } else if (getActivity() != null) {
                    // While not connected, a scan in progress only shows a toast, so the timeout
                    // dialog does not open over an active scan.
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
        tempControlView.setOnTempChangeListener((X04ControlView.TempChangeListener) new X04ControlView.TempChangeListener() {
            public void onTempChanged(int value) {
                // A value equal to the current power is ignored. A change adds a history point
                // only during a session, but it is sent to the device either way.
                if (value != power) {
                    power = value;//档位功率的设置
                    if (running) {
                        recordPowerPoint();
                    }
                    sendPowerCommand();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Binds the view fields that the listeners in initViews and initListeners use.
        instance = this;

        exitOrderView = (TextView) getRootView().findViewById(R.id.djm_x04_operation_tv_exit_order);
        modeOneButton = getRootView().findViewById(R.id.iv_x04_fragment_function_mode1);
        modeTwoButton = getRootView().findViewById(R.id.iv_x04_fragment_function_mode2);
        modeThreeButton = getRootView().findViewById(R.id.iv_x04_fragment_function_mode3);
        modeFourButton = getRootView().findViewById(R.id.iv_x04_fragment_function_mode4);
        tempControlView = getRootView().findViewById(R.id.tempControl);
        tempIconView = getRootView().findViewById(R.id.iv_temp_icon);
        tempTextView = getRootView().findViewById(R.id.tv_temp);
        programImageView = getRootView().findViewById(R.id.iv_x04_fragment_function_zk);
        runTimeTextView = getRootView().findViewById(R.id.tv_x04_fragment_function_run_time);
        switchButton = getRootView().findViewById(R.id.ib_x04_fragment_function_switch);
        timeIconView = getRootView().findViewById(R.id.iv_x04_fragment_function_time_icon);
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmX04oldPhyFragment  ");
        //开始搜索蓝牙
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("X04");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // Stores the device address with the colons removed and in upper case, so
                // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The status query, the two switch-on commands and the location start are spaced
                // 500 ms apart, and each write also waits 80 ms in the executor, so they reach the
                // device in this order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.queryStatus);
                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.timerOn);
                        sendCommand(ProtocolCommands.sensorOn);
                    }
                }, 1000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393222);
                }

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // The marker flag is cleared so that it shows again only after a new marker packet
                // comes in on the next connection.
                DeviceConfig.markerPacketReceived = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524290);
                }
                // The stop goes through the handler, so the stop and its view changes run on the
                // main looper.
                handler.sendEmptyMessage(393232);
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] data) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(data) + "----onrespone");
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                String hexString = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexString);
                hexString = hexString.replace(" ", "");
                // The marker is searched for in the whole chunk with spaces removed, so it is
                // found even when it sits inside a larger frame.
                if (hexString.contains("55504752")) {
                    DeviceConfig.markerPacketReceived = true;
                }
                try {
                    // Frames start with the header 55AA. Text before the first header finishes the
                    // frame held in receiveBuffer, and each later part is a frame of its own.
                    if (PacketUtil.hasHeader(hexString)) {
                        String[] strs = PacketUtil.splitOnHeader(hexString);
                        if (strs.length > 0) {
                            String head = strs[0];
                            if (!TextUtils.isEmpty(head)) {
                                //与缓冲区中上次剩下的数据拼接
                                head = "55AA" + receiveBuffer + head;
                                // When the chunk begins right at a header, head is empty, so this
                                // join is skipped; the buffered text is then replaced or cleared
                                // further down.
                                receiveBuffer = ""; // 清空缓冲区
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + head);
                            }
                            String[] joinedParts = PacketUtil.splitOnHeader(head);
                            if (joinedParts.length == 2) {
                                ResponseParser.parse("55AA" + joinedParts[1]);
                            } else if (joinedParts.length == 3) {//粘在一起的两个包
                                ResponseParser.parse("55AA" + joinedParts[1]);
                                ResponseParser.parse("55AA" + joinedParts[2]);
                            }
                            // 遍历其他拆分后的数据
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                // 在每个子串前加上55AA 推送
                                String packet = "55AA" + strs[i];
                                ResponseParser.parse(packet);
                            }
                            // The last part is kept for the next chunk only when the chunk does
                            // not end on a header and the last part does not pass as a valid frame
                            // with its header added.
                            if (!hexString.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {  //对最后一个包进行判断
                                receiveBuffer = strs[strs.length - 1];//最后一个包不完整，留在缓冲区
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // 数据不完整，继续拼接
                        receiveBuffer += hexString;
                        String completeData = "55AA" + receiveBuffer;
                        // 检查数据是否完整且合法
                        if (PacketUtil.isValidPacket(completeData)) {
                            ResponseParser.parse(completeData);
                            receiveBuffer = ""; // 清空缓冲区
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
    protected void onVerified(int type) {
        super.onVerified(type);
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "2400");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result pair 16/17 counts as a verification, and it keeps the stored time, as
        // type 1.
        if ((requestCode == 16) && (resultCode == 17)) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops and saves the session, then uploads the stored temporary records before the
            // device connection is closed.
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // The close is queued behind the sensorOff write, so it runs after it.
                    sendCommand(ProtocolCommands.sensorOff);
                    BleClient.closeOn(commandExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // shutdown lets the queued writes and the close still run; a sendCommand after this
            // has its rejected task caught and dropped.
            commandExecutor.shutdown();
            instance = null;
            // Shutting the tick pool down stops new ticks; ticks already posted to the handler can
            // still arrive.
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
        // The pause, resume and stop hooks only log; the session and its timer go on running in
        // the background.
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



    /**
     * Strips spaces, converts the hex to bytes and writes them on a background thread so the 80 ms
     * pause in writeBytes never blocks the caller; commands go out one at a time in call order.
     */
    public void sendCommand(String hexCommand) {//发送指令
        try {
            // execute on an executor that has been shut down throws, and that is caught below, so
            // a late command is dropped without an error.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String command = hexCommand.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", command);
                    byte[] bytes = HexUtils.hexToBytes(command);
                    writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        // Layout inflated for this fragment; the view ids bound in initData must exist in it.
        return R.layout.djm_fragment_x04old_work;
    }
}
