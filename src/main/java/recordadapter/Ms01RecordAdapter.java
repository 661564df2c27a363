/*
 * Binds each QueryRecordData in a list to a list row with one pressure line chart, built from the
 * record's power record JSON, and text labels for order number, date, mode, speed, time and fixed
 * scores. getView inflates a row only when no recycled view is given and keeps its child views in
 * an Ms01ViewHolder stored in the view's tag. Each call clears the row, parses the series with
 * Gson, then turns the mode and power strings into labels with integer parsing and defaults. flip
 * toggles between a text panel and an image panel, and any exception during binding is printed,
 * leaving the row partly filled.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_ms01_pressure;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Ms01RecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed, not copied. Every getCount and getView call reads it again.
     */
    private List<QueryRecordData> records;

    public Ms01RecordAdapter(Context context, List<QueryRecordData> records) {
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

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes if the list is reordered.
        return position;
    }

    /**
     * A recycled convertView keeps the previous record's text, chart and panel side, so all of
     * them are reset and rebound in the try block.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Ms01ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new Ms01ViewHolder();
            // A null parent means the root element's layout parameters are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_ms01, null);
            viewHolder.rlTextShow = (RelativeLayout) view.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.rlImageShow = (RelativeLayout) view.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.ivTextShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.ivImageShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.tvOrderNumber = (TextView) view.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.djm_record_tv_date);
            viewHolder.tvMode = (TextView) view.findViewById(R.id.djm_record_tv_mode);
            viewHolder.tvSpeed = (TextView) view.findViewById(R.id.djm_record_tv_speed);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.djm_record_tv_time);
            viewHolder.tvScoreValue = (TextView) view.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.tvScoreLevel = (TextView) view.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.tvScoreRanking = (TextView) view.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.chartPressure = (LineChartViewItem_ms01_pressure) view.findViewById(R.id.djm_record_linechartviewitem_ms01_pressure);
            // Rows start on the text panel, and flip expects exactly one panel to be visible.
            viewHolder.rlTextShow.setVisibility(View.VISIBLE);
            viewHolder.rlImageShow.setVisibility(View.GONE);
            // Both buttons pass the same arguments because flip reads current visibility to choose
            // the direction, so each click toggles the panels.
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

            // The tag holds the holder so a recycled view skips the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (Ms01ViewHolder) view.getTag();
        }
        try {
            // Brings a row left on the image panel back to text. The change lands in flip's
            // animation end callback.
            if (viewHolder.rlTextShow.getVisibility() == View.GONE)
                flip(viewHolder.rlTextShow, viewHolder.rlImageShow, 0);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.chartPressure.setData(new ArrayList<Points>());
            viewHolder.tvOrderNumber.setText("");
            viewHolder.tvDate.setText("");
            viewHolder.tvMode.setText("");
            viewHolder.tvSpeed.setText("");
            viewHolder.tvTime.setText("");

            // The pressure chart takes the power record field, and an empty string gives an empty
            // series.
            String powerrecord = records.get(position).getPowerrecord();
            List<Points> pointList;
            if (!TextUtils.isEmpty(powerrecord)) {
                Gson gson = new Gson();
                // Parses into a List of Points. Malformed JSON throws to the outer catch and leaves
                // all the text fields below empty.
                pointList = gson.fromJson(powerrecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                pointList = new ArrayList<Points>();
            }
            viewHolder.chartPressure.setData(pointList);

            // A null verification value is concatenated as the text null.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            viewHolder.tvOrderNumber.setText(orderNumber);
            String date = records.get(position).getDate();
            // An empty date becomes epoch 0. Non-numeric text throws in parseLong and leaves the
            // rest of the row empty.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            viewHolder.tvDate.setText(DateFormatUtils.formatDate(Long.parseLong(date)));

            String modeStr = records.get(position).getMode();
            String mode;
            // An empty mode, or one that is not an integer, falls back to the same label as mode
            // 1. Any other integer, such as 0 or 3, gets the custom label.
            if (TextUtils.isEmpty(modeStr))
                mode = context.getString(R.string.djm_ls02_mode_01);
            else {
                try {
                    int mod = Integer.parseInt(modeStr);
                    if (mod == 1) {
                        mode = context.getString(R.string.djm_ls02_mode_01);
                    } else {
                        mode = context.getString(R.string.djm_ls02_mode_custom);
                    }
                } catch (NumberFormatException e) {
                    mode = context.getString(R.string.djm_ls02_mode_01);
                    e.printStackTrace();
                }
            }
            viewHolder.tvMode.setText(mode);

            // The speed label is the power value minus 20. For "35" it shows 15, and for "10" it
            // shows -10. Empty or non-integer power shows 0.
            String powerStr = records.get(position).getPower();
            String power;
            if (!TextUtils.isEmpty(powerStr)) {
                try {
                    int temp = Integer.parseInt(powerStr);
                    power = "" + (temp - 20);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    power = "0";
                }
            } else power = "0";
            viewHolder.tvSpeed.setText(power);

            String time = records.get(position).getTime();
            // An empty time becomes 0. Non-numeric text throws to the outer catch, leaving the
            // time empty and the score views unfilled.
            if (TextUtils.isEmpty(time))
                time = "0";
            viewHolder.tvTime.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));
            // The score labels are the same fixed values for every record and are not cleared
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
        // Visibility only changes after the first half ends. temp and shown are final copies the
        // callback can read.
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
    private class Ms01ViewHolder {

        private RelativeLayout rlTextShow;
        private RelativeLayout rlImageShow;
        private ImageView ivTextShowChange;
        private ImageView ivImageShowChange;
        private TextView tvOrderNumber;
        private TextView tvDate;
        private TextView tvMode;
        private TextView tvSpeed;
        private TextView tvTime;
        private TextView tvScoreValue;
        private TextView tvScoreLevel;
        private TextView tvScoreRanking;
        private LineChartViewItem_ms01_pressure chartPressure;
    }

}
