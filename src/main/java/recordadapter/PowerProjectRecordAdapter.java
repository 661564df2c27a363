/*
 * Binds each QueryRecordData to a list row with a text face and a chart face. When either toggle
 * image is tapped, flipViews swaps the faces by rotating them around the Y axis. getView inflates
 * a row once, caches its views in a ViewHolder kept in the view tag, and on every bind turns the
 * row back to the text face, clears it and refills it from the record. Two Gson-parsed point lists
 * feed the power and project charts, and a RadioGroup listener shows one of them at a time. The
 * text side shows the order number, a formatted date, a mode label, power with a w suffix and a
 * formatted duration.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_xdy_project;
import com.dj.djmshare.ui.widget.LineChartView_xdy_power;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: PowerProjectRecordAdapter
 * Description: 能量/项目曲线记录适配器
 */

public class PowerProjectRecordAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to read string resources.
     */
    private Context context;
    /**
     * Kept by reference and read on every getCount and getView call.
     */
    private List<QueryRecordData> records;

    public PowerProjectRecordAdapter(Context context, List<QueryRecordData> QueryRecordDataList) {
        this.context = context;
        this.records = QueryRecordDataList;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size is called on it directly.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row still holds the previous record's text, charts and flip state, so
        // everything below is reset and rebound on each call.
        ViewHolder holder;

        // Only a new row is inflated and searched with findViewById; the holder saves those
        // lookups for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            // This item layout differs from the strength/frequency adapter's: it holds a power
            // chart and a project chart instead of three charts.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x04old, null);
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
            holder.lineChooseGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.powerChart = (LineChartView_xdy_power) convertView.findViewById(R.id.djm_record_linechartview_xdy_power);
            holder.projectChart = (LineChartViewItem_xdy_project) convertView.findViewById(R.id.djm_record_linechartview_xdy_project);

            // flipViews reads the text layout's visibility to pick a direction, so the two layouts
            // must start in opposite states.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            // Both toggles pass the same arguments because flipViews works out which face is
            // showing, so a tap on either face turns the row over.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
                }
            });

            // The holder is stored on the view so the else branch can reuse it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any parse or lookup failure for one record is printed and dropped, leaving the row
        // partly filled and the rest cleared.
        try {
            // A row recycled while on the chart face is turned back, so every bind starts on the
            // text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout,holder.imageShowLayout,0);
            }

            // 默认选中项目曲线
            holder.lineChooseGroup.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            holder.powerChart.setShowItemData(new ArrayList<Points>());
            holder.projectChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            // Null or empty power data becomes an empty list, so setShowItemData is still called
            // for this record.
            List<Points> powerPoints = null;
            String powerJson = records.get(position).getPowerrecord();
            if (!TextUtils.isEmpty(powerJson)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass carries the generic List<Points> type into
                // Gson at runtime; a plain List.class would yield raw maps.
                powerPoints = gson.fromJson(powerJson, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerPoints = new ArrayList<>();
            }
            // The power chart takes its points through setShowItemData, unlike the project chart,
            // which uses setData.
            holder.powerChart.setShowItemData(powerPoints);

            List<Points> projectPoints = null;
            // The project curve comes from the record's general record field.
            String projectJson = records.get(position).getRecord();
            if (!TextUtils.isEmpty(projectJson)) {
                Gson gson = new Gson();
                projectPoints = gson.fromJson(projectJson, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                projectPoints = new ArrayList<>();
            }
            holder.projectChart.setData(projectPoints);

            // Replaced on each bind and bound to this row's holder. It shows the power or project
            // chart for the checked button and leaves both unchanged for any other id.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_power:
                            holder.powerChart.setVisibility(View.VISIBLE);
                            holder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            holder.powerChart.setVisibility(View.GONE);
                            holder.projectChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The localized prefix is joined with the verification value exactly as stored.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);

            // An empty date falls back to 0 before parsing; a non-numeric date throws and skips
            // the rest of the bind.
            String dateStr = records.get(position).getDate();
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            // With no mode the TextView is cleared so a recycled row's label does not remain.
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                String modeStr = records.get(position).getMode();
                // Codes "1" to "4" select their labels by string comparison. Any other non-empty
                // value, such as "5" or "abc", shows the custom label, so an unknown code never
                // throws here.
                if (modeStr.equals("1")) {
                    holder.mode.setText(R.string.v_face_shaping_);
                } else if (modeStr.equals("2")) {
                    holder.mode.setText(R.string.collagen_regeneration_);
                } else if (modeStr.equals("3")) {
                    holder.mode.setText(R.string.curve_carving);
                } else if (modeStr.equals("4")) {
                    holder.mode.setText(R.string.fat_burning);
                } else {
                    holder.mode.setText(R.string.custom);
                }
            } else {
                holder.mode.setText("");
            }

            // The power text is the stored string plus a w suffix: "30" shows "30w". The value is
            // not parsed or range-checked.
            holder.strength.setText(records.get(position).getPower() + "w");

            // A missing time becomes 0 before parsing and is then formatted as a duration by
            // formatDurationHms; a non-numeric value throws into the catch.
            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
            // The score, level and ranking are constants and resources, not values from the
            // record.
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 以绕 Y 轴翻转的动画在两个布局之间切换显示
     */
    private void flipViews(RelativeLayout hideView, RelativeLayout showView, long duration) {
        // The direction depends only on hideView: if it is not GONE, it turns out and showView
        // turns in; otherwise the reverse. From the text face, the text layout rotates 0 to 90
        // degrees, then becomes GONE as the chart layout rotates -90 to 0 and becomes VISIBLE.
        RelativeLayout visibleView;
        RelativeLayout invisibleView;
        if (hideView.getVisibility() != View.GONE) {
            visibleView = showView;
            invisibleView = hideView;
        } else {
            visibleView = hideView;
            invisibleView = showView;
        }
        final ObjectAnimator showObjectAnimation =
                ObjectAnimator.ofFloat(visibleView, "rotationY", -90f, 0f);
        final ObjectAnimator hideObjectAnimation =
                ObjectAnimator.ofFloat(invisibleView, "rotationY",0f, 90f);
        // Every caller in this class passes 0, so each half jumps straight to its end value.
        hideObjectAnimation.setDuration(duration);
        showObjectAnimation.setDuration(duration);
        hideObjectAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The visibility swap waits for the first half to end, so the second half begins
                // edge-on and only one layout is visible afterwards.
                invisibleView.setVisibility(View.GONE);
                showObjectAnimation.start();
                visibleView.setVisibility(View.VISIBLE);
            }
        });
        hideObjectAnimation.start();
    }

    /**
     * One instance per inflated row, kept in the row's tag so child lookups happen only once.
     */
    private class ViewHolder {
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
        private RadioGroup lineChooseGroup;
        private LineChartView_xdy_power powerChart;
        private LineChartViewItem_xdy_project projectChart;
    }

}
