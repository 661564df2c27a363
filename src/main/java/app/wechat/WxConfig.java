/*
 * Exposes the WeChat app id, secret, name and path as constants read from string resources when
 * the class first loads, so BaseApplication.getInstance() must already return the application by
 * then.
 */
package app.wechat;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;

public class WxConfig {
    public static final String appId = BaseApplication.getInstance().getResources().getString(R.string.wx_app_id);
    public static final String appSecret = BaseApplication.getInstance().getResources().getString(R.string.wx_app_secret);
    public static final String appName = BaseApplication.getInstance().getResources().getString(R.string.wx_app_name);
    public static final String appPath = BaseApplication.getInstance().getResources().getString(R.string.wx_app_path);
}
