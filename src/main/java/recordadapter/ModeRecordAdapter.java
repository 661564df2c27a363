/*
 * Binds treatment records to two-sided list rows. The text face shows order number, date, mode
 * name, strength, gear and duration, and the chart face holds four line charts, of which a radio
 * group shows one. getView inflates a row once and keeps its views in a ModeViewHolder on the
 * row's tag; both face buttons call flip, which reads the current face to pick the direction. Each
 * bind returns the row to its text face and parses four JSON point series with Gson, each guarded
 * so a bad series empties only its chart. It then formats the fields; any other exception is
 * printed and ends the bind.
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

import app.util.LogUtil;
import app.util.DateFormatUtils;
import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_temperature;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.reflect.TypeToken;

/**
 * Keeps the caller's list without copying; count and rows read it whenever the list view asks.
 */
public class ModeRecordAdapter extends BaseAdapter{
	private Context context;
	private List<QueryRecordData> records;
	
	public ModeRecordAdapter(Context context, List<QueryRecordData> records){
		this.context = context;
		this.records = records;
	}
	
	/**
	 * 动画效果(正，反面切换)
	 * @param flip_view_visible:正面布局
	 * @param flip_view_gone:背面布局
	 * @param duration:动画时间，毫秒为单位
	 */
	private void flip(RelativeLayout flip_view_visible, RelativeLayout flip_view_gone, long duration){
		// Both buttons pass the text face first, and the current state decides the rest. A showing
		// text face means the arguments are swapped so the image face comes in; a GONE text face
		// is brought back and the image face hidden.
		if(flip_view_visible.getVisibility()!=View.GONE){
			//在这里进行交换
			RelativeLayout tmp=flip_view_gone;
			flip_view_gone=flip_view_visible;
			flip_view_visible=tmp;
		}
		// Starting the incoming face at -90 degrees lets it swing to 0 and undoes the 90 degrees
		// it kept when last hidden.
		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(flip_view_visible, "rotationY", -90.0F, 0.0F);
		// The outgoing face turns to 90 degrees, edge-on, before it is set GONE.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(flip_view_gone, "rotationY", 0.0F, 90.0F);		
		animator.setDuration(duration);
		animator2.setDuration(duration);
		final RelativeLayout hideView = flip_view_gone;
		final RelativeLayout showView = flip_view_visible;
		// Chaining on the end of the first animator makes the outgoing face GONE before the
		// incoming one starts turning and becomes VISIBLE; callers here pass a duration of 0.
		animator.addListener(new AnimatorListenerAdapter() { 
            @Override
            public void onAnimationEnd(Animator  animation) { 
            	hideView.setVisibility(View.GONE);
            	animator2.start();
            	showView.setVisibility(View.VISIBLE);
            } 
      }); 
		animator.start();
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
		// Ids equal positions, so they belong to slots, not records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeViewHolder holder;
		// Only a newly inflated row needs lookups and listeners. Recycled rows reuse the holder
		// from the tag, and the button listeners capture the holder, not a position, so they still
		// work after rebinding.
		if (convertView == null) {
			holder = new ModeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_libai, null);
			holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
			holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
			holder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
			holder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
			holder.orderNumberView = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
			holder.dateView = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
			holder.modeView = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
			holder.strengthView = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
			holder.gearView = (TextView) convertView.findViewById(R.id.djm_record_tv_gear);
			holder.timeView = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
			holder.scoreValueView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
			holder.scoreLevelView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
			holder.scoreRankingView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
			holder.lineChoice = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
			holder.modeChart = (LineChartViewItem_w1_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_mode);
			holder.strengthChart = (LineChartViewItem_w1_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_strength);
			holder.frequencyChart = (LineChartViewItem_w1_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_frequency);
			holder.temperatureChart = (LineChartViewItem_w1_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_temperature);
			// New rows open on the text face, the state flip tests.
			holder.textContainer.setVisibility(View.VISIBLE);
			holder.imageContainer.setVisibility(View.GONE);
			// Both buttons make the identical call; flip toggles by current visibility.
			holder.textChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flip(holder.textContainer, holder.imageContainer, 0);
				}
			});
			holder.imageChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flip(holder.textContainer, holder.imageContainer, 0);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ModeViewHolder) convertView.getTag();
		}
		try {
			// A recycled row showing its chart face is reset: with the text face GONE, flip shows
			// it and hides the image face.
			if (holder.textContainer.getVisibility() == View.GONE) {
				flip(holder.textContainer,holder.imageContainer, 0);
			}
			// On a recycled row, if another chart was selected, this check fires the listener from
			// the previous bind and shows the mode chart again. If mode was already checked
			// nothing fires, and the visibility already matches. A new row has no listener yet, so
			// its charts keep the layout's visibility.
			holder.lineChoice.check(R.id.djm_record_rb_mode);
			try {
				// Each series is parsed in its own try, so bad JSON in one empties that chart and
				// leaves the other charts still drawn; empty or null input gives an empty list.
				String programString = records.get(position).getProgram();
				List<Points> programModeRecord = new ArrayList<Points>();
				if(!TextUtils.isEmpty(programString)){
					programModeRecord = new com.google.gson.Gson().fromJson(programString, 
							new TypeToken<List<Points>>() {}.getType());
				}
				// The mode chart is fed from the program field; the next three charts come from
				// the power, pressure and temperature record fields in turn.
				holder.modeChart.setData(programModeRecord);
			} catch (com.google.gson.JsonSyntaxException e) {
				// Only JsonSyntaxException is caught here; any other exception reaches the outer
				// catch and ends the bind.
				holder.modeChart.setData(new ArrayList<Points>());
				e.printStackTrace();
			}
			try {
				// The strength chart reads the power record, not the power value shown as text.
				String strengthString = records.get(position).getPowerrecord();
				List<Points> pForceRecord = new ArrayList<Points>();
				if(!TextUtils.isEmpty(strengthString)){
					pForceRecord = new com.google.gson.Gson().fromJson(strengthString, 
							new TypeToken<List<Points>>() {}.getType());
				}
				holder.strengthChart.setData(pForceRecord);
			} catch (com.google.gson.JsonSyntaxException e) {
				holder.strengthChart.setData(new ArrayList<Points>());
				e.printStackTrace();
			}	
			try {
				// The frequency chart reads the pressure record field.
				String frequencyString = records.get(position).getPressurerecord();
				List<Points> pFrequencyRecord = new ArrayList<Points>();
				if(!TextUtils.isEmpty(frequencyString)){
					pFrequencyRecord = new com.google.gson.Gson().fromJson(frequencyString, 
							new TypeToken<List<Points>>() {}.getType());
				}
				holder.frequencyChart.setData(pFrequencyRecord);
			} catch (com.google.gson.JsonSyntaxException e) {
				holder.frequencyChart.setData(new ArrayList<Points>());
				e.printStackTrace();
			}
			try {
				String temperatureString = records.get(position).getTemperaturerecord();
				List<Points> pTemperatureRecord = new ArrayList<Points>();
				if(!TextUtils.isEmpty(temperatureString)){
					pTemperatureRecord = new com.google.gson.Gson().fromJson(temperatureString, 
							new TypeToken<List<Points>>() {}.getType());
				}
				holder.temperatureChart.setData(pTemperatureRecord);
			} catch (com.google.gson.JsonSyntaxException e) {
				holder.temperatureChart.setData(new ArrayList<Points>());
				e.printStackTrace();
			}
			// Set again on each bind and uses only the holder; each case makes exactly one of the
			// four charts visible.
			holder.lineChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.djm_record_rb_mode:
						holder.modeChart.setVisibility(View.VISIBLE);
						holder.strengthChart.setVisibility(View.GONE);
						holder.frequencyChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_strength:
						holder.modeChart.setVisibility(View.GONE);
						holder.strengthChart.setVisibility(View.VISIBLE);
						holder.frequencyChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_frequency:
						holder.modeChart.setVisibility(View.GONE);
						holder.strengthChart.setVisibility(View.GONE);
						holder.frequencyChart.setVisibility(View.VISIBLE);
						holder.temperatureChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_temperature:
						holder.modeChart.setVisibility(View.GONE);
						holder.strengthChart.setVisibility(View.GONE);
						holder.frequencyChart.setVisibility(View.GONE);
						holder.temperatureChart.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
			// A fixed label followed by the record's verification value.
			String orderNumber = context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification();
			holder.orderNumberView.setText(orderNumber);
			String dateString = records.get(position).getDate();
			// An empty date is treated as 0; a non-numeric date makes parseLong throw into the
			// outer catch.
			if(TextUtils.isEmpty(dateString)){
				dateString="0";
			}
			holder.dateView.setText(DateFormatUtils.formatDate(Long.parseLong(dateString)));
			String modeString = records.get(position).getMode();
			// Logs the raw mode before the empty case is defaulted.
			LogUtil.infoDetail("TAG", "modeString = " + modeString);
			// An empty mode becomes 0, which matches no case and leaves the text empty. Modes 1 to
			// 3 pick their own strings and 4 the _rf string; a non-numeric mode throws into the
			// outer catch.
			if(TextUtils.isEmpty(modeString)){
				modeString="0";
			}
			int mode = Integer.parseInt(modeString);
			String modeText = "";
			if(1 == mode){
				modeText = context.getString(R.string.djm_fragment_aperation_mode_01);
			} else if(2 == mode){
				modeText = context.getString(R.string.djm_fragment_aperation_mode_02);
			} else if(3 == mode){
				modeText = context.getString(R.string.djm_fragment_aperation_mode_03);
			} else if(4 == mode){
				modeText = context.getString(R.string.djm_fragment_aperation_mode_rf);
			}
			holder.modeView.setText(modeText);
			String strengthString = records.get(position).getPower();
			// The raw power value gets a percent sign, or 0% when empty; for example, power "35"
			// shows as 35%.
			if(TextUtils.isEmpty(strengthString)){
				strengthString = "0%";
			} else {
				strengthString += "%";
			}
			holder.strengthView.setText(strengthString);
			String gearString = records.get(position).getLevel();
			// An empty gear shows as 0; other values are shown as they are, without parsing.
			if(TextUtils.isEmpty(gearString)){
				gearString="0";
			}
			holder.gearView.setText(gearString);
			String timeString = records.get(position).getTime();
			// An empty duration is shown as 0; other values must parse as a long.
			if(TextUtils.isEmpty(timeString)){
				timeString = "0";
			}
			holder.timeView.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeString)));
			// The score, grade and ranking texts are constant for every row and are not read from
			// the record.
			holder.scoreValueView.setText("99");
			holder.scoreLevelView.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
			holder.scoreRankingView.setText(R.string.djm_record_Top_one_in_China_region);
		} catch (Exception e) {
			// Failures outside the series parses are only printed; the row is still returned with
			// the fields set before the failure.
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * One row's cached views, stored as its tag so lookups happen once per inflated row.
	 */
	private class ModeViewHolder {
		/**
		 * 正面
		 */
		private RelativeLayout textContainer;
		/**
		 * 背面
		 */
		private RelativeLayout imageContainer;
		/**
		 * 正面切换按钮
		 */
		private ImageView textChangeButton;
		/**
		 * 背面切换按钮
		 */
		private ImageView imageChangeButton;
		/**
		 * 订单号
		 */
		private TextView orderNumberView;
		/**
		 * 时间
		 */
		private TextView dateView;
		/**
		 * 模式
		 */
		private TextView modeView;
		/**
		 * 强度
		 */
		private TextView strengthView;
		/**
		 * 档位
		 */
		private TextView gearView;
		/**
		 * 时间
		 */
		private TextView timeView;
		/**
		 * 得分
		 */
		private TextView scoreValueView;
		/**
		 * 得分对应等级
		 */
		private TextView scoreLevelView;
		/**
		 * 得分排名
		 */
		private TextView scoreRankingView;
		/**
		 * 图表选择
		 */
		private RadioGroup lineChoice;
		/**
		 * 模式图形
		 */
		private LineChartViewItem_w1_mode modeChart;
		/**
		 * 强度图形
		 */
		private LineChartViewItem_w1_strength strengthChart;
		/**
		 * 频率图形
		 */
		private LineChartViewItem_w1_frequency frequencyChart;
		/**
		 * 温度图形
		 */
		private LineChartViewItem_w1_temperature temperatureChart;
	}
}
