/*
 * Runs the X07 treatment screen: it binds the work-page views, connects to the device over BLE,
 * turns button presses into hex commands, and counts down both a therapy session and the device
 * maintenance cycle once per second. Every state change goes through uiHandler on the main thread:
 * a scheduled timer posts tick 1110 each second, BLE callbacks and network replies post numbered
 * messages, and button listeners call startWork and stopWork directly. Outgoing commands go
 * through sendCommand onto one single-thread executor, where writeBytes waits 80 ms before each
 * write, so commands keep their order and spacing. Incoming notification chunks are reassembled
 * around the 55AA header in pendingData and handed to PacketDispatcher. While a session runs,
 * flow, strength and mode changes are added to step-shaped point lists and serialized into a
 * DjmOperationRecord, which is uploaded once per session and then updated locally every 20 ticks
 * and on stop.
 */
package com.dj.djmshare.ui.x07.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bean.GetDeviceLaunchInfoData02;
import com.dj.djmshare.bean.GetSaveDeviceLaunchInfoData;
import com.dj.djmshare.bean.MachineLaunchString;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwMultilineGroup;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.command.CommandCodes;
import app.core.DeviceConfig;
import app.ui.tipdialog.ConfirmDialog;
import app.ui.tipdialog.ConfirmDialog2;
import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;
import okhttp3.Call;
import okhttp3.MediaType;
import ui.update.UpdateFreTipDialog;
import testconfig.StepConfig;
import testconfig.StepPresets;
import protocol.PacketDispatcher;
import protocol.TherapyCommands;
import app.upload.RecordUploader;
import app.util.CommandBuilder;
import app.util.CountFormatter;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * 设备型号: X07
 * 设备页面: 治疗页面
 */
public class DjmX07PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Static handle to the live fragment, set in initData and cleared in onDestroy. The exit paths
     * treat it being non-null, together with time left, as the signal to show the exit tip instead
     * of finishing the activity.
     */
    public static DjmX07PhyFragment instance;
    /**
     * Device code read from preferences in initData. lazyLoad reads the same preference again for
     * the BLE name instead of using this field.
     */
    String deviceCode = "";
    /**
     * Created in lazyLoad. The start button and the maintenance pause button call isConnected on
     * it without a null check, so they rely on lazyLoad having run; writeBytes and onDestroy do
     * check for null.
     */
    public BleClient bleClient;
    /**
     * Timer that posts tick 1110 once a second. startTimer creates it, and onDestroy shuts it down
     * and clears it.
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * Single worker thread for every BLE write. sendCommand and the start button's location write
     * both enqueue here, so commands reach the device in the order they were submitted. onDestroy
     * shuts it down after the close task is queued.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Record of the current session. initListeners recreates it together with all point lists, and
     * so does message 393234 whenever the remaining time is reloaded. startWork fills and uploads
     * it; updateWorkTime and stopWork update it.
     */
    public DjmOperationRecord operationRecord;
    /**
     * Point lists that form the session curves, each holding (elapsedTime, value) points. They
     * must be non-null before startWork, stopWork or any add*Point method runs, because those use
     * them without checks.
     */
    public ArrayList<Object> recordList = null;
    public ArrayList<Points> powerPoints = null;
    public ArrayList<Points> pressurePoints = null;
    public ArrayList<Points> modePoints = null;
    public ArrayList<Points> locationPoints = null;
    public ArrayList<Points> programPoints = null;
    /**
     * Seconds of actual work in this session. It goes up by one on each tick while running, serves
     * as the x coordinate of every curve point, and is reset to 0 when a new session is prepared.
     */
    public int elapsedTime = 0;
    /**
     * Current flow gear, 1 to 4, set by the multiline group. At start, any value other than 2, 3
     * or 4 sends flow1Command.
     */
    private int flowLevel = 1;
    /**
     * Location value that is only read: it builds the location command sent at start and is the y
     * value of every location point.
     */
    private int locationValue = 10;
    /**
     * 0 selects nurse mode and 1 selects clean mode, following the two mode buttons. It is also
     * stored as the record's project and used as the program-curve value.
     */
    private int cleanMode = 1;
    /**
     * Each show method dismisses a popup of its kind that is still showing before replacing it,
     * and each close path sets the field to null, so null means no popup of that kind is open.
     */
    private PopupWindow programPopup = null;

    private TextView exitText;
    public ConstraintLayout programPopupOutside;
    public RadioGroup programModeGroup;
    public TextView programConfirmText;

    private TextView moreText;
    private ImageView popHzIcon;
    public ConstraintLayout timeControlOutside;
    public ImageView timeControlBgIcon;
    public TextView freq3mText;
    public SeekBar freq3mSeekBar;
    public TextView freq10mText;
    public SeekBar freq10mSeekBar;
    private TextView modeText;
    private TextView handle3mBgText;
    private TextView handle3mValueText;
    private TextView strength3mText;
    private ImageView strength3mSubIcon;
    private ImageView strength3mAddIcon;
    private TextView handle10mBgText;
    private TextView handle10mValueText;
    private TextView strength10mText;
    private ImageView strength10mSubIcon;
    private ImageView strength10mAddIcon;
    private TextView runTimeText;
    private TextView startTipText;

    private PopupWindow timeControlPopup = null;
    private PopupWindow frequencyPopup = null;
    public ConstraintLayout frequencyOutside;
    public ImageView frequencyBgIcon;
    public EditText freq3mEdit;
    public EditText freq10mEdit;
    public TextView frequencyConfirmText;
    public TextView frequencyCancelText;
    /**
     * Static frequencies shown as the frequency popup's starting text when non-zero. The confirm
     * handler sends the typed values but never writes them back here.
     */
    public static int freq3m;
    public static int freq10m;

    private TextView nurseModeText;
    private TextView cleanModeText;
    private TextView ldmModeText;
    private RelativeLayout coverX03Layout;
    private RelativeLayout coverLdmLayout;

    private ImageView deviceImage;
    private DjmCwwMultilineGroup multilineGroup;
    private ImageView workWaterImage;
    private TextView orderTimeText;
    private ImageButton startButton;
    private RelativeLayout maintenanceLayout;
    private RelativeLayout maintenanceClickLayout;
    private TextView maintenanceText;

    private RelativeLayout maintenanceEnterLayout;
    private RelativeLayout maintenanceStartLayout;
    private TextView maintenanceReturnText;
    private TextView maintenanceMainText;

    private PopupWindow maintenanceIngPopup = null;
    private TextView maintenanceIngReturnText;
    private ImageView maintenanceOkIcon;
    private ImageView maintenanceStartIcon;
    private TextView maintenanceTimeText;
    private SeekBar maintenanceProgressSeekBar;
    private TextView maintenanceTipsText;
    private TextView maintenanceTips02Text;
    private TextView maintenanceOverText;

    private ConfirmDialog2 maintenanceDialog = null;
    private ConfirmDialog2.Builder maintenanceDialogBuilder = null;

    private PopupWindow tutorialPopup = null;
    private TextView tutorialReturnText;
    private WebView tutorialWebView;

    private PopupWindow maintenancePopup = null;
    private TextView maintenanceTotalTimeText;

    private ConstraintLayout maintenanceMainLayout;
    private ConstraintLayout maintenanceIngLayout;
    private ConstraintLayout tutorialLayout;

    /**
     * Maintenance length in seconds. It defaults to 600 and is replaced by the server duration
     * when that is positive. The half value is half of it, truncated, and the remaining value
     * counts down from it while maintaining is true.
     */
    public int maintenanceTotalSeconds = 600;
    public int maintenanceHalfSeconds = 300;
    public int maintenanceRemainSeconds = 600;

    /**
     * Page loaded into the maintenance tutorial WebView. The server link overwrites it, and it
     * returns to this default when the link comes back empty.
     */
    public String tutorialUrl = "http://upkeep.vendor.example/?page=1";
    /**
     * Text placed into the maintenance-unavailable message. It is replaced by the server count
     * when the device reports that no cleaning is due.
     */
    public String maintenanceCount = "10";

    /**
     * maintaining gates the maintenance countdown in the tick handler. maintenanceNeeded copies
     * the server's clean flag and maintenanceLie its lie flag; the start button refuses to open a
     * new session after time runs out only when both are true.
     */
    public boolean maintaining = false;
    private boolean maintenanceNeeded = false;
    private boolean maintenanceLie = false;

    /**
     * Session time in seconds. remainSeconds counts down each tick, and initialRemainSeconds holds
     * the value it started from, so remainSeconds < initialRemainSeconds means time has been used.
     * That test blocks program changes and stops applyOperationMode from rewinding steps in the
     * middle of a session.
     */
    public int initialRemainSeconds = 0;
    public int remainSeconds = 0;
    /**
     * operationMode is the applied program: 0 for custom and 1 to 10 for a preset. pendingMode is
     * the radio choice in the program popup and is copied into operationMode only on confirm.
     */
    private int operationMode = 0;
    private int pendingMode = 0;

    /**
     * Preset program state. modeSteps is the chosen preset and stepIndex the current step.
     * stepRemainTime is the seconds left in that step, totalStepTime the seconds left in the whole
     * program, and halfStepTime a countdown to the midpoint tip sound.
     */
    private StepConfig[] modeSteps = null;
    public int stepIndex = 0;
    public int totalStepTime = 0;
    public int halfStepTime = 0;
    public int stepRemainTime = 0;

    /**
     * Handle strengths. The plus and minus buttons move them in steps of 5 and clamp them to 0 to
     * 20, while presets may set them directly. The takt values come from the time-control seek
     * bars or from the preset. sendFrequencyCommand writes all four as two hex digits each.
     */
    private int strength3m = 0;
    private int strength10m = 0;
    private int takt3m = 1;
    private int takt10m = 1;

    /**
     * Counts calls to updateWorkTime so the record is saved on every 20th tick. It is never reset,
     * so the count carries over from one session to the next.
     */
    private int typeTimeCounter = 0;
    /**
     * running is set only by startWork and cleared only by stopWork. isVacuum chooses the vacuum
     * branch over the LDM branch in the UI, the commands and the tick handler. consumableMode
     * makes the start button send consumableCommand instead of the nurse or clean command.
     */
    private boolean running = false;
    private boolean isVacuum = true;
    private boolean consumableMode = false;

    // 中转待组合的蓝牙数据包
    String pendingData = "";

    /**
     * Timer ticks, BLE events, network results and other screens all reach this fragment through
     * this handler. Every branch runs on the main looper, so the timer thread only posts messages
     * and never touches fields itself; device writes still happen later on commandExecutor.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int what = message.what;

            // Tick from startTimer, once per second. In vacuum mode it counts the session and the
            // maintenance cycle down; in LDM mode it counts the session down and drives preset
            // programs through advanceStep.
            if (what == 1110) {
                // -------------------- 吸痰 / 非吸痰分支 --------------------
                if (isVacuum) {
                    // The working sound plays when elapsedTime is a multiple of 3 before the
                    // increment, that is on the ticks where elapsed is 0, 3, 6, so on the 1st, 4th
                    // and 7th second of work.
                    if (running && remainSeconds > 0) {
                        if (elapsedTime % 3 == 0) {
                            try {
                                // A failed sound playback is only printed; the countdown still
                                // advances below.
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                        }

                        elapsedTime++;
                        remainSeconds--;

                        updateWorkTime();
                    }

                    // Runs on the same tick that brought remainSeconds to 0, so a 5-second session
                    // stops on its fifth tick. Finishing syncs the record and reloads maintenance
                    // info, and both covers are hidden so the controls take clicks again.
                    if (remainSeconds <= 0 && running) {
                        stopWork();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        // Maintenance status is fetched again after every finished vacuum session,
                        // so the maintenance button can appear once the server reports that
                        // cleaning is due.
                        fetchDeviceLaunchInfo();

                        consumableMode = false;
                        coverX03Layout.setVisibility(View.GONE);
                        coverLdmLayout.setVisibility(View.GONE);
                    }

                    // The maintenance countdown exists only in the vacuum branch, so it advances
                    // only while isVacuum is true. It ends on the tick after the remaining value
                    // reaches 0; that tick sends stopMaintenanceCommand and switches the
                    // in-progress popup to its finished state.
                    if (maintaining) {
                        if (maintenanceRemainSeconds <= 0) {
                            maintaining = false;
                            // maintaining is cleared before anything else, so the stop command is
                            // sent once and later ticks skip this block.
                            sendCommand(TherapyCommands.stopMaintenanceCommand);
                            try {
                                // These views belong to the in-progress popup and stay null until
                                // it is first shown, which is why each is checked.
                                if (maintenanceOkIcon != null) {
                                    maintenanceOkIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    maintenanceOkIcon.setVisibility(View.VISIBLE);
                                }
                                if (maintenanceStartIcon != null) {
                                    maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    maintenanceStartIcon.setVisibility(View.GONE);
                                }
                                if (maintenanceTipsText != null) {
                                    maintenanceTipsText.setText(getString(R.string.maintained_tips));
                                }
                                if (maintenanceTips02Text != null) {
                                    maintenanceTips02Text.setVisibility(View.GONE);
                                }
                                if (maintenanceOverText != null) {
                                    maintenanceOverText.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                        } else {
                            // The device changes mode at two exact moments. On the first tick
                            // (remaining equals total) it goes to clean mode at flow 4, and when
                            // remaining equals half it switches to nurse mode at flow 4. With 600
                            // seconds: clean at 600, nurse at 300, stop after 0. Because the
                            // checks compare exact values, resuming after a pause resends nothing
                            // unless the count is at one of those values.
                            if (maintenanceRemainSeconds == maintenanceTotalSeconds) {
                                sendCommand(TherapyCommands.modeCleanCommand);
                                sendCommand(TherapyCommands.flow4Command);
                            } else if (maintenanceRemainSeconds == maintenanceHalfSeconds) {
                                sendCommand(TherapyCommands.modeNurseCommand);
                                sendCommand(TherapyCommands.flow4Command);
                            }

                            // The decrement comes after the mode check, so the check sees this
                            // tick's value before it drops.
                            maintenanceRemainSeconds--;
                            updateMaintenanceProgress();
                        }
                    }

                } else {
                    // LDM branch: the same countdown and sound rule as above, plus program
                    // stepping.
                    if (running && remainSeconds > 0) {
                        if (elapsedTime % 3 == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                        }

                        elapsedTime++;
                        remainSeconds--;

                        updateWorkTime();

                        // Preset programs keep their own clock in advanceStep. Custom mode (0)
                        // only shows the remaining time and, once it reaches 0, also sets
                        // initialRemainSeconds to 0 so the program state is in its rewound form.
                        if (operationMode != 0) {
                            advanceStep();
                        } else {
                            if (remainSeconds <= 0) {
                                remainSeconds = 0;
                                initialRemainSeconds = remainSeconds;
                                applyOperationMode();
                            }
                            runTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
                        }
                    }

                    // Ending an LDM session: remainSeconds and initialRemainSeconds are both set
                    // to 0 before applyOperationMode, so its no-time-used test passes and a preset
                    // is rewound to step 0 for the next session. Unlike the vacuum branch,
                    // maintenance info is not fetched again here.
                    if (remainSeconds <= 0 && running) {
                        remainSeconds = 0;
                        initialRemainSeconds = remainSeconds;
                        applyOperationMode();
                        stopWork();

                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);

                        consumableMode = false;
                        coverX03Layout.setVisibility(View.GONE);
                        coverLdmLayout.setVisibility(View.GONE);
                    }
                }

            } else if (what == 393217) { // ========== 0x00060001
                // -------------------- 开始治疗 --------------------
                if (!running) {
                    // Start request from the device. With no time left, only a stop is sent back
                    // and no session begins. Otherwise the session starts and the current takt and
                    // strength values are sent.
                    if (remainSeconds <= 0) {
                        sendCommand(TherapyCommands.stopWorkCommand);
                    } else {
                        startWork();
                        sendFrequencyCommand();
                    }
                }

            } else if (what == 393224) { // ========== 0x00060008
                // A stop message changes nothing when idle, so it adds no curve points.
                if (running) {
                    stopWork();
                }

            } else if (what == 393219) { // ========== 0x00060003
                // -------------------- 手柄连接异常 --------------------
                ToastUtils.showToast(getActivity(), getString(R.string.djm_k9_fragment_check_handle_connect));
                // Handle connection error: a toast, and a running session is stopped.
                if (running) {
                    stopWork();
                }

            } else if (what == 393225) { // ========== 0x00060009
                // -------------------- 查询设备维护信息 --------------------
                fetchDeviceLaunchInfo();

            } else if (what == 393232) {
                // -------------------- 断开连接 --------------------
                stopWork();
                // After a disconnect in vacuum mode, the maintenance button and its text are
                // hidden and a running maintenance is marked stopped, which freezes its countdown.
                // The in-progress popup itself stays open.
                if (isVacuum) {
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceText.setVisibility(View.GONE);

                    if (maintaining) {
                        maintaining = false;
                        try {
                            if (maintenanceStartIcon != null) {
                                maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                            }
                        } catch (Exception exception2) {
                            exception2.printStackTrace();
                        }
                    }
                }

            } else if (what == 393234) { // ========== 0x00060012
                // -------------------- 刷新剩余时间与耗材状态 --------------------
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));

                // Precondition: remaining_time holds a decimal integer, such as the "900" that
                // onVerified writes. The parse runs before the try below.
                remainSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                initialRemainSeconds = remainSeconds;
                // In a preset program, runTimeText shows the program clock instead, so only custom
                // mode overwrites it here.
                if (operationMode == 0) {
                    runTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
                }
                orderTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
                // The start hint is hidden once time is available.
                startTipText.setVisibility(View.GONE);

                try {
                    // The handle consumable number picks the mode: "6" gives LDM, "2" gives vacuum
                    // with the consumable command, and empty or any other value gives plain
                    // vacuum.
                    String str = PrefsHelper.getString2("consumable_number_handle");

                    if (TextUtils.isEmpty(str)) {
                        isVacuum = true;
                        consumableMode = false;
                    } else if ("6".equals(str)) {
                        isVacuum = false;
                        consumableMode = false;
                    } else if ("2".equals(str)) {
                        isVacuum = true;
                        consumableMode = true;
                    } else {
                        isVacuum = true;
                        consumableMode = false;
                    }

                    // The covers take clicks through their empty listeners. Under these rules,
                    // plain vacuum shows only the LDM cover, "6" shows only the X03 cover, and "2"
                    // shows both.
                    coverX03Layout.setVisibility((!consumableMode && isVacuum) ? View.GONE : View.VISIBLE);
                    coverLdmLayout.setVisibility((consumableMode || isVacuum) ? View.VISIBLE : View.GONE);

                    // The visibility of the vacuum and LDM control sets is refreshed before the
                    // buttons are highlighted.
                    updateVisibilityByMode();

                    // The mode buttons are highlighted to match: nurse or clean according to
                    // cleanMode in vacuum mode, otherwise the LDM button. No command is sent here;
                    // the mode goes out when start is pressed.
                    if (isVacuum) {
                        if (cleanMode == 0) {
                            nurseModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_sel);
                            cleanModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                        } else {
                            nurseModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                            cleanModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_sel);
                        }
                        ldmModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                    } else {
                        nurseModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                        cleanModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                        ldmModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_sel);
                    }
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }

                // Marks the new session as not yet uploaded, so the next startWork uploads a fresh
                // record. The new record and empty point lists below start the session's curves at
                // elapsedTime 0.
                PrefsHelper.putString("record_isupload", "false");
                elapsedTime = 0;

                operationRecord = new DjmOperationRecord();
                recordList = new ArrayList();
                powerPoints = new ArrayList();
                pressurePoints = new ArrayList();
                modePoints = new ArrayList();
                locationPoints = new ArrayList();
                programPoints = new ArrayList();

            } else if (what == 393235) { // ========== 0x00060013
                // Reconnect request: starts a new scan.
                onConnect2();

            } else if (what == 393236) { // ========== 0x00060014
                // -------------------- 关闭弹框或退出页面 --------------------
                try {
                    // Back is handled innermost popup first. The tutorial closes first, since it
                    // opens on top of the maintenance menu. Then a running maintenance asks for
                    // confirmation before stopping, then the maintenance menu closes. Only when no
                    // popup is open is the session stopped and the screen left.
                    if (tutorialPopup != null) {
                        if (tutorialPopup.isShowing()) {
                        }
                        tutorialPopup.dismiss();
                        tutorialPopup = null;

                    } else if (maintenanceIngPopup != null) {
                        // Same confirmation flow as the return button of the in-progress popup:
                        // confirming stops maintenance, resets the icons, and closes both the
                        // dialog and the popup.
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                        ConfirmDialog dialog = builder.create();

                        builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                maintaining = false;
                                sendCommand(TherapyCommands.stopMaintenanceCommand);
                                try {
                                    if (maintenanceOkIcon != null) {
                                        maintenanceOkIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                        maintenanceOkIcon.setVisibility(View.VISIBLE);
                                    }
                                    if (maintenanceStartIcon != null) {
                                        maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                        maintenanceStartIcon.setVisibility(View.GONE);
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                dialog.dismiss();
                                if (maintenanceIngPopup.isShowing()) {
                                    maintenanceIngPopup.dismiss();
                                    maintenanceIngPopup = null;
                                }
                            }
                        });
                        dialog.show();

                    } else if (maintenancePopup != null) {
                        if (maintenancePopup.isShowing()) {
                        }
                        maintenancePopup.dismiss();
                        maintenancePopup = null;

                    } else {
                        // stopWork runs first, even when idle, so the end points and stop commands
                        // are recorded and sent before the choice between the exit tip and
                        // finishing.
                        stopWork();
                        if (instance != null && remainSeconds > 0) {
                            ExitTipDialog.showExitTip(getActivity());
                            return;
                        }
                        // No time left: the activity finishes directly.
                        getActivity().finish();
                    }
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }

            } else if (what == 393250) {
                PrefsHelper.getString2("software_version");

            } else if (what == 2457) {
                stopWork();

            } else if (what == 524289) {
                // -------------------- 开始治疗 --------------------
                if (!maintaining && !running) {
                    startWork();
                }

            } else if (what == 524291) {
                // -------------------- 水瓶满 --------------------
                playWaterAnimation();
                // Full bottle: alert sound and bottle animation, and a running session is stopped.
                if (running) {
                    stopWork();
                }

            } else if (what == 524292) {
                // -------------------- 水瓶未满 --------------------
                showBottleIdle();

            } else if (what == 524295) {
                // -------------------- 维护按钮可用 --------------------
                maintenanceLayout.setVisibility(View.VISIBLE);
                maintenanceText.setVisibility(View.GONE);

            } else if (what == 524296) {
                // -------------------- 维护按钮不可用 --------------------
                String maintenanceTips01 = getString(R.string.djm_x03_maintenance_text_02);
                // The message reads first text, then maintenanceCount, then second text; the count
                // comes from the last maintenance fetch.
                String maintenanceTips02 = getString(R.string.djm_x03_maintenance_text_03);
                String maintenanceTips = maintenanceTips01 + maintenanceCount + maintenanceTips02;

                maintenanceLayout.setVisibility(View.GONE);
                maintenanceText.setText(maintenanceTips);
                maintenanceText.setVisibility(View.VISIBLE);

            } else if (what == 524390) { // ========== 0x00080066
                // -------------------- 开始维护 --------------------
                if (!running && !maintaining) {
                    // Runs only when neither a session nor maintenance is active. The countdown is
                    // reset to the full length before maintaining is set, so the next tick sees
                    // remaining equal to total and sends the clean-mode commands. The popup is
                    // then shown with its icons and texts in the running state.
                    maintenanceRemainSeconds = maintenanceTotalSeconds;
                    updateMaintenanceProgress();

                    // The device is started with the normal start command; the mode commands
                    // follow from the tick handler.
                    sendCommand(TherapyCommands.startWorkCommand);
                    maintaining = true;

                    showMaintenanceIngPopup();
                    try {
                        if (maintenanceOkIcon != null) {
                            maintenanceOkIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            maintenanceOkIcon.setVisibility(View.GONE);
                        }
                        if (maintenanceStartIcon != null) {
                            maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            maintenanceStartIcon.setVisibility(View.VISIBLE);
                        }
                        if (maintenanceTipsText != null) {
                            maintenanceTipsText.setText(getString(R.string.Under_maintenance));
                        }
                        if (maintenanceTips02Text != null) {
                            maintenanceTips02Text.setVisibility(View.VISIBLE);
                        }
                        if (maintenanceOverText != null) {
                            maintenanceOverText.setVisibility(View.GONE);
                        }
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                    }
                }
            }
        }
    };

    // 初始化组件
    @Override
    public void initListeners() {
        // Prepares the screen for a fresh session: vacuum mode, custom program, time labels,
        // strength labels, the one-second timer, and a new record with empty point lists. Ticks
        // begin one second after startTimer and do nothing until a session runs, because they only
        // count while running or maintaining.
        super.initListeners();
        // Registers for the timeout dialog's reconnect callback, which arrives as onConnect2.
        TimeoutDialog.setOnConnectListener(this);

        // Starts in vacuum mode with no consumable, and shows the matching controls before any
        // time is known.
        isVacuum = true;
        consumableMode = false;
        updateVisibilityByMode();

        // 预设剩余时间
        if (DeviceConfig.isFlagE) {
            // DeviceConfig.isFlagE decides between a preset allowance of 1800 seconds (thirty
            // minutes) and starting at 0 to wait for message 393234.
            remainSeconds = 1800;
        } else {
            remainSeconds = 0;
        }

        // Both counters start equal, so no time counts as used and a preset may be chosen.
        initialRemainSeconds = remainSeconds;
        orderTimeText.setText(DateFormatUtils.formatDurationHms(initialRemainSeconds));
        maintenanceLayout.setVisibility(View.GONE);
        maintenanceText.setVisibility(View.GONE);

        // Custom mode: applyOperationMode then only updates the time labels and the mode text.
        operationMode = 0;
        pendingMode = 0;
        applyOperationMode();

        runTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
        // Shows the starting strengths, which are 0 unless something has changed them.
        update3mStrengthText();
        update10mStrengthText();

        startTimer();

        // 实例对象
        elapsedTime = 0;
        // The record and lists are created after startTimer; the first tick cannot run before this
        // method returns, since ticks are handled on the same main thread.
        operationRecord = new DjmOperationRecord();
        recordList = new ArrayList();
        powerPoints = new ArrayList();
        pressurePoints = new ArrayList();
        modePoints = new ArrayList();
        locationPoints = new ArrayList();
        programPoints = new ArrayList();
    }

    /**
     * Adds a power point and a pressure point for the current elapsedTime. Both skip a point that
     * repeats the last time and value.
     */
    private void recordAllPoints() {
        // 记录强度曲线点
        addPowerPoint();
        addPressurePoint();
    }

    // 初始化视图逻辑
    @Override
    public void initViews() {
        // Wires every control. Each listener reads the fields when clicked, so a button's
        // behaviour depends on running, isVacuum and remainSeconds at that moment.
        super.initViews();
        // Receives verification callbacks from RenewManager through onVerified(Context).
        RenewManager.getInstance().setListener(this);

        // 页面关闭
        this.exitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stop runs first, even when idle, adding end points and sending the stop commands
                // before the choice between the exit tip and finishing.
                stopWork();
                if (instance != null && remainSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });

        // 进入工程模式
        this.moreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Engineering settings are refused while running. The dialog accepts only one
                // fixed password, compared ignoring case after trimming spaces, and then opens the
                // frequency popup.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_pause_and_try_again));
                    return;
                }

                UpdateFreTipDialog.Builder builder = new UpdateFreTipDialog.Builder(getActivity());
                UpdateFreTipDialog dialog = builder.build();

                builder.connectButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if ("123456#".equalsIgnoreCase(builder.passwordEdit.getText().toString().trim())) {
                            showFrequencyPopup();
                            dialog.dismiss();
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_k9_enter_password));
                        }
                    }
                });
                dialog.show();
            }
        });

        // 修改模式
        this.modeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The program picker is reached from the mode label, which updateVisibilityByMode
                // shows only in LDM.
                showProgramPopup();
            }
        });

        // 遮罩层拦截点击
        this.coverX03Layout.setOnClickListener(new View.OnClickListener() {
            // Empty listener so clicks on the cover never reach the controls under it.
            public void onClick(View view) {
            }
        });
        // 遮罩层拦截点击
        this.coverLdmLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        // 时间调节信息弹框
        this.popHzIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the takt editor. Its icon is visible only in LDM custom mode.
                showTimeControlPopup();
            }
        });
        // 3M强度进行加法
        this.strength3mAddIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Steps of 5 clamped to 0..20: pressing plus at 15 gives 20, and pressing again
                // keeps 20. The new value reaches the device at once only while running; otherwise
                // it goes out with the next frequency command, for example on the device's start
                // message.
                strength3m += 5;
                if (strength3m >= 20) {
                    strength3m = 20;
                }
                update3mStrengthText();
                if (running) {
                    sendFrequencyCommand();
                }
            }
        });
        // 3M强度进行减法
        this.strength3mSubIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Minus mirrors plus: 5 goes to 0, and 0 stays 0.
                strength3m -= 5;
                if (strength3m <= 0) {
                    strength3m = 0;
                }
                update3mStrengthText();
                if (running) {
                    sendFrequencyCommand();
                }
            }
        });
        // 10M强度进行加法
        this.strength10mAddIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 10M plus: same step and clamp as the 3M handle, shown in the 10M label.
                strength10m += 5;
                if (strength10m >= 20) {
                    strength10m = 20;
                }
                update10mStrengthText();
                if (running) {
                    sendFrequencyCommand();
                }
            }
        });
        // 10M强度进行减法
        this.strength10mSubIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 10M minus: 5 goes to 0, and 0 stays 0.
                strength10m -= 5;
                if (strength10m <= 0) {
                    strength10m = 0;
                }
                update10mStrengthText();
                if (running) {
                    sendFrequencyCommand();
                }
            }
        });

        // 进入维护流程
        this.maintenanceClickLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Maintenance is offered only between sessions: not running and with no remaining
                // time.
                if (!running && remainSeconds <= 0) {
                    showMaintenancePopup();
                } else {
                    // 请先完成PT治疗后再尝试进行维护
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_x03_Please_complete_this_physical_therapy_first_before_proceeding_with_maintenance));
                }
            }
        });

        // 护理的设置
        this.nurseModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Nurse and clean send their mode command at once and switch from LDM back to
                // vacuum, refreshing which controls are visible. cleanMode is kept for the next
                // start.
                if (cleanMode != 0) {
                    cleanMode = 0;
                }
                sendCommand(TherapyCommands.modeNurseCommand);

                if (!isVacuum) {
                    isVacuum = true;
                    updateVisibilityByMode();
                }

                nurseModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_sel);
                cleanModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                ldmModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
            }
        });

        // 清洁的设置
        this.cleanModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clean mode: same flow as nurse, with cleanMode 1 and modeCleanCommand.
                if (cleanMode != 1) {
                    cleanMode = 1;
                }
                sendCommand(TherapyCommands.modeCleanCommand);

                if (!isVacuum) {
                    isVacuum = true;
                    updateVisibilityByMode();
                }

                nurseModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                cleanModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_sel);
                ldmModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
            }
        });

        // 切换到LDM模式
        ldmModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switching to LDM runs applyOperationMode again so the program label and
                // time-control icon match. No command is sent here; starting in LDM sends
                // idleCommand.
                if (isVacuum) {
                    isVacuum = false;
                    updateVisibilityByMode();
                    applyOperationMode();
                }
                nurseModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                cleanModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_nor);
                ldmModeText.setBackgroundResource(R.drawable.djm_x07_operation_tv_mode_bg_sel);
            }
        });

        // 流量档位点击操作
        multilineGroup.setOnMultilineGroupCheckedChangeListener(new DjmCwwMultilineGroup.OnMultilineGroupCheckedChangeListener() {
            public void onGroupChecked(RadioGroup radioGroup, int i) {
                // Each gear sends its flow command even when it is already selected. A curve point
                // is added only when the gear changes during a session, so the flow curve steps at
                // the moment of change.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.djm_main_x03_flow1_btn:
                        LogUtil.infoDetail("流量", "流量1");
                        if (flowLevel != 1) {
                            flowLevel = 1;
                            if (running) {
                                addModePoint();
                            }
                        }
                        sendCommand(TherapyCommands.flow1Command);
                        return;

                    case R.id.djm_main_x03_flow2_btn:
                        LogUtil.infoDetail("流量", "流量2");
                        if (flowLevel != 2) {
                            flowLevel = 2;
                            if (running) {
                                addModePoint();
                            }
                        }
                        sendCommand(TherapyCommands.flow2Command);
                        return;

                    case R.id.djm_main_x03_flow3_btn:
                        LogUtil.infoDetail("流量", "流量3");
                        if (flowLevel != 3) {
                            flowLevel = 3;
                            if (running) {
                                addModePoint();
                            }
                        }
                        sendCommand(TherapyCommands.flow3Command);
                        return;

                    case R.id.djm_main_x03_flow4_btn:
                        LogUtil.infoDetail("流量", "流量4");
                        if (flowLevel != 4) {
                            flowLevel = 4;
                            if (running) {
                                addModePoint();
                            }
                        }
                        sendCommand(TherapyCommands.flow4Command);
                        return;

                    default:
                }
            }
        });

        // 开始工作按钮
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Start works as a toggle: a press while running stops the session. With no time
                // left, initLibrary is called unless the server requires maintenance and has set
                // the lie flag.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopWork();
                        return;
                    }

                    if (remainSeconds <= 0) {
                        if (maintenanceNeeded && maintenanceLie) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Please_complete_the_maintenance_first));
                        } else {
                            initLibrary(getActivity());
                        }

                    } else if (isVacuum) {
                        // A vacuum start sends, in order, the mode (the consumable command takes
                        // priority over nurse and clean), the flow gear, the location command,
                        // then startWorkCommand.
                        if (consumableMode) {
                            sendCommand(TherapyCommands.consumableCommand);
                        } else if (cleanMode == 0) {
                            sendCommand(TherapyCommands.modeNurseCommand);
                        } else {
                            sendCommand(TherapyCommands.modeCleanCommand);
                        }

                        if (flowLevel == 4) {
                            sendCommand(TherapyCommands.flow4Command);
                        } else if (flowLevel == 3) {
                            sendCommand(TherapyCommands.flow3Command);
                        } else if (flowLevel == 2) {
                            sendCommand(TherapyCommands.flow2Command);
                        } else {
                            sendCommand(TherapyCommands.flow1Command);
                        }

                        // The location bytes are built from locationValue and go straight to
                        // commandExecutor, so they still queue between the flow command and the
                        // start command.
                        final byte[] locationBytes = CommandCodes.buildCommand(locationValue);
                        commandExecutor.execute(new Runnable() {
                            public void run() {
                                writeBytes(locationBytes);
                            }
                        });
                        sendCommand(TherapyCommands.startWorkCommand);

                    } else {
                        // An LDM start sends only idleCommand. This listener never sets running;
                        // only startWork does, reached through the handler's start messages.
                        sendCommand(TherapyCommands.idleCommand);
                    }

                } else if (getActivity() != null) {
                    // Not connected: a toast while a scan is running, otherwise the timeout dialog
                    // that offers to reconnect.
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
    }


    // 视图绑定
    @Override
    public void initData() {
        // Publishes instance and binds the main work-page views. Views inside popups are bound
        // later, by each show method.
        super.initData();
        instance = this;
        deviceCode = PrefsHelper.getString2("device_code");

        exitText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_exit_order);
        moreText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_more);
        popHzIcon = (ImageView) getRootView().findViewById(R.id.djm_x07_operation_iv_pop_hz);
        modeText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_mode);
        handle3mBgText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_handle_3m_bg);
        handle3mValueText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_handle_3m_value);
        strength3mText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_iv_3m_strength_text);
        strength3mSubIcon = (ImageView) getRootView().findViewById(R.id.djm_x07_operation_iv_3m_strength_sub);
        strength3mAddIcon = (ImageView) getRootView().findViewById(R.id.djm_x07_operation_iv_3m_strength_add);
        handle10mBgText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_handle_10m_bg);
        handle10mValueText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_handle_10m_value);
        strength10mText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_iv_10m_strength_text);
        strength10mSubIcon = (ImageView) getRootView().findViewById(R.id.djm_x07_operation_iv_10m_strength_sub);
        strength10mAddIcon = (ImageView) getRootView().findViewById(R.id.djm_x07_operation_iv_10m_strength_add);
        runTimeText = (TextView) getRootView().findViewById(R.id.tv_x07_fragment_function_run_time);
        nurseModeText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_mode_nurse);
        cleanModeText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_mode_clean);
        ldmModeText = (TextView) getRootView().findViewById(R.id.djm_x07_operation_tv_mode_ldm);
        coverX03Layout = (RelativeLayout) getRootView().findViewById(R.id.rl_cover_x07_x03);
        coverLdmLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_cover_x07_ldm);
        startTipText = (TextView) getRootView().findViewById(R.id.djm_main_x07_tv_start_tip);

        deviceImage = (ImageView) getRootView().findViewById(R.id.djm_main_x03_iv_device_image);
        multilineGroup = (DjmCwwMultilineGroup) getRootView().findViewById(R.id.djm_main_x03_multiline_group);
        workWaterImage = (ImageView) getRootView().findViewById(R.id.djm_main_x03_work_water_iv);
        orderTimeText = (TextView) getRootView().findViewById(R.id.djm_main_cww_orderTime_tv);
        startButton = (ImageButton) getRootView().findViewById(R.id.djm_main_x03_work_start_ib);
        maintenanceLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance);
        maintenanceClickLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance_click);
        maintenanceText = (TextView) getRootView().findViewById(R.id.djm_main_x03_work_tv_maintenance);

        // The device picture is visible at first; updateVisibilityByMode hides it in LDM.
        deviceImage.setVisibility(View.VISIBLE);
        deviceImage.setBackgroundResource(R.drawable.djm_x07_03_device_icon);
    }


    // 懒加载：初始化蓝牙
    @Override
    public void lazyLoad() {
        // Creates the BLE client on first visible load, names it by the stored device code, and
        // starts scanning. The connection callbacks below drive everything else.
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmK9PhyFragment  ");

        // 初始化并连接蓝牙服务
        this.bleClient = new BleClient();
        this.bleClient.init(getActivity());
        this.bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        this.bleClient.initUUID();
        this.bleClient.setOnBleListener(new BleClient.OnBleListener() {
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");

                // The stored device id is the BLE address with colons removed and in upper case.
                // Maintenance requests and records use it.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                // 连接蓝牙成功，通知About页面进行相关操作
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                // 连接蓝牙成功，通知Set页面进行相关操作
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                // 提示
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // Maintenance info is requested as soon as the link is up.
                uiHandler.sendEmptyMessage(393225);

                // Six init commands are posted 100 ms apart, from 500 to 1000 ms after connecting,
                // so they are queued in order. Each write also waits 80 ms inside writeBytes.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommands.initCommand1);
                    }
                }, 500);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommands.initCommand2);
                    }
                }, 600);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommands.initCommand3);
                    }
                }, 700);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommands.initCommand4);
                    }
                }, 800);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommands.initCommand5);
                    }
                }, 900);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(TherapyCommands.initCommand6);
                    }
                }, 1000);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Location reporting starts at 1500 ms, after the init commands.
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                // 连接蓝牙成功后，通知Bluetooth页面进行相关操作
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                try {
                    // A failure in checkEmployeeAndDevice is printed and does not affect the rest
                    // of the connect handling.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            public void onDisconnect() {
                // On disconnect, DeviceConfig.isFlagT and the stored device id, versions and shop
                // name are cleared. The About, Set and Bluetooth screens are told through their
                // handlers, and message 393232 stops the session on the main thread.
                DeviceConfig.isFlagT = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");

                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("software_version_x07_03", "");
                PrefsHelper.putString("software_version_x07_k9", "");
                PrefsHelper.putString("device_shop_name", "");

                // 断开蓝牙连接，通知About页面进行相关操作
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }

                // 断开蓝牙连接，通知Set页面进行相关操作
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                uiHandler.sendEmptyMessage(393232);

                // 断开连接，通知Bluetooth页面进行相关操作
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            public void onResponse(byte[] bytes) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(bytes) + "----onrespone");

                // 交给MCU升级工具处理
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(bytes);

                // The hex text is trimmed and its spaces removed before headers are searched for.
                String receiveHex = HexUtils.bytesToHex(bytes).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + receiveHex);
                receiveHex = receiveHex.replace(" ", "");

                // If this marker appears anywhere in a chunk, DeviceConfig.isFlagT is set; a
                // disconnect clears it.
                if (receiveHex.contains("55504752")) {
                    DeviceConfig.isFlagT = true;
                }

                try {
                    // Reassembly for a chunk that contains a header. The chunk is split on the
                    // header: strs[0] is the text before the first header and completes the packet
                    // held in pendingData, while each later piece is dispatched with 55AA put back
                    // in front.
                    if (PacketUtil.hasHeader(receiveHex)) {
                        String[] strs = PacketUtil.splitOnHeader(receiveHex);
                        if (strs.length > 0) {
                            String str = strs[0];
                            if (!TextUtils.isEmpty(str)) {
                                // The carried-over tail and the leading fragment are joined behind
                                // a header and split again. The pieces after the first are
                                // dispatched, at most two of them.
                                str = "55AA" + pendingData + str;
                                pendingData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + str);

                                String[] joinedParts = PacketUtil.splitOnHeader(str);
                                if (joinedParts.length == 2) {
                                    PacketDispatcher.dispatch("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    PacketDispatcher.dispatch("55AA" + joinedParts[1]);
                                    PacketDispatcher.dispatch("55AA" + joinedParts[2]);
                                }
                            }

                            // Pieces after the first start at a header in the raw chunk, so each
                            // is dispatched as its own packet.
                            int i = 1;
                            while (i < strs.length) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                PacketDispatcher.dispatch("55AA" + strs[i]);
                                i++;
                            }

                            // The last piece is carried into pendingData when the chunk does not
                            // end on a header and that piece is not a valid packet by itself, so
                            // the next chunk can complete it. Otherwise nothing is carried.
                            if (!receiveHex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // A chunk with no header continues the previous one. It is added to
                        // pendingData and dispatched as soon as header plus pending text forms a
                        // valid packet. Example: pending 0102 and chunk 0304 give 55AA01020304 to
                        // check; if that is invalid, 01020304 waits for more.
                        pendingData = pendingData + receiveHex;
                        String fullPacket = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(fullPacket)) {
                            PacketDispatcher.dispatch(fullPacket);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // 开始扫描
        this.bleClient.startScan();
    }

    /**
     * before is 0 for a new verification, which grants 900 seconds (fifteen minutes).
     * onActivityResult passes 1, so the stored time is kept. In both cases message 393234 reloads
     * the time and starts a new record.
     */
    @Override
    protected void onVerified(int before) {
        super.onVerified(before);
        if (before == 0) {
            PrefsHelper.putString("remaining_time", "900");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request 16 with result 17 triggers the reload.
        if (i == 16 && i2 == 17) {
            onVerified(1);
        }
    }

    // 页面关闭
    @Override
    public void onDestroy() {
        try {
            // Stop runs first so its commands are queued before the close task.
            // uploadTemporaryRecords then sends the stored records.
            stopWork();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // Queued behind the stop command, so the client closes after it is written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // ExecutorService.shutdown lets tasks already queued, including the stop commands and
            // the close, finish before the thread ends. Later sendCommand calls are rejected and
            // caught there.
            instance = null;
            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
            }
            commandExecutor.shutdown();
        } catch (Exception exception2) {
            exception2.printStackTrace();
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
    protected int getLayoutId() {
        return R.layout.djm_fragment_x07_work;
    }

    @Override
    public void onConnect2() {
        // Restarts scanning when the timeout dialog asks to reconnect.
        this.bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Verification callback from RenewManager; it calls checkValidation with the given
        // context.
        checkValidation(context);
    }

    // 模式组合(档位1-10) ---------------------------------------------------------
    private void applyOperationMode() {
        // Applies operationMode to the labels and, for presets, to the step state. A preset is
        // rewound to step 0 only while no time has been used (remainSeconds >=
        // initialRemainSeconds); a call in the middle of a session only updates the label.
        // Exceptions are printed and leave the earlier state.
        try {
            if (operationMode != 0) {
                switch (operationMode) {
                    case 1:
                        modeText.setText(R.string.djm_k9_operation_mode_01);
                        modeSteps = StepPresets.fourStepsStrength15;
                        break;
                    case 2:
                        modeText.setText(R.string.djm_k9_operation_mode_02);
                        modeSteps = StepPresets.eightStepsStrength20;
                        break;
                    case 3:
                        modeText.setText(R.string.djm_k9_operation_mode_03);
                        modeSteps = StepPresets.sixStepsStrength20A;
                        break;
                    case 4:
                        modeText.setText(R.string.djm_k9_operation_mode_04);
                        modeSteps = StepPresets.sixStepsStrength20B;
                        break;
                    case 5:
                        modeText.setText(R.string.djm_k9_operation_mode_05);
                        modeSteps = StepPresets.sixStepsStrength15;
                        break;
                    case 6:
                        modeText.setText(R.string.djm_k9_operation_mode_06);
                        modeSteps = StepPresets.sixStepsStrength5;
                        break;
                    case 7:
                        modeText.setText(R.string.djm_k9_operation_mode_07);
                        modeSteps = StepPresets.sixStepsStrength20C;
                        break;
                    case 8:
                        modeText.setText(R.string.djm_k9_operation_mode_08);
                        modeSteps = StepPresets.sixStepsStrength10;
                        break;
                    case 9:
                        modeText.setText(R.string.djm_k9_operation_mode_09);
                        modeSteps = StepPresets.sixStepsStrength5Takt3;
                        break;
                    case 10:
                        modeText.setText(R.string.djm_k9_operation_mode_10);
                        modeSteps = StepPresets.eightStepsStrength5Takt5;
                        break;
                }

                // Presets set their own takt, so the time-control icon is hidden.
                popHzIcon.setVisibility(View.GONE);

                // 尚未开始消耗时间时初始化步骤
                if (remainSeconds >= initialRemainSeconds) {

                    stepIndex = 0;

                    // The program clock is the sum of the step times, and the midpoint countdown
                    // is half of it, truncated: steps of 300 and 301 seconds give 601 and 300. The
                    // first step's takt and strengths are loaded and shown, but they reach the
                    // device only with the next frequency command.
                    totalStepTime = sumStepTime(modeSteps, 0, modeSteps.length);
                    stepRemainTime = modeSteps[stepIndex].getTime();

                    halfStepTime = totalStepTime / 2;
                    takt3m = modeSteps[stepIndex].getTakt3();
                    strength3m = modeSteps[stepIndex].getStrength3();
                    takt10m = modeSteps[stepIndex].getTakt10();
                    strength10m = modeSteps[stepIndex].getStrength10();

                    update3mStrengthText();
                    update10mStrengthText();

                    if (halfStepTime < 0) {
                        halfStepTime = 0;
                    }

                    // runTimeText shows the full program length until ticks start counting it
                    // down.
                    String timeText = DateFormatUtils.formatDurationHms(totalStepTime);
                    runTimeText.setText(timeText);
                }
            } else {
                // 自定义模式
                runTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
                // Custom mode shows remainSeconds in both time labels, and shows the time-control
                // icon only in LDM.
                orderTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
                modeText.setText(R.string.djm_k9_operation_custom_mode);
                popHzIcon.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 刷新10M强度显示
    private void update10mStrengthText() {
        // The label shows MathUtil.scale(strength, 0.2) rounded up to an integer. addPressurePoint
        // records the same value, so the label and the pressure curve agree.
        try {
            float scale = MathUtil.scale(this.strength10m, 0.2d);
            String strength10String = String.valueOf((int) Math.ceil((double) scale));
            this.handle10mValueText.setText(strength10String);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 刷新3M强度显示
    private void update3mStrengthText() {
        // Same rounding as the 10M label. addPowerPoint records this value for the power curve.
        try {
            float scale = MathUtil.scale(this.strength3m, 0.2d);
            String scale2 = String.valueOf((int) Math.ceil((double) scale));
            this.handle3mValueText.setText(scale2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 按吸痰/LDM模式切换控件显示
    private void updateVisibilityByMode() {
        // 模式可点击项
        this.popHzIcon.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        // Vacuum mode shows the flow gears, the bottle and device images and the order time. LDM
        // shows the program label, both strength handles and the program clock. Each set is the
        // exact opposite of the other.
        this.modeText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.handle3mBgText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.handle3mValueText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.strength3mText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.strength3mSubIcon.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.strength3mAddIcon.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.handle10mBgText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.handle10mValueText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.strength10mText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.strength10mSubIcon.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.strength10mAddIcon.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        this.runTimeText.setVisibility(isVacuum ? View.GONE : View.VISIBLE);
        // Icon
        this.multilineGroup.setVisibility(isVacuum ? View.VISIBLE : View.GONE);
        this.workWaterImage.setVisibility(isVacuum ? View.VISIBLE : View.GONE);
        this.deviceImage.setVisibility(isVacuum ? View.VISIBLE : View.GONE);
        this.orderTimeText.setVisibility(isVacuum ? View.VISIBLE : View.GONE);
    }

    // 频率的弹框
    private void showFrequencyPopup() {
        // Engineering popup for the two handle frequencies, reached only after the password
        // dialog. It covers the whole screen and is focusable, so the edit fields can take
        // keyboard input.
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x07_operation_pop_frequency_set, null);

            if (frequencyPopup != null && frequencyPopup.isShowing()) {
                frequencyPopup.dismiss();
                frequencyPopup = null;
            }

            frequencyPopup = new PopupWindow(getActivity());
            frequencyPopup.setContentView(view);
            frequencyPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000)));
            frequencyPopup.setFocusable(true);

            frequencyOutside = view.findViewById(R.id.djm_operation_pop_frequency_set_outside);
            frequencyBgIcon = view.findViewById(R.id.djm_operation_pop_frequency_set_iv_bg);
            freq3mEdit = view.findViewById(R.id.djm_operation_pop_frequency_set_et_3m);
            freq10mEdit = view.findViewById(R.id.djm_operation_pop_frequency_set_et_10m);
            frequencyConfirmText = view.findViewById(R.id.djm_operation_pop_frequency_tv_confirm);
            frequencyCancelText = view.findViewById(R.id.djm_operation_pop_frequency_set_tv_cancel);

            // The fields are filled only with non-zero stored values, so an empty field means no
            // value is known.
            if (freq3m != 0) {
                freq3mEdit.setText(String.valueOf(freq3m));
            }
            if (freq10m != 0) {
                freq10mEdit.setText(String.valueOf(freq10m));
            }

            // Clicks on the background image are swallowed, so only the outside area closes the
            // popup.
            frequencyBgIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });

            frequencyConfirmText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        String freq3mStr = freq3mEdit.getText().toString().trim();
                        String freq10mStr = freq10mEdit.getText().toString().trim();

                        int temp3m = 0;
                        int temp10m = 0;

                        // Empty fields count as 0 and fail the range check. Both values must lie
                        // strictly inside their ranges: 3M between 2,500,000 and 3,500,000, and
                        // 10M between 9,000,000 and 12,000,000. For example 3,000,000 and
                        // 10,000,000 pass, while 3,500,000 fails. On failure a toast appears and
                        // the popup stays open; non-numeric text throws, is printed, and the popup
                        // closes without sending.
                        if (!TextUtils.isEmpty(freq3mStr)) {
                            temp3m = Integer.parseInt(freq3mStr);
                        }
                        if (!TextUtils.isEmpty(freq10mStr)) {
                            temp10m = Integer.parseInt(freq10mStr);
                        }

                        if (2500000 < temp3m && temp3m < 3500000) {
                            String formatCount3m = CountFormatter.format(temp3m);
                            if (9000000 < temp10m && temp10m < 12000000) {
                                String formatCount10m = CountFormatter.format(temp10m);

                                // The formatted counts are added to fixed command headers and sent
                                // 3M first, then 10M, through the ordered executor.
                                String command3m = "09 00 0B 31 02 12" + formatCount3m;
                                sendCommand(CommandBuilder.build(command3m));

                                String command10m = "09 00 0B 31 02 13" + formatCount10m;
                                sendCommand(CommandBuilder.build(command10m));
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.Please_enter_the_correct_handle_frequency));
                                return;
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.Please_enter_the_correct_handle_frequency));
                            return;
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // Reached after both commands are queued, or after a parse exception.
                    if (frequencyPopup != null && frequencyPopup.isShowing()) {
                        frequencyPopup.dismiss();
                        frequencyPopup = null;
                    }
                }
            });
            frequencyCancelText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (frequencyPopup != null && frequencyPopup.isShowing()) {
                        frequencyPopup.dismiss();
                        frequencyPopup = null;
                    }
                }
            });
            frequencyOutside.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (frequencyPopup != null && frequencyPopup.isShowing()) {
                        frequencyPopup.dismiss();
                        frequencyPopup = null;
                    }
                }
            });

            // -1 is MATCH_PARENT for both dimensions, so the popup's own outside area covers the
            // whole screen.
            frequencyPopup.setWidth(-1);
            frequencyPopup.setHeight(-1);
            frequencyPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
    }

    // 维护按钮操作 ----------------------------------------------------------------
    private void showMaintenancePopup() {
        // Maintenance menu with the tutorial, start, and two ways back. Start opens the
        // confirmation dialog and closes this menu; maintenance itself begins only after the
        // server accepts the save.
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_main, null);

            if (maintenancePopup != null && maintenancePopup.isShowing()) {
                maintenancePopup.dismiss();
                maintenancePopup = null;
            }

            maintenancePopup = new PopupWindow(getActivity());
            maintenancePopup.setContentView(view);
            maintenancePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000)));
            maintenanceMainLayout = view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_outside);
            maintenanceEnterLayout = view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_enter);
            maintenanceStartLayout = view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_start);
            maintenanceReturnText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_return_tv);
            maintenanceMainText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_main_tv);
            maintenanceTotalTimeText = view.findViewById(R.id.tv_maintenance_total_time);

            // Estimated minutes use integer division: 600 seconds show 10, and 90 seconds show 1.
            int i = maintenanceTotalSeconds / 60;
            String maintenanceTipsText = getString(R.string.djm_x03_maintenance_tips_Estimated_time) + String.valueOf(i) + getString(R.string.djm_x03_maintenance_tips_Estimated_time02);
            maintenanceTotalTimeText.setText(maintenanceTipsText);

            // The root view swallows clicks, so tapping outside the buttons does not close the
            // menu.
            maintenanceMainLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
            // 进入使用说明的流程
            maintenanceEnterLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showTutorialPopup();
                }
            });
            // 开始去进行维护的流程
            maintenanceStartLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showMaintenanceDialog();
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            // 返回操作
            maintenanceReturnText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            // 背景的返回的操作
            maintenanceMainText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });

            maintenancePopup.setWidth(-1);
            maintenancePopup.setHeight(-1);
            maintenancePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 维护进行中弹框 --------------------------------------------------------------
    private void showMaintenanceIngPopup() {
        // In-progress maintenance popup. Its views replace the fields that the tick handler and
        // message 524390 update, so those updates always reach the latest popup. Until this runs
        // the fields are null, which is why the other code checks them.
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_ing, null);

            if (maintenanceIngPopup != null && maintenanceIngPopup.isShowing()) {
                maintenanceIngPopup.dismiss();
                maintenanceIngPopup = null;
            }

            maintenanceIngPopup = new PopupWindow(getActivity());
            maintenanceIngPopup.setContentView(view);
            maintenanceIngPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000)));
            maintenanceIngLayout = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_main_outside);
            maintenanceIngReturnText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_return_tv);
            maintenanceOkIcon = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_iv_icon);
            maintenanceStartIcon = view.findViewById(R.id.djm_x03_operation_pop_maintenance_start_iv_icon);
            maintenanceTimeText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_time);
            maintenanceProgressSeekBar = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_sb_time);
            maintenanceTipsText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips);
            maintenanceTips02Text = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips02);
            maintenanceOverText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_over);

            // The seek bar only displays progress; updateMaintenanceProgress sets it.
            maintenanceProgressSeekBar.setClickable(false);

            maintenanceIngLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
            // 返回操作
            maintenanceIngReturnText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Leaving asks for confirmation. Confirming stops the device and the
                    // countdown; a later start through message 524390 begins again from the full
                    // length.
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                    ConfirmDialog dialog = builder.create();
                    builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            maintaining = false;
                            sendCommand(TherapyCommands.stopMaintenanceCommand);
                            try {
                                if (maintenanceOkIcon != null) {
                                    maintenanceOkIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    maintenanceOkIcon.setVisibility(View.VISIBLE);
                                }
                                if (maintenanceStartIcon != null) {
                                    maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    maintenanceStartIcon.setVisibility(View.GONE);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            dialog.dismiss();
                            if (maintenanceIngPopup != null && maintenanceIngPopup.isShowing()) {
                                maintenanceIngPopup.dismiss();
                                maintenanceIngPopup = null;
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // 暂停/开始操作
            maintenanceStartIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Pause toggle. Pausing freezes the countdown, because the tick handler
                        // counts only while maintaining. Resuming sends startWorkCommand and needs
                        // a connection; without one, it gives the same connect prompts as the
                        // start button.
                        if (maintaining) {
                            maintaining = false;
                            sendCommand(TherapyCommands.stopMaintenanceCommand);
                            maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);

                        } else if (bleClient.isConnected()) {
                            maintaining = true;
                            sendCommand(TherapyCommands.startWorkCommand);
                            maintenanceStartIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);

                        } else if (getActivity() != null) {
                            if (bleClient.isScanning()) {
                                ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                            } else {
                                TimeoutDialog.showTimeoutDialog(getActivity());
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            // 维护完成后关闭
            maintenanceOverText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Shown once maintenance completes; closing leaves the completed state on the
                    // icons.
                    if (maintenanceIngPopup != null && maintenanceIngPopup.isShowing()) {
                        maintenanceIngPopup.dismiss();
                        maintenanceIngPopup = null;
                    }
                }
            });

            maintenanceIngPopup.setWidth(-1);
            maintenanceIngPopup.setHeight(-1);
            maintenanceIngPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 模式选择框(程序) -------------------------------------------------------
    private void showProgramPopup() {
        // Program picker. It preselects pendingMode, which may differ from the applied
        // operationMode if the popup was last closed without confirming.
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x07_operation_program_pop_selector, null);

            if (programPopup != null && programPopup.isShowing()) {
                programPopup.dismiss();
                programPopup = null;
            }

            programPopup = new PopupWindow(getActivity());
            programPopup.setContentView(view);
            programPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000)));
            programPopupOutside = view.findViewById(R.id.djm_x07_operation_program_pop_outside);
            programModeGroup = view.findViewById(R.id.djm_x07_operation_program_pop_ns_iv_mode_select_rg);
            programConfirmText = view.findViewById(R.id.djm_x07_operation_program_pop_tv_confirm);

            switch (pendingMode) {
                case 0:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_00);
                    break;
                case 1:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_01);
                    break;
                case 2:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_02);
                    break;
                case 3:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_03);
                    break;
                case 4:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_04);
                    break;
                case 5:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_05);
                    break;
                case 6:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_06);
                    break;
                case 7:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_07);
                    break;
                case 8:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_08);
                    break;
                case 9:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_09);
                    break;
                case 10:
                    this.programModeGroup.check(R.id.djm_x07_operation_mode_pop_rb_10);
                    break;
            }

            this.programModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Choosing a radio button only records pendingMode; nothing is applied until
                    // confirm.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_x07_operation_mode_pop_rb_00:
                            pendingMode = 0;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_01:
                            pendingMode = 1;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_02:
                            pendingMode = 2;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_03:
                            pendingMode = 3;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_04:
                            pendingMode = 4;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_05:
                            pendingMode = 5;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_06:
                            pendingMode = 6;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_07:
                            pendingMode = 7;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_08:
                            pendingMode = 8;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_09:
                            pendingMode = 9;
                            return;

                        case R.id.djm_x07_operation_mode_pop_rb_10:
                            pendingMode = 10;
                            return;

                        default:
                    }
                }
            });

            this.programConfirmText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Once time has been used, the program cannot change. The popup still closes,
                    // and pendingMode keeps the unconfirmed choice.
                    if (remainSeconds < initialRemainSeconds) {
                        ToastUtils.showToast(getActivity(), getString(R.string.Cannot_switch_modes));
                    } else {
                        // Confirming the program that is already applied does nothing, so its step
                        // state is not rewound.
                        if (operationMode != pendingMode) {
                            operationMode = pendingMode;
                            applyOperationMode();
                        }
                    }

                    if (programPopup != null && programPopup.isShowing()) {
                        programPopup.dismiss();
                        programPopup = null;
                    }
                }
            });

            this.programPopupOutside.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (programPopup != null && programPopup.isShowing()) {
                        programPopup.dismiss();
                        programPopup = null;
                    }
                }
            });

            programPopup.setWidth(-1);
            programPopup.setHeight(-1);
            programPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takt editor for LDM custom mode. The seek bars start at the current takt values and update
     * them as the thumbs move.
     */
    private void showTimeControlPopup() {
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x07_operation_pop_time_control, null);

            if (timeControlPopup != null && timeControlPopup.isShowing()) {
                timeControlPopup.dismiss();
                timeControlPopup = null;
            }

            timeControlPopup = new PopupWindow(getActivity());
            timeControlPopup.setContentView(view);
            timeControlPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000)));
            timeControlOutside = view.findViewById(R.id.djm_operation_pop_time_control_outside);
            timeControlBgIcon = view.findViewById(R.id.djm_operation_pop_time_control_iv_bg);
            freq3mText = view.findViewById(R.id.djm_operation_pop_time_control_tv_3m_text_02);
            freq3mSeekBar = view.findViewById(R.id.djm_operation_pop_time_control_sb_3m);
            freq10mText = view.findViewById(R.id.djm_operation_pop_time_control_tv_10m_text_02);
            freq10mSeekBar = view.findViewById(R.id.djm_operation_pop_time_control_sb_10m);

            timeControlBgIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });

            try {
                // The labels show the takt value followed by ms.
                String freq3mTempText = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + takt3m + "ms";
                freq3mText.setText(freq3mTempText);
                freq3mSeekBar.setProgress(takt3m);

                String freq10mTempText = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + takt10m + "ms";
                freq10mText.setText(freq10mTempText);
                freq10mSeekBar.setProgress(takt10m);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }

            freq3mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the thumb all the time, but the command is sent once, on
                    // release, and only while running. Otherwise the values go out with the next
                    // frequency command.
                    takt3m = progress;
                    String freq3mTempText = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + takt3m + "ms";
                    freq3mText.setText(freq3mTempText);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (running) {
                        sendFrequencyCommand();
                    }
                }
            });

            freq10mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    takt10m = progress;
                    String freq10mTempText = getString(R.string.djm_k9_frequency_conversion_time_line) + " " + takt10m + "ms";
                    freq10mText.setText(freq10mTempText);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (running) {
                        sendFrequencyCommand();
                    }
                }
            });

            // Tapping outside closes the popup; the takt values stay as last set.
            timeControlOutside.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (timeControlPopup != null && timeControlPopup.isShowing()) {
                        timeControlPopup.dismiss();
                        timeControlPopup = null;
                    }
                }
            });

            timeControlPopup.setWidth(-1);
            timeControlPopup.setHeight(-1);
            timeControlPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
    }

    /*
     * 使用教程操作
     * */
    private void showTutorialPopup() {
        // Tutorial WebView over the maintenance menu. JavaScript and zoom are enabled, and wide
        // viewport with overview mode fits the page. setInitialScale(25) starts at 25 percent and
        // is applied again after loadUrl.
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_tutorial, null);

            if (tutorialPopup != null && tutorialPopup.isShowing()) {
                tutorialPopup.dismiss();
                tutorialPopup = null;
            }

            tutorialPopup = new PopupWindow(getActivity());
            tutorialPopup.setContentView(view);
            tutorialPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000)));
            tutorialLayout = view.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_main_outside);
            tutorialReturnText = view.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_return_tv);
            tutorialWebView = (WebView) view.findViewById(R.id.webView);

            WebSettings webSetting = tutorialWebView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setSupportZoom(true);
            webSetting.setDisplayZoomControls(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
            tutorialWebView.setInitialScale(25);

            tutorialWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading the URL keeps every link inside this WebView
                    // instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });

            tutorialWebView.loadUrl(tutorialUrl);
            tutorialWebView.setInitialScale(25);

            tutorialLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
            // 返回操作
            tutorialReturnText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Loading is stopped before the popup closes.
                    tutorialWebView.stopLoading();
                    if (tutorialPopup != null && tutorialPopup.isShowing()) {
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    }
                }
            });

            tutorialPopup.setWidth(-1);
            tutorialPopup.setHeight(-1);
            tutorialPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /*
     * 维护开始前的弹框操作
     * */
    private void showMaintenanceDialog() {
        // The dialog is built once and reused. Later calls only show it again, and it keeps its
        // listener, which saves the launch info and dismisses the dialog.
        try {
            if (maintenanceDialog != null) {
                if (!maintenanceDialog.isShowing()) {
                    maintenanceDialog.show();
                }
            } else {
                this.maintenanceDialogBuilder = new ConfirmDialog2.Builder(getActivity());
                maintenanceDialog = maintenanceDialogBuilder.create();
                maintenanceDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The save request runs asynchronously; the dialog closes at once and a
                        // loading dialog covers the request.
                        saveDeviceLaunchInfo();
                        maintenanceDialog.dismiss();
                    }
                });
                maintenanceDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /*
     * 工作开始计时
     * */
    private void startTimer() {
        // Posts tick 1110 every second, starting one second after the call. The runnable only
        // sends a message, so all tick work runs on the main thread in uiHandler.
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /*
     * 水瓶满了-停止
     * */
    private void playWaterAnimation() {
        // Full-bottle alert: the alert sound, then the bottle animation from an animation-list
        // drawable. An AnimationDrawable does not run on its own, so it is started explicitly.
        try {
            BaseApplication.soundPool.play(BaseApplication.alertSoundId, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        workWaterImage.setImageDrawable(drawable);
        drawable.start();
    }

    /*
     * 开始工作
     * */
    private void startWork() {
        // Marks the session as running, turns the button into a stop button, and adds start points
        // to every curve.
        running = true;
        startButton.setImageResource(R.drawable.djm_main_cww_stop);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        addModePoint();
        addLocationPoint();
        addProgramPoint();

        // 记录初始数据
        recordAllPoints();

        // A record is uploaded only on the first start of a session. record_isupload is set to
        // "false" when time is loaded and to "true" here, so pausing and resuming updates the same
        // record instead of creating another.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String employeeName = PrefsHelper.getString2("djm_emp_name");
            String employeeUid = PrefsHelper.getString2("djm_uniquenumber");

            // A missing employee name or id is sent as "0".
            if (TextUtils.isEmpty(employeeName)) {
                employeeName = "0";
            }
            if (TextUtils.isEmpty(employeeUid)) {
                employeeUid = "0";
            }

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(employeeName);
            operationRecord.setOpid(employeeUid);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedTime));

            // The record date is the start time in epoch milliseconds.
            long millis = System.currentTimeMillis();
            operationRecord.setDate(String.valueOf(millis));

            // Vacuum is stored as "1" and LDM as "0"; level, project and cycle are the flow gear,
            // cleanMode and operationMode as text.
            operationRecord.setVacuo(isVacuum ? "1" : "0");
            operationRecord.setLevel(flowLevel + "");
            operationRecord.setProject(cleanMode + "");

            // Json
            Gson gson = new Gson();
            // The lists are serialized now, so the uploaded record holds only the start points;
            // later saves replace these strings.
            String mode = gson.toJson(modePoints);
            String location = gson.toJson(locationPoints);
            String program = gson.toJson(programPoints);
            String cycle = operationMode + "";
            String record = gson.toJson(recordList);
            String powerRecord = gson.toJson(powerPoints);
            String pressureRecord = gson.toJson(pressurePoints);

            operationRecord.setMode(mode);
            operationRecord.setLocation(location);
            operationRecord.setProgram(program);
            operationRecord.setCycle(cycle);
            operationRecord.setRecord(record);
            operationRecord.setPowerRecord(powerRecord);
            operationRecord.setPressureRecord(pressureRecord);

            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /*
     * 水瓶恢复正常显示
     * */
    private void showBottleIdle() {
        // Puts back the normal bottle image in place of the full-bottle animation.
        Drawable drawable = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        workWaterImage.setImageDrawable(drawable);
    }

    /*
     * 停止所有工作
     * */
    private void stopWork() {
        // 记录停止时间
        recordAllPoints();
        // Ends every curve at the current elapsedTime and writes the serialized lists into the
        // record. It also runs when idle (exit, disconnect, destroy, full bottle); a repeat call
        // at the same time and values adds no duplicate points.
        addModePoint();
        addLocationPoint();
        addProgramPoint();

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        // Json
        Gson gson = new Gson();
        String mode = gson.toJson(modePoints);
        String location = gson.toJson(locationPoints);
        String program = gson.toJson(programPoints);
        String record = gson.toJson(recordList);
        String powerRecord = gson.toJson(powerPoints);
        String pressureRecord = gson.toJson(pressurePoints);

        operationRecord.setMode(mode);
        operationRecord.setLocation(location);
        operationRecord.setProgram(program);
        operationRecord.setRecord(record);
        operationRecord.setPowerRecord(powerRecord);
        operationRecord.setPressureRecord(pressureRecord);

        // The record is updated locally only if startWork has already uploaded it.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        running = false;
        startButton.setImageResource(R.drawable.djm_main_cww_start);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        // Both stop commands are always sent, ending a session or a maintenance run on the device.
        sendCommand(TherapyCommands.stopWorkCommand);
        sendCommand(TherapyCommands.stopMaintenanceCommand);
    }

    /**
     * Shows the remaining maintenance time and the elapsed share as a percentage. With 600 total
     * and 450 remaining, 150 seconds have passed; if ratio returns 0.25, the bar shows 25. When
     * nothing has passed, the bar is set to 0 without calling ratio.
     */
    private void updateMaintenanceProgress() {
        try {
            if (maintenanceTimeText != null) {
                String time = DateFormatUtils.formatDurationMs(maintenanceRemainSeconds);
                maintenanceTimeText.setText(time);
            }
            if (maintenanceProgressSeekBar != null) {
                int progress;
                if (maintenanceTotalSeconds - maintenanceRemainSeconds <= 0) {
                    progress = 0;
                } else {
                    progress = (int) (MathUtil.ratio(maintenanceTotalSeconds - maintenanceRemainSeconds, maintenanceTotalSeconds, 2) * 100);
                }
                maintenanceProgressSeekBar.setProgress(progress);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called once per counted tick to refresh the order time. Every 20th call saves a snapshot of
     * the record locally. The save is skipped when fewer than 20 seconds remain; at the end, the
     * stop path writes the record instead.
     */
    private void updateWorkTime() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeTimeCounter);
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainSeconds));
        typeTimeCounter++;
        if (typeTimeCounter % 20 == 0) {
            // 剩余不足20秒时不做定时存储
            if (remainSeconds < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setLevel(flowLevel + "");
            operationRecord.setProject(cleanMode + "");
            operationRecord.setCycle(operationMode + "");
            // Json 解析
            Gson gson = new Gson();
            String mode = gson.toJson(modePoints);
            String location = gson.toJson(locationPoints);
            String program = gson.toJson(programPoints);
            String record = gson.toJson(recordList);
            String powerRecord = gson.toJson(powerPoints);
            String pressureRecord = gson.toJson(pressurePoints);

            operationRecord.setMode(mode);
            operationRecord.setLocation(location);
            operationRecord.setProgram(program);
            operationRecord.setRecord(record);
            operationRecord.setPowerRecord(powerRecord);
            operationRecord.setPressureRecord(pressureRecord);

            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /*
     * 发送开始频率的指令
     * */
    private void sendFrequencyCommand() {
        // Builds one command that carries the 3M takt, 3M strength, 10M takt and 10M strength,
        // each as two upper-case hex digits. Example: takt 5 and strength 20 become 05 and 14.
        // Padding covers only a single digit, so each value is expected to be between 0 and 255.
        try {
            String takt3mHex = "00";
            String takt10mHex = "00";

            String strength3mHex = "00";
            String strength10mHex = "00";


            try {
                takt3mHex = Integer.toHexString(takt3m).toUpperCase();
                strength3mHex = Integer.toHexString(strength3m).toUpperCase();
                takt10mHex = Integer.toHexString(takt10m).toUpperCase();
                strength10mHex = Integer.toHexString(strength10m).toUpperCase();

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (takt3mHex.length() == 1) {
                takt3mHex = "0" + takt3mHex;
            }

            if (takt10mHex.length() == 1) {
                takt10mHex = "0" + takt10mHex;
            }

            if (strength3mHex.length() == 1) {
                strength3mHex = "0" + strength3mHex;
            }

            if (strength10mHex.length() == 1) {
                strength10mHex = "0" + strength10mHex;
            }

            String command = "09 00 0B 31 02 11" + takt3mHex + strength3mHex + takt10mHex + strength10mHex;
            sendCommand(CommandBuilder.build(command));

            // While running, each frequency change is also recorded as curve points.
            if (running) {
                recordAllPoints();
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    /**
     * Builds a step curve of the flow gear. The same gear at the same time adds nothing; the same
     * gear at a later time adds a point that extends the line. A new gear first repeats the old
     * gear at the current time and then adds the new one. Example: last point (10, 1) and gear 3
     * at elapsed 25 add (25, 1) and (25, 3).
     */
    private void addModePoint() {
        // 避免点击重复
        if (this.modePoints.size() >= 1) {
            float y = flowLevel;
            if (y == this.modePoints.get(this.modePoints.size() - 1).getY()) {
                float x = elapsedTime;
                if (x == this.modePoints.get(this.modePoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (this.modePoints.size() >= 1) {
                    Points point = new Points();
                    point.setX(elapsedTime);
                    point.setY(this.modePoints.get(this.modePoints.size() - 1).getY());
                    this.modePoints.add(point);
                }
            }
        }
        Points point2 = new Points();
        point2.setX(elapsedTime);
        point2.setY(flowLevel);
        this.modePoints.add(point2);
    }

    /**
     * Same step-curve rules as addModePoint, applied to locationValue.
     */
    private void addLocationPoint() {
        if (this.locationPoints.size() >= 1) {
            float y = this.locationValue;
            if (y == this.locationPoints.get(this.locationPoints.size() - 1).getY()) {
                float x = elapsedTime;
                if (x == this.locationPoints.get(this.locationPoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (this.locationPoints.size() >= 1) {
                    Points point = new Points();
                    point.setX(elapsedTime);
                    point.setY(this.locationPoints.get(this.locationPoints.size() - 1).getY());
                    this.locationPoints.add(point);
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(locationValue);
        this.locationPoints.add(points);
    }

    /**
     * Like addModePoint but without the corner point. After (10, 0), a switch to clean at elapsed
     * 25 adds only (25, 1), so this curve slopes between points instead of stepping.
     */
    private void addProgramPoint() {
        if (this.programPoints.size() >= 1) {
            float y = this.cleanMode;
            if (y == this.programPoints.get(this.programPoints.size() - 1).getY()) {
                float x = elapsedTime;
                if (x == this.programPoints.get(this.programPoints.size() - 1).getX()) {
                    return;
                }
            }
        }
        Points points = new Points();
        points.setX(elapsedTime);
        points.setY(cleanMode);
        this.programPoints.add(points);
    }

    /**
     * Pressure curve of the displayed 10M value, with the same step rules as addModePoint.
     */
    private void addPressurePoint() {
        try {
            int result = (int) Math.ceil((double) MathUtil.scale(this.strength10m, 0.2d));
            // 避免点击重复
            if (this.pressurePoints.size() >= 1) {
                if (result == this.pressurePoints.get(this.pressurePoints.size() - 1).getY()) {
                    float x = elapsedTime;
                    if (x == this.pressurePoints.get(this.pressurePoints.size() - 1).getX()) {
                        return;
                    }
                } else {
                    if (this.pressurePoints.size() >= 1) {
                        Points point = new Points();
                        point.setX(elapsedTime);
                        point.setY(this.pressurePoints.get(this.pressurePoints.size() - 1).getY());
                        this.pressurePoints.add(point);
                    }
                }
            }
            Points point2 = new Points();
            point2.setX(elapsedTime);
            point2.setY(result);
            this.pressurePoints.add(point2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Power curve of the displayed 3M value, with the same step rules as addModePoint.
     */
    private void addPowerPoint() {
        try {
            int result = (int) Math.ceil((double) MathUtil.scale(this.strength3m, 0.2d));
            // 避免点击重复
            if (powerPoints.size() >= 1) {
                if (result == powerPoints.get(powerPoints.size() - 1).getY()) {
                    float x = elapsedTime;
                    if (x == powerPoints.get(powerPoints.size() - 1).getX()) {
                        return;
                    }
                } else {
                    if (powerPoints.size() >= 1) {
                        Points point = new Points();
                        point.setX(elapsedTime);
                        point.setY(powerPoints.get(powerPoints.size() - 1).getY());
                        powerPoints.add(point);
                    }
                }
            }

            Points point2 = new Points();
            point2.setX(elapsedTime);
            point2.setY(result);
            powerPoints.add(point2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // ==================== 定时逻辑拆分 ====================

    private int sumStepTime(StepConfig[] steps, int fromIndex, int toIndex) {
        // Sums step times from fromIndex inclusive to toIndex exclusive; applyOperationMode passes
        // the full range.
        int sum = 0;

        for (int i = fromIndex; i < toIndex; i++) {
            sum += steps[i].getTime();
        }

        return sum;
    }

    /**
     * One program second: all three counters drop by one. When the program clock reaches 0, the
     * session time is set to zero and the preset is rewound. The tick handler then sees
     * remainSeconds at 0 and stops the session, so a preset ends the session even if paid time was
     * left.
     */
    private void advanceStep() {
        totalStepTime--;
        halfStepTime--;
        stepRemainTime--;

        if (totalStepTime <= 0) {
            remainSeconds = 0;
            initialRemainSeconds = remainSeconds;
            applyOperationMode();

        } else {
            // Midpoint tip. With a 1200-second program, the sound plays when 600 seconds remain,
            // and halfStepTime is set to those 600. It reaches 0 again only when the program
            // itself ends, and the branch above handles that case first.
            if (halfStepTime <= 0) {
                try {
                    BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1, 1, 0, 0, 1);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                halfStepTime = totalStepTime;
            }

            // Step change: the next step's takt and strengths are loaded, shown, and sent at once.
            // Running past the last step ends the program the same way as the clock reaching 0.
            if (stepRemainTime <= 0) {
                stepIndex++;

                if (stepIndex >= modeSteps.length) {
                    remainSeconds = 0;
                    initialRemainSeconds = remainSeconds;
                    applyOperationMode();

                } else {
                    stepRemainTime = modeSteps[stepIndex].getTime();
                    takt3m = modeSteps[stepIndex].getTakt3();
                    strength3m = modeSteps[stepIndex].getStrength3();
                    takt10m = modeSteps[stepIndex].getTakt10();
                    strength10m = modeSteps[stepIndex].getStrength10();

                    update3mStrengthText();
                    update10mStrengthText();
                    sendFrequencyCommand();
                }
            }
        }

        if (halfStepTime < 0) {
            halfStepTime = 0;
        }

        // runTimeText shows the program clock, not remainSeconds.
        String timeText = DateFormatUtils.formatDurationHms(totalStepTime);
        runTimeText.setText(timeText);
    }

    // ==================== 协议发送逻辑 ====================

    @RequiresApi(api = 18)
    private synchronized void writeBytes(byte[] bs) {
        // Every write waits 80 ms first, which spaces out writes on the single writer thread: the
        // mode, flow, location and start sequence takes at least 320 ms. synchronized also keeps a
        // direct call from overlapping a queued one.
        try {
            Thread.sleep(80L);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(bs);
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    // ==================== 网络请求逻辑 ====================

    // 获取设备维护信息
    public void fetchDeviceLaunchInfo() {
        // GETs maintenance info for the stored device id with 20-second timeouts. Errors are
        // ignored and the earlier values stay. The result reaches the UI through messages 524295
        // and 524296.
        try {
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);

            OkHttpUtils.get().url("http://service.vendor.example/record/getDeviceLaunchInfo")
                    .addParams("deviceid", deviceId)
                    .build()
                    .readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000)
                    .execute(new StringCallback() {
                        public void onError(Call call, Exception exception, int id) {
                            try {
                                if ("java.net.SocketException".equals(exception.toString())) {
                                }
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                        }

                        public void onResponse(String response, int id) {
                            LogUtil.infoDetail("TAG", "getDeviceLaunchInfo ===== response:" + response);
                            GetDeviceLaunchInfoData02 launchInfo = null;
                            try {
                                launchInfo = new Gson().fromJson(response, GetDeviceLaunchInfoData02.class);
                                if (launchInfo != null && launchInfo.isSuccess() && launchInfo.getData() != null) {
                                    try {
                                        // Duration defaults to 600, and a positive server value
                                        // replaces it. Half is truncated, so 601 gives 300. The
                                        // remaining maintenance time is also set to the full
                                        // length.
                                        maintenanceTotalSeconds = 600;
                                        int duration = launchInfo.getData().getDuration();
                                        if (duration > 0) {
                                            maintenanceTotalSeconds = duration;
                                        }
                                        maintenanceHalfSeconds = (int) (maintenanceTotalSeconds * 0.5);
                                        maintenanceRemainSeconds = maintenanceTotalSeconds;

                                        // An empty link falls back to the default tutorial page.
                                        String tutorialLink = launchInfo.getData().getLink();
                                        if (TextUtils.isEmpty(tutorialLink)) {
                                            tutorialUrl = "http://upkeep.vendor.example/?page=1";
                                        } else {
                                            tutorialUrl = tutorialLink;
                                        }
                                        // The lie flag is combined with the clean flag by the
                                        // start button.
                                        maintenanceLie = launchInfo.getData().isLie();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                    try {
                                        // When clean is true, the maintenance button is shown and
                                        // maintenance is required. When it is false, the count
                                        // message is shown and the server count is kept for it.
                                        if (launchInfo.getData().isClean()) {
                                            uiHandler.sendEmptyMessage(524295);
                                            maintenanceNeeded = true;
                                        } else {
                                            uiHandler.sendEmptyMessage(524296);
                                            maintenanceCount = launchInfo.getData().getCount();
                                            maintenanceNeeded = false;
                                        }
                                    } catch (JsonSyntaxException exception2) {
                                        exception2.printStackTrace();
                                    }
                                }
                            } catch (JsonSyntaxException exception3) {
                                exception3.printStackTrace();
                            }
                        }
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 上传新的维护记录
    public void saveDeviceLaunchInfo() {
        // POSTs a JSON launch record for the device behind a loading dialog that both callbacks
        // dismiss. On success, maintenance starts through message 524390 and the info is fetched
        // again. A failure response shows the server's message, and network or parse errors show a
        // generic busy toast.
        try {
            LoadingDialog.showLoading(getActivity());

            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);

            OkHttpUtils.postString().url("http://service.vendor.example/record/saveDeviceLaunchInfo")
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .content(new Gson().toJson(new MachineLaunchString(deviceId, "1", "0")))
                    .build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000)
                    .execute(new StringCallback() {
                        public void onError(Call call, Exception exception, int id) {
                            LoadingDialog.dismissLoading();
                            try {
                                if ("java.net.SocketException".equals(exception.toString())) {
                                    ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                                }
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                        }

                        public void onResponse(String response, int id) {
                            LoadingDialog.dismissLoading();
                            LogUtil.infoDetail("TAG", "saveDeviceLaunchInfo ===== response:" + response);

                            GetSaveDeviceLaunchInfoData saveDeviceLaunchInfo = null;
                            try {
                                saveDeviceLaunchInfo = new Gson().fromJson(response, GetSaveDeviceLaunchInfoData.class);
                                if (saveDeviceLaunchInfo != null && saveDeviceLaunchInfo.isSuccess()) {
                                    uiHandler.sendEmptyMessage(524390);
                                    fetchDeviceLaunchInfo();
                                } else if (saveDeviceLaunchInfo != null) {
                                    ToastUtils.showToast(getActivity(), saveDeviceLaunchInfo.getMessages());
                                }
                            } catch (JsonSyntaxException exception) {
                                exception.printStackTrace();
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                            }
                        }
                    });
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    // 向设备发送指令
    public void sendCommand(final String command) {
        // Queues a hex command: spaces are removed, the text is converted to bytes, and writeBytes
        // writes them on the single command thread, so the order of calls is the order sent to the
        // device. After onDestroy shuts the executor down, execute throws
        // RejectedExecutionException, which is caught here.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = 18)
                public void run() {
                    String commandStr = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", commandStr);
                    byte[] bytes = HexUtils.hexToBytes(commandStr);
                    writeBytes(bytes);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
