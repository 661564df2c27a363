/*
 * Single-method callback that hands a list of DjmVideoData to its implementer.
 */
package videolistener;

import com.dj.djmshare.ui.video.bean.DjmVideoData;

import java.util.List;

public interface VideoListCallback {
    void onVideoListResult(List<DjmVideoData> videos);
}
