/*
 * Process-wide application object that stores itself in a static field during onCreate, reads the
 * device code from a string resource, and loads three sounds into one shared SoundPool whose IDs
 * other code reads from static fields. The getResources override puts the font scale back to the
 * default whenever it differs from 1, and onConfigurationChanged reuses that override, so text
 * size does not follow the system setting. The isDjm* helpers compare the stored device code with
 * fixed names, and all of them return false until onCreate has run.
 */
package com.dj.djmshare.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dj.djmshare.R;

/**
 * description: 基础 Application，统一管理
 */
public class BaseApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null if it is called before then.
     */
    private static BaseApplication instance;

    // 系统版本号
    public static String softwareVersion = "0.0";
    // 硬件版本号
    public static String hardwareVersion = "0.0";
    public static String deviceCode = "";
    public static SoundPool soundPool;
    public static int workingSoundId = 0;
    public static int tipsSoundId = 0;
    public static int alertSoundId = 0;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public Resources getResources(){
        Resources resources = super.getResources();
        //禁止app字体大小跟随系统字体大小调节
        if (resources.getConfiguration().fontScale != 1){
            // setToDefaults resets every field, fontScale included, to its default of 1. Once this
            // is applied, later calls see fontScale 1 and skip the block.
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //禁止app字体大小跟随系统字体大小调节
        if (newConfig.fontScale != 1){//非默认值
            // Called only for its side effect of resetting the font scale before the framework
            // handles the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // deviceCode is read from a resource right after this line, so every isDjm* check returns
        // false until this method has run.
        instance = this;

        // 初始化 deviceCode
        deviceCode = getResources().getString(R.string.device_code);

        //初始化 soundPool
        try {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             * 第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
            //第一个参数：Context
            //第二个参数：播放的音频资源
            //第三个参数：播放的优先级，0为最低
            workingSoundId = soundPool.load(this, R.raw.working, 2);
            // With maxStreams 1, starting a second sound can stop the one already playing. load
            // returns an ID at once but decodes the sound in the background, so the sound may not
            // be ready to play yet.
            tipsSoundId = soundPool.load(this, R.raw.tips, 1);
            alertSoundId = soundPool.load(this, R.raw.alert, 1);
        } catch (Exception e) {
            // If anything here throws, the sound IDs keep their initial 0, soundPool may still be
            // null, and startup continues.
            e.printStackTrace();
        }
    }


    public static boolean isDjmShareDy() {
        // The literal comes first, so a null deviceCode gives false rather than throwing. Case is
        // ignored, so "djmshare_dy" also matches.
        return "DJMShare_DY".equalsIgnoreCase(deviceCode);
    }
    public static boolean isDjmShareXxy() {
        return "DJMShare_XXY".equalsIgnoreCase(deviceCode);
    }
    public static boolean isDjmShareT() {
        return "DJMShare-T".equalsIgnoreCase(deviceCode);
    }
    public static boolean isDjmShare() {
        // The match is on the whole string, so a code of "DJMShare-T" makes this false and only
        // isDjmShareT true.
        return "DJMShare".equalsIgnoreCase(deviceCode);
    }
    public static boolean isDjmShareX() {
        return "DJMShare-X".equalsIgnoreCase(deviceCode);
    }
    public static boolean isDjmShareH() {
        return "DJMShare-H".equalsIgnoreCase(deviceCode);
    }
    public static boolean isDjmIoTC() {
        return "DJMIoT-C".equalsIgnoreCase(deviceCode);
    }
    public static String getDeviceCode() {
        return deviceCode;
    }
}
