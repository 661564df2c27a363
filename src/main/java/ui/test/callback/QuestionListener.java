package ui.test.callback;

import com.dj.djmshare.ui.test.bean.TestQuestionData;
import com.dj.djmshare.ui.test.bean.TestQuestionScoreData;

import java.util.ArrayList;

/**
 * Callbacks for loading test questions, their score, and each countdown tick.
 */
public interface QuestionListener {
    void onQuestionsLoaded(ArrayList<TestQuestionData> questions);

    void onScoreLoaded(TestQuestionScoreData score);

    void onCountdownTick(int remainingSeconds);
}
