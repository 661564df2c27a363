/*
 * Shows each record as a row with two faces: a text face with the order number, date, mode, power
 * and duration, and a chart face that plots the record's power readings. getView inflates a row
 * only for a new view, caches its views in a holder stored as the view tag, and wires both switch
 * icons to flip. flip swaps the faces by rotating one out and the other in about the Y axis. On
 * each bind the row goes back to the text face, is cleared and is then filled from the record, and
 * the mode chooses which of the two charts is visible.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_x06_powerEms;
import com.dj.djmshare.ui.widget.LineChartViewItem_x06_powerRm;
import com.google.gson.Gson;

import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class X06RecordAdapter extends BaseAdapter {
    private Context context;
    private List<QueryRecordData> records;

    public X06RecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Views of one row; a holder is created only when a row is inflated and is reached through the
     * view tag after that.
     */
    private class X06ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView strength;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private LineChartViewItem_x06_powerEms emsChart;
        private LineChartViewItem_x06_powerRm rmChart;
    }

    /**
     * The face to hide is chosen by the text face's visibility: if it is not GONE, the text face
     * turns out and the chart face turns in, else the reverse. The outgoing face turns from 0 to
     * 90 degrees and ends edge-on, and the incoming face turns from -90 to 0. Both calls in this
     * class pass a duration of 0.
     */
    private void flip(final RelativeLayout textShowLayout, final RelativeLayout imageShowLayout, long during) {
        final RelativeLayout hideView;
        final RelativeLayout showView;
        if (textShowLayout.getVisibility() != View.GONE) {
            hideView = textShowLayout;
            showView = imageShowLayout;
        } else {
            hideView = imageShowLayout;
            showView = textShowLayout;
        }
        final ObjectAnimator animatorIn = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        final ObjectAnimator animatorOut = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);

        animatorOut.setDuration(during);
        animatorIn.setDuration(during);
        // The incoming turn starts only once the outgoing one has ended and its face is GONE, so
        // the two faces are never visible together.
        animatorOut.addListener(new AnimatorListenerAdapter() { //数据隐藏
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                animatorIn.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        animatorOut.start();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        X06ViewHolder holder;
        if (convertView == null) {
            holder = new X06ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x06, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            holder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.emsChart = (LineChartViewItem_x06_powerEms) convertView.findViewById(R.id.djm_record_linechartview_x06_powerems);
            holder.rmChart = (LineChartViewItem_x06_powerRm) convertView.findViewById(R.id.djm_record_linechartview_x06_powerrm);

            // A newly inflated row starts on the text face, which is the state flip reads to pick
            // its direction.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            // The listeners capture this holder, not a position, so they always flip this view's
            // own faces, whatever record is bound to it later; they are set only once for each
            // inflated view.
            final X06ViewHolder finalHolder = holder;
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });


            convertView.setTag(holder);
        } else {
            holder = (X06ViewHolder) convertView.getTag();
        }
        try {
            // A click may have left a recycled row on the chart face; flipping back here makes
            // every bind start from the text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flip(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // Clear what a recycled row still shows before the new record is bound.
            holder.emsChart.setShowItemData(new ArrayList<Points>());
            holder.rmChart.setShowItemData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            // powerrecord holds a JSON array that Gson parses into Points. An empty string gives
            // an empty list, and malformed JSON throws into the outer catch after the fields above
            // were cleared. Both charts receive the same list, and the mode below decides which
            // one is visible.
            List<Points> itemData = null;
            String info = records.get(position).getPowerrecord();
            if (!TextUtils.isEmpty(info)) {
                Gson gson = new Gson();
                itemData = gson.fromJson(info, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                itemData = new ArrayList<Points>();
            }
            holder.emsChart.setShowItemData(itemData);
            holder.rmChart.setShowItemData(itemData);
            // The order number is the localized prefix followed by the verification value exactly
            // as stored.
            holder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification());
            String dateStr = records.get(position).getDate();
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            // An empty date becomes 0 before formatting. A non-numeric one throws
            // NumberFormatException, and the later fields stay blank from the clearing step.
            long date = Long.parseLong(dateStr);
            holder.date.setText(DateFormatUtils.formatDate(date));

            // When mode is null or empty, the label is cleared and the charts are set as for an
            // unknown mode, so a recycled row does not keep the previous record's mode.
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                String mode = records.get(position).getMode();
                // Mode "1" shows the rm label and the rm chart, and "2" shows the ems label and
                // the ems chart. Any other non-empty value writes a single space and falls back to
                // the rm chart.
                if (mode.equals("1")) {
                    holder.mode.setText(context.getString(R.string.djm_x06_mode_rm_text));
                    holder.emsChart.setVisibility(View.GONE);
                    holder.rmChart.setVisibility(View.VISIBLE);
                } else if (mode.equals("2")) {
                    holder.mode.setText(context.getString(R.string.djm_x06_mode_ems_text));
                    holder.emsChart.setVisibility(View.VISIBLE);
                    holder.rmChart.setVisibility(View.GONE);
                } else {
                    holder.mode.setText(" ");
                    holder.emsChart.setVisibility(View.GONE);
                    holder.rmChart.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mode.setText("");
                holder.emsChart.setVisibility(View.GONE);
                holder.rmChart.setVisibility(View.VISIBLE);
            }
            // Power is shown with a literal w appended. The duration string gets the same
            // empty-to-0 handling as the date before formatDurationHms.
            holder.strength.setText(records.get(position).getPower() + "w");
            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
