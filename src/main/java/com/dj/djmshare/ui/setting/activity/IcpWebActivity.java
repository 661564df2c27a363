/*
 * Opens the shared web page screen at the ICP filing site.
 */
package com.dj.djmshare.ui.setting.activity;

import android.os.Bundle;

import com.dj.djmshare.ui.moremeadvert.activity.AdvertWebViewActivity;

/**
 * 备案信息: the ICP filing record, shown in the app's web page screen.
 */
public class IcpWebActivity extends AdvertWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent's onCreate already sees it; it replaces any url
        // the caller passed.
        getIntent().putExtra("url", "https://beian.miit.gov.cn/");
        super.onCreate(savedInstanceState);
    }
}
