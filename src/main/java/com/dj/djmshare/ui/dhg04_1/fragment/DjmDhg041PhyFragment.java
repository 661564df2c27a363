/*
 * Runs one treatment screen for a Bluetooth device and keeps a countdown session in step with it.
 * lazyLoad creates the BleClient and starts a scan. On connect, the device name chooses between
 * two command sets, and the fragment queries work time, temperatures and version. Outgoing hex
 * frames go through a single-thread executor, so they leave in call order, and incoming packets
 * are joined on the "55AA" marker before ReplyParser reads them. A scheduled executor posts
 * message 1110 each second to mainHandler, which counts the session down and saves the operation
 * record. Other message codes start or stop sessions, load settings or load verified time.
 * initData must run before initViews and lazyLoad, because it assigns the views they use.
 */
package com.dj.djmshare.ui.dhg04_1.fragment;

import app.protocol.CommandCodes;
import app.protocol.ReplyParser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.LocationReporter;
import app.util.PacketUtil;
import app.util.HexUtils;
import app.util.RenewManager;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PrefsHelper;
import app.util.DateFormatUtils;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.dhg04_1.activity.DjmDhg041MainActivity;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;

import app.core.DeviceConfig;

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.upload.RecordUploader;

import app.frame.LegacyCommandFrames;

/**
 * The class registers itself with RenewManager in initViews and with TimeoutDialog in
 * initListeners. onConnect2 restarts the BLE scan, and onVerified(Context) hands off to
 * checkValidation.
 */
public class DjmDhg041PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Together with savedFireTime, savedCabinTemp and savedSanYuanTime, these static values are
     * read only by message 393318. That case clamps the statics in place and then copies them into
     * the instance settings.
     */
    public static int savedSanYuanTemp;
    public BleClient bleClient;
    public String lastCommand = null;
    /**
     * Counts the seconds of the current session. It goes up once per running tick, is written into
     * the record as its time, and is reset to 0 whenever a new record is made.
     */
    public int elapsedTime = 0;
    public DjmOperationRecord operationRecord;
    /**
     * Seconds left in the session. The handler counts it down, timeView shows it, and the
     * remaining-time frames send it to the device. 1800 stands for 30 minutes.
     */
    public int remainingTime;
    /**
     * Set in initData and cleared in onDestroy. The exit button only asks for confirmation while
     * this is non-null.
     */
    public static DjmDhg041PhyFragment instance = null;
    public static int savedFireTime;
    public static int savedCabinTemp;
    public static int savedSanYuanTime;
    /**
     * When above zero, message 393317 uses it as the remaining time and starts a session. The
     * start button then sends no time frame of its own. onDisconnect resets it to 0.
     */
    public static int pendingFireTime;
    /**
     * Device id taken from the hosting activity's intent. It is passed to bleClient as a scan
     * filter only when it is not empty.
     */
    String deviceFilterId;
    /**
     * Holds the body of a frame whose bytes have not all arrived yet, without its "55AA" marker.
     * onResponse fills it and empties it.
     */
    String receiveBuffer = "";
    private PopupWindow popupWindow = null;
    private TextView exitOrderView, setView;
    private TextView timeView;
    private ImageButton startButton;
    private TextView fireTimeView;
    private TextView cabinTempView;
    private TextView sanYuanTempView;
    private ImageButton fireSubButton;
    private ImageButton fireAddButton;
    private ImageButton cabinSubButton;
    private ImageButton cabinAddButton;
    private ImageButton sanYuanSubButton;
    private ImageButton sanYuanAddButton;
    private TextView fireLabel1;
    private TextView fireLabel2;
    private TextView fireLabel3;
    private TextView cabinLabel1;
    private TextView cabinLabel2;
    private TextView cabinLabel3;
    private TextView sanYuanLabel1;
    private TextView sanYuanLabel2;
    private TextView sanYuanLabel3;
    private ConstraintLayout popupOutsideLayout;
    private TextView popupFireTimeView;
    private ImageButton popupFireSubButton;
    private ImageButton popupFireAddButton;
    private TextView popupCancelView;
    private TextView popupConfirmView;
    /**
     * Created in startTickTimer and shut down in onDestroy.
     */
    private ScheduledExecutorService tickExecutor;
    /**
     * A single worker thread keeps writes in the order they were queued. onDestroy shuts it down
     * after asking BleClient to close on it.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * True between startSession and stopSession. Ticks, the start button and several message codes
     * check it.
     */
    private boolean running;
    /**
     * Counts ticks that happen while running and is never reset between sessions. Every 20th such
     * tick triggers a local save of the record in onTick.
     */
    private int tickCount = 0;
    /**
     * The fire buttons keep fireTime in 3..10, while the popup allows 1..10. The cabin buttons
     * move sanYuanTime in steps of 5 within 400..600. The san yuan buttons keep sanYuanTemp in
     * 38..43.
     */
    private int fireTime = 5;
    private int cabinTemp = 38;
    private int sanYuanTime = 500;
    private int sanYuanTemp = 38;
    /**
     * True after connecting to a device named "DHG04-2" and after any disconnect. It picks
     * LegacyCommandFrames over CommandCodes, picks the four-value settings frame over the
     * fire-only frame, and is passed to every ReplyParser call.
     */
    private boolean isSecondModel = true;
    /**
     * Working copy that the popup buttons change. fireTime gets it only when Confirm is pressed.
     */
    private int popupFireTime;
    /**
     * Bound to the main looper, so the ticks posted from the executor thread update counters,
     * views and the record on the UI thread, one message at a time.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 1110) {
                // A tick changes nothing unless a session is running with time left. A first tick
                // with elapsedTime 0 plays the sound, then elapsedTime becomes 1 and remainingTime
                // drops by one.
                if (running && remainingTime > 0) {
                    // 每 3 秒播放一次（elapsedTime 从 0 开始，取模 0/3/6/...）
                    if (elapsedTime % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1f, 1f, 0, 0, 1f);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    elapsedTime++;
                    remainingTime--;
                    onTick();
                }
                // Checked after the decrement, so the tick that takes remainingTime from 1 to 0
                // also stops the session, shows the completion toast and syncs the record in the
                // same message.
                if (remainingTime <= 0 && running) {
                    stopSession();
                    ToastUtils.showToast(getActivity(),
                            getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(), operationRecord);
                }
            } else if (i == 393217) {
                if (!running) {
                    startSession();
                }
            } else if (i == 393218) {
                if (running) {
                    stopSession();
                }
            } else if (i != 393219 && i != 393220 && i != 393221) {
                if (i == 393284) {
                    if (running) {
                        stopSession();
                        remainingTime = 0;
                        updateRemainingTimeText();
                    }
                } else if (i == 393316) {
                    if (isSecondModel) {
                        sendHexCommand(LegacyCommandFrames.WORK_ON);
                    } else {
                        sendHexCommand(CommandCodes.STATUS_A_ON_CMD);
                    }
                } else if (i == 393317) {
                    // remainingTime takes pendingFireTime directly and the session starts at once.
                    // The work-on frame follows one second later through mainHandler, using
                    // whichever model is set when the delay ends.
                    if (pendingFireTime > 0) {
                        remainingTime = pendingFireTime;
                        updateRemainingTimeText();
                        startSession();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isSecondModel) {
                                    sendHexCommand(LegacyCommandFrames.WORK_ON);
                                } else {
                                    sendHexCommand(CommandCodes.STATUS_A_ON_CMD);
                                }
                            }
                        }, 1000L);
                    }
                } else if (i == 393318) {
                    // Each static is clamped in place before it is copied. For example,
                    // savedFireTime 12 becomes 10, savedSanYuanTime 350 becomes 400 and
                    // savedSanYuanTemp 45 becomes 43.
                    if (savedFireTime > 10) {
                        savedFireTime = 10;
                    }
                    if (savedFireTime < 3) {
                        savedFireTime = 3;
                    }
                    if (savedCabinTemp > 57) {
                        savedCabinTemp = 57;
                    }
                    if (savedCabinTemp < 38) {
                        savedCabinTemp = 38;
                    }
                    if (savedSanYuanTime > 600) {
                        savedSanYuanTime = 600;
                    }
                    if (savedSanYuanTime < 400) {
                        savedSanYuanTime = 400;
                    }
                    if (savedSanYuanTemp > 43) {
                        savedSanYuanTemp = 43;
                    }
                    if (savedSanYuanTemp < 38) {
                        savedSanYuanTemp = 38;
                    }
                    fireTime = savedFireTime;
                    cabinTemp = savedCabinTemp;
                    sanYuanTime = savedSanYuanTime;
                    sanYuanTemp = savedSanYuanTemp;
                    updateFireTimeText();
                    updateCabinTempText();
                    updateSanYuanTempText();
                } else if (i == 393232) {
                    // onDisconnect posts 393232. A running session stops and its remaining time is
                    // zeroed, so the next start press has to verify again.
                    if (running) {
                        stopSession();
                        remainingTime = 0;
                        updateRemainingTimeText();
                    }
                } else if (i == 393234) {
                    LogUtil.e("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // onVerified posts 393234 after storing the time. The stored string is read as
                    // seconds, and a value that is not a number makes parseInt throw
                    // NumberFormatException. Setting record_isupload to "false" together with the
                    // new record makes the next startSession upload a fresh record.
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    updateRemainingTimeText();
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedTime = 0;
                    operationRecord = new DjmOperationRecord();
                } else if (i == 393235) {
                    // 393235 does the same as a TimeoutDialog reconnect, which is to start the
                    // scan again.
                    onConnect2();
                } else if (i == 393250) {
                    PrefsHelper.getString2("software_version");
                } else if (i == 2457) {
                    // 2457 calls stopSession without checking running, so the record's time is
                    // written even when idle.
                    stopSession();
                }
            }
        }
    };

    /**
     * Appends fireTime as two upper-case hex digits and lets CommandBuilder finish the frame. For
     * example, fireTime 10 gives "0A" and "06 00 03 32 02 060A". The spaces are stripped later in
     * sendHexCommand, and exceptions are only printed.
     */
    private void sendFireTimeCommand() {
        try {
            String hexStr = Integer.toHexString(fireTime).toUpperCase();
            // Padding keeps one byte per value, and the button ranges keep fireTime far below 256.
            if (hexStr.length() == 1) hexStr = "0" + hexStr;
            String hexData = "06 00 03 32 02 06" + hexStr;
            hexData = CommandBuilder.build(hexData);
            sendHexCommand(hexData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends four one-byte values: fire time, the tens of sanYuanTime, its units, and sanYuanTemp.
     * With fireTime 5, sanYuanTime 505 and sanYuanTemp 40, the appended bytes are "05", "32", "05"
     * and "28".
     */
    private void sendSanYuanCommand() {
        try {
            String fireHex = Integer.toHexString(fireTime).toUpperCase();
            if (fireHex.length() == 1) fireHex = "0" + fireHex;

            // sanYuanTime can reach 600, which does not fit in one byte, so it is split. 600/10 =
            // 60 fits, and the unit digit is always 0..9.
            int tenDigit = sanYuanTime / 10;
            int unitDigit = sanYuanTime % 10;
            String tenHex = Integer.toHexString(tenDigit).toUpperCase();
            if (tenHex.length() == 1) tenHex = "0" + tenHex;
            String unitHex = Integer.toHexString(unitDigit).toUpperCase();
            if (unitHex.length() == 1) unitHex = "0" + unitHex;

            String tempHex = Integer.toHexString(sanYuanTemp).toUpperCase();
            if (tempHex.length() == 1) tempHex = "0" + tempHex;

            String hexData = "09 00 04 32 02 0A" + fireHex + tenHex + unitHex + tempHex;
            hexData = CommandBuilder.build(hexData);
            sendHexCommand(hexData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whole minutes only, and the leftover seconds are dropped. For example, 1799 s gives
     * 29, which is "1D".
     */
    private void sendRemainingMinutesCommand() {
        try {
            int totalMinutes = remainingTime / 60;
            String minuteHex = Integer.toHexString(totalMinutes).toUpperCase();
            if (minuteHex.length() == 1) minuteHex = "0" + minuteHex;
            String hexData = "06 00 03 32 02 05" + minuteHex;
            hexData = CommandBuilder.build(hexData);
            sendHexCommand(hexData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends minutes and seconds as two bytes. 1800 s gives 30 and 0, which are "1E" and "00".
     * Minutes above 255 would produce more than two hex digits.
     */
    private void sendRemainingTimeCommand() {
        try {
            int totalSeconds = remainingTime;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;

            String minHex = Integer.toHexString(minutes).toUpperCase();
            if (minHex.length() == 1) minHex = "0" + minHex;

            String secHex = Integer.toHexString(seconds).toUpperCase();
            if (secHex.length() == 1) secHex = "0" + secHex;

            String hexData = "07 00 04 32 02 05" + minHex + secHex;
            hexData = CommandBuilder.build(hexData);
            sendHexCommand(hexData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFireTimeText() {
        try {
            // The catch absorbs failures such as a view that initData has not found yet.
            fireTimeView.setText(String.valueOf(fireTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCabinTempText() {
        try {
            // 显示值为设定值的十分之一
            double freeLayerTime = MathUtil.mul(sanYuanTime, 0.1);
            cabinTempView.setText(String.valueOf(freeLayerTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSanYuanTempText() {
        try {
            // 显示值为设定值的十倍
            sanYuanTempView.setText(String.valueOf(sanYuanTemp * 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRemainingTimeText() {
        try {
            // remainingTime is in seconds and is formatted as hours, minutes and seconds.
            timeView.setText(DateFormatUtils.formatDurationHms(remainingTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen popup each time, first dismissing any popup that is still showing.
     * The popup starts from the current fireTime. Cancel throws the change away. Confirm commits
     * it and always sends the fire-only frame, whatever the model.
     */
    private void showOperationPopup() {
        View popupView;
        try {
            popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_dhg041_fragment_operation_pop, null);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(popupView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            popupWindow.setBackgroundDrawable(dw);

            popupOutsideLayout = popupView.findViewById(R.id.djm_dhg041_operation_pop_set_outside);
            popupFireTimeView = popupView.findViewById(R.id.djm_dhg041_operation_tv_fire_time);
            popupFireSubButton = popupView.findViewById(R.id.djm_dhg041_operation_ib_fire_sub);
            popupFireAddButton = popupView.findViewById(R.id.djm_dhg041_operation_ib_fire_add);
            popupCancelView = popupView.findViewById(R.id.djm_dhg041_operation_tv_cancel);
            popupConfirmView = popupView.findViewById(R.id.djm_dhg041_operation_tv_confirm);

            popupFireTime = fireTime;
            popupFireTimeView.setText(String.valueOf(popupFireTime));

            // The listener does nothing, so a tap on the dimmed area leaves the popup open. Only
            // Cancel or Confirm close it.
            popupOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            popupFireSubButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupFireTime--;
                    // In the popup the fire time may go down to 1. Repeated presses at a limit
                    // keep it at that limit.
                    if (popupFireTime < 1) popupFireTime = 1;
                    popupFireTimeView.setText(String.valueOf(popupFireTime));
                }
            });

            popupFireAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupFireTime++;
                    if (popupFireTime > 10) popupFireTime = 10;
                    popupFireTimeView.setText(String.valueOf(popupFireTime));
                }
            });

            popupCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            popupConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm is the only place where the popup value reaches fireTime and the
                    // device.
                    fireTime = popupFireTime;
                    updateFireTimeText();
                    sendFireTimeCommand();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // MATCH_PARENT on both sides lets the dim background cover the whole screen.
            popupWindow.setWidth(ConstraintLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ConstraintLayout.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 1110 once a second, starting after one second, for the whole life of the
     * fragment, whether or not a session is running. It must be called only once, because a second
     * call would start another schedule and each second would be counted twice.
     */
    private void startTickTimer() {
        tickExecutor = Executors.newScheduledThreadPool(10);
        tickExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void startSession() {
        // Requires operationRecord to be non-null. initListeners creates it, and message 393234
        // creates it again.
        startButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_stop);
        this.running = true;
        String isUpload = PrefsHelper.getString2("record_isupload");
        // The record is uploaded only on the first start after a verification, while
        // record_isupload is "false". The pref then becomes "true", so later starts with the same
        // record upload nothing new. An empty employee name or unique number is stored as "0".
        if ("false".equalsIgnoreCase(isUpload)) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String uniqueNum = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(empName)) {
                empName = "0";
            }
            if (TextUtils.isEmpty(uniqueNum)) {
                uniqueNum = "0";
            }
            this.operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            this.operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            this.operationRecord.setOptionname(empName);
            this.operationRecord.setOpid(uniqueNum);
            this.operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            this.operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            this.operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            // The time is normally 0 here, because elapsedTime is reset together with each new
            // record.
            this.operationRecord.setTime(String.valueOf(elapsedTime));
            this.operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            this.operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            this.operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), this.operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Saves the elapsed time and the server cid into the record. The local copy is updated unless
     * record_isupload is exactly "false", case aside. A missing pref (null) still counts as not
     * "false", so it updates. Finally the button image is reset and running is cleared.
     */
    private void stopSession() {
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
        startButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        this.running = false;
    }

    /**
     * Refreshes the countdown text on every running tick. When tickCount reaches a multiple of 20
     * and at least 20 seconds remain, the record is saved locally. For example, the 40th tick with
     * 1500 s left saves, while the 40th tick with 15 s left does not.
     */
    private void onTick() {
        LogUtil.e("TAG", "typeTime------" + tickCount);
        updateRemainingTimeText();
        tickCount++;
        if (tickCount % 20 != 0) return;
        if (remainingTime < 20) return;
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        RecordUploader.updateLocalRecord(getContext(), operationRecord);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] buffer) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once and queues the work. After onDestroy shuts the executor down, execute throws
     * RejectedExecutionException, which the catch below absorbs, so late calls are dropped.
     */
    public void sendHexCommand(final String hexCmd) {
        try {
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Commands are written in call order on one thread, so writes never overlap
                    // and each waits 80 ms before going out.
                    String cleanCmd = hexCmd.replace(" ", "");
                    LogUtil.e("写入串口数据", cleanCmd);
                    // The command must contain only hex digits once spaces are removed.
                    byte[] buffer = HexUtils.hexToBytes(cleanCmd);
                    writeBleData(buffer);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        // 30 * 60 = 1800 s, which is shown as 30:00. Otherwise the screen starts at zero and needs
        // verification.
        if (DeviceConfig.isFlagE) {
            remainingTime = 30 * 60;
        } else {
            remainingTime = 0;
        }
        updateRemainingTimeText();
        refreshMode();
        if (isSecondModel) {
            updateFireTimeText();
            updateCabinTempText();
            updateSanYuanTempText();
        }
        // Started once here, so the tick schedule begins when the listeners are set up, not when a
        // session starts.
        startTickTimer();
        elapsedTime = 0;
        operationRecord = new DjmOperationRecord();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Uses exitOrderView and the other views, so initData must already have assigned them.
        RenewManager.getInstance().setListener(this);
        exitOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instance != null) {
                    // While time remains, the button shows ExitTipDialog instead of finishing the
                    // activity.
                    if (remainingTime > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                }
                getActivity().finish();
            }
        });

        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationPopup();
            }
        });

        // The fire buttons keep 3..10. On the second model a change resends all four settings, and
        // on the other model only the fire value.
        fireSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireTime--;
                if (fireTime < 3) fireTime = 3;
                updateFireTimeText();
                if (isSecondModel) {
                    sendSanYuanCommand();
                } else {
                    sendFireTimeCommand();
                }
            }
        });

        fireAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireTime++;
                if (fireTime > 10) fireTime = 10;
                updateFireTimeText();
                if (isSecondModel) {
                    sendSanYuanCommand();
                } else {
                    sendFireTimeCommand();
                }
            }
        });

        // The cabin buttons move sanYuanTime by 5 within 400..600 and always send the four-value
        // frame. Pressing minus at 400 leaves 400 and still sends.
        cabinSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanYuanTime -= 5;
                if (sanYuanTime < 400) sanYuanTime = 400;
                updateCabinTempText();
                sendSanYuanCommand();
            }
        });

        cabinAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanYuanTime += 5;
                if (sanYuanTime > 600) sanYuanTime = 600;
                updateCabinTempText();
                sendSanYuanCommand();
            }
        });

        // The san yuan buttons keep sanYuanTemp within 38..43 and always send the four-value
        // frame.
        sanYuanSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanYuanTemp--;
                if (sanYuanTemp < 38) sanYuanTemp = 38;
                updateSanYuanTempText();
                sendSanYuanCommand();
            }
        });

        sanYuanAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanYuanTemp++;
                if (sanYuanTemp > 43) sanYuanTemp = 43;
                updateSanYuanTempText();
                sendSanYuanCommand();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no command is sent. The user sees "connecting" during a
                // scan and the timeout dialog otherwise.
                if (!bleClient.isConnected()) {
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                    return;
                }
                // A running session cannot be paused from this button.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_dhg031_pop_text_Cannot_pause_after_starting));
                    return;
                }
                // With no time left, verification is requested first; ClickDebounce drops quick repeat
                // presses. With time left and no fire time from the device, the remaining time is
                // sent in the frame this model expects.
                if (remainingTime <= 0) {
                    if (ClickDebounce.isFastClick()) return;
                    initLibrary(getActivity());
                } else {
                    // This branch sends only the time. running is set by startSession, which in
                    // this class is reached only through messages 393217 and 393317.
                    if (pendingFireTime <= 0) {
                        if (isSecondModel) {
                            sendRemainingTimeCommand();
                        } else {
                            sendRemainingMinutesCommand();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // If the host is a different activity, the cast throws and is caught, and
            // deviceFilterId stays null, so lazyLoad applies no filter.
            DjmDhg041MainActivity activity = (DjmDhg041MainActivity) getActivity();
            deviceFilterId = activity.getIntentDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // instance is set before the views are looked up, so the exit button can see it from the
        // first click.
        instance = this;
        exitOrderView = getRootView().findViewById(R.id.djm_dhg041_operation_tv_exit_order);
        setView = getRootView().findViewById(R.id.djm_dhg041_operation_tv_set);
        timeView = getRootView().findViewById(R.id.djm_dhg041_operation_tv_time);
        startButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_start);
        fireTimeView = getRootView().findViewById(R.id.djm_dhg041_operation_tv_fire_time02);
        cabinTempView = getRootView().findViewById(R.id.djm_dhg041_operation_tv_cabin_tem02);
        sanYuanTempView = getRootView().findViewById(R.id.djm_dhg041_operation_tv_san_yuan_tem02);
        fireSubButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_fire_sub02);
        fireAddButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_fire_add02);
        cabinSubButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_cabin_tem_sub02);
        cabinAddButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_cabin_tem_add02);
        sanYuanSubButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_san_yuan_tem_sub02);
        sanYuanAddButton = getRootView().findViewById(R.id.djm_dhg041_operation_ib_san_yuan_tem_add02);
        fireLabel1 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_fire_text01);
        fireLabel2 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_fire_text02);
        fireLabel3 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_fire_text03);
        cabinLabel1 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_cabin_text01);
        cabinLabel2 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_cabin_text02);
        cabinLabel3 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_cabin_text03);
        sanYuanLabel1 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_san_yuan_text01);
        sanYuanLabel2 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_san_yuan_text02);
        sanYuanLabel3 = getRootView().findViewById(R.id.djm_dhg041_operation_tv_san_yuan_text03);
    }

    @Override
    public void lazyLoad() {
        LogUtil.e("TAG", " Fragment懒加载 ----- DjmDhg041PhyFragment  ");
        // Every lazy load creates and configures a new BleClient and resets the start button to
        // idle.
        this.startButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        this.running = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        // Devices with this second name switch isSecondModel on when they connect.
        bleClient.setSecondBluetoothName("DHG04-2");
        bleClient.initUUID();
        if (!TextUtils.isEmpty(deviceFilterId)) {
            bleClient.setFilterDeviceId(deviceFilterId);
        }
        // The listener is attached before startScan at the end, so the first connection already
        // reaches these callbacks.
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.e("TAG", "---连接成功");
                // Stored as the device address with the colons removed, in upper case.
                // startSession reads it into the record.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if ("DHG04-2".equalsIgnoreCase(bleClient.getDeviceName())) {
                    isSecondModel = true;
                } else {
                    isSecondModel = false;
                }
                refreshMode();
                // Other screens that are open are told about the connection by message codes on
                // their own handlers.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The queries are spaced 300 ms apart, at 500, 800 and 1100 ms after connecting,
                // and location starts at 1500 ms. The send queue then adds 80 ms before each
                // write.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSecondModel) {
                            sendHexCommand(LegacyCommandFrames.WORK_TIME_QUERY);
                        } else {
                            sendHexCommand(CommandCodes.WORK_TIME_QUERY_CMD);
                        }
                    }
                }, 500L);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSecondModel) {
                            sendHexCommand(LegacyCommandFrames.TEMPERATURES_QUERY);
                        } else {
                            sendHexCommand(CommandCodes.TEMPERATURES_QUERY_CMD);
                        }
                    }
                }, 800L);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSecondModel) {
                            sendHexCommand(LegacyCommandFrames.VERSION_QUERY);
                        } else {
                            sendHexCommand(CommandCodes.VERSION_QUERY_CMD);
                        }
                    }
                }, 1100L);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500L);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }
                try {
                    // Errors from the employee and device check are printed so they cannot break
                    // the connect callback.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Resets the model to the second set and forgets pendingFireTime and the stored
                // device details. It then posts 393232, which stops any running session and zeroes
                // its time.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.e("TAG", "---已断开");
                isSecondModel = true;
                refreshMode();
                pendingFireTime = 0;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                mainHandler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onScanOvertime() {
                LogUtil.e("TAG", "---连接超时");
            }

            @Override
            public void onResponse(byte[] bytes) {
                // Bytes become a hex string, and spaces are removed so the marker search and the
                // splitting work on plain digits.
                String message = HexUtils.bytesToHex(bytes).trim();
                LogUtil.e("TAG", "  收到蓝牙消息  " + message);
                String parsedMessage = message.replace(" ", "");
                try {
                    if (PacketUtil.hasHeader(parsedMessage)) {
                        // String.split drops trailing empty pieces but keeps a leading empty one.
                        // When the packet starts with the marker, strs[0] is "", the joining
                        // step below is skipped and receiveBuffer is cleared.
                        String[] strs = PacketUtil.splitOnHeader(parsedMessage);
                        // Example: with receiveBuffer "0A" and packet "0B55AA01", the pieces are
                        // "0B" and "01". The first piece completes the buffered frame "55AA0A0B".
                        // Then "55AA01" is parsed on its own.
                        if (strs.length > 0) {
                            String content = strs[0];
                            if (!TextUtils.isEmpty(content)) {
                                content = "55AA" + receiveBuffer + content;
                                receiveBuffer = "";
                                LogUtil.e("TAG", "拼接起来的数据 ------ " + content);
                                String[] frames = PacketUtil.splitOnHeader(content);
                                // After rejoining, only two or three pieces are handled: the empty
                                // lead plus one or two frames.
                                if (frames.length == 2) {
                                    ReplyParser.parseFrame("55AA" + frames[1], isSecondModel);
                                } else if (frames.length == 3) {
                                    ReplyParser.parseFrame("55AA" + frames[1], isSecondModel);
                                    ReplyParser.parseFrame("55AA" + frames[2], isSecondModel);
                                }
                            } else {
                                receiveBuffer = "";
                            }
                            // Each piece after the first is treated as one whole frame, with its
                            // marker put back.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.e("strs[" + i + "]", strs[i]);
                                String data = "55AA" + strs[i];
                                ReplyParser.parseFrame(data, isSecondModel);
                            }
                            // If the last frame is not complete yet, and no marker ends the packet
                            // after it, its body is kept so the next packet can finish it.
                            if (!parsedMessage.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                receiveBuffer = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // A packet with no marker is a middle or end piece of a frame. It is added
                        // to the buffer until PacketUtil accepts the whole frame.
                        receiveBuffer += parsedMessage;
                        String data = "55AA" + receiveBuffer;
                        // Parsed only once PacketUtil accepts the joined frame. Until then the
                        // bytes keep accumulating.
                        if (PacketUtil.isValidPacket(data)) {
                            ReplyParser.parseFrame(data, isSecondModel);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        // A result of 0 stores 1800 s. Any result then posts 393234, which loads the stored value,
        // so other results reuse whatever time was stored before.
        if (result == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        mainHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0x10 returning 0x11 counts as verification with result 1, which keeps the
        // previously stored time.
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // stopSession runs first so the final elapsed time is saved before the temporary
            // records are uploaded.
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // BLE closing is handed to BleClient with the send executor. shutdown then
                    // lets the already queued writes finish but accepts no new ones.
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            instance = null;
            // Stopping the tick executor ends the 1110 messages. It is set to null so onDestroy
            // can run again without a second shutdown.
            if (tickExecutor != null) {
                tickExecutor.shutdown();
                tickExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("TAG", "   -----------  onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("TAG", "   -----------  onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e("TAG", "   -----------  onStop()");
    }

    @Override
    public void onConnect2() {
        // Restarts the scan on the client made in lazyLoad, so bleClient must already exist.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Verification is passed to checkValidation in the base fragment.
        checkValidation(context);
    }

    private void refreshMode() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_dhg041_fragment_operation;
    }
}
