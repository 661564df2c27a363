/*
 * Connects a QuestionListener to two sources: a background thread that counts remainingSeconds
 * down once per second, and an HTTP POST that sends answers as JSON and reports the parsed score.
 * The countdown decrements only while running is true and after enableCountdown has been called,
 * so the starting value should be set before enabling it. Because threadNotStarted is never reset,
 * a timer stopped with stopTimer cannot be restarted on the same instance. The score request
 * reports every failure as null.
 */
package testnetwork;

import android.os.SystemClock;

import app.util.LogUtil;

import com.dj.djmshare.ui.test.bean.TestQuestionCommitData;
import com.dj.djmshare.ui.test.bean.TestQuestionData;
import com.dj.djmshare.ui.test.bean.TestQuestionScoreBean;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

import ui.test.callback.QuestionListener;

/**
 * 用数据查分和开启测试时倒计时控制
 */
public class AnswerScorer {

    /**
     * Cleared by stopTimer to end the countdown loop; nothing sets it back to true.
     */
    private boolean running = true;
    /**
     * Guards startTimer so that at most one CountdownThread is created per instance.
     */
    private boolean threadNotStarted = true;
    private QuestionListener listener;
    private boolean countdownEnabled;
    /**
     * Has no lower bound; if the countdown is never stopped, 1 becomes 0 and then -1 on the next
     * ticks.
     */
    private int remainingSeconds;

    public AnswerScorer(QuestionListener listener) {
        this.listener = listener;
    }

    /**
     * 倒计时的线程
     */
    class CountdownThread extends Thread {
        @Override
        public void run() {
            while (running) {
                // Sleeps before the first tick, so the first tick comes about one second after
                // start. The running check after the sleep stops a stopTimer call made during the
                // sleep from producing one more tick.
                SystemClock.sleep(1000);
                if (running && countdownEnabled) {
                    remainingSeconds--;
                    // Runs on the countdown thread rather than the caller's thread, so any UI work
                    // inside the listener has to be posted to the main thread.
                    listener.onCountdownTick(remainingSeconds);
                }
            }
        }
    }

    /**
     * 停用倒计时
     */
    public void stopTimer() {
        this.running = false;
    }

    /**
     * 提交答案并获取分数
     *
     * @param commitData 题的内容
     */
    public void submitAnswers(TestQuestionCommitData commitData) {

        Gson answerList = new Gson();
        String questionsBean = answerList.toJson(commitData);
        LogUtil.infoDetail("answerList", "answerList---------" + questionsBean);
        // Posts the JSON body with 20-second write, connect and read timeouts. The score arrives
        // later through the callback; nothing is returned from this method.
        OkHttpUtils.postString()
                .url("http://api.example/Facility/getScore")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(questionsBean)
                .build()
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .readTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("answerList", "onError---------");
                        listener.onScoreLoaded(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("answerList", "onResponse---------" + response);
                        Gson gson = new Gson();
                        TestQuestionScoreBean bean;
                        try {
                            bean = gson.fromJson(response, TestQuestionScoreBean.class);
                            // A score is passed on only when the bean has data and reports
                            // success. An empty response parses to null and throws here, which the
                            // catch below turns into null, the single failure signal the listener
                            // sees.
                            if (bean.getData() != null && bean.isSuccess()) {
                                LogUtil.infoDetail("answerList", "返回分数---------");
                                listener.onScoreLoaded(bean.getData());
                            } else {
                                listener.onScoreLoaded(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onScoreLoaded(null);
                        }

                    }
                });
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    /**
     * 启用倒计时
     */
    public void enableCountdown() {
        countdownEnabled = true;
    }

    /**
     * 传递题目进队列
     *
     * @param list 题目队列
     */
    public void deliverQuestions(ArrayList<TestQuestionData> list) {
        // Hands the same list reference to the listener on the caller's thread, without checking
        // it.
        listener.onQuestionsLoaded(list);
    }

    /**
     * 开启倒计时器的线程，只会启动一次
     */
    public void startTimer() {
        if (threadNotStarted) {
            threadNotStarted = false;
            new CountdownThread().start();
        }
    }

}
