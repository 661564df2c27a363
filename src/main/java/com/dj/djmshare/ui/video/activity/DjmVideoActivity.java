/*
 * Plays one video passed in the Intent, shows its name and description, and lists videos from
 * other groups so the user can switch. Each video's cache state lives in CacheStore under keys
 * built from its URL-encoded link plus a suffix. initListeners and the list click handler read
 * those keys to choose between a local file under filesDir/cache and the remote link, and
 * cacheCurrentVideo writes them when the user asks to cache. currentVideo is a single shared
 * object: a list pick overwrites its fields, and refreshMenuItems then rebuilds the five-group
 * menu without the group now playing. Lifecycle callbacks pause, resume and release the player,
 * and back leaves full screen before closing.
 */
package com.dj.djmshare.ui.video.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.video.list.VideoListAdapter2;

import ui.dialog.VideoNetTipsDialog;

import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;
import com.dj.djmshare.ui.video.bean.DjmVideoData;
import com.dj.djmshare.ui.video.widget.DjmVideoControlView;
import com.dj.djmshare.ui.video.widget.DjmVideoView;

import app.download.CacheStore;
import app.download.DownloadManager;
import app.download.FileSizeFormatter;
import tools.FullScreenHelper;
import app.download.NetworkTypeHelper;
import tools.OrientationHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DjmVideoActivity extends BaseDjmActivity {
    private DjmVideoView videoView;
    private TextView nameText;
    private TextView remarkText;
    private TextView remarkSizeText;
    private ImageButton cacheButton;
    private ListView listView;

    /**
     * All videos from the Intent extra "videoDatas"; when the extra is absent this stays null and
     * the menu is never built.
     */
    private ArrayList<DjmVideoData> videoDatas;
    /**
     * The playing video, read from the Intent and then changed in place on each list pick, so its
     * link also drives the cache button, the cache keys and the cache writes.
     */
    private DjmVideoData currentVideo;
    private VideoListAdapter2 adapter;
    /**
     * The menu as currently shown; the positions passed to onImgClick index this list, which has
     * four entries instead of five when the playing group was removed.
     */
    private ArrayList<DJmVideoItem> menuItems;
    /**
     * Fallback link. It is reassigned with the same value and used as the link when the incoming
     * video has none.
     */
    private String defaultVideoUrl = "http://vod.example/default_video.f30.mp4";

    @Override
    public void onBackPressed() {
        // Back leaves full screen first, in the same order as the back button in the player
        // controls, and closes the screen only when already windowed.
        if (videoView.isFull()) {
            videoView.setFull(false);
            FullScreenHelper.setFullScreen(DjmVideoActivity.this, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The player is released only when the activity is really closing; a plain pause keeps it,
        // and onStop handles pausing playback.
        if (isFinishing()) {
            videoView.release();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with onStop: playback and the paused UI state are restored when the activity
        // returns to the foreground.
        videoView.resumePlayback();
        videoView.setUiPause(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.pausePlayer();
        videoView.setUiPause(true);
    }

    @Override
    public void setSecureWindow() {
        super.setSecureWindow();
        StatusBarHelper.setStatusBar(DjmVideoActivity.this);
    }

    @Override
    public void initListeners() {
        // Relies on initViews having assigned the views. Everything below that touches the video
        // runs only when this extra is present; otherwise the screen stays empty and
        // refreshMenuItems returns at once.
        currentVideo = (DjmVideoData) getIntent().getSerializableExtra("videoData");


        if (currentVideo != null) {
            // A missing link is replaced with the fallback before any cache key is built, because
            // every key below is derived from the link.
            if (currentVideo.getDelink() == null) {
                defaultVideoUrl = "http://vod.example/default_video.f30.mp4";
                currentVideo.setDelink(defaultVideoUrl);
            }
            nameText.setText(currentVideo.getVideoname() == null ? "" : currentVideo.getVideoname());//视频名称
            remarkText.setText(currentVideo.getRemark() == null ? "" : currentVideo.getRemark());//视频描述
            try {
                // Alpha 105 with the button disabled means the video is already in the cached list
                // (isCacheList true); alpha 255 with the button enabled allows caching. The same
                // key is read once for each of the two properties.
                cacheButton.setAlpha(CacheStore.getBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isCacheList") ? 105 : 255);
                cacheButton.setEnabled(!CacheStore.getBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isCacheList"));//缓存按钮灰色效果

                // isDownLoaded picks the source: the local file named by the encoded link under
                // filesDir/cache, with its size taken from totalPosition, or else the remote link
                // with no size shown. setVideoPath only loads the source here, whereas the list
                // click uses playVideo.
                if (CacheStore.getBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isDownLoaded")) {//已有缓存，加载本地缓存视频
                    videoView.setVideoPath(BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/cache/" + URLEncoder.encode(currentVideo.getDelink(), "utf-8"));
                    remarkSizeText.setText("" + FileSizeFormatter.formatSize(CacheStore.getLong(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "totalPosition")));
                } else {//否则，加载视频原链接
                    videoView.setVideoPath(currentVideo.getDelink());
                    remarkSizeText.setText("");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            videoView.setOnVideoBackClickListener(new DjmVideoControlView.OnVideoBackClickListener() {
                @Override
                public void onBackClick() {
                    // The order matches onBackPressed: leave full screen first, and finish only
                    // when already windowed.
                    if (videoView.isFull()) {
                        FullScreenHelper.setFullScreen(DjmVideoActivity.this, false);
                        videoView.setFull(false);
                    } else {
                        finish();
                    }


                }
            });
            videoView.setOnVideoFullClickListener(new DjmVideoControlView.OnVideoFullClickListener() {
                @Override
                public void onFullClick() {
                    // Entering full screen forces landscape before setting the full flag and
                    // changing the window; leaving resets only the flag and the window, not the
                    // orientation.
                    if (!videoView.isFull()) {
                        OrientationHelper.setLandscape(DjmVideoActivity.this, true);
                        videoView.setFull(true);
                        FullScreenHelper.setFullScreen(DjmVideoActivity.this, true);
                    } else {
                        FullScreenHelper.setFullScreen(DjmVideoActivity.this, false);
                        videoView.setFull(false);
                    }
                }
            });
            videoView.setOnLayoutDisplayChangeListener(new DjmVideoControlView.OnLayoutDisplayChangeListener() {
                @Override
                public void onDisplayChanged(boolean full) {
                    // Orientation follows the display change only while the view is full screen;
                    // changes while windowed are ignored.
                    if (videoView.isFull()) {
                        OrientationHelper.setLandscape(DjmVideoActivity.this, full);
                    }
                }
            });
            videoView.attachActivity(DjmVideoActivity.this);
            videoView.setFullTvVideoName(currentVideo.getVideoname());
            // The list feeds refreshMenuItems. The adapter starts with null items and receives its
            // menu from refreshMenuItems.
            videoDatas = (ArrayList<DjmVideoData>) getIntent().getSerializableExtra("videoDatas");
            adapter = new VideoListAdapter2(this, null);
            listView.setAdapter(adapter);
            adapter.setOnImgOnclickListener(new VideoListAdapter2.OnImgClickListener() {
                @Override
                public void onImgClick(int positon) {
                    // Guards against a missing menu, a position past its end, and a slot with an
                    // empty link, which is a group no video filled; such a slot keeps its default
                    // title but has no URL.
                    if (menuItems != null && positon < menuItems.size() && !TextUtils.isEmpty(menuItems.get(positon).getVideoUrl())) {
                        // The chosen item is copied into currentVideo itself, so later cache
                        // writes and menu rebuilds use the new link and group.
                        currentVideo.setGroupid(menuItems.get(positon).getGroupId());
                        currentVideo.setDelink(menuItems.get(positon).getVideoUrl());
                        currentVideo.setVideoname(menuItems.get(positon).getVideoName());
                        currentVideo.setRemark(menuItems.get(positon).getRemark());
                        currentVideo.setVideocover(menuItems.get(positon).getVideoCover());

                        try {
                            cacheButton.setAlpha(CacheStore.getBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isCacheList") ? 105 : 255);
                            cacheButton.setEnabled(!CacheStore.getBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isCacheList"));//缓存按钮灰色效果

                            // Same cache check as in initListeners, but playVideo starts playback
                            // straight away.
                            if (CacheStore.getBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isDownLoaded")) {//已有缓存，加载本地缓存视频
                                videoView.playVideo(BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/cache/" + URLEncoder.encode(currentVideo.getDelink(), "utf-8"));
                                remarkSizeText.setText("" + FileSizeFormatter.formatSize(CacheStore.getLong(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "totalPosition")));
                            } else {//否则，加载视频原链接
                                videoView.playVideo(currentVideo.getDelink());
                                remarkSizeText.setText("");
                            }


                            nameText.setText(currentVideo.getVideoname() == null ? "" : currentVideo.getVideoname());//视频名称
                            remarkText.setText(currentVideo.getRemark() == null ? "" : currentVideo.getRemark());//视频描述
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Rebuilding drops the newly playing group from the menu and brings back
                        // the group that was playing before.
                        refreshMenuItems();

                    }
                }
            });

        }
        // Runs even when currentVideo is null; refreshMenuItems then returns without touching the
        // adapter.
        refreshMenuItems();
    }

    @Override
    public void initData() {
        cacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network type 1 caches right away, 0 asks for confirmation in a dialog first, and
                // -1 only shows a toast; any other value does nothing.
                switch (NetworkTypeHelper.getNetworkType(DjmVideoActivity.this.getApplicationContext())) {
                    case 1:
                        // Graying and disabling the button before caching stops a second tap from
                        // appending the same video to the stored list again.
                        cacheButton.setAlpha(105);
                        cacheButton.setEnabled(false);//缓存按钮灰色效果
                        cacheCurrentVideo();
                        break;
                    case 0://先弹窗确认，再缓存
                        VideoNetTipsDialog.show(DjmVideoActivity.this, new VideoNetTipsDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cacheButton.setAlpha(105);
                                cacheButton.setEnabled(false);//缓存按钮灰色效果
                                cacheCurrentVideo();
                            }
                        }, null);
                        break;
                    case -1://无网络
                        ToastUtils.showToast(DjmVideoActivity.this, getString(R.string.No_network_connection_please_check));
                        break;
                }
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        videoView = (DjmVideoView) findViewById(R.id.djm_video_DjmVideoView);
        nameText = (TextView) findViewById(R.id.djm_video_name);
        remarkText = (TextView) findViewById(R.id.djm_video_remark);
        remarkSizeText = (TextView) findViewById(R.id.djm_video_remark_size);
        cacheButton = (ImageButton) findViewById(R.id.djm_video_ib_cache);
        listView = (ListView) findViewById(R.id.djm_video_listView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_video;
    }

    /**
     * 缓存当前视频：
     * 1、设置视频缓存标识
     * 2、设置视频缓存起始下载点
     * 3、设置视频已缓存大小
     * 4、开始下载视频
     */
    private void cacheCurrentVideo() {
        // Each key is the URL-encoded link plus a suffix, the same scheme this screen and the
        // cache list read. Progress is reset to zero and isDownLoaded to false before the download
        // starts, so an entry that finished earlier is treated as new.
        try {
            CacheStore.putBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isCacheList", true);//设置视频已被缓存标识
            CacheStore.putLong(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "totalPosition", 0L);//设置视频已缓存总大小
            CacheStore.putBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isDownLoaded", false);//设置视频未被下载完成
            CacheStore.putLong(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "startPosition", 0L);//设置视频起始缓存标识
            CacheStore.putBoolean(URLEncoder.encode(currentVideo.getDelink(), "utf-8") + "isSlelectCached", true);//设置视频已选中缓存
            DownloadManager.getInstance().startDownload(currentVideo.getDelink());//开启下载视频
            // The stored list is read, appended to and saved back whole. Nothing here checks for
            // duplicates; only the disabled cache button prevents them.
            ArrayList<DJmVideoItem> items = CacheStore.getVideoItems();//将视频添加至本地缓存视频列表
            if (items == null) {
                items = new ArrayList<>();
            }
            DJmVideoItem item = new DJmVideoItem();
            item.setRemark(currentVideo.getRemark());
            item.setVideoCover(currentVideo.getVideocover());
            item.setVideoUrl(currentVideo.getDelink());
            item.setGroupId(currentVideo.getGroupid());
            item.setVideoName(currentVideo.getVideoname());
            items.add(item);
            CacheStore.saveVideoItems(items);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 刷新视频目录，去掉当前播放视频所在的分组
     */
    private void refreshMenuItems() {
        // Without a current video there is no group to leave out, so the menu is kept as it is.
        if (currentVideo == null) {
            return;
        }
        // With no video list, the adapter keeps whatever it already holds, which may be nothing.
        if (videoDatas != null && videoDatas.size() > 0) {
            menuItems = new ArrayList<>();
            // There are five fixed slots, one each for groups 1 to 5. Each starts with a default
            // title and no link, and only slots that a video fills get marked valid.
            DJmVideoItem item1 = new DJmVideoItem();
            item1.setVideoName(getString(R.string.djm_Product_Introduction));
            item1.setGroupId(1);
            DJmVideoItem item2 = new DJmVideoItem();
            item2.setVideoName(getString(R.string.djm_Company_Profile));
            item2.setGroupId(2);
            DJmVideoItem item3 = new DJmVideoItem();
            item3.setVideoName(getString(R.string.djm_Interface_Guide));
            item3.setGroupId(3);
            DJmVideoItem item4 = new DJmVideoItem();
            item4.setVideoName(getString(R.string.djm_Instrument_Principle));
            item4.setGroupId(4);
            DJmVideoItem item5 = new DJmVideoItem();
            item5.setVideoName(getString(R.string.djm_Operation_Video));
            item5.setGroupId(5);
            int currId = 0;
            // A later video in the same group overwrites that slot, so each group shows its last
            // entry, and groups outside 1 to 5 are ignored. currId ends as the playing group if
            // any video shares it, and 0 otherwise.
            for (int i = 0; i < videoDatas.size(); i++) {
                if (videoDatas.get(i).getGroupid() == currentVideo.getGroupid()) {//刷新取消当前播放id
                    currId = videoDatas.get(i).getGroupid();
                }
                switch (videoDatas.get(i).getGroupid()) {
                    case 1:
                        item1.setVideoName(videoDatas.get(i).getVideoname());
                        item1.setVideoCover(videoDatas.get(i).getVideocover());
                        item1.setGroupId(videoDatas.get(i).getGroupid());
                        item1.setVideoUrl(videoDatas.get(i).getDelink());
                        item1.setRemark(videoDatas.get(i).getRemark());
                        item1.setValid(true);
                        break;

                    case 2:
                        item2.setVideoName(videoDatas.get(i).getVideoname());
                        item2.setVideoCover(videoDatas.get(i).getVideocover());
                        item2.setGroupId(videoDatas.get(i).getGroupid());
                        item2.setVideoUrl(videoDatas.get(i).getDelink());
                        item2.setRemark(videoDatas.get(i).getRemark());
                        item2.setValid(true);
                        break;
                    case 3:
                        item3.setVideoName(videoDatas.get(i).getVideoname());
                        item3.setVideoCover(videoDatas.get(i).getVideocover());
                        item3.setGroupId(videoDatas.get(i).getGroupid());
                        item3.setVideoUrl(videoDatas.get(i).getDelink());
                        item3.setRemark(videoDatas.get(i).getRemark());
                        item3.setValid(true);
                        break;
                    case 4:
                        item4.setVideoName(videoDatas.get(i).getVideoname());
                        item4.setVideoCover(videoDatas.get(i).getVideocover());
                        item4.setGroupId(videoDatas.get(i).getGroupid());
                        item4.setVideoUrl(videoDatas.get(i).getDelink());
                        item4.setRemark(videoDatas.get(i).getRemark());
                        item4.setValid(true);
                        break;
                    case 5:
                        item5.setVideoName(videoDatas.get(i).getVideoname());
                        item5.setVideoCover(videoDatas.get(i).getVideocover());
                        item5.setGroupId(videoDatas.get(i).getGroupid());
                        item5.setVideoUrl(videoDatas.get(i).getDelink());
                        item5.setRemark(videoDatas.get(i).getRemark());
                        item5.setValid(true);
                        break;
                }

            }
            menuItems.add(item1);
            menuItems.add(item2);
            menuItems.add(item3);
            menuItems.add(item4);
            menuItems.add(item5);

            // Removes the slot of the playing group. Example: with currentVideo in group 3, groups
            // 1, 2, 4 and 5 sit at positions 0 to 3, so tapping position 2 picks group 4. When
            // currId is 0, nothing is removed.
            switch (currId) {
                case 1:
                    menuItems.remove(0);
                    break;
                case 2:
                    menuItems.remove(1);
                    break;
                case 3:
                    menuItems.remove(2);
                    break;
                case 4:
                    menuItems.remove(3);
                    break;
                case 5:
                    menuItems.remove(4);
                    break;
            }
            adapter.setVideoItems(menuItems);
        }
    }


}
