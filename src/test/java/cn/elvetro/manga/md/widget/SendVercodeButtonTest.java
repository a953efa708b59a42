package cn.elvetro.manga.md.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.UserManager;

@RunWith(host.ServerRunner.class)
public class SendVercodeButtonTest {

	@Test
	public void secondRequestCancelsTheOneStillRunning() throws Exception {
		UserManager.getInstance().setUser(new ComicInfo());
		final List<Integer> results = new ArrayList<>();
		SendVercodeButton send = new SendVercodeButton(RuntimeEnvironment.getApplication(), null);
		send.setISendVercode(new SendVercodeButton.VercodeCallback() {
			@Override
			public String getPhone() {
				return "13800000001";
			}

			@Override
			public int getType() {
				return 1;
			}

			@Override
			public void onVercodeResult(int retCode, String msg) {
				results.add(retCode);
			}
		});
		send.performClick();
		send.performClick();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// one answer, from the second request
		assertEquals(1, results.size());
	}
}
