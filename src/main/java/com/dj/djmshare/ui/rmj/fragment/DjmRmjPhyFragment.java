/*
 * Runs a Bluetooth LE operation screen for a therapy device: it connects a BleClient, sends hex
 * command frames through a single-thread executor, and rebuilds notification chunks into packets
 * for RmjPacketParser. A one-second timer posts ticks to a main-looper Handler, which counts the
 * session down and routes messages posted by other screens. While running is true, changes to
 * power, pressure level, handle mode and temperature are appended as time/value Points and
 * serialized with Gson into a DjmOperationRecord. That record is uploaded once at start, saved
 * locally every 20 ticks and again at stop. initData must bind the views before initListeners and
 * initViews touch them.
 */
package com.dj.djmshare.ui.rmj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.rmj.widget.DjmRmjCircleSeekBar;
import com.dj.djmshare.ui.rmj.widget.TemperatureLineView;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import app.core.DeviceConfig;

import app.upload.RecordUploader;

import rmj.protocol.RmjPacketParser;

import app.dialog.pressure.NegativePressureChooseDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as RenewManager's verification listener through onVerified(Context), and as TimeoutDialog's
 * reconnect listener through onConnect2.
 */
public class DjmRmjPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
	

	private TextView exitOrderView;
	private TextView remainingTimeView;
	private ImageButton startButton;
	private TextView massageHandleView;
	private TextView iceHandleView;
	private TemperatureLineView temperatureLineView;
	private DjmRmjCircleSeekBar powerSeekBar;
	private RelativeLayout temperatureSeekLayout;
	private RelativeLayout negativePressureLayout;
	private RelativeLayout negativePressureSpaceLayout;
	private RelativeLayout handleSpaceLayout;
	private RelativeLayout startSpaceLayout;
	private CheckBox handleCheckBox;
	private ImageView handleIconView;
	private TextView handleTextView;
	private TextView negativePressureLevelView;
	private TextView powerView;
	private RelativeLayout temperatureBgLayout;
	private TextView temperatureView;
	private TextView temperatureUnitView;

	/**
	 * Holds the unfinished tail of a packet, with its 55AA header stripped, until the next
	 * notification chunk completes it.
	 */
	String pendingData = "";


	/**
	 * True between startTherapy and stopTherapy; it gates the countdown, point recording and
	 * handle switching.
	 */
	private boolean running;


	/**
	 * Set in initData and cleared in onDestroy; the exit button reads it, and so can other classes
	 * because it is public and static.
	 */
	public static DjmRmjPhyFragment instance;
	public BleClient bleClient;

	@Override
	protected int getLayoutId() {
		return R.layout.djm_rmj_fragment_operation;
	}
	@Override
	public void initListeners() {
		super.initListeners();
		TimeoutDialog.setOnConnectListener(this);
		if (DeviceConfig.isFlagE){
			// 30*60 gives a 1800-second budget. Zero instead makes the start button take the
			// initLibrary path.
			remainingSeconds = 30*60;
		}else {
			remainingSeconds = 0;
		}
		updateRemainingText();
		startTimer();
		elapsedTime = 0;
		recordId = new DjmOperationRecord();
		powerPoints = new ArrayList<>();
		temperaturePoints = new ArrayList<>();
		recordPoints = new ArrayList<>();
		pressurePoints = new ArrayList<>();
		handleMode = 1;
		updateHandleMode();
		pressureLevel = 1;
		updatePressureLevel();
		power = 0;
		updatePowerText();
		sendTemperatureSetting();
		updateTemperatureView();
	}
	@Override
	public void onConnect2() {
		bleClient.startScan();
	}
	@Override
	public void initViews() {
		super.initViews();
		RenewManager.getInstance().setListener(this);
		exitOrderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (instance != null){
					// With time left, a tip dialog is shown instead of closing. With
					// remainingSeconds at 0, or with instance null, the activity finishes at once.
					if (remainingSeconds > 0){
						ExitTipDialog.showExitTip(getActivity());
						return;
					}
				}
				getActivity().finish();
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bleClient.isConnected()) {
					if (running) {
						 // 结束
						stopTherapy();
					} else {
						 // 开始
						if (remainingSeconds <=0){
							// No time left, so control goes to the base class's initLibrary. With
							// time left, a fixed frame is sent. In neither case is running set
							// here: startTherapy runs only when the handler gets message 393222.
							initLibrary(getActivity());
						}else {
							sendCommand("55 AA 06 00 11 31 02 02 01 9F EE");
						}
					}
				} else {
					if (getActivity() != null) {
						// While disconnected, a scan in progress only gives a toast; otherwise the
						// timeout dialog offers a reconnect.
						if (bleClient.isScanning()){
							ToastUtils.showToast(getActivity(), getString(R.string.connecting));
						}else {
							TimeoutDialog.showTimeoutDialog(getActivity());
						}
					}
				}
			}
		});
		massageHandleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handle cannot change mid-session, which is why addRecordPoint is called only
				// at start and stop.
				if (running){
					ToastUtils.showToast(getActivity(), getString(R.string.please_pause_before_switching_the_handle));
				}else {
					handleMode = 1;
					updateHandleMode();
				}

			}
		});
		iceHandleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (running){
					ToastUtils.showToast(getActivity(), getString(R.string.please_pause_before_switching_the_handle));
				}else {
					handleMode = 2;
					updateHandleMode();
				}
			}
		});
		handleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// One of four fixed frames is chosen by handleMode and by the new checked state;
				// any other mode sends nothing. Because updateHandleMode calls setChecked(false),
				// unchecking a checked box there fires this listener with the new handleMode.
				if (isChecked) {
					switch (handleMode) {
						case 1:
							sendCommand("55 AA 07 00 11 31 02 17 01 01 84 0E");
							break;
						case 2:
							sendCommand("55 AA 07 00 11 31 02 17 03 01 E4 0F");
							break;
					}
				} else {
					switch (handleMode) {
						case 1:
							sendCommand("55 AA 07 00 11 31 02 17 01 00 44 CF");
							break;
						case 2:
							sendCommand("55 AA 07 00 11 31 02 17 03 00 24 CE");
							break;
					}
				}
			}
		});
		negativePressureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is captured by the option listeners below, so it must exist before they
				// are set. The radio button matching the current pressureLevel is pre-checked.
				NegativePressureChooseDialog.Builder builder = new NegativePressureChooseDialog.Builder(getActivity());
				NegativePressureChooseDialog dialog = builder.build();
				switch (pressureLevel) {
					case 1:
						builder.radioGroup.check(builder.option1Button.getId());
						break;
					case 2:
						builder.radioGroup.check(builder.option2Button.getId());
						break;
					case 3:
						builder.radioGroup.check(builder.option3Button.getId());
						break;
				}
				builder.option1Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pressureLevel = 1;
						updatePressureLevel();
						dialog.dismiss();
					}
				});
				builder.option2Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pressureLevel = 2;
						updatePressureLevel();
						dialog.dismiss();
					}
				});
				builder.option3Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pressureLevel = 3;
						updatePressureLevel();
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
		powerSeekBar.setOnSeekBarChangeListener(new DjmRmjCircleSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(DjmRmjCircleSeekBar seekbar, int progress) {
				// Only the label follows the drag, and only when the value changes; no frame is
				// sent until the drag finishes.
				int power = seekbar.getCurrentProgress();
				if (DjmRmjPhyFragment.this.power != power){
					DjmRmjPhyFragment.this.power = power;
					updatePowerText();
				}
			}
			@Override
			public void onProgressFinished(DjmRmjCircleSeekBar seekbar, int progress) { // 滚完
				power = seekbar.getCurrentProgress();
				updatePowerText();
				// The power goes out as one byte through the (byte) cast, so values above 127 wrap
				// negative, for example 200 becomes -56.
				sendCommand(CommandBuilder.build("06 00 11 31 02 05" + HexUtils.toHexByte((byte) power)));

				// A power point is recorded only during a session; outside one, the value is
				// captured by startTherapy's first point.
				if (running){
					addPowerPoint();
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		instance = this;
		exitOrderView = getRootView().findViewById(R.id.djm_rmj_operation_tv_exit_order);
		remainingTimeView = getRootView().findViewById(R.id.djm_rmj_operation_tv_remaining);
		startButton = getRootView().findViewById(R.id.djm_rmj_operation_ib_start);
		massageHandleView = getRootView().findViewById(R.id.djm_rmj_operation_tv_massage_handle);
		iceHandleView = getRootView().findViewById(R.id.djm_rmj_operation_tv_ice_handle);
		temperatureLineView = getRootView().findViewById(R.id.djm_rmj_temperature_line);
		powerSeekBar = getRootView().findViewById(R.id.djm_rmj_power_sb);
		temperatureSeekLayout = getRootView().findViewById(R.id.djm_rmj_rl_temperature_line_and_sb);
		negativePressureLayout = getRootView().findViewById(R.id.djm_rmj_rl_negative_pressure);
		negativePressureSpaceLayout = getRootView().findViewById(R.id.djm_rmj_rl_negative_pressure_space);
		handleSpaceLayout = getRootView().findViewById(R.id.djm_rmj_operation_rl_handle_ice_or_massage_space);
		startSpaceLayout = getRootView().findViewById(R.id.djm_rmj_operation_rl_start_space);
		handleCheckBox = getRootView().findViewById(R.id.djm_rmj_operation_cb_handle_ice_or_massage);
		handleIconView = getRootView().findViewById(R.id.djm_rmj_operation_iv_massage_or_ice_icon);
		handleTextView = getRootView().findViewById(R.id.djm_rmj_operation_tv_massage_or_ice);
		negativePressureLevelView = getRootView().findViewById(R.id.djm_rmj_operation_tv_negative_pressure_level);
		powerView = getRootView().findViewById(R.id.djm_rmj_operation_tv_power);
		temperatureBgLayout = getRootView().findViewById(R.id.djm_rmj_operation_rl_temperature_bg);
		temperatureView = getRootView().findViewById(R.id.djm_rmj_operation_tv_temperature);
		temperatureUnitView = getRootView().findViewById(R.id.djm_rmj_operation_tv_temperature_ssd);

	}

	/**
	 * 剩余时间，秒
	 */
	public int remainingSeconds;
	/**
	 * The X value of every recorded point. It also paces the working sound, which plays when
	 * elapsedTime%3 == 0, so at 0, 3, 6 and so on.
	 */
	public int elapsedTime = 0; // 已治疗时间
	private ScheduledExecutorService timerExecutor; // 每秒发送计时消息的线程
	/**
	 * One worker thread keeps frames in call order. sendBytes adds an 80 ms gap before each write.
	 */
	private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	/**
	 * The record for the current session; message 393234 replaces it when a new session is
	 * granted.
	 */
	public DjmOperationRecord recordId;

	/**
	 * Also used as the Y value of recordPoints.
	 */
	private int handleMode; // 手柄模式，按钮：1 揉推，2 冰敷
	/**
	 * Public and written outside this class; message 393240 redraws and records it.
	 */
	public float temperature = 0.0f; // K11 - 温度
	private int power; // K11 - 功率

	private int pressureLevel; // K11 - 负压档位


	public String cachedText = null;



	/**
	 * Each list is a step-shaped history: X is elapsedTime in seconds and Y is the value at that
	 * second. Gson turns them into JSON on every save.
	 */
	public ArrayList<Points> powerPoints = null;
	public ArrayList<Points> temperaturePoints = null;
	public ArrayList<Points> recordPoints = null;
	public ArrayList<Points> pressurePoints = null;

	@Override
	public void lazyLoad(){


		running = false;

		bleClient = new BleClient();
		bleClient.init(getActivity());
		bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
		bleClient.setSecondBluetoothName("K11");
		bleClient.initUUID();
		bleClient.setOnBleListener(new BleClient.OnBleListener() {
			@Override
			public void onConnected() {
				TimeoutDialog.dismissTimeoutDialog();
				LogUtil.infoDetail("TAG","---连接成功");
				// The address is stored without colons in upper case, so AA:bb:CC:dd:EE:ff becomes
				// AABBCCDDEEFF.
				PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":","").toUpperCase());
				if (DjmAboutActivity.instance != null){
					DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
				}
				if (DjmSetFragment.instance != null){
					DjmSetFragment.instance.handler.sendEmptyMessage(524289);
				}
				ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
				// After connecting, the device is sent the current power, handle mode, pressure
				// level and temperature threshold, so it matches what the screen shows.
				sendCommand("55 AA 05 00 11 33 02 18 17 F4");
				sendCommand(CommandBuilder.build("06 00 11 31 02 05" + HexUtils.toHexByte((byte) power)));
				sendCommand("55 AA 05 00 11 33 02 08 DB F5");
				updateHandleMode();
				updatePressureLevel();
				sendTemperatureSetting();

				LocationReporter.startLocation(getActivity());


				if (DjmBluetoothActivity.instance != null){
					DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
				}
				// The check is wrapped so that a failure there cannot abort the connect callback
				// after the device has already been set up.
				try {
					checkEmployeeAndDevice(getActivity());
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onDisconnect() {
				// Clears the stored device identity, tells the other screens, and posts 393232 so
				// stopTherapy runs on the main looper.
				if (getActivity() != null) {
					TimeoutDialog.showTimeoutDialog(getActivity());
				}
				LogUtil.infoDetail("TAG","---已断开");
				PrefsHelper.putString("device_id","");
				PrefsHelper.putString("software_version","");
				PrefsHelper.putString("device_shop_name","");
				if (DjmAboutActivity.instance != null){
					DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
				}
				if (DjmSetFragment.instance != null){
					DjmSetFragment.instance.handler.sendEmptyMessage(524290);
				}
				handler.sendEmptyMessage(393232);
				if (DjmBluetoothActivity.instance != null){
					DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
				}
			}

			@Override
			public void onResponse(byte[] response) {
				// Bytes are turned into a spaced hex string; the spaces are stripped before header
				// matching.
				String dataRead = HexUtils.bytesToHex(response).trim();
				LogUtil.infoDetail("TAG","  收到蓝牙消息  "+ dataRead);

				String hex = dataRead.replace(" ","");
				try {
					// strs[0] is the text before the first header in this chunk, which is the tail
					// of a packet begun earlier. Every later element is a packet body whose header
					// is put back before parsing.
					if (PacketUtil.hasHeader(hex)) {
						String[] strs = PacketUtil.splitOnHeader(hex);
						if (strs.length > 0) {
							String head = strs[0];
							if (!TextUtils.isEmpty(head)){
								// The buffered tail and this head are rejoined under a header and
								// split again. Only splits of length 2 or 3 are parsed; other
								// counts are dropped along with the cleared buffer.
								String joined = "55AA"+pendingData+head;
								pendingData = "";
								LogUtil.infoDetail("TAG","拼接起来的数据 ------ "+joined);
								String[] joinedParts = PacketUtil.splitOnHeader(joined);
								if (joinedParts.length == 2){
									RmjPacketParser.parseRmjPacket("55AA" + joinedParts[1]);
								}else if (joinedParts.length == 3){
									RmjPacketParser.parseRmjPacket("55AA" + joinedParts[1]);
									RmjPacketParser.parseRmjPacket("55AA" + joinedParts[2]);
								}
							} else {
								// The chunk begins on a header, so any buffered tail can no longer
								// be completed and is discarded.
								pendingData = "";
							}

							for (int i = 1; i < strs.length; i++) {
								LogUtil.infoDetail("strs[" + i + "]", strs[i]);
								RmjPacketParser.parseRmjPacket("55AA" + strs[i]);
							}
							// Only a last piece that fails the packet check is held back; a valid
							// one, or one followed by a header that ends the chunk, is not
							// buffered, so it is never parsed a second time.
							if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA"+strs[strs.length-1])){
								pendingData = strs[strs.length-1];
							}
						}
					}else {
						// A chunk with no header continues the buffered packet. For example, after
						// a chunk ending in 55AA0600 that failed the check, pendingData is 0600.
						// The next chunk 1131... makes 55AA06001131..., which is parsed once it
						// passes the check.
						pendingData = pendingData+hex;
						String packet = "55AA"+pendingData;
						boolean validPacket = PacketUtil.isValidPacket(packet);
						if (validPacket){
							RmjPacketParser.parseRmjPacket(packet);
							pendingData = "";
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onScanOvertime() {
				LogUtil.infoDetail("TAG","---连接超时");
			}
		});
		bleClient.startScan();
	}

	/**
	 * Used as the new countdown when message 393233 arrives; it is assigned outside this class.
	 */
	public int totalTime = 0;

	/**
	 * Built on the main looper, so the timer thread and other screens can post here and the work
	 * still runs on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 393222:
					// The running guard keeps a repeated start message from seeding duplicate
					// points or uploading a second record.
					if (!running){
						startTherapy();
					}
					break;
				case 393232:
					stopTherapy();
					break;
				case 393223:
				case 393224:

					break;
				case 393250:
					PrefsHelper.getString2("software_version");
					break;
				case 1110:
					// A tick counts only while running with time left. For example, at
					// remainingSeconds 1 the tick lowers it to 0, and the check below stops and
					// syncs in that same tick.
					if (running && remainingSeconds > 0) {
						if (elapsedTime%3 == 0){
							try {
								BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1f, 1f, 0,0,1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						elapsedTime++; // 加时
						remainingSeconds--; // 减时
						updateRemainingText();  // 更新时间

						saveRecordPeriodically();
					}
					// 时间完结
					if (remainingSeconds <= 0 && running) {
						stopTherapy();
						ToastUtils.showToast(getActivity(),getString(R.string.the_physical_therapy_has_been_completed));

						RecordUploader.syncRecord(getContext(), recordId);  // 同步记录
					}
					break;
				case 393234:
					LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " +PrefsHelper.getString2("remaining_time"));
					// The stored value must be a decimal integer string; parseInt throws on
					// anything else, and nothing here catches it.
					remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
					updateRemainingText();     // 刷新剩余时间

					// 新增一条记录，初始化
					PrefsHelper.putString("record_isupload","false");
					elapsedTime = 0;
					recordId = new DjmOperationRecord();
					powerPoints = new ArrayList<Points>();
					temperaturePoints = new ArrayList<Points>();
					recordPoints = new ArrayList<Points>();
					pressurePoints = new ArrayList<>();
					break;
				case 393235:
					onConnect2();
					break;
				case 393233:
					remainingSeconds = totalTime;
					LogUtil.infoDetail("TAG", "GET_TIME   -----------  " +totalTime);
					LogUtil.infoDetail("TAG", "remaining_time   -----------  " +remainingSeconds);
					updateRemainingText();
					break;
				case 393240:
					updateTemperatureView();
					if (running){
						addTemperaturePoint();
					}
					break;
				case 393238:
					sendTemperatureSetting();
					break;
				case 2457:
					stopTherapy();
					break;
			}
		}
	};

	private int sendCounter = 0;  // 发送计数器

	/**
	 * Appends the handle mode at the current second unless the last point has the same mode and
	 * second. Unlike the other series, it adds no carry-over point.
	 */
	private void addRecordPoint() { // 时间：X轴 模式：Y轴
		if (recordPoints.size() >= 1) {
			if (handleMode == recordPoints.get(recordPoints.size()-1).getY()
					&& elapsedTime == recordPoints.get(recordPoints.size()-1).getX()
			) {
				return;
			}
		}
		Points point = new Points();
		point.setX(elapsedTime);
		point.setY(handleMode);
		recordPoints.add(point);
	}

	/**
	 * When the last point differs, it first adds a point at the current second with the previous
	 * value, then the new one. For example, last (10, 20) and power 30 at second 25 give (25, 20)
	 * and (25, 30). When only the second differs, both new points hold the same value.
	 */
	private void addPowerPoint() {  // 时间：X轴 功率：Y轴
		if (powerPoints.size() >= 1) {
			if (this.power == powerPoints.get(powerPoints.size()-1).getY()
					&& this.elapsedTime == powerPoints.get(powerPoints.size()-1).getX()
			) {
				return;
			}else if (powerPoints.size() >= 1){
				Points point = new Points();
				point.setX(elapsedTime);
				point.setY(powerPoints.get(powerPoints.size()-1).getY());
				powerPoints.add(point);
			}
		}
		Points point = new Points();
		point.setX(elapsedTime);
		point.setY(this.power);
		powerPoints.add(point);
	}

	private void addTemperaturePoint() {  // 时间：X轴 温度：Y轴
		if (temperaturePoints.size() >= 1) {
			// Floats are compared with exact equality here, so any tiny difference counts as a
			// change.
			if (this.temperature == temperaturePoints.get(temperaturePoints.size()-1).getY()
					&& this.elapsedTime == temperaturePoints.get(temperaturePoints.size()-1).getX()
					) {
				return;
			}else if (temperaturePoints.size() >= 1){
				Points point = new Points();
				point.setX(elapsedTime);
				point.setY(temperaturePoints.get(temperaturePoints.size()-1).getY());
				temperaturePoints.add(point);
			}
		}
		Points point = new Points();
		point.setX(elapsedTime);
		point.setY(this.temperature);
		temperaturePoints.add(point);
	}

	private void addPressurePoint() {  // 时间：X轴 负压档位：Y轴
		// Follows the same carry-then-append rule as addPowerPoint, using pressureLevel as Y.
		if (pressurePoints.size() >= 1) {
			if (this.pressureLevel == pressurePoints.get(pressurePoints.size()-1).getY()
					&& this.elapsedTime == pressurePoints.get(pressurePoints.size()-1).getX()
			) {
				return;
			}else if (pressurePoints.size() >= 1){
				Points point = new Points();
				point.setX(elapsedTime);
				point.setY(pressurePoints.get(pressurePoints.size()-1).getY());
				pressurePoints.add(point);
			}
		}
		Points point = new Points();
		point.setX(elapsedTime);
		point.setY(this.pressureLevel);
		pressurePoints.add(point);
	}

	private void startTimer() {
		// The first tick comes one second after the call, then one each second. Each tick only
		// posts 1110, so all counting happens on the main thread.
		timerExecutor = Executors.newScheduledThreadPool(10);
		timerExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1110);
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	private void startTherapy() {
		// Seeds each series with a point at the current second, so the charts begin from the
		// starting settings.
		startButton.setBackgroundResource(R.drawable.djm_cbxdy_btn_start_bg_pre);
		running = true;

		addTemperaturePoint();
		addPowerPoint();
		addRecordPoint();
		addPressurePoint();
		// Only the literal "false", in any case, uploads. A null or empty flag skips the upload,
		// and setting "true" afterwards keeps a resumed session from creating a second record.
		if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))){

			String djm_name = PrefsHelper.getString2("djm_emp_name");
			String djm_id = PrefsHelper.getString2("djm_uniquenumber");

			// A missing employee name or id is stored as "0" rather than left empty.
			if (TextUtils.isEmpty(djm_name)){
				djm_name = "0";
			}
			if (TextUtils.isEmpty(djm_id)){
				djm_id = "0";
			}

			recordId.setCustomerID(PrefsHelper.getString2("client_id"));
			recordId.setOrdernumber(PrefsHelper.getString2("verification"));
			recordId.setOptionname(djm_name);
			recordId.setOpid(djm_id);
			recordId.setClientname(PrefsHelper.getString2("client_name"));
			recordId.setShopid(PrefsHelper.getString2("shopid"));
			recordId.setNumber(PrefsHelper.getString2("consumable_number"));

			recordId.setTime(String.valueOf(elapsedTime));
			recordId.setDate(String.valueOf(System.currentTimeMillis()));

			recordId.setPower(String.valueOf(power));
			recordId.setTemperature(String.valueOf(temperature));
			recordId.setLevel(String.valueOf(handleMode));
			recordId.setPuissance(String.valueOf(pressureLevel));

			recordId.setTemperatureRecord(new Gson().toJson(temperaturePoints));
			recordId.setPowerRecord(new Gson().toJson(powerPoints));
			recordId.setRecord(new Gson().toJson(recordPoints));
			recordId.setPressureRecord(new Gson().toJson(pressurePoints));

			recordId.setDeviceid(PrefsHelper.getString2("device_id"));
			recordId.setDevicecode(PrefsHelper.getString2("device_code"));

			RecordUploader.uploadNewRecord(getContext(), recordId);
			PrefsHelper.putString("record_isupload","true");
		}
	}

	private void stopTherapy() {
		// Closes each series at the current second and copies the totals into the record. The
		// local update runs only if a record was created. The stop frame is sent on every call,
		// including from onDestroy and on disconnect.
		startButton.setBackgroundResource(R.drawable.djm_cbxdy_btn_start_bg_nor);
		running = false;

		addTemperaturePoint();
		addPowerPoint();
		addRecordPoint();
		addPressurePoint();
		recordId.setCid(PrefsHelper.getString2("record_cid"));

		recordId.setTime(String.valueOf(elapsedTime));

		recordId.setPower(String.valueOf(power));
		recordId.setTemperature(String.valueOf(temperature));
		recordId.setLevel(String.valueOf(handleMode));
		recordId.setPuissance(String.valueOf(pressureLevel));

		recordId.setTemperatureRecord(new Gson().toJson(temperaturePoints));
		recordId.setPowerRecord(new Gson().toJson(powerPoints));
		recordId.setRecord(new Gson().toJson(recordPoints));
		recordId.setPressureRecord(new Gson().toJson(pressurePoints));

		if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
			RecordUploader.updateLocalRecord(getContext(), recordId);
		}
		sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
	}

	/**
	 * 每20秒保存一次数据到本地
	 */
	private void saveRecordPeriodically() {

		LogUtil.infoDetail("TAG", "typeTime------" + sendCounter);
		sendCounter++;
		if (sendCounter % 20 == 0) {
			// 每20次执行任务
			if (remainingSeconds < 20) {
				return;
			}
			recordId.setCid(PrefsHelper.getString2("record_cid"));

			recordId.setTime(String.valueOf(elapsedTime));
			recordId.setPower(String.valueOf(power));
			recordId.setTemperature(String.valueOf(temperature));

			recordId.setLevel(String.valueOf(handleMode));
			recordId.setPuissance(String.valueOf(pressureLevel));

			recordId.setTemperatureRecord(new Gson().toJson(temperaturePoints));
			recordId.setPowerRecord(new Gson().toJson(powerPoints));
			recordId.setRecord(new Gson().toJson(recordPoints));
			recordId.setPressureRecord(new Gson().toJson(pressurePoints));

			RecordUploader.updateLocalRecord(getContext(), recordId);

		}
	}

	/**
	 * 刷新剩余时间显示
	 */
	private void updateRemainingText() {
		// Formats the countdown as hours, minutes and seconds; it needs remainingTimeView to be
		// bound already.
		String remaining_text = DateFormatUtils.formatDurationHms(remainingSeconds);
		remainingTimeView.setText(remaining_text);
	}

	/**
	 * 发送指令
	 * @param command
	 */
	public void sendCommand(String command) {
		// Returns at once; spaces are stripped and the hex decoded on the send thread. After
		// onDestroy shuts the executor down, execute rejects new tasks, and the catch below logs
		// the rejection.
		try {
			sendExecutor.execute(new Runnable() {
				@Override
				@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
				public void run() {
					String sendText = command.replace(" ", "");
					LogUtil.infoDetail("写入串口数据", sendText);

					byte[] bytes = HexUtils.hexToBytes(sendText); // 十六进制字符串转字节数组
					sendBytes(bytes);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private synchronized void sendBytes(byte[] bytes) {
		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			if (bleClient != null) {
				bleClient.writeData(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateHandleMode() {
		// Mode 1 collapses the pressure panel to weight 0 and gives the temperature area 770. Mode
		// 2 gives the panel 66+44 = 110 and the temperature area 660. Both heights are 0, so the
		// weights set the split.
		switch (handleMode) {
			case 1:
				sendCommand("55 AA 06 00 11 31 02 16 01 9F E1");

				massageHandleView.setBackground(getResources().getDrawable(R.drawable.djm_rmj_title_handle_check_bg_shape));
				massageHandleView.setTextColor(getResources().getColor(R.color.djm_text_e87907));
				iceHandleView.setBackground(getResources().getDrawable(R.drawable.djm_rmj_title_handle_un_check_bg_shape));
				iceHandleView.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
				handleIconView.setBackground(getResources().getDrawable(R.drawable.djm_rmj_massage_icon));
				handleTextView.setText(R.string.djm_rmj_massage);

				negativePressureLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
				temperatureSeekLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 770));

				// Resetting the box keeps it in step with the off frame sent on the next line for
				// the same mode.
				handleCheckBox.setChecked(false);
				sendCommand("55 AA 07 00 11 31 02 17 01 00 44 CF");
				sendCommand("55 AA 05 00 11 33 02 08 DB F5");
				break;
			case 2:
				sendCommand("55 AA 06 00 11 31 02 16 00 5F 20");

				massageHandleView.setBackground(getResources().getDrawable(R.drawable.djm_rmj_title_handle_un_check_bg_shape));
				massageHandleView.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
				iceHandleView.setBackground(getResources().getDrawable(R.drawable.djm_rmj_title_handle_check_bg_shape));
				iceHandleView.setTextColor(getResources().getColor(R.color.djm_text_e87907));
				handleIconView.setBackground(getResources().getDrawable(R.drawable.djm_rmj_ice_icon));
				handleTextView.setText(R.string.djm_rmj_ice_compress);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,66+44);
				params.setMargins((int) getResources().getDimension(R.dimen.size15),0,
						(int) getResources().getDimension(R.dimen.size15),0);
				negativePressureLayout.setLayoutParams(params);
				temperatureSeekLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 660));

				handleCheckBox.setChecked(false);
				sendCommand("55 AA 07 00 11 31 02 17 03 00 24 CE");
				sendCommand("55 AA 05 00 11 33 02 08 DB F5");
				break;
		}
	}

	/**
	 * 调节负压
	 */
	private void updatePressureLevel() {
		// A level outside 1 to 3 sends nothing and leaves the label as it was; during a session a
		// point is still recorded.
		switch (pressureLevel) {
			case 1:
				negativePressureLevelView.setText(R.string.djm_rmj_negative_pressure_level_01);
				sendCommand("55 AA 07 00 11 31 02 17 02 01 74 0E");
				break;
			case 2:
				negativePressureLevelView.setText(R.string.djm_rmj_negative_pressure_level_02);
				sendCommand("55 AA 07 00 11 31 02 17 02 02 75 4E");
				break;
			case 3:
				negativePressureLevelView.setText(R.string.djm_rmj_negative_pressure_level_03);
				sendCommand("55 AA 07 00 11 31 02 17 02 03 B5 8F");
				break;
		}
		if (running) {
			addPressurePoint();
		}
	}

	private void updatePowerText() {
		// For example, power 30 shows as "30W".
		String power_text = String.valueOf(this.power) + "W";
		LogUtil.infoDetail("TAG", "------------------------------------------------------------------" +power_text);
		powerView.setText(power_text);
	}

	private void updateTemperatureView() {
		temperatureView.setText(String.valueOf(temperature));
		// The threshold comes from preferences with 37 as the default. parseInt rejects a value
		// such as "37.5", and the threshold then stays 37. At or above the threshold the panel
		// turns red; below it, yellow.
		String temperature_default = PrefsHelper.getString2("k11_rmj_temperature_value");
		if (TextUtils.isEmpty(temperature_default)){
			temperature_default = "37";
		}
		float temperatureDefaultNumber = 37;
		try {
			temperatureDefaultNumber = Integer.parseInt(temperature_default);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		if (temperature >= temperatureDefaultNumber){
			temperatureBgLayout.setBackgroundResource(R.drawable.djm_rmj_temperature_bg_shape_red);
			temperatureView.setTextColor(getResources().getColor(R.color.DJM_C_FF880000));
			temperatureUnitView.setTextColor(getResources().getColor(R.color.DJM_C_FF880000));
		}else {
			temperatureBgLayout.setBackgroundResource(R.drawable.djm_rmj_temperature_bg_shape_yellow);
			temperatureView.setTextColor(getResources().getColor(R.color.djm_text_e87907));
			temperatureUnitView.setTextColor(getResources().getColor(R.color.djm_text_e87907));
		}

		temperatureLineView.setData(temperaturePoints,temperatureDefaultNumber);
	}

	private void sendTemperatureSetting() {
		// Parses the threshold the same way as updateTemperatureView. It sends the threshold as
		// one byte, so values above 127 wrap when cast, and it redraws the line with it.
		String temperature_default = PrefsHelper.getString2("k11_rmj_temperature_value");
		if (TextUtils.isEmpty(temperature_default)){
			temperature_default = "37";
		}
		int temperatureDefaultNumber = 37;
		try {
			temperatureDefaultNumber = Integer.parseInt(temperature_default);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		sendCommand(CommandBuilder.build("08 00 11 31 02 08 2B 00" + HexUtils.toHexByte((byte) temperatureDefaultNumber)));
		temperatureLineView.setData(temperaturePoints,temperatureDefaultNumber);
	}


	@Override
	protected void onVerified(int second) {
		super.onVerified(second);
		if (second == 0){
			PrefsHelper.putString("remaining_time","1800");
		}
		handler.sendEmptyMessage(393234);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 16 with result code 17 counts as a verification. It passes 1, so the
		// stored remaining time is kept.
		if (requestCode == 16 && resultCode == 17){
			onVerified(1);
		}
	}

	@Override
	public void onDestroy() {
		try {
			stopTherapy();
			RecordUploader.uploadTemporaryRecords(getActivity());// 尝试同步
			try {
				// 关闭蓝牙连接
				if (bleClient != null) {
					// 排在停止指令之后关闭
					BleClient.closeOn(sendExecutor, bleClient);
				}
				sendExecutor.shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
			// 释放倒计时线程
			if (timerExecutor != null) {
				timerExecutor.shutdown();
				timerExecutor = null;
			}
		}catch (Exception e){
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
	public void onVerified(Context context) {
		checkValidation(context);
	}
}
