/*
 * Binds a list of QueryRecordData records to list rows, reusing each row's views through a holder
 * stored in the view's tag. getView looks the views up once per inflated row. On every bind it
 * turns the card back to its text side, clears the charts and texts, and decodes three JSON point
 * lists into the power, project and temperature charts. It then formats the order number, date,
 * mode, power and duration. A radio group decides which of the three charts is visible, and flip
 * swaps a row's text and image panels with a pair of Y-axis rotations.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_dkm1_power;
import com.dj.djmshare.ui.widget.LineChartViewItem_dkm1_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_dkm1_temperature;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Dkm1RecordAdapter extends BaseAdapter
{
    private Context context;
    /**
     * getCount and getItem read this list directly, so its size bounds every position handed to
     * getView.
     */
    private List<QueryRecordData> records;

    public Dkm1RecordAdapter(Context context, List<QueryRecordData> records)
	{
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount()
	{
		return records.size();
	}

	@Override
	public Object getItem(int position)
	{
		return records.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is only the position, so it does not follow a record if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        // Final so the click and checked-change listeners created below can capture it; each
        // listener stays bound to the holder of the row it was made for.
        final Dkm1ViewHolder viewHolder;
		if (convertView == null)
		{
            viewHolder = new Dkm1ViewHolder();
            // Inflating with a null parent means the root's layout_ attributes in the XML are not
            // applied as layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dkm1, null);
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
            viewHolder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.powerChart = (LineChartViewItem_dkm1_power) convertView.findViewById(R.id.djm_record_linechartview_dkm1_power);
            viewHolder.projectChart = (LineChartViewItem_dkm1_project) convertView.findViewById(R.id.djm_record_linechartview_dkm1_project);
            viewHolder.temperatureChart = (LineChartViewItem_dkm1_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_dkm1_temperature);
            // A new row starts on its text side, the same state every bind below restores.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);
            // Both buttons call flip with identical arguments; flip picks the direction from
            // whichever panel is visible, so each tap toggles the card.
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    flip(viewHolder.textShowLayout,viewHolder.imageShowLayout,0);
                }
            });
            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    flip(viewHolder.textShowLayout,viewHolder.imageShowLayout,0);
                }
            });
            // Storing the holder in the tag lets a recycled convertView skip all the findViewById
            // lookups above.
            convertView.setTag(viewHolder);
        }
		else
		{
            viewHolder = (Dkm1ViewHolder) convertView.getTag();
        }

		try
		{
            // A recycled row may still be on its image side from an earlier tap. Flipping brings
            // it back, but the visibility swap happens in flip's animator end callback, not
            // synchronously on this line.
            if (viewHolder.textShowLayout.getVisibility()==View.GONE) {
                //控件切换
                flip(viewHolder.textShowLayout,viewHolder.imageShowLayout,0);
            }
			//图表部分
            viewHolder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.powerChart.setShowItemData(new ArrayList<Points>());
            // The project and temperature charts take data through setData, while the power chart
            // above uses setShowItemData.
            viewHolder.projectChart.setData(new ArrayList<Points>());
            viewHolder.temperatureChart.setData(new ArrayList<Points>());
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.mode.setText("");
            viewHolder.strength.setText("");
            viewHolder.time.setText("");

            // Each series is stored as a JSON array string and decoded to List<Points> through a
            // TypeToken. A null or empty string leaves an empty list. Malformed JSON throws a Gson
            // exception into the catch below, so every later chart and text stays at its cleared
            // value.
            String powerrecord = records.get(position).getPowerrecord();
            List<Points> powerDataList = new ArrayList<Points>();
            if (!TextUtils.isEmpty(powerrecord)) {
                Gson gson = new Gson();
                powerDataList = gson.fromJson(powerrecord, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.powerChart.setShowItemData(powerDataList);

            // The project chart is drawn from the record field.
            String record = records.get(position).getRecord();
            List<Points> dataList = new ArrayList<Points>();
            if (!TextUtils.isEmpty(record)) {
                Gson gson = new Gson();
                dataList = gson.fromJson(record, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.projectChart.setData(dataList);

            String temperaturerecord = records.get(position).getTemperaturerecord();
            List<Points> temperatureDataList = new ArrayList<Points>();
            if (!TextUtils.isEmpty(temperaturerecord)) {
                Gson gson = new Gson();
                temperatureDataList = gson.fromJson(temperaturerecord, new TypeToken<List<Points>>() {}.getType());
            }
            viewHolder.temperatureChart.setData(temperatureDataList);
            // This listener is attached after check() above. On a newly inflated row check()
            // therefore runs with no listener, and the charts keep the visibility the layout gives
            // them. On a recycled row, the listener from the earlier bind points at the same
            // holder and applies it. RadioGroup.check on the button that is already checked does
            // not fire the listener.
            viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Each known button id leaves exactly one chart VISIBLE and the other two
                    // GONE; any other id changes nothing.
                    switch (checkedId)
                    {
                        case R.id.djm_record_rb_power:
                            viewHolder.powerChart.setVisibility(View.VISIBLE);
                            viewHolder.projectChart.setVisibility(View.GONE);
                            viewHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            viewHolder.powerChart.setVisibility(View.GONE);
                            viewHolder.projectChart.setVisibility(View.VISIBLE);
                            viewHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_temperature:
                            viewHolder.powerChart.setVisibility(View.GONE);
                            viewHolder.projectChart.setVisibility(View.GONE);
                            viewHolder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

			// String concatenation turns a null verification into the text "null" after the label.
			String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            viewHolder.orderNumber.setText(orderNumber);

			// An empty date becomes "0", the epoch, instead of making parseLong throw. A
			// non-numeric date still throws and is caught below, which leaves the rest of the row
			// empty.
			String date = records.get(position).getDate();
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date)));

            // Only mode codes "1" to "4" set text, and a null or empty mode clears it. Any other
            // value leaves the mode view holding whatever a recycled row last showed.
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                String mode = records.get(position).getMode();
                if (mode.equals("1")) {
                    viewHolder.mode.setText(R.string.str_dkm1_mode_one);
                } else if (mode.equals("2")) {
                    viewHolder.mode.setText(R.string.str_dkm1_mode_two);
                } else if (mode.equals("3")) {
                    viewHolder.mode.setText(R.string.str_dkm1_mode_three);
                } else if (mode.equals("4")) {
                    viewHolder.mode.setText(R.string.str_dkm1_mode_four);
                }
            } else {
                viewHolder.mode.setText("");
            }
			// Power gets a "w" suffix, e.g. power "30" shows "30w". It is not checked for empty,
			// so an empty power shows "w" and a null one "nullw".
			String strengthStr = records.get(position).getPower() +  "w";
            viewHolder.strength.setText(strengthStr);

            String time = records.get(position).getTime();
            if (TextUtils.isEmpty(time)) {
                time = "0";
            }
            // An empty time falls back to "0" like the date, so the duration formatter receives 0.
            // A non-numeric time throws NumberFormatException into the catch, which also skips the
            // score fields below.
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            // The three score fields get the same fixed value and strings for every record;
            // nothing from the record is read for them.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        }
		catch (Exception e)
		{
			// Any error while binding is only logged. Fields not yet set stay cleared.
			e.printStackTrace();
		}

		// Returned even when binding threw, so the list always receives a row, possibly partly
		// empty.
		return convertView;
	}

    /**
     * Holds the views of one inflated row, so lookups happen once per row rather than once per
     * bind.
     */
    private class Dkm1ViewHolder
    {
        /**
         * Front and back of the card; a new row starts with text VISIBLE and image GONE, and flip
         * swaps the two.
         */
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        /**
         * Tap targets on each side of the card; both trigger the same flip.
         */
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
        /**
         * Its checked button decides which of the three charts below is shown.
         */
        private RadioGroup lineChoose;
        private LineChartViewItem_dkm1_power powerChart;
        private LineChartViewItem_dkm1_project projectChart;
        private LineChartViewItem_dkm1_temperature temperatureChart;
    }

    /**
     * 卡牌翻转动画
     * @param textLayout 文字布局
     * @param image 图片布局
     * @param delayed 动画时长
     */
    private void flip(final RelativeLayout textLayout, final RelativeLayout image, long delayed){
        final ObjectAnimator frontAnim;
        final ObjectAnimator backAnim;
        final View hideView;
        final View showView;
        // The direction depends only on the text panel. Example: text showing, so the text panel
        // turns 0 to 90 degrees, then goes GONE, and the image panel turns in from -90 to 0. If
        // text is GONE, the roles reverse.
        if(textLayout.getVisibility()==View.GONE) {
            frontAnim = ObjectAnimator.ofFloat(textLayout, "rotationY", -90f, 0f);
            backAnim = ObjectAnimator.ofFloat(image, "rotationY", 0f, 90f);
            hideView = image;
            showView = textLayout;
        }else{
            frontAnim = ObjectAnimator.ofFloat(image, "rotationY", -90f, 0f);
            backAnim = ObjectAnimator.ofFloat(textLayout, "rotationY", 0f, 90f);
            hideView = textLayout;
            showView = image;
        }
        // Both halves share one duration; every call in this class passes 0, so the turn has no
        // visible length.
        backAnim.setDuration(delayed);
        frontAnim.setDuration(delayed);
        // The second half starts only when the first ends. The hidden panel goes GONE while
        // edge-on at 90 degrees, and the shown one becomes VISIBLE as it starts from -90.
        backAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                frontAnim.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        // Only the first half starts here; the listener above chains the second.
        backAnim.start();
    }
}
