/*
 * Adapts a list of QueryRecordData records into card-style rows with a text side and an image
 * side, reusing rows through a holder kept in each view's tag. Every bind turns the card back to
 * its text side and clears the charts and main texts. It then writes the level and power as
 * percentages and decodes the pressure and temperature JSON point lists into two charts. Last come
 * the order number, date and duration. A radio group shows one chart at a time, and flip swaps the
 * two card sides with chained Y-axis rotations.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_x02new_emsstrength;
import com.dj.djmshare.ui.widget.LineChartViewItem_x02new_tem;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class X02RecordAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Read by position in getCount, getItem and getView, so a position must lie between 0 and size
     * minus one.
     */
    private List<QueryRecordData> records;

    public X02RecordAdapter(Context context, List<QueryRecordData> records)
    {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount()
    {
        return records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Final so the anonymous listeners below can capture the holder of this particular row.
        final X02ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new X02ViewHolder();
            // With a null parent, the layout_ attributes on the XML root are not applied as layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x02new, null);
            viewHolder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.temperature = (TextView) convertView.findViewById(R.id.djm_record_tv_tem);
            viewHolder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time_text);
            viewHolder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            viewHolder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.strengthRadio = (RadioButton) convertView.findViewById(R.id.djm_record_rb_strength);
            viewHolder.temperatureRadio = (RadioButton) convertView.findViewById(R.id.djm_record_rb_tem);
            viewHolder.strengthChart = (LineChartViewItem_x02new_emsstrength) convertView.findViewById(R.id.djm_record_linechartviewitem_x02new_emsstrength);
            viewHolder.temperatureChart = (LineChartViewItem_x02new_tem) convertView.findViewById(R.id.djm_record_linechartviewitem_x02new_tem);
            // A fresh row begins on its text side, matching the state each bind restores.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);
            // Both panels' buttons share one behaviour: flip reads which panel is visible and
            // turns the other way, so repeated taps alternate sides.
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    flip(viewHolder.textShowLayout,viewHolder.imageShowLayout,0);
                }
            });
            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    flip(viewHolder.textShowLayout,viewHolder.imageShowLayout,0);
                }
            });
            // Later calls with this convertView recover the holder from the tag instead of
            // searching the view tree again.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (X02ViewHolder) convertView.getTag();
        }

        try
        {
            // A recycled row can be left on its image side from an earlier tap. Flipping brings it
            // back, with the visibility change made in flip's animator end callback.
            if (viewHolder.textShowLayout.getVisibility()==View.GONE) {
                //控件切换
                flip(viewHolder.textShowLayout,viewHolder.imageShowLayout,0);
            }
            //图表部分
            viewHolder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.strengthChart.setData(new ArrayList<Points>());
            viewHolder.temperatureChart.setData(new ArrayList<Points>());
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.time.setText("");

            // Level and power both render as percent text: "45" becomes "45%", and a null or empty
            // value becomes "0%". Neither is cleared above, because both are written here before
            // any parsing step that could throw.
            String headShowLevelStr = records.get(position).getLevel();
            if (TextUtils.isEmpty(headShowLevelStr)) {
                headShowLevelStr = "0%";
            } else {
                headShowLevelStr += "%";
            }
            // The level text goes into the view held as temperature.
            viewHolder.temperature.setText(headShowLevelStr);

            String powerStr = records.get(position).getPower();
            if (TextUtils.isEmpty(powerStr)) {
                powerStr = "0%";
            } else {
                powerStr += "%";
            }
            viewHolder.strength.setText(powerStr);

            // The strength chart is fed from the pressure record. Both series are JSON arrays
            // decoded through a List<Points> TypeToken. A null or empty string leaves an empty
            // list. Malformed JSON throws into the catch, leaving the order number, date and time
            // at their cleared values.
            String pressurerecord = records.get(position).getPressurerecord();
            List<Points> pressureDataList = new ArrayList<>();
            if (!TextUtils.isEmpty(pressurerecord)) {
                Gson gson = new Gson();
                pressureDataList = gson.fromJson(pressurerecord, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.strengthChart.setData(pressureDataList);

            String temperaturerecord = records.get(position).getTemperaturerecord();
            List<Points> temperatureDataList = new ArrayList<>();
            if (!TextUtils.isEmpty(temperaturerecord)) {
                Gson gson = new Gson();
                temperatureDataList = gson.fromJson(temperaturerecord, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.temperatureChart.setData(temperatureDataList);
            // Made visible on every bind, so each row offers both chart choices.
            viewHolder.temperatureRadio.setVisibility(View.VISIBLE);

            // Attached after check() above. A newly inflated row has no listener when check()
            // runs, so its charts keep their layout visibility. A recycled row reuses the earlier
            // listener, which points at this same holder. Checking the already checked button
            // fires no listener.
            viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the two known ids change which chart is VISIBLE; the default branch
                    // leaves both charts as they are.
                    switch (checkedId)
                    {
                        case R.id.djm_record_rb_strength:
                            viewHolder.strengthChart.setVisibility(View.VISIBLE);
                            viewHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_tem:
                            viewHolder.strengthChart.setVisibility(View.GONE);
                            viewHolder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });

            // A null verification is appended as the text "null" by string concatenation.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            viewHolder.orderNumber.setText(orderNumber);

            // An empty date or time becomes "0" before parseLong. A non-numeric value throws and
            // is caught below, leaving the later fields empty.
            String date = records.get(position).getDate();
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date)));
            String time = records.get(position).getTime();
            if (TextUtils.isEmpty(time)) {
                time = "0";
            }
            // The time label is rewritten on every bind. A NumberFormatException from the date
            // skips it, together with the time and score fields.
            viewHolder.timeText.setText(context.getString(R.string.djm_smy_record_Time_mao_hao));
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));
            // Every record shows the same fixed score value and strings; none of them depend on
            // the record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        }
        catch (Exception e)
        {
            // Binding errors are only logged; fields not reached stay cleared.
            e.printStackTrace();
        }

        // Returned even after a caught exception, so the list always receives a row.
        return convertView;
    }

    /**
     * Caches one row's views so getView looks them up only when the row is first inflated.
     */
    private class X02ViewHolder
    {
        /**
         * Two sides of the card; flip makes one VISIBLE and the other GONE.
         */
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView temperature;
        private TextView strength;
        private TextView timeText;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        /**
         * The two buttons inside lineChoose that pick a chart.
         */
        private RadioButton strengthRadio;
        private RadioButton temperatureRadio;
        /**
         * Strength and temperature charts; the checked button decides which one is VISIBLE.
         */
        private LineChartViewItem_x02new_emsstrength strengthChart;
        private LineChartViewItem_x02new_tem temperatureChart;
    }

    /**
     * 卡牌翻转动画
     * @param textLayout 文字布局
     * @param image 图片布局
     * @param delayed 动画时长
     */
    private void flip(final RelativeLayout textLayout, final RelativeLayout image, long delayed){
        final ObjectAnimator frontAnim;
        final ObjectAnimator backAnim;
        final View hideView;
        final View showView;
        // The visible side turns away first. Example: image showing (text GONE), so the image
        // turns 0 to 90 degrees, goes GONE, and the text panel turns in from -90 to 0.
        if(textLayout.getVisibility()==View.GONE) {
            frontAnim = ObjectAnimator.ofFloat(textLayout, "rotationY", -90f, 0f);
            backAnim = ObjectAnimator.ofFloat(image, "rotationY", 0f, 90f);
            hideView = image;
            showView = textLayout;
        }else{
            frontAnim = ObjectAnimator.ofFloat(image, "rotationY", -90f, 0f);
            backAnim = ObjectAnimator.ofFloat(textLayout, "rotationY", 0f, 90f);
            hideView = textLayout;
            showView = image;
        }
        // One duration serves both halves; every caller here passes 0, so the turn is instant.
        backAnim.setDuration(delayed);
        frontAnim.setDuration(delayed);
        // The second rotation and the visibility swap wait for the first rotation's end, so the
        // panels change while edge-on.
        backAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                frontAnim.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        // Only the first half is started here; the end listener starts the second.
        backAnim.start();
    }
}
