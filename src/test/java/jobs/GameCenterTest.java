package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.ui.ActivityApp;
import cn.elvetro.manga.ui.ActivityPostComment;
import host.AppHost;

/** The game center from the home feed, a game's page from it, the game downloaded, its comment box, and a download from the hot list. */
@RunWith(host.ServerRunner.class)
public class GameCenterTest {

	@Test
	public void gameCenterOpensAGamesPage() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// the home feed's first way in
		host.step("tap:book_badge_view#0");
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

		// the game downloads whole, the size the page gives
		host.step("tap:action");
		host.settle(3000);
		File apk = new File(PathConfig.getAppsDir() + BukaUtils.md5("http://apps.comicsite.example:8000/apk/601.apk") + ".apk");
		assertEquals(1048576, apk.length());
		// the page's comment button opens the comment box
		host.step("tap:act");
		assertTrue(host.top() instanceof ActivityPostComment);
		host.step("back");

		// 下载 in the hot list downloads the second game there
		host.step("back");
		host.step("tap:text_more");
		host.settle(2000);
		host.step("tap:bt_game_download#1");
		host.settle(3000);
		assertTrue(host.print("hot list").contains("#tv_game_size \"2.00MB/2.00MB\""));
	}

	@Test
	public void aDownloadLeftPartWayEndsWhole() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		String apk = BukaUtils.md5("http://apps.comicsite.example:8000/apk/601.apk") + ".apk";
		// an earlier download of the game stopped part way; the server sends the whole file again
		host.step("put:~/elvetro/apps/" + apk + ".tmp=pom.xml");
		host.step("tap:book_badge_view#0");
		host.settle(2000);
		host.step("tap:cell_1");
		host.settle(2000);
		host.step("tap:action");
		host.settle(3000);
		assertEquals(1048576, new File(PathConfig.getAppsDir() + apk).length());
	}

	@Test
	public void aResumedDownloadShowsDownloading() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// the second game's download stopped part way; its button in the hot list resumes it
		host.step("put:~/elvetro/apps/" + BukaUtils.md5("http://apps.comicsite.example:8000/apk/602.apk") + ".apk.tmp=pom.xml");
		host.step("tap:book_badge_view#0");
		host.settle(2000);
		host.step("tap:text_more");
		host.settle(2000);
		android.widget.ListView list = (android.widget.ListView) host.top().findViewById(cn.elvetro.manga.ui.R.id.list_app);
		android.widget.Button resume = (android.widget.Button) list.getChildAt(1).findViewById(cn.elvetro.manga.ui.R.id.bt_game_download);
		// read at once, before the server answers: downloading, not waiting to be installed
		resume.performClick();
		assertEquals("下载中", resume.getText().toString());
	}

	@Test
	public void aResumedDownloadShowsDownloadingInTheGameCenter() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// the first game's download stopped part way; its row in the game center resumes it
		host.step("put:~/elvetro/apps/" + BukaUtils.md5("http://apps.comicsite.example:8000/apk/601.apk") + ".apk.tmp=pom.xml");
		host.step("tap:book_badge_view#0");
		host.settle(2000);
		android.widget.Button resume = (android.widget.Button) host.top().findViewById(cn.elvetro.manga.ui.R.id.button_action);
		resume.performClick();
		assertEquals("下载中", resume.getText().toString());
	}

	@Test
	public void leavingTheHotListBeforeItLoadsLetsGoOfTheService() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		int bound = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		// the hot list opened and left at once, before the server's answer arrives
		org.robolectric.Robolectric.buildActivity(cn.elvetro.manga.ui.ActivityHotAppList.class).setup().pause().stop().destroy();
		host.settle(2000);
		assertEquals(bound, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}
}
