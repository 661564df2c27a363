/*
 * Starts the app's launcher activity under Robolectric and prints its visible text, so a screen
 * can be inspected without a device. The launcher is found through the package manager, not named
 * in code, so it follows the manifest. After setup, StandIns and the main looper are drained so
 * that text set by pending work appears before printing.
 */
package com.dj.djmshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.djmshare.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the
 * stand-ins running, and prints what the screen shows, top to bottom. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.install();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Uses the first match; with no launcher activity, get(0) throws and the run fails.
        String launcher = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        // The launch intent is passed in so the activity sees the same action and category a home
        // screen would send.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        StandIns.settle();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + launcher);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped with all its children, so text inside a hidden
        // container never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint; the hint prints, in brackets, only when the text is empty.
            if (text != null && text.length() > 0) {
                System.out.println(text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first, in their index order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
