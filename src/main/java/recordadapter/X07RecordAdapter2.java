/*
 * Binds QueryRecordData records to list rows that flip between a text face and a chart face,
 * caching each row's child views in an X07ViewHolder kept as the view tag. Each getView call
 * resets the row to the text face, clears its four charts and its texts, then parses four JSON
 * strings from the record into the flow, project and two power charts. The record's vacuo value
 * picks which chart and radio button start selected, and the RadioGroup listener later shows
 * exactly one of the four charts. Mode, project, level, date and duration texts come from record
 * fields through fixed mappings. An exception stops the binding and leaves the later fields empty.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_flow;
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_k9_strength;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

public class X07RecordAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Backing list read by getCount, getItem and getView; the constructor keeps the given
     * reference, so changes to the list appear after the adapter is told to refresh.
     */
    private List<QueryRecordData> records;


    public X07RecordAdapter2(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Swaps the visible face: if layoutText is not GONE it turns out and layoutImage turns in,
     * otherwise the reverse. The hiding face turns from 0 to 90 degrees about Y, and its end
     * listener then removes it and turns the other face in from -90 to 0. Every caller here passes
     * a duration of 0, so the swap is immediate yet still goes through the listener.
     */
    private void animateFlip(final RelativeLayout layoutText, final RelativeLayout layoutImage, long duration) {
        final RelativeLayout showView;
        final RelativeLayout hideView;
        // Only GONE marks the text face as hidden; INVISIBLE is treated as showing.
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
                // The hidden face is set GONE before the shown face starts, so the two never take
                // layout space together during the turn.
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
        // The position doubles as the row id, so ids do not follow records when the list changes
        // order.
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
        X07ViewHolder holder;
        if (convertView == null) {
            holder = new X07ViewHolder();
            // Inflated without a parent, so the list does not supply layout params for the row
            // root.
            view = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x07, null);
            holder.layoutText = (RelativeLayout) view.findViewById(R.id.djm_record_rl_text_show);
            holder.layoutImage = (RelativeLayout) view.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = (ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = (TextView) view.findViewById(R.id.djm_record_tv_order_number);
            holder.date = (TextView) view.findViewById(R.id.djm_record_tv_date);
            holder.mode = (TextView) view.findViewById(R.id.djm_record_tv_mode);
            holder.level = (TextView) view.findViewById(R.id.djm_record_tv_flow);
            holder.project = (TextView) view.findViewById(R.id.djm_record_tv_project);
            holder.time = (TextView) view.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = view.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = view.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = view.findViewById(R.id.djm_record_tv_score_ranking);

            holder.lineChoose = (RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            holder.flowChart = (LineChartViewItem_cww_flow)view.findViewById(R.id.djm_record_linechartviewitem_cww_flow);
            holder.projectChart = (LineChartViewItem_cww_project)view.findViewById(R.id.djm_record_linechartviewitem_cww_project);
            holder.powerChart3m = (LineChartViewItem_k9_strength)view.findViewById(R.id.djm_record_LineChartViewItem_k9_strength3m);
            holder.powerChart10m = (LineChartViewItem_k9_strength)view.findViewById(R.id.djm_record_LineChartViewItem_k9_strength10m);


            // New rows open on the text face. Both icon listeners capture this holder, so on a
            // recycled row they still flip the same two faces.
            holder.layoutText.setVisibility(View.VISIBLE);
            holder.layoutImage.setVisibility(View.GONE);
            // Either icon calls the same toggle, so each tap flips to whichever face is hidden.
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
            holder = (X07ViewHolder) view.getTag();
        }
        try {

            // A row reused while on the chart face is flipped back, so every bind begins on the
            // text face.
            if(holder.layoutText.getVisibility()== View.GONE){
                animateFlip(holder.layoutText,holder.layoutImage,0);
            }

            // Clear what a recycled row still shows before the new record is bound.
            holder.flowChart.setData(new ArrayList<Points>());
            holder.projectChart.setData(new ArrayList<Points>());
            holder.powerChart3m.setData(new ArrayList<Points>());
            holder.powerChart10m.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.project.setText("");
            holder.level.setText("");
            holder.time.setText("");

             {

                // The mode string holds JSON for the flow chart, parsed by Gson into a list of
                // Points. An empty or null string gives an empty list, and malformed JSON throws
                // into the outer catch with the cleared fields left empty.
                String modeStr = records.get(position).getMode();
                ArrayList<Points> points;
                if(!TextUtils.isEmpty(modeStr)){
                    Gson gson = new Gson();
                    points = gson.fromJson(modeStr, new TypeToken<ArrayList<Points>>() {
                    }.getType());
                }else {

                    points = new ArrayList<>();
                }

                holder.flowChart.setData(points);
            }
            {
                // The program string is parsed the same way into the project chart.
                String program = records.get(position).getProgram();
                ArrayList<Points> points;
                if(!TextUtils.isEmpty(program)){
                    Gson gson = new Gson();
                    points = gson.fromJson(program, new TypeToken<ArrayList<Points>>() {
                    }.getType());
                }else {

                    points = new ArrayList<>();
                }
                holder.projectChart.setData(points);
            }
            {
                // The power record feeds the chart held as powerChart3m.
                String powerrecord = records.get(position).getPowerrecord();
                List<Points> points;
                if(!TextUtils.isEmpty(powerrecord)){
                    Gson gson = new Gson();
                    points = gson.fromJson(powerrecord, new TypeToken<List<Points>>() {
                    }.getType());
                }else {

                    points = new ArrayList<>();
                }
                holder.powerChart3m.setData(points);
            }
            {
                // The pressure record feeds the chart held as powerChart10m.
                String pressurerecord = records.get(position).getPressurerecord();
                List<Points> points;
                if(!TextUtils.isEmpty(pressurerecord)){
                    Gson gson = new Gson();
                    points = gson.fromJson(pressurerecord, new TypeToken<List<Points>>() {
                    }.getType());
                }else {

                    points = new ArrayList<>();
                }
                holder.powerChart10m.setData(points);
            }

            // Read once here and used twice: the check below for "1" picks the starting chart, and
            // the later check for "true" sets the project text.
            String vacuo = records.get(position).getVacuo();
            try {


                // An empty or null vacuo and any value other than "1" select the power3m button
                // and show only powerChart3m; only "1" selects flow and shows only flowChart. The
                // button is checked before this bind's listener is set, so visibility is also set
                // here directly and does not rely on a listener firing.
                if(TextUtils.isEmpty(vacuo)){
                    holder.lineChoose.check(R.id.djm_record_rb_power3m);
                    holder.flowChart.setVisibility(View.GONE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.powerChart3m.setVisibility(View.VISIBLE);
                    holder.powerChart10m.setVisibility(View.GONE);
                }else if("1".equalsIgnoreCase(vacuo)){
                    holder.lineChoose.check(R.id.djm_record_rb_flow);
                    holder.flowChart.setVisibility(View.VISIBLE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.powerChart3m.setVisibility(View.GONE);
                    holder.powerChart10m.setVisibility(View.GONE);

                }else{
                    holder.lineChoose.check(R.id.djm_record_rb_power3m);
                    holder.flowChart.setVisibility(View.GONE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.powerChart3m.setVisibility(View.VISIBLE);
                    holder.powerChart10m.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            // Replaced on every bind; each of the four buttons shows its own chart and hides the
            // other three, and unknown ids change nothing.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            holder.flowChart.setVisibility(View.VISIBLE);
                            holder.projectChart.setVisibility(View.GONE);
                            holder.powerChart3m.setVisibility(View.GONE);
                            holder.powerChart10m.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            holder.flowChart.setVisibility(View.GONE);
                            holder.projectChart.setVisibility(View.VISIBLE);
                            holder.powerChart3m.setVisibility(View.GONE);
                            holder.powerChart10m.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_power3m:
                            holder.flowChart.setVisibility(View.GONE);
                            holder.projectChart.setVisibility(View.GONE);
                            holder.powerChart3m.setVisibility(View.VISIBLE);
                            holder.powerChart10m.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_power10m:
                            holder.flowChart.setVisibility(View.GONE);
                            holder.projectChart.setVisibility(View.GONE);
                            holder.powerChart3m.setVisibility(View.GONE);
                            holder.powerChart10m.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });




            // The order number is a string resource prefix plus the verification value; a null
            // value is appended as the text null.
            holder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification());
            String date = records.get(position).getDate();
            // An empty date becomes 0. A date that is not a number throws, and the fields after it
            // stay empty.
            long time = Long.parseLong((TextUtils.isEmpty(date)) ? "0" : date);
            // An empty or null date becomes 0; text that is not a number throws, and every field
            // after it stays empty.
            holder.date.setText(DateFormatUtils.formatDate(time));
            // The cycle field picks the mode text: "0" gives the custom mode string, "1" to "10"
            // give the matching numbered mode strings, and empty, null or any other value gives an
            // empty text. For example "3" shows the text of djm_k9_operation_mode_03.
            String t = records.get(position).getCycle();
            String modeStr =  "";
            if(!TextUtils.isEmpty(t)){
                if("0".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_custom_mode);
                }else if("1".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_01);
                }else if("2".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_02);
                }else if("3".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_03);
                }else if("4".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_04);
                }else if("5".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_05);
                }else if("6".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_06);
                }else if("7".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_07);
                }else if("8".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_08);
                }else if("9".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_09);
                }else if("10".equals(t)){
                    modeStr = context.getString(R.string.djm_k9_operation_mode_10);
                }
            }

            holder.mode.setText(modeStr);
            // A vacuo of "true" in any letter case shows LDM. Otherwise a project of "1" shows the
            // disinfect string and any other value the treatment string; a null project throws
            // into the outer catch, leaving level and time empty.
            if("true".equalsIgnoreCase(vacuo)){
                holder.project.setText("LDM");
            }else{
                holder.project.setText((records.get(position).getProject().equals("1")) ? R.string.djm_Disinfect_x07 : R.string.djm_Treatment_x07);
            }
            String strFlow="";
            // Levels "1" to "4" each pick a different escaped character, and any other value shows
            // nothing. A null level throws into the outer catch, so the duration stays empty.
            if (records.get(position).getLevel().equals("1")) {
                strFlow="\u2160";
            } else if (records.get(position).getLevel().equals("2")) {
                strFlow="\u2161";
            } else if (records.get(position).getLevel().equals("3")) {
                strFlow="\u2162";
            }else if (records.get(position).getLevel().equals("4")) {
                strFlow="\u2163";
            }
            holder.level.setText(strFlow);
            t = records.get(position).getTime();
            // The duration is parsed like the date, with empty or null taken as 0, and then
            // formatted by formatDurationHms.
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


    private class X07ViewHolder {

        private RelativeLayout layoutText;
        private RelativeLayout layoutImage;
        private ImageView textShowChange;
        private ImageView imageShowChange;


        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView level;
        private TextView project;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_cww_flow flowChart;
        private LineChartViewItem_cww_project projectChart;
        private LineChartViewItem_k9_strength powerChart3m;
        private LineChartViewItem_k9_strength powerChart10m;

    }

}
