/*
 * A floating brightness panel for the reading screen, built from a layout holding a seek bar and
 * an "auto" check box, and shown through createDialog. createDialog hands the panel the activity's
 * Window before the dialog shows; onAttachedToWindow then calls refreshState, which reads the
 * stored settings and either lets the window follow system brightness or applies the stored level.
 * Dragging the bar turns system mode off, applies each new value live through setBrightness and
 * stores the final value under "brightness" when the finger lifts. Clicking the check box stores
 * its new state and reruns refreshState.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.logic.AppPrefs;

public class ViewBrightnessControl extends LinearLayout {
	/**
	 * Kept for the preference reads and writes; the application context is taken from it each
	 * time.
	 */
	private Context context;
	@BindView(R.id.seekBar)
	SeekBar seekBar;
	@BindView(R.id.checkAuto)
	CheckBox checkBox;
	/**
	 * Activity window whose brightness is changed; refreshState and setBrightness dereference it,
	 * so it must be set before the view is attached.
	 */
	public Window window;
	
	public ViewBrightnessControl(Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_brightness_control, this);
		ButterKnife.bind(this);
		seekBar.setOnSeekBarChangeListener(new SeekListener());
	}
	
	private class SeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			onSeekProgress(progress);
		}
		@Override public void onStartTrackingTouch(SeekBar bar) {
			onSeekStart();
		}
		@Override public void onStopTrackingTouch(SeekBar bar) {
			onSeekStop();
		}
	};
	
	/**
	 * Dimming is enabled with zero dim amount, so the reader behind stays fully visible while the
	 * dialog is open.
	 */
	public static Dialog createDialog(Activity activity) {
		Dialog dlg = new Dialog(activity, R.style.boodcheese_Theme_DialogBrightnessControl);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		final ViewBrightnessControl control = new ViewBrightnessControl(activity);
		control.window = activity.getWindow();

		// Called by hand because the view is built in code rather than inflated from XML.
		control.onFinishInflate();
		dlg.setContentView(control);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.dimAmount = 0.0f;
		w.setAttributes(lp);
		w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Only a notice: if the system is in automatic brightness mode, or the mode cannot
				// be read, a toast appears at the top of the screen; the panel still works.
				if (control.isAutoBrightMode()) {
					Toast toast = Toast.makeText(activity, R.string.setting_brightness_theme_not_support_auto, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				}
			}
		});
		
		return dlg;
	}
	
	
	
	private void refreshState() {
		AppPrefs prefs = AppPrefs.getInstance();
		boolean b = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("usersysbrightness", false);
		int defaultVal = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("brightness", -1);
		// First run: system mode is off and no level is stored, so system mode is switched on and
		// a level of 50 is seeded for later manual use.
		if (!b && defaultVal == -1) {
			prefs.setUsersysBrightness(context, true);
			b = true;
			
			int brightness = 50;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
			editor.putInt("brightness", brightness);
			editor.commit();
			defaultVal = brightness;
		}
		
		if (b) {
			if (defaultVal > -1) {
				// setProgress fires onProgressChanged, which applies a manual brightness. The -1
				// written below therefore has to come after it, so the window returns to following
				// system brightness.
				seekBar.setProgress(defaultVal);
			}
			checkBox.setChecked(true);

			//set brightness
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = -1;
			window.setAttributes(lp);
		} else {
			checkBox.setChecked(false);
			if (defaultVal > -1) {
				setBrightness(defaultVal);
				seekBar.setProgress(defaultVal);
			}
		}
	}
	
	/**
	 * Worked values: 10 gives lp 0.1 and overlay alpha 178 - 10*178/20 = 89; 0 gives alpha 178; 20
	 * gives alpha 0. Above 20 the brightness rises linearly: 21 gives 0.11125 and 100 gives
	 * 0.01125*80 + 0.1 = 1.0.
	 */
	private void setBrightness(int brightness) {
		WindowManager.LayoutParams lp = window.getAttributes();
		
		// at low levels, darken further with a translucent black background
		if (brightness <= 20) {
			lp.screenBrightness = 0.1f;
			// Shifting left by 24 puts the alpha in the top byte with RGB zero, which gives
			// translucent black.
			setBackgroundColor((178 - brightness * 178 / 20) << 24);
			
			setVisibility(View.VISIBLE);
		} else {
			setBackgroundColor(0);
			lp.screenBrightness = (float) (0.01125f * (brightness - 20) + 0.1);
		}
		window.setAttributes(lp);
	}
	
	protected void onSeekProgress(int progress) {
		setBrightness(progress);
	}
	
	protected void onSeekStart() {
		// Touching the bar leaves system mode, so the values that follow from the drag take
		// effect.
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.setUsersysBrightness(context, false);
		checkBox.setChecked(false);
	}

	protected void onSeekStop() {
		// Only the final position is saved, once per drag, not at each progress step.
		int brightness = seekBar.getProgress();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putInt("brightness", brightness);
        editor.commit();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshState();
	}
	
	private boolean isAutoBrightMode() {
		boolean autoBrightMode = false;
        try {
            // Reads the system-wide setting. If the setting is missing, the exception path treats
            // it as automatic.
            autoBrightMode = android.provider.Settings.System.getInt(getContext().getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            autoBrightMode = true;
        }
        return autoBrightMode;
	}
	
	@OnClick(R.id.checkAuto)
    protected void onCheckBoxClick() {
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.setUsersysBrightness(context, checkBox.isChecked());
		refreshState();
    }
}
