/*
 * Binds a list of QueryRecordData entries into list rows that each have a text face and a chart
 * face, switched by a rotation flip. getView inflates each row once and keeps its views in a
 * ViewHolder tag. Every bind returns the row to the text face, checks the project button and
 * clears the three charts and the text fields. It then parses three JSON point lists into the
 * power, project and temperature charts and fills order, date, mode, power and time. A RadioGroup
 * listener switches the visible chart, and animateFlip serves both the click handlers and the bind
 * step.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_k16u_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_k16u_temperature;
import com.dj.djmshare.ui.widget.LineChartView_k16u_power;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

public class PowerRecordAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to resolve string resources.
     */
    private Context context;
    /**
     * Backing list, kept by reference and indexed directly by position, so it must still cover
     * every position that getCount reported.
     */
    private List<QueryRecordData> records;

    public PowerRecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 3D翻转动画，在文字和图形之间切换
     *
     * @param showLayout 若可见则与 hideLayout 交换；交换后为要显示的布局（rotationY: -90 -> 0）
     * @param hideLayout 交换后为要隐藏的布局（rotationY: 0 -> 90）
     */
    private void animateFlip(RelativeLayout showLayout, RelativeLayout hideLayout, long duration) {
        // Hides whichever layout is currently not GONE, so passing text then image always toggles
        // between them.
        if (showLayout.getVisibility() != View.GONE) {
            RelativeLayout temp = showLayout;
            showLayout = hideLayout;
            hideLayout = temp;
        }

        // The outgoing face rotates 0 to 90 degrees; the incoming face then rotates from -90 to 0,
        // so together they make one turn.
        final ObjectAnimator hide = ObjectAnimator.ofFloat(hideLayout, "rotationY", 0, 90);
        final ObjectAnimator show = ObjectAnimator.ofFloat(showLayout, "rotationY", -90, 0);
        hide.setDuration(duration);
        show.setDuration(duration);

        // Final copies are needed because the parameters may have been swapped and reassigned, and
        // the listener can capture only effectively final locals.
        final RelativeLayout finalHideLayout = hideLayout;
        final RelativeLayout finalShowLayout = showLayout;
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility switches only when the hide half ends, and the show half starts from
                // this callback, so the two halves run in sequence.
                finalHideLayout.setVisibility(View.GONE);
                show.start();
                finalShowLayout.setVisibility(View.VISIBLE);
            }

        });

        hide.start();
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
        // The position doubles as the id, so an id follows the slot rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a view to recycle, the row is inflated and each view is looked up once into the
        // holder, which is then kept as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k16u, null);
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
            holder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.powerChart = (LineChartView_k16u_power) convertView.findViewById(R.id.djm_record_linechartview_k16u_power);
            holder.projectChart = (LineChartViewItem_k16u_project) convertView.findViewById(R.id.djm_record_linechartview_k16u_project);
            holder.temperatureChart = (LineChartViewItem_k16u_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_k16u_temperature);

            // A new row starts on the text face, which the flip-back check in the bind step
            // depends on.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            final ViewHolder finalHolder = holder;
            // Both handlers make the same call; animateFlip decides the direction from which face
            // is visible. They are attached once per inflated row.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateFlip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateFlip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });

            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the holder saved when the view was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception here, such as malformed JSON or a non-numeric date or time, is printed and
        // swallowed. The row is then returned half-filled, with the rest cleared.
        try {
            // Returns a recycled row that was left on the chart face to the text face before
            // binding. Every call in this class passes 0 as the duration.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                animateFlip(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // Each bind checks the project button first, but sets no chart visibility itself. On a
            // new row the listener is not yet attached, so the visible chart is whatever the
            // layout sets. On a recycled row the listener from the previous bind reacts if the
            // checked button changes.
            holder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            holder.powerChart.setShowItemData(new ArrayList<Points>());
            holder.projectChart.setData(new ArrayList<Points>());
            holder.temperatureChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            // Power points go to the power chart through setShowItemData rather than setData. A
            // null or empty string gives an empty list.
            String powerDotsString = records.get(position).getPowerrecord();
            List<Points> powerDots;
            if (!TextUtils.isEmpty(powerDotsString)) {
                powerDots = new Gson().fromJson(powerDotsString, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerDots = new ArrayList<>();
            }
            holder.powerChart.setShowItemData(powerDots);

            // getRecord, not getProgram, supplies the project chart's points here.
            String programDotsString = records.get(position).getRecord();
            List<Points> programDots;
            if (!TextUtils.isEmpty(programDotsString)) {
                programDots = new Gson().fromJson(programDotsString, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                programDots = new ArrayList<>();
            }
            holder.projectChart.setData(programDots);

            String temperatureDotsString = records.get(position).getTemperaturerecord();
            List<Points> temperatureDots;
            if (!TextUtils.isEmpty(temperatureDotsString)) {
                temperatureDots = new Gson().fromJson(temperatureDotsString, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                temperatureDots = new ArrayList<>();
            }
            holder.temperatureChart.setData(temperatureDots);
            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind, so only one is attached. Each listed case
            // leaves exactly one of the three charts visible, and any other id changes nothing.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_power:
                            finalHolder.powerChart.setVisibility(View.VISIBLE);
                            finalHolder.projectChart.setVisibility(View.GONE);
                            finalHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            finalHolder.powerChart.setVisibility(View.GONE);
                            finalHolder.projectChart.setVisibility(View.VISIBLE);
                            finalHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_temperature:
                            finalHolder.powerChart.setVisibility(View.GONE);
                            finalHolder.projectChart.setVisibility(View.GONE);
                            finalHolder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The verification value is appended to the localized order label.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);

            // An empty or null date becomes "0" for parseLong. A non-numeric date throws here and
            // leaves mode, power and time cleared.
            String dateString = records.get(position).getDate();
            if (TextUtils.isEmpty(dateString)) {
                dateString = "0";
            }
            long date = Long.parseLong(dateString);
            holder.date.setText(DateFormatUtils.formatDate(date));

            // If mode is empty, the TextView is cleared so a recycled row's text does not remain.
            // Any value other than 1 to 4 is shown as custom.
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                String mode = records.get(position).getMode();
                if (mode.equals("1")) {
                    //V脸塑型
                    holder.mode.setText(R.string.v_face_shaping);
                } else if (mode.equals("2")) {
                    //胶原再生
                    holder.mode.setText(R.string.collagen_regeneration);
                } else if (mode.equals("3")) {
                    //雕刻曲线
                    holder.mode.setText(R.string.curve_carving);
                } else if (mode.equals("4")) {
                    //燃脂溶脂
                    holder.mode.setText(R.string.fat_burning);
                } else {
                    //自定义
                    holder.mode.setText(R.string.custom);
                }
            } else {
                holder.mode.setText("");
            }

            // The power value is appended unparsed with a w suffix; for example, "30" shows as
            // 30w.
            holder.strength.setText(records.get(position).getPower() + "w");

            // The time uses the same fallback from empty to "0" as the date, then
            // formatDurationHms formats it as a duration.
            String timeString = records.get(position).getTime();
            if (TextUtils.isEmpty(timeString)) {
                timeString = "0";
            }
            long time = Long.parseLong(timeString);
            String timeF = DateFormatUtils.formatDurationHms(time);
            holder.time.setText(timeF);

            // The score fields get fixed text that does not depend on the record.
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds one row's looked-up views. It is stored as the row's tag and captured by that row's
     * click and radio listeners.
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
        private RadioGroup lineChoose;
        private LineChartView_k16u_power powerChart;
        private LineChartViewItem_k16u_project projectChart;
        private LineChartViewItem_k16u_temperature temperatureChart;
    }

}
