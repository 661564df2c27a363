/*
 * Runs a birthday-based electro-acupuncture screen. The birth date from the launching intent
 * yields pillar and five-element texts and a lunar month, and that month picks a preset acupoint
 * plan; a project dialog or an acupoint photo can replace the plan. A static BleClient talks to
 * the device. Its notifications are reassembled into frames for onDataReceived, and commands leave
 * through a single-thread executor. Channels A1–A5 and B1–B5 share index-aligned view lists, the
 * acupoints array, waveForms and recordItems. The start box sends each switched-on channel's wave,
 * strength and start frames and queues its stop frame. Strength and stall changes become time
 * points in an uploaded operation record.
 */
package com.dj.djmshare.ui.dzzjy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dj.djmshare.ui.dzzjy.widget.DzzjyPopup;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;
import com.zhy.android.percent.support.PercentRelativeLayout;

import app.acupoint.AcupointPhoto;
import app.acupoint.AcupointTables;
import app.acupoint.dialog.AcupointHintsDialog;
import app.acupoint.dialog.ProjectSelectDialog;
import app.acupoint.dialog.WaveFormDialog;

import helper.BaziCalculator;
import app.offsets.PacketUtil;
import app.offsets.StemBranchCalendar;
import app.offsets.Updatable;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import command.BleCommands;
import protocol.BleDataListener;
import protocol.CommandUtil;
import protocol.DataFrame;

import therapy.TherapyTimer;

import app.upload.RecordUploader;

import ui.callback.IndexCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 生辰理疗页面
 */
public class DjmDzzjyBirthdayFragment extends BaseDjmFragment implements View.OnClickListener, ProjectSelectDialog.ProjectSelectListener,
        IndexCallback, CompoundButton.OnCheckedChangeListener, WaveFormDialog.OnWaveFormSelectedListener, RenewManager.OnVerifiedListener,
        TimeoutDialog.TimeoutConnectListener, LocationReporter.LocationCallback, BleDataListener, DjmDzzjyMainActivity.ResultListener {

    /**
     * Static, so every instance of this fragment shares it and it outlives any one of them.
     * lazyLoad assigns a new client, and onStop and onDestroy close it through the command
     * executor. Most writes go through sendCommand, but several handlers call writeData on it
     * directly, which skips the executor queue and its 20 ms spacing.
     */
    public static BleClient bleClient;

    //各穴道的电针信息对象
    DjmDzzjyAcupointItem[] acupointItems;
    //各穴道的穴位名称
    List<TextView> acupointNameTexts;
    //各穴道的档位数值
    List<TextView> acupointStallTexts;
    //各穴道的强度数值
    List<TextView> acupointStrengthTexts;
    //穴道切换按钮
    List<ToggleButton> acupointToggles;
    //各穴道的复选框
    List<CheckBox> acupointCheckBoxes;
    //穴位复选框
    List<CheckBox> channelCheckBoxes;
    //各穴道的隐藏布局
    List<View> acupointLayoutsGone;
    //各穴道的波形选择
    List<DjmDzjjyWareForm> waveForms = new ArrayList<DjmDzjjyWareForm>();
    //当前选定穴道
    private int currentChannel = -1;
    //是否开始理疗
    public boolean isRunning = false;
    //穴位内容的图片号
    private int imagePosition = 4;

    //当前穴道理疗方案对象
    DjmDzjjProjectDetail projectDetail = null;

    /**
     * Fields A1–B5 are the ten channel selector boxes, which bindAcupointViews collects into
     * acupointCheckBoxes in index order 0–9. The named fields after them are markers on the body
     * picture, collected into channelCheckBoxes. showAcupointItems and syncCheckBoxState show,
     * label and tick those markers by view id.
     */
    private CheckBox acupointCbA1, acupointCbA2, acupointCbA3, acupointCbA4, acupointCbA5;
    private CheckBox acupointCbB1, acupointCbB2, acupointCbB3, acupointCbB4, acupointCbB5;
    private CheckBox acupointCbYintang, acupointCbTaiyang;
    private CheckBox acupointCbHegu, acupointCbLieque, acupointCbPiyu, acupointCbXinyu, acupointCbGanyu, acupointCbShenmen, acupointCbFengchi;
    private CheckBox acupointCbYongquan, acupointCbTaichong, acupointCbSanyinjiao, acupointCbChengshan, acupointCbWeizhong, acupointCbShenyu;
    private CheckBox acupointCbYaoyangguan, acupointCbTianzong, acupointCbHouxi, acupointCbDazhui, acupointCbJianjingxue, acupointCbTianshu, acupointCbGuanyuan, acupointCbZhongji;
    private CheckBox acupointCbQihai, acupointCbHuaroumen, acupointCbZusanli, acupointCbQuchi, acupointCbShangjuxu, acupointCbXiajuxu, acupointCbGuilai, acupointCbDachangyu;
    private CheckBox acupointCbZhigou, acupointCbTanzhong, acupointCbShenque, acupointCbFujie, acupointCbShuifen, acupointCbZhongwan, acupointCbZigong, acupointCbWuyi;
    private CheckBox acupointCbNeiguan, acupointCbGongsunxue, acupointCbQimen, acupointCbXuehai, acupointCbGuanyuanshu, acupointCbShangshu, acupointCbCishu, acupointCbZhongshu;
    private CheckBox acupointCbXiashu, acupointCbMingmen, acupointCbZhishi, acupointCbQuquan, acupointCbChize, acupointCbChongyang, acupointCbDadu, acupointCbDadun;
    private CheckBox acupointCbDaleng, acupointCbErjian, acupointCbFuliu, acupointCbGuanchong, acupointCbJianshi, acupointCbJiexi, acupointCbJinggu, acupointCbJingqu;
    private CheckBox acupointCbKunlun, acupointCbLaogong, acupointCbLidui, acupointCbLingdao, acupointCbNeiting, acupointCbQiangu, acupointCbQiuxu, acupointCbQuze;
    private CheckBox acupointCbRangu, acupointCbSanjian, acupointCbShangqiu, acupointCbShangyang, acupointCbShaochong, acupointCbShaofu, acupointCbShaohai, acupointCbShaoze;
    private CheckBox acupointCbShugu, acupointCbTaibai, acupointCbTaixi, acupointCbTaiyuan, acupointCbTianjing, acupointCbWangu, acupointCbXiangu, acupointCbXiaohai;
    private CheckBox acupointCbXiaxi, acupointCbHangjian, acupointCbYangchi, acupointCbYangfu, acupointCbYanggu, acupointCbYanglingquan, acupointCbYangxi, acupointCbYemen;
    private CheckBox acupointCbYinbai, acupointCbYingu, acupointCbYinlingquan, acupointCbYuji, acupointCbZhiyin, acupointCbZhongchong, acupointCbZhongfeng, acupointCbZhongzhu;
    private CheckBox acupointCbZulinqi, acupointCbZuqiaoyin, acupointCbZutonggu, acupointCbShenmai, acupointCbWaiguan, acupointCbZhaohai, acupointCbShangliao, acupointCbCiliao;
    private CheckBox acupointCbZhongliao, acupointCbXialiao;
    /**
     * Start/stop switch for a session, with the fragment itself as its change listener. Every
     * setChecked call on it from code, including those in sendChannelSwitch, onIndexChanged and
     * onDisconnect, re-enters onCheckedChanged whenever the state actually changes.
     */
    private CheckBox startCheckBox;
    private TextView strengthValueText;
    private TextView strengthLabel;
    private TextView strengthTitle;
    private TextView stallValueText;
    private TextView projectSelectText;

    private TextView acupointNameA1, acupointNameA2, acupointNameA3, acupointNameA4, acupointNameA5;
    private TextView acupointNameB1, acupointNameB2, acupointNameB3, acupointNameB4, acupointNameB5;

    private TextView acupointStallA1, acupointStallA2, acupointStallA3, acupointStallA4, acupointStallA5;
    private TextView acupointStallB1, acupointStallB2, acupointStallB3, acupointStallB4, acupointStallB5;

    private TextView acupointStrengthA1, acupointStrengthA2, acupointStrengthA3, acupointStrengthA4, acupointStrengthA5;
    private TextView acupointStrengthB1, acupointStrengthB2, acupointStrengthB3, acupointStrengthB4, acupointStrengthB5;

    private ToggleButton acupointToggleA1, acupointToggleA2, acupointToggleA3, acupointToggleA4, acupointToggleA5;
    private ToggleButton acupointToggleB1, acupointToggleB2, acupointToggleB3, acupointToggleB4, acupointToggleB5;

    private View acupointLayoutGoneA1, acupointLayoutGoneA2, acupointLayoutGoneA3, acupointLayoutGoneA4, acupointLayoutGoneA5;
    private View acupointLayoutGoneB1, acupointLayoutGoneB2, acupointLayoutGoneB3, acupointLayoutGoneB4, acupointLayoutGoneB5;

    private TextView waveFormA1, waveFormA2, waveFormA3, waveFormA4, waveFormA5;
    private TextView waveFormB1, waveFormB2, waveFormB3, waveFormB4, waveFormB5;

    private TextView acupointMapText;
    private TextView physioSchemeText;
    private TextView symptomSummaryText;
    /**
     * Session countdown. setRemainingTime writes it, and so does every onIndexChanged call with a
     * non-negative index, through TimeTextUtils.formatHms.
     */
    private TextView countdownText;
    private TextView timeText;
    private TextView timeLabelText;
    private TextView realTimeLabelText;
    private ImageButton workBackButton;
    private ImageView meridianImage;
    private ConstraintLayout workLayout;
    private ImageButton strengthReduceButton;
    private ImageButton strengthAddButton;
    private ImageButton stallReduceButton;
    private ImageButton stallAddButton;
    private LinearLayout physioLayout;
    private LinearLayout selectLayout;
    private ImageButton selectButton;
    private ImageButton resetButton;
    DjmOperationRecord operationRecord;
    private Button startPhyButton;
    /**
     * Created in initViews with this fragment passed in. Its remaining-seconds value drives the
     * countdown, the exit prompt in the back handler and the time frame sent from onPause.
     */
    private TherapyTimer sessionTimer;
    private Button nextHourButton;
    private ImageButton backButton;
    private Calendar calendar = new GregorianCalendar();
    private TextView cityText;
    /**
     * Created as a daemon timer, so it does not keep the process alive. stopTimer cancels and
     * nulls it, and startTimer then builds a plain non-daemon Timer, because a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer = new Timer(true);
    /**
     * Each run posts message 0 to uiHandler, which moves the work from the timer thread to the
     * handler's thread. A TimerTask can be scheduled only once, so stopTimer drops it and
     * startTimer creates a fresh one.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(0);
        }
    };

    //日历显示处理
    Handler uiHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it is bound to the looper of the
        // thread that constructs the fragment. The timer thread only sends what 0, and all the
        // view updates run here.
        @Override
        public void handleMessage(Message msg) {
            // Each message advances the shared StemBranchCalendar by one minute. With the
            // one-second timer period, the displayed pillar time therefore moves one minute per
            // real second.
            if (msg.what == 0) {
                // Every failure is swallowed. That includes the NullPointerException from
                // getActivity() when a tick arrives after the fragment has detached; such a tick
                // changes no text.
                try {
                    StemBranchCalendar cal = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getContext());
                    cal.addMinutes(1);
                    cal.updateDisplay();
                    timeText.setText(cal.getYearSign());
                    realTimeText.setText(cal.getPillarNote());
                } catch (Exception e) {

                }
            }
        }
    };

    //当前理疗项目, -1为未选择
    private int selectedProject = -1;
    //蓝牙是否已连接
    private boolean isBleConnected;
    boolean isScanOvertime = false;

    /**
     * 初始化阶段隐藏穴道
     */
    private void showAcupointItems(DjmDzzjyAcupointItem[] acupointItems) {
        // Stores the given items as the displayed set, which syncCheckBoxState later re-renders,
        // and hides every marker. It then shows only the markers whose image number equals
        // imagePosition. Labels follow the array index, not the item's own position: indices 0–4
        // read A1–A5, and index 5 onward reads B1, B2 and so on. Each item's getId() must name a
        // CheckBox inside rootView, or the cast or the setVisibility call fails.
        this.acupointItems = acupointItems;
        //隐藏全部穴位
        hideAllAcupoints();
        //显示当前穴道

        for (int i = 0; i < acupointItems.length; i++) {
            // applyAcupointState sets imagePosition from the acupoint being switched on, so only
            // markers drawn on the current body picture appear. An array with no matching item
            // leaves every marker hidden.
            if (acupointItems[i].getImgUrlPosition() == imagePosition) {
                ((CheckBox) rootView.findViewById(acupointItems[i].getId())).setVisibility(View.VISIBLE);
                // Example: index 6 gives "B" + (6 - 5 + 1) = B2, and index 2 gives A3.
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
     * 理疗阶段重置穴道参数
     */
    private void resetChannels() {
        //清空波形
        waveForms.clear();
        //重置穴道
        currentChannel = -1;
        // Walks the ten channel rows by index, so acupoints, recordItems and every per-channel
        // view list must hold at least that many entries. initListeners fills recordItems before
        // initProject for this reason. waveForms was cleared above and gains exactly one entry on
        // each pass, so waveForms.get(i) names the entry just added.
        for (int i = 0; i < acupointNameTexts.size(); i++) {
            // A name of -1 marks a channel the plan leaves empty. Its row is blanked, and its
            // toggle, selector box and name click are disabled, so it can be neither switched on
            // nor selected.
            if (acupoints[i].getName() == -1) {
                acupointNameTexts.get(i).setText("");
                acupointToggles.get(i).setChecked(false);
                acupointToggles.get(i).setEnabled(false);
                acupointCheckBoxes.get(i).setEnabled(false);
                acupointNameTexts.get(i).setClickable(false);
            } else {
                //默认选择第一个有穴位的通道
                if (currentChannel == -1) {
                    // The first channel with a real name becomes current, so the strength and
                    // stall buttons have a target as soon as a plan loads. For example, names [-1,
                    // x, y, ...] make channel 1 current.
                    currentChannel = i;
                }
                // channelList stores 1-based channel numbers, kept sorted and free of duplicates;
                // channel index 3 is stored as 4. Entries are only added, so channels from an
                // earlier plan stay listed after a new plan loads. onStop hands the list to
                // recordData.
                if (!channelList.contains(i + 1)) {
                    channelList.add((i + 1));
                    Collections.sort(channelList);
                }

                acupointNameTexts.get(i).setText(getActivity().getResources().getString(acupoints[i].getName()));
                acupointToggles.get(i).setChecked(false);
                acupointToggles.get(i).setEnabled(true);
                acupointCheckBoxes.get(i).setEnabled(true);
                acupointNameTexts.get(i).setClickable(true);
            }
            // The record item for this row receives the channel's name value through setTalrato,
            // -1 included.
            recordItems.get(i).setTalrato(acupoints[i].getName());
            acupointCheckBoxes.get(i).setChecked(false);
            // The model restarts at stall 1 and strength 0. The +/- buttons step from these model
            // values, and updateRecordPoints compares them with the values the record item holds.
            acupoints[i].setStall(1);
            acupoints[i].setStrength(0);
            acupointStallTexts.get(i).setText("1");
            acupointStrengthTexts.get(i).setText("1");
            strengthValueText.setText("1%");
            stallValueText.setText("1");
            strengthLabel.setText(R.string.gear);
            strengthTitle.setText(getActivity().getResources().getString(R.string.strength));
            // Every channel, used or empty, gets a wave form preset to 4. The start handler and
            // onSelected send the stored value plus one, so this default goes out as 5.
            waveForms.add(new DjmDzjjyWareForm(0));
            waveForms.get(i).setWaveForm(4);
        }
    }

    //穴道电针参数
    private DjmDzzjyAcupointItem[] acupointItemsArray;
    /**
     * The plan's per-channel parameters, indexed 0–9 like the view lists. The field points at a
     * shared AcupointTables array, so setStrength and setStall change that array in place for any
     * later use of the same plan.
     */
    private DjmDzjjyAcipoint[] acupoints;

    //界面红色指针旋转
    private void rotateByShichen(String hourLabel) {
        //获取图片的宽高
        meridianImage.setPivotX(meridianImage.getWidth() / 2);
        meridianImage.setPivotY(meridianImage.getHeight() / 2);
        // Each two-hour period turns the pointer 30 degrees on from 子时 at 0, so 午时, the seventh,
        // sits at 6 × 30 = 180. A label outside these twelve keeps the current rotation. The pivot
        // above is the view centre taken from its laid-out size, so a call made before layout
        // pivots at 0,0.
        switch (hourLabel) {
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
            case "亥时":
                meridianImage.setRotation(330);
                break;
        }
    }

    /**
     * Re-renders the markers for the current imagePosition, then ticks or unticks the marker whose
     * view id the channel's acupoint holds. Ids of 0 or below are skipped, which covers plan rows
     * that have no marker. The re-render comes first because applyAcupointState may just have
     * changed imagePosition.
     */
    private void syncCheckBoxState(int acupointId, boolean isChecked) {
        showAcupointItems(acupointItems);
        //同步当前通道对应的穴位勾选
        if (acupoints[acupointId].getId() != 0 && acupoints[acupointId].getId() > -1) {
            if (isChecked) {
                ((CheckBox) rootView.findViewById(acupoints[acupointId].getId())).setChecked(true);
            } else {
                ((CheckBox) rootView.findViewById(acupoints[acupointId].getId())).setChecked(false);
            }
        }
    }

    /**
     * Logs a point for currentChannel, not for the toggle that fired, and only when the model
     * value differs from the value the record item holds. Switching on logs the live value, and
     * switching off logs 0. Example: after resetChannels the model strength is 0 while a fresh
     * record item holds -1, so switching on adds Points(elapsedSeconds, 0) to strengthPoints and
     * to that channel's strength list. currentChannel must not be -1 when this runs.
     */
    private void updateRecordPoints(boolean isChecked) {
        if (isChecked) {
            int recordStrength = recordItems.get(currentChannel).getStrength();
            int recordStall = recordItems.get(currentChannel).getStall();
            if (acupoints[currentChannel].getStrength() != recordStrength) {
                Points pointStrength = new Points(elapsedSeconds, acupoints[currentChannel].getStrength());
                strengthPoints.add(pointStrength);
                recordItems.get(currentChannel).getList_strength().add(new Points(elapsedSeconds, acupoints[currentChannel].getStrength()));
            }
            if (acupoints[currentChannel].getStall() != recordStall) {
                stallPoints.add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
                recordItems.get(currentChannel).getList_stall().add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
            }
        } else {
            int recordStrength = recordItems.get(currentChannel).getStrength();
            int recordStall = recordItems.get(currentChannel).getStall();
            if (acupoints[currentChannel].getStrength() != recordStrength) {
                Points pointStrength = new Points(elapsedSeconds, 0);
                strengthPoints.add(pointStrength);
                recordItems.get(currentChannel).getList_strength().add(new Points(elapsedSeconds, 0));
            }
            if (acupoints[currentChannel].getStall() != recordStall) {
                stallPoints.add(new Points(elapsedSeconds, 0));
                recordItems.get(currentChannel).getList_stall().add(new Points(elapsedSeconds, 0));
            }
        }
    }

    /**
     * Gives every marker the same pixel size. initData calls it with 90 × 90 for both screen
     * sizes.
     */
    private void setPreviewSize(int width, int height) {
        for (int i = 0; i < channelCheckBoxes.size(); i++) {
            // The cast requires each marker's parent to be a PercentRelativeLayout; any other
            // parent type throws ClassCastException here.
            RelativeLayout.LayoutParams pcParams = (PercentRelativeLayout.LayoutParams) channelCheckBoxes.get(i).getLayoutParams();
            pcParams.width = width;
            pcParams.height = height;
            channelCheckBoxes.get(i).setLayoutParams(pcParams);
        }
    }

    /**
     * Holds the popup that showWuxingPopup showed last. The close button reads this field when
     * tapped, so it dismisses whichever popup was stored most recently.
     */
    DzzjyPopup popupWindow;

    /**
     * Inflates a new popup view on each call, fills in the five-element description and shows it
     * full screen at the centre. wuxingDescription stays null when initListeners could not parse
     * the birth date, and the text then shows empty.
     */
    private void showWuxingPopup(String miaoshu) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_wuxing_miaoshu, null);
        TextView tvWuxingMiaoshu = (TextView) popupView.findViewById(R.id.tv_djm_dzzjy_pop_wuxing_miaoshu);
        tvWuxingMiaoshu.setText(miaoshu);

        // 找到关闭按钮并设置点击事件监听器
        ImageButton btnClose = (ImageButton) popupView.findViewById(R.id.djm_fragment_dzzjy_birthday_ib_back);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time instead of capturing a local, so it relies on the
                // assignment on the last line of this method.
                popupWindow.dismiss();
            }
        });

        // 全屏居中显示弹窗
        DzzjyPopup.Builder b = new DzzjyPopup.Builder(getActivity()).contentView(popupView).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow = b.build().showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Restarts the once-per-second calendar tick. Both objects are rebuilt when null, because a
     * cancelled Timer and an already-scheduled TimerTask cannot be scheduled again. It must follow
     * stopTimer or be the first scheduling of the initial task, since Timer rejects a task that is
     * already scheduled.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(0);
                }
            };
        }
        // Delay 0 and period 1000 ms: the first tick fires at once, and then one fires each
        // second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels the calendar tick and nulls both objects so that the next startTimer builds new
     * ones. It is called before the area picker opens, on disconnect, and when the device reports
     * no remaining time.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Performs one write on the executor thread. It sleeps 20 ms first, so queued frames go out at
     * least that far apart, and being synchronized keeps two callers from overlapping. An
     * interrupted sleep is logged and the write still happens. Write errors are logged and
     * dropped, and nothing is sent while bleClient is null.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBleData(byte[] msg) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a session runs, queues the channel's on (1) or off (0) frame and then ends the session
     * if no toggle is left on. Outside a session it sends nothing, because the start handler sends
     * the frames for every toggled channel when a session begins.
     */
    private void sendChannelSwitch(int acupointId, boolean isChecked) {
        //理疗中切换通道开关
        if (isWaveSending) {
            if (isChecked) {
                sendCommand(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(acupointId + 1), 1));
            } else {
                sendCommand(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(acupointId + 1), 0));
            }
            // Scans all ten toggles; any one still on keeps the session going.
            boolean startWavePhy = false;
            for (int i = 0; i < acupointToggles.size(); i++) {
                if (acupointToggles.get(i).isChecked()) {
                    startWavePhy = true;
                    break;
                }
            }
            if (startWavePhy == false) {

                // Unchecking the start box re-enters onCheckedChanged while isWaveSending is still
                // true. The therapy timer is stopped and the flag cleared only after that call
                // returns.
                startCheckBox.setChecked(false);
                sessionTimer.stopTherapy();
                isWaveSending = false;

            }
        }
    }

    /**
     * Applies a channel switch locally. In both branches, while isBleConnected is false, the
     * channel's strength/stall frame is written at once through writeData, bypassing the queue.
     * The switch-on branch also skips that write when bleClient is null, and it then chooses the
     * body picture.
     */
    private void applyAcupointState(int acupointId, boolean isChecked) {
        LogUtil.infoDetail("checkAupointCheckboxState", "通道" + acupointId + "---" + isChecked);
        //穴道选中模式
        if (isChecked) {
            // The frame is addressed by mapIndex of the acupoint's position plus one and carries
            // its current strength and stall. It is the same frame the start handler sends for
            // that channel.
            if (!isBleConnected) {
                if (bleClient != null) {
                    bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[acupointId].getPosition() + 1), acupoints[acupointId].getStrength(), acupoints[acupointId].getStall()));
                }

            }

            // Image numbers 1–6 set both the picture and imagePosition. Any other number leaves
            // both unchanged, so the marker filter in showAcupointItems keeps using the previous
            // picture.
            switch (acupoints[acupointId].getImgUrlPosition()) {
                case 1:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_1);
                    imagePosition = 1;
                    break;
                case 2:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_2);
                    imagePosition = 2;
                    break;
                case 3:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_3);
                    imagePosition = 3;
                    break;
                case 4:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_4);
                    imagePosition = 4;
                    break;
                case 5:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_5);
                    imagePosition = 5;
                    break;
                case 6:
                    acupointImage.setBackgroundResource(R.drawable.djm_dzjjy_phy_pic_6);
                    imagePosition = 6;
                    break;
            }
        } else {
            //离线模式
            if (!isBleConnected) {
                bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[acupointId].getPosition() + 1), acupoints[acupointId].getStrength(), acupoints[acupointId].getStall()));

            }
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps each marker's space in the layout while hiding it.
     */
    private void hideAllAcupoints() {
        for (int i = 0; i < channelCheckBoxes.size(); i++) {
            channelCheckBoxes.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * realTimeText shows the calendar's pillar note, refreshed on each tick, on reset and on next
     * hour. addressText opens the area picker and receives its result.
     */
    private TextView scbzText;
    private TextView realTimeText;
    private TextView addressText;

    /**
     * Called from onStop to close out the logged curves. For each toggle that is on, it appends
     * currentChannel's live strength and stall at elapsedSeconds, both to the flat lists and to
     * that channel's record item. The values always come from currentChannel, so three toggles
     * that are on append three points, all for currentChannel.
     */
    private void saveRecordPoints() {
        for (int i = 0; i < acupointToggles.size(); i++) {
            if (acupointToggles.get(i).isChecked()) {
                Points pointStrength = new Points(elapsedSeconds, acupoints[currentChannel].getStrength());
                strengthPoints.add(pointStrength);
                recordItems.get(currentChannel).getList_strength().add(new Points(elapsedSeconds, acupoints[currentChannel].getStrength()));
                stallPoints.add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
                recordItems.get(currentChannel).getList_stall().add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
            }
        }
    }

    /**
     * A channel counts as on when its toggle is checked; the selector boxes play no part. The
     * start handler refuses to start a session while this returns false.
     */
    private boolean hasCheckedChannel() {
        for (int i = 0; i < acupointToggles.size(); i++) {
            if (acupointToggles.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * initListeners fills these two once from BaziCalculator, and they are not changed afterwards.
     */
    private TextView baziText;
    private TextView wuxingText;

    private ImageView acupointImage;
    private TextView miaoshuText;
    private TextView descriptionText;
    /**
     * Keeps the calculator's description so the popup can show it again later.
     */
    String wuxingDescription;
    /**
     * Lunar month from BaziCalculator. It stays 0 when the birth date does not parse, and
     * initProject then matches no plan.
     */
    int lunarMonth;

    /**
     * True for large and extra-large screens, because the masked size class is compared as at
     * least SCREENLAYOUT_SIZE_LARGE. initData uses the result to pick text and button sizes.
     */
    private boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Updates the main readouts when a selector box turns on, labelling indices 0–4 as A1–A5 and
     * 5–9 as B1–B5; index 7 reads B(7 - 4) = B3. It then unticks the previously current box, so
     * the selectors act as a single choice. It must run before onAcupointChecked updates
     * currentChannel, because it compares against the old value. The untick re-enters
     * onAcupointChecked with false, which hides that row's panel and leaves currentChannel
     * unchanged.
     */
    private void updateChannelLabels(boolean isChecked, int acupointId) {
        if (isChecked) {
            if (acupointId <= 4) {
                strengthTitle.setText(getActivity().getResources().getString(R.string.strength) + "A" + (acupointId + 1));
                strengthLabel.setText(getActivity().getResources().getString(R.string.gear) + "A" + (acupointId + 1));
            }
            if (acupointId > 4) {
                strengthTitle.setText(getActivity().getResources().getString(R.string.strength) + "B" + (acupointId - 4));
                strengthLabel.setText(getActivity().getResources().getString(R.string.gear) + "B" + (acupointId - 4));
            }

            // Shows the newly selected channel's own stall and strength, so the readouts match the
            // values the +/- buttons will step from.
            stallValueText.setText("" + acupoints[acupointId].getStall());
            strengthValueText.setText(acupoints[acupointId].getStrength() + "%");
        }
        if (currentChannel != -1 && currentChannel != acupointId) {
            if (isChecked) {
                acupointCheckBoxes.get(currentChannel).setChecked(false);
            }
        }

    }

    /**
     * 初始化电针穴位视图
     */
    private void bindAcupointViews() {
        // Looks up the ten channel selector boxes, the image markers, and each channel's name,
        // stall, strength, toggle, panel and wave-form views. The order of the add calls defines
        // the channel index used everywhere else: 0–4 are A1–A5 and 5–9 are B1–B5, matching
        // acupoints, waveForms and recordItems.
        acupointCbA1 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a1);
        acupointCbA2 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a2);
        acupointCbA3 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a3);
        acupointCbA4 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a4);
        acupointCbA5 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_a5);

        acupointCbB1 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b1);
        acupointCbB2 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b2);
        acupointCbB3 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b3);
        acupointCbB4 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b4);
        acupointCbB5 = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_cb_b5);

        acupointCheckBoxes = new ArrayList<CheckBox>();
        acupointCheckBoxes.add(acupointCbA1);
        acupointCheckBoxes.add(acupointCbA2);
        acupointCheckBoxes.add(acupointCbA3);
        acupointCheckBoxes.add(acupointCbA4);
        acupointCheckBoxes.add(acupointCbA5);
        acupointCheckBoxes.add(acupointCbB1);
        acupointCheckBoxes.add(acupointCbB2);
        acupointCheckBoxes.add(acupointCbB3);
        acupointCheckBoxes.add(acupointCbB4);
        acupointCheckBoxes.add(acupointCbB5);

        //穴位复选框
        acupointCbYintang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yintang);
        acupointCbTaiyang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taiyang);

        acupointCbHegu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_hegu);
        acupointCbLieque = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_lieque);
        acupointCbPiyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_piyu);
        acupointCbXinyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xinyu);
        acupointCbGanyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_ganyu);
        acupointCbShenmen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenmen);
        acupointCbFengchi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_fengchi);

        acupointCbYongquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yongquan);
        acupointCbTaichong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taichong);
        acupointCbSanyinjiao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao);
        acupointCbChengshan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_chengshan);
        acupointCbWeizhong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_weizhong);
        acupointCbShenyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenyu);

        acupointCbYaoyangguan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yaoyangguan);
        acupointCbTianzong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tianzong);
        acupointCbHouxi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_houxi);
        acupointCbDazhui = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dazhui);
        acupointCbJianjingxue = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue);
        acupointCbTianshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tianshu);
        acupointCbGuanyuan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guanyuan);
        acupointCbZhongji = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongji);

        acupointCbQihai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qihai);
        acupointCbHuaroumen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_huaroumen);
        acupointCbZusanli = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zusanli);
        acupointCbQuchi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_quchi);
        acupointCbShangjuxu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu);
        acupointCbXiajuxu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiajuxu);
        acupointCbGuilai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guilai);
        acupointCbDachangyu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dachangyu);

        acupointCbZhigou = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhigou);
        acupointCbTanzhong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tanzhong);
        acupointCbShenque = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenque);
        acupointCbFujie = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_fujie);
        acupointCbShuifen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shuifen);
        acupointCbZhongwan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongwan);
        acupointCbZigong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zigong);
        acupointCbWuyi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_wuyi);

        acupointCbNeiguan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_neiguan);
        acupointCbGongsunxue = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_gongsunxue);
        acupointCbQimen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qimen);
        acupointCbXuehai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xuehai);
        acupointCbGuanyuanshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guanyuanshu);
        acupointCbShangshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangshu);
        acupointCbCishu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_cishu);
        acupointCbZhongshu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongshu);

        acupointCbXiashu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiashu);
        acupointCbMingmen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_mingmen);
        acupointCbZhishi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhishi);
        acupointCbQuquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_ququan);
        acupointCbChize = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_chize);
        acupointCbChongyang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_chongyang);
        acupointCbDadu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dadu);
        acupointCbDadun = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_dadun);

        acupointCbDaleng = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_daleng);
        acupointCbErjian = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_erjian);
        acupointCbFuliu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_fuliu);
        acupointCbGuanchong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_guanchong);
        acupointCbJianshi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jianshi);
        acupointCbJiexi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jiexi);
        acupointCbJinggu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jinggu);
        acupointCbJingqu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_jingqu);

        acupointCbKunlun = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_kunlun);
        acupointCbLaogong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_laogong);
        acupointCbLidui = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_lidui);
        acupointCbLingdao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_lingdao);
        acupointCbNeiting = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_neiting);
        acupointCbQiangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qiangu);
        acupointCbQiuxu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_qiuxu);
        acupointCbQuze = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_quze);

        acupointCbRangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_rangu);
        acupointCbSanjian = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_sanjian);
        acupointCbShangqiu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangqiu);
        acupointCbShangyang = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangyang);
        acupointCbShaochong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaochong);
        acupointCbShaofu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaofu);
        acupointCbShaohai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaohai);
        acupointCbShaoze = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shaoze);

        acupointCbShugu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shugu);
        acupointCbTaibai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taibai);
        acupointCbTaixi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taixi);
        acupointCbTaiyuan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_taiyuan);
        acupointCbTianjing = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_tianjing);
        acupointCbWangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_wangu);
        acupointCbXiangu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiangu);
        acupointCbXiaohai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiaohai);

        acupointCbXiaxi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xiaxi);
        acupointCbHangjian = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_hangjian);
        acupointCbYangchi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yangchi);
        acupointCbYangfu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yangfu);
        acupointCbYanggu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yanggu);
        acupointCbYanglingquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yanglingquan);
        acupointCbYangxi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yangxi);
        acupointCbYemen = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yemen);

        acupointCbYinbai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yinbai);
        acupointCbYingu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yingu);
        acupointCbYinlingquan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yinlingquan);
        acupointCbYuji = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_yuji);
        acupointCbZhiyin = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhiyin);
        acupointCbZhongchong = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongchong);
        acupointCbZhongfeng = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongfeng);
        acupointCbZhongzhu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongzhu);

        acupointCbZulinqi = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zulinqi);
        acupointCbZuqiaoyin = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zuqiaoyin);
        acupointCbZutonggu = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zutonggu);
        acupointCbShenmai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shenmai);
        acupointCbWaiguan = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_waiguan);
        acupointCbZhaohai = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhaohai);
        acupointCbShangliao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_shangliao);
        acupointCbCiliao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_ciliao);

        acupointCbZhongliao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_zhongliao);
        acupointCbXialiao = (CheckBox) getRootView().findViewById(R.id.djm_dzzjy_phy_acupoint_cb_xialiao);


        // Holds every marker on the picture. Only hideAllAcupoints and setPreviewSize walk this
        // list, so its order carries no channel meaning; markers are shown and ticked by view id
        // instead.
        channelCheckBoxes = new ArrayList<CheckBox>();
        channelCheckBoxes.add(acupointCbYintang);
        channelCheckBoxes.add(acupointCbTaiyang);
        channelCheckBoxes.add(acupointCbHegu);
        channelCheckBoxes.add(acupointCbLieque);

        channelCheckBoxes.add(acupointCbPiyu);
        channelCheckBoxes.add(acupointCbXinyu);
        channelCheckBoxes.add(acupointCbGanyu);
        channelCheckBoxes.add(acupointCbShenmen);
        channelCheckBoxes.add(acupointCbFengchi);
        channelCheckBoxes.add(acupointCbYongquan);
        channelCheckBoxes.add(acupointCbTaichong);
        channelCheckBoxes.add(acupointCbSanyinjiao);


        channelCheckBoxes.add(acupointCbChengshan);
        channelCheckBoxes.add(acupointCbWeizhong);
        channelCheckBoxes.add(acupointCbShenyu);
        channelCheckBoxes.add(acupointCbYaoyangguan);

        channelCheckBoxes.add(acupointCbTianzong);
        channelCheckBoxes.add(acupointCbHouxi);
        channelCheckBoxes.add(acupointCbDazhui);
        channelCheckBoxes.add(acupointCbJianjingxue);

        channelCheckBoxes.add(acupointCbTianshu);
        channelCheckBoxes.add(acupointCbGuanyuan);
        channelCheckBoxes.add(acupointCbZhongji);
        channelCheckBoxes.add(acupointCbQihai);

        channelCheckBoxes.add(acupointCbHuaroumen);
        channelCheckBoxes.add(acupointCbZusanli);
        channelCheckBoxes.add(acupointCbQuchi);
        channelCheckBoxes.add(acupointCbShangjuxu);

        channelCheckBoxes.add(acupointCbXiajuxu);
        channelCheckBoxes.add(acupointCbGuilai);
        channelCheckBoxes.add(acupointCbDachangyu);
        channelCheckBoxes.add(acupointCbZhigou);

        channelCheckBoxes.add(acupointCbTanzhong);
        channelCheckBoxes.add(acupointCbShenque);
        channelCheckBoxes.add(acupointCbFujie);
        channelCheckBoxes.add(acupointCbShuifen);

        channelCheckBoxes.add(acupointCbZhongwan);
        channelCheckBoxes.add(acupointCbZigong);
        channelCheckBoxes.add(acupointCbWuyi);
        channelCheckBoxes.add(acupointCbNeiguan);

        channelCheckBoxes.add(acupointCbGongsunxue);
        channelCheckBoxes.add(acupointCbQimen);
        channelCheckBoxes.add(acupointCbXuehai);
        channelCheckBoxes.add(acupointCbGuanyuanshu);

        channelCheckBoxes.add(acupointCbShangshu);
        channelCheckBoxes.add(acupointCbCishu);
        channelCheckBoxes.add(acupointCbZhongshu);
        channelCheckBoxes.add(acupointCbXiashu);

        channelCheckBoxes.add(acupointCbMingmen);
        channelCheckBoxes.add(acupointCbZhishi);
        channelCheckBoxes.add(acupointCbQuquan);
        channelCheckBoxes.add(acupointCbChize);

        channelCheckBoxes.add(acupointCbChongyang);
        channelCheckBoxes.add(acupointCbDadu);
        channelCheckBoxes.add(acupointCbDadun);
        channelCheckBoxes.add(acupointCbDaleng);

        channelCheckBoxes.add(acupointCbErjian);
        channelCheckBoxes.add(acupointCbFuliu);
        channelCheckBoxes.add(acupointCbGuanchong);
        channelCheckBoxes.add(acupointCbJianshi);

        channelCheckBoxes.add(acupointCbJiexi);
        channelCheckBoxes.add(acupointCbJinggu);
        channelCheckBoxes.add(acupointCbJingqu);
        channelCheckBoxes.add(acupointCbKunlun);

        channelCheckBoxes.add(acupointCbLaogong);
        channelCheckBoxes.add(acupointCbLidui);
        channelCheckBoxes.add(acupointCbLingdao);
        channelCheckBoxes.add(acupointCbNeiting);

        channelCheckBoxes.add(acupointCbQiangu);
        channelCheckBoxes.add(acupointCbQiuxu);
        channelCheckBoxes.add(acupointCbQuze);
        channelCheckBoxes.add(acupointCbRangu);

        channelCheckBoxes.add(acupointCbSanjian);
        channelCheckBoxes.add(acupointCbShangqiu);
        channelCheckBoxes.add(acupointCbShangyang);
        channelCheckBoxes.add(acupointCbShaochong);

        channelCheckBoxes.add(acupointCbShaofu);
        channelCheckBoxes.add(acupointCbShaohai);
        channelCheckBoxes.add(acupointCbShaoze);
        channelCheckBoxes.add(acupointCbShugu);

        channelCheckBoxes.add(acupointCbTaibai);
        channelCheckBoxes.add(acupointCbTaixi);
        channelCheckBoxes.add(acupointCbTaiyuan);
        channelCheckBoxes.add(acupointCbTianjing);

        channelCheckBoxes.add(acupointCbWangu);
        channelCheckBoxes.add(acupointCbXiangu);
        channelCheckBoxes.add(acupointCbXiaohai);
        channelCheckBoxes.add(acupointCbXiaxi);

        channelCheckBoxes.add(acupointCbHangjian);
        channelCheckBoxes.add(acupointCbYangchi);
        channelCheckBoxes.add(acupointCbYangfu);
        channelCheckBoxes.add(acupointCbYanggu);

        channelCheckBoxes.add(acupointCbYanglingquan);
        channelCheckBoxes.add(acupointCbYangxi);
        channelCheckBoxes.add(acupointCbYemen);

        channelCheckBoxes.add(acupointCbYinbai);
        channelCheckBoxes.add(acupointCbYingu);
        channelCheckBoxes.add(acupointCbYinlingquan);
        channelCheckBoxes.add(acupointCbYuji);

        channelCheckBoxes.add(acupointCbZhiyin);
        channelCheckBoxes.add(acupointCbZhongchong);
        channelCheckBoxes.add(acupointCbZhongfeng);
        channelCheckBoxes.add(acupointCbZhongzhu);

        channelCheckBoxes.add(acupointCbZulinqi);
        channelCheckBoxes.add(acupointCbZuqiaoyin);
        channelCheckBoxes.add(acupointCbZutonggu);
        channelCheckBoxes.add(acupointCbShenmai);

        channelCheckBoxes.add(acupointCbWaiguan);
        channelCheckBoxes.add(acupointCbZhaohai);
        channelCheckBoxes.add(acupointCbShangliao);
        channelCheckBoxes.add(acupointCbCiliao);

        channelCheckBoxes.add(acupointCbZhongliao);
        channelCheckBoxes.add(acupointCbXialiao);

        //穴道参数
        acupointNameA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a1);
        acupointNameA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a2);
        acupointNameA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a3);
        acupointNameA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a4);
        acupointNameA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a5);

        acupointNameB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b1);
        acupointNameB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b2);
        acupointNameB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b3);
        acupointNameB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b4);
        acupointNameB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b5);

        acupointNameTexts = new ArrayList<TextView>();
        acupointNameTexts.add(acupointNameA1);
        acupointNameTexts.add(acupointNameA2);
        acupointNameTexts.add(acupointNameA3);
        acupointNameTexts.add(acupointNameA4);
        acupointNameTexts.add(acupointNameA5);

        acupointNameTexts.add(acupointNameB1);
        acupointNameTexts.add(acupointNameB2);
        acupointNameTexts.add(acupointNameB3);
        acupointNameTexts.add(acupointNameB4);
        acupointNameTexts.add(acupointNameB5);

        //穴道参数
        acupointStallA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a1);
        acupointStallA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a2);
        acupointStallA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a3);
        acupointStallA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a4);
        acupointStallA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_a5);

        acupointStallB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b1);
        acupointStallB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b2);
        acupointStallB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b3);
        acupointStallB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b4);
        acupointStallB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_stall_b5);

        acupointStallTexts = new ArrayList<TextView>();
        acupointStallTexts.add(acupointStallA1);
        acupointStallTexts.add(acupointStallA2);
        acupointStallTexts.add(acupointStallA3);
        acupointStallTexts.add(acupointStallA4);
        acupointStallTexts.add(acupointStallA5);

        acupointStallTexts.add(acupointStallB1);
        acupointStallTexts.add(acupointStallB2);
        acupointStallTexts.add(acupointStallB3);
        acupointStallTexts.add(acupointStallB4);
        acupointStallTexts.add(acupointStallB5);

        //穴道参数
        acupointStrengthA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a1);
        acupointStrengthA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a2);
        acupointStrengthA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a3);
        acupointStrengthA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a4);
        acupointStrengthA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_a5);

        acupointStrengthB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b1);
        acupointStrengthB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b2);
        acupointStrengthB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b3);
        acupointStrengthB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b4);
        acupointStrengthB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_strength_b5);

        acupointStrengthTexts = new ArrayList<TextView>();
        acupointStrengthTexts.add(acupointStrengthA1);
        acupointStrengthTexts.add(acupointStrengthA2);
        acupointStrengthTexts.add(acupointStrengthA3);
        acupointStrengthTexts.add(acupointStrengthA4);
        acupointStrengthTexts.add(acupointStrengthA5);

        acupointStrengthTexts.add(acupointStrengthB1);
        acupointStrengthTexts.add(acupointStrengthB2);
        acupointStrengthTexts.add(acupointStrengthB3);
        acupointStrengthTexts.add(acupointStrengthB4);
        acupointStrengthTexts.add(acupointStrengthB5);

        acupointToggleA1 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a1);
        acupointToggleA2 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a2);
        acupointToggleA3 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a3);
        acupointToggleA4 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a4);
        acupointToggleA5 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a5);

        acupointToggleB1 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b1);
        acupointToggleB2 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b2);
        acupointToggleB3 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b3);
        acupointToggleB4 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b4);
        acupointToggleB5 = (ToggleButton) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tb_b5);

        acupointToggles = new ArrayList<ToggleButton>();
        acupointToggles.add(acupointToggleA1);
        acupointToggles.add(acupointToggleA2);
        acupointToggles.add(acupointToggleA3);
        acupointToggles.add(acupointToggleA4);
        acupointToggles.add(acupointToggleA5);

        acupointToggles.add(acupointToggleB1);
        acupointToggles.add(acupointToggleB2);
        acupointToggles.add(acupointToggleB3);
        acupointToggles.add(acupointToggleB4);
        acupointToggles.add(acupointToggleB5);

        //点穴隐藏布局
        acupointLayoutGoneA1 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a1);
        acupointLayoutGoneA2 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a2);
        acupointLayoutGoneA3 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a3);
        acupointLayoutGoneA4 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a4);
        acupointLayoutGoneA5 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_a5);

        acupointLayoutGoneB1 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b1);
        acupointLayoutGoneB2 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b2);
        acupointLayoutGoneB3 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b3);
        acupointLayoutGoneB4 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b4);
        acupointLayoutGoneB5 = getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_layout_gone_b5);

        // In onAcupointChecked, each selector box shows or hides the panel at its own index in
        // this list.
        acupointLayoutsGone = new ArrayList<View>();
        acupointLayoutsGone.add(acupointLayoutGoneA1);
        acupointLayoutsGone.add(acupointLayoutGoneA2);
        acupointLayoutsGone.add(acupointLayoutGoneA3);
        acupointLayoutsGone.add(acupointLayoutGoneA4);
        acupointLayoutsGone.add(acupointLayoutGoneA5);

        acupointLayoutsGone.add(acupointLayoutGoneB1);
        acupointLayoutsGone.add(acupointLayoutGoneB2);
        acupointLayoutsGone.add(acupointLayoutGoneB3);
        acupointLayoutsGone.add(acupointLayoutGoneB4);
        acupointLayoutsGone.add(acupointLayoutGoneB5);

        //波形设置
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
     * Reads the birth date and hour from the launching intent and fills the birthday texts, then
     * builds the record lists and loads the month's plan. It uses the views found in initData. The
     * order of the last calls matters: initRecordItems must fill recordItems before initProject,
     * because resetChannels reads recordItems.get(i) for each channel.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        String dateStr = getActivity().getIntent().getStringExtra("date");
        String dateStr_cal = getActivity().getIntent().getStringExtra("date_cal");
        String timeStr = getActivity().getIntent().getStringExtra("time");
        // The hour index defaults to 1 when the extra is absent and is passed unchanged to
        // BaziCalculator.getTimeText.
        int timeStr_cal = getActivity().getIntent().getIntExtra("time_cal", 1);
        // date_cal must follow yyyy-MM-dd. The date and time extras are used only in the
        // description text and the toast.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // A string that does not fit the pattern throws ParseException, which is caught below.
            // The birthday texts then stay unset and lunarMonth stays 0, so initProject loads no
            // plan.
            Date date = sdf.parse(dateStr_cal);
            cal.setTime(date);
            BaziCalculator baziCalculator = new BaziCalculator(cal, getActivity());
            // getTimeText and getWuxingText are read before calculate() runs. The pillar, stem,
            // month, description and lunar month are read after it.
            baziText.setText(baziCalculator.getTimeText(timeStr_cal));
            wuxingText.setText(baziCalculator.getWuxingText());
            baziCalculator.calculate();
            scbzText.setText(baziCalculator.getScbzText());
            descriptionText.setText("你的生辰为公元" + dateStr + "，年干支为" + baziCalculator.getYearPillar() + ",本命元" +
                    "神为" + baziCalculator.getDayStem() + "，出生于" + baziCalculator.getBirthMonth() + "月。");
            wuxingDescription = baziCalculator.getDescription();
            miaoshuText.setText(baziCalculator.getDescription());
            lunarMonth = baziCalculator.getLunarMonth();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shows the raw date and time extras as a toast each time this method runs.
        ToastUtils.showToast(getActivity(), dateStr + "------------------" + timeStr);
        // The flat strength and stall point lists are created here, so every path that appends
        // points relies on initListeners having run first.
        stallPoints = new ArrayList<Points>();
        strengthPoints = new ArrayList<Points>();
        initRecordItems();
        initProject();
        initLocation();
    }

    /**
     * Seeds the shared StemBranchCalendar with a fixed place text and the longitude 116.46, then
     * shows the year sign. It does nothing while the fragment is detached.
     */
    private void initLocation() {
        if (getActivity() != null) {
            StemBranchCalendar cal = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getContext());
            cal.setExtraText("北京");
            cal.saveLongitude(116.46);
            cal.updateDisplay();
            timeText.setText(cal.getYearSign());
        }
    }

    private void initProject() {
        // -3 marks the birthday plan. Only lunar months 1–5 load a plan; for other months
        // acupoints keeps its earlier value, and resetChannels runs only when it is set.
        selectedProject = -3;
        // Lunar months 1–5 load the menstruation tables numbered one higher; month 3, for example,
        // loads menstruationDetail4, menstruationAcupoints4 and menstruationItems4. Every birthday
        // plan records project 17.
        switch (this.lunarMonth) {
            case 1:
                projectDetail = AcupointTables.menstruationDetail2;
                acupoints = AcupointTables.menstruationAcupoints2;
                projectSelectText.setText(getActivity().getResources().getString(R.string.scbz));
                // applyAcupointState runs before showAcupointItems so that imagePosition comes
                // from the plan's first acupoint before the markers are filtered by it.
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.menstruationItems2);
                acupointItemsArray = AcupointTables.menstruationItems2;
                recordData.setProject(17);
                break;

            case 2:
                projectDetail = AcupointTables.menstruationDetail3;
                acupoints = AcupointTables.menstruationAcupoints3;
                projectSelectText.setText(getActivity().getResources().getString(R.string.scbz));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.menstruationItems3);
                acupointItemsArray = AcupointTables.menstruationItems3;
                recordData.setProject(17);
                break;

            case 3:
                projectDetail = AcupointTables.menstruationDetail4;
                acupoints = AcupointTables.menstruationAcupoints4;
                projectSelectText.setText(getActivity().getResources().getString(R.string.scbz));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.menstruationItems4);
                acupointItemsArray = AcupointTables.menstruationItems4;
                recordData.setProject(17);
                break;

            case 4:
                projectDetail = AcupointTables.menstruationDetail5;
                acupoints = AcupointTables.menstruationAcupoints5;
                projectSelectText.setText(getActivity().getResources().getString(R.string.scbz));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.menstruationItems5);
                acupointItemsArray = AcupointTables.menstruationItems5;
                recordData.setProject(17);
                break;

            case 5:
                projectDetail = AcupointTables.menstruationDetail6;
                acupoints = AcupointTables.menstruationAcupoints6;
                projectSelectText.setText(getActivity().getResources().getString(R.string.scbz));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.menstruationItems6);
                acupointItemsArray = AcupointTables.menstruationItems6;
                recordData.setProject(17);
                break;
        }
        // Runs after every case that has tables, so the channels reflect the tables just chosen.
        if (acupoints != null) {
            resetChannels();
        }
    }

    /**
     * Restarts scanning on the shared client; it does nothing while bleClient is null.
     */
    public void startBleScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }


    /**
     * Wires click and check listeners onto the views found in initData and creates the therapy
     * timer. The fragment also registers itself through the static setters of RenewManager,
     * TimeoutDialog and DjmDzzjyMainActivity, so those classes can reach it through the listener
     * interfaces it implements.
     */
    @Override
    public void initViews() {
        super.initViews();
        startPhyButton.setOnClickListener(this);
        // The timer receives this fragment, which implements IndexCallback; onIndexChanged is the
        // fragment's method for that interface.
        sessionTimer = new TherapyTimer(this);
        backButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        nextHourButton.setOnClickListener(this);
        strengthReduceButton.setOnClickListener(this);
        strengthAddButton.setOnClickListener(this);
        stallReduceButton.setOnClickListener(this);
        stallAddButton.setOnClickListener(this);
        workBackButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        startCheckBox.setOnCheckedChangeListener(this);
        physioSchemeText.setOnClickListener(this);
        acupointMapText.setOnClickListener(this);
        symptomSummaryText.setOnClickListener(this);
        RenewManager.getInstance().setListener(this);
        TimeoutDialog.setOnConnectListener(this);
        DjmDzzjyMainActivity.setResultListener(this);
        acupointNameA1.setOnClickListener(this);
        acupointNameA2.setOnClickListener(this);
        acupointNameA3.setOnClickListener(this);
        acupointNameA4.setOnClickListener(this);
        acupointNameA5.setOnClickListener(this);
        acupointNameB1.setOnClickListener(this);
        acupointNameB2.setOnClickListener(this);
        acupointNameB3.setOnClickListener(this);
        acupointNameB4.setOnClickListener(this);
        acupointNameB5.setOnClickListener(this);
        //选择波形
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
        miaoshuText.setOnClickListener(this);

        // A single listener instance serves all ten selector boxes and all ten toggles, and
        // onAcupointChecked tells them apart by view id. The list only ever holds that one entry.
        List<CompoundButton.OnCheckedChangeListener> listeners = new ArrayList<>();
        listeners.add(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAcupointChecked(buttonView, isChecked);
            }
        });

        acupointCbA1.setOnCheckedChangeListener(listeners.get(0));
        acupointCbA2.setOnCheckedChangeListener(listeners.get(0));
        acupointCbA3.setOnCheckedChangeListener(listeners.get(0));
        acupointCbA4.setOnCheckedChangeListener(listeners.get(0));
        acupointCbA5.setOnCheckedChangeListener(listeners.get(0));
        acupointCbB1.setOnCheckedChangeListener(listeners.get(0));
        acupointCbB2.setOnCheckedChangeListener(listeners.get(0));
        acupointCbB3.setOnCheckedChangeListener(listeners.get(0));
        acupointCbB4.setOnCheckedChangeListener(listeners.get(0));
        acupointCbB5.setOnCheckedChangeListener(listeners.get(0));

        acupointToggleA1.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleA2.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleA3.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleA4.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleA5.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleB1.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleB2.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleB3.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleB4.setOnCheckedChangeListener(listeners.get(0));
        acupointToggleB5.setOnCheckedChangeListener(listeners.get(0));
    }


    /**
     * Finds every view. bindAcupointViews runs first so that the per-channel lists exist before
     * anything else uses them.
     */
    @Override
    public void initData() {
        super.initData();
        bindAcupointViews();
        workBackButton = (ImageButton) getRootView().findViewById(R.id.djm_main_dzzjy_work_ib_back);
        //经络图像
        meridianImage = (ImageView) getRootView().findViewById(R.id.djm_main_dzzjy_meridian_pre);
        startCheckBox = (CheckBox) getRootView().findViewById(R.id.djm_dzjjy_phy_cb_start);
        timeText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_time);
        realTimeText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_real_time);
        addressText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_address);
        cityText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_city);
        //下一时
        nextHourButton = (Button) getRootView().findViewById(R.id.djm_main_dzjjy_work_btn_next_hour);
        //回退键
        backButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_back);

        workLayout = (ConstraintLayout) getRootView().findViewById(R.id.djm_main_dzzjy_work_layout);
        //理疗模式下显示
        acupointImage = (ImageView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_iv_acupoint);
        strengthTitle = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_label_strength);
        strengthLabel = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_label_stall);
        //强度减
        strengthReduceButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_strength_reduce);
        //强度加
        strengthAddButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_strength_add);
        //强度
        strengthValueText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_strength);
        stallReduceButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_stall_reduce);
        stallAddButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_stall_add);
        stallValueText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_stall);

        //理疗布局
        physioLayout = (LinearLayout) getRootView().findViewById(R.id.djm_main_dzzjy_work_phy_layout);
        selectLayout = (LinearLayout) getRootView().findViewById(R.id.djm_dzjjy_phy_layout_select);
        selectButton = (ImageButton) getRootView().findViewById(R.id.djm_dzjjy_phy_ib_select);
        projectSelectText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_project_select);
        resetButton = (ImageButton) getRootView().findViewById(R.id.ib_djm_fragment_dzzjy_work_reset);
        physioSchemeText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_phy_scheme);
        acupointMapText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_acupoint_map);
        symptomSummaryText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_btn_summary_of_symptoms);

        //时间
        countdownText = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_tv_time);

        // These ids are the same ones bindAcupointViews used, so the fields and acupointNameTexts
        // end up referring to the same view objects.
        acupointNameA1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a1);
        acupointNameA2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a2);
        acupointNameA3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a3);
        acupointNameA4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a4);
        acupointNameA5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a5);

        acupointNameB1 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b1);
        acupointNameB2 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b2);
        acupointNameB3 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b3);
        acupointNameB4 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b4);
        acupointNameB5 = (TextView) getRootView().findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_b5);
        timeLabelText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_time_text);
        realTimeLabelText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_real_time_text);
        startPhyButton = (Button) getRootView().findViewById(R.id.djm_main_dzjjy_work_btn_startPhy);
        miaoshuText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_miaoshu_text);
        baziText = (TextView) getRootView().findViewById(R.id.djm_fragment_dzzjy_birthday_tv_bazi);
        wuxingText = (TextView) getRootView().findViewById(R.id.djm_fragment_dzzjy_birthday_tv_wuxing_text);
        scbzText = (TextView) getRootView().findViewById(R.id.djm_main_dzzjy_work_tv_scbz_text);
        descriptionText = (TextView) getRootView().findViewById(R.id.tv_djm_fragment_dzzjy_birthday_miaoshu);
        //适配大屏
        if (isLargeScreen(getActivity())) {
            timeLabelText.setTextSize(20);
            realTimeLabelText.setTextSize(20);
            timeText.setTextSize(20);
            realTimeText.setTextSize(20);
            addressText.setTextSize(20);
            cityText.setTextSize(20);

            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) strengthReduceButton.getLayoutParams();
            p1.width = 280;
            p1.height = 280;
            strengthReduceButton.setLayoutParams(p1);
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) strengthAddButton.getLayoutParams();
            p2.width = 280;
            p2.height = 280;
            strengthAddButton.setLayoutParams(p2);

            RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) stallReduceButton.getLayoutParams();
            p3.width = 280;
            p3.height = 280;
            stallReduceButton.setLayoutParams(p3);
            RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) stallAddButton.getLayoutParams();
            p4.width = 280;
            p4.height = 280;
            stallAddButton.setLayoutParams(p4);
            LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) startCheckBox.getLayoutParams();
            p5.width = 300;
            p5.height = 300;
            startCheckBox.setLayoutParams(p5);

            setPreviewSize(90, 90);
        } else {
            timeLabelText.setTextSize(14);
            realTimeLabelText.setTextSize(14);
            timeText.setTextSize(14);
            realTimeText.setTextSize(14);
            addressText.setTextSize(14);
            cityText.setTextSize(14);

            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) strengthReduceButton.getLayoutParams();
            p1.width = 200;
            p1.height = 200;
            strengthReduceButton.setLayoutParams(p1);
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) strengthAddButton.getLayoutParams();
            p2.width = 200;
            p2.height = 200;
            strengthAddButton.setLayoutParams(p2);

            RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) stallReduceButton.getLayoutParams();
            p3.width = 200;
            p3.height = 200;
            stallReduceButton.setLayoutParams(p3);
            RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) stallAddButton.getLayoutParams();
            p4.width = 200;
            p4.height = 200;
            stallAddButton.setLayoutParams(p4);
            LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) startCheckBox.getLayoutParams();
            p5.width = 200;
            p5.height = 200;
            startCheckBox.setLayoutParams(p5);

            setPreviewSize(90, 90);
        }
    }

    /**
     * Runs the first-show setup. It sets the location callback, underlines the time and address
     * texts, spins the project button, and assigns a new BleClient to the static field with its
     * callbacks before starting a scan.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void lazyLoad() {
        LogUtil.info("lazylo----------------------------------------");
        LocationReporter.setCallback(this);
        timeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        addressText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //旋转按钮

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.djm_dzjjy_phy_btn_select_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        // The rotation keeps running until onProjectSelected clears it.
        selectButton.startAnimation(anim);
        //电针强度默认
        strengthValueText.setText("1%");
        stallValueText.setText("1");

        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The device name comes from the saved device_code preference, and "P6" is set as the
        // second name.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("P6");
        bleClient.initUUID();
        //发现设备
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            // On connection the timeout dialog closes and the device address is saved as
            // device_id, with colons removed and letters uppercased. Open about, settings and
            // Bluetooth screens are notified through their handlers, location reporting starts and
            // isBleConnected becomes true. The version request is queued through sendCommand, and
            // the employee/device check runs with its exceptions logged.
            @Override
            public void onConnected() {
                //关闭dialog
                TimeoutDialog.dismissTimeoutDialog();

                //成功连接
                PrefsHelper.putString("device_id",
                        bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                LogUtil.infoDetail("test",
                        "DEVICE_ID------------------" + PrefsHelper.getString2("device_id"));
                //关于页面更新
                if (DjmAboutActivity.instance != null) {

                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                LocationReporter.startLocation(getActivity());

                //弹框提示连接成功

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                //显示连接成功图标
                isBleConnected = true;
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                //蓝牙初始化
                sendCommand(BleCommands.READ_VERSION);
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On disconnect the saved device id, shop name and software version are cleared, and
            // the timeout dialog is shown when the fragment is attached. The start box is
            // unchecked, which re-enters onCheckedChanged with false, and the calendar tick stops.
            @Override
            public void onDisconnect() {
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("device_shop_name", "");
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }

                //清除蓝牙软件版本
                PrefsHelper.putString("software_version", "");
                //关于页面更新
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                //设置页面更新
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                //还原理疗状态
                startCheckBox.setChecked(false);

                //弹框提示连接断开
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnected));
                //关闭理疗开始按钮
                if (startCheckBox.isChecked()) {
                    startCheckBox.setChecked(false);
                }
                stopTimer();
                //显示未连接图标
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }

            }

            @Override
            public void onResponse(byte[] value) {
                // Turns each notification into a hex string with spaces removed, then splits it
                // with app.util.PacketUtil.splitOnHeader. The code puts 55AA back in front of
                // every piece it parses.
                String str = HexUtils.bytesToHex(value);
                str = str.trim();
                LogUtil.infoDetail("test", "  收到蓝牙消息  " + str);
                str = str.replace(" ", "");
                //拼接数据解析
                final String finalBack = "55AA";
                String[] receiverValueFirst = app.util.PacketUtil.splitOnHeader(str);
                if (receiverValueFirst.length > 0) {
                    String firstStr = receiverValueFirst[0];
                    if (!TextUtils.isEmpty(firstStr)) {
                        // The first piece completes the frame begun in the previous notification.
                        // pendingData, the last piece kept from that notification, is joined to it
                        // behind 55AA and the result is split again. With two resulting pieces the
                        // second is parsed, with three the third; any other count parses nothing.
                        String firstReceiverStrData = finalBack + pendingData + firstStr;
                        String[] splitReceiverFirst = app.util.PacketUtil.splitOnHeader(firstReceiverStrData);
                        if (splitReceiverFirst.length == 2) {
                            DataFrame.parse(finalBack + splitReceiverFirst[1], DjmDzzjyBirthdayFragment.this);
                        } else if (splitReceiverFirst.length == 3) {
                            DataFrame.parse(finalBack + splitReceiverFirst[2], DjmDzzjyBirthdayFragment.this);
                        }
                    }
                    // Pieces from index 1 onward are each parsed as frames of their own.
                    for (int j = 1; j < receiverValueFirst.length; j++) {
                        DataFrame.parse(finalBack + receiverValueFirst[j], DjmDzzjyBirthdayFragment.this);
                    }
                    // The last piece is kept in pendingData so the next notification can be joined
                    // onto it.
                    pendingData = receiverValueFirst[receiverValueFirst.length - 1];
                }
                // A packet that ends with a bare header holds nothing of the next frame yet.
                if (str.endsWith(finalBack)) {
                    pendingData = "";
                }
            }

            // On a scan timeout, isScanOvertime is set and the timeout dialog is shown when the
            // fragment is attached.
            @Override
            public void onScanOvertime() {
                //超时提示
                LogUtil.infoDetail("TAG", "---连接超时");
                isScanOvertime = true;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });
        // Scanning starts only after the listener is set, so all the callbacks above are in place
        // before any result arrives.
        bleClient.startScan();


        //设置穴位下划线

        for (int i = 0; i < acupointNameTexts.size(); i++) {
            // Every channel name view is underlined; tapping one opens the hints dialog for its
            // channel.
            acupointNameTexts.get(i).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

    }

    /**
     * After verification the session length is fixed at 1800 seconds, that is 30 minutes, saved to
     * preferences and read back before setRemainingTime starts the ticker. record_isupload becomes
     * "false", so the next start uploads a new operation record, and the physio layout is shown.
     */
    @Override
    protected void onVerified(int project) {
        super.onVerified(project);
        //刚进来设置剩余时间30分钟
        PrefsHelper.putString("remaining_time", "1800");
        int res = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
        setRemainingTime(res);
        //记录
        PrefsHelper.putString("record_isupload", "false");
        isRunning = true;
        workLayout.setVisibility(View.GONE);
        physioLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Flat series of every logged strength or stall change, each point being (elapsedSeconds,
     * value). The per-channel series live in recordItems.
     */
    private List<Points> stallPoints;
    private List<Points> strengthPoints;


    /**
     * Counter raised once per onIndexChanged call with a non-negative index. It is the time stamp
     * of every logged point and the time written into the record.
     */
    private int elapsedSeconds;

    @Override
    public void onIndexChanged(int index) {
        // A non-negative index is the remaining value shown on the countdown. A negative index
        // only syncs the existing operation record with the current elapsedSeconds.
        if (index >= 0) {
            elapsedSeconds++;
            // The UI work is posted with runOnUiThread, and elapsedSeconds is raised first, on the
            // calling thread.
            getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only index 0 reaches this branch, since negative
                                                // values take the outer else. The session then ends:
                                                // the start box is unchecked, sending stops, the
                                                // therapy timer stops and the saved stop frames are
                                                // sent.
                                                if (index <= 0) {
                                                    ToastUtils.showToast(getActivity(), getString(R.string.finish_tip));
                                                    startCheckBox.setChecked(false);
                                                    isWaveSending = false;
                                                    sessionTimer.stopTherapy();
                                                    // These are the stop frames the start handler saved,
                                                    // one for each channel that was on.
                                                    for (int i = 0; i < pendingCommands.size(); i++) {
                                                        sendCommand(pendingCommands.get(i));
                                                    }
                                                }
                                                countdownText.setText(TimeTextUtils.formatHms(index));
                                            }
                                        }
            );
        } else {
            // The record exists only after a start has created it; before that, a negative index
            // does nothing.
            if (operationRecord != null) {
                operationRecord.setTime(String.valueOf(elapsedSeconds));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }


        }

    }


    /**
     * Handles parsed frames by address. "80" carries remaining time, which the therapy timer
     * adopts, and a value of 0 or less also stops the calendar tick. "18" carries a version in
     * tenths, so content 15 is saved as "1.5" and the about screen is told to refresh. A parse
     * error in the version branch is logged, and the saved value stays unchanged.
     */
    @Override
    public void onDataReceived(DataFrame f) {
        if (f != null) {
            String a = f.getAddress();
            String d = f.getContent();
            LogUtil.infoDetail("test", "dataAddress--------------" + a + "---------dataContent------------" + d);
            if (a.equals("80")) {
                sessionTimer.setRemaining(Integer.parseInt(d));
                if (Integer.parseInt(d) <= 0) {
                    stopTimer();
                }
            } else if (a.equals("18")) {
                try {
                    PrefsHelper.putString("software_version", String.valueOf(Integer.parseInt(d) / 10.0));
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Tail of the previous notification, joined onto the first piece of the next one in
     * onResponse. It is emptied when a notification ends exactly with 55AA.
     */
    String pendingData = "";
    /**
     * True from a successful start until the session is stopped, ends, or loses its last toggle.
     * While it is true, toggle, wave, strength and stall changes are sent to the device at once.
     */
    boolean isWaveSending = false;
    /**
     * Stop frames saved at start, one per channel that was on, and replayed when the session stops
     * or ends. The list is cleared at each start.
     */
    ArrayList<byte[]> pendingCommands = new ArrayList<byte[]>();
    /**
     * One background thread, so frames passed to sendCommand leave in the order they were queued.
     * onDestroy queues the client close behind them and then shuts the executor down; shutdown
     * still lets queued tasks run.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Stores the chosen wave form for the channel. During a session it also writes the wave frame
     * at once with the value plus one, so choice 2 is sent as 3; this write goes straight to
     * bleClient instead of through the queue.
     */
    @Override
    public void onSelected(int accipointId, int waveValue) {
        LogUtil.infoDetail("保存波形设置", "第" + accipointId + "个通道,选择第" + waveValue + "个波形");
        //波形
        waveForms.get(accipointId).setWaveForm(waveValue);
        if (isWaveSending) {
            // The wave frame addresses the channel by its index, mapIndex(accipointId + 1),
            // whereas the strength frame uses the acupoint's position.
            bleClient.writeData(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(accipointId + 1), waveValue + 1));
        }
    }

    /**
     * Loads a one-acupoint plan for a chosen acupoint photo: the placeholder tables are filled
     * from the photo, selectedProject becomes -2 and the record project becomes 16. Only row 0 is
     * set here. The other placeholder rows keep whatever they already hold, and resetChannels
     * blanks any row whose name is -1.
     */
    @Override
    public void onResult(AcupointPhoto acupointPhoto) {
        workLayout.setVisibility(View.GONE);
        physioLayout.setVisibility(View.VISIBLE);
        recordData.setProject(16);
        selectedProject = -2;
        ArrayList<AcupointPhoto> acupointPhotos = new ArrayList<>();
        acupointPhotos.add(acupointPhoto);
        // The placeholder detail's photo list holds just this photo, and its alveolus, principle
        // and symptom fields are set to -1.
        AcupointTables.placeholderDetail.setAcupoint_photo_list(acupointPhotos);
        AcupointTables.placeholderDetail.setPhoto_index(acupointPhoto.getImg_index());
        AcupointTables.placeholderDetail.setAlveolus(-1);
        AcupointTables.placeholderDetail.setTherapeutic_principle(-1);
        AcupointTables.placeholderDetail.setSummary_of_symptoms(-1);
        projectDetail = AcupointTables.placeholderDetail;
        acupoints = AcupointTables.placeholderAcupoints;
        acupoints[0].setId(acupointPhoto.getId());
        acupoints[0].setImgUrlPosition(acupointPhoto.getImg_index());
        acupoints[0].setName(acupointPhoto.getAcupoint_name());
        acupoints[0].setPosition(0);
        projectSelectText.setText(getActivity().getResources().getString(R.string.zwlz));
        // applyAcupointState runs before the markers are filtered, so imagePosition follows the
        // photo's image index.
        applyAcupointState(0, true);

        AcupointTables.placeholderItems[0].setPosition(0);
        AcupointTables.placeholderItems[0].setImgUrlPosition(acupointPhoto.getImg_index());
        AcupointTables.placeholderItems[0].setId(acupointPhoto.getId());
        showAcupointItems(AcupointTables.placeholderItems);
        acupointItemsArray = AcupointTables.placeholderItems;
        resetChannels();


    }


    /**
     * Request code 1 is the area picker opened from the address text. The chosen area is shown,
     * and the calendar tick, which was stopped when the picker opened, restarts. Without result
     * data the tick stays stopped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            String result = data.getStringExtra("area");
            addressText.setText(result);
            startTimer();
        }
    }


    /**
     * 开始或停止理疗
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Starting needs, in this order: Bluetooth enabled, the client connected, the therapy
        // timer ready, a project chosen and at least one toggle on. Each failed check unchecks the
        // box, which runs this method again with false. setChecked on a box that is already
        // unchecked fires nothing, so that second pass is the last.
        if (bleClient.isEnable()) {

            if (bleClient.isConnected()) {
                if (sessionTimer.isReady()) {
                    if (selectedProject != -1) {
                        if (hasCheckedChannel()) {
                            //穴道选中模式
                            if (isChecked) {
                                // Start: for each toggle that is on, sends the wave frame (stored
                                // value plus one), then the strength/stall frame addressed by the
                                // acupoint's position, then the start frame (1), and saves the
                                // matching stop frame (0). Everything goes through sendCommand, so
                                // the frames leave in this order, 20 ms apart.
                                isWaveSending = true;
                                pendingCommands.clear();

                                for (int i = 0; i < acupointToggles.size(); i++) {
                                    if (acupointToggles.get(i).isChecked()) {
                                        //波形发送
                                        sendCommand(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(i + 1), waveForms.get(i).getWaveForm() + 1));
                                        LogUtil.infoDetail("test", "发送波形---" + PacketUtil.bytesToHex(PacketUtil.buildFrameWith43(PacketUtil.mapIndex(i + 1), waveForms.get(i).getWaveForm() + 1)));
                                        LogUtil.infoDetail("test", "强度档位通道---" + PacketUtil.bytesToHex(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[i].getPosition() + 1), acupoints[i].getStrength(), acupoints[i].getStall())));
                                        LogUtil.infoDetail("test", "开始或者停止通道---" + PacketUtil.bytesToHex(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(i + 1), 1)));
                                        LogUtil.infoDetail("test", "----pos--" + acupoints[i].getPosition() + "----" + acupoints[i].getStrength() + "---" + acupoints[i].getStall());

                                        //强度档位发送
                                        sendCommand(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[i].getPosition() + 1), acupoints[i].getStrength(), acupoints[i].getStall()));
                                        //开始对应穴位理疗
                                        sendCommand(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(i + 1), 1));
                                        //将对应穴位理疗暂停先加入待执行队列,在停止时执行
                                        pendingCommands.add(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(i + 1), 0));
                                    }
                                }

                                // The therapy timer starts once all frames are queued. This
                                // fragment sets record_isupload to "false" in onVerified and to
                                // "true" right after uploading, so it creates at most one
                                // operation record per verification. Later starts keep that record
                                // object, which later syncs update.
                                sessionTimer.startTherapy();
                                //记录
                                if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                                    String opName = PrefsHelper.getString2("djm_emp_name");
                                    String opId = PrefsHelper.getString2("djm_uniquenumber");
                                    // A missing operator name or id is sent as "0".
                                    if (TextUtils.isEmpty(opName)) {
                                        opName = "0";
                                    }
                                    if (TextUtils.isEmpty(opId)) {
                                        opId = "0";
                                    }
                                    //向上同步
                                    operationRecord = new DjmOperationRecord();
                                    operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                                    operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                                    operationRecord.setOptionname(opName);
                                    operationRecord.setOpid(opId);
                                    operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                                    operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                                    operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                                    operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                                    operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                                    // The payload is recordData as JSON at this moment. onStop
                                    // fills recordData with the logged points, and onDestroy
                                    // serializes it again.
                                    String dataString = new Gson().toJson(recordData);
                                    operationRecord.setRecord(dataString);
                                    operationRecord.setTime(String.valueOf(elapsedSeconds));
                                    RecordUploader.uploadNewRecord(getContext(), operationRecord);
                                    //记录已同步,取消同步
                                    PrefsHelper.putString("record_isupload", "true");
                                }
                            } else {
                                // Stop: clears sending first, stops the therapy timer and sends
                                // each saved stop frame. pendingCommands is kept until the next
                                // start clears it.
                                isWaveSending = false;
                                //写穴道停止数据
                                sessionTimer.stopTherapy();
                                for (int j = 0; j < pendingCommands.size(); j++) {
                                    sendCommand(pendingCommands.get(j));
                                }
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), "你还没有开启通道");
                            buttonView.setChecked(false);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "请选择理疗项目!");
                        buttonView.setChecked(false);

                    }
                } else {
                    // A therapy timer that is not ready hands control over to initLibrary.
                    buttonView.setChecked(false);
                    initLibrary(getActivity());
                }

            } else {
                if (getActivity() != null) {
                    // When not connected, a scan already in progress gets a toast, and otherwise
                    // the timeout dialog appears; either way a new scan is requested.
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
                bleClient.startScan();
                buttonView.setChecked(false);
            }
        } else {
            // With Bluetooth disabled, a scan is requested and the box is reset.
            bleClient.startScan();
            buttonView.setChecked(false);
        }

    }


    /**
     * 点按穴道通道响应
     */
    @Override
    public void onClick(View v) {
        // The name views A1–B5 open the hints dialog in mode 1 at their channel index 0–9, but
        // only once a plan and its item array are loaded. The wave-form views open the wave dialog
        // for indices 0–9 with the stored form, which needs waveForms filled by resetChannels.
        switch (v.getId()) {
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a1:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 0);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a2:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 1);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a3:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 2);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a4:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 3);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_a5:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 4);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b1:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 5);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b2:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 6);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b3:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 7);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b4:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 8);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_name_b5:
                //弹出穴位按摩提示框
                if (projectDetail != null && acupointItemsArray != null) {
                    AcupointHintsDialog.showAcupointHints(getActivity(), 1, this.selectedProject, projectDetail, this.acupointItemsArray, 9);
                }
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a1:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 0, waveForms.get(0).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a2:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 1, waveForms.get(1).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a3:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 2, waveForms.get(2).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a4:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 3, waveForms.get(3).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_a5:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 4, waveForms.get(4).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b1:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 5, waveForms.get(5).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b2:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 6, waveForms.get(6).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b3:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 7, waveForms.get(7).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b4:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 8, waveForms.get(8).getWaveForm());
                break;
            case R.id.djm_dzjjy_phy_acupoint_tv_wave_form_b5:
                WaveFormDialog.showWaveFormDialog(getActivity(), this, 9, waveForms.get(9).getWaveForm());
                break;
            // Shows the physio controls directly; onVerified and onResult perform the same switch.
            case R.id.djm_main_dzjjy_work_btn_startPhy:
                workLayout.setVisibility(View.GONE);
                physioLayout.setVisibility(View.VISIBLE);
                break;
            // The dialog receives the current selection and answers through the
            // ProjectSelectListener this fragment implements.
            case R.id.djm_dzjjy_phy_layout_select:
                //理疗项目选择Dialog
                ProjectSelectDialog.showProjectSelectDialog(getActivity(), this, this.selectedProject);
                break;
            // Returns from the physio controls to the calendar view and clears isRunning. Session
            // state, the therapy timer and the device are left as they are.
            case R.id.djm_dzjjy_phy_btn_back:
                isRunning = false;
                workLayout.setVisibility(View.VISIBLE);
                physioLayout.setVisibility(View.GONE);

                break;
            // Before the area picker opens, the calendar tick stops and the shared calendar
            // instance is cleared. onActivityResult then restarts the tick, and later calls obtain
            // the calendar through getInstance again.
            case R.id.djm_main_dzzjy_work_tv_address:
                Intent intent = new Intent(getContext(), DjmDzjjyAreaActivity.class);
                startActivityForResult(intent, 1);
                stopTimer();
                StemBranchCalendar.instance = null;
                break;
            // Reset drops the shared instance, obtains it again from the "main" preferences, and
            // redraws the year sign, the pillar note and the pointer.
            case R.id.ib_djm_fragment_dzzjy_work_reset:
                StemBranchCalendar.instance = null;
                StemBranchCalendar cal = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getActivity());
                cal.updateDisplay();
                timeText.setText(cal.getYearSign());
                realTimeText.setText(cal.getPillarNote());
                rotateByShichen(cal.getHourLabel());
                break;
            case R.id.djm_main_dzzjy_work_tv_miaoshu_text:
                showWuxingPopup(wuxingDescription);
                break;
            case R.id.djm_main_dzzjy_work_ib_back:
                // With time left on the therapy timer the user is asked before leaving; at 0 or
                // below the activity simply finishes.
                if (getRemainingTime() > 0) {
                    ExitTipDialog.showExitTipWithMessage(getActivity(), getActivity().getResources().getString(R.string.exit_tip));
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.djm_dzjjy_phy_btn_acupoint_map:
                // These three buttons need a chosen project. The map, scheme and symptom buttons
                // open hints dialog modes 1, 0 and 2, each starting at item 0.
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.item_tip));
                    return;
                }
                AcupointHintsDialog.showAcupointHints(getActivity(), 1, selectedProject, projectDetail, acupointItemsArray, 0);
                break;
            case R.id.djm_dzjjy_phy_btn_phy_scheme:
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.item_tip));
                    return;
                }
                AcupointHintsDialog.showAcupointHints(getActivity(), 0, selectedProject, projectDetail, acupointItemsArray, 0);
                break;
            case R.id.djm_dzjjy_phy_btn_summary_of_symptoms:
                if (selectedProject == -1) {
                    ToastUtils.showToast(getActivity(), getString(R.string.item_tip));
                    return;
                }
                AcupointHintsDialog.showAcupointHints(getActivity(), 2, selectedProject, projectDetail, acupointItemsArray, 0);
                break;
            case R.id.djm_main_dzjjy_work_btn_next_hour:
                StemBranchCalendar cal1 = StemBranchCalendar.getInstance(getActivity().getSharedPreferences("main", 0), getActivity());
                // Two hours is one period on the dial, so each press turns the pointer 30 degrees;
                // 辰时 at 120, for example, becomes 巳时 at 150.
                cal1.addHours(2);
                cal1.updateDisplay();
                timeText.setText(cal1.getYearSign());
                realTimeText.setText(cal1.getPillarNote());
                rotateByShichen(cal1.getHourLabel());
                break;
            case R.id.djm_main_dzjjy_work_btn_AcupointInquiry:
                // The activity must implement Updatable, or the cast throws. The markers are
                // hidden and the calendar view is shown again.
                hideAllAcupoints();
                ((Updatable) getActivity()).refresh();
                isRunning = false;
                workLayout.setVisibility(View.VISIBLE);
                physioLayout.setVisibility(View.GONE);
                break;
            case R.id.djm_dzjjy_phy_ib_strength_add:
                // The +/- buttons act on currentChannel only while its selector box is ticked;
                // otherwise a tip toast appears. The model value and the row text change at once.
                // The point is logged and the strength/stall frame written straight to bleClient
                // only during a session.
                if (currentChannel != -1) {
                    if (acupointCheckBoxes.get(currentChannel).isChecked()) {
                        acupoints[currentChannel].setStrength(acupoints[currentChannel].getStrength() + 1);
                        recordItems.get(currentChannel).setStrength(acupoints[currentChannel].getStrength() + 1);
                        strengthValueText.setText(acupoints[currentChannel].getStrength() + "%");
                        acupointStrengthTexts.get(currentChannel).setText("" + acupoints[currentChannel].getStrength());
                        if (isWaveSending) {
                            Points pointStrength = new Points(elapsedSeconds, acupoints[currentChannel].getStrength());
                            strengthPoints.add(pointStrength);
                            recordItems.get(currentChannel).getList_strength().add(new Points(elapsedSeconds, acupoints[currentChannel].getStrength()));
                            //发送强度
                            bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[currentChannel].getPosition() + 1), acupoints[currentChannel].getStrength(), acupoints[currentChannel].getStall()));
                            LogUtil.infoDetail("test", "强度增加---" + PacketUtil.bytesToHex(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[currentChannel].getPosition() + 1), acupoints[currentChannel].getStrength(), acupoints[currentChannel].getStall())));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.intensity_tip));
                    }
                }
                break;
            // Mirrors strength add, one step down.
            case R.id.djm_dzjjy_phy_ib_strength_reduce:
                if (currentChannel != -1) {
                    if (acupointCheckBoxes.get(currentChannel).isChecked()) {
                        acupoints[currentChannel].setStrength(acupoints[currentChannel].getStrength() - 1);
                        recordItems.get(currentChannel).setStrength(acupoints[currentChannel].getStrength() - 1);
                        strengthValueText.setText(acupoints[currentChannel].getStrength() + "%");
                        acupointStrengthTexts.get(currentChannel).setText("" + acupoints[currentChannel].getStrength());
                        if (isWaveSending) {
                            Points pointStrength = new Points(elapsedSeconds, acupoints[currentChannel].getStrength());
                            strengthPoints.add(pointStrength);
                            recordItems.get(currentChannel).getList_strength().add(new Points(elapsedSeconds, acupoints[currentChannel].getStrength()));

                            //发送强度
                            bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[currentChannel].getPosition() + 1), acupoints[currentChannel].getStrength(), acupoints[currentChannel].getStall()));
                            LogUtil.infoDetail("test", "强度减少---" + PacketUtil.bytesToHex(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[currentChannel].getPosition() + 1), acupoints[currentChannel].getStrength(), acupoints[currentChannel].getStall())));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.intensity_tip));
                    }
                }
                break;
            // Stall add and reduce follow the same pattern, updating the stall readout and the
            // stall series instead.
            case R.id.djm_dzjjy_phy_ib_stall_add:
                LogUtil.infoDetail("test", "-----------currentSelectAcupointLeft-------" + currentChannel);
                if (currentChannel != -1) {
                    if (acupointCheckBoxes.get(currentChannel).isChecked()) {
                        acupoints[currentChannel].setStall(acupoints[currentChannel].getStall() + 1);
                        recordItems.get(currentChannel).setStall(acupoints[currentChannel].getStall() + 1);
                        stallValueText.setText("" + acupoints[currentChannel].getStall());
                        acupointStallTexts.get(currentChannel).setText("" + acupoints[currentChannel].getStall());
                        if (isWaveSending) {
                            stallPoints.add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
                            recordItems.get(currentChannel).getList_stall().add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
                            //发送档位
                            bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[currentChannel].getPosition() + 1), acupoints[currentChannel].getStrength(), acupoints[currentChannel].getStall()));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.gear_tip));
                    }
                }
                break;
            case R.id.djm_dzjjy_phy_ib_stall_reduce:
                if (currentChannel != -1) {
                    if (acupointCheckBoxes.get(currentChannel).isChecked()) {
                        acupoints[currentChannel].setStall(acupoints[currentChannel].getStall() - 1);
                        recordItems.get(currentChannel).setStall(acupoints[currentChannel].getStall() - 1);
                        stallValueText.setText("" + acupoints[currentChannel].getStall());
                        acupointStallTexts.get(currentChannel).setText("" + acupoints[currentChannel].getStall());
                        if (isWaveSending) {
                            stallPoints.add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
                            recordItems.get(currentChannel).getList_stall().add(new Points(elapsedSeconds, acupoints[currentChannel].getStall()));
                            //发送档位
                            bleClient.writeData(PacketUtil.buildExtendedFrame(PacketUtil.mapIndex(acupoints[currentChannel].getPosition() + 1), acupoints[currentChannel].getStrength(), acupoints[currentChannel].getStall()));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.gear_tip));
                    }
                }
                break;
        }
    }

    /**
     * Final sync: if a record exists, it gets the last elapsedSeconds and a fresh JSON of
     * recordData, which onStop has already filled with the points and channel list. The calendar
     * instance and tick are then cleared and the timeout dialog closed. The client close is queued
     * before the executor shuts down, so frames still queued go out first. Any exception is
     * logged, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            //同步理疗记录
            if (operationRecord != null) {
                operationRecord.setTime(String.valueOf(elapsedSeconds));
                String dataString = new Gson().toJson(recordData);
                operationRecord.setRecord(dataString);
                RecordUploader.syncRecord(getContext(), operationRecord);
                LogUtil.infoDetail("test", "record----" + recordItems.toString());
            }
            //清除日历信息单例
            StemBranchCalendar.instance = null;
            //关闭计时
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            //关闭dialog
            TimeoutDialog.dismissTimeoutDialog();
            // onStop closes the client only when the activity finishes or is recreated; one the
            // system destroys in the background is closed here, behind any queued writes.
            BleClient.closeOn(commandExecutor, bleClient);
            // shutdown refuses new tasks but lets the queued ones, the close included, finish. A
            // later sendCommand call is rejected, and its exception is logged there.
            commandExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The therapy timer is released together with the view; initViews created it.
        if (sessionTimer != null) {
            sessionTimer.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While a session runs, sends the remaining time as hours, minutes and seconds. For
        // example, 3725 seconds gives 1 h, (3725 - 3600) / 60 = 2 min and 3725 - 3600 - 120 = 5 s.
        // The frame is written directly, not queued.
        if (isWaveSending) {
            int hour = sessionTimer.getRemaining() / 3600;
            int minute = (sessionTimer.getRemaining() - hour * 3600) / 60;
            int second = sessionTimer.getRemaining() - hour * 3600 - minute * 60;
            bleClient.writeData(CommandUtil.buildTimeFrame(hour, minute, second));
            LogUtil.infoDetail("test", sessionTimer.getRemaining() + "--------------------order_time------------");
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("onresume----------------------------");

    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // Points are saved only while the fragment is attached, and the record items and
            // channel list are then handed to recordData for the next JSON.
            saveRecordPoints();
            recordData.setDzjjRecordItemList(recordItems);
            recordData.setList_channel(channelList);
            // The Bluetooth connection is closed only when the activity is finishing or being
            // recreated, not on a plain stop. The record points are saved on every stop.
            if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
                //关闭蓝牙连接
                // The close is queued behind any stop frames still waiting to be written.
                try {
                    BleClient.closeOn(commandExecutor, bleClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ten record items, one per channel index, created by initRecordItems. resetChannels and the
     * click handlers index them with the same 0–9 as the views.
     */
    private List<DjmDzjjRecordItem> recordItems = new ArrayList<DjmDzjjRecordItem>();
    /**
     * 1-based numbers of the channels that any loaded plan used, kept sorted by resetChannels.
     */
    List<Integer> channelList = new ArrayList<Integer>();
    /**
     * Serialized with Gson into the operation record at the first start and again in onDestroy.
     * The plan loaders set its project number.
     */
    DjmDzjjRecordData recordData = new DjmDzjjRecordData();

    /**
     * Creates ten items whose stall and strength start at -1, while resetChannels starts the
     * channel models at 1 and 0, so the first comparison in updateRecordPoints finds a change.
     * Each series starts with a (0, 0) point.
     */
    private void initRecordItems() {
        for (int i = 0; i < 10; i++) {
            DjmDzjjRecordItem item = new DjmDzjjRecordItem();
            item.setStall(-1);
            item.setStrength(-1);
            List<Points> points_list = new ArrayList<Points>();
            points_list.add(new Points(0, 0));
            // Stall and strength each get their own list, so points added to one stay out of the
            // other.
            List<Points> strength_list = new ArrayList<Points>();
            strength_list.add(new Points(0, 0));
            item.setList_stall(points_list);
            item.setList_strength(strength_list);
            recordItems.add(item);
        }
    }

    /**
     * Listener callback that starts a new scan on the shared client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Passes verification to the base class's checkValidation with the given context.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }


    /**
     * Remaining seconds held by the therapy timer; the back handler asks before leaving while this
     * is above 0.
     */
    public int getRemainingTime() {
        return sessionTimer.getRemaining();
    }

    /**
     * Sets the timer's remaining seconds, starts its ticker and shows the value at once, so the
     * countdown reads correctly before the first tick.
     */
    public void setRemainingTime(int time) {
        LogUtil.infoDetail("test", time + "-------------------time");
        sessionTimer.setRemaining(time);
        sessionTimer.startTicker();
        countdownText.setText(TimeTextUtils.formatHms(time));
    }

    /**
     * 选择理疗项目后加载对应穴位方案
     */
    @Override
    public void onProjectSelected(int project, DjmDzjjProjectDetail detail) {
        // Stores the chosen detail and project number and stops the select button spinning. Each
        // case points acupoints and the item array at one plan's tables and sets the label. It
        // applies channel 0 so imagePosition follows that plan's picture before the markers are
        // filtered, and records a project number equal to the case. An unknown number skips every
        // case and keeps the previous tables.
        projectDetail = detail;
        selectedProject = project;
        selectButton.clearAnimation();
        switch (project) {
            case 0:
                acupoints = AcupointTables.headacheAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.insomnia));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.headacheItems);
                acupointItemsArray = AcupointTables.headacheItems;
                recordData.setProject(0);
                break;
            case 1:
                acupoints = AcupointTables.insomniaAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.depression));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.insomniaItems);
                acupointItemsArray = AcupointTables.insomniaItems;
                recordData.setProject(1);
                break;
            case 2:
                acupoints = AcupointTables.depressionAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.waist_leg_pains));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.depressionItems);
                acupointItemsArray = AcupointTables.depressionItems;
                recordData.setProject(2);
                break;
            case 3:
                acupoints = AcupointTables.waistLegPainAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.backache));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.waistLegPainItems);
                acupointItemsArray = AcupointTables.waistLegPainItems;
                recordData.setProject(3);
                break;
            case 4:
                acupoints = AcupointTables.neckAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.obesity));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.neckItems);
                acupointItemsArray = AcupointTables.neckItems;
                recordData.setProject(4);
                break;
            case 5:
                acupoints = AcupointTables.backacheAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.accelerating_absorption));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.backacheItems);
                acupointItemsArray = AcupointTables.backacheItems;
                recordData.setProject(5);
                break;
            case 6:
                acupoints = AcupointTables.obesityAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.chroinc_pelvic_inflammation));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.obesityItems);
                acupointItemsArray = AcupointTables.obesityItems;
                recordData.setProject(6);
                break;
            case 7:
                acupoints = AcupointTables.kidneyAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.mastitis));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.kidneyItems);
                acupointItemsArray = AcupointTables.kidneyItems;
                recordData.setProject(7);
                break;
            case 8:
                acupoints = AcupointTables.nursingAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.dysmenorrheal));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.nursingItems);
                acupointItemsArray = AcupointTables.nursingItems;
                recordData.setProject(8);
                break;
            case 9:
                acupoints = AcupointTables.diarrheaAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.postpartum_abdominal_pain));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.diarrheaItems);
                acupointItemsArray = AcupointTables.diarrheaItems;
                recordData.setProject(9);
                break;
            case 10:
                acupoints = AcupointTables.acceleratingAbsorptionAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.infantile_enuresis));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.acceleratingAbsorptionItems);
                acupointItemsArray = AcupointTables.acceleratingAbsorptionItems;
                recordData.setProject(10);
                break;
            case 11:
                acupoints = AcupointTables.impotenceAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.infantile_anorexia));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.impotenceItems);
                acupointItemsArray = AcupointTables.impotenceItems;
                recordData.setProject(11);
                break;
            case 12:
                acupoints = AcupointTables.mastitisAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.breast_hyperplasia));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.mastitisItems);
                acupointItemsArray = AcupointTables.mastitisItems;
                recordData.setProject(12);
                break;
            case 13:
                acupoints = AcupointTables.dysmenorrheaAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.dysmenorrhea));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.dysmenorrheaItems);
                acupointItemsArray = AcupointTables.dysmenorrheaItems;
                recordData.setProject(13);
                break;
            case 14:
                acupoints = AcupointTables.menstruationAcupoints1;
                projectSelectText.setText(getActivity().getResources().getString(R.string.menstrual_irregularity));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.menstruationItems1);
                acupointItemsArray = AcupointTables.menstruationItems1;
                recordData.setProject(14);
                break;
            case 15:
                acupoints = AcupointTables.abdominalAcupoints;
                projectSelectText.setText(getActivity().getResources().getString(R.string.pediatric_enuresis));
                applyAcupointState(0, true);
                showAcupointItems(AcupointTables.abdominalItemsAlt);
                acupointItemsArray = AcupointTables.abdominalItemsAlt;
                recordData.setProject(15);
                break;
            default:
                break;
        }
        // Runs after every case, default included, so the channel rows follow whatever acupoints
        // now holds.
        resetChannels();
    }

    /**
     * 穴道复选框与通道开关响应
     */
    public void onAcupointChecked(CompoundButton buttonView, boolean isChecked) {
        // Shared handler for the selector boxes and toggles. A selector box updates the readouts
        // through updateChannelLabels, becomes current only when ticked, and shows or hides its
        // row panel. Toggle ids fall through to the inner switch.
        int id = buttonView.getId();
        switch (id) {
            case R.id.djm_dzjjy_phy_acupoint_cb_a1:
                updateChannelLabels(isChecked, 0);
                // Keeping the old value on untick means unticking the current box leaves it
                // current; the +/- buttons then still target it and show their tip toast.
                currentChannel = isChecked ? 0 : currentChannel;
                acupointLayoutsGone.get(0).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a2:
                updateChannelLabels(isChecked, 1);
                currentChannel = isChecked ? 1 : currentChannel;
                acupointLayoutsGone.get(1).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a3:
                updateChannelLabels(isChecked, 2);
                currentChannel = isChecked ? 2 : currentChannel;
                acupointLayoutsGone.get(2).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a4:
                updateChannelLabels(isChecked, 3);
                currentChannel = isChecked ? 3 : currentChannel;
                acupointLayoutsGone.get(3).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_a5:
                updateChannelLabels(isChecked, 4);
                currentChannel = isChecked ? 4 : currentChannel;
                acupointLayoutsGone.get(4).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b1:
                updateChannelLabels(isChecked, 5);
                currentChannel = isChecked ? 5 : currentChannel;
                acupointLayoutsGone.get(5).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b2:
                updateChannelLabels(isChecked, 6);
                currentChannel = isChecked ? 6 : currentChannel;
                acupointLayoutsGone.get(6).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b3:
                updateChannelLabels(isChecked, 7);
                currentChannel = isChecked ? 7 : currentChannel;
                acupointLayoutsGone.get(7).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b4:
                updateChannelLabels(isChecked, 8);
                currentChannel = isChecked ? 8 : currentChannel;
                acupointLayoutsGone.get(8).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.djm_dzjjy_phy_acupoint_cb_b5:
                updateChannelLabels(isChecked, 9);
                currentChannel = isChecked ? 9 : currentChannel;
                acupointLayoutsGone.get(9).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default: {
                // A toggle that is on gives its selector box the nor shape, and one that is off
                // gives the pre shape. The channel is then applied, switched on the device if a
                // session runs, its marker synced and a point logged, in that order, so the marker
                // filter sees the imagePosition just set.
                int norShape = R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_nor_shape;
                int preShape = R.drawable.djm_dzjjy_phy_acupoint_checkbox_left_pre_shape;
                switch (id) {
                    case R.id.djm_dzjjy_phy_acupoint_tb_a1:
                        acupointCheckBoxes.get(0).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(0, isChecked);
                        sendChannelSwitch(0, isChecked);
                        syncCheckBoxState(0, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_a2:
                        acupointCheckBoxes.get(1).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(1, isChecked);
                        sendChannelSwitch(1, isChecked);
                        syncCheckBoxState(1, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_a3:
                        acupointCheckBoxes.get(2).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(2, isChecked);
                        sendChannelSwitch(2, isChecked);
                        syncCheckBoxState(2, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_a4:
                        acupointCheckBoxes.get(3).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(3, isChecked);
                        sendChannelSwitch(3, isChecked);
                        syncCheckBoxState(3, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_a5:
                        acupointCheckBoxes.get(4).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(4, isChecked);
                        sendChannelSwitch(4, isChecked);
                        syncCheckBoxState(4, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_b1:
                        acupointCheckBoxes.get(5).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(5, isChecked);
                        sendChannelSwitch(5, isChecked);
                        syncCheckBoxState(5, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_b2:
                        acupointCheckBoxes.get(6).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(6, isChecked);
                        sendChannelSwitch(6, isChecked);
                        syncCheckBoxState(6, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_b3:
                        acupointCheckBoxes.get(7).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(7, isChecked);
                        sendChannelSwitch(7, isChecked);
                        syncCheckBoxState(7, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_b4:
                        acupointCheckBoxes.get(8).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(8, isChecked);
                        sendChannelSwitch(8, isChecked);
                        syncCheckBoxState(8, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    case R.id.djm_dzjjy_phy_acupoint_tb_b5:
                        acupointCheckBoxes.get(9).setBackgroundResource(!isChecked ? preShape : norShape);
                        applyAcupointState(9, isChecked);
                        sendChannelSwitch(9, isChecked);
                        syncCheckBoxState(9, isChecked);
                        updateRecordPoints(isChecked);
                        break;
                    default:
                        break;
                }
                break;
            }
        }
    }

    /**
     * 在子线程中发送蓝牙指令
     */
    public synchronized void sendCommand(final byte[] data) {
        // Commands go out in order on one background thread, so the caller, often the UI thread,
        // never waits for the 20 ms gap in sendBleData.
        try {
            // After onDestroy has shut the executor down, execute throws
            // RejectedExecutionException; the catch logs it and the frame is dropped.
            commandExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    sendBleData(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_dzzjy_birthday;
    }
}
