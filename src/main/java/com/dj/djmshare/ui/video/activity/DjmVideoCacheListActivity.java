/*
 * Shows the videos saved in the CacheStore list, updates each item's size and progress from its
 * URL-keyed cache entries, and resumes unfinished downloads. The user can add more through a
 * selection screen: the footer starts it for a result with the current list. The returned items
 * are marked as cached, queued with DownloadManager and appended to the stored list. Edit mode is
 * entered from the edit text and left by cancel, back or a delete of everything. It switches the
 * bottom bar, the footer and the adapter mode together, while allChecked tracks whether every item
 * is selected. Checking or unchecking an item starts or removes its download.
 */
package com.dj.djmshare.ui.video.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.video.list.VideoListAdapter;

import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;

import app.download.CacheStore;
import app.download.DownloadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DjmVideoCacheListActivity extends BaseDjmActivity implements VideoListAdapter.OnCheckedChangeListener,
        View.OnClickListener, VideoListAdapter.OnAllCheckChangeListener {

    private ListView listView;
    private TextView editText;
    private View bottomLayout;
    private Button deleteButton;
    private Button checkAllButton;
    private Button cancelButton;
    private ArrayList<DJmVideoItem> videoItems; // 缓存数据
    private VideoListAdapter adapter;
    private View footerView;
    /**
     * True when every item is selected. Both the select-all button and the adapter's all-check
     * callback set it, and delete reads it to decide whether the list is now empty.
     */
    private boolean allChecked;
    private View emptyLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 291 is the request code the footer uses when it starts the selection screen.
        if (resultCode == RESULT_OK && requestCode == 291) {
            if (data != null) {
                ArrayList<DJmVideoItem> items = (ArrayList<DJmVideoItem>) data.getSerializableExtra("videoItems");
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {  //设置缓存视频
                        // Each returned item is flagged both in memory and under its encoded-URL
                        // keys before its download starts, matching what the player screen writes
                        // when it caches a video.
                        items.get(i).setSlelectCached(true);
                        try {
                            CacheStore.putBoolean(URLEncoder.encode(items.get(i).getVideoUrl(), "utf-8") + "isSlelectCached", true);
                            CacheStore.putBoolean(URLEncoder.encode(items.get(i).getVideoUrl(), "utf-8") + "isCacheList", true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        DownloadManager.getInstance().startDownload(items.get(i).getVideoUrl());
                    }
                    // Both branches store the same contents; when no list existed yet, a new one
                    // is created so the adapter gets a non-null list.
                    if (videoItems != null) {
                        videoItems.addAll(items);
                        CacheStore.saveVideoItems(videoItems);
                    } else {
                        videoItems = new ArrayList<>();
                        videoItems.addAll(items);
                        CacheStore.saveVideoItems(items);
                    }

                    if (videoItems != null && videoItems.size() >= 1) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(videoItems);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode and resets select-all; the screen closes only
        // when the bottom bar is hidden.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            if (adapter != null) {
                allChecked = false;
                checkAllButton.setText(getString(R.string.djm_select));
                adapter.setEditMode(false);
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.djm_video_cache_tv_edit:
                // Edit mode opens only when the list is non-empty, and hiding the footer prevents
                // adding videos while editing.
                if (adapter != null && (videoItems != null && videoItems.size() > 0)) {
                    editText.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.djm_video_cache_btn_delete:
                if (adapter != null) {
                    adapter.deleteChecked();
                    // When every item was selected, the delete is taken to have emptied the list,
                    // so edit mode ends and the empty view shows. A partial delete stays in edit
                    // mode.
                    if (allChecked) {
                        bottomLayout.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            allChecked = false;
                            checkAllButton.setText(getString(R.string.djm_select));
                            adapter.setEditMode(false);
                            if (footerView != null) {
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.djm_video_cache_btn_checkAll:
                if (adapter != null) {
                    // Each tap toggles, so a second tap deselects everything.
                    allChecked = !allChecked;
                    adapter.selectAll(allChecked);
                    checkAllButton.setText(getString(allChecked ? R.string.deselect_all : R.string.djm_select));
                }
                break;
            case R.id.djm_video_cache_btn_cancel:
                bottomLayout.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    allChecked = false;
                    checkAllButton.setText(getString(R.string.djm_select));
                    adapter.setEditMode(false);
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    public void onDjmBack(View view) {
        finish();
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(DjmVideoCacheListActivity.this);
    }

    @Override
    public void initListeners() {
        // The list is loaded from storage, and its sizes and flags are brought up to date before
        // the adapter receives it.
        videoItems = (ArrayList<DJmVideoItem>) CacheStore.getVideoItems();
        try {
            refreshCacheInfo();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (videoItems == null || videoItems.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter = new VideoListAdapter(this, videoItems);
        adapter.setOnCheckedChangeListener(this);
        adapter.setOnAllCheckChangeListener(this);
        // Inflated with no parent, because the ListView attaches it as a footer.
        footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.djm_item_video_cache_other, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DjmVideoSelectCacheListActivity.class);
                // Passes the current list, which may be null when nothing is cached yet.
                intent.putExtra("videoItems", videoItems);
                startActivityForResult(intent, 291);
            }
        });
        // The footer is added before setAdapter, the order that older platform versions required.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        editText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.djm_video_cache_listView);
        editText = (TextView) findViewById(R.id.djm_video_cache_tv_edit);
        bottomLayout = findViewById(R.id.djm_video_cache_layout_bottom);
        deleteButton = (Button) findViewById(R.id.djm_video_cache_btn_delete);
        checkAllButton = (Button) findViewById(R.id.djm_video_cache_btn_checkAll);
        cancelButton = (Button) findViewById(R.id.djm_video_cache_btn_cancel);
        emptyLayout = findViewById(R.id.djm_video_cache_layout_none);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_video_cache_list;
    }

    @Override
    public void onCheckedChanged(String videoUrl, boolean checked) {
        // Checking an item queues its download and unchecking removes its task; in both calls the
        // URL identifies the task.
        if (checked) // 选中缓存
            DownloadManager.getInstance().startDownload(videoUrl);
        else { // 移除缓存
            DownloadManager.getInstance().removeTask(videoUrl);
        }
    }

    @Override
    public void onAllCheckChanged(boolean checked) {
        // Keeps allChecked in step when the selection changes inside the adapter rather than
        // through the select-all button.
        allChecked = checked;
        checkAllButton.setText(getString(checked ? R.string.deselect_all : R.string.djm_select));
    }

    /**
     * 1、校验当前视频是否已缓存
     * 2、校验之前已缓存视频视频是否已经下载完毕
     * 3、保持数据持久化并保存
     * 4、开始下载未完成视频
     *
     * @throws UnsupportedEncodingException
     */
    private void refreshCacheInfo() throws UnsupportedEncodingException {
        // Each item's fields are overwritten from its encoded-URL keys: totalPosition becomes its
        // size and startPosition its downloaded amount.
        if (videoItems != null && videoItems.size() > 0) {
            for (int i = 0; i < videoItems.size(); i++) {
                videoItems.get(i).setVideoSize(CacheStore.getLong(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "totalPosition"));//视频总大小
                videoItems.get(i).setDownLoaded(CacheStore.getBoolean(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "isDownLoaded"));
                videoItems.get(i).setVideoDownLoadSize(CacheStore.getLong(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "startPosition"));//已下载大小
                videoItems.get(i).setSlelectCached(CacheStore.getBoolean(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "isSlelectCached"));
                // Uses >= and requires a known total, so a freshly queued item with both positions
                // at 0 is not marked downloaded. For example, total 5000 with 5000 downloaded is complete,
                // while total 5000 with 3000 downloaded is not.
                if (videoItems.get(i).getVideoSize() > 0 && videoItems.get(i).getVideoDownLoadSize() >= videoItems.get(i).getVideoSize()) {
                    if (!videoItems.get(i).isDownLoaded()) {
                        videoItems.get(i).setDownLoaded(true);
                        CacheStore.putBoolean(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "isDownLoaded", true);
                    }
                }
                // Every item starts outside edit mode, whatever state was stored with it.
                videoItems.get(i).setEditors(false);

                // An item is restarted only when it is not downloaded, it is selected for caching,
                // and DownloadManager already reports a current task.
                if (DownloadManager.getInstance().getCurrentTask() != null && videoItems.get(i).isDownLoaded() != true && videoItems.get(i).isSlelectCached()) {
                    DownloadManager.getInstance().startDownload(videoItems.get(i).getVideoUrl());
                }
            }
        }
    }
}
