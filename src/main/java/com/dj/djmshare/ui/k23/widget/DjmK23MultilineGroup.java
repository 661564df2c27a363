/*
 * Lets several RadioGroups laid out inside one LinearLayout act as a single choice. Checking a
 * button in any group clears the checked button in every other group, then reports the group and
 * button id to one listener. The groups are found and hooked up in onLayout: each RadioGroup child
 * is tagged with its child index and given this layout as its change listener. onCheckedChanged
 * then passes that tag to uncheckOthers so the group that was just checked is left alone.
 */
package com.dj.djmshare.ui.k23.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class DjmK23MultilineGroup extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

    private ArrayList<RadioGroup> radioGroups =new ArrayList<>();

    /**
     * Checks are handled only while this is true. uncheckOthers sets it false around clearCheck,
     * so the change event that clearing raises is ignored rather than clearing further groups or
     * reaching the listener.
     */
    private boolean suppressCallback = true;

    public DjmK23MultilineGroup(Context context) {
        super(context, null);
    }

    private void uncheckOthers(int checkedTag){
        for (int i = 0; i < radioGroups.size(); i++) {
            // The tag holds the child index set in bindRadioGroups, not the list index; groups
            // with nothing checked (id -1) are skipped.
            if((int)radioGroups.get(i).getTag()!=checkedTag&&radioGroups.get(i).getCheckedRadioButtonId()!=-1) {
                suppressCallback = false;
                radioGroups.get(i).clearCheck();
                suppressCallback = true;
            }
        }
    }
    private void bindRadioGroups() {
        for (int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) instanceof RadioGroup){
                getChildAt(i).setTag(i);
                radioGroups.add((RadioGroup) getChildAt(i));
            }
        }
        if(radioGroups.size()>0){
            for (int i = 0; i < radioGroups.size(); i++) {
                radioGroups.get(i).setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (suppressCallback) {
            uncheckOthers((int)group.getTag());
            MultilineCheckedListener listener = this.listener;
            if (listener != null) {
                listener.onGroupChecked(group, checkedId);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        bindRadioGroups();
    }

    public interface MultilineCheckedListener {
        void onGroupChecked(RadioGroup group, int checkedId);
    }

    private MultilineCheckedListener listener;

    public void setOnMultilineGroupCheckedChangeListener(MultilineCheckedListener listener) {
        this.listener = listener;
    }

    public DjmK23MultilineGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DjmK23MultilineGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
