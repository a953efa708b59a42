package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** J16: a comic favourited on its detail page stands on the favourites shelf of the main screen. */
@RunWith(host.ServerRunner.class)
public class FavoritesTest {

	@Test
	public void favouritedComicIsOnTheShelf() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");
		host.step("tap:rl_tab_item#3");
		host.settle(2000);
		assertTrue(!host.print("empty shelf").contains("星海旅人"));

		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:101");
		host.settle(3000);
		host.step("tap:detailFavTv");
		assertTrue(host.print("favourited").contains("已收藏"));
		host.step("back");
		host.settle(3000);
		String shelf = host.print("shelf");
		assertEquals("ActivityMain", host.top().getClass().getSimpleName());
		assertTrue(shelf, shelf.contains("星海旅人"));
	}
}
