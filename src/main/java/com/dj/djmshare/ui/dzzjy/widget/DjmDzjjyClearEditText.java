/*
 * EditText that shows a clear icon at its right end while it has focus and holds text. It empties
 * itself when a finger lifts over that icon. Focus changes and text changes both call
 * setClearIconVisible, which swaps only the right compound drawable. The right drawable being
 * present is therefore also what enables the tap-to-clear check.
 */
package com.dj.djmshare.ui.dzzjy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dj.djmshare.R;

public class DjmDzjjyClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;

    public DjmDzjjyClearEditText(Context context) {
        this(context, null);
    }

    public DjmDzjjyClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DjmDzjjyClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        clearIcon=getCompoundDrawables()[2];
        if (clearIcon==null) {
            clearIcon= getResources().getDrawable(R.drawable.djm_main_test_ic_clear_sel);

        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus=hasFocus;
        if (hasFocus) {
            // On gaining focus the icon appears only if text is already present.
            setClearIconVisible(getText().length()>0);
        }
        else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length()>0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2]!=null) {
                // The hit area is the strip between the start of the right drawable area and the
                // plain right padding, i.e. the icon's columns.
                boolean touchable=event.getX() > (getWidth()- getTotalPaddingRight())
                        &&(event.getX() < ((getWidth()- getPaddingRight())));

                if (touchable) {
                    // Clearing fires onTextChanged with empty text, which hides the icon.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {

        Drawable right = visible ? clearIcon : null;

        // The left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
