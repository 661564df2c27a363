/*
 * Handles a tap on a row's cache button by checking the item, then the network type from
 * NetworkTypeHelper: -1 shows a no-network toast, 0 asks for confirmation before caching, and 1
 * caches at once through the adapter's cacheVideo; any other value does nothing.
 */
package app.video.list;

import android.app.Activity;
import android.view.View;

import app.util.ToastUtils;

import com.dj.djmshare.R;

import app.download.NetworkTypeHelper;

import ui.dialog.VideoNetTipsDialog;

/**
 * 视频缓存按钮点击监听
 */
class CacheClickListener implements View.OnClickListener {
    private final int position;
    private final VideoListAdapter2.VideoItemHolder holder;
    final VideoListAdapter2 adapter;

    CacheClickListener(VideoListAdapter2 adapter, int position, VideoListAdapter2.VideoItemHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // Items without a URL were marked invalid by the adapter and are refused here.
        if(!adapter.videoItems.get(position).isValid()) {
            ToastUtils.showToast(adapter.context, adapter.context.getString(R.string.Video_is_in_production));
            return;
        }
        int type = NetworkTypeHelper.getNetworkType(adapter.context);
        switch (type) {
            case -1:{
                ToastUtils.showToast(adapter.context, adapter.context.getString(R.string.No_network_connection_please_check));
            }break;
            case 0:{
                // 先弹出提示框，确认后再缓存
                VideoNetTipsDialog.show((Activity) adapter.context, new VideoNetTipsDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        adapter.cacheVideo(holder,position);
                    }
                }, null);
            }break;
            case 1:{
                adapter.cacheVideo(holder,position);
            }break;
        }
    }
}
