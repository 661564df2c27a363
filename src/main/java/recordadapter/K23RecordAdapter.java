/*
 * Binds each QueryRecordData to a two-faced list row: a text face with order number, date,
 * treatment label, flow level, vacuum percentage, duration and a fixed score, and a chart face
 * with flow, vacuum and project line charts chosen by a radio group. getView inflates a row and
 * its holder once. On each bind it returns the row to its text face and clears it. It then reads
 * three JSON point lists with Gson from the record's mode, location and program fields and fills
 * in the text. flipCards swaps the faces with two chained Y-axis rotations. Any exception during
 * binding is printed and leaves the rest of the row as cleared.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_k23_flow;
import com.dj.djmshare.ui.widget.LineChartViewItem_k23_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_k23_vacuum;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * K23记录适配器
 */
public class K23RecordAdapter extends BaseAdapter {
    /**
     * Used for inflating rows and reading string resources while binding.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy; counts and rows reflect its current contents.
     */
    private List<QueryRecordData> records;

    public K23RecordAdapter(Context context, List<QueryRecordData> records) {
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
        return position;
    }

    /**
     * Either reuses convertView with the holder in its tag, or inflates the K23 layout and wires
     * both flip buttons once. The click listeners close over that row's holder, so recycling does
     * not point them at another row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        K23ViewHolder k23Holder;
        if (convertView == null){
            k23Holder = new K23ViewHolder();
            // A null parent means the XML root layout parameters are not applied to the inflated
            // row.
            View itemView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k23,null);
            //找到主界面控件
            k23Holder.textShowLayout = (RelativeLayout) itemView.findViewById(R.id.djm_record_rl_text_show);
            k23Holder.imageShowLayout = (RelativeLayout) itemView.findViewById(R.id.djm_record_rl_image_show);
            k23Holder.textShowChange = (ImageView) itemView.findViewById(R.id.djm_record_iv_text_show_change);
            k23Holder.imageShowChange = (ImageView) itemView.findViewById(R.id.djm_record_iv_image_show_change);
            k23Holder.orderNumber = (TextView) itemView.findViewById(R.id.djm_record_tv_order_number);
            k23Holder.date = (TextView) itemView.findViewById(R.id.djm_record_tv_date);
            k23Holder.flowLabel = (TextView) itemView.findViewById(R.id.djm_record_tv_flow);
            k23Holder.projectLabel = (TextView) itemView.findViewById(R.id.djm_record_tv_project);
            k23Holder.vacuumLabel = (TextView) itemView.findViewById(R.id.djm_record_tv_vacuum);
            k23Holder.time = (TextView) itemView.findViewById(R.id.djm_record_tv_time);
            k23Holder.scoreValue = (TextView) itemView.findViewById(R.id.djm_record_tv_score_value);
            k23Holder.scoreLevel = (TextView) itemView.findViewById(R.id.djm_record_tv_score_level);
            k23Holder.scoreRanking = (TextView) itemView.findViewById(R.id.djm_record_tv_score_ranking);
            //找到图形界面控件
            k23Holder.lineChoose = (RadioGroup) itemView.findViewById(R.id.djm_record_rg_line_choose);
            k23Holder.flowChart = (LineChartViewItem_k23_flow) itemView.findViewById(R.id.djm_record_linechartviewitem_k23_flow);
            k23Holder.vacuumChart = (LineChartViewItem_k23_vacuum) itemView.findViewById(R.id.djm_record_linechartviewitem_k23_vacuum);
            k23Holder.projectChart = (LineChartViewItem_k23_project) itemView.findViewById(R.id.djm_record_linechartviewitem_k23_project);
            //初始化图形显示
            k23Holder.textShowLayout.setVisibility(View.VISIBLE);
            // Rows begin on the text face; the rebind check below treats a GONE text layout as
            // meaning the chart face is up.
            k23Holder.imageShowLayout.setVisibility(View.GONE);
            //显示图形和文本切换动画
            k23Holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCards(k23Holder.textShowLayout,k23Holder.imageShowLayout,0L);
                }
            });
            // Same call as the other button: flipCards works out from visibility which face to
            // show. A delay of 0 makes the turns instant.
            k23Holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCards(k23Holder.textShowLayout,k23Holder.imageShowLayout,0L);
                }
            });
            // The tag carries the holder so later binds of this view need no view lookups.
            itemView.setTag(k23Holder);
            convertView = itemView;
        }else {
            k23Holder = (K23ViewHolder) convertView.getTag();
        }
        try {//解析数据显示
            // Turns a recycled row that was left on its chart face back to text before the new
            // record is shown.
            if (k23Holder.textShowLayout.getVisibility()==View.GONE){
                flipCards(k23Holder.textShowLayout,k23Holder.imageShowLayout,0L);
            }
            // This id is not one of the cases handled by any listener set in this adapter, so
            // checking it changes no chart's visibility.
            k23Holder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            k23Holder.flowChart.setData(new ArrayList<Points>());
            // Empty lists replace the old points first, so a parse failure below cannot leave the
            // previous record's curves behind.
            k23Holder.vacuumChart.setData(new ArrayList<Points>());
            k23Holder.projectChart.setData(new ArrayList<Points>());
            k23Holder.orderNumber.setText("");
            k23Holder.date.setText("");
            k23Holder.projectLabel.setText("");
            k23Holder.flowLabel.setText("");
            k23Holder.vacuumLabel.setText("");
            k23Holder.time.setText("");

            // Flow chart points are read from the mode field, vacuum points from location and
            // project points from program. In each case a null or empty string gives an empty list
            // instead of calling Gson.
            String record = records.get(position).getMode();
            ArrayList<Points> recordPoints;
            if (!TextUtils.isEmpty(record)){
                // Malformed JSON throws, and the catch leaves the rest of the row empty.
                recordPoints = new Gson().fromJson(record,new TypeToken<ArrayList<Points>>(){}.getType());
            }else {
                recordPoints = new ArrayList<Points>();
            }
            k23Holder.flowChart.setData(recordPoints);
            String location= records.get(position).getLocation();
            ArrayList<Points> vacuumPoints;
            if (!TextUtils.isEmpty(location)){
                vacuumPoints = new Gson().fromJson(location,new TypeToken<ArrayList<Points>>(){}.getType());
            }else {
                vacuumPoints = new ArrayList<Points>();
            }
            k23Holder.vacuumChart.setData(vacuumPoints);
            String program= records.get(position).getProgram();
            ArrayList<Points> projectPoints;
            if (!TextUtils.isEmpty(program)){
                projectPoints = new Gson().fromJson(program,new TypeToken<ArrayList<Points>>(){}.getType());
            }else {
                projectPoints = new ArrayList<Points>();
            }
            k23Holder.projectChart.setData(projectPoints);

            // This runs while the listener from an earlier bind of this row is still attached, so
            // that listener shows the flow chart; on a fresh row nothing reacts.
            k23Holder.lineChoose.check(R.id.djm_record_rb_flow);
            // Replaced on each bind. For each of the three handled ids it leaves exactly one chart
            // visible; other ids change nothing.
            k23Holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.djm_record_rb_flow:
                            k23Holder.flowChart.setVisibility(View.VISIBLE);
                            k23Holder.vacuumChart.setVisibility(View.GONE);
                            k23Holder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            k23Holder.flowChart.setVisibility(View.GONE);
                            k23Holder.vacuumChart.setVisibility(View.GONE);
                            k23Holder.projectChart.setVisibility(View.VISIBLE);
                            break;
                        case R.id.djm_record_rb_vacuum:
                            k23Holder.flowChart.setVisibility(View.GONE);
                            k23Holder.vacuumChart.setVisibility(View.VISIBLE);
                            k23Holder.projectChart.setVisibility(View.GONE);
                        break;
                    }
                }
            });

            // The prefix comes from a string resource; a null verification is appended as the text
            // null.
            k23Holder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification());
            // An empty date is parsed as 0. A non-numeric one throws, and the catch leaves every
            // field after it empty.
            k23Holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(TextUtils.isEmpty(records.get(position).getDate())?"0":records.get(position).getDate())));
            //美容项目
            k23Holder.projectLabel.setText(records.get(position).getProject().equals("1")
                    ?R.string.djm_Disinfect
                    :R.string.djm_Treatment);
            //流量级别
            String flowLevel = "";
            // The project label above shows the treatment text for any code except 1, and a null
            // project throws into the catch. Here, levels 1 to 4 each map to one fixed character;
            // any other level leaves the label empty, and a null level throws the same way.
            if (records.get(position).getLevel().equals("1")){
                flowLevel = "\u2160";
            }else if(records.get(position).getLevel().equals("2")){
                flowLevel = "\u2161";
            }else if(records.get(position).getLevel().equals("3")){
                flowLevel = "\u2162";
            }else if(records.get(position).getLevel().equals("4")){
                flowLevel = "\u2163";
            }
            k23Holder.flowLabel.setText(flowLevel);
            // Adds a percent sign, for example a vacuo of 60 shows as 60%.
            k23Holder.vacuumLabel.setText((records.get(position).getVacuo())+"%");
            // Same empty-as-zero rule as the date, applied before formatDurationHms.
            k23Holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(TextUtils.isEmpty(records.get(position).getTime())?"0":records.get(position).getTime())));
            // Score, level and ranking are constants, identical on every row.
            k23Holder.scoreValue.setText("99");
            k23Holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            k23Holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    //卡片翻转动画
    private void flipCards(final RelativeLayout text, final RelativeLayout image, long delay){
        // front ends up visible and back ends up hidden. If text is showing, text turns away and
        // the chart face turns in; otherwise the reverse. The delay is the duration of both steps.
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
        final float ANGLE_TWO = -90.0F;
        final float ANGLE_REMAIN = 90.0F;

        // Step one rotates back from 0 to 90 degrees, so it ends edge-on. Step two rotates front
        // from -90 to 0 and ends flat.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(front,"rotationY",ANGLE_TWO,ANGLE_ONE);//第一个动画
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(back,"rotationY",ANGLE_ONE,ANGLE_REMAIN);//第二个动画
        animator2.setDuration(delay);
        animator1.setDuration(delay);
        // The swap waits for the end of the first rotation, so front only appears once back is
        // edge-on and hidden.
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //当animator2启动完成，back隐藏，front显示，旋转一半
                back.setVisibility(View.GONE);
                // Beginning at -90 clears the 90-degree rotation left on this face when an earlier
                // flip hid it.
                animator1.start();
                front.setVisibility(View.VISIBLE);
            }
        });
        animator2.start();
    }

    /**
     * Per-row cache of views; it lives in the row's tag and is reused whenever getView receives
     * that row back.
     */
    private class K23ViewHolder{
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView flowLabel;
        private TextView projectLabel;
        private TextView vacuumLabel;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_k23_flow flowChart;
        private LineChartViewItem_k23_vacuum vacuumChart;
        private LineChartViewItem_k23_project projectChart;
    }
}
