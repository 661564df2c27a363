/*
 * Supplies one list row per QueryRecordData record and reuses inflated rows through a ViewHolder
 * kept in each row's tag. Each row has a text side and a chart side, and flipViews swaps them by
 * rotating one out around the Y axis and the other in. getView first puts a reused row back on its
 * text side. It then parses three JSON point series into three charts, lets a radio group pick
 * which chart is visible, and fills the text fields from the record, using "0" for empty values.
 * An exception that escapes the per-series Gson catches ends binding at that step, and the row is
 * returned as it stands.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_w5_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_w5_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_w5_temGear;
import com.google.gson.Gson;

import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list it is given, and every position the list view passes in is used directly as an
 * index into it.
 */
public class RecordWave5Adapter extends BaseAdapter {
    /**
     * Used to inflate rows and to resolve string resources while binding.
     */
    private Context context;
    private List<QueryRecordData> records;


    public RecordWave5Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }


    /**
     * Rotates whichever of the two layouts is visible out and the other in, so the argument order
     * only names the pair and the current visibility decides the direction. Example: with the text
     * side visible, the swap makes showView the text side and hideView the chart side. The text
     * side then turns from 0 to 90 degrees, is set GONE, and the chart side is made VISIBLE while
     * it turns from -90 to 0. Every call in this file passes 0 as the time.
     */
    private void flipViews(RelativeLayout hideView, RelativeLayout showView, long animationTime) {
        // Swap so that the currently visible layout is the one rotated out.
        if (hideView.getVisibility() != View.GONE) {
            RelativeLayout temp = showView;
            showView = hideView;
            hideView = temp;
        }
        final ObjectAnimator showAnimator, hideAnimator;
        // After the swap, hideView holds the incoming layout, so showAnimator drives it. It starts
        // at -90 degrees so the layout comes in edge-on and ends facing the viewer.
        showAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", new float[]{-90f, 0f});
        hideAnimator = ObjectAnimator.ofFloat(showView, "rotationY", new float[]{0f, 90f});
        hideAnimator.setDuration(animationTime);
        showAnimator.setDuration(animationTime);
        // Final copies are needed because the listener below cannot capture parameters that were
        // reassigned by the swap.
        final RelativeLayout outgoingView = showView;
        final RelativeLayout incomingView = hideView;
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing layout is hidden before the incoming one is made visible, so this
                // flip never shows both sides at once.
                outgoingView.setVisibility(View.GONE);
                showAnimator.start();
                incomingView.setVisibility(View.VISIBLE);
            }
        });
        // Only the hide rotation starts here. The show rotation is started from the listener, so
        // the two run one after the other, each lasting animationTime.
        hideAnimator.start();


    }


    @Override
    public int getCount() {
        // The list must be non-null here, since its size is read directly.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout, looks up its views once, starts on the text side and
        // wires the flip buttons. A reused row skips all of this and takes its holder from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k201, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.modeText = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            holder.strengthText = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.gearText = (TextView) convertView.findViewById(R.id.djm_record_tv_gear);
            holder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevelText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRankingText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChooseGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.modeChart = (LineChartViewItem_w5_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_w5_mode);
            holder.strengthChart = (LineChartViewItem_w5_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_w5_strength);
            holder.temperatureGearChart = (LineChartViewItem_w5_temGear) convertView.findViewById(R.id.djm_record_linechartviewitem_w5_temgear);
            // Sets the starting side in code, so the result does not depend on the visibilities in
            // the layout file.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            final ViewHolder holderRef = holder;
            // Both buttons call flipViews with the same arguments. Because flipViews chooses the
            // direction from visibility, either button toggles the row. These listeners are set
            // once per inflated view and stay valid because its holder never changes.
            holder.textShowChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(holderRef.textShowLayout, holderRef.imageShowLayout, 0);

                }
            });
            holder.imageShowChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(holderRef.textShowLayout, holderRef.imageShowLayout, 0);
                }
            });

            // The tag lets later calls for this view reach its child views without calling
            // findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 操作数据
         */
        try {
            // A reused row may have been left on the chart side by the record it showed before, so
            // it is flipped back here and every bound row starts on its text side. A freshly
            // inflated row is already on that side, so this is skipped.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }
            // The mode chart is the default selection. Any listener attached by an earlier bind of
            // this same row is still in place here and reacts to the check. A freshly inflated row
            // has no listener yet.
            holder.lineChooseGroup.check(R.id.djm_record_rb_mode);

            // Each chart series is parsed in its own try, so bad JSON in one series empties that
            // chart without stopping the other charts or the text fields from binding. Only this
            // Gson exception type is caught here; anything else goes to the outer catch.
            try {
                String modejson = records.get(position).getRecord();
                List<Points> modePointslist;
                // A null or empty series gives an empty list, so the chart is always handed a list
                // object for this case.
                if (!TextUtils.isEmpty(modejson)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass carries the List<Points> element type to
                    // Gson, so the elements are built as Points objects.
                    modePointslist = gson.fromJson(modejson, new com.google.gson.reflect.TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    modePointslist = new ArrayList<>();
                }
                holder.modeChart.setData(modePointslist);
            } catch (com.google.gson.JsonSyntaxException e) {
                holder.modeChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            try {
                // The strength chart is fed from the power record series.
                String strengthjson = records.get(position).getPowerrecord();
                List<Points> strengthPointslist;
                if (!TextUtils.isEmpty(strengthjson)) {
                    Gson gson = new Gson();
                    strengthPointslist = gson.fromJson(strengthjson, new com.google.gson.reflect.TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    strengthPointslist = new ArrayList<>();
                }
                holder.strengthChart.setData(strengthPointslist);
            } catch (com.google.gson.JsonSyntaxException e) {
                holder.strengthChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            try {
                // The temperature-gear chart is fed from the temperature record series.
                String temperaturejson = records.get(position).getTemperaturerecord();
                List<Points> temperaturePointslist;
                if (!TextUtils.isEmpty(temperaturejson)) {
                    Gson gson = new Gson();
                    temperaturePointslist = gson.fromJson(temperaturejson, new com.google.gson.reflect.TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    temperaturePointslist = new ArrayList<>();
                }
                holder.temperatureGearChart.setData(temperaturePointslist);

            } catch (com.google.gson.JsonSyntaxException e) {
                holder.temperatureGearChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }


            final ViewHolder holderRef = holder;
            // Each known radio id shows exactly one chart and hides the other two. Any other id
            // leaves visibility unchanged. The listener is replaced on every bind but refers only
            // to the holder, so each replacement behaves the same.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_mode:
                            holderRef.modeChart.setVisibility(View.VISIBLE);
                            holderRef.strengthChart.setVisibility(View.GONE);
                            holderRef.temperatureGearChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_strength:
                            holderRef.modeChart.setVisibility(View.GONE);
                            holderRef.strengthChart.setVisibility(View.VISIBLE);
                            holderRef.temperatureGearChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_gear:
                            holderRef.modeChart.setVisibility(View.GONE);
                            holderRef.strengthChart.setVisibility(View.GONE);
                            holderRef.temperatureGearChart.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }

            });
            // Joins the resource prefix with the verification value. A null value appears as the
            // text "null" through string concatenation.
            String orderNumberString = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumberText.setText(orderNumberString);

            // An empty date becomes "0", so parseLong gets a number and formatDate receives 0. A
            // non-numeric date throws NumberFormatException into the outer catch, and the fields
            // bound after it keep what the reused row showed before.
            String dateString = records.get(position).getDate();
            if (TextUtils.isEmpty(dateString)) {
                dateString = "0";
            }
            String date = DateFormatUtils.formatDate(Long.parseLong(dateString));
            holder.dateText.setText(date);

            int modeInt;
            String modeString = records.get(position).getMode();
            // Logs the raw mode value before any default is applied.
            app.util.LogUtil.infoDetail("TAG", "modeString = " + modeString);

            if (TextUtils.isEmpty(modeString)) {
                modeString = "0";
            }
            // Codes 1 to 4 are shown as the same digit, so "3" becomes 3 and then "3". Any other
            // number, including the 0 used for an empty value, shows empty text. Non-numeric text
            // throws into the outer catch.
            modeInt = Integer.parseInt(modeString);
            String mode = "";
            if (1 == modeInt) {
                mode = "1";
            } else if (2 == modeInt) {
                mode = "2";
            } else if (3 == modeInt) {
                mode = "3";
            } else if (4 == modeInt) {
                mode = "4";
            }
            holder.modeText.setText(mode);


            String strengthString = records.get(position).getPower();
            if (TextUtils.isEmpty(strengthString)) {
                strengthString = "0";
            } else {
                // A non-empty strength is shown unchanged, since concatenating with "" gives the
                // same text.
                strengthString = "" + strengthString;
            }
            holder.strengthText.setText(strengthString);

            // The gear value shown is the record's temperature field, with "0" used when it is
            // empty.
            String gearString = records.get(position).getTemperature();
            if (TextUtils.isEmpty(gearString)) {
                gearString = "0";
            }
            holder.gearText.setText(gearString);

            String timeString = records.get(position).getTime();
            if (TextUtils.isEmpty(timeString)) {
                timeString = "0";
            }
            // The time is parsed as a long and formatted by formatDurationHms, with 0 used when it
            // is empty.
            String time = DateFormatUtils.formatDurationHms(Long.parseLong(timeString));
            holder.timeText.setText(time);

            // These three score texts are fixed and do not depend on the record.
            holder.scoreValueText.setText("99");
            holder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the child views found once for an inflated row. Nothing here resets them between
     * binds, so each bind must overwrite every field it shows.
     */
    private class ViewHolder {

        /**
         * imageShowLayout is the chart side and textShowLayout is the text side. After a flip
         * completes, only one of them is visible.
         */
        private RelativeLayout imageShowLayout;
        private RelativeLayout textShowLayout;
        private ImageView textShowChangeButton;
        private ImageView imageShowChangeButton;
        /**
         * 内容部分
         */
        private TextView orderNumberText;
        private TextView timeText;
        private TextView dateText;
        private TextView gearText;
        private TextView strengthText;
        private TextView modeText;
        private TextView scoreValueText;
        private TextView scoreLevelText;
        private TextView scoreRankingText;

        /**
         * These three charts share one slot, and lineChooseGroup's listener keeps one of them
         * visible at a time.
         */
        private LineChartViewItem_w5_mode modeChart;
        private LineChartViewItem_w5_strength strengthChart;
        private LineChartViewItem_w5_temGear temperatureGearChart;
        private RadioGroup lineChooseGroup;
    }


}
