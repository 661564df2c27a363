/*
 * Lists server videos that the caller does not already hold, lets the user tick some, and hands
 * the ticked ones back as the activity result. initListeners reads the caller's "videoItems" extra
 * and sends a GET request. onResponse parses the JSON into DjmVideoBean and turns each entry whose
 * delink matches no held videoUrl into a DJmVideoItem. It then binds the adapter to the list view,
 * and the adapter's item callback keeps a running selection count in a badge. onDjmConfirm reads
 * the adapter's selection back, and the destroyed flag lets a late response stop building rows.
 */
package com.dj.djmshare.ui.video.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.LogUtil;
import app.util.StatusBarHelper;
import app.video.list.VideoSelectAdapter;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;
import com.dj.djmshare.ui.video.bean.DjmVideoBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class DjmVideoSelectCacheListActivity extends BaseDjmActivity {

    private ListView listView;
    private VideoSelectAdapter adapter;
    /**
     * Rows built from the server response. The request is sent once per initListeners call, so
     * this list is only appended to and never cleared.
     */
    private ArrayList<DJmVideoItem> items = new ArrayList<>();
    /**
     * Videos the caller already holds, taken from the incoming extra. It is null when the extra is
     * absent, which the filter loop tolerates.
     */
    private ArrayList<DJmVideoItem> cachedItems;
    private TextView selectedCountText;
    /**
     * Adjusted by ±1 for each adapter select or deselect event and shown in selectedCountText.
     */
    private int selectedCount;
    /**
     * Written on the main thread in onDestroy and read by the response loop so it can stop adding
     * rows.
     */
    private boolean destroyed;


    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_video_select_cache_list;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that a response arriving during teardown already sees it.
        destroyed = true;
        super.onDestroy();
    }

    public void onDjmBack(View view) {
        finish();
    }

    public void onDjmConfirm(View view) {
        if (adapter != null && adapter.getSelectItems() != null){
            ArrayList<DJmVideoItem> videoItems = new ArrayList<>();
            for (int i = 0; i < adapter.getSelectItems().size(); i++) {
                // Only entries whose isSlelectCached flag is true are returned, even if the
                // adapter reports more selected items.
                if (adapter.getSelectItems().get(i).isSlelectCached()) {
                    videoItems.add(adapter.getSelectItems().get(i));
                }
            }
            // With nothing qualifying, setResult is never called, so the caller gets Android's
            // default RESULT_CANCELED with no data.
            if (videoItems.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("videoItems", videoItems);
                setResult(RESULT_OK,intent);
            }
        }
        finish();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.apply(this);
    }

    @Override
    public void initListeners() {
        // Unchecked cast of the serialized list sent by the caller under the same "videoItems" key
        // that onDjmConfirm uses for its result.
        cachedItems = (ArrayList<DJmVideoItem>) getIntent().getSerializableExtra("videoItems");
        // 20 * 1000 ms gives 20-second connect, read and write timeouts.
        OkHttpUtils.get()
                .url("http://203.0.113.10/Facility/getAllDeviceVideo")
                .addParams("deviceCode", "K1,K4,K6")
                .build()
                .connTimeOut(20 * 1000)
                .readTimeOut(20 * 1000)
                .writeTimeOut(20 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged, so the list view stays without an adapter.
                        LogUtil.infoDetail("获取健康小屋视频", "onError");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("获取健康小屋视频", "onResponse:" + response);
                        Gson gson = new Gson();
                        DjmVideoBean djmVideoBean = null;
                        try {
                            // Malformed JSON leaves djmVideoBean null, and the check two lines
                            // down then returns without touching the list.
                            djmVideoBean = gson.fromJson(response, DjmVideoBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A response that arrives before initViews has found the list view is
                        // dropped.
                        if (listView == null || items == null) return;
                        if (djmVideoBean == null || djmVideoBean.getData() == null || djmVideoBean.getData().size() <= 0)
                            return;
                        // Example: the server returns three entries and cachedItems holds one item
                        // whose videoUrl equals entry 2's delink, so items receives entries 1 and
                        // 3 in server order.
                        for (int i = 0; i < djmVideoBean.getData().size(); i++) {
                            boolean isValid = true;
                            if (cachedItems != null && cachedItems.size() > 0) {
                                if (destroyed) break;
                                for (int j = 0; j < cachedItems.size(); j++) {
                                    // Matching is exact string equality between the server link
                                    // and the held item's URL.
                                    if (djmVideoBean.getData().get(i).getDelink().equals(cachedItems.get(j).getVideoUrl())) {
                                        isValid = false;
                                        break;
                                    }
                                }
                            }
                            // Once destroyed, no further rows are added; the rows built so far are
                            // kept.
                            if (destroyed) break;
                            if (isValid) {
                                DJmVideoItem videoItem = new DJmVideoItem();
                                videoItem.setVideoUrl(djmVideoBean.getData().get(i).getDelink());
                                videoItem.setVideoName(djmVideoBean.getData().get(i).getVideoname());
                                videoItem.setGroupId(djmVideoBean.getData().get(i).getGroupid());
                                videoItem.setVideoCover(djmVideoBean.getData().get(i).getVideocover());
                                videoItem.setRemark(djmVideoBean.getData().get(i).getRemark());
                                items.add(videoItem);
                            }
                        }
                        if (listView == null || items == null)
                            return;
                        adapter = new VideoSelectAdapter(getApplicationContext(), items);
                        adapter.setOnItemOnclickListener(new VideoSelectAdapter.OnItemClickListener() {
                            @Override
                            public void onItemSelected(int position, boolean isSelected) {
                                if (isSelected) {
                                    selectedCount ++;
                                    // The badge tops out at the text "99", so a count of 120 still
                                    // shows 99.
                                    selectedCountText.setText(selectedCount > 99 ? "99" : (selectedCount + ""));
                                    selectedCountText.setVisibility(View.VISIBLE);
                                } else {
                                    selectedCount --;
                                    // If the count drops to zero or below, the badge shows "0" and
                                    // is then hidden.
                                    selectedCountText.setText(selectedCount <=0? "0":(selectedCount + ""));
                                    if (selectedCount <= 0) {
                                        selectedCountText.setVisibility(View.GONE);
                                    } else {
                                        selectedCountText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        listView.setAdapter(adapter);
                    }
                });
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = findViewById(R.id.djm_video_select_cache_listView);
        selectedCountText = findViewById(R.id.djm_video_select_cache_tv_number);
    }
}
