/*
 * Binds each QueryRecordData to a list row with a text face and a chart face; either toggle image
 * flips between them through flipViews, which hides the visible face and reveals the other.
 * getView inflates a row only once and keeps its views in a ViewHolder stored as the tag. Every
 * bind then returns the row to the text face, blanks the gear chart and text, and fills them from
 * the record. The gear series is parsed with Gson from the record's mode string, the count and
 * gear labels take the program and level strings as they are, and the time value is shown as a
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

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_mr51b_gear;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list owned by the caller; changes to that list need notifyDataSetChanged before
 * they show.
 */
public class RecordAdapterMr51b extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and must be non-null; every position passed to getView must be inside it.
     */
    private List<QueryRecordData> records;

    public RecordAdapterMr51b(Context context, List<QueryRecordData> records) {
        super();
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
        // The position doubles as the id, so ids shift whenever records are inserted or removed.
        return position;
    }

    /**
     * 翻转切换：隐藏当前可见的页面，显示另一个页面
     *
     * @param view1    第一个页面
     * @param view2    第二个页面
     * @param duration 持续时间
     */
    private void flipViews(final RelativeLayout view1, final RelativeLayout view2, long duration) {
        RelativeLayout showView = null;
        RelativeLayout hideView = null;
        // Whichever face is not GONE gets hidden and the other is shown, so either toggle can pass
        // the same pair in the same order.
        if (view1.getVisibility() != View.GONE) {
            showView = view2;
            hideView = view1;
        } else {
            showView = view1;
            hideView = view2;
        }
        // The incoming face turns from -90 to 0 degrees and the outgoing one from 0 to 90, where
        // it stays until it is shown again from -90.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90, 0);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0, 90);
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The show turn starts only after the hide turn ends, once the old face is GONE; only then
        // is the new face made VISIBLE.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalHideView.setVisibility(View.GONE);
                showAnimator.start();
                finalShowView.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator.start();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and listener wiring happen once per view; a recycled view keeps both and only
        // has its contents rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_mr51b, null);
            holder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = convertView.findViewById(R.id.djm_record_tv_date);
            holder.gearLabel = convertView.findViewById(R.id.djm_record_tv_gear);
            holder.countLabel = convertView.findViewById(R.id.djm_record_tv_count);
            holder.timeLabel = convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChooseGroup = convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.gearChart = convertView.findViewById(R.id.djm_record_linechartviewitem_mr51b_gear);
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            //点击事件
            final ViewHolder finalHolder = holder;
            // Both toggles call flipViews with the same pair. They refer only to the holder, so
            // they remain correct for whatever record the recycled row later shows.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });
            // Every recycled view comes from this branch, so the cast in the else branch always
            // finds a holder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A Gson parse error or a non-numeric date or time is caught and printed. The row is still
        // returned, and fields blanked below stay blank.
        try {
            // A recycled row may still be on its chart face; a zero-duration flip returns it to
            // the text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }
            holder.lineChooseGroup.check(R.id.djm_record_rb_gear);//设置为默认选中“档位”

            // Clear what a recycled row still shows before the new record is bound.
            holder.gearChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.countLabel.setText("");
            holder.gearLabel.setText("");
            holder.timeLabel.setText("");

            //档位
            String recordStr = records.get(position).getMode();
            ArrayList<Points> gearList;
            // For this device the mode string holds the gear series as a JSON array of Points. An
            // empty or null string skips Gson and leaves the chart empty.
            if (!TextUtils.isEmpty(recordStr)) {
                gearList = new Gson().fromJson(recordStr, new TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                gearList = new ArrayList<>();
            }
            holder.gearChart.setData(gearList);

            holder.lineChooseGroup.check(R.id.djm_record_rb_gear);
            //折线选择监听
            final ViewHolder finalHolder1 = holder;
            // Only the gear id has a case, and it only makes the chart visible. Any other id,
            // including -1 from a cleared group, does nothing, so nothing in this adapter hides
            // the gear chart.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_gear: {
                            finalHolder1.gearChart.setVisibility(View.VISIBLE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });

            //设置序号
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);

            //日期
            String dateStr = records.get(position).getDate();
            // An empty date becomes "0" so parseLong returns 0 and formatDate runs. A non-numeric
            // date throws instead, leaving count, gear and time blank.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            //次数
            holder.countLabel.setText(records.get(position).getProgram());
            //档位
            holder.gearLabel.setText(records.get(position).getLevel());

            //时间
            String timeStr = records.get(position).getTime();
            // An empty time becomes "0" so parseLong has a number. The formatted duration goes
            // into timeLabel, which here holds the value itself rather than a caption.
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.timeLabel.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));

            //分数
            holder.scoreValue.setText("99");
            //分数等级
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            //分数排行
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Per-row cache of the inflated views, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        private RelativeLayout textShowLayout;// 文字显示
        private RelativeLayout imageShowLayout;// 图像显示
        private ImageView textShowChange;// 文字显示转变显示
        private ImageView imageShowChange;// 图像显示转变显示
        private TextView orderNumber;// 验证码
        private TextView date;// 日期
        private TextView gearLabel;// 档位标签
        private TextView countLabel;// 次数标签
        private TextView timeLabel;// 时间标签
        private TextView scoreValue;// 分数
        private TextView scoreLevel;// 分数等级
        private TextView scoreRanking;// 分数排行
        private RadioGroup lineChooseGroup;// 折线选择
        private LineChartViewItem_mr51b_gear gearChart;//档位图
    }

}
