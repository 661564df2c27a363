/*
 * A video player view that drives one shared IMediaPlayer, obtained from FullScreenHelper, through
 * two control layers: a normal bar and a full-screen layer. Each layer has its own seek bar, time
 * labels and play/pause checkbox. On the first layout it looks up its children, registers a
 * receiver for network-change broadcasts and binds listeners. It then prepares the video or shows
 * a network tip, depending on whether the path is local and on the current network type. Playback
 * is started and paused by checking or unchecking the checkbox of the active layer, which routes
 * through onCheckedChanged. After the first prepare, a background thread asks the UI handler every
 * 500 ms to refresh the active layer's progress, and release() stops that thread, frees the player
 * and unregisters the receiver.
 */
package com.dj.djmshare.ui.video.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.djmshare.R;

import app.util.LogUtil;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import tools.CacheHelper;
import tools.FullScreenHelper;
import app.download.NetworkTypeHelper;
import tools.OrientationHelper;
import tools.VolumeBrightnessHelper;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器
 */
public class DjmVideoControlView extends DJmVideoControlLayout implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnCompletionListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, IMediaPlayer.OnInfoListener {
    private static final String logTag = DjmVideoControlView.class.getSimpleName();
    /**
     * Gesture mode for the current touch: 0 undecided, 1 volume, 2 brightness, 3 seek. It is reset
     * to 0 in onDown and fixed by the first scroll event.
     */
    private int gestureMode = 0;//触摸模式
    /**
     * Per scroll event, the horizontal distance must exceed the vertical distance by more than
     * this many pixels for the gesture to become a seek.
     */
    private int scrollThreshold = 1;//触摸阀值
    /**
     * Set once a horizontal drag has moved gestureSeekPosition. On ACTION_UP, onTouchEvent
     * performs the real seek and clears the flag.
     */
    private boolean gestureSeeking = false;//标记是否正在seek操作
    private VolumeBrightnessHelper gestureHelper;//调节亮度和音量
    private GestureDetector gestureDetector;//手势检测
    private DjmVideoShowChangeLayout showChangeLayout;
    /**
     * Target position in milliseconds for a gesture seek. It moves by 1000 per scroll event and is
     * clamped between 0 and the duration.
     */
    private long gestureSeekPosition;
    /**
     * True when setVideoPath finds the path is not a network path. Cached videos skip every
     * network check and tip.
     */
    private boolean cached;
    /**
     * Drag distance as a percentage of the view width, added to gestureStartProgress and clamped
     * to 0..100. The start value is snapshotted in onDown.
     */
    private int gestureProgress = 0;
    private int gestureStartProgress = 0;
    //网络控制
    private View networkTipsView;
    private Button refreshRetryButton;
    private View notWifiView;
    private Button flowPlayButton;
    private NetworkChangeReceiver networkReceiver;
    /**
     * When true, neither onPrepared nor prepareAndPlay starts playback on its own.
     */
    private boolean uiPaused;
    private ImageButton backNetworkButton;
    /**
     * The network tip methods return early while this is true, because their views have not been
     * looked up yet.
     */
    private boolean layoutPending = true;//第一次布局时为true，此时尚未初始化控件
    private long seekPosition;
    private OnVideoFullClickListener fullListener;
    private OnVideoBackClickListener backListener;
    private OnLayoutDisplayChangeListener layoutDisplayListener;
    private SurfaceView surfaceView;
    private View notFullLayout;
    private View bottomControl;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private CheckBox checkBox;
    private ImageButton backButton;
    /**
     * Chooses which layer (normal or full-screen) the ticker, play, pause and seek code read and
     * write.
     */
    private boolean full = false;//正常状态
    private ImageButton fullScreenButton;
    private View fullLayout;
    private ImageButton fullBackButton;
    private ImageButton fullFullButton;
    private TextView fullCurrentTimeText;
    private TextView fullTotalTimeText;
    private SeekBar fullSeekBar;
    private CheckBox fullCheckBox;
    private TextView fullNameText;
    protected float lastTouchX = 0;
    /**
     * Set when the user accepts playback over mobile data, so that onPrepared does not show the
     * mobile tip again. playVideo clears it.
     */
    private boolean flowPlayClicked;
    private String fullVideoName;
    /**
     * Set true at the end of onPrepared and false by resetPlayer.
     */
    private boolean prepared;//是否准备好
    private String videoPath;
    /**
     * Loop condition for ProgressTicker. onPrepared sets it on the first prepare and release
     * clears it.
     */
    private boolean progressTicking = true;//进度更新线程是否继续运行
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the view, and handleMessage can touch views. Positions are converted from ms to whole
     * seconds to match the seek bar max set in onPrepared. For example, 83500 ms shows as progress
     * 83.
     */
    private Handler progressHandler = new Handler() {//进度条更新
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The player can be released between ticks, so each tick checks it again.
            if (FullScreenHelper.getPlayer() == null) {
                return;
            }
            if (progressTicking) {
                // Only the views of the visible layer are updated; the hidden layer catches up on
                // a later tick after setFull switches layers.
                if (!isFull()) {//未全屏状态
                    currentTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsCapped((int) FullScreenHelper.getPlayer().getCurrentPosition() / 1000));
                    seekBar.setProgress((int) FullScreenHelper.getPlayer().getCurrentPosition() / 1000);
                    LogUtil.infoDetail("进度", "进度" + ((int) FullScreenHelper.getPlayer().getCurrentPosition()) / 1000);
                } else {//显示全屏幕的progressbar
                    fullCurrentTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsCapped((int) FullScreenHelper.getPlayer().getCurrentPosition() / 1000));
                    fullSeekBar.setProgress((int) FullScreenHelper.getPlayer().getCurrentPosition() / 1000);
                }
            }
        }
    };

    /**
     * None of the constructors look up children; that is deferred to the first onLayout, when the
     * inflated views exist.
     */
    public DjmVideoControlView(Context context) {
        super(context);
    }

    public DjmVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示移动网络提示栏
     */
    private void showMobileNetworkTips() {
        // Views are still null before the first layout.
        if (layoutPending) return;
        networkTipsView.setVisibility(View.VISIBLE);
        notWifiView.setVisibility(View.VISIBLE);
        refreshRetryButton.setVisibility(View.GONE);
        // Resetting stops any loading over mobile data until the flow-play button calls
        // preparePlayer.
        resetPlayer();
    }

    /**
     * 显示网络无法连接操作栏
     */
    private void showNetworkUnavailable() {
        if (layoutPending) return;
        networkTipsView.setVisibility(View.VISIBLE);
        notWifiView.setVisibility(View.GONE);
        refreshRetryButton.setVisibility(View.VISIBLE);
        // Pauses instead of resetting, so the player keeps its current source.
        pausePlayer();
    }

    /**
     * 重置并准备播放
     */
    private void prepareAndPlay() {
        // Resets the player, prepares it, and hides the network tips. It is used on Wi-Fi, for
        // cached files, and when the receiver reports Wi-Fi.
        if (FullScreenHelper.getPlayer() == null) {
            return;
        }
        // Reset returns the player to its idle state, which setDataSource in preparePlayer needs.
        resetPlayer();
        if (!isPrepared()) {
            preparePlayer();
        } else {
            if (!isUiPaused()) {
                startPlayback();
            }
        }
        hideNetworkTips();
    }

    /**
     * 绑定一些点击事件
     */
    private void bindListeners() {
        // Registering this callback lets surfaceCreated attach the display and all player
        // listeners.
        surfaceView.getHolder().addCallback(this);
        //视频播放、暂停时间显示（复制）+全屏显示
        seekBar.setOnSeekBarChangeListener(this);
        // Checked means playing. It is set before the listener is attached so that this default
        // does not fire onCheckedChanged.
        checkBox.setChecked(true);//默认状态
        checkBox.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        //全屏的播放、暂停事件显示（复制）+取消全屏显示
        fullSeekBar.setOnSeekBarChangeListener(this);
        // Same default for the full-screen checkbox, also set before its listener is attached.
        fullCheckBox.setChecked(true);
        fullCheckBox.setOnCheckedChangeListener(this);
        fullBackButton.setOnClickListener(this);
        fullFullButton.setOnClickListener(this);
        refreshRetryButton.setOnClickListener(this);
        flowPlayButton.setOnClickListener(this);
        backNetworkButton.setOnClickListener(this);

    }

    /**
     * 通过id获取对应实例
     */
    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.djm_video_SurfaceView);
        // Without a SurfaceView, setup stops here with a toast: nothing below runs, including
        // receiver registration.
        if (surfaceView == null) {
            ToastUtils.showToast(getContext(), "缺少SurfaceView控件");
            return;
        }
        //全都是根布局，根据状态来显示、隐藏
        notFullLayout = findViewById(R.id.djm_video_layout_notFull);
        bottomControl = findViewById(R.id.djm_video_bottomControl);
        seekBar = (SeekBar) findViewById(R.id.djm_video_seekbar);
        currentTimeText = (TextView) findViewById(R.id.djm_video_current_time_textview);
        totalTimeText = (TextView) findViewById(R.id.djm_video_total_time_textview);
        checkBox = (CheckBox) findViewById(R.id.djm_video_checkbox);
        backButton = (ImageButton) findViewById(R.id.djm_video_ib_back);
        fullScreenButton = (ImageButton) findViewById(R.id.djm_video_ib_full);
        fullLayout = findViewById(R.id.djm_video_layout_full);//全屏的控制层
        fullBackButton = (ImageButton) findViewById(R.id.djm_video_ib_full_back);
        fullFullButton = (ImageButton) findViewById(R.id.djm_video_ib_full_full);
        fullCurrentTimeText = (TextView) findViewById(R.id.djm_video_full_current_time_textview);
        fullTotalTimeText = (TextView) findViewById(R.id.djm_video_full_total_time_textview);
        fullSeekBar = (SeekBar) findViewById(R.id.djm_video_full_seekbar);
        fullCheckBox = (CheckBox) findViewById(R.id.djm_video_full_checkbox);
        fullSeekBar.setPadding(0, 0, 0, 0);//全屏的时候进度条无法贴边
        fullNameText = (TextView) findViewById(R.id.djm_video_tv_full_name);
        // A name passed to setFullTvVideoName before layout is applied here; a null name becomes
        // an empty string.
        fullNameText.setText(fullVideoName == null ? "" : fullVideoName);
        showChangeLayout = (DjmVideoShowChangeLayout) findViewById(R.id.djm_video_scl);
        //如果有系统的虚拟键，另外控制一下右侧宽度
        if (OrientationHelper.hasNavigationBar(getContext())) {//判断系统虚拟按钮
            fullLayout.setPadding(0, 0, OrientationHelper.getNavigationBarHeight(getContext()), 0);//全屏的控制层
            showChangeLayout.setPadding(0, 0, OrientationHelper.getNavigationBarHeight(getContext()), 0);//进度条的控制层
        }
        //获得手势分析器
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        //初始化网络监听广播
        networkTipsView = findViewById(R.id.layout_video_network_tips);
        refreshRetryButton = (Button) findViewById(R.id.btn_video_refresh_retry);
        notWifiView = findViewById(R.id.layout_video_not_wifi);
        flowPlayButton = (Button) findViewById(R.id.btn_video_flow_play);
        backNetworkButton = (ImageButton) findViewById(R.id.djm_video_ib_back_network);

        // The receiver listens for these three app-defined action strings, not for a platform
        // connectivity broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.available");
        filter.addAction("mobile.available");
        filter.addAction("network.unavailable");
        networkReceiver = new NetworkChangeReceiver();
        // release() unregisters this receiver.
        getContext().registerReceiver(networkReceiver, filter);
        //是不是缓存，网络连接状态判断
        if (!isCached()) {
            //当前联网情况设置播放效果
            int isWifi = NetworkTypeHelper.getNetworkType(getContext());
            // Network type values other than 1, 0 and -1 fall through the switch and do nothing.
            switch (isWifi) {
                //wifi情况
                case 1:
                    prepareAndPlay();
                    break;
                //移动连接
                case 0:
                    showMobileNetworkTips();
                    break;
                //无网络连接
                case -1:
                    showNetworkUnavailable();
                    break;
            }
        } else {
            prepareAndPlay();
        }
    }

    /**
     * 准备播放
     */
    private void preparePlayer() {
        // Sets the source, attaches the surface, and starts asynchronous loading. Playback
        // continues in onPrepared.
        if (FullScreenHelper.getPlayer() == null) {
            return;
        }
        //绑定文件路径
        try {
            // An IOException is only printed, and prepareAsync is still called afterwards.
            FullScreenHelper.getPlayer().setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获取holder，绑定舞台
        if (surfaceView.getHolder() != null) {
            FullScreenHelper.getPlayer().setDisplay(surfaceView.getHolder());
        }
        LogUtil.infoDetail("我的视频", "准备视频......");
        FullScreenHelper.getPlayer().prepareAsync();// 进行异步的视频资源加载,加载完成之后回调Prepare接口
    }

    /**
     * 隐藏无网络工具栏
     */
    private void hideNetworkTips() {
        if (layoutPending) return;
        networkTipsView.setVisibility(View.GONE);
        notWifiView.setVisibility(View.GONE);
        refreshRetryButton.setVisibility(View.GONE);
    }

    //初始化亮度和音量调节
    public void attachActivity(Activity activity) {
        // Must be called before any full-screen touch, because onDown and onScroll dereference
        // gestureHelper without a null check.
        gestureHelper = new VolumeBrightnessHelper();
        gestureHelper.init(activity);
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isUiPaused() {
        return uiPaused;
    }

    /**
     * 显示控制条
     */
    public void showControls() {
        // The null checks allow a call before the first layout.
        if (isFull() && fullLayout != null) {//全屏时显示全屏控制层
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            if (bottomControl != null) {
                bottomControl.setVisibility(View.VISIBLE);
            }
        }
        if (layoutDisplayListener != null) {
            layoutDisplayListener.onDisplayChanged(true);
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        // Clearing screen-on lets the device sleep while playback is paused.
        if (FullScreenHelper.getPlayer() != null) {
            FullScreenHelper.getPlayer().pause();
            FullScreenHelper.getPlayer().setScreenOnWhilePlaying(false);
        }
    }

    /**
     * 重新开始播放
     */
    public void resumePlayback() {
        // Restarts only if the active layer's checkbox is still checked, so a pause the user chose
        // survives a resume. The checkBox check guards calls made before layout.
        if (FullScreenHelper.getPlayer() != null && checkBox != null) {
            if (!isFull()) {//正常播放
                if (checkBox.isChecked())
                    FullScreenHelper.getPlayer().start();
            } else {//全屏播放
                if (fullCheckBox.isChecked())
                    FullScreenHelper.getPlayer().start();
            }
            // Screen-on is set even when start() was skipped.
            FullScreenHelper.getPlayer().setScreenOnWhilePlaying(true);
        }
    }

    public void release() {
        // Stopping the ticker and resetting firstPrepare lets the next onPrepared start a fresh
        // ProgressTicker.
        progressTicking = false;
        firstPrepare = true;
        cancelTimer();
        if (FullScreenHelper.getPlayer() != null) {
            FullScreenHelper.release();
        }
        // Balances the registerReceiver call in initViews.
        getContext().unregisterReceiver(networkReceiver);
    }

    public void resetPlayer() {
        if (FullScreenHelper.getPlayer() != null) {
            // The prepared flag is cleared before the reset.
            setPrepared(false);
            FullScreenHelper.getPlayer().reset();
        }
    }

    /**
     * Position is in milliseconds; onTouchEvent uses this to commit a gesture seek.
     */
    public void seekTo2(Long position) {
        if (FullScreenHelper.getPlayer() != null) {
            FullScreenHelper.getPlayer().seekTo(position);
        }
    }

    /**
     * If the active checkbox is unchecked, checking it fires onCheckedChanged, which calls this
     * method again with the box checked; only that second call reaches start(). This way the
     * checkbox and the player stay in step.
     */
    public void startPlayback() {
        LogUtil.infoDetail("暂停播放", "当开始播放前位置" + getCurrentPosition());
        if (FullScreenHelper.getPlayer() != null) {
            if (!full) {//普通状态的播放
                if (!checkBox.isChecked()) {//点击暂停
                    checkBox.setChecked(true);
                } else {
                    FullScreenHelper.getPlayer().start();
                }
            } else {//全屏状态的播放
                if (!fullCheckBox.isChecked()) {//点击暂停
                    fullCheckBox.setChecked(true);
                } else {
                    FullScreenHelper.getPlayer().start();
                }
            }
            FullScreenHelper.getPlayer().setScreenOnWhilePlaying(true);
        }

    }

    /**
     * Requires a completed first layout, because surfaceView and the labels are dereferenced
     * directly.
     */
    public void playVideo(String url) {
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        //重置进度条
        fullCurrentTimeText.setText("00:00");
        fullTotalTimeText.setText("00:00");
        currentTimeText.setText("00:00");
        totalTimeText.setText("00:00");
        flowPlayClicked = false;//流量播放标记
        seekPosition = 0;
        //停止播放改变后的视频
        resetPlayer();
        // setVideoPath also recomputes cached, so the branch below depends on the new URL.
        setVideoPath(url);//设置视频路径
        //未缓存时根据网络情况处理，已缓存则直接准备播放
        if (!isCached()) {
            //当前联网情况设置播放效果
            int isWifi = NetworkTypeHelper.getNetworkType(getContext());
            switch (isWifi) {
                //wifi情况
                case 1:
                    prepareAndPlay();
                    break;
                //移动连接
                case 0:
                    showMobileNetworkTips();
                    break;
                //无网络连接
                case -1:
                    showNetworkUnavailable();
                    break;
            }
        } else {
            // The player was already reset above, so a cached file is prepared directly without
            // prepareAndPlay.
            preparePlayer();//准备播放视频
        }
    }

    /**
     * Hides whichever layer is active, then reports the hidden state to the display listener.
     */
    @Override
    public void onTimeout() {
        if (isFull() && fullLayout != null) {//全屏时隐藏全屏控制层
            fullLayout.setVisibility(GONE);
        } else {
            if (bottomControl != null) {
                bottomControl.setVisibility(GONE);
            }
        }
        if (layoutDisplayListener != null) {
            layoutDisplayListener.onDisplayChanged(false);
        }
    }

    /**
     * Milliseconds; 0 when there is no player.
     */
    public long getCurrentPosition() {
        if (FullScreenHelper.getPlayer() != null) {
            return FullScreenHelper.getPlayer().getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns -1 when there is no player; the gesture seek clamp compares against this value.
     */
    public long getDuration() {
        if (FullScreenHelper.getPlayer() != null) {
            return FullScreenHelper.getPlayer().getDuration();
        }
        return -1;
    }

    public IMediaPlayer getMediaPlayer() {
        return FullScreenHelper.getPlayer();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * 缓冲进度回调
     *
     * @param mp
     * @param percent 缓冲的百分比
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        LogUtil.infoDetail("我我我", "缓2存" + percent + "==速度");
    }

    /**
     * Shared by both checkboxes, so every play/pause toggle, including programmatic setChecked
     * calls, ends up here.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        startTimer();
        if (isChecked) {
            startPlayback();
        } else {
            pausePlayer();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every button; the switch is keyed on the clicked view's id.
        switch (v.getId()) {
            case R.id.btn_video_refresh_retry://刷新
                // Retry only shows a toast and does not attempt to reload.
                ToastUtils.showToast(getContext(), "无网络连接，请检查网络设置");
                break;
            case R.id.btn_video_flow_play://流量播放
                // Hides the tips and prepares the video over mobile data. flowPlayClicked stops
                // onPrepared from showing the mobile tip again.
                networkTipsView.setVisibility(View.GONE);
                flowPlayClicked = true;
                preparePlayer();
                break;
            // The normal and full-screen toggle buttons both call the same listener; the host
            // decides whether to enter or leave full screen.
            case R.id.djm_video_ib_full://全屏事件
                if (fullListener != null) {
                    fullListener.onFullClick();
                }
                break;
            case R.id.djm_video_ib_back://退出视频事件
                if (backListener != null) {
                    backListener.onBackClick();
                }
                break;
            case R.id.djm_video_ib_full_full://取消全屏事件
                if (fullListener != null) {
                    fullListener.onFullClick();
                }
                break;
            case R.id.djm_video_ib_full_back://退出视频事件
                if (backListener != null) {
                    backListener.onBackClick();
                }
                break;
            case R.id.djm_video_ib_back_network://退出视频事件
                if (backListener != null) {
                    backListener.onBackClick();
                }
                break;
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.infoDetail(logTag, "播放完成");
        // Rewinds to 0, then unchecks the active checkbox, which pauses through onCheckedChanged.
        // Checking it again replays from the start.
        mp.seekTo(0);//重新播放回到最初
        if (!isFull()) {//普通状态的播放
            checkBox.setChecked(false);
        } else {//全屏状态的播放
            fullCheckBox.setChecked(false);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtil.infoDetail("onError", "错误消息" + what + "===" + extra);
        // Returns false, reporting the error as not handled.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.errorDetail("视频信息", what + "---onInfo");
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogUtil.infoDetail("视频信息", "开始缓冲");
                //播放器开始缓冲
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogUtil.infoDetail("视频信息", "开始播放");
                //缓冲结束 (什么都木有做)
                break;
            case 10002:
                LogUtil.infoDetail("视频信息", "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                LogUtil.infoDetail("视频信息", "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
        }
        // Info events are only logged.
        return false;
    }

    /**
     * Ensures a single ProgressTicker is started across repeated prepares until release() resets
     * it.
     */
    private boolean firstPrepare = true;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout is the first point where inflated children can be found. Later layouts
        // skip setup so views and the receiver are not set up twice.
        if (layoutPending) {
            layoutPending = false;
            initViews();
            bindListeners();
        }
    }
    /**
     * Both seek bars use whole seconds. For a duration of 125400 ms, the max and the total label
     * become 125 seconds.
     */
    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        //1.设置进度条最大值****播放时间
        seekBar.setMax((int) mediaPlayer.getDuration() / 1000);
        totalTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsCapped((int) mediaPlayer.getDuration() / 1000));
        fullSeekBar.setMax((int) mediaPlayer.getDuration() / 1000);
        fullTotalTimeText.setText(TimeTextUtils.formatHoursMinutesSecondsCapped((int) mediaPlayer.getDuration() / 1000));
        //2.如果不是全屏播放，控制器显示
        if (!isFull()) {
            bottomControl.setVisibility(View.VISIBLE);
        }
        // The ticker is started only here, so progress updates begin with the first successful
        // prepare.
        if (firstPrepare) {//如果是第一次准备好，就启动进度更新线程
            firstPrepare = false;
            progressTicking = true;
            new ProgressTicker().start();
        }
        //3.如果没有暂停播放，则开始播放
        if (!isUiPaused()) {
            // startPlayback honours the active checkbox, so a paused checkbox is checked first and
            // playback then starts via onCheckedChanged.
            startPlayback();
        }
        //4.设置准备已完成
        setPrepared(true);
        // A cached file hides any tip. A network file on mobile data shows the tip unless the user
        // already accepted mobile playback.
        if (isCached()) {
            hideNetworkTips();
        } else {
            if (!flowPlayClicked && NetworkTypeHelper.getNetworkType(getContext()) == 0) {//移动数据
                showMobileNetworkTips();
            }
        }
    }

    /**
     * Labels follow playback only through the progress ticker, not while a bar is dragged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer mediaPlayer) {
        LogUtil.infoDetail(logTag, "seek设置完成");
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        cancelTimer();
    }

    /**
     * Seeks only when the dragged bar belongs to the active layer. Progress is in seconds and is
     * multiplied to milliseconds, so 42 seeks to 42000. An unchecked box is then checked, which
     * resumes playback.
     */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        startTimer();
        if (!isFull() && bar.getId() == seekBar.getId()) {//正常状态、拖动事件
            if (FullScreenHelper.getPlayer() != null) {
                FullScreenHelper.getPlayer().seekTo(bar.getProgress() * 1000);
            }
            if (!checkBox.isChecked()) {
                checkBox.setChecked(true);
            }
        } else if (isFull() && bar.getId() == fullSeekBar.getId()) {//全屏状态拖动、播放
            if (FullScreenHelper.getPlayer() != null) {
                FullScreenHelper.getPlayer().seekTo(bar.getProgress() * 1000);
            }
            if (!fullCheckBox.isChecked()) {
                fullCheckBox.setChecked(true);
            }
        }
    }

    /**
     * On finger up, a pending gesture seek is committed and playback is started. Every event is
     * still passed on to the detector so taps, double taps and scrolls are recognised.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {//触屏事件
            if (gestureSeeking) {//刚做过设置事件
                seekTo2(gestureSeekPosition);
                startPlayback();
                gestureSeeking = false;
            }
        }
        //注意，不能够直接返回true，因为当控制层出现后，就无法实现点击事件了
        return this.gestureDetector.onTouchEvent(event);
    }

    public void setCached(boolean isCached) {
        cached = isCached;
    }

    /**
     * 设置全屏
     */
    public void setFull(boolean full) {
        this.full = full;
        if (full) {
            //1.设置全屏布局
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // These are LinearLayout params, matching a LinearLayout parent.
            this.setLayoutParams(params);
            //2.隐藏正常布局
            notFullLayout.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);
            //3.让各个正常状态和全屏状态下的相应复选状态一致
            fullCheckBox.setChecked(checkBox.isChecked());//当点击全屏按钮时，点击状态和正常状态下一样
        } else {
            //防止这里setLayoutParams的时候单独设置某一个参数的时候，导致长宽不匹配
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A fixed height of 200 dp; at a density of 3 this is 600 px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getContext().getResources().getDisplayMetrics());
            this.setLayoutParams(params);
            //2.隐藏全屏幕布局
            notFullLayout.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.GONE);
            //3.让各个正常状态和全屏状态下的相应复选状态一致
            checkBox.setChecked(fullCheckBox.isChecked());//当点击全屏按钮时，点击状态和正常状态下一样
        }
    }

    /**
     * Stores the name for initViews and updates the label immediately if it already exists.
     */
    public void setFullTvVideoName(String name) {
        this.fullVideoName = name;
        if (fullNameText != null) {
            fullNameText.setText(fullVideoName);
        }
    }

    public void setOnLayoutDisplayChangeListener(OnLayoutDisplayChangeListener listener) {
        this.layoutDisplayListener = listener;
    }

    public void setOnVideoBackClickListener(OnVideoBackClickListener listener) {
        backListener = listener;
    }

    public void setOnVideoFullClickListener(OnVideoFullClickListener listener) {
        fullListener = listener;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setSpeed(float speed) {
        if (FullScreenHelper.getPlayer() != null) {
            FullScreenHelper.getPlayer().setSpeed(speed);
        }
    }

    public void setUiPause(boolean pause) {
        uiPaused = pause;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // A path that CacheHelper does not treat as a network path counts as cached, which skips
        // all network handling.
        setCached(!CacheHelper.isNetworkPath(videoPath));
    }

    public void setVideoUri(Uri uri) {
        // Only the path component of the Uri is kept.
        this.videoPath = uri.getPath();
        setCached(!CacheHelper.isNetworkPath(videoPath));
    }

    /**
     * The player's listeners are attached here, each time the surface is created, and not when the
     * view is built.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 当surfaceView创建完成之后,绑定视频源
        if (FullScreenHelper.getPlayer() != null) {
            // Binds the new surface as the player's display.
            FullScreenHelper.getPlayer().setDisplay(holder);
            FullScreenHelper.getPlayer().setOnCompletionListener(this);
            FullScreenHelper.getPlayer().setOnSeekCompleteListener(this);
            FullScreenHelper.getPlayer().setOnErrorListener(this);
            FullScreenHelper.getPlayer().setOnInfoListener(this);
            FullScreenHelper.getPlayer().setOnPreparedListener(this);
            FullScreenHelper.getPlayer().setOnBufferingUpdateListener(this);
            FullScreenHelper.getPlayer().setOption(1, "reconnect", 1);
            FullScreenHelper.getPlayer().setOption(4, "enable-accurate-seek", 1);
        }
        LogUtil.infoDetail(logTag, "视图创建===");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.infoDetail(logTag, "视图改变===");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.infoDetail(logTag, "视图死亡===");
    }


    /**
     * 监听接口
     */
    public interface OnVideoFullClickListener {
        void onFullClick();
    }

    /**
     * All three back buttons (normal, full-screen and network tip) report through this interface.
     */
    public interface OnVideoBackClickListener {
        void onBackClick();
    }

    /**
     * 触摸手势监听
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        /**
         * 长按事件（无效）
         */
        @Override
        public void onLongPress(MotionEvent e) {
            LogUtil.infoDetail("我我我", "长按");
        }

        /**
         * 按下时重置手势状态
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Runs only in full screen. It resets the gesture mode and snapshots brightness and
            // volume, so scroll changes are measured from the values at touch-down. Returning true
            // lets the detector keep delivering scroll and tap events.
            if (isFull()) {
                //重置为初始值
                gestureSeeking = false;
                gestureMode = 0;
                gestureStartProgress = gestureProgress;
                gestureHelper.readWindowBrightness();
                // A value of -1 means the window has no brightness of its own, so the system
                // brightness is used as the base.
                if (gestureHelper.getBrightness() == -1) {//窗口未设置亮度时读取系统亮度
                    gestureHelper.readSystemBrightness();
                }
                gestureHelper.readVolume();
            }
            return true;
        }

        /**
         * 全屏时滑动调节亮度、音量或进度
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isFull()) {
                switch (gestureMode) {
                    case 0://触摸事件模式未确定
                        LogUtil.debug(logTag, "NONE: ");
                        // Decided on the first scroll event only. For example, distanceX 12 and
                        // distanceY 3 give 9, which is above the threshold of 1, so mode 3 (seek)
                        // is chosen. Otherwise the half of the view where the touch began picks
                        // brightness or volume.
                        if (Math.abs(distanceX) - Math.abs(distanceY) > scrollThreshold) {
                            gestureMode = 3;
                        } else if (e1.getX() < getWidth() / 2) {
                            gestureMode = 2;
                        } else {
                            gestureMode = 1;
                        }
                        break;

                    case 2://左侧上下滑动调节亮度
                        // e1 is the down event and e2 the current one, so this is the total upward
                        // drag as a fraction of the height. For example, with a height of 1000, a
                        // 250 px upward drag from 0.4 gives 0.65.
                        float gestureNewBrightness = (e1.getY() - e2.getY()) / getHeight() + gestureHelper.getBrightness();
                        if (gestureNewBrightness < 0) {
                            gestureNewBrightness = 0;
                        } else if (gestureNewBrightness > 1) {
                            gestureNewBrightness = 1;
                        }
                        gestureHelper.setBrightness(gestureNewBrightness);
                        showChangeLayout.setBrightnessProgress((int) (gestureNewBrightness * 100));
                        showChangeLayout.showChangeType(2);
                        break;
                    case 1://右侧上下滑动调节音量
                        // Pixels of drag per volume step. For example, a height of 1500 with a max
                        // of 15 gives 100 px. A 230 px upward drag from volume 7 gives (int)(2.3 +
                        // 7) = 9, and the percentage shown is 60.
                        int SCROLL_RIANGLE = getHeight() / gestureHelper.getMaxVolume();//每调节一级音量需要滑动的距离
                        int gestureNewVolume = (int) ((e1.getY() - e2.getY()) / SCROLL_RIANGLE + gestureHelper.getVolume());
                        gestureHelper.setVolume(gestureNewVolume);
                        float curVolumePercent = gestureNewVolume / Float.valueOf(gestureHelper.getMaxVolume()) * 100;
                        showChangeLayout.setVolumeProgress((int) curVolumePercent);
                        showChangeLayout.showChangeType(1);
                        break;
                    case 3://横向滑动调节进度
                        // The first seek event snapshots the current position and the down x, so
                        // later events move relative to them.
                        if (!gestureSeeking) {//第一次进入滑动进度条时
                            gestureSeekPosition = getCurrentPosition();//备份当前值
                            LogUtil.infoDetail("我我我", "计算刚开始的值");
                            lastTouchX = e1.getX();
                        }
                        /*
                         * 依次获取两次event的x轴坐标，
                         * 新-旧>0则向x轴正方向滑动，否则向负方向滑动
                         */
                        float newX = e2.getX();
                        // The delta is measured from the previous event, and each event moves
                        // exactly 1000 ms whatever its length. For example, 30 rightward events
                        // advance the position by 30 s.
                        float changeXposition = newX - lastTouchX;
                        lastTouchX = e2.getX();
                        if (changeXposition > 0) {
                            //向x轴正方向划动，每次前进一秒
                            gestureProgress = (int) ((changeXposition / getWidth()) * 100 + gestureStartProgress);//x轴移动距离／屏幕总宽度
                            gestureSeekPosition += 1000;//进行快进
                            if (gestureProgress > 100) gestureProgress = 100;
                        } else {//向x轴负方向划动
                            gestureSeekPosition -= 1000;//进行快退
                            gestureProgress = (int) ((changeXposition / getWidth()) * 100 + gestureStartProgress);
                            if (gestureProgress < 0) gestureProgress = 0;
                        }
                        // Clamps to the range 0 to duration before the overlay shows the time.
                        if (gestureSeekPosition < 0) gestureSeekPosition = 0;
                        if (gestureSeekPosition > getDuration()) {//最大值不能超过
                            gestureSeekPosition = getDuration();
                        }
                        showChangeLayout.updateTime(gestureSeekPosition, getDuration());
                        // Marks a pending seek that onTouchEvent commits on finger up.
                        gestureSeeking = true;
                        break;
                }
            }
            return true;
        }

        /**
         * 双击事件
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击切换播放状态
            if (isFull()) {
                fullCheckBox.setChecked(!fullCheckBox.isChecked());
            } else {
                checkBox.setChecked(!checkBox.isChecked());
            }
            return super.onDoubleTap(e);
        }

        /**
         * 快速滑动
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not consumed.
            return false;
        }

        /**
         * 单击事件
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Each single tap flips timedOut. When it is set, the controls are shown and the timer
            // is started; otherwise the controls are hidden through onTimeout.
            if (timedOut) {
                timedOut = false;
                showControls();
                startTimer();
            } else {
                timedOut = true;
                onTimeout();
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * 网络连接变化监听
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cached files ignore network changes entirely.
            LogUtil.infoDetail("监听网络变化的广播", "是否已缓存!" + isCached());
            if (isCached()) {
                return;
            }
            // Wi-Fi resets the player and prepares the source again.
            if ("wifi.available".equals(intent.getAction())) {
                prepareAndPlay();
                LogUtil.infoDetail("监听网络变化的广播", "wifi打开");
            }
            if ("mobile.available".equals(intent.getAction())) {
                showMobileNetworkTips();
                LogUtil.infoDetail("监听网络变化的广播", "移动网络打开");
            }
            if ("network.unavailable".equals(intent.getAction())) {
                showNetworkUnavailable();
                LogUtil.infoDetail("监听网络变化的广播", "网络断开！无网络!");
            }
        }
    }

    /**
     * 子线程更新
     */
    private class ProgressTicker extends Thread {
        @Override
        public void run() {
            super.run();
            // Posts a message every 500 ms so the UI handler refreshes progress. The loop ends
            // once release() clears progressTicking.
            while (progressTicking) {
                progressHandler.sendEmptyMessageDelayed(0, 0);

                SystemClock.sleep(500);
            }
        }
    }

    /**
     * Receives true from showControls and false from onTimeout.
     */
    public interface OnLayoutDisplayChangeListener {
        void onDisplayChanged(boolean show);
    }
}
