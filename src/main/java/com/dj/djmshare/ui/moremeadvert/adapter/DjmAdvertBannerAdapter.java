/*
 * Feeds an endless image carousel from a list of AdvertBean. getItemCount reports
 * Integer.MAX_VALUE, and onBindViewHolder maps every position back onto the list with a modulus,
 * so the carousel can keep scrolling. Each slide is a full-size ImageView filled by Glide. A tap
 * shows a QR code, opens AdvertWebViewActivity, or shows the image in a dialog, depending on which
 * bean fields are filled. The context must be an Activity, because the dialog builders cast it.
 */
package com.dj.djmshare.ui.moremeadvert.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.AdvertBean;

import app.glide.GlideOptions;

import app.util.LogUtil;

import com.bumptech.glide.Glide;
import com.dj.djmshare.ui.moremeadvert.activity.AdvertWebViewActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsScanBase;

import dialog.ImageDialogs;
import dialog.QrDialogs;

import java.util.ArrayList;

/**
 * 广告轮播图适配器
 */
public class DjmAdvertBannerAdapter extends RecyclerView.Adapter<DjmAdvertBannerAdapter.ViewHolderBanner> {
    private Context context;


    /**
     * Kept by reference. An empty list makes the modulus divide by zero; the catch in
     * onBindViewHolder swallows this, so the slide gets no image and no tap handler.
     */
    private ArrayList<AdvertBean> banners;

    public DjmAdvertBannerAdapter(Context context, ArrayList<AdvertBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBanner holder, int position) {
        try {
            // With three banners, position 7 maps to 7 % 3 = 1, the second banner.
            int realPosition = position % banners.size();

            LogUtil.infoDetail("TAG", "------------------------------ item  list.get(realPosition) = " + banners.get(realPosition));

            String imageUrl = banners.get(realPosition).getImg();
            String content = banners.get(realPosition).getAdvertisingContent();
            String wxImageUrl = banners.get(realPosition).getWxImgUrl();

            // Passing Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the
            // image is not sized down to the view.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context)
                        .load(imageUrl)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)  //图片的大小
                        .centerCrop()
                        .fitCenter()
                        .apply(GlideOptions.DEFAULT_OPTIONS)
                        .into(holder.imageView);
            }

            // Taps are checked in order. A non-empty wxImgUrl shows a QR code. Otherwise a
            // non-empty advertising content is opened as a URL in AdvertWebViewActivity. Otherwise
            // a non-empty image URL is shown large in a dialog. If none of these is set, the tap
            // does nothing.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(wxImageUrl)) {
                        if (TextUtils.isEmpty(content)) {
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageDialogs.Builder builder = new ImageDialogs.Builder((Activity) context);
                                Dialog dialog = builder.build();
                                Glide.with(context)
                                        .load(imageUrl)
                                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)  //图片的大小
                                        .centerCrop()
                                        .fitCenter()
                                        .apply(GlideOptions.DEFAULT_OPTIONS)
                                        .into(builder.imageView);
                                dialog.show();
                            }
                        } else {
                            // The intent is built with the application context but started through
                            // the adapter's context.
                            Intent intent = new Intent(context.getApplicationContext(), AdvertWebViewActivity.class);
                            intent.putExtra("url", content);
                            context.startActivity(intent);
                        }
                    } else {
                        QrDialogs.Builder builder = new QrDialogs.Builder((Activity) context);
                        Dialog dialog = builder.build();
                        // The QR bitmap is encoded from the wxImgUrl text at 280 by 280 pixels. If
                        // encoding throws WriterException, the bitmap stays null and no dialog
                        // appears.
                        int width = 280;
                        int height = 280;
                        Bitmap bitmap = null;
                        try {
                            bitmap = ScanUtil.buildBitmap(wxImageUrl, HmsScanBase.QRCODE_SCAN_TYPE, width, height, null);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        if (bitmap != null) {
                            Glide.with(context)
                                    .load(bitmap)
                                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .into(builder.imageView);
                            dialog.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolderBanner onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches each image to fill the whole slide.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return new ViewHolderBanner(imageView);
    }

    @Override
    public int getItemCount() {
        // The count is effectively endless. The real data size is used only through the modulus in
        // onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    protected class ViewHolderBanner extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolderBanner(@NonNull View itemView) {
            super(itemView);

            // The cast holds because onCreateViewHolder always passes a bare ImageView.
            imageView = (ImageView) itemView;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids differ across the whole virtual range.
        return position;
    }
}
