/*
 * Binds a list of records to rows that each have two faces: a text face with order number, date,
 * project label, level character, vacuum percentage, duration and fixed score text, and a chart
 * face with three line charts whose points come from JSON arrays held in the record's mode,
 * location and program strings. getView inflates a row only when no recycled view is given, keeps
 * its views in a holder stored as the row's tag, and on every call turns the row back to the text
 * face, clears it and binds the record at that position. flipLayouts swaps the two faces with a
 * rotation around the vertical axis. Any exception while binding is caught in getView, so one bad
 * record leaves part of its row blank.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_vacuum;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CwwRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, kept by reference; getCount, getItem and getView index into it directly,
     * so it must be non-null and every position asked for must be below its size.
     */
    private List<QueryRecordData> records;

    public CwwRecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Shows whichever of the two layouts is GONE and hides the other, so one call toggles the
     * faces whatever their current state. The outgoing layout turns from 0 to 90 degrees, and only
     * when that animation ends is it set GONE and the incoming one started from -90 degrees and
     * made VISIBLE. Every caller here passes a duration of 0.
     */
    private void flipLayouts(final RelativeLayout firstLayout, final RelativeLayout secondLayout, long duration) {
        RelativeLayout toVisibleLayout = firstLayout;
        RelativeLayout toGoneLayout = secondLayout;
        // Example: with firstLayout VISIBLE, secondLayout becomes the one to show and firstLayout
        // the one to hide; with firstLayout GONE it is the reverse.
        if (toVisibleLayout.getVisibility() != View.GONE) {
            toVisibleLayout = secondLayout;
            toGoneLayout = firstLayout;
        }

        // The incoming face starts edge-on at -90 degrees, so it appears to continue the turn of
        // the outgoing face, which ends edge-on at 90.
        final ObjectAnimator toVisibleAnimator = ObjectAnimator.ofFloat(toVisibleLayout, "rotationY", -90f, 0f);
        ObjectAnimator toGoneAnimator = ObjectAnimator.ofFloat(toGoneLayout, "rotationY", 0f, 90f);
        toGoneAnimator.setDuration(duration);
        toVisibleAnimator.setDuration(duration);
        // Final copies so the listener below can refer to the layouts picked above.
        final RelativeLayout finalToGoneLayout = toGoneLayout;
        final RelativeLayout finalToVisibleLayout = toVisibleLayout;
        toGoneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the outgoing face first, then starting the incoming rotation and only
                // then making it visible means the outgoing face is already gone when the incoming
                // one appears.
                finalToGoneLayout.setVisibility(View.GONE);
                toVisibleAnimator.start();
                finalToVisibleLayout.setVisibility(View.VISIBLE);
            }
        });
        toGoneAnimator.start();
    }

    /**
     * The row count follows the current size of the shared list.
     */
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * The id is the position itself, so it shifts when records before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given one, otherwise inflates a row and wires it once; then, in
     * either case, resets and rebinds every field from the record at position, since a recycled
     * row still holds the last record it showed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CwwRecordViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new CwwRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x03, null);
            viewHolder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.flow = convertView.findViewById(R.id.djm_record_tv_flow);
            viewHolder.project = convertView.findViewById(R.id.djm_record_tv_project);
            viewHolder.vacuum = convertView.findViewById(R.id.djm_record_tv_vacuum);
            viewHolder.time = convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);

            viewHolder.lineChoose = convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.flowChart = convertView.findViewById(R.id.djm_record_linechartviewitem_cww_flow);
            viewHolder.vacuumChart = convertView.findViewById(R.id.djm_record_linechartviewitem_cww_vacuum);
            viewHolder.projectChart = convertView.findViewById(R.id.djm_record_linechartviewitem_cww_project);

            // A newly inflated row starts on the text face, matching the state that later binds
            // restore.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);

            // Both buttons make the same call because flipLayouts picks the direction from current
            // visibility. The listeners touch only this row's holder, not a position, so they stay
            // correct after the row is recycled.
            final CwwRecordViewHolder viewHolderTemp = viewHolder;
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipLayouts(viewHolderTemp.textShowLayout, viewHolderTemp.imageShowLayout, 0L);
                }
            });
            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipLayouts(viewHolderTemp.textShowLayout, viewHolderTemp.imageShowLayout, 0L);
                }
            });
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups
            // above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CwwRecordViewHolder) convertView.getTag();
        }

        try {
            // A recycled row may have been left on the chart face; flipping it back makes every
            // bind start on the text face.
            if (viewHolder.textShowLayout.getVisibility() == View.GONE) {
                flipLayouts(viewHolder.textShowLayout, viewHolder.imageShowLayout, 0L);
            }
            // RadioGroup ignores a check of the id already checked, so checking another id here
            // makes the later check of the flow button a real change. On a recycled row the
            // previous bind's listener is still attached during both checks and acts on this same
            // holder, so the flow chart ends up shown and the other two hidden; on a fresh row no
            // listener is attached yet, so chart visibility stays as inflated.
            viewHolder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.flowChart.setData(new ArrayList<Points>());
            viewHolder.vacuumChart.setData(new ArrayList<Points>());
            viewHolder.projectChart.setData(new ArrayList<Points>());
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.project.setText("");
            viewHolder.flow.setText("");
            viewHolder.vacuum.setText("");
            viewHolder.time.setText("");

            // 流量曲线
            String mode = records.get(position).getMode();
            ArrayList<Points> list_flow;
            // Empty or null text yields an empty list without calling Gson; non-empty text must be
            // a JSON array of points, and malformed JSON throws into the catch below, leaving the
            // remaining fields blank.
            if (TextUtils.isEmpty(mode)) {
                list_flow = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Points objects rather than generic maps.
                list_flow = gson.fromJson(mode, new TypeToken<ArrayList<Points>>() {
                }.getType());
            }
            viewHolder.flowChart.setData(list_flow);
            // 真空曲线
            String location = records.get(position).getLocation();
            ArrayList<Points> list_vacuum;
            // Same rule as the flow curve: an empty location gives an empty chart.
            if (TextUtils.isEmpty(location)) {
                list_vacuum = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                list_vacuum = gson.fromJson(location, new TypeToken<ArrayList<Points>>() {
                }.getType());
            }
            viewHolder.vacuumChart.setData(list_vacuum);
            // 项目曲线
            String program = records.get(position).getProgram();
            ArrayList<Points> list_project;
            // Same rule again for the project chart, read from the program string.
            if (TextUtils.isEmpty(program)) {
                list_project = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                list_project = gson.fromJson(program, new TypeToken<ArrayList<Points>>() {
                }.getType());
            }
            viewHolder.projectChart.setData(list_project);
            viewHolder.lineChoose.check(R.id.djm_record_rb_flow);
            // Each of the three buttons shows its own chart and hides the other two; any other
            // checked id, such as the one checked before binding, changes nothing. A new listener
            // replaces the old one on every bind.
            viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            viewHolder.flowChart.setVisibility(View.VISIBLE);
                            viewHolder.vacuumChart.setVisibility(View.GONE);
                            viewHolder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_vacuum:
                            viewHolder.flowChart.setVisibility(View.GONE);
                            viewHolder.vacuumChart.setVisibility(View.VISIBLE);
                            viewHolder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            viewHolder.flowChart.setVisibility(View.GONE);
                            viewHolder.vacuumChart.setVisibility(View.GONE);
                            viewHolder.projectChart.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });

            viewHolder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification());
            final String date = records.get(position).getDate();
            // A missing date formats as epoch time 0. A non-numeric date throws, and the catch
            // leaves the rest of the row empty.
            String date2 = TextUtils.isEmpty(date) ? "0" : date;
            viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date2)));
            // Project code "1" shows the disinfect label and every other code the treatment label;
            // a null project throws, and the catch leaves the fields after it blank.
            viewHolder.project.setText(records.get(position).getProject().equals("1") ? R.string.djm_Disinfect : R.string.djm_Treatment);

            // Level codes "1" to "4" each map to one fixed character shown in the flow field; any
            // other code, or an empty one, leaves that field empty, while a null level throws into
            // the catch.
            String result = "";
            if (records.get(position).getLevel().equals("1")) {
                result = "\u2160";
            } else if (records.get(position).getLevel().equals("2")) {
                result = "\u2161";
            } else if (records.get(position).getLevel().equals("3")) {
                result = "\u2162";
            } else if (records.get(position).getLevel().equals("4")) {
                result = "\u2163";
            }
            viewHolder.flow.setText(result);
            // The vacuum value is shown as given with a percent sign added, for example "60"
            // becomes "60%".
            viewHolder.vacuum.setText(records.get(position).getVacuo() + "%");

            final String recordData = records.get(position).getTime();
            // As with the date, a missing time becomes 0 before parsing, and a non-numeric time
            // throws into the catch.
            String time = TextUtils.isEmpty(recordData) ? "0" : recordData;
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            // The score fields get the same fixed text for every record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);


        } catch (Exception e) {
            // The exception is only printed; the row is still returned, showing the fields set
            // before the failure and the cleared values for the rest.
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * One holder per inflated row, created once and reached through the row's tag on later binds.
     */
    private class CwwRecordViewHolder {
        private RelativeLayout textShowLayout, imageShowLayout;
        private ImageView textShowChange, imageShowChange;
        private TextView orderNumber, date, flow, project, vacuum, time;
        private TextView scoreValue, scoreLevel, scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_cww_flow flowChart;
        private LineChartViewItem_cww_vacuum vacuumChart;
        private LineChartViewItem_cww_project projectChart;
    }
}
