/*
 * Opens the shared web page screen on the privacy policy page.
 */
package com.dj.djmshare.ui.setting.activity;

import android.os.Bundle;

import com.dj.djmshare.ui.moremeadvert.activity.AdvertWebViewActivity;

/**
 * 隐私政策: the privacy policy, shown in the app's web page screen.
 */
public class UserServiceAgreementActivity extends AdvertWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent's onCreate already sees it; it replaces any url
        // the caller passed.
        getIntent().putExtra("url", "http://static.example/agreemake/djm_share_privacy_policy_magnifier.html");
        super.onCreate(savedInstanceState);
    }
}
