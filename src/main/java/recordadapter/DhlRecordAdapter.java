/*
 * Binds each QueryRecordData in a list to a list row with text fields and two line charts, a gear
 * chart built from the record's mode JSON and a temperature chart built from its temperature
 * record JSON. getView inflates a row only when no recycled view is given and keeps its child
 * views in a DhlViewHolder stored in the view's tag. Each call resets the row, parses both series
 * with Gson, then fills order number, date, temperature, level, time and fixed score labels in
 * that order. flip toggles between a text panel and an image panel, and a radio group chooses
 * which chart is visible.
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

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DhlRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed, not copied, and read again on every getCount and getView call.
     */
    private List<QueryRecordData> records;

    public DhlRecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * The id is the position, so it does not follow a record if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView keeps the previous record's data, panel side and chart choice, so
     * everything is rebound below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DhlViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new DhlViewHolder();
            // A null parent means the root element's layout parameters in the item layout are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dhl01_2, null);
            viewHolder.rlTextShow = (RelativeLayout) view.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.rlImageShow = (RelativeLayout) view.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.ivTextShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.ivImageShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.tvOrderNumber = (TextView) view.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.djm_record_tv_date);
            viewHolder.tvFlow = (TextView) view.findViewById(R.id.djm_record_tv_flow);
            viewHolder.tvProject = (TextView) view.findViewById(R.id.djm_record_tv_project);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.djm_record_tv_time);
            viewHolder.tvScoreValue = (TextView) view.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.tvScoreLevel = (TextView) view.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.tvScoreRanking = (TextView) view.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.rgLineChoose = (RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.chartGear = (LineChartViewItem_dhl01_2_gear) view.findViewById(R.id.djm_record_linechartviewitem_dhl01_2_gear);
            viewHolder.chartTemperature = (LineChartViewItem_dhl01_2_temperature) view.findViewById(R.id.djm_record_linechartviewitem_dhl01_2_temperature);
            // A new row starts on the text panel, and flip expects exactly one panel to be
            // visible.
            viewHolder.rlTextShow.setVisibility(View.VISIBLE);
            viewHolder.rlImageShow.setVisibility(View.GONE);
            // Both buttons pass the same arguments because flip decides the direction from current
            // visibility, so every click toggles the panels.
            viewHolder.ivTextShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(viewHolder.rlTextShow, viewHolder.rlImageShow, 0);
                }
            });
            viewHolder.ivImageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(viewHolder.rlTextShow, viewHolder.rlImageShow, 0);
                }
            });

            // The tag keeps the holder so a recycled view skips the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (DhlViewHolder) view.getTag();
        }
        try {
            // Brings a row left on the image panel back to text. The change lands in flip's
            // animation end callback.
            if (viewHolder.rlTextShow.getVisibility() == View.GONE)
                flip(viewHolder.rlTextShow, viewHolder.rlImageShow, 0);
            // Runs before the listener is replaced, so on a recycled row the earlier listener,
            // which points at this same holder, shows the temperature chart again. A new row has
            // no listener yet and keeps the layout's visibility.
            viewHolder.rgLineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.chartGear.setData(new ArrayList<Points>());
            viewHolder.chartTemperature.setData(new ArrayList<Points>());
            viewHolder.tvOrderNumber.setText("");
            viewHolder.tvDate.setText("");
            viewHolder.tvProject.setText("");
            viewHolder.tvFlow.setText("");
            viewHolder.tvTime.setText("");

            // The gear chart's series is read from the mode field, and an empty string gives an
            // empty list.
            String recordString = records.get(position).getMode();
            ArrayList<Points> pointList;
            if (!TextUtils.isEmpty(recordString)) {
                Gson gson = new Gson();
                // TypeToken keeps the generic element type, so Gson builds Points objects and
                // not raw maps. Invalid JSON throws, and the outer catch then leaves every field
                // bound after this one empty.
                pointList = gson.fromJson(recordString, new TypeToken<ArrayList<Points>>() {
                }.getType());
            } else pointList = new ArrayList<Points>();
            viewHolder.chartGear.setData(pointList);

            // The temperature series follows the same rule, and a JSON error again goes to the
            // outer catch.
            String temperaturerecord = records.get(position).getTemperaturerecord();
            ArrayList<Points> tpointList;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                Gson gson = new Gson();
                tpointList = gson.fromJson(temperaturerecord, new TypeToken<ArrayList<Points>>() {
                }.getType());
            } else tpointList = new ArrayList<Points>();
            viewHolder.chartTemperature.setData(tpointList);
            // Selecting an already selected button fires no change event.
            viewHolder.rgLineChoose.check(R.id.djm_record_rb_project);
            // The flow button shows the gear chart and the project button shows the temperature
            // chart. Any other id leaves visibility unchanged.
            viewHolder.rgLineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            viewHolder.chartGear.setVisibility(View.VISIBLE);
                            viewHolder.chartTemperature.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            viewHolder.chartGear.setVisibility(View.GONE);
                            viewHolder.chartTemperature.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            // A null verification value is concatenated as the text null.
            viewHolder.tvOrderNumber.setText(context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification());
            String date = records.get(position).getDate();
            // An empty date becomes epoch 0 so parseLong does not throw. Non-numeric text still
            // throws and leaves the remaining fields empty.
            if (TextUtils.isEmpty(date))
                date = "0";
            viewHolder.tvDate.setText(DateFormatUtils.formatDate(Long.parseLong(date)));
            // The temperature value is shown as is with ℃ appended. A null value would read null℃.
            viewHolder.tvProject.setText(records.get(position).getTemperature() + "℃");
            viewHolder.tvFlow.setText(records.get(position).getLevel());
            // An empty time becomes 0 before parseLong. Non-numeric text throws to the outer
            // catch, leaving the time and score views unfilled.
            String time = records.get(position).getTime();
            if (TextUtils.isEmpty(time))
                time = "0";
            viewHolder.tvTime.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));
            // The score labels are the same fixed values for every record. They are not cleared
            // above, so they keep earlier text when a prior step throws.
            viewHolder.tvScoreValue.setText("99");
            viewHolder.tvScoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.tvScoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    // Swaps the visible panel with the hidden one using a rotation animation.
    private void flip(RelativeLayout fromView, RelativeLayout toView, long duration) {
        RelativeLayout tmp = toView;
        final RelativeLayout temp;
        final RelativeLayout shown;
        // Callers pass the text panel first. When it is showing, the two swap so that fromView
        // becomes the hidden panel and toView the visible one.
        if (fromView.getVisibility() != View.GONE) {
            toView = fromView;
            fromView = tmp;
        }
        temp = toView;
        shown = fromView;
        // The outgoing panel rotates from 0 to 90 degrees around Y and the incoming one from -90
        // to 0, so the swap happens edge-on.
        final ObjectAnimator animFrom = ObjectAnimator.ofFloat(fromView, "rotationY", -90f, 0);
        final ObjectAnimator animTo = ObjectAnimator.ofFloat(toView, "rotationY", 0, 90f);
        animTo.setDuration(duration);
        animFrom.setDuration(duration);
        // Visibility only changes after the first half ends. temp and shown are final copies that
        // the callback can read.
        animTo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                temp.setVisibility(View.GONE);
                animFrom.start();
                shown.setVisibility(View.VISIBLE);
            }
        });
        animTo.start();
    }

    /**
     * Holds the child views of one inflated row, reused each time that row is rebound.
     */
    private class DhlViewHolder {

        private RelativeLayout rlTextShow;
        private RelativeLayout rlImageShow;
        private ImageView ivTextShowChange;
        private ImageView ivImageShowChange;
        private TextView tvOrderNumber;
        private TextView tvDate;
        private TextView tvFlow;
        private TextView tvProject;
        private TextView tvTime;
        private TextView tvScoreValue;
        private TextView tvScoreLevel;
        private TextView tvScoreRanking;
        private RadioGroup rgLineChoose;
        private LineChartViewItem_dhl01_2_gear chartGear;
        private LineChartViewItem_dhl01_2_temperature chartTemperature;
    }

}
