/*
 * Makes the RadioGroups that are direct children of this LinearLayout act as one group, so
 * checking a button in one clears all the others. Each layout pass rebuilds the group list, tags
 * each group with its child index and registers this view as its listener; onCheckedChanged uses
 * the tag to clear every other group, then forwards the change to the registered listener.
 */
package com.dj.djmshare.ui.cww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class DjmCwwMultilineGroup extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    public interface OnMultilineGroupCheckedChangeListener {
        void onGroupChecked(RadioGroup group, int checkId);
    }

    private ArrayList<RadioGroup> radioGroups = new ArrayList<RadioGroup>();

    /**
     * True means callbacks are handled; uncheckOthers sets it false around each clearCheck, so the
     * callback with id -1 that the clear raises neither clears other groups nor reaches the
     * listener.
     */
    private boolean ignoreChecks = true;

    private OnMultilineGroupCheckedChangeListener listener;

    public DjmCwwMultilineGroup(Context context) {
        super(context, null);
    }

    /**
     * Empties all RadioGroups except the one with the right tag
     * @param rgId tag of the RadioGroup to be skipped when emptying
     */
    private void uncheckOthers(int rgId) {
        for (int i=0; i<radioGroups.size(); i++) {
            if (((Integer) radioGroups.get(i).getTag()) != rgId) {
                if (radioGroups.get(i).getCheckedRadioButtonId() != -1) {
                    ignoreChecks = false;
                    radioGroups.get(i).clearCheck();
                    ignoreChecks = true;
                }
            }
        }
    }

    private void collectRadioGroups() {
        radioGroups.clear();
        for (int i=0; i<this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof RadioGroup) {
                // Tags hold the index among all children, not among RadioGroups only: with a
                // TextView at 0 and groups at 1 and 2, the tags are 1 and 2.
                this.getChildAt(i).setTag(i);
                radioGroups.add((RadioGroup) this.getChildAt(i));
            }
        }
        if (radioGroups.size() > 0) {
            for (int i=0; i<radioGroups.size(); i++) {
                radioGroups.get(i).setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (ignoreChecks) {
            uncheckOthers((Integer) group.getTag());
            if (listener != null) {
                listener.onGroupChecked(group, checkedId);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        collectRadioGroups();
    }

    public void setOnMultilineGroupCheckedChangeListener(OnMultilineGroupCheckedChangeListener listener) {
        this.listener = listener;
    }

    public DjmCwwMultilineGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmCwwMultilineGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
