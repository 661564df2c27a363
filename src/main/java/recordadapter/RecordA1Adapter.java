/*
 * Binds each QueryRecordData in a list to a row that can flip between a text panel and an image
 * panel, and draws one or two line charts from JSON point lists stored on the record. getView
 * inflates a row once and caches its views in an A1ViewHolder kept as the row's tag. On every bind
 * it resets the row, parses the record's point strings with Gson, and picks the charts and labels
 * by the mode field: "2" selects the U set and anything else the RM set. flipLayouts is shared by
 * the two flip buttons and by the reset that returns a recycled row to its text panel.
 */
package recordadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import com.dj.djmshare.ui.widget.LineChartViewItem_a1_gear;
import com.dj.djmshare.ui.widget.LineChartViewItem_a1_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_a1_strength;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecordA1Adapter extends BaseAdapter  {
    private Context context;

    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show after
     * notifyDataSetChanged; a null list makes getCount throw a NullPointerException.
     */
    private List<QueryRecordData> records;

    public RecordA1Adapter(Context context,List<QueryRecordData> records) {
        this.context = context;
        this.records = records;

    }

    /**
     * 翻转切换两个布局：当前显示的隐藏，另一个显示。
     *
     * @param v     布局一
     * @param u     布局二
     * @param speed 动画时长
     */
    private void flipLayouts(RelativeLayout v, RelativeLayout u, long speed) {
        // Whichever panel is not GONE (INVISIBLE counts too) is treated as the shown one. The swap
        // makes v the panel to reveal and u the panel to hide. Example: text shown and image GONE,
        // called as (text, image), gives v = image and u = text; a second call with the same
        // arguments flips back.
        if (v.getVisibility() != View.GONE) {
            RelativeLayout temp = u;
            u = v;
            v = temp;
        }
        // v turns in from edge-on (-90 degrees) to face-on, while u turns out from face-on to
        // edge-on (90 degrees), so the swap happens while both stand edge-on.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotationY",
                new float[]{-90f, 0.0f});
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(u, "rotationY",
                new float[]{0.0f, 90f});
        anim2.setDuration(speed);
        anim.setDuration(speed);

        // The parameters were reassigned above, so final copies are needed for the anonymous
        // listener to capture them.
        final RelativeLayout finalU = u;
        final RelativeLayout finalV = v;
        // The reveal waits for the hide to finish: only when anim2 ends does u become GONE, v
        // become VISIBLE and anim start. Every caller in this class passes a speed of 0, so both
        // halves take no time.
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalU.setVisibility(View.GONE);
                anim.start();
                finalV.setVisibility(View.VISIBLE);
            }
        });

        anim2.start();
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

    /**
     * Creates the view tree and holder only when no recycled view is passed; otherwise it reuses
     * the holder from the tag. A recycled row still shows an earlier record, so each bind first
     * resets the panel, charts and texts, then fills them from records.get(position).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final A1ViewHolder viewHolder;

        if(convertView == null){
            viewHolder = new A1ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_a1,null);

            viewHolder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textShowChange= convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange= convertView.findViewById(R.id.djm_record_iv_image_show_change);

            viewHolder.orderNumber=convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date= convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.mode= convertView.findViewById(R.id.djm_record_tv_mode);
            viewHolder.strength =convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.timeLabel =convertView.findViewById(R.id.djm_record_tv_time_text);
            viewHolder.time =convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue =convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel =convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking =convertView.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.lineChoose =convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.modeChart=convertView.findViewById(R.id.djm_record_linechartviewitem_a1_mode);
            viewHolder.gearChart=convertView.findViewById(R.id.djm_record_linechartviewitem_a1_gear);
            viewHolder.strengthChart=convertView.findViewById(R.id.djm_record_linechartviewitem_a1_strength);


            // A new row starts on the text panel, the same state the reset below restores for
            // recycled rows.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);


            // These click listeners are attached once per inflated row. They capture the holder,
            // not a position, so they stay correct when the row is reused for another record.
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipLayouts(viewHolder.textShowLayout, viewHolder.imageShowLayout,0);


                }
            });
            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipLayouts(viewHolder.textShowLayout, viewHolder.imageShowLayout,0);

                }
            });

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (A1ViewHolder) convertView.getTag();
        }
        try {

            // A row recycled while showing its image panel is flipped back, so every bind starts
            // on the text panel.
            if (viewHolder.textShowLayout.getVisibility()==View.GONE) {
                flipLayouts(viewHolder.textShowLayout, viewHolder.imageShowLayout,0);
            }

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.modeChart.setData(new ArrayList<Points>());
            viewHolder.gearChart.setData(new ArrayList<Points>());
            viewHolder.strengthChart.setData(new ArrayList<Points>());
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.strength.setText("");
            viewHolder.time.setText("");

            // A null or empty mode falls back to "0", which takes the non-U branch. For example,
            // mode "3" shows RM and mode "2" shows U.
            String mode="0";
            if(!TextUtils.isEmpty(records.get(position).getMode())){
                mode=records.get(position).getMode();
            }
            String modeString="RM";
            if("2".equals(mode)){
                modeString="U";
            }else{
                modeString="RM";
            }
            viewHolder.mode.setText(modeString);


        // Mode "2" fills two charts, record into modeChart and pressurerecord into gearChart, and
        // shows the tab group to choose between them. Any other mode fills only strengthChart from
        // powerrecord and hides the tab group. An empty string gives an empty list, so that chart
        // stays cleared.
        if("2".equals(mode)){

            String record=records.get(position).getRecord();
            List<Points> points= new ArrayList<>();
            if(!TextUtils.isEmpty(record)) {
                // Gson parses the JSON array string into Points objects. Malformed JSON throws
                // into the catch below and skips every later step of this bind.
                List<Points> user = new Gson().fromJson(record, new TypeToken<List<Points>>() {
                }.getType());
                points=user;
            }
            viewHolder.modeChart.setData(points);


            String  pressurerecord=records.get(position).getPressurerecord();
            List<Points> pressurepoints= new ArrayList<>();
            if(!TextUtils.isEmpty(pressurerecord)) {
                List<Points> pressureuser = new Gson().fromJson(pressurerecord, new TypeToken<List<Points>>() {
                }.getType());
                pressurepoints=pressureuser;
            }
            viewHolder.gearChart.setData(pressurepoints);
            viewHolder.lineChoose.setVisibility(View.VISIBLE);
        }else{
           String  powerrecord=records.get(position).getPowerrecord();
            List<Points> powerrecordpoints= new ArrayList<>();
            if(!TextUtils.isEmpty(powerrecord)) {
                List<Points> user = new Gson().fromJson(powerrecord, new TypeToken<List<Points>>() {
                }.getType());
                powerrecordpoints=user;
            }
            viewHolder.strengthChart.setData(powerrecordpoints);
            viewHolder.lineChoose.setVisibility(View.GONE);


        }

        // The listener is replaced on each bind so that it sees this record's mode. The strength
        // tab then means gearChart for mode "2" and strengthChart for all other modes.
        final String finalMode = mode;
        viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            // Silences the lint check on switching over resource ids, which are not compile-time
            // constants in library modules.
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 切换显示的图表
                switch (checkedId){

                    case R.id.djm_record_rb_mode:
                        viewHolder.modeChart.setVisibility(View.VISIBLE);
                        viewHolder.gearChart.setVisibility(View.GONE);
                        viewHolder.strengthChart.setVisibility(View.GONE);
                        break;
                    case R.id.djm_record_rb_strength:
                        if ("2".equals(finalMode)) {
                            viewHolder.modeChart.setVisibility(View.GONE);
                            viewHolder.gearChart.setVisibility(View.VISIBLE);
                            viewHolder.strengthChart.setVisibility(View.GONE);

                        } else {
                            viewHolder.modeChart.setVisibility(View.GONE);
                            viewHolder.gearChart.setVisibility(View.GONE);
                            viewHolder.strengthChart.setVisibility(View.VISIBLE);

                        }

                        break;
                    default:
                        break;
                }

            }
        });
        // Strength is the default tab on every bind. Clearing first makes this bind's listener
        // see the check even when strength was already checked.
        viewHolder.lineChoose.clearCheck();
        viewHolder.lineChoose.check(R.id.djm_record_rb_strength);

        // The order text is the localized prefix followed by the verification value as stored.
        String no=context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification();
            viewHolder.orderNumber.setText(no);

        // A missing date defaults to "0", so formatDate receives 0L. A non-numeric date makes
        // Long.parseLong throw; the bind then ends in the catch with the date, strength and time
        // texts left empty from the reset.
        String dateStr="0";
        if(!TextUtils.isEmpty(records.get(position).getDate())){
            dateStr=records.get(position).getDate();
        }
        viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

        String powerStr="0";
        if(!TextUtils.isEmpty(records.get(position).getPower())){
            powerStr=records.get(position).getPower();
        }
        viewHolder.strength.setText(powerStr);

        // Mode "2" shows the vacuo value unformatted under the times label. Other modes parse time
        // as a number, format it with formatDurationHms and show it under the time label. The
        // label is rewritten on every bind because the reset does not clear it.
        if("2".equals(mode)){

            String vacuostr="0";
            if(!TextUtils.isEmpty(records.get(position).getVacuo())){
                vacuostr=records.get(position).getVacuo();
            }

            viewHolder.timeLabel.setText(context.getString(R.string.djm_jbs_record_Times_mao_hao));
            viewHolder.time.setText(vacuostr);
        }else{
            String timeStr="0";
            if(!TextUtils.isEmpty(records.get(position).getTime())){
                timeStr=records.get(position).getTime();
            }
            viewHolder.timeLabel.setText(context.getString(R.string.djm_smy_record_Time_mao_hao));
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
        }

        // Score, level and ranking are the same fixed values for every record.
        viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        }catch(Exception e){
            // Any exception during binding is printed, and the partly bound row is still returned,
            // so the list still gets a view for this position.
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches one row's views so a recycled row skips findViewById. The holder travels with the row
     * as its tag.
     */
    private class A1ViewHolder{

        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;


        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView strength;
        private TextView timeLabel;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;

        private LineChartViewItem_a1_mode modeChart;
        private LineChartViewItem_a1_gear gearChart;
        private LineChartViewItem_a1_strength strengthChart;

    }


}
