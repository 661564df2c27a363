/*
 * Covers the theory test tab run by DjmTestFragment and the two test screens it leads to, using
 * the StandInServer. setUp hosts the fragment in a plain FragmentActivity with device code X07 and
 * job number 10001, then settles its first load. Each test therefore starts with the score list
 * already shown. The tests cover an answer, quit and score cycle, a device without questions,
 * leaving during the question load, the ScoreDialog bands, and a rebuilt one-question screen.
 */
package com.dj.djmshare.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog4.ScoreDialog;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.test.bean.TestQuestionData;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.RealSleepSystemClock;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class TheoryTestTest {
    private StandInServer server;
    private FragmentActivity tab;

    @Before
    public void setUp() {
        server = StandIns.install();
        PrefsHelper.putString("device_code", "X07");
        PrefsHelper.putString("djm_uniquenumber", "10001");
        tab = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DjmTestFragment()).commitNow();
        // Settling lets the first score-list request finish before any test reads rows.
        StandIns.settle();
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt counts only the rows currently laid out, so row must be one of those.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aTestIsAnsweredScoredAndListedInTheTab() {
        ListView records = tab.findViewById(R.id.djm_main_test_score_lv);
        // Before any test is taken, the first row shows a score of 90 from the server's data.
        assertEquals("90", rowText(records, 0, R.id.djm_item_test_score_score));

        tab.findViewById(R.id.djm_main_test_into_test_iv).performClick();
        StandIns.settle();
        // Confirming the rules dialog starts the test screen. Its intent is then used to build
        // NewTheoryTestActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_test_dialog_standard_confirm).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        ActivityController<NewTheoryTestActivity> controller = Robolectric.buildActivity(NewTheoryTestActivity.class, intent).setup();
        NewTheoryTestActivity test = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView questions = test.findViewById(R.id.djm_main_theory_test_lv);
        // This screen writes the number as 1. with no space before the text.
        assertEquals("1.How long should one session last?", rowText(questions, 0, R.id.djm_main_theory_test_title_tv));
        // The first answer goes through an option button and the second through an option's text,
        // so both touch targets are covered.
        questions.getChildAt(0).findViewById(R.id.djm_main_theory_test_answer_btn_B).performClick();
        questions.getChildAt(1).findViewById(R.id.djm_main_theory_test_answer_tv_C).performClick();

        // leaving midway asks first; quitting sends the answers
        test.findViewById(R.id.djm_main_theory_test_commit_btn).performClick();
        // Committing with questions left shows the tips dialog. Quitting there still submits the
        // answers given so far.
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_test_dialog_tips_quit).performClick();
        StandIns.settle();
        JsonObject sent = server.last("/Facility/getScore").json();
        assertEquals("10001", sent.get("opid").getAsString());
        // The job number is sent as opid, with one answerList entry per answered question, two
        // here.
        assertEquals(2, sent.getAsJsonArray("answerList").size());
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals(test.getString(R.string.This_operation_score_is) + 50 + test.getString(R.string.This_operation_score_is_end_Fail),
                ((TextView) score.findViewById(R.id.djm_test_dialog_grade_tv_score)).getText().toString());
        score.findViewById(R.id.djm_test_dialog_grade_continue).performClick();
        assertTrue(test.isFinishing());
        // The finished screen is taken through destroy so it does not stay alive while the tab is
        // checked.
        controller.pause().stop().destroy();

        EditText search = tab.findViewById(R.id.djm_main_test_edit_search);
        search.setText("10001");
        // IME_ACTION_SEARCH on the box runs the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.settle();
        assertEquals("10001", rowText(records, 0, R.id.djm_item_test_score_jobNumber));
        assertEquals("50", rowText(records, 0, R.id.djm_item_test_score_score));
        // Header and footer views are subtracted so only data rows count, which must be the single
        // new record.
        assertEquals(1, records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount());
    }

    @Test
    public void aDeviceWithoutQuestionsStartsNoTest() {
        // K9 is expected to return no questions, so entering the test must toast and start
        // nothing.
        PrefsHelper.putString("device_code", "K9");
        tab.findViewById(R.id.djm_main_test_into_test_iv).performClick();
        StandIns.settle();
        assertEquals(tab.getString(R.string.no_test_questions), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void leavingWhileTheQuestionsLoadDoesNotCrash() {
        tab.findViewById(R.id.djm_main_test_into_test_iv).performClick();
        // The fragment is removed before settling, so the question load answers after it has left.
        // No toast may appear then.
        tab.getSupportFragmentManager().beginTransaction().remove(tab.getSupportFragmentManager().getFragments().get(0)).commitNow();
        StandIns.settle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScoreDialogNamesTheBandOfTheScore() {
        // Scores on both sides of each edge: 79 fails, 80 and 89 get the plain ending, and 90 gets
        // the excellent one. The bands therefore split at 80 and 90.
        int[] scores = {79, 80, 89, 90};
        int[] ends = {R.string.This_operation_score_is_end_Fail, R.string.This_operation_score_is_end,
                R.string.This_operation_score_is_end, R.string.This_operation_score_is_end_excellent};
        for (int i = 0; i < scores.length; i++) {
            ScoreDialog.showScoreDialog(tab, scores[i]);
            assertEquals(tab.getString(R.string.This_operation_score_is) + scores[i] + tab.getString(ends[i]),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.djm_test_dialog_grade_tv_score)).getText().toString());
        }
    }

    /** The test screen with one question a page, rebuilt by the system (e.g. on rotation), shows its question again. */
    @Test
    public void aRebuiltTestScreenShowsItsQuestion() {
        // One question built by hand. TheoryTestActivity reads its list from the datas extra.
        TestQuestionData question = new TestQuestionData("", 1, "How long should one session last?", null);
        question.setOptions(question.new Option("10 min", "20 min", "", ""));
        ArrayList<TestQuestionData> questions = new ArrayList<>();
        questions.add(question);
        ActivityController<TheoryTestActivity> controller = Robolectric.buildActivity(TheoryTestActivity.class,
                new Intent(tab, TheoryTestActivity.class).putExtra("datas", questions)).setup();
        // recreate() rebuilds the activity as a rotation would, and idling lets the rebuilt screen
        // show its question.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // This screen puts a space after the number, unlike NewTheoryTestActivity's 1.How.
        assertEquals("1. How long should one session last?",
                ((TextView) controller.get().findViewById(R.id.djm_main_theory_test_title_tv)).getText().toString());
        controller.pause().stop().destroy();
    }
}
