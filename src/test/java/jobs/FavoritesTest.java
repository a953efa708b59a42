package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** A comic favourited on its detail page stands on the favourites shelf of the main screen; the shelf asks the server for its comics' updates when it opens. */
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

		// a second one, then the app opens again on the shelf: it asks the server for their updates
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:102");
		host.settle(3000);
		host.step("tap:detailFavTv");
		host.step("back");
		host.step("restart");
		host.settle(5000);
		int asked = AppHost.serverSaid("func_getsimpleinfo");
		host.step("tap:rl_tab_item#3");
		host.settle(3000);
		assertTrue(host.print("shelf again").contains("猫咪咖啡馆"));
		assertEquals(asked + 1, AppHost.serverSaid("func_getsimpleinfo"));
	}
}
