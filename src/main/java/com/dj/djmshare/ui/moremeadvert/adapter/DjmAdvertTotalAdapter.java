/*
 * Binds the outer vertical list of advert groups. Each row gets a heading made of "#" and its
 * first item's beautyServiceTypeName. It also gets a horizontal RecyclerView backed by a new
 * DjmAdvertItemAdapter for that group. The groups arrive already ordered by the activity, so rows
 * appear in that order.
 */
package com.dj.djmshare.ui.moremeadvert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.DynamicBean;

import app.util.LogUtil;

import com.dj.djmshare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告-内容总内容展示适配器
 */
public class DjmAdvertTotalAdapter extends RecyclerView.Adapter<DjmAdvertTotalAdapter.ViewHolderTotal> {
    private Context context;

    private List<ArrayList<DynamicBean>> list;

    public DjmAdvertTotalAdapter(Context context, List<ArrayList<DynamicBean>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderTotal holder, int position) {
        try {
            LogUtil.infoDetail("TAG", "--------------------- list.size() = " + list.size());
            LogUtil.infoDetail("TAG", "--------------------- list = " + list);
            LogUtil.infoDetail("TAG", "--------------------- position = " + position);

            // An empty group only clears the heading and leaves the inner list as it was.
            ArrayList<DynamicBean> newList = list.get(position);
            if (newList.isEmpty()) {
                holder.titleView.setText("");
            } else {
                try {
                    LogUtil.infoDetail("TAG", "--------------------- list02   = " + newList);

                    // The heading takes the name from the first item only. Every item in the group
                    // shares one typeSort, but only the first name is shown.
                    String title = "#" + newList.get(0).getBeautyServiceTypeName();
                    holder.titleView.setText(title);

                    // Each bind creates a fresh inner adapter and horizontal layout manager, so a
                    // reused row always shows the group at its current position.
                    DjmAdvertItemAdapter innerAdapter = new DjmAdvertItemAdapter(context, newList);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    holder.itemRecycler.setLayoutManager(layoutManager);
                    holder.itemRecycler.setAdapter(innerAdapter);
                    holder.itemRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolderTotal onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout holds the heading and the inner list. Both are found here rather than in
        // the holder constructor.
        View v = LayoutInflater.from(context).inflate(R.layout.djm_advert_list_item_01, parent, false);
        ViewHolderTotal holder = new ViewHolderTotal(v);
        holder.titleView = v.findViewById(R.id.djm_advert_list_item_01_tv_title);
        holder.itemRecycler = v.findViewById(R.id.djm_advert_list_item_01_rv);

        return holder;
    }

    @Override
    public int getItemCount() {
        // One row per group.
        return list.size();
    }

    protected class ViewHolderTotal extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView itemRecycler;

        public ViewHolderTotal(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
