/*
 * Runs a two-panel screen for a ten-channel acupoint device reached over Bluetooth LE. One panel
 * is a calendar panel driven by StemBranchCalendar. The other is a therapy panel whose channels
 * A1–B5 are filled from shared acupoint tables when a project is chosen. Channel views sit in
 * parallel lists indexed 0–9, and acupointArray, wareForms and recordItems use the same index. The
 * switch button queues frames through writeBytes onto one writer thread, TherapyTimer ticks arrive
 * in onIndexChanged, and notifications are rejoined at their headers before they reach
 * onDataReceived. initData must run before initViews, which wires up the views that initData
 * binds.
 */
package com.dj.djmshare.ui.dzzjy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.acupoint.AcupointPhoto;
import app.acupoint.AcupointTables;
import ui.callback.IndexCallback;
import command.BleCommands;
import app.offsets.PacketUtil;
import app.offsets.StemBranchCalendar;
import app.offsets.Updatable;
import app.acupoint.dialog.AcupointHintsDialog;
import app.acupoint.dialog.ProjectSelectDialog;
import app.acupoint.dialog.WaveFormDialog;
import protocol.BleDataListener;
import protocol.DataFrame;
import therapy.TherapyTimer;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.dzzjy.DjmDzzjyMainActivity;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAreaActivity;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjProjectDetail;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjRecordData;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjRecordItem;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjyAcipoint;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjyWareForm;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzzjyAcupointItem;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DjmDzzjyWorkFragment extends BaseDjmFragment implements View.OnClickListener, ProjectSelectDialog.ProjectSelectListener, IndexCallback, WaveFormDialog.OnWaveFormSelectedListener,
        RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener, LocationReporter.LocationCallback, BleDataListener, DjmDzzjyMainActivity.ResultListener {

    /**
     * Static handle assigned in initViews; it holds whichever instance of this fragment ran
     * initViews last.
     */
    public static DjmDzzjyWorkFragment instance;
    /**
     * Static client shared by every instance of the fragment. startBleConnection replaces it with
     * a new BleClient each time it runs, and all writes, scans and closes go through whichever
     * client it holds at that moment. It stays null until startBleConnection first runs, and
     * writeBleData checks for that before writing.
     */
    public static BleClient bleClient;

    private ImageButton workBackButton;
    private ImageView meridianImage;
    private TextView ziwuliuzhuView;
    private TextView lingguibafaView;
    private TextView timeView;
    private TextView realTimeView;
    private TextView addressView;
    private TextView cityView;
    private TextView remainingTimeView;
    private Button nextHourButton;
    private Button birthdayButton;
    private Button startPhyButton;
    private Button acupointInquiryButton;
    private ImageButton backButton;
    private ConstraintLayout workLayout;
    private TextView sunTimeText;
    private TextView timeText;
    private ImageView acupointImage;
    private TextView strengthLabel;
    private TextView stallLabel;
    private ImageButton strengthReduceButton;
    private ImageButton strengthAddButton;
    private TextView strengthValueText;
    private ImageButton stallReduceButton;
    private ImageButton stallAddButton;
    private TextView stallValueText;
    private LinearLayout phyLayout;
    private LinearLayout selectLayout;
    private ImageButton selectButton;
    private TextView projectSelectText;
    private ImageButton resetButton;
    private TextView phySchemeButton;
    private TextView acupointMapButton;
    private TextView symptomsButton;
    private TextView phyTimeText;
    private ImageButton switchButton;
    private TextView ziwuliuzhuText;
    private TextView lingguibafaText;
    private TextView timeLabelText;
    private TextView realTimeLabelText;

    /**
     * Channel selector checkboxes. Together with the lists declared below they form parallel
     * per-channel arrays.
     */
    private CheckBox checkA1, checkA2, checkA3, checkA4, checkA5, checkB1, checkB2, checkB3, checkB4, checkB5;
    /**
     * Selector checkboxes in channel order: index 0–4 are A1–A5 and 5–9 are B1–B5. The same index
     * addresses acupointArray, toggles, nameViews, stallViews, strengthViews, goneLayouts,
     * wareForms and recordItems, so bindAcupointViews must add the views in exactly this order.
     */
    List<CheckBox> leftCheckBoxes;

    /**
     * Acupoint markers drawn over the body picture. The rest of the class reaches them through the
     * ids stored in the acupoint tables and findViewById, not through these fields.
     */
    private CheckBox checkYintang, checkTaiyang, checkHegu, checkLieque, checkPiyu, checkXinyu,
            checkGanyu, checkShenmen, checkFengchi, checkYongquan, checkTaichong, checkSanyinjiao,
            checkChengshan, checkWeizhong,
            checkShenyu, checkYaoyangguan, checkTianzong, checkHouxi, checkDazhui, checkJianjingxue, checkTianshu,
            checkGuanyuan, checkZhongji, checkQihai, checkHuaroumen, checkZusanli, checkQuchi,
            checkShangjuxu, checkXiajuxu, checkGuilai, checkDachangyu, checkZhigou, checkTanzhong, checkShenque,
            checkFujie, checkShuifen, checkZhongwan, checkZigong, checkWuyi, checkNeiguan, checkGongsunxue,
            checkQimen, checkXuehai, checkGuanyuanshu,
            checkShangshu, checkCishu, checkZhongshu, checkXiashu,
            checkMingmen, checkZhishi, checkQuquan, checkChize,
            checkChongyang, checkDadu, checkDadun, checkDaleng, checkErjian, checkFuliu, checkGuanchong, checkJianshi,
            checkJiexi, checkJinggu, checkJingqu, checkKunlun, checkLaogong, checkLidui, checkLingdao, checkNeiting,
            checkQiangu, checkQiuxu, checkQuze, checkRangu, checkSanjian, checkShangqiu, checkShangyang, checkShaochong,
            checkShaofu, checkShaohai, checkShaoze, checkShugu, checkTaibai, checkTaixi, checkTaiyuan, checkTianjing,
            checkWangu, checkXiangu, checkXiaohai, checkXiaxi, checkHangjian, checkYangchi, checkYangfu, checkYanggu,
            checkYanglingquan, checkYangxi, checkYemen, checkYinbai, checkYingu, checkYinlingquan, checkYuji,
            checkZhiyin, checkZhongchong, checkZhongfeng, checkZhongzhu, checkZulinqi, checkZuqiaoyin, checkZutonggu,
            checkShenmai,
            checkWaiguan,
            checkZhaohai,
            checkShangliao,
            checkCiliao,
            checkZhongliao,
            checkXialiao;
    /**
     * All markers, used to hide every marker at once and to resize them. Their order in the list
     * carries no meaning.
     */
    List<CheckBox> rightCheckBoxes;

    private TextView nameA1Text, nameA2Text, nameA3Text, nameA4Text, nameA5Text, nameB1Text, nameB2Text, nameB3Text, nameB4Text, nameB5Text;
    List<TextView> nameViews;
    private TextView stallA1, stallA2, stallA3, stallA4, stallA5, stallB1, stallB2, stallB3, stallB4, stallB5;
    List<TextView> stallViews;
    private TextView strengthA1, strengthA2, strengthA3, strengthA4, strengthA5, strengthB1, strengthB2, strengthB3, strengthB4, strengthB5;
    List<TextView> strengthViews;
    /**
     * On/off toggles per channel. A checked toggle puts its channel into the session, and the
     * switch button will not start a session until at least one is checked.
     */
    private ToggleButton toggleA1, toggleA2, toggleA3, toggleA4, toggleA5, toggleB1, toggleB2, toggleB3, toggleB4, toggleB5;
    /**
     * Toggles in channel order, scanned by the start loop, updateChannelState, recordCurrentPoints
     * and isAnyToggleChecked.
     */
    List<ToggleButton> toggles;
    /**
     * Detail rows per channel, made visible only while that channel's selector checkbox is
     * checked.
     */
    private View goneLayoutA1, goneLayoutA2, goneLayoutA3, goneLayoutA4, goneLayoutA5, goneLayoutB1, goneLayoutB2, goneLayoutB3, goneLayoutB4, goneLayoutB5;
    List<View> goneLayouts;
    /**
     * Waveform labels. They are not kept in a list; onClick maps each id to its channel index for
     * the waveform dialog.
     */
    private TextView waveFormA1, waveFormA2, waveFormA3, waveFormA4, waveFormA5, waveFormB1, waveFormB2, waveFormB3, waveFormB4, waveFormB5;

    /**
     * One waveform setting per channel. resetAcupoints rebuilds it with type 4 for every channel,
     * and onSelected changes it. The stored type is sent to the device as type + 1, so the default
     * goes out as 5.
     */
    List<DjmDzjjyWareForm> wareForms = new ArrayList<>();
    /**
     * Channel that the strength and stall buttons act on, or -1 before any project is loaded.
     * resetAcupoints sets it to the first channel that has an acupoint.
     */
    private int selectedIndex = -1;
    /**
     * Per-channel acupoints of the current project. It is assigned one of the static arrays in
     * AcupointTables, so setStall and setStrength change entries that every later use of that
     * table also sees. resetAcupoints restores stall 1 and strength 0 each time a project is
     * loaded.
     */
    private DjmDzjjyAcipoint[] acupointArray;
    /**
     * Set true in onConnected; onAcupointChecked branches on it.
     */
    private boolean bluetoothConnected;
    /**
     * True while the therapy panel is the visible one; read through isPhyActive.
     */
    public boolean phyActive = false;
    /**
     * Body picture currently shown, 1 to 6. showAcupointItems reveals only markers whose item
     * belongs to this picture. Starts at 4 until a channel selects another picture.
     */
    private int currentImgPosition = 4;
    /**
     * Items of the current project, passed to AcupointHintsDialog. The name labels do nothing
     * while it is null.
     */
    private DjmDzzjyAcupointItem[] acupointItems;
    DjmDzjjProjectDetail projectDetail = null;
    /**
     * Every recorded stall change across all channels, as (recordTime, stall) points in the order
     * they happened.
     */
    private List stallPoints;
    /**
     * Seconds elapsed in the current session, used as the x value of every recorded point; reset
     * to 0 in onVerified.
     */
    private int recordTime;
    private Calendar calendar = new GregorianCalendar();
    /**
     * Runs on the main looper. Message 0 is sent on every timer tick by onIndexChanged; it moves
     * the shared calendar one minute forward and refreshes four labels. Message 4100 asks the
     * device for its version when none is stored. Any failure in case 0, for example getActivity
     * returning null once the fragment is detached, is dropped silently.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        StemBranchCalendar cal = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getContext());
                        cal.addMinutes(1);
                        cal.updateDisplay();
                        timeView.setText(cal.getYearSign());
                        realTimeView.setText(cal.getPillarNote());
                        sunTimeText.setText(cal.getDayNote());
                        timeText.setText(cal.getMonthNote());
                    } catch (Exception ignored) {
                    }
                    break;
                case 4100:
                    try {
                        // An empty stored version means no READ_VERSION reply has been saved since
                        // the last disconnect, because onDisconnect clears it.
                        if (TextUtils.isEmpty(PrefsHelper.getString2("software_version"))) {
                            writeBytes(BleCommands.READ_VERSION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Project chosen for the session. -1 means none, which blocks the hint buttons and the switch.
     * Values 0–15 come from ProjectSelectDialog, and -2 marks a single acupoint taken from
     * onResult, which passes the same checks.
     */
    private int selectedProject = -1;
    /**
     * Holds the remaining session time. It is created in initViews with this fragment as its
     * IndexCallback, so its ticks arrive in onIndexChanged.
     */
    private TherapyTimer countdownTimer;
    /**
     * Last segment of the previous notification after its final header. It may be an incomplete
     * frame, so onResponse joins it with the first segment of the next notification.
     */
    String residualData = "";
    boolean scanTimedOut = false;
    int countdownValue;
    /**
     * True between a successful start from the switch button and any stop. Stops come from the
     * switch, the timer reaching zero, the last toggle going off, a disconnect, or the fragment
     * being hidden. Strength, stall and waveform changes go to the device at once only while this
     * is true.
     */
    boolean therapyRunning = false;
    /**
     * Channel-off frames built when a session starts, one for each channel turned on at that time.
     * The switch, the timer reaching zero and the fragment being hidden queue them through
     * writeBytes. The list is cleared only when the next session starts.
     */
    ArrayList<byte[]> stopFrames = new ArrayList<>();
    /**
     * A single thread, so frames queued by writeBytes are written in the order they were queued.
     * onDestroy shuts it down after queuing the close of the client.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Usage record of the current order. It is created on the first start after verification and
     * updated by timer ticks, by a negative tick and by onDestroy.
     */
    DjmOperationRecord operationRecord;
    /**
     * Items last drawn by showAcupointItems; setAcupointChecked redraws the markers from it before
     * checking one.
     */
    DjmDzzjyAcupointItem[] currentItems;
    /**
     * Guards onEventMainThread so the first posted DataFrame starts one connection and later
     * events do nothing.
     */
    boolean busInitialized = false;
    /**
     * Ten per-channel records of strength and stall curves, filled by initRecordItems.
     * resetAcupoints and the adjust handlers index it by channel, so it must exist before any
     * project is loaded.
     */
    private List<DjmDzjjRecordItem> recordItems = new ArrayList<>();
    /**
     * 1-based numbers of channels that have had an acupoint, kept sorted and stored into
     * recordData in onStop. Example: a project using channels 0, 1 and 5 adds 1, 2 and 6.
     */
    List<Integer> channelList = new ArrayList<>();
    /**
     * Session summary that is serialized to JSON into the operation record. It holds the project
     * number, the channel list and the record items.
     */
    DjmDzjjRecordData recordData = new DjmDzjjRecordData();

    /**
     * Unchecks the body marker of every acupoint in acupointArray that has a name, using the id
     * each entry stores. If an id matches no view, findViewById returns null; the resulting
     * exception is printed and ends the loop early.
     */
    private void clearAcupointSelection() {
        try {
            if (acupointArray != null && acupointArray.length > 0) {
                for (int i = 0; i < acupointArray.length; i++) {
                    if (acupointArray[i] != null) {
                        if (acupointArray[i].getName() != -1) {
                            ((CheckBox) rootView.findViewById(acupointArray[i].getId())).setChecked(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the strength and stall of a newly checked channel and unchecks the channel selected
     * before it. Labels come from the index: 0–4 give A1–A5 and 5–9 give B1–B5, so index 6 gives
     * B(6 - 4) = B2. This must run before the caller stores the new index in selectedIndex.
     * Otherwise selectedIndex would already equal index and the earlier checkbox would stay
     * checked.
     */
    private void showAcupointLevel(boolean isChecked, int index) {
        if (isChecked) {
            if (index <= 4) {
                strengthLabel.setText(getActivity().getResources().getString(R.string.strength) + "A" + (index + 1));
                stallLabel.setText(getActivity().getResources().getString(R.string.gear) + "A" + (index + 1));
            }
            if (index > 4) {
                strengthLabel.setText(getActivity().getResources().getString(R.string.strength) + "B" + (index - 4));
                stallLabel.setText(getActivity().getResources().getString(R.string.gear) + "B" + (index - 4));
            }
            // Values come from the table entry, so they match whatever the adjust buttons last set
            // for this channel.
            stallValueText.setText("" + acupointArray[index].getStall());
            strengthValueText.setText(acupointArray[index].getStrength() + "%");
        }
        // Unchecking the earlier checkbox fires its listener at once. That listener hides its
        // detail row and leaves selectedIndex alone, because isChecked is false there.
        if (selectedIndex != -1 && selectedIndex != index && isChecked) {
            leftCheckBoxes.get(selectedIndex).setChecked(false);
        }
    }

    /**
     * Hides every marker, then shows and labels the markers of items on the current picture.
     * Labels follow item position: i below 5 gives A(i + 1), otherwise B(i - 4), so item 7 is
     * labelled B3. Items on other pictures stay hidden until a channel on their picture changes
     * currentImgPosition.
     */
    private void showAcupointItems(DjmDzzjyAcupointItem[] acupointItems) {
        currentItems = acupointItems;
        hideAcupointViews();
        for (int i = 0; i < acupointItems.length; i++) {
            if (acupointItems[i].getImgUrlPosition() == currentImgPosition) {
                ((CheckBox) rootView.findViewById(acupointItems[i].getId())).setVisibility(View.VISIBLE);
                if (i < 5) {
                    ((CheckBox) rootView.findViewById(acupointItems[i].getId())).setText("A" + (i + 1));
                } else {
                    ((CheckBox) rootView.findViewById(acupointItems[i].getId())).setText("B" + (i - 5 + 1));
                }
                LogUtil.infoDetail("test", "------------------i--------------" + i);
            }
        }
    }

    /**
     * Resets every channel for the acupointArray just loaded. A name of -1 marks an unused
     * channel, which is blanked and disabled; every other channel is enabled and named, and the
     * first of them becomes selectedIndex. Each channel restarts at stall 1 and strength 0 with
     * waveform 4. The loop runs over nameViews, so acupointArray must hold at least ten entries.
     */
    private void resetAcupoints() {
        // Cleared and refilled with one entry per channel below, so wareForms.get(i) lines up with
        // channel i.
        wareForms.clear();
        selectedIndex = -1;
        for (int i = 0; i < nameViews.size(); i++) {
            if (acupointArray[i].getName() == -1) {
                nameViews.get(i).setText("");
                toggles.get(i).setChecked(false);
                toggles.get(i).setEnabled(false);
                leftCheckBoxes.get(i).setEnabled(false);
                nameViews.get(i).setClickable(false);
            } else {
                if (selectedIndex == -1) {
                    selectedIndex = i;
                }
                // Adds the 1-based channel number only once; a repeated project load finds it
                // already present and the sort keeps the list ascending.
                if (!channelList.contains(i + 1)) {
                    channelList.add(i + 1);
                    Collections.sort(channelList);
                }
                nameViews.get(i).setText(getActivity().getResources().getString(acupointArray[i].getName()));
                toggles.get(i).setChecked(false);
                toggles.get(i).setEnabled(true);
                leftCheckBoxes.get(i).setEnabled(true);
                nameViews.get(i).setClickable(true);
            }
            // Copies the acupoint's name id into the record item through setTalrato. This also
            // happens for unused channels, where the id is -1.
            recordItems.get(i).setTalrato(acupointArray[i].getName());
            leftCheckBoxes.get(i).setChecked(false);
            acupointArray[i].setStall(1);
            acupointArray[i].setStrength(0);
            stallViews.get(i).setText(1 + "");
            strengthViews.get(i).setText(1 + "");
            strengthValueText.setText(1 + "%");
            stallValueText.setText(1 + "");
            stallLabel.setText(R.string.gear);
            strengthLabel.setText(getActivity().getResources().getString(R.string.strength));
            wareForms.add(new DjmDzjjyWareForm(0));
            wareForms.get(i).setWaveForm(4);
        }
    }

    // 按时辰旋转经络图
    private void rotateHand(String hourLabel) {
        // The pivot is set to the image centre so the rotation turns the image in place. Before
        // layout the size is 0, which puts the pivot at the corner.
        ImageView imageView = meridianImage;
        imageView.setPivotX(imageView.getWidth() / 2);
        imageView.setPivotY(imageView.getHeight() / 2);

        // Twelve labels 30 degrees apart (360 / 12), starting with 子时 at 0 and ending with 亥时 at
        // 330. A label not in the list leaves the rotation unchanged.
        switch (hourLabel) {
            case "亥时":
                meridianImage.setRotation(330);
                break;
            case "子时":
                meridianImage.setRotation(0);
                break;
            case "丑时":
                meridianImage.setRotation(30);
                break;
            case "寅时":
                meridianImage.setRotation(60);
                break;
            case "卯时":
                meridianImage.setRotation(90);
                break;
            case "辰时":
                meridianImage.setRotation(120);
                break;
            case "巳时":
                meridianImage.setRotation(150);
                break;
            case "午时":
                meridianImage.setRotation(180);
                break;
            case "未时":
                meridianImage.setRotation(210);
                break;
            case "申时":
                meridianImage.setRotation(240);
                break;
            case "酉时":
                meridianImage.setRotation(270);
                break;
            case "戌时":
                meridianImage.setRotation(300);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the markers of the current project, then sets the marker of channel position to the
     * given state. Only positive ids are looked up, so an entry whose id is 0 or below changes no
     * marker. It reads currentItems, so showAcupointItems must have run for a project first.
     */
    private void setAcupointChecked(int position, boolean checked) {
        showAcupointItems(currentItems);
        if (acupointArray[position].getId() != 0 && acupointArray[position].getId() > -1) {
            if (checked) {
                ((CheckBox) rootView.findViewById(acupointArray[position].getId())).setChecked(true);
            } else {
                ((CheckBox) rootView.findViewById(acupointArray[position].getId())).setChecked(false);
            }
        }
    }

    /**
     * Adds curve points when a toggle changes. The record item's stored strength and stall start
     * at -1, so the first comparison differs. Turning on records the selected channel's current
     * values at recordTime; turning off records 0 at the same time, so the curve drops. Stall
     * points also go into stallPoints.
     */
    private void recordAcupointChange(boolean isChecked) {
        if (isChecked) {
            int strength = recordItems.get(selectedIndex).getStrength();
            int stall = recordItems.get(selectedIndex).getStall();
            if (acupointArray[selectedIndex].getStrength() != strength) {
                recordItems.get(selectedIndex).getList_strength().add(new Points(recordTime, acupointArray[selectedIndex].getStrength()));
            }
            if (acupointArray[selectedIndex].getStall() != stall) {
                stallPoints.add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
                recordItems.get(selectedIndex).getList_stall().add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
            }
        } else {
            int strength = recordItems.get(selectedIndex).getStrength();
            int stall = recordItems.get(selectedIndex).getStall();
            if (acupointArray[selectedIndex].getStrength() != strength) {
                recordItems.get(selectedIndex).getList_strength().add(new Points(recordTime, 0.0F));
            }
            if (acupointArray[selectedIndex].getStall() != stall) {
                stallPoints.add(new Points(recordTime, 0.0F));
                recordItems.get(selectedIndex).getList_stall().add(new Points(recordTime, 0.0F));
            }
        }
    }

    /**
     * Sets a fixed pixel size on every marker. The cast requires each marker to sit in a
     * PercentRelativeLayout; any other parent throws ClassCastException.
     */
    private void resizeRightCheckBoxes(int width, int height) {
        for (int i = 0; i < rightCheckBoxes.size(); i++) {
            RelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) rightCheckBoxes.get(i).getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            rightCheckBoxes.get(i).setLayoutParams(layoutParams);
        }
    }

    /**
     * Synchronized with a 20 ms pause before each write, so the writes queued by writeBytes
     * reach the device one at a time and spaced apart. Interruption only cuts the pause short; the
     * write still happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] param) {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // The client is null until startBleConnection runs; in that case the frame is skipped
            // without an error.
            if (bleClient != null) {
                bleClient.writeData(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only during a session. It sends a channel on or off frame, turning the 0-based index
     * into 1-based before PacketUtil.mapIndex. When the last checked toggle goes off, the button,
     * timer and flag are reset here; stopFrames is not replayed on this path. Example: with A1 and
     * B2 on, turning B2 off sends its off frame, finds A1 still on and returns.
     */
    private void updateChannelState(int index, boolean isChecked) {
        if (therapyRunning) {
            if (isChecked) {
                writeBytes(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(index + 1), 1));
            } else {
                writeBytes(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(index + 1), 0));
            }
            for (int i = 0; i < toggles.size(); i++) {
                if (toggles.get(i).isChecked()) {
                    return;
                }
            }
            switchButton.setBackgroundResource(R.drawable.djm_main_dzzjy_start_bg_nor);
            countdownTimer.stopTherapy();
            therapyRunning = false;
        }
    }

    /**
     * Reacts to a toggle. When the toggle turns on, it switches the body picture to this
     * acupoint's picture. The frame writes in both branches depend on bluetoothConnected and
     * address the acupoint's table position, not the channel index.
     */
    private void onAcupointChecked(int position, boolean isChecked) {
        LogUtil.infoDetail("checkAupointCheckboxState", "通道" + position + "---" + isChecked);
        if (isChecked) {
            if (!bluetoothConnected) {
                if (acupointArray != null && acupointArray.length > 0) {
                    byte[] cmd = PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[position].getPosition() + 1), acupointArray[position].getStrength(), acupointArray[position].getStall());
                    bleClient.writeData(cmd);
                }
            }
            // A picture index from 1 to 6 picks the drawable and updates currentImgPosition, which
            // showAcupointItems and setAcupointChecked read next. Any other value keeps the
            // current picture.
            switch (acupointArray[position].getImgUrlPosition()) {
                case 1:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_1);
                    currentImgPosition = 1;
                    break;
                case 2:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_2);
                    currentImgPosition = 2;
                    break;
                case 3:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_3);
                    currentImgPosition = 3;
                    break;
                case 4:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_4);
                    currentImgPosition = 4;
                    break;
                case 5:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_5);
                    currentImgPosition = 5;
                    break;
                case 6:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_6);
                    currentImgPosition = 6;
                    break;
                default:
                    break;
            }
        } else {
            if (!bluetoothConnected) {
                byte[] cmd = PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[position].getPosition() + 1), acupointArray[position].getStrength(), acupointArray[position].getStall());
                bleClient.writeData(cmd);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each marker's place in the layout, so showing one later
     * does not shift the others.
     */
    private void hideAcupointViews() {
        for (int i = 0; i < rightCheckBoxes.size(); i++) {
            rightCheckBoxes.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates a fresh client and aims it at the device name stored as device_code, with P6 as a
     * second name, then starts scanning. The listener handles connect, disconnect, incoming bytes
     * and scan timeout, and its callbacks use this fragment's views and getActivity.
     */
    private void startBleConnection() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("P6");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                LogUtil.infoDetail("test", "DEVICE_ID------------------" + PrefsHelper.getString2("device_id"));
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524289);
                }
                LocationReporter.startLocation(getActivity());
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                bluetoothConnected = true;
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393222);
                }
                // Requests the version as soon as the link is up; the reply comes back through
                // onDataReceived.
                writeBytes(BleCommands.READ_VERSION);
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("device_shop_name", "");
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                PrefsHelper.putString("software_version", "");
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524290);
                }
                switchButton.setBackgroundResource(R.drawable.djm_main_dzzjy_start_bg_nor);
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnected));
                therapyRunning = false;
                countdownTimer.stopTherapy();
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (bluetoothActivity != null) {
                    bluetoothActivity.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] data) {
                String response = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("test", "  收到蓝牙消息  " + response);
                // 按 "55AA" 分割字符串
                String[] parts = app.util.PacketUtil.splitOnHeader(response.replace(" ", ""));
                if (parts.length > 0) {
                    // 获取第一段
                    String firstSegment = parts[0];
                    // A notification that starts with the header gives an empty first segment, so
                    // nothing is joined with the residual.
                    if (!TextUtils.isEmpty(firstSegment)) {
                        // 尝试与上一次的残留数据组合
                        String currentResponse = "55AA" + residualData + firstSegment;
                        String[] currentSegments = app.util.PacketUtil.splitOnHeader(currentResponse);
                        // With two pieces, the joined frame is the second piece. Three pieces mean
                        // the joined text itself contained a header, and only the piece after that
                        // header is parsed.
                        if (currentSegments.length == 2) {
                            DataFrame.parse("55AA" + currentSegments[1], DjmDzzjyWorkFragment.this);
                        } else if (currentSegments.length == 3) {
                            DataFrame.parse("55AA" + currentSegments[2], DjmDzzjyWorkFragment.this);
                        }
                    }
                    // 处理后续的数据段
                    for (int i = 1; i < parts.length; i++) {
                        DataFrame.parse("55AA" + parts[i], DjmDzzjyWorkFragment.this);
                    }
                    // 更新残留数据
                    residualData = parts[parts.length - 1];
                }
                // A notification that ends with a bare marker holds nothing of the next frame yet.
                if (response.replace(" ", "").endsWith("55AA")) {
                    residualData = "";
                }
            }

            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
                scanTimedOut = true;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });
        bleClient.startScan();
    }

    /**
     * Called from onStop before the curves are stored in recordData. For each checked toggle it
     * adds points at the current recordTime to the selected channel's curves.
     */
    private void recordCurrentPoints() {
        for (int i = 0; i < toggles.size(); i++) {
            if (toggles.get(i).isChecked()) {
                recordItems.get(selectedIndex).getList_strength().add(new Points(recordTime, acupointArray[selectedIndex].getStrength()));
                stallPoints.add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
                recordItems.get(selectedIndex).getList_stall().add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
            }
        }
    }

    /**
     * True when at least one channel toggle is on; the switch button will not start a session
     * otherwise.
     */
    private boolean isAnyToggleChecked() {
        for (int i = 0; i < toggles.size(); i++) {
            if (toggles.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ten record items, one per channel, starting at -1 so the first real value always differs.
     * Each item's stall and strength lists start as separate lists, each with a point at (0, 0).
     */
    private void initRecordItems() {
        for (int i = 0; i < 10; i++) {
            DjmDzjjRecordItem item = new DjmDzjjRecordItem();
            item.setStall(-1);
            item.setStrength(-1);
            List<Points> points = new ArrayList<Points>();
            points.add(new Points(0.0F, 0.0F));
            item.setList_stall(points);
            List<Points> strengthPoints = new ArrayList<Points>();
            strengthPoints.add(new Points(0.0F, 0.0F));
            item.setList_strength(strengthPoints);
            recordItems.add(item);
        }
    }

    /**
     * Sets the shared calendar's extra text to 北京 and its longitude to 116.46 before
     * updateDisplay, so the first values shown are computed with them. Does nothing while the
     * fragment is detached.
     */
    private void initCalendarInfo() {
        if (getActivity() != null) {
            StemBranchCalendar cal = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getContext());
            cal.setExtraText("北京");
            cal.saveLongitude(116.46);
            cal.updateDisplay();
            lingguibafaView.setText(cal.getHourLuck());
            timeView.setText(cal.getYearSign());
            sunTimeText.setText(cal.getDayNote());
            timeText.setText(cal.getMonthNote());
        }
    }

    /**
     * Binds the per-channel views and builds the channel-ordered lists from them. initData calls
     * this first, because resetAcupoints, the listeners and lazyLoad all read these lists.
     */
    private void bindAcupointViews() {
        checkA1 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a1);
        checkA2 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a2);
        checkA3 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a3);
        checkA4 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a4);
        checkA5 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a5);
        checkB1 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b1);
        checkB2 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b2);
        checkB3 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b3);
        checkB4 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b4);
        checkB5 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b5);

        // The order of insertion into this list fixes the channel index of each selector.
        leftCheckBoxes = new ArrayList<CheckBox>();
        leftCheckBoxes.add(checkA1);
        leftCheckBoxes.add(checkA2);
        leftCheckBoxes.add(checkA3);
        leftCheckBoxes.add(checkA4);
        leftCheckBoxes.add(checkA5);
        leftCheckBoxes.add(checkB1);
        leftCheckBoxes.add(checkB2);
        leftCheckBoxes.add(checkB3);
        leftCheckBoxes.add(checkB4);
        leftCheckBoxes.add(checkB5);

        checkYintang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yintang);
        checkTaiyang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taiyang);
        checkHegu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_hegu);
        checkLieque = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_lieque);
        checkPiyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_piyu);
        checkXinyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xinyu);
        checkGanyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_ganyu);
        checkShenmen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenmen);
        checkFengchi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_fengchi);
        checkYongquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yongquan);
        checkTaichong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taichong);
        checkSanyinjiao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao);
        checkChengshan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_chengshan);
        checkWeizhong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_weizhong);
        checkShenyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenyu);
        checkYaoyangguan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yaoyangguan);
        checkTianzong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tianzong);
        checkHouxi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_houxi);
        checkDazhui = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dazhui);
        checkJianjingxue = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue);
        checkTianshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tianshu);
        checkGuanyuan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guanyuan);
        checkZhongji = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongji);
        checkQihai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qihai);
        checkHuaroumen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_huaroumen);
        checkZusanli = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zusanli);
        checkQuchi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_quchi);
        checkShangjuxu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu);
        checkXiajuxu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiajuxu);
        checkGuilai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guilai);
        checkDachangyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dachangyu);
        checkZhigou = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhigou);
        checkTanzhong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tanzhong);
        checkShenque = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenque);
        checkFujie = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_fujie);
        checkShuifen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shuifen);
        checkZhongwan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongwan);
        checkZigong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zigong);
        checkWuyi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_wuyi);
        checkNeiguan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_neiguan);
        checkGongsunxue = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_gongsunxue);
        checkQimen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qimen);
        checkXuehai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xuehai);
        checkGuanyuanshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guanyuanshu);
        checkShangshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangshu);
        checkCishu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_cishu);
        checkZhongshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongshu);
        checkXiashu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiashu);
        checkMingmen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_mingmen);
        checkZhishi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhishi);
        checkQuquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_ququan);
        checkChize = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_chize);
        checkChongyang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_chongyang);
        checkDadu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dadu);
        checkDadun = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dadun);
        checkDaleng = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_daleng);
        checkErjian = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_erjian);
        checkFuliu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_fuliu);
        checkGuanchong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guanchong);
        checkJianshi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jianshi);
        checkJiexi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jiexi);
        checkJinggu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jinggu);
        checkJingqu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jingqu);
        checkKunlun = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_kunlun);
        checkLaogong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_laogong);
        checkLidui = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_lidui);
        checkLingdao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_lingdao);
        checkNeiting = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_neiting);
        checkQiangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qiangu);
        checkQiuxu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qiuxu);
        checkQuze = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_quze);
        checkRangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_rangu);
        checkSanjian = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_sanjian);
        checkShangqiu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangqiu);
        checkShangyang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangyang);
        checkShaochong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaochong);
        checkShaofu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaofu);
        checkShaohai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaohai);
        checkShaoze = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaoze);
        checkShugu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shugu);
        checkTaibai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taibai);
        checkTaixi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taixi);
        checkTaiyuan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taiyuan);
        checkTianjing = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tianjing);
        checkWangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_wangu);
        checkXiangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiangu);
        checkXiaohai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiaohai);
        checkXiaxi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiaxi);
        checkHangjian = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_hangjian);
        checkYangchi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yangchi);
        checkYangfu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yangfu);
        checkYanggu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yanggu);
        checkYanglingquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yanglingquan);
        checkYangxi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yangxi);
        checkYemen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yemen);
        checkYinbai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yinbai);
        checkYingu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yingu);
        checkYinlingquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yinlingquan);
        checkYuji = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yuji);
        checkZhiyin = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhiyin);
        checkZhongchong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongchong);
        checkZhongfeng = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongfeng);
        checkZhongzhu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongzhu);
        checkZulinqi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zulinqi);
        checkZuqiaoyin = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zuqiaoyin);
        checkZutonggu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zutonggu);
        checkShenmai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenmai);
        checkWaiguan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_waiguan);
        checkZhaohai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhaohai);
        checkShangliao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangliao);
        checkCiliao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_ciliao);
        checkZhongliao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongliao);
        checkXialiao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xialiao);

        // The order here matters only to the loops that hide and resize the markers.
        rightCheckBoxes = new ArrayList<CheckBox>();
        rightCheckBoxes.add(checkYintang);
        rightCheckBoxes.add(checkTaiyang);
        rightCheckBoxes.add(checkHegu);
        rightCheckBoxes.add(checkLieque);
        rightCheckBoxes.add(checkPiyu);
        rightCheckBoxes.add(checkXinyu);
        rightCheckBoxes.add(checkGanyu);
        rightCheckBoxes.add(checkShenmen);
        rightCheckBoxes.add(checkFengchi);
        rightCheckBoxes.add(checkYongquan);
        rightCheckBoxes.add(checkTaichong);
        rightCheckBoxes.add(checkSanyinjiao);
        rightCheckBoxes.add(checkChengshan);
        rightCheckBoxes.add(checkWeizhong);
        rightCheckBoxes.add(checkShenyu);
        rightCheckBoxes.add(checkYaoyangguan);
        rightCheckBoxes.add(checkTianzong);
        rightCheckBoxes.add(checkHouxi);
        rightCheckBoxes.add(checkDazhui);
        rightCheckBoxes.add(checkJianjingxue);
        rightCheckBoxes.add(checkTianshu);
        rightCheckBoxes.add(checkGuanyuan);
        rightCheckBoxes.add(checkZhongji);
        rightCheckBoxes.add(checkQihai);
        rightCheckBoxes.add(checkHuaroumen);
        rightCheckBoxes.add(checkZusanli);
        rightCheckBoxes.add(checkQuchi);
        rightCheckBoxes.add(checkShangjuxu);
        rightCheckBoxes.add(checkXiajuxu);
        rightCheckBoxes.add(checkGuilai);
        rightCheckBoxes.add(checkDachangyu);
        rightCheckBoxes.add(checkZhigou);
        rightCheckBoxes.add(checkTanzhong);
        rightCheckBoxes.add(checkShenque);
        rightCheckBoxes.add(checkFujie);
        rightCheckBoxes.add(checkShuifen);
        rightCheckBoxes.add(checkZhongwan);
        rightCheckBoxes.add(checkZigong);
        rightCheckBoxes.add(checkWuyi);
        rightCheckBoxes.add(checkNeiguan);
        rightCheckBoxes.add(checkGongsunxue);
        rightCheckBoxes.add(checkQimen);
        rightCheckBoxes.add(checkXuehai);
        rightCheckBoxes.add(checkGuanyuanshu);
        rightCheckBoxes.add(checkShangshu);
        rightCheckBoxes.add(checkCishu);
        rightCheckBoxes.add(checkZhongshu);
        rightCheckBoxes.add(checkXiashu);
        rightCheckBoxes.add(checkMingmen);
        rightCheckBoxes.add(checkZhishi);
        rightCheckBoxes.add(checkQuquan);
        rightCheckBoxes.add(checkChize);
        rightCheckBoxes.add(checkChongyang);
        rightCheckBoxes.add(checkDadu);
        rightCheckBoxes.add(checkDadun);
        rightCheckBoxes.add(checkDaleng);
        rightCheckBoxes.add(checkErjian);
        rightCheckBoxes.add(checkFuliu);
        rightCheckBoxes.add(checkGuanchong);
        rightCheckBoxes.add(checkJianshi);
        rightCheckBoxes.add(checkJiexi);
        rightCheckBoxes.add(checkJinggu);
        rightCheckBoxes.add(checkJingqu);
        rightCheckBoxes.add(checkKunlun);
        rightCheckBoxes.add(checkLaogong);
        rightCheckBoxes.add(checkLidui);
        rightCheckBoxes.add(checkLingdao);
        rightCheckBoxes.add(checkNeiting);
        rightCheckBoxes.add(checkQiangu);
        rightCheckBoxes.add(checkQiuxu);
        rightCheckBoxes.add(checkQuze);
        rightCheckBoxes.add(checkRangu);
        rightCheckBoxes.add(checkSanjian);
        rightCheckBoxes.add(checkShangqiu);
        rightCheckBoxes.add(checkShangyang);
        rightCheckBoxes.add(checkShaochong);
        rightCheckBoxes.add(checkShaofu);
        rightCheckBoxes.add(checkShaohai);
        rightCheckBoxes.add(checkShaoze);
        rightCheckBoxes.add(checkShugu);
        rightCheckBoxes.add(checkTaibai);
        rightCheckBoxes.add(checkTaixi);
        rightCheckBoxes.add(checkTaiyuan);
        rightCheckBoxes.add(checkTianjing);
        rightCheckBoxes.add(checkWangu);
        rightCheckBoxes.add(checkXiangu);
        rightCheckBoxes.add(checkXiaohai);
        rightCheckBoxes.add(checkXiaxi);
        rightCheckBoxes.add(checkHangjian);
        rightCheckBoxes.add(checkYangchi);
        rightCheckBoxes.add(checkYangfu);
        rightCheckBoxes.add(checkYanggu);
        rightCheckBoxes.add(checkYanglingquan);
        rightCheckBoxes.add(checkYangxi);
        rightCheckBoxes.add(checkYemen);
        rightCheckBoxes.add(checkYinbai);
        rightCheckBoxes.add(checkYingu);
        rightCheckBoxes.add(checkYinlingquan);
        rightCheckBoxes.add(checkYuji);
        rightCheckBoxes.add(checkZhiyin);
        rightCheckBoxes.add(checkZhongchong);
        rightCheckBoxes.add(checkZhongfeng);
        rightCheckBoxes.add(checkZhongzhu);
        rightCheckBoxes.add(checkZulinqi);
        rightCheckBoxes.add(checkZuqiaoyin);
        rightCheckBoxes.add(checkZutonggu);
        rightCheckBoxes.add(checkShenmai);
        rightCheckBoxes.add(checkWaiguan);
        rightCheckBoxes.add(checkZhaohai);
        rightCheckBoxes.add(checkShangliao);
        rightCheckBoxes.add(checkCiliao);
        rightCheckBoxes.add(checkZhongliao);
        rightCheckBoxes.add(checkXialiao);

        nameA1Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a1);
        nameA2Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a2);
        nameA3Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a3);
        nameA4Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a4);
        nameA5Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a5);
        nameB1Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b1);
        nameB2Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b2);
        nameB3Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b3);
        nameB4Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b4);
        nameB5Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b5);

        // Name labels in channel order. resetAcupoints writes acupoint names into them, and
        // lazyLoad underlines them.
        nameViews = new ArrayList<>();
        nameViews.add(nameA1Text);
        nameViews.add(nameA2Text);
        nameViews.add(nameA3Text);
        nameViews.add(nameA4Text);
        nameViews.add(nameA5Text);
        nameViews.add(nameB1Text);
        nameViews.add(nameB2Text);
        nameViews.add(nameB3Text);
        nameViews.add(nameB4Text);
        nameViews.add(nameB5Text);

        stallA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a1);
        stallA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a2);
        stallA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a3);
        stallA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a4);
        stallA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a5);
        stallB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b1);
        stallB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b2);
        stallB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b3);
        stallB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b4);
        stallB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b5);

        stallViews = new ArrayList<>();
        stallViews.add(stallA1);
        stallViews.add(stallA2);
        stallViews.add(stallA3);
        stallViews.add(stallA4);
        stallViews.add(stallA5);
        stallViews.add(stallB1);
        stallViews.add(stallB2);
        stallViews.add(stallB3);
        stallViews.add(stallB4);
        stallViews.add(stallB5);

        strengthA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a1);
        strengthA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a2);
        strengthA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a3);
        strengthA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a4);
        strengthA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a5);
        strengthB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b1);
        strengthB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b2);
        strengthB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b3);
        strengthB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b4);
        strengthB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b5);

        strengthViews = new ArrayList<>();
        strengthViews.add(strengthA1);
        strengthViews.add(strengthA2);
        strengthViews.add(strengthA3);
        strengthViews.add(strengthA4);
        strengthViews.add(strengthA5);
        strengthViews.add(strengthB1);
        strengthViews.add(strengthB2);
        strengthViews.add(strengthB3);
        strengthViews.add(strengthB4);
        strengthViews.add(strengthB5);

        toggleA1 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a1);
        toggleA2 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a2);
        toggleA3 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a3);
        toggleA4 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a4);
        toggleA5 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a5);
        toggleB1 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b1);
        toggleB2 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b2);
        toggleB3 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b3);
        toggleB4 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b4);
        toggleB5 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b5);

        toggles = new ArrayList<>();
        toggles.add(toggleA1);
        toggles.add(toggleA2);
        toggles.add(toggleA3);
        toggles.add(toggleA4);
        toggles.add(toggleA5);
        toggles.add(toggleB1);
        toggles.add(toggleB2);
        toggles.add(toggleB3);
        toggles.add(toggleB4);
        toggles.add(toggleB5);

        goneLayoutA1 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a1);
        goneLayoutA2 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a2);
        goneLayoutA3 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a3);
        goneLayoutA4 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a4);
        goneLayoutA5 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a5);
        goneLayoutB1 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b1);
        goneLayoutB2 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b2);
        goneLayoutB3 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b3);
        goneLayoutB4 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b4);
        goneLayoutB5 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b5);

        goneLayouts = new ArrayList<View>();
        goneLayouts.add(goneLayoutA1);
        goneLayouts.add(goneLayoutA2);
        goneLayouts.add(goneLayoutA3);
        goneLayouts.add(goneLayoutA4);
        goneLayouts.add(goneLayoutA5);
        goneLayouts.add(goneLayoutB1);
        goneLayouts.add(goneLayoutB2);
        goneLayouts.add(goneLayoutB3);
        goneLayouts.add(goneLayoutB4);
        goneLayouts.add(goneLayoutB5);

        waveFormA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a1);
        waveFormA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a2);
        waveFormA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a3);
        waveFormA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a4);
        waveFormA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a5);
        waveFormB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b1);
        waveFormB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b2);
        waveFormB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b3);
        waveFormB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b4);
        waveFormB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b5);
    }

    /**
     * Masks the size bits of screenLayout. LARGE and XLARGE both pass, because XLARGE has the
     * higher constant.
     */
    private boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shared listener for both sets of channel controls. Selector checkboxes choose which channel
     * the adjust buttons change and show its detail row. Toggles turn a channel on or off and then
     * update the picture, the device, the markers and the record, in that order.
     */
    public void onAcupointCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // showAcupointLevel runs before selectedIndex changes because it compares against the
            // previous selection. Unchecking keeps selectedIndex, so the adjust buttons still
            // point at that channel but refuse to act until it is checked again.
            case R.id.djm_dzjjy_phy_acupoint_cb_a1:
                showAcupointLevel(isChecked, 0);
                selectedIndex = isChecked ? 0 : selectedIndex;
                goneLayouts.get(0).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a2:
                showAcupointLevel(isChecked, 1);
                selectedIndex = isChecked ? 1 : selectedIndex;
                goneLayouts.get(1).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a3:
                showAcupointLevel(isChecked, 2);
                selectedIndex = isChecked ? 2 : selectedIndex;
                goneLayouts.get(2).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a4:
                showAcupointLevel(isChecked, 3);
                selectedIndex = isChecked ? 3 : selectedIndex;
                goneLayouts.get(3).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a5:
                showAcupointLevel(isChecked, 4);
                selectedIndex = isChecked ? 4 : selectedIndex;
                goneLayouts.get(4).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b1:
                showAcupointLevel(isChecked, 5);
                selectedIndex = isChecked ? 5 : selectedIndex;
                goneLayouts.get(5).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b2:
                showAcupointLevel(isChecked, 6);
                selectedIndex = isChecked ? 6 : selectedIndex;
                goneLayouts.get(6).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b3:
                showAcupointLevel(isChecked, 7);
                selectedIndex = isChecked ? 7 : selectedIndex;
                goneLayouts.get(7).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b4:
                showAcupointLevel(isChecked, 8);
                selectedIndex = isChecked ? 8 : selectedIndex;
                goneLayouts.get(8).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b5:
                showAcupointLevel(isChecked, 9);
                selectedIndex = isChecked ? 9 : selectedIndex;
                goneLayouts.get(9).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            // Toggle branch. The background swaps first. updateChannelState may then end the
            // session if this was the last channel on, and only after that are the marker and the
            // record updated.
            case R.id.djm_dzjjy_phy_acupoint_tb_a1:
                leftCheckBoxes.get(0).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(0, isChecked);
                updateChannelState(0, isChecked);
                setAcupointChecked(0, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_a2:
                leftCheckBoxes.get(1).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(1, isChecked);
                updateChannelState(1, isChecked);
                setAcupointChecked(1, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_a3:
                leftCheckBoxes.get(2).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(2, isChecked);
                updateChannelState(2, isChecked);
                setAcupointChecked(2, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_a4:
                leftCheckBoxes.get(3).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(3, isChecked);
                updateChannelState(3, isChecked);
                setAcupointChecked(3, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_a5:
                leftCheckBoxes.get(4).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(4, isChecked);
                updateChannelState(4, isChecked);
                setAcupointChecked(4, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_b1:
                leftCheckBoxes.get(5).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(5, isChecked);
                updateChannelState(5, isChecked);
                setAcupointChecked(5, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_b2:
                leftCheckBoxes.get(6).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(6, isChecked);
                updateChannelState(6, isChecked);
                setAcupointChecked(6, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_b3:
                leftCheckBoxes.get(7).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(7, isChecked);
                updateChannelState(7, isChecked);
                setAcupointChecked(7, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_b4:
                leftCheckBoxes.get(8).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(8, isChecked);
                updateChannelState(8, isChecked);
                setAcupointChecked(8, isChecked);
                recordAcupointChange(isChecked);
                break;
            case R.id.djm_dzjjy_phy_acupoint_tb_b5:
                leftCheckBoxes.get(9).setBackgroundResource(isChecked ? R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape : R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape);
                onAcupointChecked(9, isChecked);
                updateChannelState(9, isChecked);
                setAcupointChecked(9, isChecked);
                recordAcupointChange(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Writes run in call order on one background thread so the 20 ms pause never blocks the UI.
     */
    public synchronized void writeBytes(final byte[] data) {
        try {
            // After onDestroy shuts the executor down, execute throws RejectedExecutionException;
            // it is printed and the frame is dropped.
            writeExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    writeBleData(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the calendar panel and clears phyActive; a running session keeps running.
     */
    public void showStartPanel() {
        workLayout.setVisibility(View.VISIBLE);
        phyLayout.setVisibility(View.GONE);
        phyActive = false;
    }

    /**
     * Rescans with the existing client. Before startBleConnection has run, it does nothing.
     */
    public void startBleScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Creates the record lists and shows the calendar. recordItems must exist before any project
     * load, because resetAcupoints writes into it for each of the ten channels.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        stallPoints = new ArrayList();
        initRecordItems();
        initCalendarInfo();
    }

    @Override
    public void initViews() {
        // Creates the timer with this fragment as its callback, sets instance and attaches every
        // listener. It uses views bound in initData, so it must run after initData.
        countdownTimer = new TherapyTimer(this);
        instance = this;
        acupointInquiryButton.setOnClickListener(this);
        startPhyButton.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        nextHourButton.setOnClickListener(this);
        strengthReduceButton.setOnClickListener(this);
        strengthAddButton.setOnClickListener(this);
        stallReduceButton.setOnClickListener(this);
        stallAddButton.setOnClickListener(this);
        workBackButton.setOnClickListener(this);
        addressView.setOnClickListener(this);
        phySchemeButton.setOnClickListener(this);
        acupointMapButton.setOnClickListener(this);
        symptomsButton.setOnClickListener(this);
        // Registers this fragment with three static hooks: RenewManager's verification callback
        // (onVerified(Context)), the timeout dialog's connect callback (onConnect2) and the main
        // activity's result callback (onResult).
        RenewManager.getInstance().setListener(this);
        TimeoutDialog.setOnConnectListener(this);
        DjmDzzjyMainActivity.setResultListener(this);
        nameA1Text.setOnClickListener(this);
        nameA2Text.setOnClickListener(this);
        nameA3Text.setOnClickListener(this);
        nameA4Text.setOnClickListener(this);
        nameA5Text.setOnClickListener(this);
        nameB1Text.setOnClickListener(this);
        nameB2Text.setOnClickListener(this);
        nameB3Text.setOnClickListener(this);
        nameB4Text.setOnClickListener(this);
        nameB5Text.setOnClickListener(this);
        waveFormA1.setOnClickListener(this);
        waveFormA2.setOnClickListener(this);
        waveFormA3.setOnClickListener(this);
        waveFormA4.setOnClickListener(this);
        waveFormA5.setOnClickListener(this);
        waveFormB1.setOnClickListener(this);
        waveFormB2.setOnClickListener(this);
        waveFormB3.setOnClickListener(this);
        waveFormB4.setOnClickListener(this);
        waveFormB5.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        // Selector checkboxes and toggles all go to onAcupointCheckedChanged, which tells them
        // apart by view id.
        checkA1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkA2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkA3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkA4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkA5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkB4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        checkB5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleA1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleA2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleA3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleA4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleA5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleB4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
        toggleB5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Binds the channel views first, then the panel views. Layout sizes set below are pixels,
        // and text sizes are sp, the unit that setTextSize(float) uses.
        bindAcupointViews();
        workBackButton = (ImageButton) getRootView().findViewById(R.id.djm_main_dzzjy_work_ib_back);
        meridianImage = (ImageView) getRootView().findViewById(R.id.djm_main_dzzjy_meridian_pre);
        ziwuliuzhuView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_ziwuliuzhu);
        lingguibafaView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_lingguibafa);
        timeView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_time);
        realTimeView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_real_time);
        addressView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_address);
        cityView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_city);
        remainingTimeView = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_remaining_time);
        nextHourButton = (Button) getRootView().findViewById(R.id.djm_main_dzjjy_work_btn_next_hour);
        birthdayButton = (Button) getRootView().findViewById(R.id.djm_main_dzjjy_work_btn_birthday);
        startPhyButton = (Button) getRootView().findViewById(R.id.djm_main_dzjjy_work_btn_startPhy);
        acupointInquiryButton = (Button) getRootView().findViewById(R.id.djm_main_dzjjy_work_btn_AcupointInquiry);
        backButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_back);
        workLayout = (ConstraintLayout) getRootView().findViewById(R.id.djm_main_dzzjy_work_layout);
        sunTimeText = (TextView) getRootView().findViewById(R.id.tv_djm_fragment_dzzjy_work_suntime);
        timeText = (TextView) getRootView().findViewById(R.id.tv_djm_fragment_dzzjy_work_time);
        acupointImage = (ImageView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_iv_acupoint);
        strengthLabel = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_label_strength);
        stallLabel = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_label_stall);
        strengthReduceButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_strength_reduce);
        strengthAddButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_strength_add);
        strengthValueText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_strength);
        stallReduceButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_stall_reduce);
        stallAddButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_stall_add);
        stallValueText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_stall);
        phyLayout = (LinearLayout) getRootView().findViewById(R.id.djm_main_dzzjy_work_phy_layout);
        selectLayout = (LinearLayout) getRootView().findViewById(R.id.djm_dzjjy_phy_layout_select);
        selectButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_select);
        projectSelectText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_project_select);
        resetButton = (ImageButton) getRootView().findViewById(R.id.ib_djm_fragment_dzzjy_work_reset);
        phySchemeButton = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_phy_scheme);
        acupointMapButton = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_acupoint_map);
        symptomsButton = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_summary_of_symptoms);
        phyTimeText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_time);
        nameA1Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a1);
        nameA2Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a2);
        nameA3Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a3);
        nameA4Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a4);
        nameA5Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a5);
        nameB1Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b1);
        nameB2Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b2);
        nameB3Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b3);
        nameB4Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b4);
        nameB5Text = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b5);
        switchButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_switch);
        ziwuliuzhuText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_ziwuliuzhu_text);
        lingguibafaText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_lingguibafa_text);
        timeLabelText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_time_text);
        realTimeLabelText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_real_time_text);
        // Large screens get 20 sp text, 280 px adjust buttons and a 300 px switch. Other screens
        // get 14 sp, 200 px and 200 px. Markers are 90 px in both cases.
        if (isLargeScreen(getActivity())) {
            ziwuliuzhuText.setTextSize(20.0F);
            lingguibafaText.setTextSize(20.0F);
            timeLabelText.setTextSize(20.0F);
            realTimeLabelText.setTextSize(20.0F);
            ziwuliuzhuView.setTextSize(20.0F);
            lingguibafaView.setTextSize(20.0F);
            timeView.setTextSize(20.0F);
            realTimeView.setTextSize(20.0F);
            addressView.setTextSize(20.0F);
            cityView.setTextSize(20.0F);
            // These casts require the four adjust buttons to sit in a RelativeLayout and the
            // switch in a LinearLayout; another parent type throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) strengthReduceButton.getLayoutParams();
            layoutParams.width = 280;
            layoutParams.height = 280;
            strengthReduceButton.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) strengthAddButton.getLayoutParams();
            layoutParams1.width = 280;
            layoutParams1.height = 280;
            strengthAddButton.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) stallReduceButton.getLayoutParams();
            layoutParams2.width = 280;
            layoutParams2.height = 280;
            stallReduceButton.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) stallAddButton.getLayoutParams();
            layoutParams3.width = 280;
            layoutParams3.height = 280;
            stallAddButton.setLayoutParams(layoutParams3);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) switchButton.getLayoutParams();
            layoutParams4.width = 300;
            layoutParams4.height = 300;
            switchButton.setLayoutParams(layoutParams4);
            resizeRightCheckBoxes(90, 90);
        } else {
            ziwuliuzhuText.setTextSize(14.0F);
            lingguibafaText.setTextSize(14.0F);
            timeLabelText.setTextSize(14.0F);
            realTimeLabelText.setTextSize(14.0F);
            ziwuliuzhuView.setTextSize(14.0F);
            lingguibafaView.setTextSize(14.0F);
            timeView.setTextSize(14.0F);
            realTimeView.setTextSize(14.0F);
            addressView.setTextSize(14.0F);
            cityView.setTextSize(14.0F);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) strengthReduceButton.getLayoutParams();
            layoutParams.width = 200;
            layoutParams.height = 200;
            strengthReduceButton.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) strengthAddButton.getLayoutParams();
            layoutParams1.width = 200;
            layoutParams1.height = 200;
            strengthAddButton.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) stallReduceButton.getLayoutParams();
            layoutParams2.width = 200;
            layoutParams2.height = 200;
            stallReduceButton.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) stallAddButton.getLayoutParams();
            layoutParams3.width = 200;
            layoutParams3.height = 200;
            stallAddButton.setLayoutParams(layoutParams3);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) switchButton.getLayoutParams();
            layoutParams4.width = 200;
            layoutParams4.height = 200;
            switchButton.setLayoutParams(layoutParams4);
            resizeRightCheckBoxes(90, 90);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void lazyLoad() {
        LogUtil.info("lazylo" + "----------------------------------------");
        LocationReporter.setCallback(this);
        ziwuliuzhuView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        lingguibafaView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        timeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        addressView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.djm_dzjjy_phy_btn_select_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        selectButton.startAnimation(rotateAnimation);
        strengthValueText.setText(1 + "%");
        stallValueText.setText(1 + "");
        try {
            startBleConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < nameViews.size(); i++) {
            nameViews.get(i).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    protected void onVerified(int requestCode) {
        super.onVerified(requestCode);
        if (requestCode == 0) {
            PrefsHelper.putString("remaining_time", 30 * 60 + "");
            setRemainingSeconds(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            setRemainingSeconds(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        }
        recordTime = 0;
        phyActive = true;
        PrefsHelper.putString("record_isupload", "false");
        workLayout.setVisibility(View.GONE);
        phyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIndexChanged(final int seconds) {
        countdownValue = seconds;
        handler.sendEmptyMessage(0);
        if (seconds >= 0) {
            recordTime++;
            // operationRecord is null until the first start creates it, so ticks before that save
            // nothing.
            if (recordTime % 20 == 0 && operationRecord != null) {
                operationRecord.setTime(String.valueOf(recordTime));
                RecordUploader.updateLocalRecord(getContext(), operationRecord);
            }
            // UI changes go through runOnUiThread, which posts them when the tick arrives on
            // another thread and runs them at once on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // At 0 the labels show zero, the session stops and each stored stop frame is
                    // queued, turning the channels off on the device.
                    if (seconds <= 0) {
                        switchButton.setBackgroundResource(R.drawable.djm_main_dzzjy_start_bg_nor);
                        phyTimeText.setText(TimeTextUtils.formatHms(seconds));
                        remainingTimeView.setText(TimeTextUtils.formatHms(seconds));
                        ToastUtils.showToast(getActivity(), getString(R.string.finish_tip));
                        therapyRunning = false;
                        countdownTimer.stopTherapy();
                        for (int i = 0; i < stopFrames.size(); i++) {
                            writeBytes(stopFrames.get(i));
                        }
                    } else {
                        phyTimeText.setText(TimeTextUtils.formatHms(seconds));
                        remainingTimeView.setText(TimeTextUtils.formatHms(seconds));
                    }
                }
            });
        } else {
            // A negative tick sends the record with the final recordTime through syncRecord rather
            // than only updating it locally.
            if (operationRecord != null) {
                operationRecord.setTime(String.valueOf(recordTime));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
    }

    @Override
    public void onDataReceived(DataFrame dataFrame) {
        if (dataFrame != null) {
            String dataAddress = dataFrame.getAddress();
            String dataContent = dataFrame.getContent();
            LogUtil.infoDetail("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
            if (dataAddress.equals("18")) {
                try {
                    // Example: content 12 parses to 12 / 10.0 = 1.2 and is stored as the text 1.2,
                    // after which the about screen is told if it exists.
                    PrefsHelper.putString("software_version", String.valueOf(Integer.parseInt(dataContent) / 10.0));
                    DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                    if (aboutActivity != null) {
                        aboutActivity.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSelected(int channel, int waveFormType) {
        LogUtil.infoDetail("保存波形设置", "第" + channel + "个通道,选择第" + waveFormType + "个波形");
        wareForms.get(channel).setWaveForm(waveFormType);
        if (therapyRunning) {
            bleClient.writeData(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(channel + 1), waveFormType + 1));
        }
    }

    @Override
    public void onResult(AcupointPhoto acupointPhoto) {
        workLayout.setVisibility(View.GONE);
        phyLayout.setVisibility(View.VISIBLE);
        recordData.setProject(16);
        selectedProject = -2;
        ArrayList<AcupointPhoto> acupointPhotoList = new ArrayList<>();
        acupointPhotoList.add(acupointPhoto);
        AcupointTables.placeholderDetail.setAcupoint_photo_list(acupointPhotoList);
        AcupointTables.placeholderDetail.setPhoto_index(acupointPhoto.getImg_index());
        AcupointTables.placeholderDetail.setAlveolus(-1);
        AcupointTables.placeholderDetail.setTherapeutic_principle(-1);
        AcupointTables.placeholderDetail.setSummary_of_symptoms(-1);
        this.projectDetail = AcupointTables.placeholderDetail;
        this.acupointArray = AcupointTables.placeholderAcupoints;
        acupointArray[0].setId(acupointPhoto.getId());
        acupointArray[0].setImgUrlPosition(acupointPhoto.getImg_index());
        acupointArray[0].setName(acupointPhoto.getAcupoint_name());
        acupointArray[0].setPosition(0);
        projectSelectText.setText(getActivity().getResources().getString(R.string.zwlz));
        // Switches the picture to this acupoint's picture before showAcupointItems runs, so its
        // marker lands on the picture being drawn.
        onAcupointChecked(0, true);
        AcupointTables.placeholderItems[0].setPosition(0);
        AcupointTables.placeholderItems[0].setImgUrlPosition(acupointPhoto.getImg_index());
        AcupointTables.placeholderItems[0].setId(acupointPhoto.getId());
        showAcupointItems(AcupointTables.placeholderItems);
        acupointItems = AcupointTables.placeholderItems;
        // Channel state is reset last. This makes channel 0 the selected channel unless the
        // photo's name is -1.
        resetAcupoints();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
        if (requestCode == 1 && data != null) {
            String result = data.getStringExtra("area");
            addressView.setText(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves at once when no time remains; otherwise it asks for confirmation first.
            case R.id.djm_main_dzzjy_work_ib_back:
                if (getRemainingSeconds() <= 0) {
                    getActivity().finish();
                } else {
                    ExitTipDialog.showExitTipWithMessage(getActivity(), getActivity().getResources().getString(R.string.exit_tip));
                }
                break;
            // Opens the area picker as request 1 and clears the static calendar instance, as the
            // reset button and onDestroy also do.
            case R.id.djm_main_dzzjy_work_tv_address:
                startActivityForResult(new Intent(getContext(), DjmDzjjyAreaActivity.class), 1);
                StemBranchCalendar.instance = null;
                break;
            case R.id.djm_main_dzjjy_work_btn_birthday:
                ToastUtils.showToast(getActivity(), getString(R.string.function_tip));
                break;
            // The host activity must implement Updatable, or the cast throws ClassCastException.
            case R.id.djm_main_dzjjy_work_btn_AcupointInquiry://腧穴查询
                hideAcupointViews();
                ((Updatable) getActivity()).refresh();
                phyActive = false;
                workLayout.setVisibility(View.VISIBLE);
                phyLayout.setVisibility(View.GONE);
                break;
            case R.id.djm_main_dzjjy_work_btn_next_hour: {
                // Moves the shared calendar two hours ahead and turns the meridian image to
                // whatever hour label the calendar now reports.
                StemBranchCalendar cal = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getActivity());
                cal.addHours(2);
                cal.updateDisplay();
                lingguibafaView.setText(cal.getHourLuck());
                timeView.setText(cal.getYearSign());
                realTimeView.setText(cal.getPillarNote());
                rotateHand(cal.getHourLabel());
                break;
            }
            case R.id.djm_main_dzjjy_work_btn_startPhy:
                // Opens the therapy panel without verification; the switch still needs the timer
                // to be ready before it starts a session.
                phyActive = true;
                workLayout.setVisibility(View.GONE);
                phyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.djm_dzjjy_phy_btn_back:
                phyActive = false;
                workLayout.setVisibility(View.VISIBLE);
                phyLayout.setVisibility(View.GONE);
                break;
            case R.id.djm_dzjjy_phy_layout_select:
                ProjectSelectDialog.showProjectSelectDialog(getActivity(), this, selectedProject);
                break;
            // Drops the static calendar and fetches it again, then redraws the labels and the
            // meridian image from it.
            case R.id.ib_djm_fragment_dzzjy_work_reset: {//重置
                StemBranchCalendar.instance = null;
                StemBranchCalendar cal2 = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getActivity());
                cal2.updateDisplay();
                lingguibafaView.setText(cal2.getHourLuck());
                timeView.setText(cal2.getYearSign());
                realTimeView.setText(cal2.getPillarNote());
                rotateHand(cal2.getHourLabel());
                break;
            }
            case R.id.djm_dzjjy_phy_btn_phy_scheme://理疗方案
                // Hint types used here: 0 for the scheme, 1 for the acupoint map and 2 for the
                // symptom summary, all opened at channel 0.
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.item_tip));
                    return;
                }
                AcupointHintsDialog.showAcupointHints(getActivity(), 0, selectedProject, projectDetail, acupointItems, 0);
                break;
            case R.id.djm_dzjjy_phy_btn_summary_of_symptoms://症状简述
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.item_tip));
                    return;
                }
                AcupointHintsDialog.showAcupointHints(getActivity(), 2, selectedProject, projectDetail, acupointItems, 0);
                break;
            case R.id.djm_dzjjy_phy_btn_acupoint_map://腧穴图谱
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.item_tip));
                    return;
                }
                AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 0);
                break;
            case R.id.djm_dzjjy_phy_ib_strength_add:
                // Adjusts only when the selected channel's checkbox is checked; otherwise a toast
                // explains why. The table entry and both labels change at once. During a session
                // the new value is also recorded as a point, and a frame with strength and stall
                // is written straight to the client.
                if (selectedIndex != -1) {
                    if (leftCheckBoxes.get(selectedIndex).isChecked()) {
                        acupointArray[selectedIndex].setStrength(acupointArray[selectedIndex].getStrength() + 1);
                        recordItems.get(selectedIndex).setStrength(acupointArray[selectedIndex].getStrength() + 1);
                        strengthValueText.setText(acupointArray[selectedIndex].getStrength() + "%");
                        strengthViews.get(selectedIndex).setText("" + acupointArray[selectedIndex].getStrength());
                        if (therapyRunning) {
                            recordItems.get(selectedIndex).getList_strength().add(new Points(recordTime, acupointArray[selectedIndex].getStrength()));
                            byte[] cmd = PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[selectedIndex].getPosition() + 1), acupointArray[selectedIndex].getStrength(), acupointArray[selectedIndex].getStall());
                            bleClient.writeData(cmd);
                            LogUtil.infoDetail("test", "强度增加---" + PacketUtil.bytesToHex(cmd));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.intensity_tip));
                    }
                }
                break;
            // Lowers strength by one, with the same checks, labels, recording and write as the add
            // button.
            case R.id.djm_dzjjy_phy_ib_strength_reduce:
                if (selectedIndex != -1) {
                    if (leftCheckBoxes.get(selectedIndex).isChecked()) {
                        acupointArray[selectedIndex].setStrength(acupointArray[selectedIndex].getStrength() - 1);
                        recordItems.get(selectedIndex).setStrength(acupointArray[selectedIndex].getStrength() - 1);
                        strengthValueText.setText(acupointArray[selectedIndex].getStrength() + "%");
                        strengthViews.get(selectedIndex).setText("" + acupointArray[selectedIndex].getStrength());
                        if (therapyRunning) {
                            recordItems.get(selectedIndex).getList_strength().add(new Points(recordTime, acupointArray[selectedIndex].getStrength()));
                            byte[] cmd = PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[selectedIndex].getPosition() + 1), acupointArray[selectedIndex].getStrength(), acupointArray[selectedIndex].getStall());
                            bleClient.writeData(cmd);
                            LogUtil.infoDetail("test", "强度减少---" + PacketUtil.bytesToHex(cmd));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.intensity_tip));
                    }
                }
                break;
            case R.id.djm_dzjjy_phy_ib_stall_add:
                // Same flow as the strength buttons, applied to stall; during a session stall
                // changes also go into stallPoints.
                LogUtil.infoDetail("test", "-----------currentSelectAcupointLeft-------" + selectedIndex);
                if (selectedIndex != -1) {
                    if (leftCheckBoxes.get(selectedIndex).isChecked()) {
                        acupointArray[selectedIndex].setStall(acupointArray[selectedIndex].getStall() + 1);
                        recordItems.get(selectedIndex).setStall(acupointArray[selectedIndex].getStall() + 1);
                        stallValueText.setText("" + acupointArray[selectedIndex].getStall());
                        stallViews.get(selectedIndex).setText("" + acupointArray[selectedIndex].getStall());
                        if (therapyRunning) {
                            stallPoints.add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
                            recordItems.get(selectedIndex).getList_stall().add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
                            bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[selectedIndex].getPosition() + 1), acupointArray[selectedIndex].getStrength(), acupointArray[selectedIndex].getStall()));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.gear_tip));
                    }
                }
                break;
            // Lowers stall by one, with the same checks and writes as the stall add button.
            case R.id.djm_dzjjy_phy_ib_stall_reduce:
                if (selectedIndex != -1) {
                    if (leftCheckBoxes.get(selectedIndex).isChecked()) {
                        acupointArray[selectedIndex].setStall(acupointArray[selectedIndex].getStall() - 1);
                        recordItems.get(selectedIndex).setStall(acupointArray[selectedIndex].getStall() - 1);
                        stallValueText.setText("" + acupointArray[selectedIndex].getStall());
                        stallViews.get(selectedIndex).setText("" + acupointArray[selectedIndex].getStall());
                        if (therapyRunning) {
                            stallPoints.add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
                            recordItems.get(selectedIndex).getList_stall().add(new Points(recordTime, acupointArray[selectedIndex].getStall()));
                            bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[selectedIndex].getPosition() + 1), acupointArray[selectedIndex].getStrength(), acupointArray[selectedIndex].getStall()));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.gear_tip));
                    }
                }
                break;
            case R.id.djm_dzjjy_phy_ib_switch://开关按钮
                // Checks run in order, and each failure returns. Bluetooth off starts a scan. No
                // connection shows a toast while scanning, or the timeout dialog otherwise, and
                // scans. A timer that is not ready calls initLibrary. Then a project and at least
                // one toggle that is on are required before the button starts or stops a session.
                if (!bleClient.isEnable()) {
                    bleClient.startScan();
                    return;
                }
                if (!bleClient.isConnected()) {
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                    bleClient.startScan();
                    return;
                }
                if (!countdownTimer.isReady()) {
                    initLibrary(getActivity());
                    return;
                }
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), "请选择理疗项目!");
                    return;
                }
                if (!isAnyToggleChecked()) {
                    ToastUtils.showToast(getActivity(), "你还没有开启通道");
                    return;
                }
                // Stop: resets the flag, the button and the timer, then queues every stored
                // channel-off frame.
                if (therapyRunning) {
                    therapyRunning = false;
                    switchButton.setBackgroundResource(R.drawable.djm_main_dzzjy_start_bg_nor);
                    countdownTimer.stopTherapy();
                    for (int i = 0; i < stopFrames.size(); i++) {
                        writeBytes(stopFrames.get(i));
                    }
                } else {
                    // Start: for each checked toggle i, three frames are queued in order: the
                    // waveform (stored type + 1), strength and stall for the acupoint's table
                    // position, then channel i + 1 on. A matching off frame is kept in stopFrames.
                    // Example: toggles 0 and 5 on give six queued writes and two stop frames, and
                    // the writer thread keeps this order with 20 ms between writes.
                    therapyRunning = true;
                    switchButton.setBackgroundResource(R.drawable.djm_main_dzzjy_start_bg_pre);//开启按钮
                    List<byte[]> frames = new ArrayList<>();
                    stopFrames.clear();
                    for (int i = 0; i < toggles.size(); i++) {
                        if (!toggles.get(i).isChecked()) {
                            continue;
                        }
                        writeBytes(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(i + 1), wareForms.get(i).getWaveForm() + 1));
                        LogUtil.infoDetail("test", "发送波形---" + PacketUtil.bytesToHex(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(i + 1), wareForms.get(i).getWaveForm() + 1)));
                        byte[] cmd = PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[i].getPosition() + 1), acupointArray[i].getStrength(), acupointArray[i].getStall());
                        LogUtil.infoDetail("test", "强度档位通道---" + PacketUtil.bytesToHex(cmd));
                        LogUtil.infoDetail("test", "开始或者停止通道---" + PacketUtil.bytesToHex(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(i + 1), 1)));
                        LogUtil.infoDetail("test", "----pos--" + acupointArray[i].getPosition() + "----"
                                + acupointArray[i].getStrength() + "---" + acupointArray[i].getStall());
                        writeBytes(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupointArray[i].getPosition() + 1), acupointArray[i].getStrength(), acupointArray[i].getStall()));
                        writeBytes(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(i + 1), 1));
                        stopFrames.add(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(i + 1), 0));
                    }
                    // The timer starts once the frames are queued, not once they have been
                    // written.
                    countdownTimer.startTherapy();
                    // The record is created once per session, on the first start after
                    // onVerified sets the flag to "false". Empty employee name or number
                    // is stored as "0".
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                        String employee_name = PrefsHelper.getString2("djm_emp_name");
                        String unique_number = PrefsHelper.getString2("djm_uniquenumber");
                        if (TextUtils.isEmpty(employee_name)) {
                            employee_name = "0";
                        }
                        if (TextUtils.isEmpty(unique_number)) {
                            unique_number = "0";
                        }
                        // Identity fields come from values saved in preferences earlier, such as
                        // device_id, which onConnected stores.
                        operationRecord = new DjmOperationRecord();
                        operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));//客户id
                        operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                        operationRecord.setOptionname(employee_name);
                        operationRecord.setOpid(unique_number);
                        operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                        operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                        operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                        operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                        // recordData is serialized at creation with the project chosen so far.
                        // onDestroy serializes it again after onStop has added the curves.
                        String record = new Gson().toJson(recordData);
                        operationRecord.setRecord(record);
                        operationRecord.setTime(String.valueOf(recordTime));
                        RecordUploader.uploadNewRecord(getContext(), operationRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a1:
                // Opens the waveform dialog for channel 0 with its current type, and the choice
                // returns through onSelected. The following cases do the same for channels 1–9.
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 0, wareForms.get(0).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a2:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 1, wareForms.get(1).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a3:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 2, wareForms.get(2).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a4:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 3, wareForms.get(3).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a5:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 4, wareForms.get(4).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b1:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 5, wareForms.get(5).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b2:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 6, wareForms.get(6).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b3:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 7, wareForms.get(7).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b4:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 8, wareForms.get(8).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b5:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 9, wareForms.get(9).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a1:
                // Opens the acupoint map hint at this channel; the following cases do the same for
                // channels 1–9. Nothing happens before a project has been loaded.
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 0);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a2:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 1);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a3:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 2);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a4:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 3);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a5:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 4);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b1:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 5);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b2:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 6);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b3:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 7);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b4:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 8);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b5:
                if (projectDetail != null && acupointItems != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItems, 9);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Saved only once the current order's record has been created, so a new order that was
            // verified but not started does not overwrite the previous order's record.
            if (operationRecord != null && !"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                operationRecord.setTime(String.valueOf(recordTime));
                String record = new Gson().toJson(this.recordData);
                operationRecord.setRecord(record);
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
            StemBranchCalendar.instance = null;
            TimeoutDialog.dismissTimeoutDialog();
            // onStop closes the client only when the activity finishes or is recreated; one the
            // system destroys in the background is closed here, behind any queued writes.
            BleClient.closeOn(writeExecutor, bleClient);
            // Shutdown still lets already queued writes and the queued close finish; writeBytes
            // calls after this point are rejected.
            writeExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The catch covers all the cleanup above, so super.onDestroy runs even when a step fails.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the timer along with the views; the record and the client are handled later in
        // onDestroy.
        countdownTimer.release();
        super.onDestroyView();
    }

    /**
     * EventBus 2 calls this on the main thread for each posted DataFrame. The first event starts a
     * Bluetooth connection, and later events are ignored because busInitialized stays true.
     */
    public void onEventMainThread(DataFrame data) {
        if (!busInitialized) {
            LogUtil.info("eventbus" + "-----------------");
            startBleConnection();
            busInitialized = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the fragment receives bus events only while it
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Copies the curves and channel list into recordData before the fragment may be destroyed,
        // so the JSON written in onDestroy includes them.
        super.onStop();
        if (getActivity() != null) {
            recordCurrentPoints();
            recordData.setDzjjRecordItemList(recordItems);
            recordData.setList_channel(channelList);
            if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
                // The close is queued behind any stop frames still waiting to be written.
                try {
                    BleClient.closeOn(writeExecutor, bleClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        EventBus.getDefault().unregister(this);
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
    public void onProjectSelected(int selectedItem, DjmDzjjProjectDetail djmDzjjProjectDetail) {
        this.projectDetail = djmDzjjProjectDetail;
        this.selectedProject = selectedItem;
        // A project has now been chosen, so the spinning select button stops.
        selectButton.clearAnimation();

        switch (selectedItem) {
            case 0:
                this.acupointArray = AcupointTables.headacheAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.insomnia));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.headacheItems);
                acupointItems = AcupointTables.headacheItems;
                recordData.setProject(0);
                break;
            case 1:
                this.acupointArray = AcupointTables.insomniaAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.depression));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.insomniaItems);
                acupointItems = AcupointTables.insomniaItems;
                recordData.setProject(1);
                break;
            case 2:
                this.acupointArray = AcupointTables.depressionAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.waist_leg_pains));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.depressionItems);
                acupointItems = AcupointTables.depressionItems;
                recordData.setProject(2);
                break;
            case 3:
                this.acupointArray = AcupointTables.waistLegPainAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.backache));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.waistLegPainItems);
                acupointItems = AcupointTables.waistLegPainItems;
                recordData.setProject(3);
                break;
            case 4:
                this.acupointArray = AcupointTables.neckAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.obesity));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.neckItems);
                acupointItems = AcupointTables.neckItems;
                recordData.setProject(4);
                break;
            case 5:
                this.acupointArray = AcupointTables.backacheAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.accelerating_absorption));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.backacheItems);
                acupointItems = AcupointTables.backacheItems;
                recordData.setProject(5);
                break;
            case 6:
                this.acupointArray = AcupointTables.obesityAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.chroinc_pelvic_inflammation));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.obesityItems);
                acupointItems = AcupointTables.obesityItems;
                recordData.setProject(6);
                break;
            case 7:
                this.acupointArray = AcupointTables.kidneyAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.mastitis));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.kidneyItems);
                acupointItems = AcupointTables.kidneyItems;
                recordData.setProject(7);
                break;
            case 8:
                this.acupointArray = AcupointTables.nursingAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.dysmenorrheal));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.nursingItems);
                acupointItems = AcupointTables.nursingItems;
                recordData.setProject(8);
                break;
            case 9:
                this.acupointArray = AcupointTables.diarrheaAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.postpartum_abdominal_pain));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.diarrheaItems);
                acupointItems = AcupointTables.diarrheaItems;
                recordData.setProject(9);
                break;
            case 10:
                this.acupointArray = AcupointTables.acceleratingAbsorptionAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.infantile_enuresis));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.acceleratingAbsorptionItems);
                acupointItems = AcupointTables.acceleratingAbsorptionItems;
                recordData.setProject(10);
                break;
            case 11:
                this.acupointArray = AcupointTables.impotenceAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.infantile_anorexia));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.impotenceItems);
                acupointItems = AcupointTables.impotenceItems;
                recordData.setProject(11);
                break;
            case 12:
                this.acupointArray = AcupointTables.mastitisAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.breast_hyperplasia));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.mastitisItems);
                acupointItems = AcupointTables.mastitisItems;
                recordData.setProject(12);
                break;
            case 13:
                this.acupointArray = AcupointTables.dysmenorrheaAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.dysmenorrhea));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.dysmenorrheaItems);
                acupointItems = AcupointTables.dysmenorrheaItems;
                recordData.setProject(13);
                break;
            case 14:
                this.acupointArray = AcupointTables.menstruationAcupoints1;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.menstrual_irregularity));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.menstruationItems1);
                acupointItems = AcupointTables.menstruationItems1;
                recordData.setProject(14);
                break;
            case 15:
                this.acupointArray = AcupointTables.abdominalAcupoints;
                clearAcupointSelection();
                projectSelectText.setText(getActivity().getResources().getString(R.string.pediatric_enuresis));
                onAcupointChecked(0, true);
                showAcupointItems(AcupointTables.abdominalItemsAlt);
                acupointItems = AcupointTables.abdominalItemsAlt;
                recordData.setProject(15);
                break;
            default:
                break;
        }
        resetAcupoints();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.switchButton != null && !isVisibleToUser) {
            therapyRunning = false;
            switchButton.setBackgroundResource(R.drawable.djm_main_dzzjy_start_bg_nor);
            countdownTimer.stopTherapy();
            for (int i = 0; i < stopFrames.size(); i++) {
                writeBytes(stopFrames.get(i));
            }
        }
    }

    /**
     * Remaining session seconds as held by the timer; the back button leaves directly when this is
     * 0 or below.
     */
    public int getRemainingSeconds() {
        return countdownTimer.getRemaining();
    }

    /**
     * Stores the remaining time in the timer, starts its ticker and shows the value on both time
     * labels.
     */
    public void setRemainingSeconds(int remainingSeconds) {
        LogUtil.infoDetail("test", remainingSeconds + "-------------------time");
        countdownTimer.setRemaining(remainingSeconds);
        countdownTimer.startTicker();
        phyTimeText.setText(TimeTextUtils.formatHms(remainingSeconds));
        remainingTimeView.setText(TimeTextUtils.formatHms(remainingSeconds));
    }

    public boolean isPhyActive() {
        return phyActive;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_dzzjy_work;
    }
}
