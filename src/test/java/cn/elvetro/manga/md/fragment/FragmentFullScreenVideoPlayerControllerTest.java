package cn.elvetro.manga.md.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Message;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

@RunWith(host.ServerRunner.class)
public class FragmentFullScreenVideoPlayerControllerTest {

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
