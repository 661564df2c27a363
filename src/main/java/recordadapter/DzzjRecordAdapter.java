/*
 * Binds records whose record text is a JSON object with a project code, a list of channel values
 * and per-channel point lists, dropping at construction every record whose record text is empty.
 * Each row has a text face, showing order number, date, a project label, the joined channel
 * values, duration and fixed score text, and a chart face with one line chart and up to nine
 * channel buttons. getView inflates or reuses a row, resets it to the text face, clears it, parses
 * the record and shows one button per channel; choosing button n draws the strength and stall
 * lists of item n-1. flipLayouts swaps the faces with a rotation, and exceptions while binding are
 * caught inside getView.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjRecordData;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartView_dzzj;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import app.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DzzjRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, pruned in place by the constructor.
     */
    private List<QueryRecordData> records;
    /**
     * After construction this is the same list object as records, so reads through either name see
     * the same entries at the same positions.
     */
    private List<QueryRecordData> displayRecords;
    /**
     * Set to the parsed record each time the text-face button is pressed and parsing succeeds.
     */
    DjmDzjjRecordData selectedData = null;
    /**
     * Channel count of the most recently bound row; every bind overwrites it, so it describes no
     * particular row.
     */
    int channelCount;
    /**
     * Last position passed to getView; inside getView the parameter of the same name shadows it.
     */
    int position;

    /**
     * Removes, from the caller's own list, each record whose record text is null or empty, then
     * shows that same list. Walking from the last index down means a removal never shifts an
     * element not yet checked; for example with [A, empty, B], index 2 keeps B, index 1 removes
     * the empty entry, and index 0 keeps A.
     */
    public DzzjRecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
        displayRecords = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(records.get(i).getRecord())) {
                records.remove(i);
            }
        }
        // No copy is made, so later changes to the caller's list show up here too.
        displayRecords = records;

    }

    /**
     * Makes visible whichever of the two layouts is GONE and hides the other, so one call toggles
     * the faces either way. The outgoing layout rotates from 0 to 90 degrees, and its end callback
     * hides it, starts the incoming rotation from -90 degrees and shows the incoming layout. Every
     * caller here passes a duration of 0.
     */
    private void flipLayouts(final RelativeLayout firstLayout, final RelativeLayout secondLayout, long duration) {
        RelativeLayout toVisibleLayout = firstLayout;
        RelativeLayout toGoneLayout = secondLayout;
        // Example: firstLayout VISIBLE means secondLayout is shown and firstLayout hidden;
        // firstLayout GONE means the reverse.
        if (toVisibleLayout.getVisibility() != View.GONE) {
            toVisibleLayout = secondLayout;
            toGoneLayout = firstLayout;
        }

        // Both faces are edge-on at the hand-over, 90 degrees for the outgoing one and -90 for the
        // incoming one, which gives the card-turn look.
        final ObjectAnimator toVisibleAnimator = ObjectAnimator.ofFloat(toVisibleLayout, "rotationY", -90f, 0f);
        ObjectAnimator toGoneAnimator = ObjectAnimator.ofFloat(toGoneLayout, "rotationY", 0f, 90f);
        toGoneAnimator.setDuration(duration);
        toVisibleAnimator.setDuration(duration);
        final RelativeLayout finalToGoneLayout = toGoneLayout;
        final RelativeLayout finalToVisibleLayout = toVisibleLayout;
        toGoneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing face is hidden before the incoming one becomes visible, so it is
                // already gone when the incoming face appears.
                finalToGoneLayout.setVisibility(View.GONE);
                toVisibleAnimator.start();
                finalToVisibleLayout.setVisibility(View.VISIBLE);
            }
        });
        toGoneAnimator.start();
    }

    /**
     * The row count comes from the pruned list, so records with empty record text get no row.
     */
    @Override
    public int getCount() {
        return displayRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return displayRecords.get(position);
    }

    /**
     * The id is the position, so it changes when earlier records are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, otherwise inflates and wires a new row once; every call then
     * resets and rebinds the row, because a recycled row still shows its last record.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DzzjRecordViewHolder viewHolder;
        // Stores the position in the field; the rest of this method uses the parameter, which
        // shadows the field.
        this.position = position;
        if (convertView == null) {
            viewHolder = new DzzjRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dzzj, null);
            viewHolder.textShowLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            viewHolder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);
            viewHolder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.mode = convertView.findViewById(R.id.djm_record_tv_mode);
            viewHolder.strength = convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.time = convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);

            viewHolder.lineChoose = convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.lineChart = convertView.findViewById(R.id.djm_record_linechartview_dzzj);

            viewHolder.radioButton1 = convertView.findViewById(R.id.djm_record_rb_1);
            viewHolder.radioButton2 = convertView.findViewById(R.id.djm_record_rb_2);
            viewHolder.radioButton3 = convertView.findViewById(R.id.djm_record_rb_3);
            viewHolder.radioButton4 = convertView.findViewById(R.id.djm_record_rb_4);
            viewHolder.radioButton5 = convertView.findViewById(R.id.djm_record_rb_5);
            viewHolder.radioButton6 = convertView.findViewById(R.id.djm_record_rb_6);
            viewHolder.radioButton7 = convertView.findViewById(R.id.djm_record_rb_7);
            viewHolder.radioButton8 = convertView.findViewById(R.id.djm_record_rb_8);
            viewHolder.radioButton9 = convertView.findViewById(R.id.djm_record_rb_9);

            // The nine buttons are kept in order in an array so the channel loop below can address
            // button i by index.
            viewHolder.radioButtons = new RadioButton[]{viewHolder.radioButton1, viewHolder.radioButton2, viewHolder.radioButton3, viewHolder.radioButton4, viewHolder.radioButton5, viewHolder.radioButton6, viewHolder.radioButton7, viewHolder.radioButton8, viewHolder.radioButton9};



            // A new row starts on the text face, the same state every later bind restores.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);

            final DzzjRecordViewHolder viewHolderTemp = viewHolder;
            // Parses the record text into selectedData before flipping; if parsing throws, the
            // catch skips the flip and the face stays as it is. This listener is attached only
            // when the row is inflated.
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Gson gson = new Gson();
                        selectedData = gson.fromJson(displayRecords.get(position).getRecord(), new TypeToken<DjmDzjjRecordData>() {
                        }.getType());
                        flipLayouts(viewHolderTemp.textShowLayout, viewHolderTemp.imageShowLayout, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Flipping back needs no parsing, so this button only toggles the faces.
            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        flipLayouts(viewHolderTemp.textShowLayout, viewHolderTemp.imageShowLayout, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The holder tag lets later binds of a recycled row skip the lookups above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DzzjRecordViewHolder) convertView.getTag();
        }

        try {
            // A recycled row left on the chart face is flipped back so the bind starts on the text
            // face.
            if (viewHolder.textShowLayout.getVisibility() == View.GONE) {
                flipLayouts(viewHolder.textShowLayout, viewHolder.imageShowLayout, 0L);
            }
            // Checking an id other than the nine channel buttons unchecks whichever channel was
            // chosen for the previous record. The previous listener, still attached at this point,
            // treats that id as its default case and leaves the chart alone.
            viewHolder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.mode.setText("");
            viewHolder.strength.setText("");
            viewHolder.time.setText("");
            // Removing the listener before parsing means that if this record fails to parse, the
            // buttons no longer act on the previous record's chart data.
            viewHolder.lineChoose.setOnCheckedChangeListener(null);

            final String recordData = records.get(position).getRecord();
            Gson gson = new Gson();
            DjmDzjjRecordData parsedData;
            // Empty record text gives null data. The constructor has already removed such records,
            // so this branch is reached only for entries added to the list later; with null data
            // the order number and date below are still set, and the first project check throws
            // into the catch.
            if (TextUtils.isEmpty(recordData)) {
                parsedData = null;
            } else {
                parsedData = gson.fromJson(recordData, new TypeToken<DjmDzjjRecordData>() {
                }.getType());
            }
            // The channel-button listener reads the parsed data through this name.
            DjmDzjjRecordData chartData = parsedData;

            // Reads the same list as records, because displayRecords refers to it.
            viewHolder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao) + displayRecords.get(position).getVerification());

            final String date = records.get(position).getDate();
            // A missing date formats as time 0, and a non-numeric one throws into the catch,
            // leaving the later fields blank.
            String date2 = TextUtils.isEmpty(date) ? "0" : date;
            // 将字符序列转换成日期
            viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date2)));

            // Project codes 0 to 16 each map to one label. Any other code leaves the mode text
            // empty.
            if (parsedData.getProject() == 0) {
                viewHolder.mode.setText(context.getResources().getString(R.string.insomnia));
            } else if (parsedData.getProject() == 1) {
                viewHolder.mode.setText(context.getResources().getString(R.string.depression));
            } else if (parsedData.getProject() == 2) {
                viewHolder.mode.setText(context.getResources().getString(R.string.waist_leg_pains));
            } else if (parsedData.getProject() == 3) {
                viewHolder.mode.setText(context.getResources().getString(R.string.backache));
            } else if (parsedData.getProject() == 4) {
                viewHolder.mode.setText(context.getResources().getString(R.string.obesity));
            } else if (parsedData.getProject() == 5) {
                viewHolder.mode.setText(context.getResources().getString(R.string.accelerating_absorption));
            } else if (parsedData.getProject() == 6) {
                viewHolder.mode.setText(context.getResources().getString(R.string.chroinc_pelvic_inflammation));
            } else if (parsedData.getProject() == 7) {
                viewHolder.mode.setText(context.getResources().getString(R.string.mastitis));
            } else if (parsedData.getProject() == 8) {
                viewHolder.mode.setText(context.getResources().getString(R.string.dysmenorrheal));
            } else if (parsedData.getProject() == 9) {
                viewHolder.mode.setText(context.getResources().getString(R.string.postpartum_abdominal_pain));
            } else if (parsedData.getProject() == 10) {
                viewHolder.mode.setText(context.getResources().getString(R.string.infantile_enuresis));
            } else if (parsedData.getProject() == 11) {
                viewHolder.mode.setText(context.getResources().getString(R.string.infantile_anorexia));
            } else if (parsedData.getProject() == 12) {
                viewHolder.mode.setText(context.getResources().getString(R.string.breast_hyperplasia));
            } else if (parsedData.getProject() == 13) {
                viewHolder.mode.setText(context.getResources().getString(R.string.dysmenorrhea));
            } else if (parsedData.getProject() == 14) {
                viewHolder.mode.setText(context.getResources().getString(R.string.menstrual_irregularity));
            } else if (parsedData.getProject() == 15) {
                viewHolder.mode.setText(context.getResources().getString(R.string.pediatric_enuresis));
            } else if (parsedData.getProject() == 16) {
                viewHolder.mode.setText(context.getResources().getString(R.string.zwlz));
            }

            // Joins the channel values with the separator "、", adding it only once the string
            // already holds a value; for example channel values 3, 5 and 7 give "3、5、7", and an
            // empty list gives an empty field.
            String strength = "";

            for (int i = 0; i < parsedData.getList_channel().size(); i++) {
                if (!strength.equals("")) {
                    strength = strength + "、" + String.valueOf(parsedData.getList_channel().get(i));
                } else {
                    strength = strength + String.valueOf(parsedData.getList_channel().get(i));
                }
            }


            viewHolder.strength.setText(strength);
            // Overwrites the shared field with this row's channel count.
            channelCount = parsedData.getList_channel().size();
            String recordTimeData = records.get(position).getTime();
            // A missing duration becomes 0 before parsing; a non-numeric one throws into the
            // catch. The log line shows the channel list and this duration text.
            String time = TextUtils.isEmpty(recordTimeData) ? "0" : recordTimeData;
            LogUtil.info("---size---" + parsedData.getList_channel() + "---------time--------" + time);
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));
            // 按通道数量显示对应的单选按钮
            for (int i = 0; i < 9; i++) {
                // Example: three channels show buttons 1 to 3 and hide 4 to 9; with more than nine
                // channels only the nine buttons exist, so the extra channels get none.
                if (i < parsedData.getList_channel().size()) {
                    viewHolder.radioButtons[i].setVisibility(View.VISIBLE);
                } else {
                    viewHolder.radioButtons[i].setVisibility(View.GONE);
                }
            }


            DzzjRecordViewHolder finalViewHolder = viewHolder;
            // Button n draws the strength and stall lists of item n-1 in the record's item list,
            // replacing whatever the chart showed. The listener runs later, outside the try block
            // of this method, so an exception it throws is not caught here; any other checked id
            // falls to the default case and changes nothing.
            viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        // The cases differ only in the item index, from 0 for button 1 up to 8 for
                        // button 9.
                        case R.id.djm_record_rb_1:
                            List<Points> list_strength = chartData.getDzjjRecordItemList().get(0).getList_strength();
                            List<Points> list_stall = chartData.getDzjjRecordItemList().get(0).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength, list_stall);
                            break;
                        case R.id.djm_record_rb_2:
                            List<Points> list_strength2;
                            List<Points> list_stall2;
                            list_strength2 = chartData.getDzjjRecordItemList().get(1).getList_strength();
                            list_stall2 = chartData.getDzjjRecordItemList().get(1).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength2, list_stall2);
                            break;
                        case R.id.djm_record_rb_3:
                            List<Points> list_strength3;
                            List<Points> list_stall3;
                            list_strength3 = chartData.getDzjjRecordItemList().get(2).getList_strength();
                            list_stall3 = chartData.getDzjjRecordItemList().get(2).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength3, list_stall3);
                            break;
                        case R.id.djm_record_rb_4:
                            List<Points> list_strength4;
                            List<Points> list_stall4;
                            list_strength4 = chartData.getDzjjRecordItemList().get(3).getList_strength();
                            list_stall4 = chartData.getDzjjRecordItemList().get(3).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength4, list_stall4);
                            break;
                        case R.id.djm_record_rb_5:
                            List<Points> list_strength5;
                            List<Points> list_stall5;
                            list_strength5 = chartData.getDzjjRecordItemList().get(4).getList_strength();
                            list_stall5 = chartData.getDzjjRecordItemList().get(4).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength5, list_stall5);
                            break;
                        case R.id.djm_record_rb_6:
                            List<Points> list_strength6;
                            List<Points> list_stall6;
                            list_strength6 = chartData.getDzjjRecordItemList().get(5).getList_strength();
                            list_stall6 = chartData.getDzjjRecordItemList().get(5).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength6, list_stall6);
                            break;
                        case R.id.djm_record_rb_7:
                            List<Points> list_strength7;
                            List<Points> list_stall7;
                            list_strength7 = chartData.getDzjjRecordItemList().get(6).getList_strength();
                            list_stall7 = chartData.getDzjjRecordItemList().get(6).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength7, list_stall7);
                            break;
                        case R.id.djm_record_rb_8:
                            List<Points> list_strength8;
                            List<Points> list_stall8;
                            list_strength8 = chartData.getDzjjRecordItemList().get(7).getList_strength();
                            list_stall8 = chartData.getDzjjRecordItemList().get(7).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength8, list_stall8);
                            break;
                        case R.id.djm_record_rb_9:
                            List<Points> list_strength9;
                            List<Points> list_stall9;
                            list_strength9 = chartData.getDzjjRecordItemList().get(8).getList_strength();
                            list_stall9 = chartData.getDzjjRecordItemList().get(8).getList_stall();
                            finalViewHolder.lineChart.setData(list_strength9, list_stall9);
                            break;
                        default:
                            break;
                    }
                }
            });

            // The score fields get the same fixed text for every record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // The failure is only printed and the row is still returned, with the fields set
            // before the failure and cleared values for the rest.
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * One holder per inflated row, reached through the row's tag; radioButtons holds the same nine
     * buttons as the separate fields, in order.
     */
    private class DzzjRecordViewHolder {
        private RelativeLayout textShowLayout, imageShowLayout;
        private ImageView textShowChange, imageShowChange;
        private TextView orderNumber, date, mode, strength, time;
        private TextView scoreValue, scoreLevel, scoreRanking;
        private RadioGroup lineChoose;
        private LineChartView_dzzj lineChart;
        private RadioButton radioButton1,radioButton2,radioButton3,radioButton4,radioButton5,radioButton6,radioButton7,radioButton8,radioButton9;
        private RadioButton[] radioButtons;
    }
}
