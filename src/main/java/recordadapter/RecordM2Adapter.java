/*
 * Binds each QueryRecordData to a flippable row with a text panel, an image panel and two charts.
 * A power chart is fed from powerrecord and a project chart from record, each a JSON list of
 * Points parsed with Gson. getView builds an M2ViewHolder once per inflated row and stores it as
 * the row's tag. Each bind returns the row to its text panel, selects the project tab, clears
 * charts and texts, and refills them from the record at that position. A RadioGroup switches which
 * chart is visible, and the mode code picks one of four named mode strings or a custom label.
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
import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_m2_project;
import com.dj.djmshare.ui.widget.LineChartView_rld_power;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecordM2Adapter extends BaseAdapter  {
    private Context context;

    /**
     * This is the caller's own list, not a copy, so later edits by the caller appear after
     * notifyDataSetChanged; if it is null, getCount throws.
     */
    private List<QueryRecordData> records;

    public RecordM2Adapter(Context context,List<QueryRecordData> records) {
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
        // After this swap v is the GONE panel that will appear and u is the shown panel that will
        // vanish. Calling twice with the same arguments therefore returns to the first panel.
        if (v.getVisibility() != View.GONE) {
            RelativeLayout temp = u;
            u = v;
            v = temp;
        }
        // The shown panel turns from 0 to 90 degrees and the hidden one from -90 to 0. They run
        // one after the other, so the two panels never face the viewer at the same time.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotationY",
                new float[]{-90f, 0.0f});
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(u, "rotationY",
                new float[]{0.0f, 90f});
        anim2.setDuration(speed);
        anim.setDuration(speed);

        final RelativeLayout finalU = u;
        final RelativeLayout finalV = v;
        // Only when the turn-out ends is u hidden, v shown and its turn-in started; the final
        // copies exist because the parameters were reassigned above. All calls here pass 0, making
        // the switch immediate.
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
     * Reuses the holder from a recycled view's tag, or inflates the layout and fills a new holder.
     * Then it resets and rebinds every field from records.get(position).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final M2ViewHolder viewHolder;

        if(convertView == null){
            viewHolder = new M2ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_m2,null);

            viewHolder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textShowChange= convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange= convertView.findViewById(R.id.djm_record_iv_image_show_change);

            viewHolder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.mode = convertView.findViewById(R.id.djm_record_tv_mode);
            viewHolder.power = convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.time = convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);

            viewHolder.lineChoose = convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.powerChart= convertView.findViewById(R.id.djm_record_linechartview_rld_power);
            viewHolder.projectChart= convertView.findViewById(R.id.djm_record_linechartview_m2_project);

            // New rows open on the text panel, matching the state the reset below enforces.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);


            // Attached only when the row is created. The listeners refer to the holder rather than
            // a position, so they keep working for whichever record the row later shows.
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
            viewHolder = (M2ViewHolder) convertView.getTag();
        }
        try {

            // If the row was last left on its image panel, it is flipped back so each bind starts
            // on the text panel.
            if (viewHolder.textShowLayout.getVisibility()==View.GONE) {
                flipLayouts(viewHolder.textShowLayout, viewHolder.imageShowLayout,0);
            }

        // On a recycled row this check reaches the listener from the previous bind, which holds
        // the same holder and shows projectChart. On a new row no listener is attached yet, so the
        // charts keep the visibility from the layout. RadioGroup fires no callback if project is
        // already checked.
        viewHolder.lineChoose.check(R.id.djm_record_rb_project);

        // Clear what a recycled row still shows before the new record is bound.
        viewHolder.powerChart.setShowItemData(new ArrayList<Points>());
        viewHolder.projectChart.setData(new ArrayList<Points>());
        viewHolder.orderNumber.setText("");
        viewHolder.date.setText("");
        viewHolder.mode.setText("");
        viewHolder.power.setText("");
        viewHolder.time.setText("");

        // An empty powerrecord leaves the power chart with an empty list. Otherwise Gson parses
        // the JSON array into Points; malformed JSON throws into the catch below and skips the
        // remaining steps.
        String  powerrecord=records.get(position).getPowerrecord();
        List<Points> powerrecordpoints= new ArrayList<>();
        if(!TextUtils.isEmpty(powerrecord)) {
            List<Points> user = new Gson().fromJson(powerrecord, new TypeToken<List<Points>>() {
            }.getType());
            powerrecordpoints=user;
        }
        viewHolder.powerChart.setShowItemData(powerrecordpoints);


        // The record field feeds the project chart in the same way: an empty string gives an empty
        // list.
        String  record=records.get(position).getRecord();
        List<Points> recordpoints= new ArrayList<>();
        if(!TextUtils.isEmpty(record)) {
         List<Points>  recorduser = new Gson().fromJson(record, new TypeToken<List<Points>>() {
            }.getType());
            recordpoints=recorduser;
        }
        viewHolder.projectChart.setData(recordpoints);

        // The listener is attached again on each bind. It only toggles between the two charts, so
        // the captured holder always belongs to this row.
        final M2ViewHolder finalViewHolder = viewHolder;
        viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            /**
             * <p>Called when the checked radio button has changed. When the
             * selection is cleared, checkedId is {@link #NO_ID}.</p>
             *
             * @param group     the group in which the checked radio button has changed
             * @param checkedId the unique identifier of the newly checked radio button
             */
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 切换显示的图表
                switch (checkedId){

                    case R.id.djm_record_rb_power:
                        finalViewHolder.powerChart.setVisibility(View.VISIBLE);
                        finalViewHolder.projectChart.setVisibility(View.GONE);
                        break;
                    case R.id.djm_record_rb_project:
                        finalViewHolder.powerChart.setVisibility(View.GONE);
                        finalViewHolder.projectChart.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }
        });

        // Localized prefix followed by the verification value unchanged.
        String no=context.getString(R.string.Order_No_mao_hao)+records.get(position).getVerification();
        viewHolder.orderNumber.setText(no);

        // A missing date becomes "0", so formatDate gets 0L. A non-numeric date throws in
        // Long.parseLong and leaves the later texts as the reset cleared them.
        String dateStr="0";
        if(!TextUtils.isEmpty(records.get(position).getDate())){
            dateStr=records.get(position).getDate();
        }
        viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

        // When the mode is null or empty, the mode text is cleared, so a recycled row does not
        // keep its previous label.
        if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
            String modeString = records.get(position).getMode();
            // Codes "1" to "4" map to their own mode strings. Any other non-empty code, such as
            // "7", shows the custom label.
            if (modeString.equals("1")) {
                viewHolder.mode.setText(R.string.djm_m2_mode_01);
            } else if (modeString.equals("2")) {
                viewHolder.mode.setText(R.string.djm_m2_mode_02);
            } else if (modeString.equals("3")) {
                viewHolder.mode.setText(R.string.djm_m2_mode_03);
            } else if(modeString.equals("4")){
                viewHolder.mode.setText(R.string.djm_m2_mode_04);
            }else{
                viewHolder.mode.setText(R.string.custom);
            }
        } else {
            viewHolder.mode.setText("");
        }
        // Unlike date and time, power gets no default before the "w" unit is appended; for example
        // "30" shows as 30w.
        viewHolder.power.setText(records.get(position).getPower() + "w");

        // An empty time defaults to "0" before parsing; a non-numeric value throws into the catch
        // below.
        String timeStr="0";
        if(!TextUtils.isEmpty(records.get(position).getTime())){
            timeStr=records.get(position).getTime();
        }
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));

            // The score block shows the same fixed value and texts for every record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        }catch(Exception e){
            // Prints whatever the bind threw and still returns the row, so the list always
            // receives a view.
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Per-row cache of looked-up views, stored as the row's tag and reused when the row is
     * recycled.
     */
    private class M2ViewHolder{
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;

        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView power;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;


        private RadioGroup lineChoose;
        private LineChartView_rld_power powerChart;
        private LineChartViewItem_m2_project projectChart;

    }


}
