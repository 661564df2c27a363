/*
 * Shows each record of a caller-owned list as a row with its date and its duration. getView
 * inflates the row layout only for a new view and caches the two TextViews in a holder stored as
 * the view tag. On every call it rewrites both texts from the record at that position, parsing
 * each string as a long and formatting it through DateFormatUtils.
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

public class JrzdyRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself is stored, so getCount and getView see any change later made to
     * that list.
     */
    private List<QueryRecordData> records;

    public JrzdyRecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    private class JrzdyViewHolder {
        private TextView date;
        private TextView time;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when records before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JrzdyViewHolder holder;
        if (convertView == null) {
            holder = new JrzdyViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_jrzdy, null);
            holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            // The holder rides on the view so that a recycled row can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (JrzdyViewHolder) convertView.getTag();
        }
        // An empty date or time is formatted as 0. A non-numeric one throws NumberFormatException,
        // which the catch only logs, and any text not yet set keeps what the recycled row showed.
        try {
            String dateStr = records.get(position).getDate();
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDateTime(Long.parseLong(dateStr)));

            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
