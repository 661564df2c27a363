/*
 * Checks an update server for newer MCU firmware, downloads the binary into the app's external
 * files directory and streams it to the device over BLE using YModem. One of the entry points
 * (request, requestX07 or checkHandleVersion) stores the context, file name and BLE client in the
 * shared singleton and queries the server. If the reply carries data, the bin URL is stored and
 * init shows the update dialog. The dialog's callback notifyUpdate(1) then runs download, and a
 * finished download runs startTransmission. During the transfer every BLE notification must be
 * passed to onDataReceivedFromBLE. Download and transfer progress are posted to a main-thread
 * handler that updates and finally dismisses the dialog.
 */
package com.dj.djmshare.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.fileload.FileDownloadCallback;
import com.dj.djmshare.fileload.HttpRequest;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import app.device.protocol.DeviceCommands;

import okhttp3.Call;

import app.core.DeviceConfig;

/*
升级mcu工具类
 */
public class UpdateMcuUtil implements UpdateMcuDialog.OnUpdateListener {

    /**
     * Bin URL from the last reply that carried data. It is static, so it is shared by all entry
     * points, and download reads it later; while it is empty, download returns without fetching
     * anything.
     */
    private static String URL = "";
    private static UpdateMcuUtil instance;
    private long startBytes;
    /**
     * The current transfer session. It is created by startTransmission and fed by
     * onDataReceivedFromBLE; while it is null, incoming BLE data is ignored.
     */
    private YModem ymodem;
    private UpdateMcuUtil() {
    }
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Relative file name under the app's external files directory. The same name builds both the
     * download target and the YModem source path, so both resolve to one file. Every entry point
     * overwrites it.
     */
    private static String fileName;


    /**
     * Consumes the first BACK press (repeat count 0) so the update dialog cannot be closed by it.
     * Repeated BACK events and all other keys return false and are left to the dialog's default
     * handling.
     */
    public final DialogInterface.OnKeyListener backKeyBlocker = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * Link used by the transfer callbacks to write packets. It is set by initBleClient from every
     * entry point before any dialog is shown.
     */
    BleClient bleClient;
    /**
     * Context for the dialog, the handler and the toasts. It is reassigned on every entry point,
     * so the most recent caller's context is the one used.
     */
    Context mContext;

    /**
     * 单例模式
     *
     * @return
     */
    public static UpdateMcuUtil getInstance() {
        // Lazy creation with a second null check inside the class lock, so two threads that both
        // see null still create only one instance.
        if (instance == null) {
            synchronized (UpdateMcuUtil.class) {
                if (instance == null) {
                    instance = new UpdateMcuUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper so that progress from download and transfer callbacks can touch the
     * dialog. A message with what 1 carries an Integer download percent; what 4 carries a text
     * such as "37%".
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The cast to int needs obj to be the boxed Integer posted by the download
                    // onProgress callback.
                    UpdateMcuDialog.getInstance(mContext).setContent(mContext.getString(R.string.download_complete) + (int) msg.obj + "%");
                    break;
                case 4://传输进度更新 ,弹窗进度
                    UpdateMcuDialog.getInstance(mContext).setContent(mContext.getString(R.string.update) + msg.obj);
                    // Completion is detected by the exact text "100%", which onProgress produces
                    // only when current equals total (e.g. 512 * 100 / 512 = 100). The dialog then
                    // shows the OK text and is dismissed.
                    if (msg.obj.equals("100%")) {
                        UpdateMcuDialog.getInstance(mContext).setContent(mContext.getResources().getString(R.string.ok));
                        UpdateMcuDialog.getInstance(mContext).dismiss();
                    }
                    break;
            }

        }
    };

    public void init() {
        // The listener is registered before the dialog is shown, so the dialog's update action
        // reaches notifyUpdate on this instance.
        UpdateMcuDialog.setOnUpdateListener(this);
        UpdateMcuDialog.getInstance(mContext).setOnKeyListener(backKeyBlocker);
        UpdateMcuDialog.getInstance(mContext).show();

    }

    /**
     * 初始化ble客户端
     *
     * @param client
     */
    public void initBleClient(BleClient client) {
        bleClient = client;
    }

    /**
     * 检查手柄MCU版本
     */
    public void checkHandleVersion(Context context, String deviceCode, BleClient client, String filePath, boolean isShowDialog) {
        // Queries for handle firmware with hardwaretype "2". The version sent is the one stored
        // under the prefs key read below. A reply with data sets retryCount to 2 and shows the
        // dialog; otherwise the user may get a toast.
        mContext = context;
        fileName = filePath;
        initBleClient(client);
        String hardwareVersion = PrefsHelper.getString2("software_version_x07_k9");
        // A missing or empty stored version is sent as "0.0", so the request always carries a
        // version parameter.
        if(TextUtils.isEmpty(hardwareVersion)){
            hardwareVersion = "0.0";
        }

        LogUtil.info("url---------------------http://update-server.example/Facility/getUpdateMCUURL");
        LogUtil.info("deviceCode--------------------" + deviceCode);
        LogUtil.info("hardwareVersion--------------------" + hardwareVersion);

        LogUtil.infoDetail("TAG", "-------- hardwaretype ------ 2");
        // GET request with 20-second read, write and connect timeouts. The reply is handled in the
        // StringCallback below.
        OkHttpUtils.get().url("http://update-server.example/Facility/getUpdateMCUURL")
                .addParams("deviceCode", deviceCode)
                .addParams("hardwareVersion", hardwareVersion)
                .addParams("hardwaretype", "2")
                .build()
                .readTimeOut(20 * 1000)
                .writeTimeOut(20 * 1000)
                .connTimeOut(20 * 1000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors are only logged; the user sees no dialog or toast.
                        e.printStackTrace();
                        LogUtil.infoDetail("TAG", "--request -- mcu ---- onError --------" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "--request -- mcu ---- onResponse --------" + response);
                        try {
                            Gson gson = new Gson();
                            // If the reply is not valid JSON, or a field used below is null, an
                            // exception is thrown and swallowed by the catch at the end, so the
                            // check simply ends.
                            UpdateData updateData = gson.fromJson(response, UpdateData.class);
                            if (updateData.isSuccess()) {

                                // Data counts as present when it is non-null and its string form
                                // is not empty.
                                if (updateData.getData() != null && !"".equals(updateData.getData().toString())) {

                                    // Set to 2 before the dialog appears; requestX07 sets the same
                                    // field to 1 for the control board.
                                    DeviceConfig.retryCount = 2;

                                    // Only the URL is stored and the dialog shown; nothing is
                                    // downloaded until the user confirms and notifyUpdate(1)
                                    // arrives.
                                    URL = updateData.getData().getBinURL();
                                    init();
                                } else {

                                    // A success without data gives feedback only for message "300"
                                    // and only when isShowDialog is true; other messages end
                                    // silently.
                                    if (updateData.getMessages().equals("300")) {
                                        if (isShowDialog) {
                                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.strToastYourAreTheLatestVersion));
                                        }
                                    }
                                }
                            } else {
                                // Every failure toast is gated by isShowDialog, so background
                                // checks stay silent. "501", "500" and "509" map to their own
                                // strings, "301" shows the latest-version text, and anything else
                                // shows the system exception text.
                                if (isShowDialog) {
                                    if (updateData.getMessages().equals("501")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.incomplete_parameters));//参数不齐全
                                    } else if (updateData.getMessages().equals("500")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.request_failed));//请求失败
                                    } else if (updateData.getMessages().equals("509")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.system_exception));//系统异常
                                    } else if (updateData.getMessages().equals("301")){
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.strToastYourAreTheLatestVersion));
                                    }else {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.system_exception));//系统异常
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 请求升级
     */
    public void request(Context context, String deviceCode, String hardwareVersion, BleClient client, String filePath, boolean isShowDialog) {
        // Same flow as checkHandleVersion, except the caller supplies hardwareVersion directly, no
        // hardwaretype parameter is sent and retryCount is left unchanged.
        mContext = context;
        fileName = filePath;
        initBleClient(client);
        LogUtil.info("url---------------------http://update-server.example/Facility/getUpdateMCUURL");
        LogUtil.info("deviceCode--------------------" + deviceCode);
        LogUtil.info("hardwareVersion--------------------" + hardwareVersion);

        OkHttpUtils.get().url("http://update-server.example/Facility/getUpdateMCUURL")
                .addParams("deviceCode", deviceCode)
                .addParams("hardwareVersion", hardwareVersion)
                .build()
                .readTimeOut(20 * 1000)
                .writeTimeOut(20 * 1000)
                .connTimeOut(20 * 1000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        LogUtil.infoDetail("test", e.toString() + "----------eeeeeee");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("test", response + "---------------update--------------------on_respon");
                        try {
                            Gson gson = new Gson();
                            UpdateData updateData = gson.fromJson(response, UpdateData.class);
                            if (updateData.isSuccess()) {

                                if (updateData.getData() != null && !updateData.getData().equals("")) {
                                    URL = updateData.getData().getBinURL();
                                    // For device codes "X02" and "X02-M8", ackCommand is written
                                    // through the passed client before the dialog is shown.
                                    if ("X02".equals(deviceCode) ||
                                            "X02-M8".equals(deviceCode)) {
                                        client.send(DeviceCommands.ackCommand);
                                    }

                                    init();

                                } else {

                                    if (updateData.getMessages().equals("300")) {
                                        if (isShowDialog) {
                                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.strToastYourAreTheLatestVersion));
                                        }
                                    }
                                }
                            } else {
                                if (isShowDialog) {
                                    if (updateData.getMessages().equals("501")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.incomplete_parameters));//参数不齐全
                                    } else if (updateData.getMessages().equals("500")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.request_failed));//请求失败
                                    } else if (updateData.getMessages().equals("509")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.system_exception));//系统异常
                                    } else if (updateData.getMessages().equals("301")){
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.strToastYourAreTheLatestVersion));
                                    }else {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.system_exception));//系统异常
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 下载升级文件
     */
    private void download() {
        // Returns early without any feedback when no file name is set. The URL is checked the same
        // way below, so a download needs both a file name and a URL.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        LogUtil.infoDetail("test", "---old otheer----" + Environment.getExternalStorageDirectory() + "/" + fileName);
        LogUtil.infoDetail("test", "---old otheer1----" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);

        // The file is written to the app-specific external files directory; the external-storage
        // paths logged above are not used for writing.
        File path = new File(BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()+ "/" + fileName);

        LogUtil.infoDetail("test", "---otheer----" + BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/" + fileName);
        LogUtil.infoDetail("test", "--fileName-----" + fileName);

        if (TextUtils.isEmpty(URL)) {
            return;
        }
        // Progress is forwarded to the handler as what 1. On success the YModem transfer starts at
        // once from the same path. A failure only shows a toast, and the dialog stays open.
        HttpRequest.download(URL, path, new FileDownloadCallback() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onProgress(int progress, long total) {
                super.onProgress(progress, total);
                LogUtil.infoDetail("test", progress + "-----------------------");
                Message message = new Message();
                message.what = 1;
                // Boxed to Integer here; the handler's case 1 casts it back to int.
                message.obj = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onDone() {
                super.onDone();
                ToastUtils.showToast(mContext, "下载成功");
                LogUtil.infoDetail("test", "---------v下载成功--------------");

                // Reads the file that has just been written, because both paths are built from the
                // same directory and fileName.
                startTransmission();

            }

            @Override
            public void onFailure() {
                super.onFailure();
                ToastUtils.showToast(mContext, "下载失败");
                LogUtil.infoDetail("test", "------------下载失败-----------");
            }
        });

    }

    @Override
    public void notifyUpdate(int t) {
        // Only t == 1 starts the download; any other value is ignored.
        if (t == 1) {
            LogUtil.infoDetail("test", "-----------notifyUpdate-----------");
            download();
        }
    }

    /**
     * Last packet handed to BLE, kept so that onReSend can repeat it when the device does not
     * answer.
     */
    byte[] lastSentData;

    /**
     * Builds a new YModem session on every call, replacing any earlier one, and starts it. Packets
     * leave through onDataReady; replies must come back through onDataReceivedFromBLE.
     */
    public void startTransmission() {
        LogUtil.infoDetail("test", "path-------old-------" + Environment.getExternalStorageDirectory() + "/" + fileName);
        LogUtil.infoDetail("test", "path-------new-------" + BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()+ "/" + fileName);

        ymodem = new YModem.Builder().with(mContext)
                .filePath(BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()+ "/" + fileName)
                .fileName(fileName)
                .checkMd5("")
                .callback(new YModemListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onDataReady(byte[] data) {
                        LogUtil.infoDetail("test ==   ", SerialDataUtils.ByteArrToHex(data) + "--------------------------发送");
                        lastSentData = data;
                        bleClient.writeData(data);
                        LogUtil.infoDetail("test", "-------------- " + SerialDataUtils.ByteArrToHex(data) + "--------------------------data");
                    }

                    @Override
                    public void onProgress(int current, int total) {
                        //传输进度更新 ,弹窗进度
                        final int result = current * 100 / total;
                        String progressText = result + "" + "%";
                        Message message = new Message();
                        message.what = 4;
                        message.obj = progressText;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailed(String error) {

                    }

                    @Override
                    public void onReSend() {

                        //若设备没回复返回一串数据，尝试重新发送
                        if (lastSentData.length > 20) {
                            for (Object dataItem : FileUtil.splitAry(lastSentData, 20)) {
                                try {
                                    bleClient.writeData((byte[]) dataItem);
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Packets of 20 bytes or fewer are resent in one write.
                            bleClient.writeData(lastSentData);
                            LogUtil.infoDetail("test", SerialDataUtils.ByteArrToHex(lastSentData) + "--------------------------temp");
                        }

                    }

                    @Override
                    public void onShowExceptionDialog() {
                        // The exception callback only shows a toast; the dialog and the session
                        // are left as they are.
                        ToastUtils.showToast(mContext, "断电重启升级");
                    }
                })
                .build();
        ymodem.start();
    }

    public void onDataReceivedFromBLE(byte[] data) {
        // Data that arrives before the first startTransmission is dropped. Once a session exists,
        // every notification is handed to it.
        if (ymodem != null) {
            ymodem.onReceiveData(data);
        }
    }

    /**
     * x07控制板MCU请求升级
     */

    public void requestX07(Context context, String deviceCode, BleClient client, String filePath, boolean isShowDialog) {

        // Checks control-board firmware, using its own prefs key and hardwaretype "1". A reply
        // with data sets retryCount to 1 and shows the dialog. A success without data and message
        // "300", or a failure with "301" while isShowDialog is true, chains into
        // checkHandleVersion with the same arguments.
        mContext = context;
        fileName = filePath;
        initBleClient(client);

        String hardwareVersion = PrefsHelper.getString2("software_version_x07_03");
        // As in checkHandleVersion, a missing stored version is sent as "0.0".
        if (TextUtils.isEmpty(hardwareVersion)) {
            hardwareVersion = "0.0";
        }
        LogUtil.info("url---------------------http://update-server.example/Facility/getUpdateMCUURL");
        LogUtil.info("deviceCode--------------------" + deviceCode);
        LogUtil.info("hardwareVersion--------------------" + hardwareVersion);

        OkHttpUtils.get().url("http://update-server.example/Facility/getUpdateMCUURL")
                .addParams("deviceCode", deviceCode)
                .addParams("hardwareVersion", hardwareVersion)
                .addParams("hardwaretype", "1")
                .build()
                .readTimeOut(20 * 1000)
                .writeTimeOut(20 * 1000)
                .connTimeOut(20 * 1000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        LogUtil.infoDetail("TAG", "--request -- mcu ---- onError --------" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "--request -- mcu ---- onResponse --------" + response);
                        try {
                            Gson gson = new Gson();
                            UpdateData updateData = gson.fromJson(response, UpdateData.class);
                            if (updateData.isSuccess()) {

                                if (updateData.getData() != null && !"".equals(updateData.getData().toString())) {

                                    // Set to 1 for the control board, unlike the 2 set by
                                    // checkHandleVersion.
                                    DeviceConfig.retryCount = 1;
                                    URL = updateData.getData().getBinURL();
                                    init();

                                } else {

                                    if (updateData.getMessages().equals("300")) {
                                        // The handle is checked only after the control board
                                        // reports no update with "300", so the handle check runs
                                        // second.
                                        checkHandleVersion(context, deviceCode, client, filePath, isShowDialog);
                                    }
                                }
                            } else {
                                if (isShowDialog) {
                                    if (updateData.getMessages().equals("501")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.incomplete_parameters));//参数不齐全
                                    } else if (updateData.getMessages().equals("500")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.request_failed));//请求失败
                                    } else if (updateData.getMessages().equals("509")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.system_exception));//系统异常
                                    } else if (updateData.getMessages().equals("301")) {
                                        // This chain sits inside the isShowDialog branch, so a
                                        // "301" failure leads to the handle check only when
                                        // isShowDialog is true.
                                        checkHandleVersion(context, deviceCode, client, filePath, isShowDialog);
                                    } else {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.system_exception));//系统异常
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 请求文件
     * @param path
     */
    public void downloadFile(String path, String miniName) {
        // Fetches the given URL through OkHttpUtils into the external files directory under
        // miniName. Progress, errors and the resulting file are only logged, and this method does
        // not touch URL, fileName or the YModem flow.
        File path1 = new File(BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()+ "/" + miniName);

        OkHttpUtils.get().url(path).build().execute(new FileCallBack(BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/" + miniName, miniName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                LogUtil.infoDetail("test", progress + "------progress---------------");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.infoDetail("test", "-----------Exception----------" + e.toString());

            }

            @Override
            public void onResponse(File response, int id) {
                LogUtil.infoDetail("test", "-----------File----------" + response.getAbsoluteFile());
            }


        });
    }
}
