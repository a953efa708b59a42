/*
 * Converts dp and sp to pixels and classifies screen size, caching the last measured density and
 * pixel size in static fields. getDisplayMetrics2 and refreshDisplayMetrics both overwrite that
 * cache, and getScaleFactor reads the cache without measuring.
 */
package app.support2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtil {
	public static int densityDpi=0;
	public static int widthPixels=0;
	public static int heightPixels=0;

	public static int dpToPx(float dp, Context context) {
		// Rounds the scaled value, e.g. 10 dp at density 2.0 gives 20 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics2(context)));
	}

	public static int spToPx(float sp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics2(context)));
	}

	public static DisplayMetrics getDisplayMetrics2(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Reads the default display's metrics and, as a side effect, overwrites the static cache.
		wm.getDefaultDisplay().getMetrics(dm);
		densityDpi = dm.densityDpi;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		return dm;
	}

	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public static double getScreenInches(Context context) {
		DisplayMetrics dm = ScreenUtil.getDisplayMetrics2(context);
		// The diagonal comes from pixels over dpi on each axis, e.g. 1080/420 and 1920/420 give
		// about 2.57 and 4.57 inches, a diagonal near 5.25.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		return Math.sqrt(x + y);
	}

	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	public static void refreshDisplayMetrics(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		densityDpi = dm.densityDpi;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
	}

	/**
	 * Width of the last measured display in dp over a 360dp wide phone; 1 before anything was
	 * measured.
	 */
	public static float getScaleFactor() {
		if (widthPixels == 0 || densityDpi == 0) {
			return 1.0f;
		}
		// E.g. 1440 px at 480 dpi is 480 dp, giving about 1.33.
		return widthPixels * 160.0f / densityDpi / 360.0f;
	}

	public static boolean isLargeScreen(Context context) {
		return getScreenInches(context) >= 6.5 && getDisplayWidth(context) > 1070;
	}

	public static boolean isTablet(Context context) {
		double inches = getScreenInches(context);
		// Over 6.9 inches counts as a tablet; from 4.69 inches up, a shorter display side of at
		// least 700 px also counts, e.g. a 5.5 inch 720x1280 screen.
		if (inches > 6.9f) {
			return true;
		} else if (inches >= 4.69f) {
			int minPixels = Math.min(getDisplayHeight(context), getDisplayWidth(context));
			if (minPixels >= 700) {
				return true;
			}
		}
		return false;
	}
}
