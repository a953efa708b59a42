package cn.elvetro.manga.md.fragment;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentFullScreenVideoPlayerControllerTest {

	/** The window brightness once the full-screen controls show, with that slider value saved (-1: none). */
	private static float windowBrightness(int saved) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("video_brightness", saved).commit();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentFullScreenVideoPlayerController()).commitNow();
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void onlyASavedBrightnessSetsTheWindowAndZeroKeepsTheScreenOn() {
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(-1), 0f);
		assertEquals(0.01f, windowBrightness(0), 1e-6f);
		assertEquals(0.5f, windowBrightness(50), 1e-6f);
	}
}
