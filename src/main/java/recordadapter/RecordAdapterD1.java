/*
 * Binds a list of QueryRecordData records to inflated D1 record rows, one row per list element.
 * getView builds a row and caches its views in a ViewHolderD1 stored in the row's tag, or reuses a
 * recycled row. It then clears the row, fills three line charts from JSON point lists and sets
 * several text fields from the record. Each row has a text side and an image side; flip swaps
 * which one is visible, and a radio group picks which chart is shown.
 */
package recordadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_d1_flow;
import com.dj.djmshare.ui.widget.LineChartViewItem_d1_temperature;
import com.dj.djmshare.ui.widget.LineChartViewItem_d1_vacuum;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference, so count, items and bound rows follow whatever the caller's list
 * holds when the adapter is queried.
 */
public class RecordAdapterD1 extends BaseAdapter {
	private List<QueryRecordData> records;
	private Context context;
	public RecordAdapterD1(Context context, List<QueryRecordData> records){
		this.context = context;
		this.records = records;
	}
	/**
	 * Views found once per inflated row so recycling skips findViewById; listeners capture the
	 * holder, so they act on whichever record the row currently shows.
	 */
	private class ViewHolderD1{
		private RelativeLayout textLayout, imageLayout;
		private ImageView textChangeButton,imageChangeButton;
		private TextView orderNumberText, dateText, flowText, projectText, vacuumText, timeText, 
		scoreValueText, scoreLevelText, scoreRankingText;
		private RadioGroup lineChoose;
		private LineChartViewItem_d1_flow flowChart;
		private LineChartViewItem_d1_vacuum vacuumChart;
		private LineChartViewItem_d1_temperature temperatureChart;
	}
	/**
	 * Hides whichever of the two layouts is visible and shows the other, whatever the argument
	 * order, because roles swap when showView is not GONE. Example: text visible, flip(text,
	 * image, 0) rotates text 0→90°, makes it GONE, then rotates image −90→0° and makes it VISIBLE.
	 */
	private void flip(RelativeLayout showView, RelativeLayout hideView, long time) {
		if (showView.getVisibility()!=View.GONE) {
			RelativeLayout temp = hideView;
			hideView = showView;
			showView = temp;
		}
		// A hidden layout is left at 90°; the show animator always starts from −90°, so a layout
		// turned away earlier comes back flat.
		final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);
		final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
		hideAnimator.setDuration(time);
		showAnimator.setDuration(time);
		final RelativeLayout hiding = hideView;
		final RelativeLayout showing = showView;
		// The show animation starts only once the hide animation ends, so the two sides turn one
		// after the other.
		hideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				hiding.setVisibility(View.GONE);
				showAnimator.start();
				showing.setVisibility(View.VISIBLE);
			}
		});
		hideAnimator.start();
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
		// Ids are plain positions, so they change when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderD1 viewHolder = null;
		// Only a fresh inflate does the lookups and wires the flip buttons; a recycled row takes
		// its cached holder from the tag.
		if (convertView==null) {
			viewHolder = new ViewHolderD1();
			convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_d1, null);
			viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
			viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
			viewHolder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
			viewHolder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
			viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
			viewHolder.flowText = (TextView) convertView.findViewById(R.id.djm_record_tv_flow);
			viewHolder.projectText = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
			viewHolder.vacuumText = (TextView) convertView.findViewById(R.id.djm_record_tv_vacuum);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
			viewHolder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
			viewHolder.scoreLevelText= (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
			viewHolder.scoreRankingText= (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
			viewHolder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
			viewHolder.flowChart = (LineChartViewItem_d1_flow) convertView.findViewById(R.id.djm_record_linechartviewitem_d1_flow);
			viewHolder.vacuumChart = (LineChartViewItem_d1_vacuum) convertView.findViewById(R.id.djm_record_linechartviewitem_d1_vacuum);
			viewHolder.temperatureChart = (LineChartViewItem_d1_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_d1_temperature);
			// A new row starts on its text side.
			viewHolder.textLayout.setVisibility(View.VISIBLE);
			viewHolder.imageLayout.setVisibility(View.GONE);
			final ViewHolderD1 holder = viewHolder;
			// Both buttons pass the same argument order; since flip hides whatever is visible,
			// each click toggles sides with zero duration.
			viewHolder.textChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flip(holder.textLayout, holder.imageLayout, 0);
				}
			});
			viewHolder.imageChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flip(holder.textLayout, holder.imageLayout, 0);
				}
			});
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderD1) convertView.getTag();
		}
		// Any failure below, such as bad JSON, a non-numeric date or time, or a null project or
		// level, is logged and skipped. Fields not reached by then stay cleared.
		try {
			// A recycled row may still be on its image side; flipping while text is GONE hides the
			// image and shows the text.
			if (viewHolder.textLayout.getVisibility() == View.GONE) {
				flip(viewHolder.textLayout, viewHolder.imageLayout, 0);
			}
			viewHolder.lineChoose.check(R.id.djm_record_rb_strength);

			// Clear what a recycled row still shows before the new record is bound.
			viewHolder.flowChart.setData(new ArrayList<Points>());
			viewHolder.vacuumChart.setData(new ArrayList<Points>());
			viewHolder.temperatureChart.setData(new ArrayList<Points>());
			viewHolder.orderNumberText.setText("");
			viewHolder.dateText.setText("");
			viewHolder.projectText.setText("");
			viewHolder.flowText.setText("");
			viewHolder.vacuumText.setText("");
			viewHolder.timeText.setText("");

			// Each series is a JSON array of Points: mode feeds flowChart, location feeds
			// vacuumChart, program feeds temperatureChart. An empty or null string yields an empty
			// list without calling Gson.
			String mode = records.get(position).getMode();
			ArrayList<Points> list_strength;
			if (!TextUtils.isEmpty(mode) ) {
				Gson gson = new Gson();
				list_strength = gson.fromJson(mode, new TypeToken<ArrayList<Points>>(){}.getType());
			}else {
				list_strength = new ArrayList<>();
			}
			viewHolder.flowChart.setData(list_strength);
			
			String location = records.get(position).getLocation();
			ArrayList<Points> list_location;
			if (!TextUtils.isEmpty(location) ) {
				Gson gson = new Gson();
				list_location = gson.fromJson(location, new TypeToken<ArrayList<Points>>(){}.getType());
			}else {
				list_location = new ArrayList<>();
			}
			viewHolder.vacuumChart.setData(list_location);
			
			String program = records.get(position).getProgram();
			ArrayList<Points> list_total_time;
			if (!TextUtils.isEmpty(program) ) {
				Gson gson = new Gson();
				list_total_time = gson.fromJson(program, new TypeToken<ArrayList<Points>>(){}.getType());
			}else {
				list_total_time = new ArrayList<>();
			}
			viewHolder.temperatureChart.setData(list_total_time);
			
			// The new listener is attached only after this check. On a first binding only the
			// button state changes. On a recycled row, the listener from its previous binding,
			// which targets this same holder, makes flowChart the visible chart.
			viewHolder.lineChoose.check(R.id.djm_record_rb_flow);
			final ViewHolderD1 holder = viewHolder;
			// Each known button shows exactly one chart: flow → flowChart, vacuum → vacuumChart,
			// project → temperatureChart. Any other id leaves visibility as it is.
			viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.djm_record_rb_flow:
						holder.flowChart.setVisibility(View.VISIBLE);
						holder.vacuumChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_vacuum:
						holder.flowChart.setVisibility(View.GONE);
						holder.vacuumChart.setVisibility(View.VISIBLE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_project:
						holder.flowChart.setVisibility(View.GONE);
						holder.vacuumChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			});

			// The verification value is appended as is; Java string concatenation turns a null
			// into the text "null".
			viewHolder.orderNumberText.setText(context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification());
			String date = records.get(position).getDate();
			// An empty or null date becomes 0 so parseLong has a number to read.
			if (TextUtils.isEmpty(date)) {
				date = "0";
			}
			viewHolder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(date)));


			String pro="";
			// Project "1", "2" or "3" selects a localized name; any other code leaves the field
			// blank.
			if (records.get(position).getProject().equals("1")) {
				pro = context.getString(R.string.str_vacuum_quantum);
			}else if (records.get(position).getProject().equals("2")) {
				pro = context.getString(R.string.str_u_disinfection);
			}else if (records.get(position).getProject().equals("3")) {
				pro = context.getString(R.string.str_targetspot_repair);
			}
			viewHolder.projectText.setText(pro);

			String level = "";
			// Levels "1" to "4" map to Roman numerals shown in flowText, e.g. "3" → "Ⅲ"; other
			// values show nothing.
			if (records.get(position).getLevel().equals("1")) {
				level = "Ⅰ";
			}else if (records.get(position).getLevel().equals("2")) {
				level = "Ⅱ";
			}else if (records.get(position).getLevel().equals("3")) {
				level = "Ⅲ";
			}else if (records.get(position).getLevel().equals("4")) {
				level = "Ⅳ";
			}
			viewHolder.flowText.setText(level);
			
			// The vacuum value gets a percent suffix, e.g. "60" → "60%".
			viewHolder.vacuumText.setText(records.get(position).getVacuo()+"%");
			String times = records.get(position).getTime();
			// Empty or null time becomes 0 before parsing; DateFormatUtils.formatDurationHms turns
			// the long into the shown duration.
			if (TextUtils.isEmpty(times)) {
				times = "0";
			}
			viewHolder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(times)));
			// Score value, level and ranking are fixed texts and do not come from the record.
			viewHolder.scoreValueText.setText("99");
			viewHolder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
			viewHolder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row is returned even when binding stopped partway.
		return convertView;
	}
}
