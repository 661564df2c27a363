/*
 * Fills a list with one row per treatment record. Each row is a two-sided card: a text face with
 * order number, date, project, level, vacuum and duration, and a chart face with three line
 * charts, one at a time picked by a radio group. getView inflates a row once, caches its views in
 * a FlowViewHolder kept as the row's tag, and wires both face buttons to flip. flip reads which
 * face is showing to choose its direction. Each bind resets a recycled row to its text face and
 * empty values, parses three JSON point series with Gson and formats the record fields; any
 * exception is printed and ends the bind early.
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

import app.util.DateFormatUtils;
import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_flow;
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_vacuum;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.reflect.TypeToken;

/**
 * Holds the caller's list as passed, without copying, and reads it at call time, so changes to
 * that list show the next time the list view asks for rows.
 */
public class FlowRecordAdapter extends BaseAdapter{
	private Context context;
	private List<QueryRecordData> records;
	
	public FlowRecordAdapter(Context context, List<QueryRecordData> records){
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
		// The direction comes from the first argument's visibility, so callers can always pass the
		// text face first. If the text face is showing, the two are swapped and the image face is
		// the one shown. If the text face is GONE, it is shown and the image face hidden.
		if(flip_view_visible.getVisibility()!=View.GONE){
			//在这里进行交换
			RelativeLayout tmp=flip_view_gone;
			flip_view_gone=flip_view_visible;
			flip_view_visible=tmp;
		}
		// The face being shown starts at -90 degrees and swings to 0, which also clears the 90
		// degrees left on it when it was last hidden.
		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(flip_view_visible, "rotationY", -90.0F, 0.0F);
		// The face being hidden turns from 0 to 90 degrees, edge-on, before it is set GONE.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(flip_view_gone, "rotationY", 0.0F, 90.0F);		
		animator.setDuration(duration);
		animator2.setDuration(duration);
		final RelativeLayout hideView = flip_view_gone;
		final RelativeLayout showView = flip_view_visible;
		// The second half starts only when the first ends, so the old face is GONE before the new
		// one turns in and becomes VISIBLE; every call in this class passes a duration of 0.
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
		// The id is the position itself, so an id follows the slot in the list, not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FlowViewHolder holder;
		// Lookups and listeners happen only for a newly inflated row. A recycled row gets its
		// holder back from the tag, and its button listeners capture the holder rather than a
		// position, so they stay valid for whatever record is bound next.
		if (convertView == null) {
			holder = new FlowViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_cww, null);
			holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
			holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
			holder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
			holder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
			holder.orderNumberView = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
			holder.dateView = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
			holder.flowView = (TextView) convertView.findViewById(R.id.djm_record_tv_flow);
			holder.projectView = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
			holder.vacuumView = (TextView) convertView.findViewById(R.id.djm_record_tv_vacuum);
			holder.timeView = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
			holder.scoreValueView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
			holder.scoreLevelView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
			holder.scoreRankingView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
			holder.lineChoice = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
			holder.flowChart = (LineChartViewItem_cww_flow) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_flow);
			holder.vacuumChart = (LineChartViewItem_cww_vacuum) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_vacuum);
			holder.projectChart = (LineChartViewItem_cww_project) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_project);
			// A new row starts on its text face, which is the state flip tests to pick a
			// direction.
			holder.textContainer.setVisibility(View.VISIBLE);
			holder.imageContainer.setVisibility(View.GONE);
			// Both buttons make the same call, so either one toggles the card.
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
			holder = (FlowViewHolder) convertView.getTag();
		}
		try {
			// A recycled row left on its chart face is turned back: with the text face GONE, flip
			// shows it and hides the image face.
			if(holder.textContainer.getVisibility() == View.GONE){
				flip(holder.textContainer, holder.imageContainer, 0);
			}
			// RadioGroup ignores a check of the id already checked. Checking another button before
			// the flow button is checked below makes that later check a real change, so the
			// listener left by this row's previous bind fires and resets chart visibility.
			holder.lineChoice.check(R.id.djm_record_rb_strength);

			// Clear what a recycled row still shows before the new record is bound.
			holder.flowChart.setData(new ArrayList<Points>());
			holder.vacuumChart.setData(new ArrayList<Points>());
			holder.projectChart.setData(new ArrayList<Points>());
			holder.orderNumberView.setText("");
			holder.dateView.setText("");
			holder.projectView.setText("");
			holder.flowView.setText("");
			holder.vacuumView.setText("");
			holder.timeView.setText("");

			// Unlike the mode adapter, all three parses share the outer try, so bad JSON in any
			// series stops the whole rest of the row from binding and leaves it empty.
			String programString = records.get(position).getMode();
			ArrayList<Points> programRecord = new ArrayList<Points>();
			if(!TextUtils.isEmpty(programString)){
				programRecord = new com.google.gson.Gson().fromJson(programString, new TypeToken<ArrayList<Points>>(){}.getType());
			}
			holder.flowChart.setData(programRecord);
			String vacuumString = records.get(position).getLocation();
			ArrayList<Points> vacuumRecord = new ArrayList<Points>();
			if(!TextUtils.isEmpty(vacuumString)){
				vacuumRecord = new com.google.gson.Gson().fromJson(vacuumString, new TypeToken<ArrayList<Points>>(){}.getType());
			}
			holder.vacuumChart.setData(vacuumRecord);
			String projectString = records.get(position).getProgram();
			ArrayList<Points> projectRecord = new ArrayList<Points>();
			if(!TextUtils.isEmpty(projectString)){
				projectRecord = new com.google.gson.Gson().fromJson(projectString, 
						new TypeToken<ArrayList<Points>>(){}.getType());
			}
			holder.projectChart.setData(projectRecord);
			// On a newly inflated row no listener exists yet, so this check alone does not change
			// which chart is visible.
			holder.lineChoice.check(R.id.djm_record_rb_flow);
			// Set again on every bind; it uses only the holder, and each case shows one chart and
			// hides the other two.
			holder.lineChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.djm_record_rb_flow:
						holder.flowChart.setVisibility(View.VISIBLE);
						holder.vacuumChart.setVisibility(View.GONE);
						holder.projectChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_vacuum:
						holder.flowChart.setVisibility(View.GONE);
						holder.vacuumChart.setVisibility(View.VISIBLE);
						holder.projectChart.setVisibility(View.GONE);
						break;
					case R.id.djm_record_rb_project:
						holder.flowChart.setVisibility(View.GONE);
						holder.vacuumChart.setVisibility(View.GONE);
						holder.projectChart.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
			// A fixed label followed by the record's verification value.
			String orderNumber = context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification();
			holder.orderNumberView.setText(orderNumber);
			String dateString = records.get(position).getDate();
			// An empty date becomes 0 so parseLong succeeds; a non-numeric date throws and ends
			// the bind in the catch below.
			if(TextUtils.isEmpty(dateString)){
				dateString="0";
			}
			holder.dateView.setText(DateFormatUtils.formatDate(Long.parseLong(dateString)));
			int projectStringId = 0;
			// The project must not be null; "1" selects the disinfect text and any other value the
			// treatment text.
			if(records.get(position).getProject().equals("1")){
				projectStringId = R.string.djm_Disinfect;
			} else {
				projectStringId = R.string.djm_Treatment;
			}
			holder.projectView.setText(projectStringId);
			// Levels "1" to "4" each map to one fixed character. Any other level leaves the view
			// empty, and a null level throws into the catch.
			String flowString = "";
			if(records.get(position).getLevel().equals("1")){
				flowString = "\u2160";
			}else if(records.get(position).getLevel().equals("2")){
				flowString = "\u2161";
			}else if(records.get(position).getLevel().equals("3")){
				flowString = "\u2162";
			}else if(records.get(position).getLevel().equals("4")){
				flowString = "\u2163";
			}
			holder.flowView.setText(flowString);
			// The raw vacuum value is shown with a percent sign added and no range check.
			holder.vacuumView.setText(records.get(position).getVacuo()+"%");
			String timeString = records.get(position).getTime();
			// An empty duration is shown as 0; any other value must parse as a long.
			if(TextUtils.isEmpty(timeString)){
				timeString = "0";
			}
			holder.timeView.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeString)));
			// The score, its grade and the ranking are the same fixed texts on every row and are
			// not read from the record.
			holder.scoreValueView.setText("99");
			holder.scoreLevelView.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
			holder.scoreRankingView.setText(R.string.djm_record_Top_one_in_China_region);
		} catch (Exception e) {
			// A failure is only printed, and the row is still returned. Fields set before the
			// failure keep their values, and the cleared ones after it stay blank.
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Caches one row's views so findViewById runs once per inflated row; it lives in the row's
	 * tag.
	 */
	private class FlowViewHolder {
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
		 * 气流
		 */
		private TextView flowView;
		/**
		 * 流程
		 */
		private TextView projectView;
		/**
		 * 真空度
		 */
		private TextView vacuumView;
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
		 * 气流图形
		 */
		private LineChartViewItem_cww_flow flowChart;
		/**
		 * 真空度图形
		 */
		private LineChartViewItem_cww_vacuum vacuumChart;
		/**
		 * 流程图形
		 */
		private LineChartViewItem_cww_project projectChart;
	}
}
