/*
 * Checks a server for a newer APK, downloads it and hands it to the system installer. requestApp
 * stores the caller's context in this singleton; a reply carrying a binURL stores that URL and
 * calls init, which registers this object as UpdateAppDialog's listener and shows the dialog. An
 * OK tap comes back as notifyUpdate(0x01) and starts the download. Download callbacks post to the
 * main-thread handler, which writes progress onto the OK button and, when done, switches it to the
 * install label and launches the installer. A later tap on that label, arriving as 0x02, launches
 * the installer again.
 */
package com.dj.djmshare.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import app.util.LogUtil;
import app.util.ToastUtils;
import util.VersionUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.fileload.FileDownloadCallback;
import com.dj.djmshare.fileload.HttpRequest;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class UpdateAppUtil implements UpdateAppDialog.OnUpdateListener {

    private static UpdateAppUtil instance;
    private static final String savePath = "/sdcard/updatedemo/";              // 保存基地址
    private static final String saveFileName = savePath + "app-release.apk";   // 保存最终地址
    /**
     * Set by each requestApp call and used by the handler, init and the toasts, so everything
     * after requestApp depends on it.
     */
    Context mContext;
    private YModem ymodem;

    /**
     * Download address from the last server reply; download reads this field, not its own url
     * argument.
     */
    private static String URL = "";
    private static File file;

    private static String fileName;

    /**
     * Target file of the latest download. Both install paths read it, so installing only works
     * after download has set it.
     */
    File saveFile;

    private UpdateAppUtil() {
    }

    public static UpdateAppUtil getInstance() {
        if (instance == null) {
            synchronized (UpdateAppUtil.class) {
                if (instance == null) {
                    instance = new UpdateAppUtil();
                }
            }
        }
        return instance;
    }

    //下载 0x02,安装 0x03
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bound to the main looper, so download callbacks only touch the dialog on the UI
            // thread. Message 0x02 shows the download_complete text followed by the reported
            // currentLength and a percent sign; for example, 42 becomes that text plus "42%".
            if (msg.what == 0x02) {
                UpdateAppDialog.getInstance(mContext).setContent(mContext.getString(R.string.download_complete) + msg.obj + "%");
            } else if (msg.what == 0x03) {
                // Relabelling the OK button first means a later tap maps to notifyUpdate(0x02),
                // letting the user reopen the installer.
                UpdateAppDialog.getInstance(mContext).setContent(mContext.getResources().getString(R.string.strUpgradeDialogInstallBtn));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the start work when mContext is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 24) { //android 7.0 使用FileProvider
                    String myApplicationId = mContext.getResources().getString(R.string.my_applicationId);
                    Uri contentUri = FileProvider.getUriForFile(mContext, myApplicationId+".fileProvider", saveFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
                }
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * 判断按键
     */
    public final DialogInterface.OnKeyListener backKeyBlocker = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes back-key events with repeat count 0, which covers an ordinary press and
            // release, so back cannot close the update dialog. Held-key repeats are not consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * 下载 apk
     */
    private void download(String url) {
        // Takes the last path segment of URL as the file name; for example, host/apk/app-2.apk
        // gives app-2.apk. A URL with no slash gives -1 + 1 = 0 and keeps its whole text.
        fileName = URL.substring(URL.lastIndexOf("/") + 1);

        // Saved in the app-specific external files directory; the path is kept in saveFile for the
        // installer.
        saveFile = new File(BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/" + fileName);
        HttpRequest.download(URL, saveFile, new FileDownloadCallback() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onProgress(int currentLength, long totalLength) {
                super.onProgress(currentLength, totalLength);
                LogUtil.infoDetail("test", currentLength + "-----------------------");
                Message msg = new Message();
                msg.what = 0x02;
                msg.obj = currentLength;
                handler.sendMessage(msg);
            }

            @Override
            public void onDone() {
                super.onDone();
                ToastUtils.showToast(mContext, "下载成功");

                Message msg = new Message();
                msg.what = 0x03;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // On failure only a toast appears. The OK button keeps its last progress text, so
                // further taps on it do nothing.
                ToastUtils.showToast(mContext, "下载失败");
            }
        });
    }

    public void init() {
        UpdateAppDialog.setOnUpdateListener(this);
        // getInstance builds the dialog with mContext on first use, so requestApp must have set
        // mContext beforehand.
        UpdateAppDialog.getInstance(mContext).setOnKeyListener(backKeyBlocker);

        UpdateAppDialog.getInstance(mContext).show();

    }

    @Override
    public void notifyUpdate(int which) {

        if(which == 0x01) {
            download(URL);
        }else if(which == 0x02) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) { //android 7.0 使用FileProvider
                String myApplicationId = mContext.getResources().getString(R.string.my_applicationId);
                Uri contentUri = FileProvider.getUriForFile(mContext, myApplicationId+".fileProvider", saveFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
        }

    }

    public void requestApp(final Context mContext, final boolean isShow) {
        this.mContext = mContext;
        LogUtil.infoDetail("test", VersionUtil.getAppVersionName() + "------------------VersionUtil.getAppVersionName(mContext)---------");
        // Sends a GET with the device code and current version name, using 20-second read, write
        // and connect timeouts. onError only logs, so a network failure shows nothing to the user
        // even when isShow is true.
        OkHttpUtils.get()
                .url("http://api.example/Facility/getUpdateAndroidAPPURL")
                .addParams("deviceCode", BaseApplication.getDeviceCode())
                .addParams("androidVersion", VersionUtil.getAppVersionName())
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("test", e.toString() + "---异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("test", response + "--------------------app---------------on_respon");
                        try {
                            Gson gson = new Gson();
                            UpdateData updateData = gson.fromJson(response, UpdateData.class);
                            // Success with no data means no update is offered. The latest-version
                            // toast appears only for message "300" and only when isShow is true.
                            if (updateData.isSuccess()) {
                                if (updateData.getData() == null || updateData.getData().equals("")) {
                                    if (updateData.getMessages().equals("300")) {
                                        if (isShow) {
                                            ToastUtils.showToast(UpdateAppUtil.this.mContext, UpdateAppUtil.this.mContext.getResources().getString(R.string.strToastYourAreTheLatestVersion));
                                        }
                                    }
                                } else {
                                    // An update URL always opens the dialog, whatever isShow is;
                                    // isShow only controls the toasts.
                                    URL = updateData.getData().getBinURL();
                                    init();
                                }
                            } else {
                                // Failure replies are reported by a toast chosen by message code,
                                // and only when isShow is true. Unknown codes fall back to the
                                // system-exception text.
                                if (isShow) {
                                    if (updateData.getMessages().equals("501")) {                  // 某个参数异常
                                        ToastUtils.showToast(UpdateAppUtil.this.mContext, UpdateAppUtil.this.mContext.getResources().getString(R.string.incomplete_parameters));
                                    } else if (updateData.getMessages().equals("500")) {            // 请求失败
                                        ToastUtils.showToast(UpdateAppUtil.this.mContext, UpdateAppUtil.this.mContext.getResources().getString(R.string.request_failed));
                                    } else if (updateData.getMessages().equals("509")) {            // 系统异常
                                        ToastUtils.showToast(UpdateAppUtil.this.mContext, UpdateAppUtil.this.mContext.getResources().getString(R.string.system_exception));
                                    } else if (updateData.getMessages().equals("301")) {            // 已是最新版本
                                        ToastUtils.showToast(UpdateAppUtil.this.mContext, UpdateAppUtil.this.mContext.getResources().getString(R.string.strToastYourAreTheLatestVersion));
                                    } else {                                                        // 默认
                                        ToastUtils.showToast(UpdateAppUtil.this.mContext, UpdateAppUtil.this.mContext.getResources().getString(R.string.system_exception));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Bad JSON, or a null messages value where one is compared, ends here
                            // and is only printed.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
