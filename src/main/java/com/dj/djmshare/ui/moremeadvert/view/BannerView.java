/*
 * Shows a paged advert banner with dot indicators and timed auto-advance. setImages parses JSON
 * with Gson and puts the bean's data list into a ViewPager2 through DjmAdvertBannerAdapter. Only
 * when there are two or more entries does it build one dot per entry, keep the selected dot in
 * step through a page-change callback, and start a Runnable that advances the page every 3 seconds
 * on a main-looper Handler. stopAutoPlay, also run on detach, ends that loop.
 */
package com.dj.djmshare.ui.moremeadvert.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import bean.AdvertListBean;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.moremeadvert.adapter.DjmAdvertBannerAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {
    private ViewPager2 viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> dotViews;
    private Handler handler;
    /**
     * Only stopAutoPlay ever changes this, setting it false, so after a stop a later startAutoPlay
     * posts a Runnable that returns without advancing.
     */
    private boolean isAutoPlaying = true;
    
    public BannerView(Context context) {
        super(context);
        initView(context);
    }
    
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.djm_activity_advert_banner, this, true);
        viewPager = findViewById(R.id.djm_advert_list_vp_top);
        indicatorLayout = findViewById(R.id.djm_advert_list_ll_top_indicator);
        dotViews = new ArrayList<>();
        // Bound to the main looper so the auto-play Runnable touches the ViewPager2 on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }
    
    public void setImages(String json) {
        Gson gson = new Gson();
        AdvertListBean bean = gson.fromJson(json, AdvertListBean.class);
        ArrayList images = (ArrayList) bean.getData();

        DjmAdvertBannerAdapter adapter = new DjmAdvertBannerAdapter(getContext(), images);
        viewPager.setAdapter(adapter);

        // Starts near the middle of the int range without animation, and each dot index is the
        // position modulo the entry count: with 3 entries, 1073741823 % 3 = 0 selects the first
        // dot, and the next page, 1073741824, gives 1.
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2, false);
        if (images.size() > 1) {
            // 添加指示器
            addIndicatorDots(images.size());
            
            // 设置页面切换监听
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    selectIndicator(position % images.size());
                }
            });
            
            // 开始自动轮播
            startAutoPlay();
        }
    }
    
    private void addIndicatorDots(int count) {
        // Cleared first so a repeated call rebuilds the row instead of appending to the old dots.
        indicatorLayout.removeAllViews();
        dotViews.clear();
        
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dpToPx(8), dpToPx(8)
            );
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.shape_advert_dot_normal);
            indicatorLayout.addView(dot);
            dotViews.add(dot);
        }
        
        // 选中第一个
        if (!dotViews.isEmpty()) {
            dotViews.get(0).setImageResource(R.drawable.shape_advert_dot_selected);
        }
    }
    
    private void selectIndicator(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setImageResource(
                i == position ? R.drawable.shape_advert_dot_selected : R.drawable.shape_advert_dot_normal
            );
        }
    }
    
    private void startAutoPlay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-posts itself only while the flag is true, so clearing the flag or removing
                // callbacks ends the chain.
                if (isAutoPlaying && viewPager != null) {
                    int currentItem = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentItem + 1);
                    handler.postDelayed(this, 3000); // 3秒轮播一次
                }
            }
        }, 3000);
    }
    
    public void stopAutoPlay() {
        isAutoPlaying = false;
        // A null token removes every pending callback and message on this Handler, including the
        // queued auto-play Runnable.
        handler.removeCallbacksAndMessages(null);
    }
    
    private int dpToPx(int dp) {
        // Scales by display density and truncates: at density 2.75, 8 dp gives 22 px and 4 dp
        // gives 11 px.
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()
        );
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop once the view leaves the window, so the Handler does not keep advancing a
        // detached pager.
        stopAutoPlay();
    }
}
