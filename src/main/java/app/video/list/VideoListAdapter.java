/*
 * Shows a list of videos and keeps each row in step with that video's background download. getView
 * binds a DJmVideoItem to a recycled row through a ViewHolder and wires the start button to
 * DownloadClickListener. When DownloadManager has a task for the item's URL, getView also
 * registers an ItemInfoBridge on it. A click registers CacheInfoBridge instead, or, after the
 * mobile-data prompt is accepted, TrafficInfoBridge. Each bridge receives the task's progress
 * reports, moves them to the activity's UI thread, and writes them into the item, and into the row
 * if the row still shows that video. The items list is the caller's own list; the check-box
 * handler and the edit-mode, select-all and delete methods change it in place and then refresh.
 */
package app.video.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.LogUtil;

import com.bumptech.glide.Glide;
import com.dj.djmshare.R;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;
import com.dj.djmshare.ui.video.service.DjmNetWorkService;

import app.download.CacheStore;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.FileChecker;
import app.download.FileSizeFormatter;

import ui.dialog.VideoNetTipsDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Row positions serve both as item ids and as the keys the listeners keep. Reordering or removal
 * between a bind and a later callback is caught only by the URL comparisons in the updaters.
 */
public class VideoListAdapter extends BaseAdapter {
    /**
     * Used for inflating, Glide and string lookups, and cast to Activity for the dialog and for
     * runOnUiThread. Construction therefore needs an Activity context.
     */
    Context context;
    /**
     * This is the caller's list itself, so flags set here are seen by every other holder of it. It
     * may be null: getCount then reports zero, and selectAll and setEditMode do nothing.
     */
    ArrayList<DJmVideoItem> items;
    /**
     * Whether every item is checked, as last reported to allCheckListener. The check-box handler
     * compares against it so the listener fires only when the state actually flips.
     */
    private boolean allChecked;
    /**
     * Package-private so the nested listeners can call it. It gets the URL and the new
     * selected-for-caching flag whenever a start-button click or a mobile-data confirmation
     * changes that flag.
     */
    OnCheckedChangeListener checkedChangeListener;
    private OnAllCheckChangeListener allCheckListener;
    /**
     * getView sets a thumbnail click listener only while this is non-null.
     */
    private OnImgClickListener imgClickListener;

    /**
     * Receives the adapter position of the row whose thumbnail was tapped.
     */
    public interface OnImgClickListener {
        void onImgClick(int position);
    }

    /**
     * Reports the selected-for-caching flag keyed by video URL, not by position, so the receiver
     * need not track rows.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(String url, boolean isChecked);
    }

    /**
     * Fired with true only once every item is checked. Fired with false when a box is cleared
     * while all were checked.
     */
    public interface OnAllCheckChangeListener {
        void onAllCheckChanged(boolean isAllChecked);
    }

    /**
     * Keeps both references exactly as given; the list may stay null until setItems supplies one.
     */
    public VideoListAdapter(Context context, ArrayList<DJmVideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Assumes i is in range and the list is non-null; only getCount guards against null.
     */
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The id is just the position, so ids shift when deleteChecked removes earlier items.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every visible field is rebound on each call, because convertView may still show another
     * video. The listeners created here capture this position and holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled row carries the ViewHolder set as its tag below, so the findViewById
            // lookups run only once per inflated view.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.djm_item_video, parent, false);
            holder = new ViewHolder();
            holder.editCheckBox = convertView.findViewById(R.id.djm_video_item_cb_edit);
            holder.thumbnail = convertView.findViewById(R.id.djm_video_item_img);
            holder.nameView = convertView.findViewById(R.id.djm_video_item_name);
            holder.cacheButton = convertView.findViewById(R.id.djm_video_item_ib_cache);
            holder.shareButton = convertView.findViewById(R.id.djm_video_item_ib_share);
            holder.startButton = convertView.findViewById(R.id.djm_video_item_ib_start);
            holder.speedView = convertView.findViewById(R.id.djm_video_item_ib_speed);
            holder.sizeView = convertView.findViewById(R.id.djm_video_item_ib_fileSize);
            holder.progressBar = convertView.findViewById(R.id.djm_video_item_pb_percent);
            convertView.setTag(holder);
        }
        // Drops any whole-row click listener left on a recycled view.
        convertView.setOnClickListener(null);
        // The cache and share buttons are always hidden when present. The null check lets a layout
        // without them still bind.
        if (holder.cacheButton != null && holder.shareButton != null) {
            holder.cacheButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
        }
        // A null name leaves whatever text the view already holds.
        if (items.get(position).getVideoName() != null) {
            holder.nameView.setText(items.get(position).getVideoName());
        }
        if (imgClickListener != null) {
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgClickListener.onImgClick(position);
                }
            });
        }
        // A non-empty cover URL is loaded through Glide. Otherwise the group id picks a bundled
        // picture; a group outside 1 to 5 leaves the image unchanged.
        if (!TextUtils.isEmpty(items.get(position).getVideoCover())) {
            Glide.with(context).load(items.get(position).getVideoCover()).into(holder.thumbnail);
        } else {
            switch (items.get(position).getGroupId()) {
                case 1:
                    holder.thumbnail.setImageResource(R.drawable.djm_video_pic_chanpinjieshao);
                    break;
                case 2:
                    holder.thumbnail.setImageResource(R.drawable.djm_video_video1_small);
                    break;
                case 3:
                    holder.thumbnail.setImageResource(R.drawable.djm_video_video3_small);
                    break;
                case 4:
                    holder.thumbnail.setImageResource(R.drawable.djm_video_video2_small);
                    break;
                case 5:
                    holder.thumbnail.setImageResource(R.drawable.djm_video_video4_small);
                    break;
                default:
                    break;
            }
        }

        // Downloaded videos get no start button. Otherwise the icon shows pause while the item is
        // selected for caching and play while it is not, so the button offers the opposite action.
        holder.startButton.setVisibility(items.get(position).isDownLoaded() ? View.GONE : View.VISIBLE);
        holder.startButton.setImageResource(items.get(position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
        // A fresh listener is made on each bind so a click always acts on the position this row
        // now shows.
        holder.startButton.setOnClickListener(new DownloadClickListener(this, position, holder));

        // Registers a listener on the running task for this URL so the row follows live progress.
        // A task keeps one listener, which holds the position and holder it was made with; it
        // writes into the holder only while the holder still shows its video.
        holder.boundUrl = items.get(position).getVideoUrl();
        // Without a task in DownloadManager nothing is registered, and the row shows only the
        // figures stored on the item.
        if (DownloadManager.getInstance().getTasks().get(items.get(position).getVideoUrl()) != null) {
            DownloadManager.getInstance().getTasks().get(items.get(position).getVideoUrl()).addonLoadInfoListener(new ItemInfoBridge(this, position, holder));
        }
        // A finished video shows its full size and the cached label, with no progress bar.
        if (items.get(position).isDownLoaded()) {
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeView.setText(FileSizeFormatter.formatSize(items.get(position).getVideoSize()));
            holder.speedView.setText(R.string.djm_Cached);
        } else {
            LogUtil.infoDetail("设置状态","是视频大小"+items.get(position).getVideoSize());

            holder.progressBar.setVisibility(View.VISIBLE);
            // With a known size the row shows downloaded/total and a percentage computed in long
            // arithmetic, multiplying before dividing. For example, 300 of 1200 gives 300*100/1200
            // = 25.
            if (items.get(position).getVideoSize() > 0) {
                holder.sizeView.setText(FileSizeFormatter.formatSize(items.get(position).getVideoDownLoadSize()) + "/" + FileSizeFormatter.formatSize(items.get(position).getVideoSize()));
                holder.progressBar.setProgress((int) ((items.get(position).getVideoDownLoadSize() * 100) / items.get(position).getVideoSize()));
                // While a download runs, the speed text is left for the progress updaters to fill.
                // Otherwise it reads waiting or paused according to the selected flag.
                if (!items.get(position).isDownloading()) {
                    LogUtil.infoDetail("设置状态","是视频大小isDownloading"+items.get(position).isSlelectCached());

                    holder.speedView.setText(items.get(position).isSlelectCached() ? context.getString(R.string.Waiting) : context.getString(R.string.djm_Paused));
                }
            } else {
                // With no size yet, the size text is cleared and the bar reset to zero so a
                // recycled row shows no figures from another video.
                holder.speedView.setText(items.get(position).isSlelectCached() ? context.getString(R.string.Waiting) : context.getString(R.string.djm_Paused));
                holder.sizeView.setText("");
                holder.progressBar.setProgress(0);
            }
        }

        // The box shows only in edit mode. The selection is marked by its background drawable, not
        // by a checked state.
        holder.editCheckBox.setVisibility(items.get(position).isEditors() ? View.VISIBLE : View.GONE);
        holder.editCheckBox.setBackgroundResource(items.get(position).isChecked() ? R.drawable.djm_main_test_topic_select_pre : R.drawable.djm_main_test_topic_select_nor);
        // A final copy the anonymous click listener below can capture.
        final ViewHolder finalHolder = holder;
        holder.editCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the item's flag and redraws only this row's box, without a list refresh.
                items.get(position).setChecked(!items.get(position).isChecked());
                finalHolder.editCheckBox.setBackgroundResource(items.get(position).isChecked() ? R.drawable.djm_main_test_topic_select_pre : R.drawable.djm_main_test_topic_select_nor);
                if (allCheckListener != null) {
                    // Unchecking while all were checked reports false at once. Checking while not
                    // all were scans the whole list and reports true only if nothing is left
                    // unchecked. With three items of which two are checked, checking the third
                    // sets allChecked and fires true. Checking one while another is still
                    // unchecked leaves allChecked false and fires nothing.
                    if (!items.get(position).isChecked() && allChecked) {
                        allChecked = false;
                        allCheckListener.onAllCheckChanged(allChecked);
                    } else if (items.get(position).isChecked() && !allChecked) {
                        allChecked = true;
                        for (int i = 0; i < items.size(); i++) {
                            if (!items.get(i).isChecked()) {
                                allChecked = false;
                                break;
                            }
                        }
                        if (allChecked) {
                            allCheckListener.onAllCheckChanged(allChecked);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * For each checked item this removes its download task, resets its stored progress keys if its
     * cache file exists, and collects it. Collected items are removed after the loop so the index
     * walk is not disturbed. The remaining list is then saved and redrawn.
     */
    public void deleteChecked() {
        ArrayList<DJmVideoItem> deleteItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                DownloadManager.getInstance().removeTask(items.get(i).getVideoUrl());
                String recordId;
                try {
                    // The URL-encoded address is both the file name under DownloadTask.cacheDir
                    // and the prefix of this video's CacheStore keys, the same prefix the click
                    // handlers write isSlelectCached under.
                    recordId = URLEncoder.encode(items.get(i).getVideoUrl(), "utf-8");
                    // The stored keys are reset only when the cached file is present.
                    if (FileChecker.exists(DownloadTask.cacheDir + recordId)) {
                        CacheStore.putLong(recordId + "startPosition", 0L);
                        CacheStore.putLong(recordId + "totalPosition", 0L);
                        CacheStore.putBoolean(recordId + "isDownLoaded", false);
                        CacheStore.putBoolean(recordId + "isCacheList", false);
                        CacheStore.putBoolean(recordId + "isSlelectCached", false);
                    }
                    // An item whose URL fails to encode is not collected and stays in the list,
                    // although its task was already removed above.
                    deleteItems.add(items.get(i));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        items.removeAll(deleteItems);
        CacheStore.saveVideoItems(items);
        notifyDataSetChanged();
    }

    /**
     * Does not call allCheckListener; a null list leaves everything unchanged.
     */
    public void selectAll(boolean isChecked) {
        if (items != null) {
            allChecked = isChecked;
            for (DJmVideoItem item : items) {
                item.setChecked(isChecked);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaving edit mode also clears every check, but allChecked keeps its last value.
     */
    public void setEditMode(boolean editors) {
        if (items != null) {
            for (DJmVideoItem item : items) {
                item.setEditors(editors);
                if (!editors) {
                    item.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference without copying. Listeners made earlier keep their old positions
     * and notice the change only through their URL checks.
     */
    public void setItems(ArrayList<DJmVideoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnAllCheckChangeListener(OnAllCheckChangeListener allCheckListener) {
        this.allCheckListener = allCheckListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnImgOnclickListener(OnImgClickListener listener) {
        this.imgClickListener = listener;
    }

    /**
     * One per inflated row, stored in the row's tag. Listeners and updaters hold it too, so it can
     * outlive the item it was first bound to.
     */
    class ViewHolder {
        private Button editCheckBox;
        private ImageView thumbnail;
        private TextView nameView; // 视频名称
        private ImageButton cacheButton;
        private ImageButton shareButton;
        ImageButton startButton; // 缓存按钮
        TextView speedView; // 下载速度
        TextView sizeView; // 文件尺寸
        ProgressBar progressBar; // 下载比例
        /**
         * Rewritten on every bind. Updaters compare their own URL with it before touching these
         * views.
         */
        String boundUrl; // 当前绑定的视频链接
    }

    /**
     * 下载按钮点击事件
     */
    static class DownloadClickListener implements View.OnClickListener {
        /**
         * Handles the start button of one row, keeping the adapter plus the position and holder of
         * the bind that created it.
         */
        final VideoListAdapter adapter;
        final int position;
        final ViewHolder holder;
        /**
         * The URL at that position when the listener was made. The updaters compare it with the
         * current item and with the holder's bound URL.
         */
        final String url;

        DownloadClickListener(VideoListAdapter adapter, int position, ViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
            this.url = adapter.items.get(position).getVideoUrl();
        }

        /**
         * Selecting a video while DjmNetWorkService reports mobile data opens VideoNetTipsDialog
         * first. Deselecting, or selecting off mobile data, toggles the flag at once, saves it,
         * redraws the button and status, notifies checkedChangeListener and registers a progress
         * bridge.
         */
        @Override
        public void onClick(View v) {
            if (!adapter.items.get(position).isSlelectCached() && DjmNetWorkService.getMobileAvailable()) {
                VideoNetTipsDialog.show((Activity) adapter.context, new DownloadClickListener.TrafficConfirmListener(this), adapter.context.getString(R.string.Do_you_want_to_use_traffic_caching));
            } else {
                // The flip happens first because saving, redrawing and the listener call all read
                // the new value.
                adapter.items.get(position).setSlelectCached(!adapter.items.get(position).isSlelectCached());
                try {
                    CacheStore.putBoolean(URLEncoder.encode(adapter.items.get(position).getVideoUrl(), "utf-8") + "isSlelectCached", adapter.items.get(position).isSlelectCached());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                holder.startButton.setImageResource(adapter.items.get(position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                holder.speedView.setText(adapter.items.get(position).isSlelectCached() ? adapter.context.getString(R.string.Waiting) : adapter.context.getString(R.string.djm_Paused));
                // Downloading follows the selected flag. The next bind of a deselected row
                // therefore shows paused text, while a selected row leaves its speed text to the
                // updaters.
                adapter.items.get(position).setDownloading(adapter.items.get(position).isSlelectCached());
                if (adapter.checkedChangeListener != null) {
                    adapter.checkedChangeListener.onCheckedChanged(adapter.items.get(position).getVideoUrl(), adapter.items.get(position).isSlelectCached());
                }
                // Registers CacheInfoBridge on this video's task, if one exists, so later reports
                // reach this click's row.
                if (DownloadManager.getInstance().getTasks().get(adapter.items.get(position).getVideoUrl()) != null) {
                    DownloadManager.getInstance().getTasks().get(adapter.items.get(position).getVideoUrl()).addonLoadInfoListener(new DownloadClickListener.CacheInfoBridge(this));
                }
            }
        }

        /**
         * 移动网络下继续下载确认框监听
         */
        static class TrafficConfirmListener implements VideoNetTipsDialog.ConfirmListener {
            /**
             * TrafficConfirmListener runs when the mobile-data prompt is accepted. It reaches the
             * row through the click listener that opened the dialog.
             */
            final DownloadClickListener downloadListener;

            TrafficConfirmListener(DownloadClickListener downloadListener) {
                this.downloadListener = downloadListener;
            }

            /**
             * The list may have shrunk while the dialog was open, so an out-of-range or null
             * position ends the call with nothing changed.
             */
            @Override
            public void onConfirm() {
                if (downloadListener.position > downloadListener.adapter.items.size() - 1) {
                    return;
                }
                if (downloadListener.adapter.items.get(downloadListener.position) == null) {
                    return;
                }
                // Clears the mobile-data flag through setMobileAvailable(false) before starting
                // downloads. onClick prompts only while getMobileAvailable returns true.
                DjmNetWorkService.setMobileAvailable(false);
                DownloadManager.startDownloads();
                // This always selects rather than toggling, so the icon chosen below is always
                // pause and the status is always waiting.
                downloadListener.adapter.items.get(downloadListener.position).setSlelectCached(true);
                try {
                    CacheStore.putBoolean(URLEncoder.encode(downloadListener.adapter.items.get(downloadListener.position).getVideoUrl(), "utf-8") + "isSlelectCached", downloadListener.adapter.items.get(downloadListener.position).isSlelectCached());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (downloadListener.adapter.checkedChangeListener != null) {
                    downloadListener.adapter.checkedChangeListener.onCheckedChanged(downloadListener.adapter.items.get(downloadListener.position).getVideoUrl(), downloadListener.adapter.items.get(downloadListener.position).isSlelectCached());
                }
                downloadListener.holder.startButton.setImageResource(downloadListener.adapter.items.get(downloadListener.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                // Uses a literal text here, where onClick uses R.string.Waiting.
                downloadListener.holder.speedView.setText(downloadListener.adapter.items.get(downloadListener.position).isSlelectCached() ? "等待中..." : downloadListener.adapter.context.getString(R.string.djm_Paused));
                // Registers TrafficInfoBridge on this video's task when DownloadManager has one.
                if (DownloadManager.getInstance().getTasks().get(downloadListener.adapter.items.get(downloadListener.position).getVideoUrl()) != null) {
                    DownloadManager.getInstance().getTasks().get(downloadListener.adapter.items.get(downloadListener.position).getVideoUrl()).addonLoadInfoListener(new TrafficInfoBridge(this));
                }
            }

            /**
             * Receives progress for the row confirmed through the dialog.
             */
            static class TrafficInfoBridge implements DownloadTask.DownloadInfoListener {
                final TrafficConfirmListener confirmListener;

                TrafficInfoBridge(TrafficConfirmListener confirmListener) {
                    this.confirmListener = confirmListener;
                }

                /**
                 * fileLength is not passed on. The other figures are copied into a
                 * TrafficUiUpdater and posted with runOnUiThread, so the views are only touched on
                 * the UI thread.
                 */
                @Override
                public void onLoadInfo(int fileLength, int downPercent, long downSpeed, long totalPosition, final long totalSize, final boolean done, final boolean stoped, final boolean resume) {
                    Activity activity = (Activity) confirmListener.downloadListener.adapter.context;
                    activity.runOnUiThread(new TrafficInfoBridge.TrafficUiUpdater(this, done, totalSize, downPercent, stoped, resume, downSpeed, totalPosition));
                }

                /**
                 * A fixed snapshot of one report, so later reports cannot change what this run
                 * applies.
                 */
                static class TrafficUiUpdater implements Runnable {
                    final TrafficInfoBridge infoBridge;
                    final boolean done;
                    final long totalSize;
                    final int downPercent;
                    final boolean stoped;
                    final boolean resume;
                    final long downSpeed;
                    final long totalPosition;

                    TrafficUiUpdater(TrafficInfoBridge infoBridge, boolean done, long totalSize, int downPercent, boolean stoped, boolean resume, long downSpeed, long totalPosition) {
                        this.infoBridge = infoBridge;
                        this.done = done;
                        this.totalSize = totalSize;
                        this.downPercent = downPercent;
                        this.stoped = stoped;
                        this.resume = resume;
                        this.downSpeed = downSpeed;
                        this.totalPosition = totalPosition;
                    }

                    /**
                     * Checks that the position is in range, the item is non-null and its URL is
                     * unchanged. Then exactly one state is applied, in the priority done, stopped,
                     * resumed, in progress. For example, a report with both done and stoped true
                     * counts as done.
                     */
                    @Override
                    public void run() {
                        if (infoBridge.confirmListener.downloadListener.position > infoBridge.confirmListener.downloadListener.adapter.items.size() - 1) {
                            return;
                        }
                        if (infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position) == null) {
                            return;
                        }
                        // Updates are dropped when the position now holds another item; the row's
                        // views are left alone when the holder now shows another video.
                        if (!TextUtils.equals(infoBridge.confirmListener.downloadListener.url, infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).getVideoUrl())) {
                            return;
                        }
                        // shown only decides whether views are written. The item's flags and sizes
                        // are updated either way, so the next getView draws the right state.
                        boolean shown = TextUtils.equals(infoBridge.confirmListener.downloadListener.url, infoBridge.confirmListener.downloadListener.holder.boundUrl);
                        // Marking the item downloaded and not downloading makes later binds hide
                        // the bar and start button as well.
                        if (done) { // 下载完成了
                            if (shown) {
                            infoBridge.confirmListener.downloadListener.holder.sizeView.setText(FileSizeFormatter.formatSize(totalSize));
                            infoBridge.confirmListener.downloadListener.holder.progressBar.setProgress(downPercent);
                            infoBridge.confirmListener.downloadListener.holder.progressBar.setVisibility(View.GONE); // 隐藏进度条
                            infoBridge.confirmListener.downloadListener.holder.startButton.setVisibility(View.GONE); // 隐藏缓存按钮
                            infoBridge.confirmListener.downloadListener.holder.speedView.setText(R.string.djm_Cached); // 下载完成提示
                            }
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setDownLoaded(true);
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setDownloading(false);
                        } else if (stoped) { // 下载暂停了
                            // Clearing the flag first means the icon expression below always picks
                            // play. The next click then selects again, through the mobile-data
                            // prompt if it applies.
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setSlelectCached(false);
                            if (shown) {
                            infoBridge.confirmListener.downloadListener.holder.startButton.setImageResource(infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                            infoBridge.confirmListener.downloadListener.holder.speedView.setText(infoBridge.confirmListener.downloadListener.adapter.context.getString(R.string.djm_Paused));
                            }
                        } else if (resume) {
                            // A resume restores the selected flag and pause icon only. Status text
                            // waits for the next progress report.
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setSlelectCached(true);
                            if (shown) {
                            infoBridge.confirmListener.downloadListener.holder.startButton.setImageResource(infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                            }
                        } else { // 下载中
                            // Speed is shown only while the item is selected, so a deselected row
                            // keeps its paused text. The size text reads downloaded/total through
                            // FileSizeFormatter.
                            if (shown) {
                            infoBridge.confirmListener.downloadListener.holder.progressBar.setProgress(downPercent);
                            if (infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).isSlelectCached()) {
                                infoBridge.confirmListener.downloadListener.holder.speedView.setText(FileSizeFormatter.formatSpeed(downSpeed) + "/s");
                            }
                            infoBridge.confirmListener.downloadListener.holder.sizeView.setText(FileSizeFormatter.formatSize(totalPosition) + "/" + FileSizeFormatter.formatSize(totalSize));
                            }
                            // Storing totalSize gives a row that had no size a positive one,
                            // moving later binds into getView's known-size branch.
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setVideoDownLoadSize(totalPosition);
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setDownloading(true);
                            infoBridge.confirmListener.downloadListener.adapter.items.get(infoBridge.confirmListener.downloadListener.position).setVideoSize(totalSize);
                        }
                    }
                }
            }
        }

        /**
         * 下载信息监听器
         */
        static class CacheInfoBridge implements DownloadTask.DownloadInfoListener {
            /**
             * Registered by onClick, CacheInfoBridge reports to that click's row. Its updater
             * follows the same rules as TrafficUiUpdater.
             */
            final DownloadClickListener downloadListener;

            CacheInfoBridge(DownloadClickListener downloadListener) {
                this.downloadListener = downloadListener;
            }

            /**
             * Copies the figures, except fileLength, into a CacheUiUpdater and posts it to the
             * activity's UI thread.
             */
            @Override
            public void onLoadInfo(int fileLength, int downPercent, long downSpeed, long totalPosition, final long totalSize, final boolean done, final boolean stoped, final boolean resume) {
                Activity activity = (Activity) downloadListener.adapter.context;
                activity.runOnUiThread(new DownloadClickListener.CacheInfoBridge.CacheUiUpdater(this, done, totalSize, downPercent, stoped, resume, downSpeed, totalPosition));
            }

            /**
             * Holds one report's values fixed until the UI thread runs it.
             */
            static class CacheUiUpdater implements Runnable {
                final DownloadClickListener.CacheInfoBridge infoBridge;
                final boolean done;
                final long totalSize;
                final int downPercent;
                final boolean stoped;
                final boolean resume;
                final long downSpeed;
                final long totalPosition;

                CacheUiUpdater(DownloadClickListener.CacheInfoBridge infoBridge, boolean done, long totalSize, int downPercent, boolean stoped, boolean resume, long downSpeed, long totalPosition) {
                    this.infoBridge = infoBridge;
                    this.done = done;
                    this.totalSize = totalSize;
                    this.downPercent = downPercent;
                    this.stoped = stoped;
                    this.resume = resume;
                    this.downSpeed = downSpeed;
                    this.totalPosition = totalPosition;
                }

                /**
                 * Reads everything through the click listener's adapter, position, holder and url.
                 * Its branches match TrafficUiUpdater.run.
                 */
                @Override
                public void run() {
                    if (infoBridge.downloadListener.position > infoBridge.downloadListener.adapter.items.size() - 1) {
                        return;
                    }
                    if (infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position) == null) {
                        return;
                    }
                    // Updates are dropped when the position now holds another item; the row's
                    // views are left alone when the holder now shows another video.
                    if (!TextUtils.equals(infoBridge.downloadListener.url, infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).getVideoUrl())) {
                        return;
                    }
                    boolean shown = TextUtils.equals(infoBridge.downloadListener.url, infoBridge.downloadListener.holder.boundUrl);
                    if (done) { // 下载完成了
                        if (shown) {
                        infoBridge.downloadListener.holder.sizeView.setText(FileSizeFormatter.formatSize(totalSize));
                        infoBridge.downloadListener.holder.progressBar.setProgress(downPercent);
                        infoBridge.downloadListener.holder.progressBar.setVisibility(View.GONE); // 隐藏进度条
                        infoBridge.downloadListener.holder.startButton.setVisibility(View.GONE); // 隐藏缓存按钮
                        infoBridge.downloadListener.holder.speedView.setText(R.string.djm_Cached); // 下载完成提示
                        }
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setDownLoaded(true);
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setDownloading(false);
                    } else if (stoped) { // 下载暂停了
                        // A pause clears the selection, so the next click selects again and shows
                        // the mobile-data prompt if mobile data is reported.
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setSlelectCached(false);
                        if (shown) {
                        infoBridge.downloadListener.holder.startButton.setImageResource(infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                        infoBridge.downloadListener.holder.speedView.setText(infoBridge.downloadListener.adapter.context.getString(R.string.djm_Paused));
                        }
                    } else if (resume) {
                        // Unlike the click handlers, the updaters never write isSlelectCached to
                        // CacheStore; the change lives only on the item.
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setSlelectCached(true);
                        if (shown) {
                        infoBridge.downloadListener.holder.startButton.setImageResource(infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                        }
                    } else { // 下载中
                        if (shown) {
                        infoBridge.downloadListener.holder.progressBar.setProgress(downPercent);
                        if (infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).isSlelectCached()) {
                            infoBridge.downloadListener.holder.speedView.setText(FileSizeFormatter.formatSpeed(downSpeed) + "/s");
                        }
                        infoBridge.downloadListener.holder.sizeView.setText(FileSizeFormatter.formatSize(totalPosition) + "/" + FileSizeFormatter.formatSize(totalSize));
                        }
                        // The stored downloaded and total sizes are what getView turns back into a
                        // percentage on the next bind.
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setVideoDownLoadSize(totalPosition);
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setDownloading(true);
                        infoBridge.downloadListener.adapter.items.get(infoBridge.downloadListener.position).setVideoSize(totalSize);
                    }
                }
            }
        }
    }

    /**
     * Registered by getView for a video that already has a task, so a row shows live progress
     * without any click. It keeps the bind's position, holder and URL.
     */
    static class ItemInfoBridge implements DownloadTask.DownloadInfoListener {
        final VideoListAdapter adapter;
        final int position;
        final ViewHolder holder;
        final String url;

        ItemInfoBridge(VideoListAdapter adapter, int position, ViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
            // Read once at construction, so it names the bound video even if the list changes
            // later.
            this.url = adapter.items.get(position).getVideoUrl();
        }

        /**
         * Posts an ItemUiUpdater with the reported values, except fileLength, to the activity's UI
         * thread.
         */
        @Override
        public void onLoadInfo(int fileLength, int downPercent, long downSpeed, long totalPosition, final long totalSize, final boolean done, final boolean stoped, final boolean resume) {
            Activity activity = (Activity) adapter.context;
            activity.runOnUiThread(new ItemUiUpdater(this, done, totalSize, downPercent, stoped, resume, downSpeed, totalPosition));
        }

        /**
         * A snapshot of one report, applied when the UI thread runs it.
         */
        static class ItemUiUpdater implements Runnable {
            final ItemInfoBridge infoBridge;
            final boolean done;
            final long totalSize;
            final int downPercent;
            final boolean stoped;
            final boolean resume;
            final long downSpeed;
            final long totalPosition;

            ItemUiUpdater(ItemInfoBridge infoBridge, boolean done, long totalSize, int downPercent, boolean stoped, boolean resume, long downSpeed, long totalPosition) {
                this.infoBridge = infoBridge;
                this.done = done;
                this.totalSize = totalSize;
                this.downPercent = downPercent;
                this.stoped = stoped;
                this.resume = resume;
                this.downSpeed = downSpeed;
                this.totalPosition = totalPosition;
            }

            @Override
            public void run() {
                // The same stale-position guard as in the other updaters. Updates are dropped when
                // the position now holds another item; the row's views are left alone when the
                // holder now shows another video.
                if (infoBridge.position > infoBridge.adapter.items.size() - 1) {
                    return;
                }
                if (infoBridge.adapter.items.get(infoBridge.position) == null) {
                    return;
                }
                if (!TextUtils.equals(infoBridge.url, infoBridge.adapter.items.get(infoBridge.position).getVideoUrl())) {
                    return;
                }
                boolean shown = TextUtils.equals(infoBridge.url, infoBridge.holder.boundUrl);
                // Same branch order as the other updaters: done, then stopped, then resumed, then
                // in progress.
                if (done) { // 下载完成了
                    if (shown) {
                    infoBridge.holder.sizeView.setText(FileSizeFormatter.formatSize(totalSize));
                    infoBridge.holder.progressBar.setProgress(downPercent);
                    infoBridge.holder.progressBar.setVisibility(View.GONE); // 隐藏进度条
                    infoBridge.holder.startButton.setVisibility(View.GONE); // 隐藏缓存按钮
                    infoBridge.holder.speedView.setText(R.string.djm_Cached); // 下载完成提示
                    }
                    infoBridge.adapter.items.get(infoBridge.position).setDownLoaded(true);
                    infoBridge.adapter.items.get(infoBridge.position).setDownloading(false);
                } else if (stoped) { // 下载暂停了
                    infoBridge.adapter.items.get(infoBridge.position).setSlelectCached(false);
                    if (shown) {
                    infoBridge.holder.startButton.setImageResource(infoBridge.adapter.items.get(infoBridge.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                    // Passes the resource id directly; TextView loads the same text the getString
                    // calls elsewhere produce.
                    infoBridge.holder.speedView.setText(R.string.djm_Paused);
                    }
                } else if (resume) {
                    infoBridge.adapter.items.get(infoBridge.position).setSlelectCached(true);
                    if (shown) {
                    infoBridge.holder.startButton.setImageResource(infoBridge.adapter.items.get(infoBridge.position).isSlelectCached() ? R.drawable.djm_video_download_icon_pause : R.drawable.djm_video_download_icon_play);
                    }
                } else { // 下载中
                    if (shown) {
                    // The percentage comes straight from the task here. Only getView derives it
                    // from the stored sizes.
                    infoBridge.holder.progressBar.setProgress(downPercent);
                    if (infoBridge.adapter.items.get(infoBridge.position).isSlelectCached()) {
                        infoBridge.holder.speedView.setText(FileSizeFormatter.formatSpeed(downSpeed) + "/s");
                    }
                    infoBridge.holder.sizeView.setText(FileSizeFormatter.formatSize(totalPosition) + "/" + FileSizeFormatter.formatSize(totalSize));
                    }
                    // These stored sizes let a later bind redraw the same ratio, e.g. 300 and 1200
                    // become 25 percent.
                    infoBridge.adapter.items.get(infoBridge.position).setVideoDownLoadSize(totalPosition);
                    infoBridge.adapter.items.get(infoBridge.position).setDownloading(true);
                    infoBridge.adapter.items.get(infoBridge.position).setVideoSize(totalSize);
                }
            }
        }
    }
}
