package cn.elvetro.manga.download.activity;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityAddArticleRecomTest {

	@Test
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
