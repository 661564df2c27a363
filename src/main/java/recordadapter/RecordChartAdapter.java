/*
 * Binds usage records to list rows that each have a text page of details and a chart page with
 * four line charts chosen by a RadioGroup. getView inflates or recycles a row and attaches the
 * flip listeners once per inflated row. On every bind it resets the row to the text page, clears
 * old content, parses four JSON point lists with Gson into the charts and fills the text fields.
 * flipViews swaps the two pages with a pair of rotationY animations.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_k3plus_flow;
import com.dj.djmshare.ui.widget.LineChartViewItem_k3plus_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_k3plus_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_k3plus_vacuum;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用记录列表适配器，显示记录详情和折线图
 */
public class RecordChartAdapter extends BaseAdapter {
	private Context context;
	private List<QueryRecordData> records;

	public RecordChartAdapter(Context context, List<QueryRecordData> records) {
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
	
	/**
	 * 翻转切换文字页和图片页
	 * @param visibleView 文字页，隐藏时翻转为显示
	 * @param invisibleView 图片页
	 * @param speed 动画时长
	 */
	private void flipViews(final RelativeLayout visibleView,
			final RelativeLayout invisibleView, final long speed) {
		RelativeLayout showView = null;
		RelativeLayout hideView = null;
		// Direction depends only on the text page: if it is GONE it is shown and the chart page
		// hidden, otherwise the reverse, so repeated calls toggle.
		if (visibleView.getVisibility() == View.GONE) {
			showView = visibleView;
			hideView = invisibleView;
		} else {
			showView = invisibleView;
			hideView = visibleView;
		}

		final RelativeLayout hiddenView = hideView;
		final RelativeLayout shownView = showView;

		// The incoming page turns from -90 to 0 degrees and the outgoing page from 0 to 90, so
		// each page passes edge-on at 90 degrees.
		final ObjectAnimator backAnimator = ObjectAnimator.ofFloat(
				showView, "rotationY", -90f, 0f);

		final ObjectAnimator frontAnimator = ObjectAnimator.ofFloat(
				hiddenView, "rotationY", 0f, 90f);

		frontAnimator.setDuration(speed);
		backAnimator.setDuration(speed);

		// The incoming page is made visible and its rotation started only after the outgoing
		// rotation ends, so the two never show together; with the speed of 0 that every caller
		// here passes, the swap is immediate.
		frontAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				hiddenView.setVisibility(View.GONE);
				backAnimator.start();
				shownView.setVisibility(View.VISIBLE);
			}
		});

		frontAnimator.start();
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		RecordChartViewHolder holder = null;
		View view = null;
		// Listeners are attached only when a row is inflated; they capture the holder rather than
		// a record, so they keep working after the row is rebound to another position.
		if (convertView == null) {
			holder = new RecordChartViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k3plus, null);
			
			holder.textLayout = (RelativeLayout) view.findViewById(R.id.djm_record_rl_text_show);
			holder.imageLayout = (RelativeLayout) view.findViewById(R.id.djm_record_rl_image_show);
			holder.textChangeIcon = (ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
			holder.imageChangeIcon = (ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
			holder.orderNumberView = (TextView) view.findViewById(R.id.djm_record_tv_order_number);
			holder.dateView = (TextView) view.findViewById(R.id.djm_record_tv_date);
			holder.flowView = (TextView) view.findViewById(R.id.djm_record_tv_flow);
			holder.projectView = (TextView) view.findViewById(R.id.djm_record_tv_project);
			holder.vacuumView = (TextView) view.findViewById(R.id.djm_record_tv_vacuum);
			holder.timeView = (TextView) view.findViewById(R.id.djm_record_tv_time);
			holder.scoreValueView = (TextView) view.findViewById(R.id.djm_record_tv_score_value);
			holder.scoreLevelView = (TextView) view.findViewById(R.id.djm_record_tv_score_level);
			holder.scoreRankingView = (TextView) view.findViewById(R.id.djm_record_tv_score_ranking);
			holder.lineChoiceGroup = (RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
			holder.flowChart = (LineChartViewItem_k3plus_flow) view.findViewById(R.id.djm_record_linechartviewitem_k3plus_flow); // 流量折线图
			holder.vacuumChart = (LineChartViewItem_k3plus_vacuum) view.findViewById(R.id.djm_record_linechartviewitem_k3plus_vacuum); // 负压折线图
			holder.projectChart = (LineChartViewItem_k3plus_project) view.findViewById(R.id.djm_record_linechartviewitem_k3plus_project); // 程序折线图
			holder.strengthChart = (LineChartViewItem_k3plus_strength) view.findViewById(R.id.djm_record_linechartviewitem_k3plus_strength); // 力量折线图

			// The text page starts visible and the chart page GONE, because flipViews reads only
			// the text page's visibility to decide direction.
			holder.textLayout.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
			final RecordChartViewHolder flipHolder = holder;
			// Both icons call the same toggle, so either one flips whichever page is showing to
			// the other.
			holder.textChangeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipViews(flipHolder.textLayout, flipHolder.imageLayout, 0);
				}
			});
			
			holder.imageChangeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipViews(flipHolder.textLayout, flipHolder.imageLayout, 0);
				}
			});

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RecordChartViewHolder) view.getTag();
		}

		try {
			// A recycled row left on the chart page is flipped back, so every bind starts on the
			// text page.
			if (holder.textLayout.getVisibility() == View.GONE) {
				flipViews(holder.textLayout, holder.imageLayout, 0);
			}
			
			// Selecting another button first makes the later check of the flow button a real
			// change. On a recycled row, the listener from the previous bind is still attached at
			// that point and switches the visible chart to flow. On a freshly inflated row no
			// listener exists yet, so chart visibility comes from the layout.
			holder.lineChoiceGroup.check(R.id.djm_record_rb_strength);

			// Clear what a recycled row still shows before the new record is bound.
			holder.flowChart.setData(new ArrayList<Points>());
			holder.vacuumChart.setData(new ArrayList<Points>());
			holder.projectChart.setData(new ArrayList<Points>());
			holder.strengthChart.setData(new ArrayList<Points>());
			holder.orderNumberView.setText("");
			holder.dateView.setText("");
			holder.projectView.setText("");
			holder.flowView.setText("");
			holder.vacuumView.setText("");
			holder.timeView.setText("");

			// Each chart takes a JSON array of Points from a different record field: flow from
			// getMode, vacuum from getLocation, program from getProgram and strength from
			// getPowerrecord. An empty or null field leaves the empty list, so that chart shows no
			// points.
			String compress; // 获取折线图的数据（流量）
			ArrayList<Points> listkPoints = new ArrayList<Points>();
			compress = records.get(i).getMode();
			if (!TextUtils.isEmpty(compress)) {
				Gson gson = new Gson();
				// Malformed JSON makes Gson throw, which ends binding in the catch below and
				// leaves the remaining charts and texts as cleared above.
				listkPoints = gson.fromJson(compress, new TypeToken<ArrayList<Points>>() {}.getType());
			}
			holder.flowChart.setData(listkPoints);

			String negativePressure; // 获取折线图的数据（负压）
			ArrayList<Points> listpPoints = new ArrayList<Points>();
			negativePressure = records.get(i).getLocation();
			if (!TextUtils.isEmpty(negativePressure)) {
				Gson gson = new Gson();
				listpPoints = gson.fromJson(negativePressure, new TypeToken<ArrayList<Points>>() {}.getType());
			}
			holder.vacuumChart.setData(listpPoints);

			String program; // 获取折线图的数据（程序）
			ArrayList<Points> listPlatformData = new ArrayList<Points>();
			program = records.get(i).getProgram();
			if (!TextUtils.isEmpty(program)) {
				Gson gson = new Gson();
				listPlatformData = gson.fromJson(program, new TypeToken<ArrayList<Points>>() {}.getType());
			}
			holder.projectChart.setData(listPlatformData);
			
			String strength; // 获取折线图的数据（力量）
			ArrayList<Points> listStrengthData = new ArrayList<Points>();
			strength = records.get(i).getPowerrecord();
			if (!TextUtils.isEmpty(strength)) {
				Gson gson = new Gson();
				listStrengthData = gson.fromJson(strength, new TypeToken<ArrayList<Points>>() {}.getType());
			}
			holder.strengthChart.setData(listStrengthData);

			holder.lineChoiceGroup.check(R.id.djm_record_rb_flow);
			final RecordChartViewHolder chartHolder = holder;
			// The listener is replaced on every bind; it only changes which of the four charts is
			// visible and does not reparse data.
			holder.lineChoiceGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Each handled case makes exactly one chart VISIBLE and the other
							// three GONE; any other id leaves visibility as it was.
							switch (checkedId) {
							case R.id.djm_record_rb_flow: // 显示流量折线图
								chartHolder.flowChart.setVisibility(View.VISIBLE);
								chartHolder.vacuumChart.setVisibility(View.GONE);
								chartHolder.projectChart.setVisibility(View.GONE);
								chartHolder.strengthChart.setVisibility(View.GONE);
								break;

							case R.id.djm_record_rb_vacuum: // 显示负压折线图
								chartHolder.flowChart.setVisibility(View.GONE);
								chartHolder.vacuumChart.setVisibility(View.VISIBLE);
								chartHolder.projectChart.setVisibility(View.GONE);
								chartHolder.strengthChart.setVisibility(View.GONE);
								break;

							case R.id.djm_record_rb_project: // 显示程序折线图
								chartHolder.flowChart.setVisibility(View.GONE);
								chartHolder.vacuumChart.setVisibility(View.GONE);
								chartHolder.projectChart.setVisibility(View.VISIBLE);
								chartHolder.strengthChart.setVisibility(View.GONE);
								break;
								
							case R.id.djm_record_rb_ice_power: // 显示力量折线图
								chartHolder.flowChart.setVisibility(View.GONE);
								chartHolder.vacuumChart.setVisibility(View.GONE);
								chartHolder.projectChart.setVisibility(View.GONE);
								chartHolder.strengthChart.setVisibility(View.VISIBLE);
								break;

							default:
								break;
							}
						}
					});

			// The verification value is appended as is, so a null value prints as "null".
			holder.orderNumberView.setText(context.getString(R.string.Order_No_mao_hao) + records.get(i).getVerification()); // 订单号
			
			// 记录日期
			String date;
			// An empty or null date becomes "0", so formatDate receives epoch zero rather than
			// Long.parseLong failing.
			String str_date = records.get(i).getDate();
			if (TextUtils.isEmpty(str_date)) 
				str_date = "0";
			date = DateFormatUtils.formatDate(Long.parseLong(str_date));
			holder.dateView.setText(date);			
			
			// 模式
			int projectId = records.get(i).getProject().equals("1") ? R.string.djm_Disinfect : R.string.djm_Treatment;
			// Only project "1" gives the disinfect label; any other value gives the treatment
			// label.
			holder.projectView.setText(projectId);
			
			// 档位
			String rate = "";
			// Levels "1" to "4" map to Roman numerals, so "3" shows Ⅲ; any other value leaves the
			// field empty.
			if (records.get(i).getLevel().equals("1"))
				rate = "Ⅰ";
			else if (records.get(i).getLevel().equals("2"))
				rate = "Ⅱ";
			else if (records.get(i).getLevel().equals("3"))
				rate = "Ⅲ";
			else if (records.get(i).getLevel().equals("4"))
				rate = "Ⅳ";
			holder.flowView.setText(rate);

			// 负压
			holder.vacuumView.setText(records.get(i).getVacuo() + "%");

			// 时长
			String str_time = records.get(i).getTime();
			// The default of "0" covers an empty or null duration, so formatDurationHms receives
			// 0.
			String totalTimeMillis = "0";
			if (!TextUtils.isEmpty(str_time)) 
				totalTimeMillis = str_time;
			String total_Time = DateFormatUtils.formatDurationHms(Long.parseLong(totalTimeMillis));
			holder.timeView.setText(total_Time);

			// 分数，等级，排名
			holder.scoreValueView.setText("99");
			// Score, level and ranking are fixed texts, the same for every record, and are not
			// read from QueryRecordData.
			holder.scoreLevelView.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
			holder.scoreRankingView.setText(R.string.djm_record_Top_one_in_China_region);

		} catch (Exception e) {
			// A failure at any step stops the bind there; the text fields and charts not yet set
			// keep the blank values set above rather than stale content from the recycled row.
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Holds the views found once per inflated row so later binds skip findViewById; it is stored
	 * in the row view's tag.
	 */
	private class RecordChartViewHolder {
		private RelativeLayout textLayout;
		private RelativeLayout imageLayout;
		private ImageView textChangeIcon;
		private ImageView imageChangeIcon;
		private TextView orderNumberView; // 订单号
		private TextView dateView; // 记录日期
		private TextView flowView; // 档位
		private TextView projectView; // 模式
		private TextView vacuumView; // 负压
		private TextView timeView; // 时长
		private TextView scoreValueView; // 分数
		private TextView scoreLevelView; // 等级
		private TextView scoreRankingView; // 排名
		private RadioGroup lineChoiceGroup; // 选框
		private LineChartViewItem_k3plus_flow flowChart; // 流量折线图
		private LineChartViewItem_k3plus_vacuum vacuumChart; // 负压折线图
		private LineChartViewItem_k3plus_project projectChart; // 程序折线图
		private LineChartViewItem_k3plus_strength strengthChart; // 力量折线图
	}
}
