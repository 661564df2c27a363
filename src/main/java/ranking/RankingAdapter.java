/*
 * Supplies rows for a ranking list: the row count follows the given list, and each row is the
 * ranking item layout, inflated once and reused when recycled, with no per-position data bound
 * into it.
 */
package ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.choose.ranking.bean.DjmRankingData;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DjmRankingData> rankings;

    /**
     * Keeps the caller's list itself rather than a copy, so getCount reflects whatever the caller
     * has put in it.
     */
    public RankingAdapter(Context context, ArrayList<DjmRankingData> rankings) {
        super();
        this.context = context;
        this.rankings = rankings;
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_ranking,null);
        }
        return convertView;
    }
}
