package cn.elvetro.manga.md.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppHost;

@RunWith(host.ServerRunner.class)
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
	@Config(application = android.app.Application.class)
	public void onlyASavedBrightnessSetsTheWindowAndZeroKeepsTheScreenOn() {
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(-1), 0f);
		assertEquals(0.01f, windowBrightness(0), 1e-6f);
		assertEquals(0.5f, windowBrightness(50), 1e-6f);
	}

	@Test
	public void pausedProgressWaitsForTheNextSecond() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityAnimatedManga,mid=int:101");
		host.settle(3000);
		host.step("tap:fullscreen_button");
		host.settle(1000);
		FragmentVideoPlayer player = (FragmentVideoPlayer) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("tag");
		FragmentFullScreenVideoPlayerController controller = (FragmentFullScreenVideoPlayerController)
				player.getChildFragmentManager().findFragmentByTag(FragmentVideoPlayerController.class.getSimpleName());
		// the video is ready and paused at exactly one second
		((FragmentVideoPlayer.PlayerControl) controller.listener).prepared = true;
		player.videoView.seekTo(1000);
		player.videoView.pause();
		final long[] delay = {-1};
		controller.hideHandler = controller.new HideHandler() {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				delay[0] = uptimeMillis - SystemClock.uptimeMillis();
				return true;
			}
		};
		controller.hideHandler.handleMessage(Message.obtain(controller.hideHandler, 2));
		assertEquals(1000, delay[0]);
	}
}
