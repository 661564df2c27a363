/*
 * The builder inflates the layout and keeps its picker and confirm button in public fields. It
 * copies the picker's displayed text into selectedValue through a change listener. Callers attach
 * the confirm action to confirmButton themselves and read selectedValue. TemperaturePicker fixes
 * the wheel to 16 text entries and keeps its listener, so setSelected can raise the same callback
 * that scrolling does and selectedValue stays in step.
 */
package com.dj.djmshare.ui.rmj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.dj.djmshare.R;

import java.util.Arrays;

/**
 * Dialog for choosing the K11 target temperature (whole degrees); the caller sets the confirm
 * action and reads the builder's selectedValue.
 */
public class TemperatureDialog extends Dialog {

    public TemperatureDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class TemperatureDialogBuilder {
        /**
         * Used both as the dialog's context and for the layout inflater.
         */
        private Activity context;
        public TemperaturePicker temperaturePicker;
        public Button confirmButton;
        /**
         * The value on the picker, kept current as it turns and when setSelected is called.
         */
        public String selectedValue;

        public TemperatureDialogBuilder(Activity context) {
            this.context = context;
        }

        public TemperatureDialog create() {
            TemperatureDialog dialog = new TemperatureDialog(context, R.style.transparentDialog);
            // Inflating with a null parent ignores the root layout params in the XML; the
            // wrap-content params passed to setContentView size the dialog instead.
            View layout = LayoutInflater.from(context).inflate(R.layout.djm_rmj_dialog_temperature, null);
            temperaturePicker = layout.findViewById(R.id.djm_rmj_temperature_picker);
            confirmButton = layout.findViewById(R.id.djm_rmj_temperature_confirm);
            temperaturePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The new value indexes the displayed values directly, which works because the
                    // picker's minimum is 0.
                    selectedValue = temperaturePicker.getDisplayedValues()[newVal];
                }
            });
            // Seeds selectedValue before any turn; for example, at index 0 this is "30".
            selectedValue = temperaturePicker.getDisplayedValues()[temperaturePicker.getValue()];
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }

    /**
     * A wheel of the temperatures 30 to 45.
     */
    public static class TemperaturePicker extends NumberPicker {
        private OnValueChangeListener listener;

        public TemperaturePicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Index i shows 30 + i, so index 7 shows "37" and index 15 shows "45".
            String[] values = new String[16];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf(30 + i);
            }
            setMinValue(0);
            setMaxValue(values.length - 1);
            setDisplayedValues(values);
            // The wheel stops at 30 and 45 instead of wrapping around.
            setWrapSelectorWheel(false);
            // Blocks focus on the picker's own child views, so its inner text field cannot take
            // focus for typing.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }

        @Override
        public void setOnValueChangedListener(OnValueChangeListener listener) {
            // A copy is kept so setSelected can call the same listener that scrolling triggers.
            this.listener = listener;
            super.setOnValueChangedListener(listener);
        }

        /**
         * Turns the wheel to the given value; a value not on the wheel leaves it where it is.
         */
        public void setSelected(String value) {
            // Matches by text: "40" finds index 10, while "29" gives -1 and is ignored.
            int index = Arrays.asList(getDisplayedValues()).indexOf(value);
            if (index >= 0) {
                int old = getValue();
                // setValue from code does not fire the change listener, so it is called by hand
                // below to keep selectedValue current.
                setValue(index);
                if (listener != null) {
                    listener.onValueChange(this, old, index);
                }
            }
        }
    }
}
