/*
 * Binds one horizontal row of DynamicBean cards for a single group. A card shows its cover picture
 * when one is set, and its title text otherwise. A tap on the cover follows the same order as the
 * banner adapter: a QR code from wxImgUrl, then the jump link in AdvertWebViewActivity, then the
 * cover in a large dialog. DjmAdvertTotalAdapter creates one of these adapters per group row. The
 * context must be an Activity, because the dialog builders cast it.
 */
package com.dj.djmshare.ui.moremeadvert.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.DynamicBean;

import app.util.LogUtil;

import com.bumptech.glide.Glide;
import com.dj.djmshare.R;
import com.dj.djmshare.ui.moremeadvert.activity.AdvertWebViewActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsScanBase;

import app.glide.GlideOptions;

import dialog.ImageDialogs;
import dialog.QrDialogs;

import java.util.ArrayList;

/**
 * 广告-内容展示适配器
 */
public class DjmAdvertItemAdapter extends RecyclerView.Adapter<DjmAdvertItemAdapter.ViewHolderItem> {
    private Context context;

    /**
     * This is the group passed in by DjmAdvertTotalAdapter, and its size is the item count.
     */
    private ArrayList<DynamicBean> items;

    public DjmAdvertItemAdapter(Context context, ArrayList<DynamicBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderItem holder, int position) {
        try {
            LogUtil.infoDetail("TAG", "------------------------------ item  list.get(position) = " + items.get(position));

            String title = items.get(position).getTitle();
            // The title is set on every bind, even when it will be hidden, so a reused view always
            // carries the current text.
            holder.titleView.setText(title);

            String imageUrl = items.get(position).getCoverPicture();
            String content = items.get(position).getJumpLink();
            String wxImageUrl = items.get(position).getWxImgUrl();

            // Exactly one of the two views is visible: an empty coverPicture shows the title,
            // otherwise the cover shows.
            if (TextUtils.isEmpty(imageUrl)) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(imageUrl)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)  //图片的大小
                        .centerCrop()
                        .fitCenter()
                        .apply(GlideOptions.DEFAULT_OPTIONS)
                        .into(holder.coverImage);
            }

            // The listener is set only on the cover, and the cover is gone when there is no image,
            // so title-only cards ignore taps. Because a visible cover always has an image URL,
            // the image-dialog branch always has a URL to load.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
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
                            // The jumpLink goes in as the "url" extra. AdvertWebViewActivity loads
                            // it, or its default page when the value is empty.
                            Intent intent = new Intent(context.getApplicationContext(), AdvertWebViewActivity.class);
                            intent.putExtra("url", content);
                            context.startActivity(intent);
                        }
                    } else {
                        QrDialogs.Builder builder = new QrDialogs.Builder((Activity) context);
                        Dialog dialog = builder.build();
                        // Encodes a 280 by 280 pixel QR code. A WriterException leaves the bitmap
                        // null, so the dialog is never shown.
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
    public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.djm_advert_list_item_02, parent, false);
        ViewHolderItem holder = new ViewHolderItem(v);
        // The child views are found here and not in the holder constructor, so a holder is
        // complete only when created through this method.
        holder.titleView = v.findViewById(R.id.djm_advert_list_item_02_tv_content);
        holder.coverImage = v.findViewById(R.id.djm_advert_list_item_02_iv_image);

        return holder;
    }

    @Override
    public int getItemCount() {
        // An empty group yields zero cards.
        return items.size();
    }

    protected class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView coverImage;

        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
