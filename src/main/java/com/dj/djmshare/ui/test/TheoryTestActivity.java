/*
 * Runs the same 20-minute theory exam as a ViewPager, showing one TheoryTestFragment per question
 * with a current-index label and a total label. Questions come from the "datas" intent extra
 * through AnswerScorer, and each question gets a default answer map in answerList. recordAnswer
 * overwrites a map, and answerList itself is sent by submitAnswers. The score returns through
 * onScoreLoaded. submitExam does no network check and keeps no submitted flag, so each call with a
 * non-empty list posts again. The commit button can submit at any time, while back actions only
 * act after time runs out.
 */
package com.dj.djmshare.ui.test;

import ui.test.callback.QuestionListener;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import app.ble.LoadingDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.test.bean.TestQuestionCommitData;
import com.dj.djmshare.ui.test.bean.TestQuestionData;
import com.dj.djmshare.ui.test.bean.TestQuestionScoreData;
import com.dj.djmshare.ui.test.fragment.TheoryTestFragment;

import testnetwork.AnswerScorer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog4.ScoreDialog;
import app.dialog4.TipsDialog;

public class TheoryTestActivity extends BaseDjmActivity implements QuestionListener, View.OnClickListener {

    /**
     * Public, unlike the other views, so code holding this activity can reach the pager directly.
     */
    public ViewPager questionPager;
    private TextView indexText;
    private TextView timerText;
    private TextView totalText;
    private Button commitButton;
    /**
     * Created in initData, so onBackPressed, onClick and onDestroy all assume initData has run.
     */
    private AnswerScorer countDownTimer;
    /**
     * Holds one map per question, with "number" 1-based and "answer" "0" by default. recordAnswer
     * changes entries in place, and the list is submitted as is.
     */
    private List<Map<String, String>> answerList = new ArrayList<>();//存放答案的集合

    @Override
    public void initViews() {
        super.initViews();
        questionPager = (ViewPager) findViewById(R.id.djm_main_theory_test_vp);
        indexText = (TextView) findViewById(R.id.djm_main_theory_test_index_tv);
        timerText = (TextView) findViewById(R.id.djm_main_theory_test_time_tv);
        commitButton = (Button) findViewById(R.id.djm_main_theory_test_commit_btn);
        totalText = (TextView) findViewById(R.id.djm_main_theory_test_total_tv);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_theory_test;
    }

    @Override
    public void initData() {
        //初始化倒计时Theory
        countDownTimer = new AnswerScorer(this);
        // 1200 seconds is 20 minutes, and the label shows the full time before the first tick.
        countDownTimer.setRemainingSeconds(1200);
        timerText.setText("" + TimeTextUtils.formatHoursMinutesSeconds(1200));
        countDownTimer.startTimer();
        countDownTimer.enableCountdown();
        commitButton.setOnClickListener(this);
        // A missing extra means no questions and an empty answerList, so submitExam then only
        // finishes.
        ArrayList<TestQuestionData> questions = (ArrayList<TestQuestionData>) getIntent().getSerializableExtra("datas");
        if (questions != null)
            countDownTimer.deliverQuestions(questions);
    }

    @Override
    public void onQuestionsLoaded(ArrayList<TestQuestionData> questions) {
        // Shows the total after a slash, so 25 questions reads "/25" followed by the question
        // string.
        totalText.setText("/" + questions.size() + getString(R.string.question));
        ArrayList<Fragment> fragments = new ArrayList<>();
        int size = questions.size();
        for (int i = 0; i < size; i++) {
            TheoryTestFragment theoryTestFragment = new TheoryTestFragment(questions.get(i));
            fragments.add(theoryTestFragment);
            // Question i gets the number i + 1 and the placeholder answer "0" until recordAnswer
            // replaces it.
            Map<String, String> map = new HashMap<>();
            map.put("number", i + 1 + "");
            map.put("answer", "0");
            answerList.add(map);
        }
        // The pager shows the fragments in the same order as the questions and answer maps, so
        // page position equals answer index.
        questionPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page positions start at 0, so the label adds one. Page 0 shows "1".
                indexText.setText("" + (position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onScoreLoaded(TestQuestionScoreData scoreData) {
        // Closes the loading dialog from submitExam. The score is truncated to int, and a null
        // score ends the activity with a toast.
        LoadingDialog.dismissLoading();
        if (scoreData != null) {
            double score = scoreData.getScore();
            ScoreDialog.showScoreDialog(this, (int) score);
        } else {
            finish();
            ToastUtils.showToast(this, getString(R.string.failure_of_examination_records));
        }
    }

    //做题的时间倒数
    @Override
    public void onCountdownTick(int remainingSeconds) {
        // Runs on the UI thread so the label and any submission run there regardless of the
        // ticking thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At zero the timer stops and the answers are submitted straight away, with no
                // confirmation.
                if (remainingSeconds <= 0) {
                    countDownTimer.stopTimer();
                    submitExam();
                }
                timerText.setText("" + TimeTextUtils.formatHoursMinutesSeconds(remainingSeconds));
            }
        });
    }

    /**
     * 当前item中的答案的点击  发送过来的信息(一道题目的答案）
     */
    public void recordAnswer(int number, String answer) {
        // number is the 0-based page index, so recordAnswer(4, a) sets the fifth map to number "5"
        // and answer a. An empty list ignores the call, and an index past the end throws
        // IndexOutOfBoundsException.
        if (answerList.size() > 0) {
            answerList.get(number).put("number", number + 1 + "");
            answerList.get(number).put("answer", answer);
        }
    }

    @Override
    public void onBackPressed() {
        // Before time is up the press is consumed with no effect, and the activity does not close.
        if (countDownTimer.getRemainingSeconds() <= 0) {
            submitExam();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.djm_main_theory_test_commit_btn:
                // The commit button stops the clock and submits at any moment, without TipsDialog.
                countDownTimer.stopTimer();
                submitExam();
                break;
        }
    }

    public void submitExam() {
        TipsDialog.dismiss();
        // An empty answerList means no questions were loaded, so the activity just closes.
        if (answerList.size() <= 0) {
            finish();
        } else {    //退出并保存该数据
            LogUtil.infoDetail("onBackPressed", "exitAndSave");
            LoadingDialog.showLoadingWithMessage(this, "");
            TestQuestionCommitData commitData = new TestQuestionCommitData(
                    PrefsHelper.getString2("djm_uniquenumber"), PrefsHelper.getString2("device_code"), "理论", answerList);
            // Posts answerList itself, not a copy, so later recordAnswer calls would still change
            // this payload.
            countDownTimer.submitAnswers(commitData);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick reaches a destroyed activity.
        countDownTimer.stopTimer();
        super.onDestroy();
    }

    //点击返回图标时调用
    public void onDjmTheoryTestOnBack(View view) {
        // Like the back key, this does nothing while time remains. At zero it stops the timer and
        // submits.
        if (countDownTimer.getRemainingSeconds() <= 0) {
            countDownTimer.stopTimer();
            submitExam();
        }
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.applySecureWindow(this);
    }

}
