/*
 * Binds a list of QueryRecordData records to inflated Rmj record rows, one row per list element.
 * getView inflates a row and caches its views in a ViewHolderRmj stored in the tag, or reuses a
 * recycled row. It then clears the row and plots four line charts (power, handle, negative
 * pressure, temperature) from JSON point lists. It also sets order number, date, handle mode,
 * power, negative-pressure level, temperature and duration texts from the record. flip turns the
 * row between its text and image sides, and a radio group picks the one visible chart.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_rmj_handle;
import com.dj.djmshare.ui.widget.LineChartViewItem_rmj_negative_pressure;
import com.dj.djmshare.ui.widget.LineChartViewItem_rmj_power;
import com.dj.djmshare.ui.widget.LineChartViewItem_rmj_temperature;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller's list is held by reference; row count and bound data follow its contents each time
 * the adapter is queried.
 */
public class RecordAdapterRmj extends BaseAdapter {
	private List<QueryRecordData> records;
	private Context context;
	public RecordAdapterRmj(Context context, List<QueryRecordData> records){
		this.context = context;
		this.records = records;
	}
	/**
	 * Views looked up once per inflated row; the button and radio listeners capture this holder
	 * and so act on whatever record the row shows at that moment.
	 */
	private class ViewHolderRmj{
		private RelativeLayout textLayout, imageLayout;
		private ImageView textChangeButton,imageChangeButton;
		private TextView orderNumberText, dateText, powerText, handleText, negativePressureText,
		temperatureText,timeText, scoreValueText, scoreLevelText, scoreRankingText;
		private RadioGroup lineChoose;
		private LineChartViewItem_rmj_power powerChart;
		private LineChartViewItem_rmj_handle handleChart;
		private LineChartViewItem_rmj_negative_pressure negativePressureChart;
		private LineChartViewItem_rmj_temperature temperatureChart;
	}
	/**
	 * Hides whichever of the two layouts is currently visible and shows the other: if showView is
	 * not GONE the roles are swapped first, so argument order does not decide the direction.
	 * Example: image visible, flip(text, image, 0) rotates image 0→90°, sets it GONE, then rotates
	 * text −90→0° and sets it VISIBLE.
	 */
	private void flip(RelativeLayout showView, RelativeLayout hideView, long time) {
		if (showView.getVisibility()!=View.GONE) {
			RelativeLayout temp = hideView;
			hideView = showView;
			showView = temp;
		}
		// The hidden layout stays at 90°; because the show animator always begins at −90°, a
		// layout turned away earlier reappears upright.
		final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);
		final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
		hideAnimator.setDuration(time);
		showAnimator.setDuration(time);
		final RelativeLayout hiding = hideView;
		final RelativeLayout showing = showView;
		// Showing waits for the hide animation's end callback, so the second half of the turn
		// never overlaps the first.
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
		// Ids are positions and shift whenever items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderRmj viewHolder = null;
		// Lookups and flip-button wiring happen only for a newly inflated row; a recycled row
		// takes its cached holder from the tag.
		if (convertView==null) {
			viewHolder = new ViewHolderRmj();
			convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_rmj, null);
			viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
			viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
			viewHolder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
			viewHolder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
			viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
			viewHolder.powerText = (TextView) convertView.findViewById(R.id.djm_record_tv_power);
			viewHolder.handleText = (TextView) convertView.findViewById(R.id.djm_record_tv_handle);
			viewHolder.negativePressureText = (TextView) convertView.findViewById(R.id.djm_record_tv_negative_pressure);
			viewHolder.temperatureText = (TextView) convertView.findViewById(R.id.djm_record_tv_temperature);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
			viewHolder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
			viewHolder.scoreLevelText= (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
			viewHolder.scoreRankingText= (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
			viewHolder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
			viewHolder.powerChart = (LineChartViewItem_rmj_power) convertView.findViewById(R.id.djm_record_linechartviewitem_rmj_power);
			viewHolder.handleChart = (LineChartViewItem_rmj_handle) convertView.findViewById(R.id.djm_record_linechartviewitem_rmj_handle);
			viewHolder.negativePressureChart = (LineChartViewItem_rmj_negative_pressure) convertView.findViewById(R.id.djm_record_linechartviewitem_rmj_negative_pressure);
			viewHolder.temperatureChart = (LineChartViewItem_rmj_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_rmj_temperature);
			// A fresh row starts with the text side in view.
			viewHolder.textLayout.setVisibility(View.VISIBLE);
			viewHolder.imageLayout.setVisibility(View.GONE);
			final ViewHolderRmj holder = viewHolder;
			// Both buttons call flip with the same arguments; since flip hides whatever is
			// visible, each click toggles the sides with zero duration.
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
			viewHolder = (ViewHolderRmj) convertView.getTag();
		}
		// Exceptions from JSON parsing, parseLong or null record fields are only printed. Anything
		// after the failing step stays cleared.
		try {
			// A recycled row may still show its image side from a previous record; flip with text
			// GONE brings the text side back.
			if (viewHolder.textLayout.getVisibility() == View.GONE) {
				flip(viewHolder.textLayout, viewHolder.imageLayout, 0);
			}
			// The listener for this binding is attached further down, so on a first binding only
			// the button state changes. On a recycled row that had a different button checked, the
			// listener from its previous binding, which targets this same holder, makes powerChart
			// the visible chart.
			viewHolder.lineChoose.check(R.id.djm_record_rb_power);

			// Clear what a recycled row still shows before the new record is bound.
			viewHolder.powerChart.setData(new ArrayList<Points>());
			viewHolder.handleChart.setData(new ArrayList<Points>());
			viewHolder.negativePressureChart.setData(new ArrayList<Points>());
			viewHolder.temperatureChart.setData(new ArrayList<Points>());
			viewHolder.orderNumberText.setText("");
			viewHolder.dateText.setText("");
			viewHolder.handleText.setText("");
			viewHolder.powerText.setText("");
			viewHolder.negativePressureText.setText("");
			viewHolder.temperatureText.setText("");
			viewHolder.timeText.setText("");

			// Each series is a JSON array of Points: powerrecord → powerChart, record →
			// handleChart, pressurerecord → negativePressureChart, temperaturerecord →
			// temperatureChart. An empty or null string gives an empty list and Gson is not
			// called.
			String powerrecord = records.get(position).getPowerrecord();
			List<Points> list_powerrecord;
			if (!TextUtils.isEmpty(powerrecord)) {
				Gson gson = new Gson();
				list_powerrecord = gson.fromJson(powerrecord, new TypeToken<List<Points>>(){}.getType());
			}else {
				list_powerrecord = new ArrayList<>();
			}
			viewHolder.powerChart.setData(list_powerrecord);
			
			String record = records.get(position).getRecord();
			List<Points> list_record;
			if (!TextUtils.isEmpty(record)) {
				Gson gson = new Gson();
				list_record = gson.fromJson(record, new TypeToken<List<Points>>(){}.getType());
			}else {
				list_record = new ArrayList<>();
			}
			viewHolder.handleChart.setData(list_record);

			String pressurerecord = records.get(position).getPressurerecord();
			List<Points> list_pressurerecord;
			if (!TextUtils.isEmpty(pressurerecord)) {
				Gson gson = new Gson();
				list_pressurerecord = gson.fromJson(pressurerecord, new TypeToken<List<Points>>(){}.getType());
			}else {
				list_pressurerecord = new ArrayList<>();
			}
			viewHolder.negativePressureChart.setData(list_pressurerecord);
			
			String temperaturerecord = records.get(position).getTemperaturerecord();
			List<Points> list_temperaturerecord;
			if (!TextUtils.isEmpty(temperaturerecord)) {
				Gson gson = new Gson();
				list_temperaturerecord = gson.fromJson(temperaturerecord, new TypeToken<List<Points>>(){}.getType());
			}else {
				list_temperaturerecord = new ArrayList<>();
			}
			viewHolder.temperatureChart.setData(list_temperaturerecord);

			final ViewHolderRmj holder = viewHolder;
			// Each known button shows exactly one of the four charts and hides the other three;
			// unknown ids leave visibility as it is. A new listener replaces the old one on every
			// binding.
			viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.djm_record_rb_power:
						holder.powerChart.setVisibility(View.VISIBLE);
						holder.handleChart.setVisibility(View.GONE);
						holder.negativePressureChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_handle:
						holder.powerChart.setVisibility(View.GONE);
						holder.handleChart.setVisibility(View.VISIBLE);
						holder.negativePressureChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_negative_pressure:
						holder.powerChart.setVisibility(View.GONE);
						holder.handleChart.setVisibility(View.GONE);
						holder.negativePressureChart.setVisibility(View.VISIBLE);
						holder.temperatureChart.setVisibility(View.GONE);	
						break;
					case R.id.djm_record_rb_temperature:
						holder.powerChart.setVisibility(View.GONE);
						holder.handleChart.setVisibility(View.GONE);
						holder.negativePressureChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.VISIBLE);	
						break;
					default:
						break;
					}
				}
			});


			// The verification value is concatenated as is; a null becomes the text "null".
			String order_number = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
			viewHolder.orderNumberText.setText(order_number);
			
			String date = records.get(position).getDate();
			// An empty or null date becomes 0 so parseLong has a number; a non-numeric date still
			// throws and ends binding here.
			if (TextUtils.isEmpty(date)) {
				date = "0";
			}
			viewHolder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(date)));
			
			String levelStr = records.get(position).getLevel();
			String handleContent = "";
			// Level "1" selects the massage text and "2" the ice-compress text; a null, empty or
			// other level leaves handleText blank instead of throwing.
			if (!TextUtils.isEmpty(levelStr)) {
				if ("1".equalsIgnoreCase(levelStr)) {
					handleContent = context.getString(R.string.djm_rmj_massage);
				}else if ("2".equalsIgnoreCase(levelStr)) {
					handleContent = context.getString(R.string.djm_rmj_ice_compress);
				}
			}
			viewHolder.handleText.setText(handleContent);

			// Power gets a watt suffix, e.g. "30" → "30W".
			String power = records.get(position).getPower() + "W";
			viewHolder.powerText.setText(power);

			String energy = records.get(position).getPuissance();
			String negativePressure = "";
			// Puissance "1", "2" or "3" picks negative-pressure level text 01, 02 or 03; any other
			// value, or none, shows blank.
			if (!TextUtils.isEmpty(energy)) {
				if ("1".equalsIgnoreCase(energy)) {
					negativePressure = context.getString(R.string.djm_rmj_negative_pressure_level_01);
				}else if ("2".equalsIgnoreCase(energy)) {
					negativePressure = context.getString(R.string.djm_rmj_negative_pressure_level_02);
				}else if ("3".equalsIgnoreCase(energy)) {
					negativePressure = context.getString(R.string.djm_rmj_negative_pressure_level_03);
				}
			}
			viewHolder.negativePressureText.setText(negativePressure);
			// Temperature gets a degree-Celsius suffix, e.g. "40" → "40℃".
			viewHolder.temperatureText.setText(records.get(position).getTemperature()+"℃");
			String times = records.get(position).getTime();
			// Empty or null time becomes 0 before parsing; formatDurationHms then formats that
			// long for display.
			if (TextUtils.isEmpty(times)) {
				times = "0";
			}
			viewHolder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(times)));
			
			// Score value, level and ranking are fixed texts and are not taken from the record.
			viewHolder.scoreValueText.setText("99");
			viewHolder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
			viewHolder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row is returned even if binding stopped partway, leaving the remaining fields
		// cleared.
		return convertView;
	}
}
