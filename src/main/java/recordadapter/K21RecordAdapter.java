/*
 * Binds each QueryRecordData in a list to a list row with two faces: a text face showing order
 * number, date, mode, power, duration and a fixed score, and a chart face with power, project and
 * temperature line charts chosen by a radio group. getView inflates a row and its holder once. On
 * every bind it puts the row back on its text face and clears it, then fills it from the record,
 * reading three JSON point lists with Gson. flipCards swaps the faces with two chained Y-axis
 * rotations. An exception while binding is printed and leaves the rest of that row as cleared.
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
import com.google.gson.reflect.TypeToken;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_k21_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_k21_temperature;
import com.dj.djmshare.ui.widget.LineChartView_k21_power;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * K21记录适配器
 */
public class K21RecordAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to resolve string resources during binding.
     */
    private Context context;
    /**
     * Held by reference rather than copied, so getCount and getView see the caller's list as it is
     * at call time.
     */
    private List<QueryRecordData> records;

    public K21RecordAdapter(Context context, List<QueryRecordData> records) {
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
        // Ids follow the position, not any field of the record.
        return position;
    }

    /**
     * Reuses convertView and its tagged holder when one is passed in. Otherwise it inflates the
     * K21 layout and wires the flip buttons once; their listeners capture that row's own holder,
     * so they stay correct however often the row is recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        K21ViewHolder k21Holder;
        if (convertView == null){
            k21Holder = new K21ViewHolder();
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied to the row.
            View itemView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k21,null);
            //找到主界面控件
            k21Holder.textShowLayout = (RelativeLayout) itemView.findViewById(R.id.djm_record_rl_text_show);
            k21Holder.imageShowLayout = (RelativeLayout) itemView.findViewById(R.id.djm_record_rl_image_show);
            k21Holder.textShowChange = (ImageView) itemView.findViewById(R.id.djm_record_iv_text_show_change);
            k21Holder.imageShowChange = (ImageView) itemView.findViewById(R.id.djm_record_iv_image_show_change);
            k21Holder.orderNumber = (TextView) itemView.findViewById(R.id.djm_record_tv_order_number);
            k21Holder.date = (TextView) itemView.findViewById(R.id.djm_record_tv_date);
            k21Holder.mode = (TextView) itemView.findViewById(R.id.djm_record_tv_mode);
            k21Holder.strength = (TextView) itemView.findViewById(R.id.djm_record_tv_strength);
            k21Holder.time = (TextView) itemView.findViewById(R.id.djm_record_tv_time);
            k21Holder.scoreValue = (TextView) itemView.findViewById(R.id.djm_record_tv_score_value);
            k21Holder.scoreLevel = (TextView) itemView.findViewById(R.id.djm_record_tv_score_level);
            k21Holder.scoreRanking = (TextView) itemView.findViewById(R.id.djm_record_tv_score_ranking);
            //找到图形界面控件
            k21Holder.lineChoose = (RadioGroup) itemView.findViewById(R.id.djm_record_rg_line_choose);
            k21Holder.powerChart = (LineChartView_k21_power) itemView.findViewById(R.id.djm_record_linechartview_k21_power);
            k21Holder.projectChart = (LineChartViewItem_k21_project) itemView.findViewById(R.id.djm_record_linechartview_k21_project);
            k21Holder.temperatureChart = (LineChartViewItem_k21_temperature) itemView.findViewById(R.id.djm_record_linechartviewitem_k21_temperature);
            //初始化图形显示
            k21Holder.textShowLayout.setVisibility(View.VISIBLE);
            // A new row starts on the text face. The bind step relies on textShowLayout being GONE
            // only while the chart face is showing.
            k21Holder.imageShowLayout.setVisibility(View.GONE);
            //显示图形和文本切换动画
            k21Holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                flipCards(k21Holder.textShowLayout,k21Holder.imageShowLayout,0L);
                }
            });
            // Both buttons pass the same arguments because flipCards decides from visibility which
            // face to reveal. A delay of 0 makes both rotation steps zero length.
            k21Holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCards(k21Holder.textShowLayout,k21Holder.imageShowLayout,0L);
                }
            });
            // Storing the holder as the tag lets a recycled convertView skip every findViewById.
            itemView.setTag(k21Holder);
            convertView = itemView;
        }else {
            k21Holder = (K21ViewHolder) convertView.getTag();
        }
        try {//解析数据显示
            // A recycled row may still be on the chart face from its previous record, so it is
            // flipped back and every rebound row starts on text.
            if (k21Holder.textShowLayout.getVisibility()==View.GONE){
                flipCards(k21Holder.textShowLayout,k21Holder.imageShowLayout,0L);
            }
            // This runs before this bind's listener is attached. Only a listener left on the same
            // row by an earlier bind reacts and shows the project chart; a new row has no listener
            // yet.
            k21Holder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            k21Holder.powerChart.setShowItemData(new ArrayList<Points>());
            // Each chart is given a fresh empty list, so no point from the previous record
            // survives if a later parse throws.
            k21Holder.projectChart.setData(new ArrayList<Points>());
            k21Holder.temperatureChart.setData(new ArrayList<Points>());
            k21Holder.orderNumber.setText("");
            k21Holder.date.setText("");
            k21Holder.mode.setText("");
            k21Holder.strength.setText("");
            k21Holder.time.setText("");

            // All three chart strings follow the same rule: a null or empty string gives an empty
            // list, and anything else is read as a JSON array of Points. For example, the string
            // [] gives an empty list.
            String power = records.get(position).getPowerrecord();
            List<Points> points;
            if (!TextUtils.isEmpty(power)){
                // Gson throws on malformed JSON. The catch below then skips every remaining field,
                // which stays cleared.
                points = new Gson().fromJson(power,new TypeToken<List<Points>>(){}.getType());
            }else {
                points = new ArrayList<Points>();
            }
            k21Holder.powerChart.setShowItemData(points);
            String project = records.get(position).getRecord();
            List<Points> p;
            if (!TextUtils.isEmpty(project)){
                p = new Gson().fromJson(project,new TypeToken<List<Points>>(){}.getType());
            }else {
                p = new ArrayList<Points>();
            }
            k21Holder.projectChart.setData(p);
            String temperature = records.get(position).getTemperaturerecord();
            List<Points> temp;
            if (!TextUtils.isEmpty(temperature)){
                temp = new Gson().fromJson(temperature,new TypeToken<List<Points>>(){}.getType());
            }else {
                temp = new ArrayList<Points>();
            }
            k21Holder.temperatureChart.setData(temp);
            // Replaced on every bind. It keeps exactly one of the three charts visible for each of
            // the three handled ids and ignores any other id.
            k21Holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.djm_record_rb_power:
                            k21Holder.powerChart.setVisibility(View.VISIBLE);
                            k21Holder.projectChart.setVisibility(View.GONE);
                            k21Holder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            k21Holder.powerChart.setVisibility(View.GONE);
                            k21Holder.projectChart.setVisibility(View.VISIBLE);
                            k21Holder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_temperature:
                            k21Holder.powerChart.setVisibility(View.GONE);
                            k21Holder.projectChart.setVisibility(View.GONE);
                            k21Holder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // Java string concatenation appends a null verification as the text null.
            String orderNumber = context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification();
            k21Holder.orderNumber.setText(orderNumber);
            // An empty date is treated as 0. A non-numeric value throws NumberFormatException, and
            // the catch then leaves the rest of the row empty.
            k21Holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(TextUtils.isEmpty(records.get(position).getDate())?"0":records.get(position).getDate())));
            //操作模式
            if (records.get(position).getMode()!=null&&!records.get(position).getMode().equals("")){
                // Only codes 1 to 4 map to a mode label. Any other non-empty code leaves the field
                // at the empty text set during clearing.
                String mode = records.get(position).getMode();
                if (mode.equals("1")){
                    k21Holder.mode.setText(R.string.djm_k21_operation_mode01);
                }else if (mode.equals("2")){
                    k21Holder.mode.setText(R.string.djm_k21_operation_mode02);
                }else if (mode.equals("3")){
                    k21Holder.mode.setText(R.string.djm_k21_operation_mode03);
                }else if (mode.equals("4")){
                    k21Holder.mode.setText(R.string.djm_k21_operation_mode04);
                }
            }else{
                k21Holder.mode.setText("");
            }
            // Adds a unit suffix, for example a power of 30 shows as 30w.
            k21Holder.strength.setText(records.get(position).getPower()+"w");
            // Duration uses the same empty-as-zero rule as the date: an empty time becomes 0
            // before formatDurationHms.
            k21Holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(TextUtils.isEmpty(records.get(position).getTime())?"0":records.get(position).getTime())));
            // The score, level and ranking are constants, not read from the record, so every row
            // shows the same values.
            k21Holder.scoreValue.setText("99");
            k21Holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            k21Holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    //卡片翻转动画
    private void flipCards(final RelativeLayout text, final RelativeLayout image, long delay){
        // front is the face to reveal and back is the face now showing. For example, with the text
        // face visible, the text turns away and the chart face turns in. The delay argument is
        // used as the duration of both steps.
        final RelativeLayout front;
        final RelativeLayout back;
        if (text.getVisibility()!=View.GONE){
            front = image;
            back = text;
        }else {
            front = text;
            back = image;
        }
        //旋转一半角度
        final float ANGLE_ONE = 0.0F;
        // Step one turns back from 0 to 90 degrees, so it ends edge-on. Step two turns front from
        // -90 to 0 and ends face-on.
        final float ANGLE_TWO = -90.0F;
        final float ANGLE_REMAIN = 90.0F;

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(front,"rotationY",ANGLE_TWO,ANGLE_ONE);//第一个动画
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(back,"rotationY",ANGLE_ONE,ANGLE_REMAIN);//第二个动画
        animator2.setDuration(delay);
        animator1.setDuration(delay);
        // Chaining through the end callback means front only becomes visible after back has
        // reached 90 degrees and been hidden, so the two faces never show together.
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //当animator2启动完成，back隐藏，front显示，旋转一半
                back.setVisibility(View.GONE);
                // Starting front at -90 resets the 90-degree rotation an earlier flip left on it
                // when it was hidden.
                animator1.start();
                front.setVisibility(View.VISIBLE);
            }
        });
        animator2.start();
    }

    /**
     * Caches the views of one inflated row. getView keeps it as that row's tag and reuses it
     * whenever the row is recycled.
     */
    private class K21ViewHolder{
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
        private RadioGroup lineChoose;
        private LineChartView_k21_power powerChart;
        private LineChartViewItem_k21_project projectChart;
        private LineChartViewItem_k21_temperature temperatureChart;
    }
}
