/*
 * Shows a ranking list screen, using BaseDjmActivity's setup methods. initViews looks up the
 * ListView from the layout that getLayoutId names. initListeners then fills the shared rankingData
 * list with five fixed entries and hands it to a RankingAdapter that feeds the ListView.
 */
package com.dj.djmshare.ui.choose.ranking.activity;

import android.view.View;
import android.widget.ListView;

import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.choose.ranking.bean.DjmRankingData;

import java.util.ArrayList;

import ranking.RankingAdapter;

public class DjmRankingActivity extends BaseDjmActivity {
    private ListView rankingListView;
    /**
     * Created together with the activity. It holds whatever initListeners adds, and entries are
     * never removed here.
     */
    private ArrayList<DjmRankingData> rankingData = new ArrayList<>();

    /**
     * The public void signature with a single View parameter fits what an android:onClick
     * attribute in a layout can call. finish closes this screen.
     */
    public void onDjmRankingBack(View view) {
        finish();
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.applyStatusBar(this);
    }

    @Override
    public void initListeners() {
        // The five rows are fixed literals. Because the list is a field, each extra call to
        // initListeners appends five more rows.
        rankingData.add(new DjmRankingData(1, 1, "46566", "464645268", 97, "深圳"));
        rankingData.add(new DjmRankingData(2, 1, "46567", "464645269", 96, "东莞"));
        rankingData.add(new DjmRankingData(3, 1, "46568", "464645270", 95, "长沙"));
        rankingData.add(new DjmRankingData(4, 1, "46569", "464645271", 94, "厦门"));
        rankingData.add(new DjmRankingData(5, 1, "46570", "464645272", 93, "上海"));

        // The adapter is given the application context rather than this activity.
        RankingAdapter rankingAdapter = new RankingAdapter(getApplicationContext(), rankingData);
        // rankingListView must already have been assigned by initViews, or this line throws a
        // NullPointerException.
        rankingListView.setAdapter(rankingAdapter);
    }

    @Override
    public void initViews() {
        // The base class setup runs first, before this activity looks up its own view.
        super.initViews();
        rankingListView = (ListView) findViewById(R.id.djm_ranking_lv_data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_ranking;
    }
}
