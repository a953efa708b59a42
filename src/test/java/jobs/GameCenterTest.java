package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.ui.ActivityApp;
import host.AppHost;

/** J36: the game center feed, and a game's detail page from it. */
@RunWith(host.ServerRunner.class)
public class GameCenterTest {

	@Test
	public void gameCenterOpensAGamesPage() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.download.activity.ActivityGameCenter");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityGameCenter);
		String feed = host.print("games");
		assertTrue(feed.contains("热门游戏") && feed.contains("像素冒险") && feed.contains("星际跑酷"));

		host.step("tap:cell_1");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityApp);
		String app = host.print("app");
		assertTrue(app.contains("像素冒险") && app.contains("复古像素风冒险游戏") && app.contains("1.00MB"));
		// neither installed nor downloaded
		assertTrue(app.contains("#action \"下载\""));
	}
}
