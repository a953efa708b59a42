/*
 * Seek-bar preference that also pushes each new value to NightModeManager as brightness and
 * applies it to the open dialog, so the change shows while the bar moves.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import app.support2.NightModeManager;

public class NightModeSeekBarPreference extends SeekBarPreference {
    public NightModeSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds nothing to the superclass binding.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        super.onProgressChanged(seek, newValue, fromTouch);
        // Brightness is pushed only while a dialog exists to apply it to.
        if (getDialog() != null) {
            NightModeManager.getInstance().setBrightness(newValue);
            NightModeManager.getInstance().applyToDialog(getDialog());
        }
    }
}
