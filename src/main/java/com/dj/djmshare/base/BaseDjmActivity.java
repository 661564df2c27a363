/*
 * Base activity that applies shared window setup and lifecycle bookkeeping for its subclasses.
 * onCreate registers the activity in ActivityStack, removes the title bar, locks portrait and
 * keeps the screen on. It then inflates getLayoutId() and runs the initViews, initData and
 * initListeners hooks in that order, and onDestroy unregisters the activity. The startAllowed flag
 * is cleared by the Once launch methods and set again in onResume, which blocks a second launch
 * until this activity is resumed. onActivityResult closes the activity after a cancelled BLE
 * request and passes a scanned code to PhoneVerifier.
 */
package com.dj.djmshare.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.LoadingDialog;
import app.net.ResponseCodeMessages;
import app.util.EmptyUtil;
import app.util.PhoneVerifier;

import com.dj.djmshare.bluetooth.BleClient;

import app.stack.ActivityStack;

public abstract  class BaseDjmActivity extends AppCompatActivity {
    /**
     * True while a launch through startActivityOnce or startActivityForResultOnce is allowed;
     * launchActivityWithBundle does not consult it.
     */
    private boolean startAllowed = true;
    public abstract int getLayoutId();

    public void initViews(){

    }

    public  void initData(){

    }

    public  void initListeners(){

    }

    public void launchActivityWithBundle(Class<?> targetClass,Bundle bundle,int requestCode){
        Intent intent = new Intent();
        intent.setClass(this,targetClass);
        if(null != bundle){
            intent.putExtras(bundle);
        }
        startActivityForResult(intent,requestCode);

    }

    public void launchActivityForResult (Class<?> targetClass, int RequestCode) {
        this.launchActivityWithBundle(targetClass,null,RequestCode);
    }
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        // Runs on every resource lookup. setToDefaults resets the whole configuration, not only
        // fontScale, and once fontScale is back to 1 later calls skip the update; for example, a
        // system scale of 1.3 is replaced by 1.
        Resources res = super.getResources();
        Configuration config=res.getConfiguration();
        if(config.fontScale!=1){
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public void startActivityOnce(Intent intent) {
        if (startAllowed) {

                startAllowed = false;
                startActivity(intent);
        }
    }

    public void startActivityForResultOnce(Intent intent, int requestCode) {
        if (startAllowed) {
                startAllowed = false;
                startActivityForResult(intent, requestCode);
            }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 equals RESULT_CANCELED, so backing out of the BLE screen also closes
        // this activity.
        if((BleClient.BLE_ACTIVITY_REQUEST_CODE) == requestCode && resultCode == 0){
            finish();
        }else if(requestCode == 12 && resultCode==RESULT_OK && null != data){
                String codedContent =  data.getStringExtra("codedContent");
                PhoneVerifier.getInstance().setConsumableNumber(codedContent);
                PhoneVerifier.getInstance().verify(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//除去标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//固定竖屏
        setSecureWindow();
        setContentView(getLayoutId());

        // Each hook has its own try block, so an exception in initViews is only printed and
        // initData and initListeners still run.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            initListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);

        super.onDestroy();
       try{
           EmptyUtil.doNothing();
       } catch (Exception e) {
           e.printStackTrace();
       }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the Once launch methods when the user returns to this activity.
        startAllowed = true;
    }

    public void releaseLibrary(){
        LoadingDialog.dismissLoading();
    }

    public void showMessageById(int errorCode) {
        ResponseCodeMessages.showMessageForCode(this, errorCode);
    }

    public void setSecureWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
    }

    public void showDefaultMessage() {
        LoadingDialog.showLoadingWithMessage(this, "");
    }
}
