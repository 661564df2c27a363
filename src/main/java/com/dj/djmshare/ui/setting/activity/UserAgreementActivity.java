package com.dj.djmshare.ui.setting.activity;

import com.dj.djmshare.ui.moremeadvert.activity.AdvertWebViewActivity;

/**
 * 用户协议: the web page screen without a url shows the user agreement.
 */
public class UserAgreementActivity extends AdvertWebViewActivity {
}
