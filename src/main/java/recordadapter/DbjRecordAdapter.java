/*
 * Binds a list of QueryRecordData into list rows with two faces: a text face (order number, date,
 * frequency band, strength, duration, score) and a chart face with a strength chart and a
 * frequency chart, picked by a radio group. getView inflates a row once, keeps its views in a
 * DbjRecordHolder stored as the view's tag, and wires the two face-switch icons to flip. Every
 * later bind turns the row back to its text face, selects the strength chart, clears old values
 * and fills in the new record. After inflation, flip is the only code that changes which face is
 * visible, using two chained Y-axis rotations.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_dbj_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_smy_strength;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class DbjRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself is kept, not a copy, so getCount and getView always read its
     * current contents; each position passed in must be below its size.
     */
    private List<QueryRecordData> records;

    public DbjRecordAdapter(Context context, List<QueryRecordData> records) {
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
        // Ids are list positions, so an id names a slot rather than a record and changes meaning
        // when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DbjRecordHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and
        // searched only here; recycled rows get their holder back from the tag.
        if (convertView == null) {
            holder = new DbjRecordHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dbj, null);
            holder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);

            holder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);

            holder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = convertView.findViewById(R.id.djm_record_tv_date);
            holder.frequency = convertView.findViewById(R.id.djm_record_tv_frequency);
            holder.strength = convertView.findViewById(R.id.djm_record_tv_strength);
            holder.time = convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChoose = convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = convertView.findViewById(R.id.djm_record_linechartviewitem_smy_strength);
            holder.frequencyChart = convertView.findViewById(R.id.djm_record_linechartviewitem_dbj_frequency);

            // New rows start on the text face. flip picks its direction from the text face alone,
            // so these two visibilities must stay opposite.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            // The click listeners capture this holder, which stays tied to this view for every
            // reuse, so they are attached once per inflation. Both icons call the same flip, which
            // works out the direction itself.
            DbjRecordHolder finalHolder = holder;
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
            holder = (DbjRecordHolder) convertView.getTag();
        }

        try {
            // A recycled row may have been left on the chart face; flipping it back makes each
            // bound row open on the text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flip(holder.textShowLayout, holder.imageShowLayout, 0);
            }
            // On a recycled row, the listener set in an earlier bind reacts to this check when the
            // selection changes, bringing the strength chart back into view.
            holder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.frequency.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            // An empty JSON string gives an empty list. Malformed JSON throws into the outer catch
            // and leaves the rest of the row empty.
            String powerrecord = records.get(position).getPowerrecord();
            List<Points> strengthData;
            if (!TextUtils.isEmpty(powerrecord)) {
                strengthData = new Gson().fromJson(powerrecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                strengthData = new ArrayList<>();
            }
            holder.strengthChart.setData(strengthData);

            String temperaturerecord = records.get(position).getTemperaturerecord();
            List<Points> frequencyData;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                frequencyData = new Gson().fromJson(temperaturerecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                frequencyData = new ArrayList<>();
            }
            holder.frequencyChart.setData(frequencyData);

            DbjRecordHolder finalHolder1 = holder;
            // Set again on every bind; it only toggles which of this holder's two charts is
            // visible, since their data was set above.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength:
                            finalHolder1.strengthChart.setVisibility(View.VISIBLE);
                            finalHolder1.frequencyChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency:
                            finalHolder1.strengthChart.setVisibility(View.GONE);
                            finalHolder1.frequencyChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The order line is the label from resources followed by the record's verification
            // value.
            String orderNumberStr = context.getString(R.string.Order_No_mao_hao);
            String verification = records.get(position).getVerification();
            orderNumberStr += verification;
            holder.orderNumber.setText(orderNumberStr);

            String dateStr = records.get(position).getDate();
            // An empty date is parsed as 0. Text that is not a whole number makes parseLong throw
            // into the catch below, so frequency, strength and time stay empty from the clearing
            // above.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            String frequencyStr = records.get(position).getTemperature();
            if (TextUtils.isEmpty(frequencyStr)) {
                frequencyStr = "0";
            }
            String frequencyContent = "";
            // The temperature field holds a band code; for example "3" shows "496-1116Hz". Any
            // code outside 1 to 4, including an empty field read as 0, shows no band.
            int frequencyId = Integer.parseInt(frequencyStr);
            if (1 == frequencyId) {
                frequencyContent = "1645Hz";
            } else if (2 == frequencyId) {
                frequencyContent = "1157-1645Hz";
            } else if (3 == frequencyId) {
                frequencyContent = "496-1116Hz";
            } else if (4 == frequencyId) {
                frequencyContent = "496-1645Hz";
            }
            holder.frequency.setText(frequencyContent);
            holder.strength.setText(records.get(position).getPower());

            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            // An empty time is read as 0 in the same way as the date before it is formatted as a
            // duration.
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
            // The score, level and ranking texts are the same for every record.
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's views so that binding never has to search the view tree again.
     */
    private class DbjRecordHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;//切换显示数据包括文字和图片，显示文字
        private ImageView imageShowChange;//切换显示数据包括文字和图片，显示图片

        private TextView orderNumber;
        private TextView date;
        private TextView frequency;
        private TextView strength;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_smy_strength strengthChart;
        private LineChartViewItem_dbj_frequency frequencyChart;
    }

    /**
     * Turns the visible face from 0 to 90 degrees about the Y axis, then turns the other face from
     * -90 to 0. Both halves use the same duration, and every caller in this file passes 0.
     */
    private void flip(RelativeLayout textShowLayout, RelativeLayout imageShowLayout, long duration) {
        final RelativeLayout hiddenLayout;//要关闭的布局
        final RelativeLayout shownLayout;//要打开的布局

        final ObjectAnimator showAnimator;//打开的布局动画
        ObjectAnimator hideAnimator;//关闭的布局动画
        if (textShowLayout.getVisibility() == View.GONE) {//文字布局隐藏时翻回文字布局，否则翻到图片布局
            hiddenLayout = imageShowLayout;
            shownLayout = textShowLayout;

            showAnimator = ObjectAnimator.ofFloat(textShowLayout, "rotationY", -90, 0);//从-90-0y轴方向翻转  打开textshowlayout
            hideAnimator = ObjectAnimator.ofFloat(imageShowLayout, "rotationY", 0, 90);
        } else {
            hiddenLayout = textShowLayout;
            shownLayout = imageShowLayout;

            showAnimator = ObjectAnimator.ofFloat(imageShowLayout, "rotationY", -90, 0);
            hideAnimator = ObjectAnimator.ofFloat(textShowLayout, "rotationY", 0, 90);
        }
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {//关闭动画结束，打开另一个布局的动画，将要被打开的布局显示
                // The old face is hidden only once it has turned edge-on at 90 degrees. The new
                // face starts its turn at -90, also edge-on, so it comes into view turning toward
                // the viewer.
                hiddenLayout.setVisibility(View.GONE);
                showAnimator.start();
                shownLayout.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator.start();
    }
}
