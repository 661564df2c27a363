/*
 * Shows the renewal price plan for the device code stored in preferences. Every onResume hides the
 * content and calls loadPrices. loadPrices fills five lines (per use, month, season, half year and
 * year) and then reveals the content. Any price that is missing, and every line when the reply has
 * no data or is unsuccessful, shows "--" instead. On a network error or a parse failure, the
 * content stays hidden and only a toast or a log entry results.
 */
package com.dj.djmshare.ui.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.setting.bean.IOTCaseByDevIdVersionData;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 续费标准
 *
 */
public class DjmRenewStandardActivity extends BaseDjmActivity {

    // 退出续费
    private TextView exitOrderView;
    // 显示内容
    private LinearLayout showLayout;
    // 每次消耗
    private TextView countCostView;
    // 每月消耗
    private TextView monthCostView;
    // 每季消耗
    private TextView seasonCostView;
    // 半年消耗
    private TextView halfYearCostView;
    // 每年消耗
    private TextView yearCostView;

    @Override
    public int getLayoutId() {
        // The five price TextViews and the container found in initViews all come from this layout.
        return R.layout.djm_activity_renew_standard;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on each resume so that stale prices are not shown while a new request is pending.
        showLayout.setVisibility(View.GONE);
        // Runs on every resume, so coming back to this screen always fetches prices again.
        loadPrices();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        super.initData();
        // 退出续费
        exitOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; the renewal screen below it handles any follow-up.
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        exitOrderView = findViewById(R.id.djm_renew_standard_tv_exit_order);
        showLayout = findViewById(R.id.djm_renew_standard_ll_show);
        countCostView = findViewById(R.id.djm_renew_standard_tv_renew_second);
        monthCostView = findViewById(R.id.djm_renew_standard_tv_renew_month);
        seasonCostView = findViewById(R.id.djm_renew_standard_tv_renew_season);
        halfYearCostView = findViewById(R.id.djm_renew_standard_tv_renew_half_year);
        yearCostView = findViewById(R.id.djm_renew_standard_tv_renew_year);
    }

    private void loadPrices() {
        // Both query parameters are filled from the same device_code preference. The 20 s timeouts
        // match the other renewal requests.
        OkHttpUtils.get().url("http://service.example/Facility/getIOTCaseByDevIdVersion").addParams("code", PrefsHelper.getString2("device_code")).addParams("version", PrefsHelper.getString2("device_code")).build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtil.infoDetail( "TAG","getIOTCaseByDevIdVersionUrl-----onError------" + e);
                // Timeouts are detected by a substring of the exception text. On either toast,
                // showLayout stays hidden.
                if (e.toString().contains("TimeoutException")) {
                    ToastUtils.showToast(DjmRenewStandardActivity.this, DjmRenewStandardActivity.this.getString(R.string.djm_renew_connection_timed_out));
                } else {
                    ToastUtils.showToast(DjmRenewStandardActivity.this, DjmRenewStandardActivity.this.getString(R.string.djm_renew_server_exception));
                }
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtil.infoDetail( "TAG","getIOTCaseByDevIdVersionUrl-----onResponse------" + s);
                try {
                    com.google.gson.Gson gson = new Gson();
                    IOTCaseByDevIdVersionData versionData = gson.fromJson(s, IOTCaseByDevIdVersionData.class);
                    if (versionData.isSuccess()) {
                        if (versionData.getData() != null) {
                            // "--" is the placeholder for any price the server leaves null.
                            String onceprice = "--";
                            String monthprice = "--";
                            String seasonprice = "--";
                            String halfyearprice = "--";
                            String yearprice = "--";
                            // 每次价格
                            if (null == versionData.getData().getOnceprice()) {
                                // A null price keeps the "--" placeholder, so the line still
                                // renders as label + "--" + suffix.
                                onceprice = "--";
                            } else {
                                onceprice = versionData.getData().getOnceprice();
                            }
                            // 每月价格
                            if (null == versionData.getData().getMonthprice()) {
                                monthprice = "--";
                            } else {
                                monthprice = versionData.getData().getMonthprice();
                            }
                            // 每季价格
                            if (null == versionData.getData().getSeasonprice()) {
                                seasonprice = "--";
                            } else {
                                seasonprice = versionData.getData().getSeasonprice();
                            }
                            // 半年价格
                            if (null == versionData.getData().getHalfyearprice()) {
                                halfyearprice = "--";
                            } else {
                                halfyearprice = versionData.getData().getHalfyearprice();
                            }
                            // 每年价格
                            if (null == versionData.getData().getYearprice()) {
                                yearprice = "--";
                            } else {
                                yearprice = versionData.getData().getYearprice();
                            }
                            // The per-use line ends with ";". The four period lines append the
                            // text for unlimited uses within the validity period.
                            countCostView.setText(getString(R.string.djm_renew_count_cost_text) + onceprice + ";");
                            monthCostView.setText(getString(R.string.djm_renew_month_cost_text) + monthprice + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            seasonCostView.setText(getString(R.string.djm_renew_season_cost_text) + seasonprice + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            halfYearCostView.setText(getString(R.string.djm_renew_half_year_cost_text) + halfyearprice + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            yearCostView.setText(getString(R.string.djm_renew_year_cost_text) + yearprice + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            // The content is revealed only after all five lines are set.
                            showLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Success with null data fills every line with "--", in the same
                            // format as when prices are present.
                            countCostView.setText(getString(R.string.djm_renew_count_cost_text) + "--;");
                            monthCostView.setText(getString(R.string.djm_renew_month_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            seasonCostView.setText(getString(R.string.djm_renew_season_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            halfYearCostView.setText(getString(R.string.djm_renew_half_year_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            yearCostView.setText(getString(R.string.djm_renew_year_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                            showLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An unsuccessful reply also shows all five lines with "--" rather than
                        // leaving the screen blank.
                        countCostView.setText(getString(R.string.djm_renew_count_cost_text) + "--;");
                        monthCostView.setText(getString(R.string.djm_renew_month_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                        seasonCostView.setText(getString(R.string.djm_renew_season_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                        halfYearCostView.setText(getString(R.string.djm_renew_half_year_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                        yearCostView.setText(getString(R.string.djm_renew_year_cost_text) + "--" + getString(R.string.djm_renew_unlimited_number_of_times_within_the_validity_period));
                        showLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse failure, including a null versionData from an empty body, leaves the
                    // content hidden from onResume.
                    e.printStackTrace();
                }
            }
        });
    }

}
