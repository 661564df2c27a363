/*
 * Serves a fixed list of fragments to a pager, resuming only the current page so BaseDjmFragment
 * runs lazyLoad when a page is first shown.
 */
package com.dj.djmshare.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class BaseDjmMainPagerAdapter extends FragmentStatePagerAdapter {

    //数据源
    private ArrayList<Fragment> fragments;

    public BaseDjmMainPagerAdapter(@NonNull FragmentManager fm,
            ArrayList<Fragment> fragments) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The empty body skips the state adapter's removal of the fragment, so paged-away fragments
     * are not removed here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
