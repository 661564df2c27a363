/*
 * Binds a list of QueryRecordData to rows showing a formatted date and a formatted duration.
 * Recycled row views are reused through a holder kept in the view's tag, and the list is read
 * directly on each call.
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

/**
 * 使用记录列表适配器，显示日期和时长
 */
public class DateTimeRecordAdapter extends BaseAdapter {
	private Context context;
	private List<QueryRecordData> records;

	public DateTimeRecordAdapter(Context context,
			List<QueryRecordData> records) {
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
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		DateTimeViewHolder holder = null;
		View view = null;
		// A new row is inflated only when no recycled view is given; otherwise the holder in its
		// tag supplies the same two TextViews.
		if (convertView == null) {
			holder = new DateTimeViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_xsd, null);
			
			holder.dateView = (TextView) view.findViewById(R.id.djm_record_tv_date);
			holder.timeView = (TextView) view.findViewById(R.id.djm_record_tv_time);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DateTimeViewHolder) view.getTag();
		}
		
		try {
			// 记录日期
			String date;
			String str_date = records.get(i).getDate();
			// An empty or null date becomes "0", so DateFormatUtils.formatChineseDate receives
			// epoch zero rather than Long.parseLong failing.
			if (TextUtils.isEmpty(str_date)) 
				str_date = "0";
			date = DateFormatUtils.formatChineseDate(Long.parseLong(str_date));
			holder.dateView.setText(date);

			// 时长
			String totalTimeMillis = "";
			String str_time = records.get(i).getTime();
			// An empty duration likewise becomes "0"; a non-numeric value still throws from
			// Long.parseLong.
			if (!TextUtils.isEmpty(str_time)) 
				totalTimeMillis = str_time;
			else 
				totalTimeMillis = "0";
			String total_Time = DateFormatUtils.formatDurationHms(Long.parseLong(totalTimeMillis));
			holder.timeView.setText(total_Time);
		} catch (Exception e) {
			// After a parse failure, a field not yet set keeps whatever text the recycled row last
			// showed.
			e.printStackTrace();
		}

		return view;
	}

	private class DateTimeViewHolder {
		private TextView dateView;
		private TextView timeView;
	}
}
