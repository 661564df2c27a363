/*
 * Shows one multiple-choice question with up to four options and reports the chosen letter to the
 * hosting TheoryTestActivity. initData reads the question from the arguments and binds the views,
 * and onViewCreated uses those views to fill in the title, options and supplement labels. lazyLoad
 * stores the activity and only then registers the group listener, because onGroupChecked calls
 * into that activity. checkedIndex mirrors the selection, so onSaveInstanceState can keep it and
 * onViewCreated can check the same button again after recreation.
 */
package com.dj.djmshare.ui.test.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.DensityUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.ui.cww.widget.DjmCwwMultilineGroup;
import com.dj.djmshare.ui.test.TheoryTestActivity;
import com.dj.djmshare.ui.test.bean.TestQuestionData;
import com.dj.djmshare.ui.widget.FlowLayout;

/**
 * The question is passed through a constructor and kept in the arguments, so a fragment that the
 * system recreates through the no-argument constructor has it too.
 */
@SuppressLint("ValidFragment")
public class TheoryTestFragment extends BaseDjmFragment
    implements DjmCwwMultilineGroup.OnMultilineGroupCheckedChangeListener, View.OnClickListener {

  // 单选按钮 是值 ”A“或者"B"等
  private DjmCwwMultilineGroup answerGroup;
  // 对应 ABCD 的四个字段
  private RadioButton optionButtonA;
  private RadioButton optionButtonB;
  private RadioButton optionButtonC;
  private RadioButton optionButtonD;

  private TextView optionTextA;
  private TextView optionTextB;
  private TextView optionTextC;
  private TextView optionTextD;
  /**
   * Holds 0 until an option is chosen.
   */
  private int checkedIndex;

  private FlowLayout supplementLayout;
  private TextView titleText;
  // 当前页面对应的数据
  private TestQuestionData question;
  // 所属于的activity
  private TheoryTestActivity activity;
  public TheoryTestFragment() {
  }
  @SuppressLint("ValidFragment")
  public TheoryTestFragment(TestQuestionData question) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("question", question);
    setArguments(arguments);
  }
  @Override
  protected int getLayoutId() {
    return R.layout.djm_fragment_theory_test;
  }
  @Override
  public void initData() {
    super.initData();
    // getArguments() is null unless arguments were set, so the fragment must come from the
    // one-argument constructor or carry a "question" entry.
    question = (TestQuestionData) getArguments().getSerializable("question");
    answerGroup = (DjmCwwMultilineGroup) getRootView().findViewById(R.id.djm_main_theory_test_radioGroup);
    optionButtonA = (RadioButton) getRootView().findViewById(R.id.djm_main_theory_test_answer_btn_A);
    optionButtonB = (RadioButton) getRootView().findViewById(R.id.djm_main_theory_test_answer_btn_B);
    optionButtonC = (RadioButton) getRootView().findViewById(R.id.djm_main_theory_test_answer_btn_C);
    optionButtonD = (RadioButton) getRootView().findViewById(R.id.djm_main_theory_test_answer_btn_D);
    optionTextA = (TextView) getRootView().findViewById(R.id.djm_main_theory_test_answer_tv_A);
    optionTextB = (TextView) getRootView().findViewById(R.id.djm_main_theory_test_answer_tv_B);
    optionTextC = (TextView) getRootView().findViewById(R.id.djm_main_theory_test_answer_tv_C);
    optionTextD = (TextView) getRootView().findViewById(R.id.djm_main_theory_test_answer_tv_D);
    titleText = (TextView) getRootView().findViewById(R.id.djm_main_theory_test_title_tv);
    supplementLayout = (FlowLayout) getRootView().findViewById(R.id.djm_main_theory_test_flow_layout);
  }
  @Override
  public void lazyLoad() {
    // Assigned before the listener is registered because onGroupChecked calls recordAnswer on it.
    activity = (TheoryTestActivity) getActivity();
    answerGroup.setOnMultilineGroupCheckedChangeListener(this);
  }
  @Override
  public void onGroupChecked(RadioGroup group, int checkedId) {
    // Records the letter against the pager's current page index, not against anything stored in
    // this fragment, and keeps checkedIndex in step for state saving. An id outside A to D changes
    // nothing.
    switch (group.getCheckedRadioButtonId()) {
      case R.id.djm_main_theory_test_answer_btn_A:
        activity.recordAnswer(activity.questionPager.getCurrentItem(), "A");
        checkedIndex = 1;
        break;
      case R.id.djm_main_theory_test_answer_btn_B:
        activity.recordAnswer(activity.questionPager.getCurrentItem(), "B");
        checkedIndex = 2;
        break;
      case R.id.djm_main_theory_test_answer_btn_C:
        activity.recordAnswer(activity.questionPager.getCurrentItem(), "C");

        checkedIndex = 3;
        break;
      case R.id.djm_main_theory_test_answer_btn_D:
        activity.recordAnswer(activity.questionPager.getCurrentItem(), "D");
        checkedIndex = 4;
        break;
    }
  }
  @Override
  public void onClick(View v) {
    // Tapping an option's text checks its radio button, so the label and the button select the
    // same option.
    switch (v.getId()){
      case R.id.djm_main_theory_test_answer_tv_A:
        optionButtonA.setChecked(true);
        break;
      case R.id.djm_main_theory_test_answer_tv_B:
        optionButtonB.setChecked(true);
        break;
      case R.id.djm_main_theory_test_answer_tv_C:
        optionButtonC.setChecked(true);
        break;
      case R.id.djm_main_theory_test_answer_tv_D:
        optionButtonD.setChecked(true);
        break;
    }
  }
  /**
   * The "checkIndex" key must match the one read back in onViewCreated.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // checkedIndex 记录当前切换时选中的value: 1 2 3 4
    outState.putInt("checkIndex", checkedIndex);
  }
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 设置点击事件
    optionTextA.setOnClickListener(this);
    optionTextB.setOnClickListener(this);
    optionTextC.setOnClickListener(this);
    optionTextD.setOnClickListener(this);
    // Only the presence of a non-empty supplement is tested. The labels come from the
    // comma-separated literal below, numbered from 1 (the first entry becomes "1. " followed by
    // its text), with a 30dp right margin and a 5dp bottom margin.
    if (question.getSupplement() != null && question.getSupplement().length() > 0) {
      String supplementStr = "肚子,手臂,心脏,手掌";
      String[] strings = supplementStr.split(",");
      // Clearing first keeps a repeated onViewCreated from adding the labels twice.
      supplementLayout.removeAllViews();
      for (int i = 0; i < strings.length; i++) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText((i + 1) + ". " + strings[i]);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DensityUtil.dpToPx(getContext(), 30), DensityUtil.dpToPx(getContext(), 5));
        textView.setLayoutParams(layoutParams);
        supplementLayout.addView(textView);
      }
    }
    // For example, number 3 gives a title that starts with "3. ".
    titleText.setText(question.getNumber() + ". " + question.getQuestion());
    // A null or empty option hides both its text and its radio button, so a question with only A
    // and B filled shows just those two.
    if (question.getOptions().getA() != null && question.getOptions().getA().length() > 0) {
      optionTextA.setText(question.getOptions().getA());
    } else {
      optionTextA.setVisibility(View.GONE);
      optionButtonA.setVisibility(View.GONE);
    }
    if (question.getOptions().getB() != null && question.getOptions().getB().length() > 0) {
      optionTextB.setText(question.getOptions().getB());
    } else {
      optionTextB.setVisibility(View.GONE);
      optionButtonB.setVisibility(View.GONE);
    }
    if (question.getOptions().getC() != null && question.getOptions().getC().length() > 0) {
      optionTextC.setText(question.getOptions().getC());
    } else {
      optionTextC.setVisibility(View.GONE);
      optionButtonC.setVisibility(View.GONE);
    }
    if (question.getOptions().getD() != null && question.getOptions().getD().length() > 0) {
      optionTextD.setText(question.getOptions().getD());
    } else {
      optionTextD.setVisibility(View.GONE);
      optionButtonD.setVisibility(View.GONE);
    }
    // Restores the saved selection; 0 or any value outside 1 to 4 checks no button.
    if (savedInstanceState != null) {
      checkedIndex = savedInstanceState.getInt("checkIndex");
      switch (checkedIndex) {
        case 1:
          optionButtonA.setChecked(true);
          break;
        case 2:
          optionButtonB.setChecked(true);
          break;
        case 3:
          optionButtonC.setChecked(true);
          break;
        case 4:
          optionButtonD.setChecked(true);
          break;
      }
    }
  }
}
