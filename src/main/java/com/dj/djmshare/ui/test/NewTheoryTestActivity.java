/*
 * Runs a 20-minute theory exam whose questions appear in a scrollable list. initData sets a
 * 1200-second countdown on an AnswerScorer, constructed with this activity as its listener, and
 * passes it the questions from the intent extra "datas". The activity reacts through its
 * QuestionListener callbacks. onQuestionsLoaded builds one answer map per question and binds the
 * questions and maps to a TheoryTestAdapter. onCountdownTick refreshes the clock and submits at
 * zero, submitExam posts the adapter's answers through submitAnswers, and onScoreLoaded shows the
 * score or leaves with a toast. The submitted flag means submitAnswers is called at most once per
 * activity.
 */
package com.dj.djmshare.ui.test;

import ui.test.callback.QuestionListener;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.NetworkUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import app.ble.LoadingDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.test.bean.TestQuestionCommitData;
import com.dj.djmshare.ui.test.bean.TestQuestionData;
import com.dj.djmshare.ui.test.bean.TestQuestionScoreData;
import com.dj.djmshare.ui.test.fragment.TheoryTestFragment;

import testadapter.TheoryTestAdapter;
import testnetwork.AnswerScorer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog4.ScoreDialog;
import app.dialog4.TipsDialog;

public class NewTheoryTestActivity extends BaseDjmActivity implements QuestionListener, View.OnClickListener {

    private ListView questionListView;
    private TextView timerText;
    private Button commitButton;

    private TheoryTestAdapter questionAdapter;

    /**
     * Serves as both the countdown and the carrier for questions and answers. It is created in
     * initData, so every later method assumes initData has already run.
     */
    private AnswerScorer countDownTimer;

    /**
     * Holds one map per question with the key "number" (1-based) and the key "answer" ("0" until
     * answered). It stays empty if no questions were delivered, and submitExam then just finishes.
     */
    private List<Map<String, String>> answerList = new ArrayList<>();//存放答案的集合
    /**
     * Set when a submission starts and never reset, so a later button press or the timer reaching
     * zero cannot post the answers a second time.
     */
    private boolean submitted = false;

    @Override
    public void initViews() {
        super.initViews();
        questionListView = (ListView) findViewById(R.id.djm_main_theory_test_lv);
        timerText = (TextView) findViewById(R.id.djm_main_theory_test_time_tv);
        commitButton = (Button) findViewById(R.id.djm_main_theory_test_commit_btn);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_new_theory_test;
    }

    @Override
    public void initData() {

        //初始化倒计时Theory
        countDownTimer = new AnswerScorer(this);
        // 1200 seconds gives a 20-minute exam. The label is set here so the full time shows before
        // the first tick is reported.
        countDownTimer.setRemainingSeconds(1200);
        timerText.setText("" + TimeTextUtils.formatHoursMinutesSeconds(1200));
        countDownTimer.startTimer();
        countDownTimer.enableCountdown();

        commitButton.setOnClickListener(this);
        // If the extra is missing, no questions are delivered, answerList stays empty and any
        // submit only closes the activity.
        ArrayList<TestQuestionData> questions = (ArrayList<TestQuestionData>) getIntent().getSerializableExtra("datas");
        if (questions != null)
            countDownTimer.deliverQuestions(questions);
    }

    @Override
    public void onQuestionsLoaded(ArrayList<TestQuestionData> questions) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        int size = questions.size();
        for (int i = 0; i < size; i++) {
            TheoryTestFragment theoryTestFragment = new TheoryTestFragment(questions.get(i));
            fragments.add(theoryTestFragment);
            // For index i the map gets the number i + 1. For example, i = 2 gives number "3" with
            // answer "0". Maps are appended, so a second call would add a second set after the
            // first.
            Map<String, String> map = new HashMap<>();
            map.put("number", i + 1 + "");
            map.put("answer", "0");
            answerList.add(map);
        }
        // The adapter receives this same answerList instance, and submitExam reads the answers
        // back through questionAdapter.getAnswers().
        questionAdapter = new TheoryTestAdapter(getApplicationContext(), questions, answerList);
        questionListView.setAdapter(questionAdapter);
    }

    @Override
    public void onScoreLoaded(TestQuestionScoreData scoreData) {
        // Closes the loading dialog that submitExam opened, whether or not a score arrived. The
        // score is cast to int for display, so 87.9 shows as 87.
        LoadingDialog.dismissLoading();
        if (scoreData != null) {
            double score = scoreData.getScore();
            ScoreDialog.showScoreDialog(this, (int) score);
        } else {
            finish();
            ToastUtils.showToast(this, getString(R.string.failure_of_examination_records));
        }
    }

    @Override
    public void onCountdownTick(int remainingSeconds) {
        // Runs on the UI thread so the label update and any submission touch views there,
        // whichever thread reports the tick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At zero or below the timer stops and submitExam(true) runs, so with no network
                // the activity closes instead of waiting. The label still shows the final value.
                if (remainingSeconds <= 0) {
                    countDownTimer.stopTimer();
                    submitExam(true);
                }
                timerText.setText("" + TimeTextUtils.formatHoursMinutesSeconds(remainingSeconds));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is only possible once time has run out. Until then the press just shows
        // TipsDialog, and the activity never finishes on back by itself.
        if (countDownTimer.getRemainingSeconds() <= 0) {
            submitExam(false);
        } else {
            TipsDialog.show(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.djm_main_theory_test_commit_btn:
                // Uses the same rule as the back key: submit once time is up, otherwise show
                // TipsDialog.
                if (countDownTimer.getRemainingSeconds() <= 0) {
                    submitExam(false);
                } else {
                    TipsDialog.show(this);
                }
                break;
        }
    }

    //退出并保存该数据
    public void submitExam(boolean isBackActivity) {
        // isBackActivity only matters when the network is down. When it is true, as for timer
        // expiry, the activity closes after the toast. When it is false, the activity stays open
        // so the user can try again.
        TipsDialog.dismiss();
        if (answerList.size() > 0) {
            if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.showToast(this, getString(R.string.No_network_connection_please_check));
                if (isBackActivity)
                    finish();
            } else {
                if (!submitted) {
                    submitted = true;
                    // If questions never reached an adapter, the activity closes without posting,
                    // and submitted stays true.
                    if (questionAdapter != null) {
                        LoadingDialog.showLoadingWithMessage(this, "");
                        // Stops the countdown while the request is in flight, so it cannot reach
                        // zero and trigger another submit attempt.
                        countDownTimer.stopTimer();
                        //保存服务器
                        TestQuestionCommitData commitData = new TestQuestionCommitData(
                                PrefsHelper.getString2("djm_uniquenumber"), PrefsHelper.getString2("device_code"), "理论", questionAdapter.getAnswers());
                        // Sends the stored "djm_uniquenumber" and "device_code" preferences, the
                        // type "理论" and the adapter's answers. The loading dialog shown above is
                        // closed in onScoreLoaded.
                        countDownTimer.submitAnswers(commitData);
                    } else {
                        finish();
                    }
                }
            }
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick is delivered to this activity after it is destroyed.
        countDownTimer.stopTimer();
        super.onDestroy();
    }

    //点击返回图标时调用
    public void onDjmTheoryTestOnBack(View view) {
        // Applies the same rule as the back key, but also stops the timer before submitting.
        if (countDownTimer.getRemainingSeconds() <= 0) {
            countDownTimer.stopTimer();
            submitExam(false);
        } else {
            TipsDialog.show(this);
        }

    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.applySecureWindow(this);
    }

}
