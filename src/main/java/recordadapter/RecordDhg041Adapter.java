/*
 * Shows each QueryRecordData in the list as a row of text fields. getView inflates the row layout
 * only when no recycled view is passed in, keeps its six TextViews in a holder stored as the
 * view's tag, then fills the order number, date, duration and score fields from the record at that
 * position. The list is held by reference, so getCount and getView read its size and contents at
 * the moment they are called.
 */
package recordadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.QueryRecordData;

import app.util.DateFormatUtils;

import java.util.List;

public class RecordDhg041Adapter extends BaseAdapter {
    private Context context;
    private List<QueryRecordData> records;

    public RecordDhg041Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id, so a record's id changes if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordDhg041ViewHolder holder = null;
        if (convertView == null) {
            holder = new RecordDhg041ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dhg041, null);

            holder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevelText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRankingText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            // Keeping the holder in the tag lets a recycled convertView skip the six findViewById
            // lookups on later calls.
            convertView.setTag(holder);
        } else {
            holder = (RecordDhg041ViewHolder) convertView.getTag();
        }

        // Any exception here, such as a NumberFormatException from a non-numeric date or time,
        // stops the bind at that step. The fields after it keep whatever a recycled row last
        // showed.
        try {
            String orderStr = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumberText.setText(orderStr);

            String dateStr = records.get(position).getDate();
            if (TextUtils.isEmpty(dateStr)) {
                // An empty date becomes "0", so Long.parseLong yields 0 instead of throwing.
                dateStr = "0";
            }
            holder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));

            // The score value, level and ranking never read the record, so every row shows the
            // same three values.
            holder.scoreValueText.setText("99");
            holder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class RecordDhg041ViewHolder {
        private TextView orderNumberText;
        private TextView dateText;
        private TextView timeText;
        private TextView scoreValueText;
        private TextView scoreLevelText;
        private TextView scoreRankingText;
    }
}
