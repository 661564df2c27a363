/*
 * Binds a list of QueryRecordData into reusable two-faced list rows that have a power chart and a
 * project chart, one shown at a time through a RadioGroup. getView inflates a row only when none
 * is recycled and caches its views in a ViewHolderX05 tag. Each bind turns the row back to its
 * text face, selects the project chart, clears both charts and the text fields, then parses the
 * power and record JSON series with Gson and fills order number, date, mode, power in watts and
 * duration. Both series are parsed inside the one outer try, so a malformed series stops the rest
 * of that row's binding. flip turns between the faces with a rotationY animation.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_x05_power;
import com.dj.djmshare.ui.widget.LineChartViewItem_x05_project;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class RecordListAdapterX05 extends BaseAdapter{
    /**
     * Backing list, held by reference and read directly by getCount, getItem and getView.
     */
    private List<QueryRecordData> records;
    /**
     * Used for inflation and for loading string resources.
     */
    private Context context;

    public RecordListAdapterX05(Context context, List<QueryRecordData> records){
        this.context = context;
        this.records = records;
    }

    /**
     * 切换显示内容的方法
     */
    private void flip(RelativeLayout  hidden, RelativeLayout shown, long duration) {
        // Whichever face is currently visible turns away: if the first argument (the text face) is
        // already GONE, the roles swap and the chart face turns out instead.
        if (hidden.getVisibility() == View.GONE) {
            RelativeLayout swap = shown;
            shown = hidden;
            hidden = swap;
        }

        // The outgoing face turns 0 to 90 degrees and the incoming face -90 to 0, so the pair
        // forms one half-turn.
        final ObjectAnimator hideAnim = ObjectAnimator.ofFloat(hidden, "rotationY", 0.0f, 90.0f);
        final ObjectAnimator showAnim = ObjectAnimator.ofFloat(shown, "rotationY", -90.0f, 0.0f);

        hideAnim.setDuration(duration);
        showAnim.setDuration(duration);

        // Final copies of the possibly swapped parameters are needed for capture by the anonymous
        // listener.
        final RelativeLayout toHide = hidden;
        final RelativeLayout toShow = shown;
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing face is set GONE before the incoming one is made visible, so the
                // two are not shown together.
                toHide.setVisibility(View.GONE);
                showAnim.start();
                toShow.setVisibility(View.VISIBLE);
            }
        });

        // Only the hide half is started here; the show half starts from its end callback.
        hideAnim.start();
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
        // Ids are positions, so they change when earlier entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderX05 viewHolder = null;
        // Views and holder are built only for a new row; a recycled view brings its holder back
        // through the tag.
        if (null == convertView) {
            viewHolder = new ViewHolderX05();

            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x05, null);

            viewHolder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);

            viewHolder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);

            viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);

            viewHolder.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            viewHolder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            viewHolder.lineChoose = (RadioGroup)convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.powerChart = (LineChartViewItem_x05_power) convertView.findViewById(R.id.djm_record_linechartview_x05_power);
            viewHolder.projectChart = (LineChartViewItem_x05_project) convertView.findViewById(R.id.djm_record_linechartview_x05_project);

            // New rows open on the text face, and flip needs exactly one face GONE to pick a
            // direction.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);

            // The listeners capture the holder rather than a position, so they stay valid after
            // recycling; both make the same flip call.
            final ViewHolderX05 h = viewHolder;
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(h.textShowLayout, h.imageShowLayout, 0);
                }
            });

            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(h.textShowLayout, h.imageShowLayout, 0);
                }
            });

            convertView.setTag(viewHolder);
        }else{
            // Assumes every convertView came from this adapter's inflation branch.
            viewHolder = (ViewHolderX05) convertView.getTag();
        }

        try {
            // Turns a recycled row left on its chart face back to text.
            if (viewHolder.textShowLayout.getVisibility() == View.GONE) {
                flip(viewHolder.textShowLayout, viewHolder.imageShowLayout, 0);
            }

            // Defaults to the project chart; this runs before the listener below is set, so only a
            // recycled row's previous listener can react to it.
            viewHolder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.powerChart.setShowItemData(new ArrayList<Points>());
            // The power chart is filled through setShowItemData and the project chart through
            // setData, here and again below for the parsed series.
            viewHolder.projectChart.setData(new ArrayList<Points>());
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.mode.setText("");
            viewHolder.strength.setText("");
            viewHolder.time.setText("");

            String powerRecordString = records.get(position).getPowerrecord();
            List<Points> powerRecord = null;
            // A null or empty string gives an empty series; a malformed one throws
            // JsonSyntaxException, which only the outer catch handles.
            if (TextUtils.isEmpty(powerRecordString)) {
                powerRecord = new ArrayList<Points>();
            } else {
                // The TypeToken subclass keeps the generic List<Points> type for Gson.
                powerRecord = new Gson().fromJson(powerRecordString, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.powerChart.setShowItemData(powerRecord);

            // The project chart is fed from the record field.
            String recodString = records.get(position).getRecord();
            List<Points> record = null;
            if (TextUtils.isEmpty(recodString)) {
                record = new ArrayList<Points>();
            } else {
                record = new Gson().fromJson(recodString, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.projectChart.setData(record);

            final ViewHolderX05 h = viewHolder;
            // Set again on every bind, replacing the previous record's listener; each branch shows
            // one chart and hides the other.
            viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An id matching neither button leaves both charts as they are.
                    switch(checkedId){
                        case R.id.djm_record_rb_power:
                            h.powerChart.setVisibility(View.VISIBLE);
                            h.projectChart.setVisibility(View.GONE);

                            break;
                        case R.id.djm_record_rb_project:
                            h.powerChart.setVisibility(View.GONE);
                            h.projectChart.setVisibility(View.VISIBLE);

                            break;
                    }
                }
            });

            // The order text is the localized prefix followed directly by the verification value.
            String orderNumberStringOld = context.getString(R.string.Order_No_mao_hao);
            String orderNumberStringCur = records.get(position).getVerification();

            String orderNumberString = orderNumberStringOld + orderNumberStringCur;
            viewHolder.orderNumber.setText(orderNumberString);

            String dateString = records.get(position).getDate();
            // A missing date falls back to 0; a value that is not a decimal long throws
            // NumberFormatException into the outer catch.
            if (TextUtils.isEmpty(dateString)) {
                dateString = "0";
            }
            long dateLong = Long.parseLong(dateString);
            viewHolder.date.setText(DateFormatUtils.formatDate(dateLong));

            // When the mode is null or empty, the text is cleared, so a recycled row does not keep
            // the mode text of its previous record.
            if(records.get(position).getMode() != null &&!records.get(position).getMode().equals("")){
                String modeHometring = records.get(position).getMode();
                // Modes "1" to "4" map to string resources; any other non-empty value shows a
                // single space.
                if(modeHometring.equals("1")){
                    viewHolder.mode.setText(R.string.djm_x05_Eyes_Brighten);
                }else if(modeHometring.equals("2")){
                    viewHolder.mode.setText(R.string.djm_x05_Wrinkles_Remove);
                }else if(modeHometring.equals("3")){
                    viewHolder.mode.setText(R.string.djm_x05_Face_Reshape);
                }else if(modeHometring.equals("4")){
                    viewHolder.mode.setText(R.string.djm_x05_Fascia_Lift);
                }else{
                    viewHolder.mode.setText(" ");
                }
            }else{
                viewHolder.mode.setText("");
            }

            // Power is shown with a w suffix, for example "30" becomes 30w, with no empty-value
            // fallback.
            viewHolder.strength.setText(records.get(position).getPower() + "w");

            String timeString = records.get(position).getTime();
            // An empty duration falls back to 0 before parsing and formatDurationHms.
            if (TextUtils.isEmpty(timeString)) {
                timeString = "0";
            }
            long timeLong = Long.parseLong(timeString);
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(timeLong));

            // Score value, level and ranking are fixed texts, the same for every record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // Exceptions, including Gson parse errors, are only printed, so the row is returned
            // with its cleared or partly filled fields.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row; it is stored as
     * that row's tag.
     */
    private class ViewHolderX05 {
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
        private LineChartViewItem_x05_power powerChart;
        private LineChartViewItem_x05_project projectChart;
    }
}
