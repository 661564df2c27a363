/*
 * Video tab with five fixed category tiles (group ids 1–5) and an offline-download entry. initData
 * finds the views and applies one of two colour themes, and initViews attaches click listeners to
 * those views, so initData must already have run. lazyLoad starts the network-watching service and
 * requests the device's video list with this fragment as the callback. onVideoListResult places
 * each entry into the slot for its group id and replaces its name and remark with localized
 * strings. A tile click opens the player with that slot and the whole list, or shows a "in
 * production" toast while the slot is still null.
 */
package com.dj.djmshare.ui.video.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.DeviceConfig;
import app.util.LanguageUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;
import app.video.VideoListRequest;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.ui.video.activity.DjmVideoActivity;
import com.dj.djmshare.ui.video.activity.DjmVideoCacheListActivity;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;
import com.dj.djmshare.ui.video.bean.DjmVideoData;
import com.dj.djmshare.ui.video.service.DjmNetWorkService;

import videolistener.VideoListCallback;

import java.util.ArrayList;
import java.util.List;

public class DjmVideoFragment extends BaseDjmFragment implements VideoListCallback {

    private TextView outlineDownloadText;
    private RelativeLayout productIntroLayout;
    private RelativeLayout companyIntroLayout;
    private RelativeLayout interfaceGuideLayout;
    private RelativeLayout principleLayout;
    private RelativeLayout operatingVideoLayout;
    /**
     * Five per-category slots, null until the list result brings an entry with the matching group
     * id.
     */
    private DjmVideoData productVideo;
    private DjmVideoData companyVideo;
    private DjmVideoData interfaceVideo;
    private DjmVideoData principleVideo;
    private DjmVideoData operatingVideo;
    /**
     * The received list itself rather than a copy, so the renames in onVideoListResult show in
     * what the tiles pass to the player.
     */
    private ArrayList<DjmVideoData> videoDatas;
    private VideoListRequest presenter;
    /**
     * Five rows, one per group in order 1–5, rebuilt on every list result.
     */
    private ArrayList<DJmVideoItem> videoItems;
    private ConstraintLayout backgroundLayout;
    private ImageView productBannerImage;
    private TextView productIntroText;
    private TextView companyIntroTip;
    private TextView interfaceGuideTip;
    private TextView principleTip;
    private TextView operatingVideoTip;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_video;
    }


    @Override
    public void initViews() {
        super.initViews();
        //离线下载
        outlineDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DjmVideoCacheListActivity.class);
                startActivity(intent);
            }
        });

        //产品介绍Video
        productIntroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot stays null until onVideoListResult has seen this group, so a click
                // before the result arrives only shows the toast.
                if(productVideo != null) {
                    Intent intent = new Intent(getContext(), DjmVideoActivity.class);
                    intent.putExtra("videoData", productVideo);
                    // The full list goes along with the chosen entry, each entry already carrying
                    // its localized name.
                    intent.putExtra("videoDatas", videoDatas);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Video_is_in_production));
                }
            }
        });
        //公司简介Video
        companyIntroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(companyVideo != null) {
                    Intent intent = new Intent(getContext(), DjmVideoActivity.class);
                    intent.putExtra("videoData", companyVideo);
                    intent.putExtra("videoDatas", videoDatas);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Video_is_in_production));
                }
            }
        });
        //接口指引Video
        interfaceGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interfaceVideo != null) {
                    Intent intent = new Intent(getContext(), DjmVideoActivity.class);
                    intent.putExtra("videoData", interfaceVideo);
                    intent.putExtra("videoDatas", videoDatas);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Video_is_in_production));
                }
            }
        });
        //仪器原理Video
        principleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(principleVideo != null) {
                    Intent intent = new Intent(getContext(), DjmVideoActivity.class);
                    intent.putExtra("videoData", principleVideo);
                    intent.putExtra("videoDatas", videoDatas);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Video_is_in_production));
                }
            }
        });
        //操作指引Video
        operatingVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operatingVideo != null) {
                    Intent intent = new Intent(getContext(), DjmVideoActivity.class);
                    intent.putExtra("videoData", operatingVideo);
                    intent.putExtra("videoDatas", videoDatas);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Video_is_in_production));
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        outlineDownloadText = (TextView) getRootView().findViewById(R.id.djm_video_tv_out_line_download);
        productIntroLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_video_rl_product_introduction);
        companyIntroLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_video_rl_company_introduction);
        interfaceGuideLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_video_rl_interface_guide);
        principleLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_video_rl_principle_of_instrument);
        operatingVideoLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_video_rl_operating_video);
        backgroundLayout = (ConstraintLayout) getRootView().findViewById(R.id.djm_fragment_video_bg);
        productBannerImage = (ImageView) getRootView().findViewById(R.id.djm_video_iv_product_introduction_bg);
        productIntroText = (TextView) getRootView().findViewById(R.id.djm_video_iv_product_introduction_text);
        companyIntroTip = (TextView) getRootView().findViewById(R.id.djm_video_iv_company_introduction_text_tip);
        interfaceGuideTip = (TextView) getRootView().findViewById(R.id.djm_video_iv_interface_guide_text_tip);
        principleTip = (TextView) getRootView().findViewById(R.id.djm_video_iv_principle_of_instrument_text_tip);
        operatingVideoTip = (TextView) getRootView().findViewById(R.id.djm_video_iv_operating_video_text_tip);

        // The flag picks the banner, background and text colour resources; the true branch also
        // hides the product caption.
        if (DeviceConfig.isFeatureC) {
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FFF5F5F5);
            productBannerImage.setImageResource(R.drawable.djm_video_banner_pro);
            productIntroText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            companyIntroTip.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            interfaceGuideTip.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            principleTip.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            operatingVideoTip.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            // INVISIBLE keeps the caption's layout space, so the other tiles do not shift.
            productIntroText.setVisibility(View.INVISIBLE);
        } else {
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FF000000);
            productBannerImage.setImageResource(R.drawable.djm_video_banner);
            productIntroText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            companyIntroTip.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            interfaceGuideTip.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            principleTip.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            operatingVideoTip.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            productIntroText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void lazyLoad() {
        // 监听网络变化，控制视频缓存下载
        getActivity().startService(new Intent(getActivity(), DjmNetWorkService.class));
        // The request is sent on lazy load, and the result arrives in onVideoListResult through
        // this fragment as the callback.
        presenter = new VideoListRequest(this);
        // Device code and shop id come from stored preferences, and the language code from the
        // activity's locale.
        presenter.fetchDeviceVideos(PrefsHelper.getString2("device_code"), LanguageUtil.getLanguageCode(getActivity()), PrefsHelper.getString2("shopid"));
    }

    @Override
    public void onVideoListResult(List<DjmVideoData> list) {
        // A list that arrives after the fragment has left its activity is dropped, because
        // getString needs a context.
        if (getContext() == null) return;
        // A null list leaves the slots and rows from any earlier result untouched.
        if (list != null) {
            // The cast requires the callback to deliver an ArrayList; otherwise it throws
            // ClassCastException.
            videoDatas = (ArrayList<DjmVideoData>) list;

            // Defaults before matching: each row has its localized name and remark (group 1 has no
            // remark) and stays not valid unless a server entry fills it.
            videoItems = new ArrayList<>();
            DJmVideoItem videoItem1 = new DJmVideoItem();
            videoItem1.setVideoName(getString(R.string.djm_Product_Introduction));
            videoItem1.setGroupId(1);
            DJmVideoItem videoItem2 = new DJmVideoItem();
            videoItem2.setVideoName(getString(R.string.djm_Company_Profile));
            videoItem2.setRemark(getString(R.string.djm_DJM_Medical_Instrument_GmbH));
            videoItem2.setGroupId(2);
            DJmVideoItem videoItem3 = new DJmVideoItem();
            videoItem3.setVideoName(getString(R.string.djm_Interface_Guide));
            videoItem3.setRemark(getString(R.string.djm_Unique_Internet_System));
            videoItem3.setGroupId(3);
            DJmVideoItem videoItem4 = new DJmVideoItem();
            videoItem4.setVideoName(getString(R.string.djm_Instrument_Principle));
            videoItem4.setRemark(getString(R.string.djm_Repair_Tissue_Relieve_Pain));
            videoItem4.setGroupId(4);
            DJmVideoItem videoItem5 = new DJmVideoItem();
            videoItem5.setVideoName(getString(R.string.djm_Operation_Video));
            videoItem5.setRemark(getString(R.string.djm_Comfortable_and_Convenient));
            videoItem5.setGroupId(5);
            videoItems.add(videoItem1);
            videoItems.add(videoItem2);
            videoItems.add(videoItem3);
            videoItems.add(videoItem4);
            videoItems.add(videoItem5);

            // Each entry is placed by group id alone; ids outside 1–5 are skipped. If two entries
            // share an id, the later one takes the slot, but both are renamed.
            for (int i = 0; i < videoDatas.size(); i++) {
                switch (list.get(i).getGroupid()) {
                    case 1:
                        // Because videoDatas is list, productVideo and videoDatas.get(i) are one
                        // object, so the writes below all land on the entry passed in the
                        // videoDatas extra.
                        productVideo = list.get(i);
                        productVideo.setVideoname(getString(R.string.djm_Product_Introduction));
                        videoDatas.get(i).setVideoname(getString(R.string.djm_Product_Introduction));
                        // Group 1 is the only group whose remark is cleared to "" rather than
                        // given a localized text.
                        videoDatas.get(i).setRemark("");
                        productVideo.setRemark("");
                        videoItem1.setGroupId(list.get(i).getGroupid());
                        videoItem1.setVideoUrl(list.get(i).getDelink());
                        // The remark is read after the rewrite above, so the row gets "" here
                        // rather than the server's remark.
                        videoItem1.setRemark(list.get(i).getRemark());
                        // Marks that a server video now backs this row.
                        videoItem1.setValid(true);
                        break;
                    case 2:
                        // Same pattern as group 1, but the remark becomes a localized string.
                        companyVideo = list.get(i);
                        companyVideo.setVideoname(getString(R.string.djm_Company_Profile));
                        companyVideo.setRemark(getString(R.string.djm_DJM_Medical_Instrument_GmbH));
                        videoDatas.get(i).setVideoname(getString(R.string.djm_Company_Profile));
                        videoDatas.get(i).setRemark(getString(R.string.djm_DJM_Medical_Instrument_GmbH));
                        videoItem2.setGroupId(list.get(i).getGroupid());
                        videoItem2.setVideoUrl(list.get(i).getDelink());
                        // Reads the remark just rewritten, so the row keeps the localized text.
                        videoItem2.setRemark(list.get(i).getRemark());
                        videoItem2.setValid(true);
                        break;
                    case 3:
                        // Group 3 follows the same slot, rename and row-update pattern.
                        interfaceVideo = list.get(i);
                        interfaceVideo.setVideoname(getString(R.string.djm_Interface_Guide));
                        interfaceVideo.setRemark(getString(R.string.djm_Unique_Internet_System));
                        videoDatas.get(i).setVideoname(getString(R.string.djm_Interface_Guide));
                        videoDatas.get(i).setRemark(getString(R.string.djm_Unique_Internet_System));
                        videoItem3.setGroupId(list.get(i).getGroupid());
                        videoItem3.setVideoUrl(list.get(i).getDelink());
                        videoItem3.setRemark(list.get(i).getRemark());
                        videoItem3.setValid(true);
                        break;
                    case 4:
                        // Group 4 follows the same slot, rename and row-update pattern.
                        principleVideo = list.get(i);
                        principleVideo.setVideoname(getString(R.string.djm_Instrument_Principle));
                        principleVideo.setRemark(getString(R.string.djm_Repair_Tissue_Relieve_Pain));
                        videoDatas.get(i).setVideoname(getString(R.string.djm_Instrument_Principle));
                        videoDatas.get(i).setRemark(getString(R.string.djm_Repair_Tissue_Relieve_Pain));
                        videoItem4.setGroupId(list.get(i).getGroupid());
                        videoItem4.setVideoUrl(list.get(i).getDelink());
                        videoItem4.setRemark(list.get(i).getRemark());
                        videoItem4.setValid(true);
                        break;
                    case 5:
                        // Group 5 follows the same slot, rename and row-update pattern.
                        operatingVideo = list.get(i);
                        operatingVideo.setVideoname(getString(R.string.djm_Operation_Video));
                        operatingVideo.setRemark(getString(R.string.djm_Comfortable_and_Convenient));
                        videoDatas.get(i).setVideoname(getString(R.string.djm_Operation_Video));
                        videoDatas.get(i).setRemark(getString(R.string.djm_Comfortable_and_Convenient));
                        videoItem5.setGroupId(list.get(i).getGroupid());
                        videoItem5.setVideoUrl(list.get(i).getDelink());
                        videoItem5.setRemark(list.get(i).getRemark());
                        // After the loop, any row still not valid has no URL and keeps its default
                        // name.
                        videoItem5.setValid(true);
                        break;
                }
            }
        }
    }
}
