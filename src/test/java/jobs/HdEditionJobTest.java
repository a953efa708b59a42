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

	/** J41, J39: 设置 from the account page; two reading settings kept across a restart; 关于's update check and about page; its pages and a link open in the tablet's web page. */
	@Test
	public void tabletSettingsAboutAndWebPages() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@账号");
		host.step("tap:setting");
		host.step("tap:@阅读设置");
		host.step("tap:@音量键翻页");
		host.step("tap:@双击放大");
		host.step("restart");
		host.settle(5000);
		host.step("tap:@账号");
		host.step("tap:setting");
		host.step("tap:@阅读设置");
		String kept = host.print("settings after restart");
		assertTrue(kept, ticked(kept, "音量键翻页") && !ticked(kept, "双击放大") && ticked(kept, "显示阅读信息"));
		host.step("tap:@关于");
		host.step("tap:@检查更新");
		assertTrue(host.print("update").contains("[toast] 已经是最新版本"));
		host.step("tap:@关于我们");
		String about = host.print("about");
		assertTrue(about, about.contains("#btnBuka \"官网\"") && about.contains("#btnRecruit \"招聘\"") && about.contains("#btnIP \"侵权举报\""));
		host.step("tap:btnIP");
		String page = host.print("copyright page");
		assertTrue(page, page.contains("#bt_back \"侵权举报\"") && page.contains("<http://soft.comic-app.example:8000/copyright.php?hd=1>"));
		host.step("tap:bt_back");
		assertEquals("HDActivityAboutBuka", host.top().getClass().getSimpleName());
		// a link opens a page with its address bar; a comic's link in it opens the comic
		host.step("view:buka://url?url=http://www.example.com/event.html");
		host.step("link:web_view=http://www.example.com/next.html");
		String web = host.print("web page");
		assertTrue(web, web.contains("#et_url_txt \"http://www.example.com/next.html\"") && web.contains("#btn_close \"关闭\""));
		host.step("link:web_view=buka://manga?id=101");
		host.settle(3000);
		assertEquals("HDActivityMangaDetail", host.top().getClass().getSimpleName());
	}

	/** J40: from 设置's 关于, 意见反馈: an empty message is not sent, two are, and the conversation is listed under its type and opens again. */
	@Test
	public void tabletFeedbackConversation() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:@账号");
		host.step("tap:setting");
		host.step("tap:@关于");
		host.step("tap:@意见反馈");
		host.step("tap:@内容问题");
		host.step("tap:btnCreateFeedback");
		host.step("tap:btnSend");
		assertTrue(!host.print("empty").contains("#tv_reply_content"));
		host.step("type:editInput=翻页有时卡住");
		host.step("tap:btnSend");
		host.step("type:editInput=第二话图片缺页");
		host.step("tap:btnSend");
		String sent = host.print("sent");
		assertTrue(sent, sent.contains("#tv_reply_content \"翻页有时卡住\"") && sent.contains("#tv_reply_content \"第二话图片缺页\""));
		host.step("back");
		String list = host.print("feedback list");
		assertTrue(list, list.contains("#tv_feedback_text \"翻页有时卡住\"") && list.contains("#tv_feedback_unread \"暂无回复\""));
		host.step("tap:@功能建议");
		assertTrue(!host.print("other type").contains("翻页有时卡住"));
		host.step("tap:@内容问题");
		host.step("tap:@翻页有时卡住");
		String again = host.print("conversation again");
		assertTrue(again, again.contains("HDActivityFeedbackConversation") && again.contains("#tv_reply_content \"第二话图片缺页\""));
	}

	/** Whether the box of the preference with that title is ticked on the printed screen. */
	private static boolean ticked(String screen, String title) {
		String rest = screen.substring(screen.indexOf("#title \"" + title + "\""));
		return rest.substring(rest.indexOf("CheckBox")).split("\n")[0].contains("[checked]");
	}
}
