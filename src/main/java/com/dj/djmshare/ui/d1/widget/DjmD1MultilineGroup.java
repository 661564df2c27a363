/*
 * Makes the RadioGroup children of a LinearLayout act as one group, so checking a button in one
 * row clears the selection in every other row. After each layout pass, collectGroups tags every
 * RadioGroup child with its child index, adds it to radioGroups and registers this view as its
 * checked-change listener. A change in any group reaches onCheckedChanged, which clears the other
 * groups with notifyEnabled turned off and then forwards the original event to the registered
 * listener.
 */
package com.dj.djmshare.ui.d1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class DjmD1MultilineGroup extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

    private ArrayList<RadioGroup> radioGroups;//存放所有RadioGroup的集合

    private OnMultilineCheckedChangeListener listener;
    /**
     * clearCheck reports a change with id -1 through this same listener straight away; while the
     * flag is false, that callback neither clears groups again nor reaches the outer listener.
     */
    private boolean notifyEnabled = true;//是否允许回调 因为清除取消其他RadioGroup的选中时也会回调

    public DjmD1MultilineGroup(Context context) {
        this(context, null);
    }

    public DjmD1MultilineGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DjmD1MultilineGroup(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        radioGroups = new ArrayList<>();
    }

    /**
     * 清除除自身外其他RadioGroup的选中状态
     */
    private void uncheckOthers(int id){
        for(int i = 0; i < radioGroups.size(); i++){
            if(((Integer) radioGroups.get(i).getTag()).intValue() != id && radioGroups.get(i).getCheckedRadioButtonId() != -1){
                notifyEnabled = false;
                radioGroups.get(i).clearCheck();
                notifyEnabled = true;
            }
        }
    }

    /**
     * 收集布局中的所有RadioGroup，加入radioGroups集合
     */
    private void collectGroups(){
        for(int i = 0; i < getChildCount(); i++){
            if(getChildAt(i) instanceof RadioGroup){
                // The tag is the child index, not the list position: with a TextView at index 1,
                // the groups are tagged 0 and 2.
                getChildAt(i).setTag(i);//用于标识RadioGroup
                radioGroups.add((RadioGroup )getChildAt(i));
            }
        }

        if(radioGroups.size() > 0){
            for(int index = 0; index < radioGroups.size(); index++){
                radioGroups.get(index).setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(notifyEnabled){
            uncheckOthers((Integer) group.getTag());
            if(listener != null){
                listener.onCheckedChanged2(group, checkedId);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        collectGroups();
    }

    public interface OnMultilineCheckedChangeListener{
        void onCheckedChanged2(RadioGroup group, int checkedId);
    }

    public void setOnMultilineGroupCheckedChangeListener(OnMultilineCheckedChangeListener listener){
        this.listener = listener;
    }
}
