/*
 * Binds each QueryRecordData in a list to a list row that shows text fields and three line charts
 * (mode, strength and temperature), and can flip between a text panel and an image panel. getView
 * inflates a row only when no recycled view is passed in and keeps its child views in a
 * CbsfViewHolder stored in the view's tag. On every call it resets the row, parses the record's
 * JSON strings with Gson, and fills the charts and labels in a fixed order. The two panel buttons
 * and the reset step all use flip, which toggles whichever panel is showing. A radio group picks
 * the one chart that is visible, and any exception during binding is printed, leaving the row
 * filled only up to the failing step.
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
import com.dj.djmshare.ui.record.bean.ABPoints;
import com.dj.djmshare.ui.record.bean.NewPoints;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_cbsf_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_cbsf_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_cbsf_temperature;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CbsfRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed, not copied. getCount and getView read it on every call, so changes to the
     * list appear after the list view is told the data changed.
     */
    private List<QueryRecordData> records;

    public CbsfRecordAdapter(Context context, List<QueryRecordData> records) {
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
     * The id is just the position, so it does not stay with a record if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView still holds the previous record's text, charts, panel side and chart
     * choice, so the try block below rebinds all of them for the new position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CbsfViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new CbsfViewHolder();
            // Inflating with a null parent means the layout parameters declared on the item's root
            // element are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_cbsf, null);
            viewHolder.rlTextShow = (RelativeLayout) view.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.rlImageShow = (RelativeLayout) view.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.ivTextShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.ivImageShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.tvOrderNumber = (TextView) view.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.djm_record_tv_date);
            viewHolder.tvMode = (TextView) view.findViewById(R.id.djm_record_tv_mode);
            viewHolder.tvStrength = (TextView) view.findViewById(R.id.djm_record_tv_strength);
            viewHolder.tvTemperature = (TextView) view.findViewById(R.id.djm_record_tv_temperature);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.djm_record_tv_time);
            viewHolder.tvScoreValue = (TextView) view.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.tvScoreLevel = (TextView) view.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.tvScoreRanking = (TextView) view.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.rgLineChoose = (RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.chartMode = (LineChartViewItem_cbsf_mode) view.findViewById(R.id.djm_record_linechartviewitem_cbsf_mode);
            viewHolder.chartStrength = (LineChartViewItem_cbsf_strength) view.findViewById(R.id.djm_record_linechartviewitem_cbsf_strength);
            viewHolder.chartTemperature = (LineChartViewItem_cbsf_temperature) view.findViewById(R.id.djm_record_linechartviewitem_cbsf_tem);
            // A new row starts on the text panel. flip depends on exactly one of the two panels
            // being visible.
            viewHolder.rlTextShow.setVisibility(View.VISIBLE);
            viewHolder.rlImageShow.setVisibility(View.GONE);
            // Both buttons call flip with the same arguments, and flip works out which panel is
            // showing, so every click toggles sides. A duration of 0 makes the swap look instant.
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

            // The holder is kept in the tag so a recycled convertView gets its child views back
            // without another findViewById pass.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CbsfViewHolder) view.getTag();
        }
        try {
            // A row left on the image panel is flipped back so every newly bound record starts on
            // text. The visibility change itself happens in flip's animation end callback, not
            // during this call.
            if (viewHolder.rlTextShow.getVisibility() == View.GONE)
                flip(viewHolder.rlTextShow, viewHolder.rlImageShow, 0);

            // Runs before the listener below is replaced, so on a recycled row the earlier
            // listener, which points at this same holder, switches the visible chart back to mode.
            // A freshly inflated row has no listener yet, so its chart visibility comes from the
            // layout.
            viewHolder.rgLineChoose.check(R.id.djm_record_rb_mode);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.chartMode.setData(new ArrayList<NewPoints>());
            viewHolder.chartStrength.setData(new ArrayList<NewPoints>());
            viewHolder.chartTemperature.setData(new ArrayList<NewPoints>());
            viewHolder.tvOrderNumber.setText("");
            viewHolder.tvDate.setText("");
            viewHolder.tvMode.setText("");
            viewHolder.tvStrength.setText("");
            viewHolder.tvTemperature.setText("");
            viewHolder.tvTime.setText("");

            String recordString = records.get(position).getRecord();
            ArrayList<NewPoints> pointList;
            if (!TextUtils.isEmpty(recordString)) {
                Gson gson = new Gson();
                // Each series parses into NewPoints. A JSON error here reaches the outer catch and
                // leaves later fields, such as the order number and date, empty.
                pointList = gson.fromJson(recordString, new TypeToken<ArrayList<NewPoints>>() {
                }.getType());
            } else pointList = new ArrayList<NewPoints>();
            viewHolder.chartMode.setData(pointList);

            // The strength chart takes the power record field. As with the mode series, an empty
            // string gives an empty list.
            String powerrecord = records.get(position).getPowerrecord();
            ArrayList<NewPoints> upointList;
            if (!TextUtils.isEmpty(powerrecord)) {
                Gson gson = new Gson();
                upointList = gson.fromJson(powerrecord, new TypeToken<ArrayList<NewPoints>>() {
                }.getType());
            } else upointList = new ArrayList<NewPoints>();
            viewHolder.chartStrength.setData(upointList);

            // The temperature chart series follows the same parse rule. A JSON error here also
            // jumps to the outer catch.
            String temperaturerecord = records.get(position).getTemperaturerecord();
            ArrayList<NewPoints> vpointList;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                Gson gson = new Gson();
                vpointList = gson.fromJson(temperaturerecord, new TypeToken<ArrayList<NewPoints>>() {
                }.getType());
            } else vpointList = new ArrayList<NewPoints>();
            viewHolder.chartTemperature.setData(vpointList);
            // When the mode button is already selected, RadioGroup fires no change event, so this
            // second check does not touch the charts.
            viewHolder.rgLineChoose.check(R.id.djm_record_rb_mode);
            // A new listener replaces the old one on every bind. Each known id shows one chart and
            // hides the other two, and any other id leaves visibility unchanged.
            viewHolder.rgLineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_mode:
                            viewHolder.chartMode.setVisibility(View.VISIBLE);
                            viewHolder.chartStrength.setVisibility(View.GONE);
                            viewHolder.chartTemperature.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_strength:
                            viewHolder.chartMode.setVisibility(View.GONE);
                            viewHolder.chartStrength.setVisibility(View.VISIBLE);
                            viewHolder.chartTemperature.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_temperature:
                            viewHolder.chartMode.setVisibility(View.GONE);
                            viewHolder.chartStrength.setVisibility(View.GONE);
                            viewHolder.chartTemperature.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            // A null verification value is concatenated as the text null.
            viewHolder.tvOrderNumber.setText(context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification());
            String date = records.get(position).getDate();
            // An empty date becomes epoch 0 so parseLong does not throw. Non-numeric text still
            // throws and leaves every later field empty.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            viewHolder.tvDate.setText(DateFormatUtils.formatDate(Long.parseLong(date)));

            // The mode string is JSON for an ABPoints object whose a and b values index the label
            // table below.
            String mode = records.get(position).getMode();
            if (!TextUtils.isEmpty(mode)) {
                try {
                    Gson gson = new Gson();
                    ABPoints abPoints = gson.fromJson(mode, new TypeToken<ABPoints>() {
                    }.getType());
                    // Index 0 is blank, 1 to 4 are A1 to A4 and 5 to 8 are M1 to M4. For a = 2 and
                    // b = 6 the label is "a:A2  -  b:M2". An index outside 0 to 8 throws, and the
                    // catch turns that into an empty label.
                    String[] strings = {"", "A1", "A2", "A3", "A4", "M1", "M2", "M3", "M4"};
                    mode = "a:" + strings[abPoints.getA()] + "  -  b:" + strings[abPoints.getB()];
                } catch (Exception e) {
                    e.printStackTrace();
                    mode = "";
                }
            } else mode = "";
            viewHolder.tvMode.setText(mode);

            String power = records.get(position).getPower();
            if (!TextUtils.isEmpty(power)) {
                try {
                    Gson gson = new Gson();
                    ABPoints abPoints = gson.fromJson(power, new TypeToken<ABPoints>() {
                    }.getType());
                    // For a = 30 and b = 45 the label reads "a:30%  -  b:45%".
                    power = "a:" + abPoints.getA() + "%  -  b:" + abPoints.getB() + "%";
                } catch (com.google.gson.JsonSyntaxException e) {
                    e.printStackTrace();
                    power = "";
                }
            } else power = "";
            viewHolder.tvStrength.setText(power);

            String temperature = records.get(position).getTemperature();
            if (!TextUtils.isEmpty(temperature)) {
                try {
                    Gson gson = new Gson();
                    ABPoints abPoints = gson.fromJson(temperature, new TypeToken<ABPoints>() {
                    }.getType());
                    // For a = 38 and b = 40 the label reads "a:38℃  -  b:40℃". Errors are handled
                    // the same way as for power.
                    temperature = "a:" + abPoints.getA() + "℃  -  b:" + abPoints.getB() + "℃";
                } catch (com.google.gson.JsonSyntaxException e) {
                    e.printStackTrace();
                    temperature = "";
                }
            } else temperature = "";
            viewHolder.tvTemperature.setText(temperature);

            String time = records.get(position).getTime();
            // An empty time becomes 0 before parseLong. Non-numeric text throws to the outer
            // catch.
            if (TextUtils.isEmpty(time))
                time = "0";
            viewHolder.tvTime.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));
            // Score value, level and ranking are the same fixed values for every record. They are
            // not reset above, and they are skipped whenever an earlier step throws.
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
        // All callers pass the text panel first and the image panel second. When the first panel
        // is showing, the two swap so that fromView is the hidden panel and toView the visible
        // one.
        if (fromView.getVisibility() != View.GONE) {
            toView = fromView;
            fromView = tmp;
        }
        temp = toView;
        shown = fromView;
        // The outgoing panel turns from 0 to 90 degrees around Y and the incoming one from -90 to
        // 0, so each is edge-on at the moment of the switch.
        final ObjectAnimator animFrom = ObjectAnimator.ofFloat(fromView, "rotationY", -90f, 0);
        final ObjectAnimator animTo = ObjectAnimator.ofFloat(toView, "rotationY", 0, 90f);
        animTo.setDuration(duration);
        animFrom.setDuration(duration);
        // Hiding the old panel, starting the second half and showing the new panel all wait for
        // the first half to end. temp and shown are final copies so this listener can read them.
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
     * Holds the child views of one inflated row. It is created once per inflation and reused on
     * every rebind of that row.
     */
    private class CbsfViewHolder {

        private RelativeLayout rlTextShow;
        private RelativeLayout rlImageShow;
        private ImageView ivTextShowChange;
        private ImageView ivImageShowChange;
        private TextView tvOrderNumber;
        private TextView tvDate;
        private TextView tvMode;
        private TextView tvStrength;
        private TextView tvTemperature;
        private TextView tvTime;
        private TextView tvScoreValue;
        private TextView tvScoreLevel;
        private TextView tvScoreRanking;
        private RadioGroup rgLineChoose;
        private LineChartViewItem_cbsf_mode chartMode;
        private LineChartViewItem_cbsf_strength chartStrength;
        private LineChartViewItem_cbsf_temperature chartTemperature;
    }

}
