/*
 * Binds each QueryRecordData to a list row with two faces, a text summary and a chart panel. When
 * either toggle image is tapped, flipViews swaps the faces by rotating them around the Y axis.
 * getView inflates a row once and caches its views in a ViewHolder stored as the view's tag. On
 * every bind it turns the row back to the text face, clears the old values and fills it from the
 * record. Three Gson-parsed point lists feed the strength, frequency and mode charts, a RadioGroup
 * listener shows one chart at a time, and the text shows frequency in Hz, strength in mJ and the
 * mode code as a localized label.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_jbs_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_jbs_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_jbs_strength;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: JbsRecordAdapter
 * Description: 强度/频率/模式曲线记录适配器
 */

public class JbsRecordAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to resolve string resources.
     */
    private Context context;
    /**
     * Kept by reference rather than copied, and read on every getCount and getView call, so rows
     * always reflect the caller's current list.
     */
    private List<QueryRecordData> records;

    public JbsRecordAdapter(Context context, List<QueryRecordData> QueryRecordDataList) {
        this.context = context;
        this.records = QueryRecordDataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw record; position must lie in 0..getCount()-1.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row still holds the previous record's text, chart data and flip state, so
        // everything below is reset and rebound on each call.
        ViewHolder holder;

        // Only a new row is inflated and searched with findViewById; later binds reuse the lookups
        // saved in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters of the XML root are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_jbs, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.frequency = (TextView) convertView.findViewById(R.id.djm_record_tv_frequency);
            holder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChooseGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = (LineChartViewItem_jbs_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_jbs_strength);
            holder.frequencyChart = (LineChartViewItem_jbs_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_jbs_frequency);
            holder.modeChart = (LineChartViewItem_jbs_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_jbs_mode);

            // flipViews decides its direction from whether the text layout is GONE, so the two
            // layouts must start in opposite states.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            // Both toggle images pass the same argument order because flipViews works out which
            // face is showing, so a tap on either face turns the row over.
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

            // The holder is stored in the view tag so the else branch can recover it from a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as malformed JSON or a non-numeric date or mode, is
        // printed and swallowed. Fields not yet reached keep the blank values set below.
        try {
            // A row recycled while on the chart face is turned back, so every bind starts on the
            // text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout,holder.imageShowLayout,0);
            }

            // 默认选中强度曲线
            holder.lineChooseGroup.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            holder.modeChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.frequency.setText("");
            holder.strength.setText("");
            holder.mode.setText("");
            holder.time.setText("");

            // A null or empty curve string becomes an empty list, so setData still runs and the
            // chart shows this record's absence of data.
            List<Points> powerPoints = null;
            String str = records.get(position).getPowerrecord();
            if (!TextUtils.isEmpty(str)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the List<Points> element type at runtime,
                // so Gson builds Points objects rather than generic maps.
                powerPoints = gson.fromJson(str, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerPoints = new ArrayList<>();
            }
            holder.strengthChart.setData(powerPoints);

            // The frequency chart is fed from the record's temperature fields, both this curve and
            // the Hz value further down.
            List<Points> temperaturePoints = null;
            String temperatureStr = records.get(position).getTemperaturerecord();
            if (!TextUtils.isEmpty(temperatureStr)) {
                Gson gson = new Gson();
                temperaturePoints = gson.fromJson(temperatureStr, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                temperaturePoints = new ArrayList<>();
            }
            holder.frequencyChart.setData(temperaturePoints);

            // The mode curve comes from the record's general record field.
            List<Points> modePoints = null;
            String projectJson = records.get(position).getRecord();
            if (!TextUtils.isEmpty(projectJson)) {
                Gson gson = new Gson();
                modePoints = gson.fromJson(projectJson, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                modePoints = new ArrayList<>();
            }
            holder.modeChart.setData(modePoints);

            // The listener is replaced on each bind and captures this row's holder. It shows one
            // of the three charts for the checked button and leaves visibility unchanged for any
            // other id.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength:
                            holder.strengthChart.setVisibility(View.VISIBLE);
                            holder.frequencyChart.setVisibility(View.GONE);
                            holder.modeChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency:
                            holder.strengthChart.setVisibility(View.GONE);
                            holder.frequencyChart.setVisibility(View.VISIBLE);
                            holder.modeChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_mode:
                            holder.strengthChart.setVisibility(View.GONE);
                            holder.frequencyChart.setVisibility(View.GONE);
                            holder.modeChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The localized prefix is joined with the verification value exactly as stored.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);

            // A missing date falls back to 0 before Long.parseLong; a non-numeric date throws and
            // ends the bind in the outer catch.
            String dateStr = records.get(position).getDate();
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            String frequencyValue = records.get(position).getTemperature();
            // For example, "50" becomes "50Hz", while null or empty shows nothing.
            frequencyValue = TextUtils.isEmpty(frequencyValue) ? "" : frequencyValue + "Hz";
            holder.frequency.setText(frequencyValue);
            // The stored level becomes mJ in steps of 15, plus 5 from level 12 upward: level 10
            // gives 150mJ and level 12 gives 12*15+5 = 185mJ. A non-integer value is shown
            // unchanged after its parse error is printed.
            String strengthValue = records.get(position).getPower();
            if (TextUtils.isEmpty(strengthValue)) {
                strengthValue = "";
            } else {
                try {
                    int strength = Integer.parseInt(strengthValue);
                    if (strength < 12) {
                        strengthValue = strength * 15 + "mJ";
                    } else {
                        strengthValue = strength * 15 + 5 + "mJ";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            holder.strength.setText(strengthValue);

            // Codes 1 to 9 map to localized labels and any other integer shows as its raw text. A
            // non-integer code throws from parseInt, which ends the bind in the outer catch, so
            // mode and time stay blank.
            String modeValue = records.get(position).getMode();
            String modeStr = "";
            if (!TextUtils.isEmpty(modeValue)) {
                switch (Integer.parseInt(modeValue)) {
                    case 1:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_customize_operations);
                        break;
                    case 2:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_cervical_shoulder);
                        break;
                    case 3:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_elbow);
                        break;
                    case 4:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_wrist);
                        break;
                    case 5:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_waist);
                        break;
                    case 6:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_pubis_symphysis);
                        break;
                    case 7:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_buttock);
                        break;
                    case 8:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_knee);
                        break;
                    case 9:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_ankle);
                        break;
                    default:
                        modeStr = modeValue;
                        break;
                }
            }
            holder.mode.setText(modeStr);

            // Time is shown as the raw stored string, or 0 when missing.
            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.time.setText(timeStr);

            // The score, level and ranking are fixed constants and resources, not values from the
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
        // The direction depends only on hideView: if it is not GONE, it turns away and showView
        // turns in; otherwise the reverse. From the text face, the text layout rotates 0 to 90
        // degrees, then becomes GONE while the chart layout rotates -90 to 0 and becomes VISIBLE.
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
                // The visibility swap waits until the first half ends. The second half therefore
                // starts edge-on, and afterwards only one layout is visible.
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
        private TextView frequency;
        private TextView strength;
        private TextView mode;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChooseGroup;
        private LineChartViewItem_jbs_strength strengthChart;
        private LineChartViewItem_jbs_frequency frequencyChart;
        private LineChartViewItem_jbs_mode modeChart;
    }

}
