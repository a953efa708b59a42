/*
 * Holds a single process-wide night mode flag and dimming level, which init reads from the default
 * shared preferences. Both are shown as a translucent black view laid over an activity's or
 * dialog's window. init must run before setNightMode, because the save step uses the preferences
 * that init fetches. A mode change saves both values and then notifies listeners; setBrightness
 * changes memory only, so a new level is stored at the next mode change.
 */
package app.support2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NightModeManager {
	private int brightness = 150;
	private boolean nightMode = true;
	private SharedPreferences prefs;
	/**
	 * Built eagerly; until init runs, night mode reads as on with level 150.
	 */
	private static NightModeManager INSTANCE = new NightModeManager();

	private final List<NightModeListener> listeners = new ArrayList<NightModeListener>();

	private NightModeManager() {
	}

	public static NightModeManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		nightMode = prefs.getBoolean("useNightMode", false);
		brightness = prefs.getInt("nightModeBrightness", 150);
	}

	public boolean isNightMode() {
		return nightMode;
	}

	public void addListener(NightModeListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void setNightMode(boolean nightMode) {
		// An unchanged mode returns before any saving or listener calls.
		if (this.nightMode == nightMode) {
			return;
		}
		this.nightMode = nightMode;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("useNightMode", this.nightMode);
		editor.putInt("nightModeBrightness", this.brightness);
		editor.commit();
		
		synchronized (listeners) {
			for (NightModeListener nm : listeners) {
				if (nm != null) {
					nm.onNightModeChanged(nightMode);
				}
			}
		}
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void removeListener(NightModeListener listener) {
		synchronized (listeners) {
			for (Iterator<NightModeListener> i = listeners.iterator(); i
					.hasNext();) {
				NightModeListener l = i.next();
				// Matching is by identity and only the first occurrence is removed, so a listener
				// added twice needs two removals.
				if (l == listener) {
					i.remove();
					break;
				}
			}
		}
	}

	public void applyToActivity(final Activity activity) {
		// Activities that have a parent are skipped.
		if (activity.getParent() != null) {
			return;
		}
		if (nightMode) {
			// The level becomes the alpha of black: 150 gives 0x96000000, about 59 percent opaque;
			// only 0 to 255 fit the alpha byte.
			final int color = brightness << 24;
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

			// The tag lets repeated calls recolor one overlay rather than stack new ones.
			View nightView = decor.findViewWithTag("tag_night");
			if (nightView == null) {
				nightView = new View(activity);
				nightView.setTag("tag_night");
				
				nightView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				decor.addView(nightView);
			}
			nightView.setBackgroundColor(color);
		} else {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View nightView = decor.findViewWithTag("tag_night");
			if (nightView != null) {
				decor.removeView(nightView);
			}
		}
	}

	public void applyToDialog(final Dialog dialog) {
		if (nightMode) {
			final int color = brightness << 24;
			final ViewGroup decor = (ViewGroup) dialog.getWindow()
					.getDecorView();

			View nightView = decor.findViewWithTag("tag_night");
			if (nightView == null) {	
				// The decor has no size before layout, so the overlay is built on the first
				// pre-draw and sized to the decor minus its padding.
				decor.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								final View nightView = new View(
										dialog.getContext());
								nightView.setTag("tag_night");
								nightView.setBackgroundColor(color);
								nightView
										.setLayoutParams(new ViewGroup.LayoutParams(
												decor.getWidth()
														- decor.getPaddingLeft()
														- decor.getPaddingRight(),
												decor.getHeight()
														- decor.getPaddingTop()
														- decor.getPaddingBottom()));

								decor.addView(nightView);
								decor.getViewTreeObserver()
										.removeOnPreDrawListener(this);

								// Returning false skips this draw pass; the added view requests
								// another pass, and the listener removes itself so it runs once.
								return false;
							}

						});
			} else {
				nightView.setBackgroundColor(color);
			}
		} else {
			ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
			View nightView = decor.findViewWithTag("tag_night");
			if (nightView != null) {
				decor.removeView(nightView);
			}

		}
	}

	public interface NightModeListener {
		void onNightModeChanged(boolean nightMode);
	}

}
