/*
 * Binds query records to two-sided rows for an AdapterView such as a ListView. Each row has a text
 * face and an image face that a click toggles through flip, plus two line charts fed from JSON
 * point lists stored in the record. getView inflates a row once and caches its child views in a
 * Dhl01ViewHolder kept as the view tag. On every call it resets the row to its text face, a
 * default radio choice and blank fields, then binds the record at that position. The radio group
 * picks which chart is visible, and any exception during binding is printed while the row is still
 * returned.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_dhl01_2_gear;
import com.dj.djmshare.ui.widget.LineChartViewItem_dhl01_2_temperature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatUtils;

public class RecordDhl01Adapter extends BaseAdapter {
    /**
     * Used to inflate rows and to resolve string resources for as long as the adapter lives.
     */
    private Context context;
    /**
     * Held by reference, not copied, so edits to the caller's list reach the screen only after the
     * owning view is told, for example through notifyDataSetChanged.
     */
    private List<QueryRecordData> records;

    public RecordDhl01Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;

    }

    /**
     * 设置翻转属性
     */
    private void flip(RelativeLayout showView, RelativeLayout hideView, long duration) {
        //第一个视图可见时交换，让可见的一面被隐藏
        if (showView.getVisibility() != View.GONE) {
            // The direction depends only on the first argument's visibility: with textLayout
            // passed first, a visible text face is hidden and the image face shown, otherwise the
            // reverse, so repeated calls with the same arguments toggle the row.
            RelativeLayout tmp = showView;
            showView = hideView;
            hideView = tmp;
        }
        // The incoming face turns from edge-on at -90 degrees to 0 while the outgoing face turns
        // from 0 to 90, so the two read as one turn about the vertical axis; a face left at 90 is
        // reset when it is next shown.
        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);

        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The show animation starts only once the hide animation ends, which is also when the
        // visibilities swap; every caller here passes a duration of 0, so the swap shows no
        // visible turn.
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
        // A null list would throw a NullPointerException here, because the size comes straight
        // from the stored list.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dhl01ViewHolder viewHolder = null;
        // A null convertView means no row is available for reuse. Inflating without a parent drops
        // the root element's layout parameters from the XML.
        if (convertView == null) {
            viewHolder = new Dhl01ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dhl01_2, null);
            viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.orderNumberView = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.flowView = (TextView) convertView.findViewById(R.id.djm_record_tv_flow);
            viewHolder.projectView = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValueView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevelView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRankingView = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.lineChoiceGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.gearChart = (LineChartViewItem_dhl01_2_gear) convertView.findViewById(R.id.djm_record_linechartviewitem_dhl01_2_gear);
            viewHolder.temperatureChart = (LineChartViewItem_dhl01_2_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_dhl01_2_temperature);
            // New rows start on the text face, which is the same state recycled rows are reset to
            // below.
            viewHolder.textLayout.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            final Dhl01ViewHolder finalViewHolder = viewHolder;
            // Both buttons call flip with identical arguments, so either one toggles the row. The
            // listeners capture this holder, which stays with the row view through recycling, so
            // they never need rebinding.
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
            // The tag lets the else branch get back the cached views without another findViewById
            // pass.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (Dhl01ViewHolder) convertView.getTag();
        }

        try {
            // A recycled row may have been left on its image face; flipping it back keeps every
            // newly bound row on its text face.
            if (viewHolder.textLayout.getVisibility() == View.GONE){
                flip(viewHolder.textLayout, viewHolder.imageLayout, 0);
            }
            // On a fresh row no checked-change listener is attached yet, so this selection leaves
            // chart visibility to the layout. On a recycled row, the listener from the earlier
            // binding still reacts, and it targets this same holder.
            viewHolder.lineChoiceGroup.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.gearChart.setData(new ArrayList<Points>());
            viewHolder.temperatureChart.setData(new ArrayList<Points>());
            viewHolder.orderNumberView.setText("");
            viewHolder.dateView.setText("");
            viewHolder.projectView.setText("");
            viewHolder.flowView.setText("");
            viewHolder.timeView.setText("");

            // The mode field holds the gear chart's points as a JSON array. An empty or null
            // string gives an empty chart. Malformed JSON makes Gson throw, so the catch below
            // leaves this chart and the fields cleared above empty.
            String projectDate = records.get(position).getMode();//项目数据
            ArrayList<Points> gearPointsList = null;
            if (!TextUtils.isEmpty(projectDate)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Points objects rather than untyped maps.
                Type listType = new TypeToken<ArrayList<Points>>() {
                }.getType();
                gearPointsList = gson.fromJson(projectDate, listType);
            } else {
                gearPointsList = new ArrayList<Points>();
            }
            viewHolder.gearChart.setData(gearPointsList);
            // The temperature chart follows the same rule, using the temperature record field.
            String temperatureDate = records.get(position).getTemperaturerecord();
            ArrayList<Points> temperaturePointsList = null;
            if (!TextUtils.isEmpty(temperatureDate)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Points>>() {
                }.getType();
                temperaturePointsList = gson.fromJson(temperatureDate, listType);
            } else {
                temperaturePointsList = new ArrayList<Points>();
            }
            viewHolder.temperatureChart.setData(temperaturePointsList);
            // When the group already has this id checked, RadioGroup makes no change and fires no
            // callback.
            viewHolder.lineChoiceGroup.check(R.id.djm_record_rb_project);
            final Dhl01ViewHolder finalViewHolder1 = viewHolder;
            // This replaces any earlier listener, since a RadioGroup holds only one. Flow shows
            // the gear chart, project shows the temperature chart, and other ids leave both as
            // they are. If a parse above threw, this line is skipped for the current binding.
            viewHolder.lineChoiceGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {

                        case R.id.djm_record_rb_flow: {
                            finalViewHolder1.gearChart.setVisibility(View.VISIBLE);
                            finalViewHolder1.temperatureChart.setVisibility(View.GONE);
                            break;
                        }
                        case R.id.djm_record_rb_project: {
                            finalViewHolder1.gearChart.setVisibility(View.GONE);
                            finalViewHolder1.temperatureChart.setVisibility(View.VISIBLE);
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
            // An empty date becomes epoch 0. A non-numeric date throws, and the later fields stay
            // empty.
            String showDates = "0";
            if (TextUtils.isEmpty(dates)) {
                showDates = "0";
            } else {
                showDates = dates;
            }
            viewHolder.dateView.setText(DateFormatUtils.formatDate(Long.parseLong(showDates)));

            // The raw temperature string gets a Celsius sign appended, with no parsing or range
            // check.
            viewHolder.projectView.setText(records.get(position).getTemperature() + "\u2103");//温度
            viewHolder.flowView.setText(records.get(position).getLevel());

            String times = records.get(position).getTime();
            // A missing duration is formatted as 0 instead of throwing; non-numeric text still
            // throws and ends the binding in the catch below.
            if (TextUtils.isEmpty(times)){
                times = "0";
            }
            viewHolder.timeView.setText(DateFormatUtils.formatDurationHms(Long.parseLong(times)));//时间
            //评分固定显示
            viewHolder.scoreValueView.setText("99");
            viewHolder.scoreLevelView.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            // This setText overload takes the resource id directly, while the line above resolves
            // the string first; both show the resource text.
            viewHolder.scoreRankingView.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // Failures are printed instead of propagated, and the partly bound row is still
            // returned. The score views are not cleared at the top, so on a recycled row they keep
            // their earlier text.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * One holder exists per inflated row. Stored as the row's tag, it lets recycled rows reuse the
     * looked-up views and the click listeners bound to them.
     */
    private class Dhl01ViewHolder {
        private RelativeLayout textLayout;
        private RelativeLayout imageLayout;
        private ImageView textChangeButton;
        private ImageView imageChangeButton;
        private TextView orderNumberView;
        private TextView dateView;
        private TextView flowView;
        private TextView projectView;
        private TextView timeView;
        private TextView scoreValueView;
        private TextView scoreLevelView;
        private TextView scoreRankingView;
        private RadioGroup lineChoiceGroup;
        private LineChartViewItem_dhl01_2_gear gearChart;
        private LineChartViewItem_dhl01_2_temperature temperatureChart;

    }
}
