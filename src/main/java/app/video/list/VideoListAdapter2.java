/*
 * Binds video items to list rows that show a group thumbnail, the name and the caching status, and
 * starts caching through CacheClickListener and cacheVideo. Per-video state lives in CacheStore
 * under keys built from the URL-encoded video URL plus a suffix: restoreCacheState copies it into
 * the items when a list is set, and cacheVideo resets and writes it when caching starts. Progress
 * comes from DownloadManager tasks, looked up by raw URL, whose listeners update the item and, on
 * the UI thread, the row while its holder still shows that URL.
 */
package app.video.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;

import app.download.CacheStore;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.FileSizeFormatter;
import app.download.NetworkTypeHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VideoListAdapter2 extends BaseAdapter {

    /**
     * Package-private so CacheClickListener can read the context and items; the context is cast to
     * Activity for UI-thread updates and the dialog.
     */
    Context context;
    ArrayList<DJmVideoItem> videoItems;
    private OnImgClickListener imgClickListener;

    /**
     * The passed list is not copied; restoreCacheState updates its items in place before the first
     * bind.
     */
    public VideoListAdapter2(Context context, ArrayList<DJmVideoItem> items) {
        this.context = context;
        this.videoItems = items;
        restoreCacheState();
    }

    /**
     * Marks each item valid only if it has a non-empty URL and, for those, loads sizes and flags
     * from CacheStore using the same key scheme that cacheVideo writes.
     */
    private void restoreCacheState() {
        if (videoItems == null || videoItems.size() <= 0) return;
        for (int i = 0; i < videoItems.size(); i++) {
            if (!TextUtils.isEmpty(videoItems.get(i).getVideoUrl())) {
                videoItems.get(i).setValid(true);

                // Keys are URLEncoder.encode(url, "utf-8") plus a suffix; a URL "a b.mp4" gives
                // "a+b.mp4startPosition". UTF-8 is a charset every Java platform must support, so
                // the catch only satisfies the checked exception.
                try {
                    videoItems.get(i).setDownLoaded(CacheStore.getBoolean(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "isCacheList"));
                    videoItems.get(i).setVideoSize(CacheStore.getLong(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "totalPosition"));

                    videoItems.get(i).setDownLoaded(CacheStore.getBoolean(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "isDownLoaded"));
                    videoItems.get(i).setVideoDownLoadSize(CacheStore.getLong(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "startPosition"));
                    videoItems.get(i).setSlelectCached(CacheStore.getBoolean(URLEncoder.encode(videoItems.get(i).getVideoUrl(), "utf-8") + "isSlelectCached"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Invalid items keep whatever cache fields they already had; getView checks
                // validity first, so those fields are not shown.
                videoItems.get(i).setValid(false);
            }

        }

    }

    public void setVideoItems(ArrayList<DJmVideoItem> items) {
        // Before the lists are swapped, each old item that has a task gets null as its listener,
        // because the listeners set in getView index the old list by position.
        if (videoItems != null) {
            for (int i = 0; i < videoItems.size(); i++) {
                if (DownloadManager.getInstance().getTasks().get(videoItems.get(i).getVideoUrl()) != null) {
                    DownloadManager.getInstance().getTasks().get(videoItems.get(i).getVideoUrl()).addonLoadInfoListener(null);
                }
            }
        }
        this.videoItems = items;
        // The new items are restored before notifyDataSetChanged so the rebind reads their stored
        // state.
        restoreCacheState();
        notifyDataSetChanged();
    }

    /**
     * Receives the row position when a valid video's thumbnail is tapped and the network check
     * allows playback.
     */
    public interface OnImgClickListener {
        void onImgClick(int index);
    }

    public void setOnImgOnclickListener(OnImgClickListener listener) {
        this.imgClickListener = listener;
    }

    @Override
    public int getCount() {
        return videoItems == null ? 0 : videoItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Only getCount tolerates a null list; getItem and getView assume one exists.
        return videoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoItemHolder videoItemHolder;
        // Recycled rows reuse the holder stored in the view tag; new rows inflate the layout and
        // cache their child views.
        if (convertView != null) {
            videoItemHolder = (VideoItemHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_video, parent, false);
            videoItemHolder = new VideoItemHolder();
            videoItemHolder.imageView = (ImageView) convertView.findViewById(R.id.djm_video_item_img);
            videoItemHolder.nameView = (TextView) convertView.findViewById(R.id.djm_video_item_name);
            videoItemHolder.speedView = (TextView) convertView.findViewById(R.id.djm_video_item_ib_speed);
            videoItemHolder.cacheButton = (ImageButton) convertView.findViewById(R.id.djm_video_item_ib_cache);
            videoItemHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.djm_video_item_pb_percent);
            videoItemHolder.sizeView = (TextView) convertView.findViewById(R.id.djm_video_item_ib_fileSize);
            convertView.setTag(videoItemHolder);
        }

        // A null name leaves the text from the item this row showed before.
        if (videoItems.get(position).getVideoName() != null) {
            videoItemHolder.nameView.setText(videoItems.get(position).getVideoName());
        }

        // The thumbnail handler is attached only when imgClickListener is set at bind time, and it
        // captures this position.
        if (imgClickListener != null) {
            videoItemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!videoItems.get(position).isValid()) {
                        ToastUtils.showToast(context, context.getString(R.string.Video_is_in_production));
                    } else {
                        int netWorkType = NetworkTypeHelper.getNetworkType(context);
                        // With type -1 only videos already downloaded open; 0 and 1 open directly,
                        // and other values do nothing.
                        switch (netWorkType) {
                            case -1:
                                if (videoItems.get(position).isDownLoaded()) {
                                    imgClickListener.onImgClick(position);
                                } else {
                                    ToastUtils.showToast(context, context.getString(R.string.No_network_connection_please_check));
                                }
                                break;
                            case 0:
                                imgClickListener.onImgClick(position);
                                break;
                            case 1:
                                imgClickListener.onImgClick(position);
                                break;
                        }
                    }
                }
            });
        }


        // Group ids 1 to 5 pick a bundled thumbnail; any other id leaves the image a recycled row
        // already had.
        switch (videoItems.get(position).getGroupId()) {
            case 1:
                videoItemHolder.imageView.setImageResource(R.drawable.djm_video_pic_chanpinjieshao);
                break;
            case 2:
                videoItemHolder.imageView.setImageResource(R.drawable.djm_video_video1_small);
                break;
            case 3:
                videoItemHolder.imageView.setImageResource(R.drawable.djm_video_video3_small);
                break;
            case 4:
                videoItemHolder.imageView.setImageResource(R.drawable.djm_video_video2_small);
                break;
            case 5:
                videoItemHolder.imageView.setImageResource(R.drawable.djm_video_video4_small);
                break;
        }
        final VideoItemHolder boundHolder = videoItemHolder;
        final String boundUrl = videoItems.get(position).getVideoUrl();
        // The holder records the URL it now shows, so callbacks from an earlier binding can tell
        // the row has been reused for another video.
        boundHolder.boundUrl = boundUrl;
        // A listener is registered only when DownloadManager already has a task for this URL; rows
        // of videos never cached get none.
        if (DownloadManager.getInstance().getTasks().get(videoItems.get(position).getVideoUrl()) != null) {
            DownloadManager.getInstance().getTasks().get(videoItems.get(position).getVideoUrl()).addonLoadInfoListener(new DownloadTask.DownloadInfoListener() {
                @Override
                public void onLoadInfo(int state, int progress, long speed, long downloadedSize, long totalSize, boolean isFinished, boolean isStop, boolean isWaiting) {
                    // The task is looked up again at callback time, so nothing is posted once no
                    // task is mapped to this URL.
                    if (DownloadManager.getInstance().getTasks().get(videoItems.get(position).getVideoUrl()) != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Row views change only while the holder still shows this URL;
                                // item fields are updated either way so a later bind shows the
                                // current state.
                                boolean shown = TextUtils.equals(boundUrl, boundHolder.boundUrl);
                                // The flags are checked in the order finished, stopped, waiting,
                                // so a finished report wins over the others.
                                if (isFinished) {
                                    if (shown) {
                                    boundHolder.sizeView.setText(FileSizeFormatter.formatSize(totalSize));
                                    boundHolder.progressBar.setProgress(progress);
                                    // 8 is the value of View.GONE.
                                    boundHolder.progressBar.setVisibility(8);
                                    boundHolder.speedView.setText(R.string.djm_Cached);
                                    }
                                    videoItems.get(position).setDownLoaded(true);
                                    videoItems.get(position).setDownloading(false);
                                } else if (isStop) {
                                    // Clearing the selection flag hides speed text in later
                                    // progress updates and makes a later bind choose Paused or
                                    // Uncached rather than Waiting.
                                    videoItems.get(position).setSlelectCached(false);
                                    if (shown) {
                                        boundHolder.speedView.setText(context.getString(R.string.djm_Paused));
                                    }
                                } else if (isWaiting) {
                                    // A waiting task keeps the selection flag set, which a later
                                    // bind can show as Waiting.
                                    videoItems.get(position).setSlelectCached(true);
                                } else {
                                    if (shown) {
                                    if (boundHolder.progressBar.getVisibility() != View.VISIBLE) {
                                        boundHolder.progressBar.setVisibility(View.VISIBLE);
                                    }

                                    boundHolder.progressBar.setProgress(progress);
                                    // Speed is shown only for items still selected for caching.
                                    if (videoItems.get(position).isSlelectCached()) {
                                        boundHolder.speedView.setText(FileSizeFormatter.formatSpeed(speed) + "/s");
                                    }
                                    boundHolder.sizeView.setText(FileSizeFormatter.formatSize(downloadedSize) + "/" + FileSizeFormatter.formatSize(totalSize));
                                    }
                                    // Stored sizes let getView rebuild the progress text and
                                    // percentage after the row is recycled.
                                    videoItems.get(position).setVideoDownLoadSize(downloadedSize);
                                    videoItems.get(position).setDownloading(true);
                                    videoItems.get(position).setVideoSize(totalSize);
                                }
                            }
                        });
                    }
                }
            });
        }
        // The cache button stays visible for invalid items, so a tap reaches CacheClickListener's
        // production toast, and for valid items not yet in the stored cache list.
        try {
            if (!videoItems.get(position).isValid()) {
                videoItemHolder.cacheButton.setVisibility(View.VISIBLE);
            } else if (!CacheStore.getBoolean(URLEncoder.encode(videoItems.get(position).getVideoUrl(), "utf-8") + "isCacheList")) {
                videoItemHolder.cacheButton.setVisibility(View.VISIBLE);
            } else {
                videoItemHolder.cacheButton.setVisibility(View.GONE);
            }
            if (!videoItems.get(position).isValid()) {
                videoItemHolder.speedView.setText(R.string.djm_Uncached);
                videoItemHolder.progressBar.setVisibility(View.GONE);
                videoItemHolder.sizeView.setText("");
            } else if (videoItems.get(position).isDownLoaded()) {
                videoItemHolder.progressBar.setVisibility(View.GONE);
                videoItemHolder.sizeView.setText(FileSizeFormatter.formatSize(videoItems.get(position).getVideoSize()));
                videoItemHolder.speedView.setText(R.string.djm_Cached);
            } else {
                videoItemHolder.progressBar.setVisibility(View.VISIBLE);
                if (videoItems.get(position).getVideoSize() > 0) {
                    videoItemHolder.sizeView.setText(FileSizeFormatter.formatSize(videoItems.get(position).getVideoDownLoadSize()) + "/" + FileSizeFormatter.formatSize(videoItems.get(position).getVideoSize()));
                    // The percentage uses long arithmetic and the size check prevents division by
                    // zero: 25,000,000 of 100,000,000 bytes gives 2,500,000,000 / 100,000,000 =
                    // 25, with no int overflow before the division.
                    videoItemHolder.progressBar.setProgress((int) (videoItems.get(position).getVideoDownLoadSize() * 100 / videoItems.get(position).getVideoSize()));
                    // While a download is running the speed text is left to the progress callback.
                    if (!videoItems.get(position).isDownloading()) {
                        videoItemHolder.speedView.setText(videoItems.get(position).isSlelectCached() ? context.getString(R.string.Waiting) : context.getString(R.string.djm_Paused));
                    }
                } else {
                    // With no total size known yet the row shows Waiting or Uncached and hides the
                    // bar.
                    videoItemHolder.speedView.setText(videoItems.get(position).isSlelectCached() ? context.getString(R.string.Waiting) : context.getString(R.string.djm_Uncached));
                    videoItemHolder.sizeView.setText("");
                    videoItemHolder.progressBar.setVisibility(View.GONE);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // A new listener is bound to this position and holder on every bind, replacing the one
        // from the row's previous use.
        videoItemHolder.cacheButton.setOnClickListener(new CacheClickListener(this, position, boundHolder));
        return convertView;
    }

    /**
     * Resets the stored progress to a fresh download, starts it, adds the item to the saved cache
     * list and attaches progress updates to the given holder while it still shows this video.
     */
    final void cacheVideo( VideoItemHolder boundHolder, final int position) {
        // The stored total and start positions are reset to 0 and the downloaded flag cleared
        // before startDownload, and the item is marked in the cache list and as selected, so
        // restoreCacheState sees a fresh download if the list is rebuilt.
        try {
            CacheStore.putBoolean(URLEncoder.encode(videoItems.get(position).getVideoUrl(), "utf-8") + "isCacheList", true);
            CacheStore.putLong(URLEncoder.encode(videoItems.get(position).getVideoUrl(), "utf-8") + "totalPosition", 0);
            CacheStore.putBoolean(URLEncoder.encode(videoItems.get(position).getVideoUrl(), "utf-8") + "isDownLoaded", false);
            CacheStore.putLong(URLEncoder.encode(videoItems.get(position).getVideoUrl(), "utf-8") + "startPosition", 0);

            CacheStore.putBoolean(URLEncoder.encode(videoItems.get(position).getVideoUrl(), "utf-8") + "isSlelectCached", true);
            DownloadManager.getInstance().startDownload(videoItems.get(position).getVideoUrl());
            // A null saved list means none has been stored yet; the item is appended without
            // checking whether it is already there.
            ArrayList<DJmVideoItem> temp = CacheStore.getVideoItems();
            if (temp == null) {
                temp = new ArrayList<>();
            }
            temp.add(videoItems.get(position));
            CacheStore.saveVideoItems(temp);
            videoItems.get(position).setSlelectCached(true);

            final String boundUrl = videoItems.get(position).getVideoUrl();
            // The task is looked up after startDownload, and if none exists for the URL no
            // progress listener is attached. The listener mirrors the one in getView and uses the
            // holder passed in by CacheClickListener.
            if (DownloadManager.getInstance().getTasks().get(videoItems.get(position).getVideoUrl()) != null) {
                DownloadManager.getInstance().getTasks().get(videoItems.get(position).getVideoUrl()).addonLoadInfoListener(new DownloadTask.DownloadInfoListener() {
                    @Override
                    public void onLoadInfo(int state, int progress, long speed, long downloadedSize, long totalSize, boolean isFinished, boolean isStop, boolean isWaiting) {
                        if (DownloadManager.getInstance().getTasks().get(videoItems.get(position).getVideoUrl()) != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean shown = TextUtils.equals(boundUrl, boundHolder.boundUrl);
                                    if (isFinished) {
                                        if (shown) {
                                        boundHolder.sizeView.setText(FileSizeFormatter.formatSize(totalSize));
                                        boundHolder.progressBar.setProgress(progress);
                                        boundHolder.progressBar.setVisibility(8);
                                        boundHolder.speedView.setText(R.string.djm_Cached);
                                        }
                                        videoItems.get(position).setDownLoaded(true);
                                        videoItems.get(position).setDownloading(false);
                                    } else if (isStop) {
                                        videoItems.get(position).setSlelectCached(false);
                                        if (shown) {
                                            boundHolder.speedView.setText(context.getString(R.string.djm_Paused));
                                        }
                                    } else if (isWaiting) {
                                        videoItems.get(position).setSlelectCached(true);
                                    } else {
                                        if (shown) {
                                        if (boundHolder.progressBar.getVisibility() != View.VISIBLE) {
                                            boundHolder.progressBar.setVisibility(View.VISIBLE);
                                        }

                                        boundHolder.progressBar.setProgress(progress);
                                        if (videoItems.get(position).isSlelectCached()) {
                                            boundHolder.speedView.setText(FileSizeFormatter.formatSpeed(speed) + "/s");
                                        }
                                        boundHolder.sizeView.setText(FileSizeFormatter.formatSize(downloadedSize) + "/" + FileSizeFormatter.formatSize(totalSize));
                                        }
                                        videoItems.get(position).setVideoDownLoadSize(downloadedSize);
                                        videoItems.get(position).setDownloading(true);
                                        videoItems.get(position).setVideoSize(totalSize);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            // Hides the button right away; later binds hide it too because isCacheList is now
            // true.
            boundHolder.cacheButton.setVisibility(View.GONE);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Caches a row's child views; boundUrl is rewritten on each bind and compared by progress
     * callbacks.
     */
    class VideoItemHolder {
        private ImageView imageView;
        private TextView nameView;
        private ImageButton cacheButton;
        private ProgressBar progressBar;
        private TextView speedView;
        private TextView sizeView;
        private String boundUrl;
    }

}
