/*
 * A Robolectric test that the ranking screen's list holds five places.
 */
package com.dj.djmshare.ui.choose.ranking;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.choose.ranking.activity.DjmRankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ranking: the screen lists its five places. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void theRankingListsFivePlaces() {
        DjmRankingActivity screen = Robolectric.buildActivity(DjmRankingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.djm_ranking_lv_data);
        // The count comes from the adapter, so it includes rows that are not laid out on screen.
        assertEquals(5, list.getAdapter().getCount());
    }
}
