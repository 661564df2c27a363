/*
 * Shows a list of multiple-choice questions, each with up to four options A to D, and records the
 * option the user picks into a list of maps supplied by the caller, which getAnswers hands back.
 * The choice for each position is kept in a parallel list of TestItemBean, where 0 means nothing
 * picked and 1 to 4 mean A to D. getView reads that list to paint the option buttons. Every click
 * handler updates it, swaps the button backgrounds and writes the answer map. The constructor
 * sizes the parallel list to the question count, and answers must hold a map at every position
 * that can be clicked.
 */
package testadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.test.bean.TestItemBean;
import com.dj.djmshare.ui.test.bean.TestQuestionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TheoryTestAdapter extends BaseAdapter {
    //上下文
    private Context context;
    //题目
    private ArrayList<TestQuestionData> questions;
    //选项
    private List<TestItemBean> selections = new ArrayList<TestItemBean>();

    /**
     * The caller's list is stored as is, so the writes made by clicks land in that same list, and
     * getAnswers returns this same reference.
     */
    private List<Map<String, String>> answers;



    /**
     * questions must be non-null because its size is read here. Questions added later get no
     * matching selection entry.
     */
    public TheoryTestAdapter(Context context, ArrayList<TestQuestionData> questions, List<Map<String, String>> answers) {
        this.context = context;
        this.questions = questions;
        //预先将每个题目的选项设置为0- 未点击
        this.answers = answers;
        // Adds one entry per question, each starting at 0 (nothing chosen). Index i here lines up
        // with list position i in getView.
        for (int i = 0, len = questions.size(); i < len; i++) {
            selections.add(new TestItemBean(0));
        }
    }


    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int postion) {
        // Returns the question object, while getItemId returns the position.
        return questions.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    public List<Map<String, String>> getAnswers() {
        return answers;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final because every click listener below captures it together with position.
        final QuestionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_theory_test, null, false);
            holder = new QuestionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }
        // The title is the question number, a dot and the question text, e.g. number 3 with text
        // "Q" shows "3.Q".
        holder.titleText.setText(questions.get(position).getNumber() + "." + questions.get(position).getQuestion());

        // An option's button and text are shown only when its text is non-null and non-empty;
        // otherwise both are GONE, so a question with only A and B hides the C and D rows. Both
        // branches set visibility because a recycled row may still carry another question's state.
        if (questions.get(position).getOptions().getA() != null && questions.get(position).getOptions().getA().length() > 0) {
            holder.textA.setVisibility(View.VISIBLE);
            holder.btnA.setVisibility(View.VISIBLE);
            holder.textA.setText(questions.get(position).getOptions().getA());
        } else {
            holder.textA.setVisibility(View.GONE);
            holder.btnA.setVisibility(View.GONE);
        }
        if (questions.get(position).getOptions().getB() != null && questions.get(position).getOptions().getB().length() > 0) {
            holder.textB.setVisibility(View.VISIBLE);
            holder.btnB.setVisibility(View.VISIBLE);
            holder.textB.setText(questions.get(position).getOptions().getB());
        } else {
            holder.textB.setVisibility(View.GONE);
            holder.btnB.setVisibility(View.GONE);
        }
        if (questions.get(position).getOptions().getC() != null && questions.get(position).getOptions().getC().length() > 0) {
            holder.textC.setVisibility(View.VISIBLE);
            holder.btnC.setVisibility(View.VISIBLE);
            holder.textC.setText(questions.get(position).getOptions().getC());
        } else {
            holder.textC.setVisibility(View.GONE);
            holder.btnC.setVisibility(View.GONE);
        }
        if (questions.get(position).getOptions().getD() != null && questions.get(position).getOptions().getD().length() > 0) {
            holder.textD.setVisibility(View.VISIBLE);
            holder.btnD.setVisibility(View.VISIBLE);
            holder.textD.setText(questions.get(position).getOptions().getD());
        } else {
            holder.textD.setVisibility(View.GONE);
            holder.btnD.setVisibility(View.GONE);
        }
        // 面板 点击监听
        holder.btnA.setOnClickListener(new View.OnClickListener() {
            // Listeners are set again on every bind because the views are recycled. Each new
            // listener captures the current position and replaces the one left by the row the view
            // showed before.
            @Override
            public void onClick(View view) {
                // 检查旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    // First the previously chosen option's button goes back to the unselected
                    // drawable. There is no case for 1 because A is being picked, and 0 (nothing
                    // chosen yet) matches no case, so nothing is cleared.
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 选择当前项
                selections.get(position).setSelectIndex(1);
                // 按钮背景选中样式
                holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                // The answer map for this position gets the question number as a string and the
                // letter, overwriting any earlier pick. For example, tapping A on question 5 gives
                // number=5 and answer=A.
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "A");
            }
        });
        // Button B follows the same steps as button A: it clears the old choice, stores 2,
        // highlights B and records "B".
        holder.btnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (selections.get(position).getSelectIndex()) {
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 设置当前项
                selections.get(position).setSelectIndex(2);
                // 按钮背景样式
                holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "B");
            }
        });
        // Button C follows the same pattern, storing 3 and recording "C".
        holder.btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  校验旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 设置当前选项
                selections.get(position).setSelectIndex(3);
                // 按钮选中背景
                holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "C");
            }
        });
        // Button D stores 4 and records "D".
        holder.btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //   检验旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 设置新的选项
                selections.get(position).setSelectIndex(4);
                // 按钮背景变为选中
                holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "D");
            }
        });
        // 设置A-内容的点击监听
        holder.textA.setOnClickListener(new View.OnClickListener() {
            // Tapping an option's text does exactly what tapping its button does, so either view
            // selects the option. If the behaviour changes, both copies must be changed together.
            @Override
            public void onClick(View view) {
                // 校验旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 设置最新的选项
                selections.get(position).setSelectIndex(1);
                // 按钮背景替换为选中
                holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "A");
            }
        });
        // The text for B repeats the handler of button B.
        holder.textB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 校验旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 设置最新选项
                selections.get(position).setSelectIndex(2);
                // 更改图板
                holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "B");
            }
        });
        // The text for C repeats the handler of button C.
        holder.textC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 校验旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                // 设置最新的选项
                selections.get(position).setSelectIndex(3);
                // 设置背景
                holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "C");
            }
        });
        // The text for D repeats the handler of button D.
        holder.textD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //   校验旧的选项
                switch (selections.get(position).getSelectIndex()) {
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                }
                //   设置最新的选项背景
                selections.get(position).setSelectIndex(4);
                holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answers.get(position).put("number", questions.get(position).getNumber() + "");
                answers.get(position).put("answer", "D");
            }
        });
        // 容器配置初始背景
        holder.btnA.setBackgroundResource(
                selections.get(position).getSelectIndex() == 1 ? R.drawable.djm_main_test_topic_select_pre
                        : R.drawable.djm_main_test_topic_select_sel
        );
        // As with the A call just above, each button's background is set from the stored index on
        // every bind, so a recycled row never shows the previous question's highlight. At most one
        // button gets the pressed drawable, because the index holds a single value.
        holder.btnB.setBackgroundResource(
                selections.get(position).getSelectIndex() == 2 ? R.drawable.djm_main_test_topic_select_pre
                        : R.drawable.djm_main_test_topic_select_sel
        );
        holder.btnC.setBackgroundResource(
                selections.get(position).getSelectIndex() == 3 ? R.drawable.djm_main_test_topic_select_pre
                        : R.drawable.djm_main_test_topic_select_sel
        );
        holder.btnD.setBackgroundResource(
                selections.get(position).getSelectIndex() == 4 ? R.drawable.djm_main_test_topic_select_pre
                        : R.drawable.djm_main_test_topic_select_sel
        );
        // convertView now has its tag set, so the next recycle of this view takes the getTag
        // branch.
        return convertView;
    }

    // 题目条目的控件持有者
    class QuestionViewHolder {
        /**
         * The btn fields are the views whose background shows which option is chosen, and the text
         * fields show the option wording set in getView. Both kinds act as tap targets.
         */
        public TextView titleText;
        public TextView btnA;
        public TextView btnB;
        public TextView btnC;
        public TextView btnD;
        public TextView textA;
        public TextView textB;
        public TextView textC;
        public TextView textD;
        /**
         * Looks up all nine views once per inflated row, so that getView skips findViewById on
         * recycled rows.
         */
        public QuestionViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.djm_main_theory_test_title_tv);
            btnA = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_btn_A);
            btnB = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_btn_B);
            btnC = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_btn_C);
            btnD = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_btn_D);
            textA = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_tv_A);
            textB = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_tv_B);
            textC = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_tv_C);
            textD = (TextView) view.findViewById(R.id.djm_main_theory_test_answer_tv_D);
        }
    }
}
