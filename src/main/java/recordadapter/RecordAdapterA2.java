/*
 * Binds each QueryRecordData to a list row that has two faces, a text summary and a chart page,
 * and either toggle image flips between them through flipViews. getView inflates a row only once
 * and keeps its views in a ViewHolder stored as the row's tag. On every bind it turns the row back
 * to its text face, blanks the charts and text, then fills them from the record. The mode string
 * picks the branch: "2" feeds the two CSP charts and hides the temperature tab, while any other
 * value, empty included, feeds the three EMS charts. A RadioGroup listener, rebuilt on each bind,
 * decides which one chart is visible, and the strength tab is then forced on.
 */
package recordadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_a2_cspmode;
import com.dj.djmshare.ui.widget.LineChartViewItem_a2_cspstrength;
import com.dj.djmshare.ui.widget.LineChartViewItem_a2_emsmode;
import com.dj.djmshare.ui.widget.LineChartViewItem_a2_emsstrength;
import com.dj.djmshare.ui.widget.LineChartViewItem_a2_tem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list owned by the caller; if the list changes, the caller must call
 * notifyDataSetChanged so the rows are rebuilt.
 */
public class RecordAdapterA2 extends BaseAdapter {

    private Context context;
    /**
     * Kept as the given reference, not copied. It must be non-null because getCount and getView
     * read it directly, and every position passed to getView must be inside it.
     */
    private List<QueryRecordData> records;

    public RecordAdapterA2(Context context, List<QueryRecordData> records) {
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
        // The position doubles as the id, so ids are not stable when records are inserted or
        // removed.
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
        // The face that is not GONE is the one to hide: if view1 is showing, it is hidden and
        // view2 is shown, otherwise the reverse. So the argument order does not set the direction,
        // and both toggles can pass the same pair.
        if (view1.getVisibility() != View.GONE) {
            showView = view2;
            hideView = view1;
        } else {
            showView = view1;
            hideView = view2;
        }
        // The incoming face turns from -90 to 0 degrees; the outgoing one turns from 0 to 90 and
        // keeps that angle. When that face is shown again, it restarts from -90 rather than from
        // where it stopped.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90, 0);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", 0, 90);
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The two turns run one after the other, not together: only when the hide turn ends is the
        // old face set GONE, the show turn started and the new face made VISIBLE, so both faces
        // aren't shown side by side during the swap.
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
        // A row is inflated and wired only when no recycled view is offered. The click listeners
        // and the starting face set here stay with the view through every later bind.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the returned view is the row root itself and is not
            // attached here.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_a2, null);
            holder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = convertView.findViewById(R.id.djm_record_tv_date);
            holder.mode = convertView.findViewById(R.id.djm_record_tv_mode);
            holder.strength = convertView.findViewById(R.id.djm_record_tv_strength);
            holder.timeLabel = convertView.findViewById(R.id.djm_record_tv_time_text);
            holder.time = convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChooseGroup = convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.modeButton = convertView.findViewById(R.id.djm_record_rb_mode);
            holder.strengthButton = convertView.findViewById(R.id.djm_record_rb_strength);
            holder.temButton = convertView.findViewById(R.id.djm_record_rb_tem);
            holder.cspModeChart = convertView.findViewById(R.id.djm_record_linechartviewitem_a2_cspmode);
            holder.emsModeChart = convertView.findViewById(R.id.djm_record_linechartviewitem_a2_emsmode);
            holder.cspStrengthChart = convertView.findViewById(R.id.djm_record_linechartviewitem_a2_cspstrength);
            holder.emsStrengthChart = convertView.findViewById(R.id.djm_record_linechartviewitem_a2_emsstrength);
            holder.temChart = convertView.findViewById(R.id.djm_record_linechartviewitem_a2_tem);
            // New rows start on the text face with the chart face GONE, which is the state
            // flipViews reads to pick its direction.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            //点击事件
            final ViewHolder finalHolder = holder;
            // Both toggles pass the same pair in the same order, and flipViews picks the direction
            // from visibility, so each toggle flips whichever face is showing. These listeners use
            // only the holder, never a position, so they stay correct after the row is recycled
            // for another record.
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
            // The holder rides on the view as its tag; the else branch relies on every recycled
            // view having been built in this branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as bad JSON passed to Gson or a non-numeric date or
        // time passed to Long.parseLong, is caught and printed. The row is still returned, showing
        // whatever was set before the failure, and the text blanked below stays blank.
        try {
            // A recycled row may have been left on its chart face; a zero-duration flip turns it
            // back to the text face before the new record is bound.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // Clear what a recycled row still shows before the new record is bound.
            holder.cspModeChart.setData(new ArrayList<Points>());
            holder.cspStrengthChart.setData(new ArrayList<Points>());
            holder.emsModeChart.setData(new ArrayList<Points>());
            holder.emsStrengthChart.setData(new ArrayList<Points>());
            holder.temChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            //模式
            String modeStr = records.get(position).getMode();
            // A missing mode becomes "0", which, like every value other than "2", takes the EMS
            // branch. The same string later picks the chart set, the tab listener's behaviour and
            // the time field.
            if (TextUtils.isEmpty(modeStr)) {
                modeStr = "0";
            }
            String modeTitle;
            // Only "2" is labeled "U" and handled as CSP below; for example "1", "0" or an empty
            // mode all show "EMS".
            if ("2".equals(modeStr)) {
                modeTitle = "U";
            } else {
                modeTitle = "EMS";
            }
            holder.mode.setText(modeTitle);
            if ("2".equals(modeStr)) {
                //csp模式
                String recordStr = records.get(position).getRecord();
                List<Points> cspModeList;
                // Each series is a JSON array of Points parsed with Gson. An empty or null string
                // skips Gson and gives an empty list, so the chart is still reset; "[]" and ""
                // both leave the chart with no points.
                if (!TextUtils.isEmpty(recordStr)) {
                    cspModeList = new Gson().fromJson(recordStr, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    cspModeList = new ArrayList<>();
                }
                holder.cspModeChart.setData(cspModeList);

                //csp强度模式
                String strengthStr = records.get(position).getPowerrecord();
                List<Points> cspStrengthList;
                if (!TextUtils.isEmpty(strengthStr)) {
                    cspStrengthList = new Gson().fromJson(strengthStr, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    cspStrengthList = new ArrayList<>();
                }
                holder.cspStrengthChart.setData(cspStrengthList);

                // CSP records carry no temperature series, so that tab is hidden here and shown
                // again in the EMS branch. A recycled row may come from either mode, which is why
                // both branches set it.
                holder.temButton.setVisibility(View.GONE);
            } else {
                //ems模式
                String programStr = records.get(position).getProgram();
                List<Points> emsModeList;
                if (!TextUtils.isEmpty(programStr)) {
                    emsModeList = new Gson().fromJson(programStr, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    emsModeList = new ArrayList<>();
                }
                holder.emsModeChart.setData(emsModeList);

                //ems强度模式
                String pressurerecordStr = records.get(position).getPressurerecord();
                List<Points> emsStrengthList;
                if (!TextUtils.isEmpty(pressurerecordStr)) {
                    emsStrengthList = new Gson().fromJson(pressurerecordStr, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    emsStrengthList = new ArrayList<>();
                }
                holder.emsStrengthChart.setData(emsStrengthList);

                //温度
                String temperaturerecordStr = records.get(position).getTemperaturerecord();
                List<Points> temList;
                if (!TextUtils.isEmpty(temperaturerecordStr)) {
                    temList = new Gson().fromJson(temperaturerecordStr, new TypeToken<List<Points>>() {
                    }.getType());
                } else {
                    temList = new ArrayList<>();
                }
                holder.temChart.setData(temList);

                holder.temButton.setVisibility(View.VISIBLE);
            }

            //折线选择监听
            String finalModeStr = modeStr;
            final ViewHolder finalHolder1 = holder;
            // The new listener replaces the one from this row's previous bind, so the mode it
            // captured matches the record now shown. Each tab makes exactly one of the five charts
            // visible and hides the other four. The mode and strength tabs choose the CSP or EMS
            // chart by the captured mode, and the temperature tab always shows the EMS temperature
            // chart.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_mode: {
                            if ("2".equals(finalModeStr)) {
                                //模式，CSP，显示“CSP模式”
                                finalHolder1.cspModeChart.setVisibility(View.VISIBLE);
                                finalHolder1.emsModeChart.setVisibility(View.GONE);
                                finalHolder1.cspStrengthChart.setVisibility(View.GONE);
                                finalHolder1.emsStrengthChart.setVisibility(View.GONE);
                                finalHolder1.temChart.setVisibility(View.GONE);
                            } else {
                                //模式，EMS，显示“EMS模式”
                                finalHolder1.cspModeChart.setVisibility(View.GONE);
                                finalHolder1.emsModeChart.setVisibility(View.VISIBLE);
                                finalHolder1.cspStrengthChart.setVisibility(View.GONE);
                                finalHolder1.emsStrengthChart.setVisibility(View.GONE);
                                finalHolder1.temChart.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case R.id.djm_record_rb_strength: {
                            if ("2".equals(finalModeStr)) {
                                //强度，CSP，显示“CSP强度”
                                finalHolder1.cspModeChart.setVisibility(View.GONE);
                                finalHolder1.emsModeChart.setVisibility(View.GONE);
                                finalHolder1.cspStrengthChart.setVisibility(View.VISIBLE);
                                finalHolder1.emsStrengthChart.setVisibility(View.GONE);
                                finalHolder1.temChart.setVisibility(View.GONE);
                            } else {
                                //强度，EMS，显示"EMS强度"
                                finalHolder1.cspModeChart.setVisibility(View.GONE);
                                finalHolder1.emsModeChart.setVisibility(View.GONE);
                                finalHolder1.cspStrengthChart.setVisibility(View.GONE);
                                finalHolder1.emsStrengthChart.setVisibility(View.VISIBLE);
                                finalHolder1.temChart.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case R.id.djm_record_rb_tem: {
                            finalHolder1.cspModeChart.setVisibility(View.GONE);
                            finalHolder1.emsModeChart.setVisibility(View.GONE);
                            finalHolder1.cspStrengthChart.setVisibility(View.GONE);
                            finalHolder1.emsStrengthChart.setVisibility(View.GONE);
                            finalHolder1.temChart.setVisibility(View.VISIBLE);
                            break;
                        }
                        // clearCheck reports -1, which lands here and changes no visibility.
                        default:
                            break;
                    }
                }
            });
            // Strength is the default tab on every bind. This call runs after this bind attaches
            // its listener above.
            holder.lineChooseGroup.clearCheck();
            // The clearCheck just before this makes it a real change. RadioGroup.check ignores an
            // id that is already checked, so a recycled row still on strength would fire nothing
            // and keep the old record's visibility, for example a CSP strength chart shown over an
            // EMS record.
            holder.lineChooseGroup.check(R.id.djm_record_rb_strength);//设置为默认选中“强度”模式

            //设置序号
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);

            //日期
            String dateStr = records.get(position).getDate();
            // An empty date becomes "0", so formatDate receives 0 instead of Long.parseLong
            // throwing. A non-numeric date still throws and ends the bind in the catch, leaving
            // strength and time blank.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            //强度
            String gearStr = records.get(position).getPower();
            // An empty power value is shown as "0"; any other value is shown as the raw string,
            // unparsed.
            if (TextUtils.isEmpty(gearStr)) {
                gearStr = "0";
            }
            holder.strength.setText(gearStr);

            //时间
            String timeStr;
            // Time depends on the mode. CSP shows the raw vacuo value under the Times label. EMS
            // parses the time value as a long and formats it with formatDurationHms under the Time
            // label. The label is set in both branches because a recycled row may still hold the
            // other mode's label.
            if ("2".equals(modeStr)) {
                timeStr = records.get(position).getVacuo();
                if (TextUtils.isEmpty(timeStr)) {
                    timeStr = "0";
                }
                holder.timeLabel.setText(context.getString(R.string.djm_jbs_record_Times_mao_hao));
                holder.time.setText(timeStr);
            } else {
                timeStr = records.get(position).getTime();
                if (TextUtils.isEmpty(timeStr)) {
                    timeStr = "0";
                }
                holder.timeLabel.setText(context.getString(R.string.djm_smy_record_Time_mao_hao));
                holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
            }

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
     * Per-row cache of the inflated views, kept as the row's tag so a recycled row skips the
     * findViewById lookups. Being an inner class, each holder also holds a reference to its
     * adapter.
     */
    private class ViewHolder {
        private RelativeLayout textShowLayout;// 文字显示
        private RelativeLayout imageShowLayout;// 图像显示
        private ImageView textShowChange;// 文字显示转变显示
        private ImageView imageShowChange;// 图像显示转变显示
        private TextView orderNumber;// 验证码
        private TextView date;// 日期
        private TextView mode;// 模式
        private TextView strength;// 强度
        private TextView timeLabel;// 时间标签
        private TextView time;// 时间
        private TextView scoreValue;// 分数
        private TextView scoreLevel;// 分数等级
        private TextView scoreRanking;// 分数排行
        private RadioGroup lineChooseGroup;// 折线选择
        private RadioButton modeButton;//模式
        private RadioButton strengthButton;//强度
        private RadioButton temButton;//温度
        private LineChartViewItem_a2_cspmode cspModeChart;// CSP模式图
        private LineChartViewItem_a2_emsmode emsModeChart;// EMS模式图
        private LineChartViewItem_a2_cspstrength cspStrengthChart;// CSP强度图
        private LineChartViewItem_a2_emsstrength emsStrengthChart;// EMS强度图
        private LineChartViewItem_a2_tem temChart;// 温度图
    }

}
