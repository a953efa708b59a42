package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** Logged in: a comic favourited on its detail page joins the account's favourites from the server on the shelf. */
@RunWith(host.ServerRunner.class)
public class FavoritesSyncTest {

	@Test
	public void favouriteJoinsTheServerFavourites() throws Exception {
		// this account keeps 星海旅人 and 猫咪咖啡馆 on the server
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:rl_tab_item#3");
		host.settle(3000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:103");
		host.settle(3000);
		host.step("tap:detailFavTv");
		host.step("back");
		host.settle(3000);
		String shelf = host.print("shelf");
		assertEquals("ActivityMain", host.top().getClass().getSimpleName());
		assertTrue(shelf, shelf.contains("#name \"星海旅人\"") && shelf.contains("#name \"猫咪咖啡馆\"") && shelf.contains("#name \"剑与少年\""));
	}
}
