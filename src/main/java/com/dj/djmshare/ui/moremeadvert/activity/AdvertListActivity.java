/*
 * Shows the advert screen: a top banner filled from a stored image list, and a vertical list of
 * advert groups fetched from the server. initViews looks up the views and then starts both loads.
 * initData attaches the click handlers to those views, so initViews must run before it.
 * loadAdvertList posts the shop number, groups the returned DynamicBean items by typeSort and
 * passes the groups to DjmAdvertTotalAdapter, which shows a horizontal list for each group.
 * Leaving by the return button or the back key opens LoginActivity2 and finishes this screen.
 */
package com.dj.djmshare.ui.moremeadvert.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.DynamicBean;
import bean.DynamicListResponse;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import app.ble.LoadingDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.choose.CustomerChoiceActivity;
import com.dj.djmshare.ui.moremeadvert.adapter.DjmAdvertTotalAdapter;
import com.dj.djmshare.ui.moremeadvert.view.BannerView;
import com.dj.djmshareiotx.login.LoginActivity2;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;

public class AdvertListActivity extends BaseDjmActivity {
    private RecyclerView advertRecycler;
    /**
     * Assigned only after a successful, non-empty response. Each inner list holds the items that
     * share one typeSort, and the outer list is ordered by typeSort from highest to lowest.
     */
    private ArrayList<ArrayList<DynamicBean>> advertGroups;
    private BannerView topBanner;

    private DjmAdvertTotalAdapter totalAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_advertlist;
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.applySecureFlag(this);
    }

    /**
     * Both fields are assigned in initViews and used in initData, so calling initData before
     * initViews would throw a NullPointerException.
     */
    private TextView returnButton;
    private RelativeLayout enterDeviceLayout;


    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        enterDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen, so going back from customer choice does not return
                // here.
                startActivity(new Intent(AdvertListActivity.this, CustomerChoiceActivity.class));
                finish();
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches start LoginActivity2. The finish call below then removes this
                // screen.
                if (BaseApplication.isDjmShareX()){
                    startActivity(new Intent(AdvertListActivity.this, LoginActivity2.class));
                }else {
                    startActivity(new Intent(AdvertListActivity.this, LoginActivity2.class));
                }

                finish();
            }
        });
    }

    @Override
    public void initViews() {
        // When the task already holds other activities and this start came from the launcher
        // (ACTION_MAIN with CATEGORY_LAUNCHER), this extra instance finishes. There is no return
        // here, so the setup below still runs.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }

        // An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes and returns before any view is
        // looked up or any request is sent. This is why onDestroy checks topBanner for null.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        returnButton = findViewById(R.id.djm_activity_advert_list_return);
        enterDeviceLayout = findViewById(R.id.djm_advert_list_rl_enter_device);
        advertRecycler = findViewById(R.id.djm_advert_list_rv_total);
        topBanner = findViewById(R.id.djm_advert_list_activity_bv_top);
        // The banner comes from local preferences and the list from the network. The list request
        // is asynchronous, so initViews returns before its result arrives.
        loadTopBanner();
        loadAdvertList();
    }

    private void loadAdvertList() {
        LoadingDialog.showLoadingWithMessage(this, "");
        // When no shop number is stored, "0" is posted as accounts.
        String temp = PrefsHelper.getString2("djm_emp_shop_number");
        String accounts = "0";
        if (!TextUtils.isEmpty(temp)) {
            accounts = temp;
        }

        // The read, write and connect timeouts are each 5000 ms. Both callbacks update the views
        // and the loading dialog directly.
        OkHttpUtils.post()
                .url("http://service.example/newshare/dynamic/list")
                .addParams("accounts", accounts)
                .build()
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is dismissed first on both callbacks, so it never stays up
                        // after a reply or a failure.
                        LoadingDialog.dismissLoading();

                        // Only a TimeoutException gets the timeout message. Every other failure
                        // shows the server-error toast.
                        if (e instanceof TimeoutException) {
                            ToastUtils.showToast(AdvertListActivity.this, getString(R.string.djm_renew_connection_timed_out));
                        } else {
                            ToastUtils.showToast(AdvertListActivity.this, getString(R.string.djm_renew_server_exception));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingDialog.dismissLoading();

                        LogUtil.infoDetail("TAG", "--------- onResponse:" + response);
                        try {
                            // If Gson returns null or data is null, the NullPointerException falls
                            // into the catch below and shows the parse-failure toast. A nonzero
                            // code or empty data returns silently and leaves the list as it was.
                            DynamicListResponse dynamicListResponse = new Gson().fromJson(response, DynamicListResponse.class);
                            if (dynamicListResponse.getData().isEmpty() || dynamicListResponse.getCode() != 0) {
                                return;
                            }

                            advertGroups = new ArrayList<>();

                            // Collects each distinct typeSort once, in the order first seen,
                            // before sorting.
                            List<Integer> categoryList = new ArrayList<>();
                            List<DynamicBean> list = dynamicListResponse.getData();
                            if (list.isEmpty()) {
                                return;
                            }

                            for (int i = 0; i < list.size(); i++) {
                                int typeSort = list.get(i).getTypeSort();
                                if (!categoryList.contains(typeSort)) {
                                    categoryList.add(typeSort);
                                }
                            }

                            // Sorting from high to low sets the group order on screen. For
                            // example, typeSorts 2,5,2,3 give [2,5,3], which sorts to [5,3,2].
                            categoryList.sort(Collections.reverseOrder());


                            // Adds one empty group per category, so an index from categoryList
                            // points at the matching group.
                            for (int i = 0; i < categoryList.size(); i++) {
                                advertGroups.add(new ArrayList<>());
                            }

                            // In the example, the item with 5 goes to group 0, the 3 to group 1,
                            // and both 2s to group 2 in response order. indexOf never returns -1,
                            // because every typeSort was added above.
                            for (int i = 0; i < list.size(); i++) {
                                int index = categoryList.indexOf(list.get(i).getTypeSort());
                                advertGroups.get(index).add(list.get(i));
                            }


                            // Every successful response builds a new adapter and layout manager
                            // rather than updating the old ones.
                            totalAdapter = new DjmAdvertTotalAdapter(AdvertListActivity.this, advertGroups);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(AdvertListActivity.this);
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            advertRecycler.setLayoutManager(layoutManager);
                            advertRecycler.setAdapter(totalAdapter);
                        } catch (Exception e) {
                            ToastUtils.showToast(AdvertListActivity.this, getString(R.string.Data_analysis_failure));

                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadTopBanner() {
        try {
            // The stored string is passed whole to setImages. A missing or empty value leaves the
            // banner untouched, and any exception is only printed.
            String topUrlList = PrefsHelper.getString2("djmshare_advert_top_list");
            LogUtil.infoDetail("TAG", "show=============topUrlList = " + topUrlList);
            if (!TextUtils.isEmpty(topUrlList)) {

                topBanner.setImages(topUrlList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches open LoginActivity2 before the default back handling and finish close this
        // screen.
        if (BaseApplication.isDjmShareX()){
            Intent intent =new Intent(AdvertListActivity.this, LoginActivity2.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(AdvertListActivity.this, LoginActivity2.class);
            startActivity(intent);
        }

        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // topBanner stays null when initViews returned early for a brought-to-front intent.
        // Stopping auto play ends the banner's cycling along with the screen.
        if (topBanner != null) {
            topBanner.stopAutoPlay();
        }
    }


}
