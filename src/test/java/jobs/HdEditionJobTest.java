package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.hd.HDActivityMain;
import cn.elvetro.manga.ui.hd.HDActivityUserCenter;
import host.AppHost;

/**
 * The tablet edition (-Dedition=hd: the manifest's vertype 1, a tablet's screen), from its start.
 * J46: the splash waits for the main service and opens the tablet main screen, whose
 * recommend page shows the server's groups and comics under the four page tabs, and its search box
 * finds a comic, whose detail page makes it a favourite; a category shows its comics, the account
 * tab's 收藏 the favourites; from its account tab one logs in and opens the user center.
 * J14/J15: two chapters picked on the detail page download, the notice opens the 下载 tab, whose
 * manager deletes one; J13: a folder added on the 本地 tab is browsed and a picture read.
 */
@RunWith(host.ServerRunner.class)
public class HdEditionJobTest {

	@org.junit.Before
	public void signedOut() {
		// the user singleton of an earlier test in this JVM reads the new, empty prefs again
		UserManager.getInstance().setUser(null);
		UserManager.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
	}

	@Test
	public void tabletSplashOpensRecommendPage() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		assertEquals(HDActivityMain.class, host.top().getClass());
		assertTrue(host.top().getResources().getConfiguration().isLayoutSizeAtLeast(android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE));
		String screen = host.print("tablet main");
		for (String text : new String[] {"推荐", "排行", "分类", "账号", "人气推荐"}) {
			assertTrue(text + "\n" + screen, screen.contains("\"" + text + "\""));
		}
		assertTrue(screen, screen.contains("#recom_grid"));
		// the search button opens the box, found by its hint; the keyboard's search key lists what matches
		host.step("tap:imageButtonSearch");
		host.step("type:@搜索漫画、作者=咖啡");
		host.step("enter:@咖啡");
		host.settle(2000);
		String found = host.print("tablet search");
		assertTrue(found, found.contains("#buttonBack \"咖啡\"") && found.contains("#name \"猫咪咖啡馆\"") && !found.contains("星海旅人"));
		// a result opens its detail page
		host.step("tap:@猫咪咖啡馆");
		host.settle(3000);
		assertEquals("HDActivityMangaDetail", host.top().getClass().getSimpleName());
		// its header's 收藏 makes it a favourite
		host.step("tap:buttonCollect");
		String collected = host.print("collected");
		assertTrue(collected, collected.contains("[toast] 已加入收藏") && collected.contains("#buttonCollect \"已收藏\""));
	}

	@Test
	public void tabletCategoryAndFavourites() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// a comic of 人气推荐 made a favourite on its detail page
		host.step("tap:@星海旅人");
		host.settle(3000);
		host.step("tap:buttonCollect");
		host.step("back");
		// a category shows its comics, with no empty notice beside them
		host.step("tap:@分类");
		host.settle(1000);
		host.step("tap:@冒险");
		host.settle(2000);
		String grid = host.print("category");
		assertTrue(grid, grid.contains("剑与少年") && !grid.contains("暂无内容"));
		host.step("back");
		// the account page's 收藏 tab holds the favourite
		host.step("tap:@账号");
		host.step("tap:@收藏");
		host.settle(1500);
		String shelf = host.print("favourites");
		assertTrue(shelf, shelf.contains("#manga_grid") && shelf.contains("星海旅人") && !shelf.contains("夜行侦探"));
	}

	@Test
	public void tabletLoginOpensUserCenter() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		host.step("type:usernameInput=13800000001");
		host.step("type:passwordInput=test1234");
		host.step("tap:loginButton");
		host.settle(2000);
		// the login went through: the dialog and then the toast say so
		assertTrue(host.print("logged in").contains("#alertTitle \"登录成功\""));
		host.step("tap:button1");
		assertTrue(host.print("closed").contains("[toast] 登录成功"));
		host.settle(1500);
		assertEquals(HDActivityMain.class, host.top().getClass());
		assertTrue(UserManager.getInstance().isLogged());
		host.step("tap:@漫画迷小林");
		host.settle(2000);
		assertEquals(HDActivityUserCenter.class, host.top().getClass());
		String screen = host.print("tablet user center");
		assertTrue(screen, screen.contains("#tvUserName \"漫画迷小林\""));
	}

	@Test
	public void tabletRegisterSaysWhyNoCodeWasSent() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		host.step("tap:registerButton");
		String form = host.print("tablet register");
		assertTrue(form, form.contains("#send_code_btn \"发送验证码\"") && form.contains("#signup_btn \"注册\""));
		host.step("type:input_item_edittext=23800000001");
		host.step("tap:send_code_btn");
		host.settle(2000);
		// the server refuses the number with a code the screen has no text of its own for
		assertTrue(host.print("toast").contains("[toast] 手机号格式不正确"));
		assertTrue(host.top().findViewById(R.id.send_code_btn).isEnabled());
	}

	@Test
	public void tabletDownloadsTwoChaptersAndManagesThem() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@星海旅人");
		host.settle(3000);
		host.step("tap:select");
		// nothing picked yet: 下载 stays disabled and asks nothing
		host.step("tap:download");
		assertTrue(!host.top().findViewById(R.id.download).isEnabled() && !host.print("none picked").contains("[dialog]"));
		host.step("scroll:lv_mangainfo_chap");
		host.step("tap:@第1话 启程");
		host.step("tap:@第2话 星门");
		// on 4G the download asks first; 以后再说 queues nothing
		host.step("network:mobile");
		host.step("tap:download");
		assertTrue(host.print("size").contains("#message \"所选章节共 "));
		host.step("tap:button1");
		assertTrue(host.print("mobile").contains("当前为4G网络"));
		host.step("tap:button2");
		host.step("network:wifi");
		host.step("tap:download");
		host.step("tap:button1");
		host.settle(3000);
		String started = host.print("started");
		assertTrue(started, started.contains("[notification] 漫画下载") && started.contains("#message \"已开始下载\""));
		host.step("tap:button2");
		// the download notice opens the account page's 下载 tab
		host.step("notice:漫画下载");
		host.settle(2000);
		assertEquals(HDActivityMain.class, host.top().getClass());
		assertTrue(host.print("download tab").contains("#download_grid"));
		host.step("tap:@星海旅人");
		host.settle(3000);
		assertEquals("HDActivityDownloadManager", host.top().getClass().getSimpleName());
		String manager = host.print("manager");
		assertTrue(manager, manager.contains("#name \"第1卷\"") && manager.contains("#name \"第2卷\"") && !manager.contains("下载中"));
		// one of the two is deleted
		host.step("tap:edit");
		host.step("tap:@第1卷");
		host.step("tap:delete");
		host.step("tap:button1");
		host.settle(2000);
		String left = host.print("deleted");
		assertTrue(left, !left.contains("第1卷") && left.contains("#name \"第2卷\""));
	}

	@Test
	public void tabletLocalFolderOpensInReader() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("put:Comics/海边日记/1.jpg=stubs/server/data/img/101/1/1.jpg");
		host.step("put:Comics/海边日记/2.jpg=stubs/server/data/img/101/1/2.jpg");
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@账号");
		host.step("tap:@本地");
		host.step("tap:@添加本地目录");
		host.settle(1000);
		assertEquals("HDActivitySelectDirectory", host.top().getClass().getSimpleName());
		// the folder's path typed with a slip first: the picker says it does not exist
		String storage = android.os.Environment.getExternalStorageDirectory().getPath();
		host.step("tap:path");
		host.step("type:input=" + storage + "/Comic");
		host.step("tap:ok");
		assertTrue(host.print("no folder").contains("[toast] 该目录不存在"));
		host.step("tap:path");
		host.step("type:input=" + storage + "/Comics");
		host.step("tap:ok");
		assertTrue(host.print("confirm").contains("添加到本地漫画吗？"));
		host.step("tap:button1");
		host.settle(1000);
		assertTrue(host.print("local").contains("#name \"Comics\""));
		host.step("tap:@Comics");
		host.settle(1000);
		assertEquals("HDActivitySelectRead", host.top().getClass().getSimpleName());
		host.step("tap:@海边日记");
		host.settle(1000);
		host.step("tap:@2.jpg");
		host.settle(2000);
		assertEquals("ActivityLocalReader", host.top().getClass().getSimpleName());
		assertTrue(host.print("reader").contains("\"2/2\""));
	}
}
