package cn.elvetro.manga.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.R;

@RunWith(host.ServerRunner.class)
public class ActivityAddArticleRecomTest {

	private static void settle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(30)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void retryAfterAFailedFavoritesLoadLoadsThemWithTheBoxEmpty() throws Exception {
		ComicInfo user = new ComicInfo();
		user.setUserId(10001);
		UserManager.getInstance().setUser(user);
		// nothing listens on that port of 127.0.0.1: the first favourites load fails
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		ActivityAddArticleRecom recom = Robolectric.buildActivity(ActivityAddArticleRecom.class).setup().get();
		settle(3000);
		View retry = recom.findViewById(R.id.status_retry_error_btn);
		assertTrue(retry.isShown());

		System.setProperty("http.proxyPort", port);
		retry.performClick();
		settle(3000);
		RecyclerView favorites = recom.findViewById(R.id.result_list);
		assertEquals(2, favorites.getAdapter().getItemCount());
	}
}
