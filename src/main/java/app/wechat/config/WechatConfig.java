/*
 * Reads the WeChat app id, secret, name and page path from the app's string resources once, when
 * the class is first loaded, through the application singleton, so later code just reads these
 * constants.
 */
package app.wechat.config;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;

/**

  App信息配置
 */
public class WechatConfig {

    //AppId
    public static final String appId = BaseApplication.getInstance().getResources().getString(R.string.wx_app_id);
    //AppSecret
    public static final String appSecret = BaseApplication.getInstance().getResources().getString(R.string.wx_app_secret);
    public static final String appName = BaseApplication.getInstance().getResources().getString(R.string.wx_app_name);
    //页面路径
    public static final String appPath = BaseApplication.getInstance().getResources().getString(R.string.wx_app_path);

}
