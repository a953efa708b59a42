package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.ActivityBukaReader;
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
 */
@RunWith(host.ServerRunner.class)
public class HdEditionJobTest {

	@org.junit.Before
	public void signedOut() {
		// the user singleton of an earlier test in this JVM reads the new, empty prefs again
		UserManager.getInstance().setUser(null);
		UserManager.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
		// the connection watcher started in an earlier test's application, so it never hears this phone's
		// Wi-Fi and reports the network it first read (Robolectric's 2G), where reading asks first: it listens here
		org.robolectric.util.ReflectionHelpers.setField(AccountManager2.getInstance(), "receiver", null);
		AccountManager2.getInstance().start();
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
	public void tabletDetailPagesAndReader() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@星海旅人");
		host.settle(3000);
		// 详情: title, author, popularity and rating beside the chapter grid
		String info = host.print("detail");
		assertTrue(info, info.contains("#tv_mangainfo_name \"星海旅人\"") && info.contains("#tv_mangainfo_author \"作者：林秋\"")
				&& info.contains("Button \"第1话 启程\"") && info.contains("Button \"第3话 故乡的信号\""));
		assertTrue(((android.widget.RatingBar) host.top().findViewById(R.id.rb_mangainfo_rate)).getRating() > 0);
		// 评论: the comic's comments; 贡献: who worked on it
		host.step("tap:@评论");
		host.settle(1500);
		String comments = host.print("comments");
		assertTrue(comments, comments.contains("#name \"夜猫子\"") && comments.contains("#summary \"画风太好看了，期待下一话！\""));
		host.step("tap:@贡献");
		host.settle(1500);
		String contributors = host.print("contributors");
		assertTrue(contributors, contributors.contains("#name \"夜猫子\"") && contributors.contains("#summary \"校对与嵌字\""));
		// 从头开始阅读 opens the reader at chapter 1; a swipe turns the pages on into chapter 2
		host.step("tap:@详情");
		host.step("tap:buttonContinue");
		host.settle(4000);
		assertEquals(ActivityBukaReader.class, host.top().getClass());
		assertTrue(host.print("reader").contains("#text_page \"第1话 启程"));
		String page = "";
		for (int i = 0; i < 4 && !page.contains("#text_page \"第2话 星门 1/3\""); i++) {
			host.step("scroll:viewBukaReader");
			host.settle(2000);
			page = host.print("page");
		}
		assertTrue(page, page.contains("#text_page \"第2话 星门 1/3\""));
		// a tap in the middle shows the tablet menu with its labelled buttons; 横屏 turns to the flip mode
		host.step("touch:viewBukaReader@50,50");
		String menu = host.print("menu");
		assertTrue(menu, menu.contains("#reader_menu_manga_info \"第2话 星门 1/3\"") && menu.contains("Button \"分享\"")
				&& menu.contains("Button \"亮度\"") && menu.contains("Button \"设置\""));
		host.step("tap:@横屏");
		assertTrue(host.print("flip").contains("#ciid_text \"左右滑动翻页\""));
	}

	@Test
	public void tabletDetailComments() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@猫咪咖啡馆");
		host.settle(3000);
		host.step("tap:@评论");
		host.settle(1500);
		// signed out, 评论 asks to log in first
		host.step("tap:button_comment_post");
		assertTrue(host.print("signed out").contains("#message \"登录后才能发表评论\""));
		host.step("tap:button1");
		host.settle(1500);
		host.step("type:usernameInput=13800000003");
		host.step("type:passwordInput=night2026");
		host.step("tap:loginButton");
		host.settle(2000);
		host.step("tap:button1");
		host.settle(1500);
		// an empty comment is refused; a written one is posted and heads the list
		host.step("tap:button_comment_post");
		host.step("tap:btnSubmit");
		assertTrue(host.print("empty").contains("#message \"评论字数不符合要求\""));
		host.step("tap:button1");
		host.step("type:etContent=下雨天也想去这家咖啡馆坐坐。");
		host.step("tap:btnSubmit");
		host.settle(2000);
		String posted = host.print("posted");
		assertTrue(posted, posted.contains("[toast] 评论成功") && posted.contains("#summary \"下雨天也想去这家咖啡馆坐坐。\"")
				&& !posted.contains("#etContent"));
	}
}
