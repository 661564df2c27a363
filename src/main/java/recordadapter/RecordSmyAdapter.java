/*
 * Binds query records to two-sided list rows for an AdapterView such as a ListView. Each row's
 * text face shows order number, date, a frequency band label, a strength value and a duration, and
 * two line charts are fed from JSON point lists in the record. getView inflates and caches a row's
 * views in an SmyViewHolder kept as the tag only when no recycled view is given. Each call first
 * resets the row to its text face, the strength radio choice and empty charts and fields, then
 * binds the record. A radio listener switches between the strength and frequency charts, and
 * exceptions during binding are printed while the row is still returned.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_smy_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_smy_strength;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatUtils;

/**
 * SMY 记录列表适配器
 */
public class RecordSmyAdapter extends BaseAdapter {
    /**
     * Needed for inflating rows and for looking up the string resources shown in each row.
     */
    private Context context;
    /**
     * Stored by reference only, so the adapter always reads the caller's current list, and row
     * contents refresh after the owning view is notified of changes.
     */
    private List<QueryRecordData> records;

    public RecordSmyAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;

    }

    /**
     * 设置翻转属性
     */
    private void flip(RelativeLayout showView, RelativeLayout hideView, long duration) {
        //第一个视图可见时交换，让可见的一面被隐藏
        if (showView.getVisibility() != View.GONE) {
            // Which face hides is decided by the first argument alone: passing textLayout first
            // hides a visible text face and shows the image face, or otherwise brings the text
            // face back, which makes each call a toggle.
            RelativeLayout tmp = showView;
            showView = hideView;
            hideView = tmp;
        }
        // The face coming in turns from -90 degrees to 0 and the face going out turns from 0 to
        // 90, so a hidden face sitting at 90 is reset when shown again.
        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);

        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The show animation is chained to the end of the hide animation, where the visibility
        // swap also happens. Every call passes a duration of 0, so the change shows no visible
        // turn.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalHideView.setVisibility(View.GONE);//隐藏不需要的View
                showAnimator.start();
                finalShowView.setVisibility(View.VISIBLE);//显示需要的
            }
        });
        hideAnimator.start();
    }

    @Override
    public int getCount() {
        // Taken directly from the stored list on each call; a null list throws here.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a record's id changes if earlier records are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmyViewHolder viewHolder = null;
        // Only when nothing is offered for reuse is a row inflated, with no parent, so the root's
        // XML layout parameters are not applied, and its children are looked up once.
        if (convertView == null) {
            viewHolder = new SmyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_smy, null);
            viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.orderNumberView = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.frequencyView = (TextView) convertView.findViewById(R.id.djm_record_tv_frequency);
            viewHolder.strengthView = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValueView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevelView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRankingView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.lineChoiceGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.strengthChart = (LineChartViewItem_smy_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_smy_strength);
            viewHolder.frequencyChart = (LineChartViewItem_smy_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_smy_frequency);
            // New rows show the text face, the state every later binding resets to.
            viewHolder.textLayout.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            final SmyViewHolder finalViewHolder = viewHolder;
            // Both click handlers flip the same two faces, so either toggles the row. Since they
            // capture the holder tied to this row view, recycled rows keep working listeners.
            viewHolder.textChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalViewHolder.textLayout, finalViewHolder.imageLayout, 0);
                }
            });
            viewHolder.imageChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalViewHolder.textLayout, finalViewHolder.imageLayout, 0);
                }
            });
            // Keeping the holder as the tag lets a recycled row skip the child lookups.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SmyViewHolder) convertView.getTag();
        }

        try {
            // A recycled row left on its image face is turned back so the new record appears on
            // the text face.
            if (viewHolder.textLayout.getVisibility() == View.GONE){
                flip(viewHolder.textLayout, viewHolder.imageLayout, 0);
            }
            // Before the listener below is attached, this selection cannot change chart visibility
            // on a fresh row, which keeps the layout's own visibility. On a recycled row, the old
            // listener reacts, and it acts on this same holder.
            viewHolder.lineChoiceGroup.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.strengthChart.setData(new ArrayList<Points>());
            viewHolder.frequencyChart.setData(new ArrayList<Points>());
            viewHolder.orderNumberView.setText("");
            viewHolder.dateView.setText("");
            viewHolder.frequencyView.setText("");
            viewHolder.strengthView.setText("");
            viewHolder.timeView.setText("");

            // The strength chart reads its points from the power record field as a JSON array. An
            // empty or null string gives an empty chart. Malformed JSON throws inside Gson, so the
            // catch leaves the remaining cleared fields empty.
            String strengthDate = records.get(position).getPowerrecord();
            List<Points> strengthPointsList = null;
            if (!TextUtils.isEmpty(strengthDate)) {
                Gson gson = new Gson();
                // The TypeToken subclass carries List<Points> into Gson at runtime, so elements
                // come back as Points.
                Type listType = new TypeToken<List<Points>>() {
                }.getType();
                strengthPointsList = gson.fromJson(strengthDate, listType);
            } else {
                strengthPointsList = new ArrayList<Points>();
            }
            viewHolder.strengthChart.setData(strengthPointsList);
            // The frequency chart's points come from the temperature record field, parsed the same
            // way.
            String frequencyDate = records.get(position).getTemperaturerecord();
            List<Points> frequencyPointsList = null;
            if (!TextUtils.isEmpty(frequencyDate)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Points>>() {
                }.getType();
                frequencyPointsList = gson.fromJson(frequencyDate, listType);
            } else {
                frequencyPointsList = new ArrayList<Points>();
            }
            viewHolder.frequencyChart.setData(frequencyPointsList);
            final SmyViewHolder finalViewHolder1 = viewHolder;
            // This replaces any earlier listener, since a RadioGroup holds only one. Frequency
            // shows the frequency chart, strength shows the strength chart, and other ids leave
            // both unchanged. The replacement is skipped for this binding if a parse above throws.
            viewHolder.lineChoiceGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {

                        case R.id.djm_record_rb_frequency: {
                            finalViewHolder1.strengthChart.setVisibility(View.GONE);
                            finalViewHolder1.frequencyChart.setVisibility(View.VISIBLE);
                            break;
                        }
                        case R.id.djm_record_rb_strength: {
                            finalViewHolder1.strengthChart.setVisibility(View.VISIBLE);
                            finalViewHolder1.frequencyChart.setVisibility(View.GONE);
                            break;
                        }
                        default:break;
                    }
                }
            });
            //订单号
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            viewHolder.orderNumberView.setText(orderNumber);
            //日期
            String dates = records.get(position).getDate();
            // An empty date is formatted as epoch 0. A non-numeric date throws
            // NumberFormatException, and every field set after this point stays empty.
            if (TextUtils.isEmpty(dates)) {
                dates = "0";
            }
            viewHolder.dateView.setText(DateFormatUtils.formatDate(Long.parseLong(dates)));
            //频率
            String stage = records.get(position).getTemperature();
            if (TextUtils.isEmpty(stage)) {
                stage = "0";
            }
            int stages = Integer.parseInt(stage);
            String showStage = "";
            // Codes 1 and 5 give the same label. Any value outside 1 to 5, such as 0 or 6, shows
            // an empty string.
            if (1 == stages) {
                showStage = "496-1645Hz";
            } else if (2 == stages) {
                showStage = "1645Hz";
            } else if (3 == stages) {
                showStage = "1157-1645Hz";
            } else if (4 == stages) {
                showStage = "496-1116Hz";
            } else if (5 == stages) {
                showStage = "496-1645Hz";
            }
            viewHolder.frequencyView.setText(showStage);

            // The power value is shown as given, with no parsing.
            viewHolder.strengthView.setText(records.get(position).getPower());//强度

            String times = records.get(position).getTime();
            // A missing duration is treated as 0; a non-numeric one throws and skips the fixed
            // score lines.
            if (TextUtils.isEmpty(times)){
                times = "0";
            }
            viewHolder.timeView.setText(DateFormatUtils.formatDurationHms(Long.parseLong(times)));//时间
            //评分固定显示
            viewHolder.scoreValueView.setText("99");
            viewHolder.scoreLevelView.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            // This overload takes the resource id directly, unlike the line above, which fetches
            // the string first; the shown text is the same.
            viewHolder.scoreRankingView.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // Binding errors are printed, not rethrown, and the row is still returned. The score
            // views are not cleared first, so a recycled row whose binding failed keeps its
            // earlier score text.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * One holder per inflated row, kept as the row's tag. It caches the looked-up views, and the
     * row's click listeners hold it.
     */
    private class SmyViewHolder {
        private RelativeLayout textLayout;
        private RelativeLayout imageLayout;
        private ImageView textChangeButton;
        private ImageView imageChangeButton;
        private TextView orderNumberView;
        private TextView dateView;
        private TextView frequencyView;
        private TextView strengthView;
        private TextView timeView;
        private TextView scoreValueView;
        private TextView scoreLevelView;
        private TextView scoreRankingView;
        private RadioGroup lineChoiceGroup;
        private LineChartViewItem_smy_strength strengthChart;
        private LineChartViewItem_smy_frequency frequencyChart;

    }
}
