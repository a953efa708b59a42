/*
 * DialogPreference whose dialog shows an optional message, the value as large text with a suffix,
 * and a SeekBar from 0 to max. Each progress change updates the text, saves the int at once when
 * persisting, and calls the change listener and the optional ValueListener. The constructor reads
 * settings from the android attribute namespace. The starting value comes from onSetInitialValue,
 * or from storage when the dialog view is built.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 左右选择Preference
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Extra callback told of every progress change after it has been saved.
     */
    public interface ValueListener {
        public void onValueChanged(int progress);
    }

    private String dialogMessage, suffix;
    private Context context;

    private int value = 0, defaultValue, maxValue;
    private SeekBar seekBar;
    private TextView valueView;
    private ValueListener listener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Raw attribute values: text is used as the value suffix, defaultValue falls back to 0 and
        // max to 100.
        dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    public void setValueListener(ValueListener l) {
        listener = l;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        // Sets max and progress again once the dialog view is bound.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(6, 6, 6, 6);

        // Message
        if (dialogMessage != null) {
            TextView message = new TextView(context);
            message.setText(dialogMessage);
            layout.addView(message);
        }

        // Value显示
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, lp);

        // 分界Margin
        int dividerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());

        // Seek Bar
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams seekBarParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarParams.topMargin = dividerMargin;
        seekBarParams.bottomMargin = dividerMargin;
        layout.addView(seekBar, seekBarParams);

        if (shouldPersist()) {
            // The stored value overrides the field, with the XML default as fallback.
            value = getPersistedInt(defaultValue);
        }
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        // With value 50 and suffix " px" the text reads "50 px"; with no suffix only the number
        // shows.
        valueView.setText(suffix == null ? String.valueOf(value) : String.valueOf(value).concat(suffix));

        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        String t = String.valueOf(newValue);
        valueView.setText(suffix == null ? t : t.concat(suffix));
        if (shouldPersist()) {
            persistInt(newValue);
        }
        callChangeListener(new Integer(newValue));

        if (listener != null) {
            listener.onValueChanged(newValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // Restoring reads the stored value with the XML default, or 0 when not persisting;
        // otherwise the given default must be an Integer.
        if (restore) {
            value = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        } else {
            value = (Integer) defaultValue;
        }
    }
}
