/*
 * Supplies rows of test records to a list view, each row showing a date, a job number and a score
 * on alternating background colours. setItems replaces the backing list with the caller's own
 * list, and appendItems adds to whichever list is current; both refresh the view. Rows are
 * recycled through a holder kept in the view's tag.
 */
package testadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.test.bean.TestRecordData;

import java.util.ArrayList;
import java.util.List;

public class TestRecordAdapter extends BaseAdapter {
private Context context; //上下文
//信息
    private List<TestRecordData> items = new ArrayList<TestRecordData>();


    /**
     * 构造方法
     */
    public TestRecordAdapter(Context context) {
        this.context = context;
    }
    public void appendItems(List<TestRecordData> dataList) {
        // Adds into the current list, which after setItems is the caller's list, so that list
        // grows too.
        items.addAll(dataList);
        notifyDataSetChanged();
    }
    public void setItems(List<TestRecordData> items) {
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder; //ViewHolder
        if (convertView != null) {

            // On a recycled row, the holder stored in its tag is reused instead of looking the
            // views up again.
            holder = (RecordViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_test_score, parent, false);
            holder = new RecordViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.djm_item_test_score_date);
            holder.jobNumberText = (TextView) convertView.findViewById(R.id.djm_item_test_score_jobNumber);
            holder.scoreText = (TextView) convertView.findViewById(R.id.djm_item_test_score_score);
            convertView.setTag(holder);
        }
        // Set on every bind because a recycled view keeps the colour of the row it showed before.
        // Positions 0, 2 and 4 get the first colour.
        if (position % 2 == 0) {
            //偶数位置
            convertView.setBackgroundColor(context.getResources().getColor(R.color.DJM_C_FF1E2223));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.DJM_C_FF272D2F));
        }
        if (items != null) {
            // A position past the end of the list shows blank fields instead of reading out of
            // range.
            if (position > items.size() - 1) {
                holder.dateText.setText("");
                holder.jobNumberText.setText("");
                holder.scoreText.setText("");
            } else {
                // Only the text before the first space of the time is shown, e.g. "X Y" shows "X".
                holder.dateText.setText(items.get(position).getTime().substring(0, items.get(position).getTime().indexOf(" ")));
                holder.jobNumberText.setText(items.get(position).getOpid());
                holder.scoreText.setText(items.get(position).getScore());
            }
        } else {
            holder.dateText.setText("");
            holder.jobNumberText.setText("");
            holder.scoreText.setText("");
        }
        return convertView;
    }
    /**
     * Caches the three text views of a row so that recycled rows skip findViewById.
     */
    class RecordViewHolder {

        private TextView dateText;
        private TextView jobNumberText;
        private TextView scoreText;
    }
}
