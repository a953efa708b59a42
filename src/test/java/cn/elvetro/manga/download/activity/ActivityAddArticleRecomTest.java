package cn.elvetro.manga.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;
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

	@Test
	@Config(application = android.app.Application.class)
	public void pageLoadedAfterAFailedOneTakesTheRetryAway() {
		ActivityAddArticleRecom picker = Robolectric.buildActivity(ActivityAddArticleRecom.class).setup().get();
		ActivityAddArticleRecom.SearchTask search = picker.new SearchTask("星", true);
		RequestData_Search failed = new RequestData_Search();
		failed.retCode = 1;
		search.onPostExecute(failed);
		// the next page comes, with more after it
		RequestData_Search page = new RequestData_Search();
		page.retCode = 0;
		page.hasNext = true;
		MangaInfo manga = new MangaInfo();
		manga.id = 101;
		manga.title = "星海旅人";
		page.mangas = new MangaInfo[] {manga};
		search.onPostExecute(page);
		shadowOf(Looper.getMainLooper()).idle();

		// scrolled down to the footer
		RecyclerView results = picker.findViewById(R.id.result_list);
		results.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(results, picker.getString(R.string.list_footer_loading)));
		assertFalse(shows(results, picker.getString(R.string.list_footer_retry)));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
