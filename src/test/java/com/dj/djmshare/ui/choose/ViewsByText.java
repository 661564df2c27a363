/*
 * Finds a view by its displayed text, searching an activity's whole window from the decor view,
 * for buttons that have no id to look up.
 */
package com.dj.djmshare.ui.choose;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds the views the customer screens bind by onClick only, by their text. */
final class ViewsByText {
    private ViewsByText() {
    }

    static View withText(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * The search is depth-first and checks a view before its children, so the first match in
     * layout order wins. contentEquals compares any CharSequence, styled text included. The result
     * is null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
