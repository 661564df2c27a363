/*
 * Binds each QueryRecordData to a two-faced list row: a text face with order number, date, mode
 * label, power, duration and a fixed score, and a chart face with a power chart and a project
 * chart switched by a radio group. getView inflates a row and its holder once. On every bind it
 * returns the row to the text face, clears it, reads the power and project point lists from JSON
 * with Gson and fills in the text. flipCards swaps the faces with two chained Y-axis rotations. A
 * binding exception is printed and leaves the rest of the row empty.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_xdy_project;
import com.dj.djmshare.ui.widget.LineChartView_xdy_power;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * XDY记录适配器
 */
public class XdyRecordAdapter extends BaseAdapter {
    /**
     * Needed for inflating rows and resolving strings during binding.
     */
    private Context context;
    /**
     * Stored as given, not copied; the adapter reads the caller's list each time.
     */
    private List<QueryRecordData> records;

    public XdyRecordAdapter(Context context, List<QueryRecordData> records) {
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
        // The id is the position itself, not anything taken from the record.
        return position;
    }

    /**
     * Reuses convertView and its tagged holder, or inflates the XDY layout and wires the flip
     * buttons once. Their listeners capture this row's own holder, so they stay valid across
     * recycling.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XdyViewHolder xdyHolder;
        if (convertView == null){
            xdyHolder = new XdyViewHolder();
            // With a null parent, the layout parameters on the XML root are not applied.
            View itemView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_xdy,null);
            //找到主界面控件
            xdyHolder.textShowLayout = (RelativeLayout) itemView.findViewById(R.id.djm_record_rl_text_show);
            xdyHolder.imageShowLayout = (RelativeLayout) itemView.findViewById(R.id.djm_record_rl_image_show);
            xdyHolder.textShowChange = (ImageView) itemView.findViewById(R.id.djm_record_iv_text_show_change);
            xdyHolder.imageShowChange = (ImageView) itemView.findViewById(R.id.djm_record_iv_image_show_change);
            xdyHolder.orderNumber = (TextView) itemView.findViewById(R.id.djm_record_tv_order_number);
            xdyHolder.date = (TextView) itemView.findViewById(R.id.djm_record_tv_date);
            xdyHolder.mode = (TextView) itemView.findViewById(R.id.djm_record_tv_mode);
            xdyHolder.strength = (TextView) itemView.findViewById(R.id.djm_record_tv_strength);
            xdyHolder.time = (TextView) itemView.findViewById(R.id.djm_record_tv_time);
            xdyHolder.scoreValue = (TextView) itemView.findViewById(R.id.djm_record_tv_score_value);
            xdyHolder.scoreLevel = (TextView) itemView.findViewById(R.id.djm_record_tv_score_level);
            xdyHolder.scoreRanking = (TextView) itemView.findViewById(R.id.djm_record_tv_score_ranking);
            //找到图形界面控件
            xdyHolder.lineChoose = (RadioGroup) itemView.findViewById(R.id.djm_record_rg_line_choose);
            xdyHolder.powerChart = (LineChartView_xdy_power) itemView.findViewById(R.id.djm_record_linechartview_xdy_power);
            xdyHolder.projectChart = (LineChartViewItem_xdy_project) itemView.findViewById(R.id.djm_record_linechartview_xdy_project);
            //初始化图形显示
            xdyHolder.textShowLayout.setVisibility(View.VISIBLE);
            // New rows open on the text face; later binds treat a GONE text layout as meaning the
            // chart face is up.
            xdyHolder.imageShowLayout.setVisibility(View.GONE);
            //显示图形和文本切换动画
            xdyHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCards(xdyHolder.textShowLayout, xdyHolder.imageShowLayout, 0L);
                }
            });
            // Both buttons make the same call; flipCards picks the face to reveal from current
            // visibility. Delay 0 makes the rotation instant.
            xdyHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCards(xdyHolder.textShowLayout, xdyHolder.imageShowLayout, 0L);
                }
            });
            // Keeping the holder in the tag spares recycled rows from repeating the view lookups.
            itemView.setTag(xdyHolder);
            convertView = itemView;
        }else {
            xdyHolder = (XdyViewHolder) convertView.getTag();
        }
        try {
            //解析数据显示
            if (xdyHolder.textShowLayout.getVisibility() == View.GONE) {
                // A row recycled while on its chart face is flipped back, so each bind starts on
                // text.
                flipCards(xdyHolder.textShowLayout, xdyHolder.imageShowLayout, 0L);
            }
            // The listener from this bind is not attached yet, so only one left on this row by an
            // earlier bind reacts, showing the project chart; a new row has none.
            xdyHolder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            xdyHolder.powerChart.setShowItemData(new ArrayList<Points>());
            // Both charts get empty lists first, so a parse failure cannot leave the previous
            // record's curves on screen.
            xdyHolder.projectChart.setData(new ArrayList<Points>());
            xdyHolder.orderNumber.setText("");
            xdyHolder.date.setText("");
            xdyHolder.mode.setText("");
            xdyHolder.strength.setText("");
            xdyHolder.time.setText("");

            // Power points come from the record's powerrecord field. A null or empty string gives
            // an empty list without calling Gson.
            String power = records.get(position).getPowerrecord();
            List<Points> points;
            if (!TextUtils.isEmpty(power)) {
                // Malformed JSON throws, and the catch then leaves the rest of this row empty.
                points = new Gson().fromJson(power, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                points = new ArrayList<Points>();
            }
            xdyHolder.powerChart.setShowItemData(points);
            // Project points come from the record field the same way: empty or null gives an empty
            // list, otherwise a JSON array of Points.
            String project = records.get(position).getRecord();
            List<Points> p;
            if (!TextUtils.isEmpty(project)) {
                p = new Gson().fromJson(project, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                p = new ArrayList<Points>();
            }
            xdyHolder.projectChart.setData(p);
            // Set anew on each bind. The power and project ids each leave exactly one chart
            // visible; any other id is ignored.
            xdyHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_power:
                            xdyHolder.powerChart.setVisibility(View.VISIBLE);
                            xdyHolder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            xdyHolder.powerChart.setVisibility(View.GONE);
                            xdyHolder.projectChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // A null verification is appended to the prefix as the text null, following Java
            // string concatenation.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            xdyHolder.orderNumber.setText(orderNumber);
            // An empty date becomes 0 before formatting. A non-numeric date throws, and the catch
            // leaves the later fields empty.
            xdyHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(TextUtils.isEmpty(records.get(position).getDate()) ? "0" : records.get(position).getDate())));
            //操作模式
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                // Codes 1 to 4 each pick a named mode label, and any other non-empty code shows
                // the custom label. For example, 7 shows custom, while a null or empty mode shows
                // nothing.
                String mode = records.get(position).getMode();
                if (mode.equals("1")) {
                    xdyHolder.mode.setText(R.string.v_face_shaping_);
                } else if (mode.equals("2")) {
                    xdyHolder.mode.setText(R.string.collagen_regeneration_);
                } else if (mode.equals("3")) {
                    xdyHolder.mode.setText(R.string.curve_carving);
                } else if (mode.equals("4")) {
                    xdyHolder.mode.setText(R.string.fat_burning);
                } else
                    xdyHolder.mode.setText(R.string.custom);
            } else {
                xdyHolder.mode.setText("");
            }
            // Adds a unit suffix, for example 25 becomes 25w.
            xdyHolder.strength.setText(records.get(position).getPower() + "w");
            // An empty time counts as 0 before formatDurationHms, in the same way as the date.
            xdyHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(TextUtils.isEmpty(records.get(position).getTime()) ? "0" : records.get(position).getTime())));
            // These three values are constants, the same on every row and independent of the
            // record.
            xdyHolder.scoreValue.setText("99");
            xdyHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            xdyHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }

            return convertView;
    }

    //卡片翻转动画
    private void flipCards(final RelativeLayout text, final RelativeLayout image, long delay){
        // front becomes visible and back becomes hidden. When text is showing, the chart face
        // turns in; otherwise text does. delay is used as the duration of both turns.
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

        // Step one takes back from 0 to 90 degrees so it ends edge-on. Step two brings front from
        // -90 to 0.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(front,"rotationY",ANGLE_TWO,ANGLE_ONE);//第一个动画
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(back,"rotationY",ANGLE_ONE,ANGLE_REMAIN);//第二个动画
        animator2.setDuration(delay);
        animator1.setDuration(delay);
        // Waiting for the first turn to end keeps front hidden until back is edge-on, so both
        // faces never appear together.
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //当animator2启动完成，back隐藏，front显示，旋转一半
                back.setVisibility(View.GONE);
                // Starting at -90 undoes the 90-degree rotation an earlier flip left on this face.
                animator1.start();
                front.setVisibility(View.VISIBLE);
            }
        });
        animator2.start();
    }

    /**
     * Holds one row's views; getView stores it as the row's tag and reuses it on recycling.
     */
    private class XdyViewHolder{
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
        private LineChartView_xdy_power powerChart;
        private LineChartViewItem_xdy_project projectChart;
    }
}
