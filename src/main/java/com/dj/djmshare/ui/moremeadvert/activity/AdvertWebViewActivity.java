/*
 * Shows a web page in a WebView. The address comes from the "url" extra, or a fixed agreement page
 * when the extra is missing or empty. initViews finds the WebView and the back button.
 * initListeners uses both, so it must run after initViews. It turns on JavaScript, zoom and
 * wide-viewport layout, keeps every link inside the same WebView, and loads the page.
 */
package com.dj.djmshare.ui.moremeadvert.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import app.util.LogUtil;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;

public class AdvertWebViewActivity extends BaseDjmActivity {


    private WebView webView;
    private ImageButton backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_advert_webview;
    }
    @Override
    public void setSecureWindow() {
        StatusBarHelper.setLightStatusBar(this, true);
    }

    @Override
    public void initListeners() {
        // Back first steps through the WebView history and finishes the screen only when there is
        // no page left to go back to. stopLoading halts any page that is still loading.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);          //支持缩放
        settings.setBuiltInZoomControls(true);  //内置缩放控件
        settings.setDisplayZoomControls(true);   //是否显示
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The page starts at 25 percent scale. The same scale is set again after loadUrl.
        webView.setInitialScale(25);
        webView.setWebViewClient(new WebViewClient() {

            // Every link loads in this same WebView. Returning true marks the navigation as
            // handled, so no other app is asked to open it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "http://static.example/agreemake/djm_share_agreement_magnifier.html";
        }

        LogUtil.infoDetail("TAG", "url = ====  " + url);
        webView.loadUrl(url);
        webView.setInitialScale(25);
    }

    @Override
    public void initViews() {
        super.initViews();
        webView = findViewById(R.id.wv_content);
        backButton = findViewById(R.id.ib_title_back);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
