package cn.elvetro.manga.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.RateManager;

@RunWith(host.ServerRunner.class)
public class ActivityRateTest {

	@Test
	public void changeWhileTheLastVoteIsSentIsIgnored() throws Exception {
		Intent comic = new Intent(RuntimeEnvironment.getApplication(), ActivityRate.class).putExtra("key_mid", 101);
		ActivityRate rate = Robolectric.buildActivity(ActivityRate.class, comic).setup().get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the votes so far, per star
		new RateLoadTask(rate, 101).onPostExecute(new int[] {0, 1, 2, 3, 4});
		RatingBar stars = rate.findViewById(R.id.rb_grade);
		// a server that takes the vote and has not answered yet (on 127.0.0.1)
		String server = System.getProperty("http.proxyPort");
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			stars.setRating(3f);
			slow.setSoTimeout(5000);
			try (Socket vote = slow.accept()) {
				stars.setRating(5f);
			}
			assertEquals(3, RateManager.getInstance().getRating(rate, 101));
		} finally {
			System.setProperty("http.proxyPort", server);
		}
	}
}
