/*
 * Shows the renewal purchase history for the stored device id in a pull-to-refresh list.
 * initListeners installs an adapter with no data and starts the first load; pulling down runs the
 * same load again. loadRecords rebuilds dateList from scratch on each call, copies each server
 * record into a RenewRecord, places the list in a new adapter and toggles the empty-data view.
 */
package com.dj.djmshare.ui.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.RenewRecordAdapter;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.setting.bean.DeviceBuyRecordData;
import com.dj.djmshare.ui.setting.bean.RenewRecord;
import com.dj.djmshare.ui.test.widget.DjmXListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 续费记录
 *
 */
public class DjmRenewRecordActivity extends BaseDjmActivity {
    // 退出续费
    private TextView tvExitOrder;
    // 续费记录列表
    private DjmXListView lvList;
    // 空视图
    private LinearLayout llNoData;

    /**
     * Rebuilt by every loadRecords call. The adapters set on the list receive this list.
     */
    private List<RenewRecord> dateList;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_renew_record;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Gives the list an adapter with a null list before the first response arrives. This
        // relies on lvList already being assigned in initViews.
        RenewRecordAdapter adapter = new RenewRecordAdapter(DjmRenewRecordActivity.this, null);
        lvList.setAdapter(adapter);
        // First load of records. Later loads come only from pull-to-refresh.
        loadRecords();
    }

    @Override
    public void initData() {
        super.initData();
        // 退出续费
        tvExitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only pull-to-refresh is enabled, so onLoadMore below is never needed and stays empty.
        lvList.setPullLoadEnable(false);
        lvList.setPullRefreshEnable(true);
        lvList.setXListViewListener(new DjmXListView.XListViewListener() {

            @Override
            public void onRefresh() {
                lvList.computeScroll();
                // A refresh reloads the whole history; there is no paging.
                loadRecords();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        tvExitOrder = findViewById(R.id.djm_renew_record_tv_exit_order);
        lvList = findViewById(R.id.djm_renew_record_lv_list);
        llNoData = findViewById(R.id.djm_renew_record_ll_no_data);
    }

    private void loadRecords() {
        // A fresh list on every load keeps a refresh from duplicating records. The previous
        // adapter keeps the old list until a new adapter replaces it.
        dateList = new ArrayList<RenewRecord>();
        OkHttpUtils.get().url("http://service.example/Facility/getDeviceBuyRecord").addParams("deviceCode", PrefsHelper.getString2("device_id")).build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // The refresh indicator is stopped in both callbacks. On error there is no toast,
                // and the list and empty view stay as they were.
                lvList.stopRefresh();
                try {
                    LogUtil.infoDetail("TAG", "getDeviceBuyRecordUrl-----onError------" + e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(String s, int i) {
                lvList.stopRefresh();
                LogUtil.infoDetail("TAG", "getDeviceBuyRecordUrl-----onResponse------" + s);
                try {
                    com.google.gson.Gson gson = new Gson();
                    DeviceBuyRecordData recordData = gson.fromJson(s, DeviceBuyRecordData.class);
                    if (recordData.isSuccess()) {
                        if (recordData.getData() != null) {
                            List<DeviceBuyRecordData.DeviceBuyRecord> deviceBuyRecordList = recordData.getData();
                            // Copies each record field by field. The server's method becomes way,
                            // totalprice becomes amount, and status becomes state.
                            for (int j = 0; j < deviceBuyRecordList.size(); j++) {
                                RenewRecord renewRecord = new RenewRecord();
                                renewRecord.setDate(deviceBuyRecordList.get(j).getPaytime());
                                renewRecord.setWay(deviceBuyRecordList.get(j).getMethod());
                                renewRecord.setAmount(deviceBuyRecordList.get(j).getTotalprice());
                                renewRecord.setPaytype(deviceBuyRecordList.get(j).getPaytype());
                                renewRecord.setNum(deviceBuyRecordList.get(j).getNum());
                                renewRecord.setResiduenum(deviceBuyRecordList.get(j).getResiduenum());
                                renewRecord.setValidtime(deviceBuyRecordList.get(j).getValidtime());
                                renewRecord.setAddtime(deviceBuyRecordList.get(j).getAddtime());
                                renewRecord.setState(deviceBuyRecordList.get(j).getStatus());
                                dateList.add(renewRecord);
                                // A new adapter is set after each record is added. The one set
                                // after the last record holds the complete list.
                                RenewRecordAdapter recordAdapter = new RenewRecordAdapter(DjmRenewRecordActivity.this, dateList);
                                lvList.setAdapter(recordAdapter);
                            }
                            // An empty array shows the no-data view. A null data field or an
                            // unsuccessful reply leaves the view's visibility unchanged.
                            if(dateList.size()<=0){
                                llNoData.setVisibility(View.VISIBLE);
                            }else{
                                llNoData.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // An unsuccessful reply is only logged; the list keeps its current
                        // adapter.
                        LogUtil.infoDetail("TAG", "queryAllRecord-----onResponse------获取不成功");
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, and the refresh indicator has already been
                    // stopped above.
                    e.printStackTrace();
                    LogUtil.infoDetail("TAG", "queryAllRecord-----onResponse------解析异常");
                }
            }
        });
    }

}
