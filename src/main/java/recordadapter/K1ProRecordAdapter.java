/*
 * Binds a list of QueryRecordData records to list rows, each row holding a text face and a chart
 * face that two change icons flip between. getView inflates a row once, caches its child views in
 * a K1ProViewHolder stored as the view tag, and on every call resets the row to the text face. It
 * then clears all texts and charts and fills them from the record at that position. Two JSON
 * strings in the record feed the strength and frequency charts, and a RadioGroup picks which of
 * them is visible. An exception while binding is printed and leaves the remaining fields empty.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_smy_k1pro_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_smy_k1pro_strength;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

public class K1ProRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list read by getCount, getItem and getView; the constructor keeps this reference as
     * given, so changes to the list show once the adapter is told to refresh.
     */
    private List<QueryRecordData> records;



    public K1ProRecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Swaps which face is shown: if layoutText is not GONE it is hidden and layoutImage shown,
     * otherwise the reverse. The hiding face turns from 0 to 90 degrees about Y, and only when
     * that ends does it become GONE and the other face turn in from -90 to 0, so the two halves
     * play one after the other. Every caller here passes a duration of 0, so the swap is immediate
     * but still runs through the end listener.
     */
    private void animateFlip(final RelativeLayout layoutText, final RelativeLayout layoutImage, long duration) {
        final RelativeLayout showView;
        final RelativeLayout hideView;
        // INVISIBLE counts as showing here; only GONE makes the text face the one to bring back.
        if (layoutText.getVisibility() != View.GONE) {
            showView = layoutImage;
            hideView = layoutText;
        } else {
            showView = layoutText;
            hideView = layoutImage;
        }

        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90, 0);

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0, 90);

        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The old face leaves the layout before the new face starts turning in, so the two
                // faces do not share the layout mid-turn.
                hideView.setVisibility(View.GONE);
                showAnimator.start();
                showView.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator.start();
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
        // The id is the position itself, so an id does not stay with a record when the list is
        // reordered.
        return position;
    }

    /**
     * 首先判断一下convertView是否为空,如果为空则use LayoutInflater去inflate我们自定义的布局文件，然后创建一个holder对象,
     * 然后findViewById查找每个子view的id,赋值给holder的每个成员变量，最后将holder对象存放在view的tag中，如果view不为空
     * 那么我们就直接通过getTag()方法获取holder对象就行了。
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        K1ProViewHolder holder;
        if (convertView == null) {
            holder = new K1ProViewHolder();
            // With a null parent the row root's layout attributes are not applied from the list.
            view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k1pro, null);
            holder.layoutText = (RelativeLayout) view.findViewById(R.id.djm_record_rl_text_show);
            holder.layoutImage = (RelativeLayout) view.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = (TextView) view.findViewById(R.id.djm_record_tv_order_number);
            holder.date = (TextView) view.findViewById(R.id.djm_record_tv_date);
            holder.frequency = (TextView) view.findViewById(R.id.djm_record_tv_frequency);
            holder.strength = (TextView) view.findViewById(R.id.djm_record_tv_strength);
            holder.time = (TextView) view.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = view.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = view.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = view.findViewById(R.id.djm_record_tv_score_ranking);

            holder.lineChoose = (RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = (LineChartViewItem_smy_k1pro_strength)view.findViewById(R.id.djm_record_linechartviewitem_smy_strength);
            holder.frequencyChart = (LineChartViewItem_smy_k1pro_frequency)view.findViewById(R.id.djm_record_linechartviewitem_smy_frequency);

            // A new row starts on the text face. The click listeners below capture this holder, so
            // they keep toggling the same row whatever record it shows later.
            holder.layoutText.setVisibility(View.VISIBLE);
            holder.layoutImage.setVisibility(View.GONE);
            // Both icons call the same toggle, so either one flips to whichever face is not
            // showing.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateFlip(holder.layoutText,holder.layoutImage,0);

                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateFlip(holder.layoutText,holder.layoutImage,0);

                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (K1ProViewHolder) view.getTag();
        }
        try {

            // A recycled row may still be on the chart face from its last record; flipping it back
            // makes every bind start on the text face.
            if(holder.layoutText.getVisibility()== View.GONE){
                animateFlip(holder.layoutText,holder.layoutImage,0);
            }


            // Selects the strength button before this bind's listener is set. On a recycled row
            // the listener from an earlier bind, which uses this same holder, reacts to the
            // change; on a new row the charts keep the visibility the layout gives them.
            holder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.frequency.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            {
                // The power record JSON is parsed by Gson into a list of Points for the strength
                // chart. An empty or null string gives an empty list, and malformed JSON throws
                // into the outer catch, leaving the cleared fields empty.
                String strengths = records.get(position).getPowerrecord();
                List<Points> points;
                if (!TextUtils.isEmpty(strengths)) {
                    Gson gson = new Gson();
                    points = gson.fromJson(strengths, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    points = new ArrayList<>();
                }
                holder.strengthChart.setData(points);
            }
            {

                // The temperature record string is parsed the same way and feeds the frequency
                // chart.
                String temperaturerecord = records.get(position).getTemperaturerecord();
                List<Points> points;
                if (!TextUtils.isEmpty(temperaturerecord)) {
                    Gson gson = new Gson();
                    points = gson.fromJson(temperaturerecord, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    points = new ArrayList<>();
                }
                holder.frequencyChart.setData(points);
            }

            // Replaced on every bind; it only toggles which of the two charts is visible and does
            // not read the record.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {

                        case R.id.djm_record_rb_strength:
                            holder.strengthChart.setVisibility(View.VISIBLE);
                            holder.frequencyChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency:
                            holder.strengthChart.setVisibility(View.GONE);
                            holder.frequencyChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });




            // The order number is a string resource prefix followed by the verification value; a
            // null value is appended as the text null by string concatenation.
            holder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification());
            String date = records.get(position).getDate();
            // An empty or null date becomes 0. Text that is not a number throws here, and the
            // outer catch then leaves the remaining fields empty.
            long time = Long.parseLong((TextUtils.isEmpty(date)) ? "0" : date);
            holder.date.setText(DateFormatUtils.formatDate(time));
            String temperature = records.get(position).getTemperature();
            // The temperature field, parsed as an int with empty or null taken as 0, picks the
            // frequency text: 1 and 5 give 496-1645Hz, 2 gives 1645Hz, 3 gives 1157-1645Hz, 4
            // gives 496-1116Hz, and anything else, 0 included, gives an empty text. For example
            // "3" shows 1157-1645Hz. Text that is not a number throws into the outer catch.
            int value = Integer.parseInt((TextUtils.isEmpty(temperature)) ? "0" : temperature);
            String frequencyText = "496-1645Hz";
            if (1 == value) {
                frequencyText = "496-1645Hz";
            } else if (2 == value) {
                frequencyText = "1645Hz";
            } else if (3 == value) {
                frequencyText = "1157-1645Hz";
            } else if (4 == value) {
                frequencyText = "496-1116Hz";
            } else if (5 == value) {
                frequencyText = "496-1645Hz";
            } else {
                frequencyText = "";
            }
            holder.frequency.setText(frequencyText);
            holder.strength.setText(records.get(position).getPower());
            String t = records.get(position).getTime();
            // The duration is parsed like the date, with empty or null taken as 0, and passed to
            // formatDurationHms.
            long time1 = Long.parseLong((TextUtils.isEmpty(t)) ? "0" : t);
            holder.time.setText(DateFormatUtils.formatDurationHms(time1));
            // Score value, level and ranking are fixed texts, the same for every record.
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    private class K1ProViewHolder {

        private RelativeLayout layoutText;
        private RelativeLayout layoutImage;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView frequency;
        private TextView strength;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_smy_k1pro_strength strengthChart;
        private LineChartViewItem_smy_k1pro_frequency frequencyChart;

    }

}
