/*
 * Binds query records to flip-card list rows for an AdapterView such as a ListView. Each row shows
 * order number, date, a mode label and a duration on its text face, plus two strength line charts
 * fed from JSON point lists in the record. getView inflates a row only when no recycled view is
 * offered, keeps its child views in a K9ViewHolder stored as the tag, and resets each row before
 * binding. It returns the row to its text face, selects the first chart's radio button and clears
 * the charts and text fields. A radio listener swaps chart visibility, and any exception while
 * binding is printed and leaves later fields empty.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_k9_strength;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatUtils;

/**
 * K9 记录列表适配器
 */
public class RecordK9Adapter extends BaseAdapter {
    /**
     * Supplies the inflater and the string resources used for labels and mode names.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy; after changing it, the owning view must be notified
     * before rows reflect the change.
     */
    private List<QueryRecordData> records;

    public RecordK9Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;

    }
    /**
     * 设置翻转属性
     */
    private void flip(RelativeLayout showView, RelativeLayout hideView, long duration) {
        //第一个视图可见时交换，让可见的一面被隐藏
        if (showView.getVisibility() != View.GONE) {
            // Only the first argument's visibility is checked: a visible text face is hidden and
            // the image face shown, otherwise the text face comes back, so the same call toggles
            // each time.
            RelativeLayout tmp = showView;
            showView = hideView;
            hideView = tmp;
        }
        // Incoming face goes from -90 degrees to 0, outgoing face from 0 to 90, giving the effect
        // of a single card turning about its vertical axis.
        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);

        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The second half starts from the first half's end callback, which also swaps
        // visibilities. All callers pass a duration of 0, so the face change shows no visible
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
        // The count is read live from the list on each call, so it matches whatever the list holds
        // when the adapter is queried.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when records move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        K9ViewHolder viewHolder = null;
        // No reusable row was offered, so inflate a new one without a parent. That means the
        // root's layout parameters in the XML are not applied, and the child lookups happen only
        // here.
        if (convertView == null) {
            viewHolder = new K9ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k9, null);
            viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.orderNumberView = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.modeView = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValueView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevelView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRankingView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.lineChoiceGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.strength3mChart = (LineChartViewItem_k9_strength) convertView.findViewById(R.id.djm_record_LineChartViewItem_k9_strength3m);
            viewHolder.strength10mChart = (LineChartViewItem_k9_strength) convertView.findViewById(R.id.djm_record_LineChartViewItem_k9_strength10m);
            // Fresh rows begin on the text face, matching the reset done for recycled rows further
            // down.
            viewHolder.textLayout.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            final K9ViewHolder finalViewHolder = viewHolder;
            // Each button flips between the same pair of faces, so either one toggles. The
            // captured holder belongs to this row view for good, so recycling needs no new click
            // listeners.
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
            // The holder becomes the row's tag so a recycled row can skip the lookups above.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (K9ViewHolder) convertView.getTag();
        }

        try {
            // A row recycled while showing its image face is turned back, so each binding starts
            // on the text face.
            if (viewHolder.textLayout.getVisibility() == View.GONE){
                flip(viewHolder.textLayout, viewHolder.imageLayout, 0);
            }
            // The listener attached below is missing on a fresh row, so this selection alone does
            // not change chart visibility there. On a recycled row, the previous binding's
            // listener reacts, and it works on this same holder.
            viewHolder.lineChoiceGroup.check(R.id.djm_record_rb_power3m);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.strength3mChart.setData(new ArrayList<Points>());
            viewHolder.strength10mChart.setData(new ArrayList<Points>());
            viewHolder.orderNumberView.setText("");
            viewHolder.dateView.setText("");
            viewHolder.modeView.setText("");
            viewHolder.timeView.setText("");

            // The power record field holds the 3m chart's points as a JSON array. Empty or null
            // text gives an empty chart. Malformed JSON throws inside Gson and jumps to the catch,
            // leaving the remaining cleared fields empty.
            String powerDate = records.get(position).getPowerrecord();
            List<Points> powerPointsList = null;
            if (!TextUtils.isEmpty(powerDate)) {
                Gson gson = new Gson();
                // Subclassing TypeToken preserves the List element type at runtime, so Gson fills
                // the list with Points instead of generic maps.
                Type listType = new TypeToken<List<Points>>() {
                }.getType();
                powerPointsList = gson.fromJson(powerDate, listType);
            } else {
                powerPointsList = new ArrayList<Points>();
            }
            viewHolder.strength3mChart.setData(powerPointsList);
            // The 10m chart is fed the same way, from the pressure record field.
            String pwessureDate = records.get(position).getPressurerecord();
            List<Points> pwessurePointsList = null;
            if (!TextUtils.isEmpty(pwessureDate)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Points>>() {
                }.getType();
                pwessurePointsList = gson.fromJson(pwessureDate, listType);
            } else {
                pwessurePointsList = new ArrayList<Points>();
            }
            viewHolder.strength10mChart.setData(pwessurePointsList);
            final K9ViewHolder finalViewHolder1 = viewHolder;
            // A RadioGroup keeps a single listener, so this replaces the one from any earlier
            // binding. The power3m id shows the 3m chart and power10m shows the 10m chart; any
            // other id changes nothing. The listener is not replaced for this binding when a parse
            // above throws.
            viewHolder.lineChoiceGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {

                        case R.id.djm_record_rb_power3m: {
                            finalViewHolder1.strength3mChart.setVisibility(View.VISIBLE);
                            finalViewHolder1.strength10mChart.setVisibility(View.GONE);
                            break;
                        }
                        case R.id.djm_record_rb_power10m: {
                            finalViewHolder1.strength3mChart.setVisibility(View.GONE);
                            finalViewHolder1.strength10mChart.setVisibility(View.VISIBLE);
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
            // An empty date becomes epoch 0. A non-numeric date throws and leaves the later fields
            // empty.
            if (TextUtils.isEmpty(dates)) {
                dates = "0";
            }
            viewHolder.dateView.setText(DateFormatUtils.formatDate(Long.parseLong(dates)));
            //模式
            String mode = records.get(position).getMode();

            // Only the exact strings "0" through "10" map to a label: "0" is the custom mode and
            // "1" to "10" pick the numbered mode strings. Null, padded text such as "01", or any
            // other value leaves the view empty, and constant-first equals keeps null from
            // throwing.
            String showMode = "";
            if ("0".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_custom_mode);
            } else if ("1".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_01);
            } else if ("2".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_02);
            } else if ("3".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_03);
            } else if ("4".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_04);
            } else if ("5".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_05);
            } else if ("6".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_06);
            } else if ("7".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_07);
            } else if ("8".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_08);
            } else if ("9".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_09);
            } else if ("10".equals(mode)) {
                showMode = context.getString(R.string.djm_k9_operation_mode_10);
            }
            viewHolder.modeView.setText(showMode);
            String times = records.get(position).getTime();
            // An empty duration is formatted as 0. Text that is not a whole number still throws,
            // which skips the fixed score lines below.
            if (TextUtils.isEmpty(times)){
                times = "0";
            }
            viewHolder.timeView.setText(DateFormatUtils.formatDurationHms(Long.parseLong(times)));//时间
            //评分固定显示
            viewHolder.scoreValueView.setText("99");
            viewHolder.scoreLevelView.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            // This overload resolves the resource id itself; the line above resolves it first
            // through the context, and both show the same text.
            viewHolder.scoreRankingView.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // Errors are printed and the row is returned anyway. The score views are never
            // cleared, so a recycled row whose binding failed early still shows its earlier score
            // text.
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * One per inflated row, attached as the tag. It holds the looked-up views for reuse, and the
     * click listeners keep a reference to it.
     */
    private class K9ViewHolder {
        private RelativeLayout textLayout;
        private RelativeLayout imageLayout;
        private ImageView textChangeButton;
        private ImageView imageChangeButton;
        private TextView orderNumberView;
        private TextView dateView;
        private TextView modeView;
        private TextView timeView;
        private TextView scoreValueView;
        private TextView scoreLevelView;
        private TextView scoreRankingView;
        private RadioGroup lineChoiceGroup;
        private LineChartViewItem_k9_strength strength3mChart;
        private LineChartViewItem_k9_strength strength10mChart;

    }

}
