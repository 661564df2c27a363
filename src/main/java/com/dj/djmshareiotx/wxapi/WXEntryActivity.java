/*
 * Runs both ends of the WeChat round trip: the static startWxLogin sends the launch request, and
 * WeChat later starts this activity, whose handleIntent call delivers the response to onResp. The
 * callback waits in a static field between the two, because they run in different activity
 * instances.
 */
package com.dj.djmshareiotx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.LogUtil;
import app.util.ToastUtils;
import app.wechat.WxConfig;

import com.dj.djmshare.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: opens the login mini program (applet) in WeChat with the given state; WeChat
 * comes back to this activity, which hands the applet's answer (the login data as JSON) to the
 * login screen's callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface WXLoginCallback {
        void onLoginResult(boolean success, String message);
    }

    /**
     * Holds one pending login; onResp clears it after the first answer, and a new startWxLogin
     * replaces it.
     */
    private static WXLoginCallback loginCallback;
    private IWXAPI api;

    public static void startWxLogin(Activity activity, WXLoginCallback callback, String state) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WxConfig.appId, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(activity, activity.getString(R.string.top_wechat_not_installed));
            return;
        }
        // Registration and the callback come only after the install check, so a missing WeChat
        // leaves any earlier callback in place.
        api.registerApp(WxConfig.appId);
        loginCallback = callback;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = WxConfig.appName;
        req.path = WxConfig.appPath + "?state=" + state;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
        // An intent the WeChat SDK cannot handle closes the activity at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent when the running instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.info("WXEntryActivity onResp type " + resp.getType() + " errCode " + resp.errCode);
        if (resp instanceof WXLaunchMiniProgram.Resp && loginCallback != null) {
            String data = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            // Success needs both ERR_OK and a non-empty extMsg; otherwise the SDK's errStr goes to
            // the callback.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(data)) {
                loginCallback.onLoginResult(true, data);
            } else {
                loginCallback.onLoginResult(false, resp.errStr);
            }
            loginCallback = null;
        }
        // Every response closes the activity, whether or not a callback was waiting.
        finish();
    }
}
