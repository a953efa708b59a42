package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.ActivityBukaReader;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.hd.HDActivityMain;
import cn.elvetro.manga.ui.hd.HDActivityUserCenter;
import cn.elvetro.manga.ui.hd.HDViewNetMangaGrid;
import host.AppHost;

/**
 * The tablet edition (-Dedition=hd: the manifest's vertype 1, a tablet's screen), from its start.
 * The splash waits for the main service and opens the tablet main screen, whose
 * recommend page shows the server's groups and comics under the four page tabs, and its search box
 * finds a comic, whose detail page makes it a favourite; a category shows its comics, the account
 * tab's 收藏 the favourites; from its account tab one logs in (after a wrong password) and opens the user center,
 * registers a new phone and edits its profile (nickname, avatar) before logging out, and its 历史 lists a comic read.
 * The recommend page's banner, second group and 更多, the numbered rank page and
 * the account page's entries; search tips, a search with no match and an author's comics; links
 * and a push opening the tablet's screens.
 * Two chapters picked on the detail page download, the notice opens the 下载 tab, whose
 * manager deletes one; a folder added on the 本地 tab is browsed and a picture read.
 * Settings kept across a restart, the about page and its web pages, feedback sent.
 * The detail page's 详情/评论/贡献, a comment posted, the reader and its menu, a key turning
 * its page; a chapter tapped opens at its first page, reading on into a paid chapter shows its pay panel.
 * A missing comic's error box opens the network test.
 * A login brings the account's cloud favourites to 收藏; the user centre's 回复 lists a
 * reply, whose replier's page opens that user's favourites.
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

	/** The app from the tablet start, consent and storage allowed: on its main screen. */
	private static AppHost tablet() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		return host;
	}

	/** On the login screen: the account and password typed, 登录, and the dialog that says it went through confirmed. */
	private static void logIn(AppHost host, String account, String password) throws Exception {
		host.step("type:usernameInput=" + account);
		host.step("type:passwordInput=" + password);
		host.step("tap:loginButton");
		host.settle(2000);
		host.step("tap:button1");
	}

	@Test
	public void tabletSplashOpensRecommendPage() throws Exception {
		AppHost host = tablet();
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
		AppHost host = tablet();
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
		AppHost host = tablet();
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		host.step("type:usernameInput=13800000001");
		// a wrong password is refused under the field, and the login waits for an edit
		host.step("type:passwordInput=test4321");
		host.step("tap:loginButton");
		host.settle(2000);
		assertTrue(host.print("wrong password").contains("#subTipsText \"密码错误\""));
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
		AppHost host = tablet();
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
	public void tabletRegisterLogsInAndEditsProfile() throws Exception {
		AppHost host = tablet();
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		host.step("tap:registerButton");
		host.step("type:input_item_edittext=13955550043");
		host.step("tap:send_code_btn");
		host.settle(2000);
		host.step("type:@密码=qwerty12");
		host.step("type:@确认密码=qwerty13");
		host.step("type:@验证码=@sms:13955550043");
		host.step("tap:signup_btn");
		// the two passwords differ: the form says so and sends nothing
		assertTrue(host.print("mismatch").contains("#action_btn \"两次输入的密码不一致\""));
		host.step("type:@确认密码=qwerty12");
		host.step("tap:signup_btn");
		host.settle(2000);
		// registered, the login screen logs the new account in with its token
		assertTrue(host.print("registered").contains("#alertTitle \"登录成功\""));
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(UserManager.getInstance().isLogged());
		host.step("tap:layout_userinfo");
		host.settle(2000);
		assertEquals(HDActivityUserCenter.class, host.top().getClass());
		// the profile: a name taken by another reader is refused, a free one saved
		host.step("tap:tvUserName");
		host.step("type:@昵称=漫画迷小林");
		host.step("tap:save");
		host.settle(1500);
		assertTrue(host.print("taken").contains("#message \"昵称已被使用\""));
		host.step("tap:button1");
		host.step("tap:button1");
		host.step("type:@昵称=新来的读者");
		host.step("tap:save");
		host.settle(1500);
		String saved = host.print("saved");
		assertTrue(saved, saved.contains("[toast] 修改成功") && saved.contains("#tvUserName \"新来的读者\""));
		// a picture of the phone, picked and cropped, becomes the avatar
		host.step("put:Pictures/me.jpg=stubs/server/data/img/102/cover.jpg");
		host.step("tap:header_avatar");
		host.step("pick:Pictures/me.jpg");
		host.settle(2000);
		assertEquals(1, AppHost.serverSaid("(crop screen: 120 x 160 picture cropped to 200 x 200)"));
		assertTrue(AppHost.serverSaid("upload /user_uploadhead.php") >= 1);
		// 退出登录, confirmed, leaves the account page logged out
		host.step("tap:logout");
		assertTrue(host.print("logout").contains("#message \"确定要退出登录吗？\""));
		host.step("tap:button1");
		host.settle(1500);
		assertEquals(HDActivityMain.class, host.top().getClass());
		assertTrue(host.print("logged out").contains("#title \"未登录\""));
	}

	@Test
	public void tabletHistoryTabListsTheComicRead() throws Exception {
		AppHost host = tablet();
		// a chapter of 星海旅人 read from its detail page
		host.step("tap:@星海旅人");
		host.settle(3000);
		host.step("tap:buttonContinue");
		host.settle(3000);
		host.step("back");
		host.settle(1000);
		host.step("back");
		host.settle(1000);
		// the account page's 历史 tab lists it with the chapter read
		host.step("tap:@账号");
		host.step("tap:@历史");
		host.settle(1500);
		String history = host.print("history");
		assertTrue(history, history.contains("#collect_grid") && history.contains("#name \"星海旅人\"")
				&& history.contains("\"第1话 启程\"") && !history.contains("猫咪咖啡馆"));
	}

	@Test
	public void tabletRecommendRankAndAccountPages() throws Exception {
		AppHost host = tablet();
		// the banner's centred picture opens the comic it links to
		host.step("tap:logo#2");
		host.settle(2000);
		assertEquals("HDActivityMangaDetail", host.top().getClass().getSimpleName());
		host.step("back");
		// the page scrolls down to its second group, whose 更多 lists the group with one back button
		host.step("scroll:recom_grid");
		assertTrue(host.print("scrolled").contains("#title \"最近更新\""));
		host.step("tap:@更多");
		host.settle(2000);
		String more = host.print("more");
		assertEquals("HDActivityMangaCategoryGrid", host.top().getClass().getSimpleName());
		assertTrue(more, more.contains("#buttonBack \"最近更新\"") && !more.contains("\"返回\"") && more.indexOf("夜行侦探") < more.indexOf("星海旅人"));
		host.step("tap:buttonBack");
		// the rank page numbers its comics
		host.step("tap:@排行");
		host.settle(1500);
		String rank = host.print("rank");
		assertTrue(rank, rank.contains("#name \"2.星海旅人\"") && rank.contains("#name \"4.夜行侦探\""));
		// the account page shows its entries
		host.step("tap:@账号");
		String account = host.print("account");
		for (String text : new String[] {"收藏", "下载", "历史", "本地", "未登录", "设置", "添加本地目录"}) {
			assertTrue(text + "\n" + account, account.contains("\"" + text + "\""));
		}
	}
	@Test
	public void tabletSearchTipsNoMatchAndAuthor() throws Exception {
		AppHost host = tablet();
		// an author's name brings up the tip of his comic, which searches it
		host.step("tap:imageButtonSearch");
		host.step("type:@搜索漫画、作者=林");
		host.settle(1000);
		assertTrue(host.print("tips").contains("#btnSearchTip \"星海旅人\""));
		host.step("tap:btnSearchTip");
		host.settle(2000);
		String found = host.print("found");
		assertEquals("HDActivitySearchResult", host.top().getClass().getSimpleName());
		assertTrue(found, found.contains("#buttonBack \"星海旅人\"") && !found.contains("\"返回\"") && !found.contains("猫咪咖啡馆"));
		// searched again on the results, 夜行 closes the search box and its tips; a word nothing matches: the screen says so above what it recommends
		host.step("tap:imageButtonSearch");
		host.step("type:@搜索漫画、作者=夜行");
		host.step("enter:@夜行");
		assertTrue(!host.print("searched on the results").contains("#btnSearchTip"));
		host.step("tap:imageButtonSearch");
		host.step("type:@搜索漫画、作者=不存在的漫画");
		host.step("enter:@不存在的漫画");
		host.settle(2000);
		String none = host.print("no match");
		assertTrue(none, none.contains("#buttonBack \"不存在的漫画\"") && none.contains("#textViewEmpty \"没有找到相关漫画，为你推荐以下漫画\"") && none.contains("夜行侦探"));
		// a recommended comic's author lists his comics on its detail page
		host.step("tap:@夜行侦探");
		host.settle(3000);
		host.step("tap:tv_mangainfo_author");
		host.settle(2000);
		String author = host.print("author");
		assertTrue(author, author.contains("#button_back \"墨白\"") && author.contains("#name \"夜行侦探\"") && !author.contains("星海旅人"));
	}
	@Test
	public void tabletLinksAndPushOpenTheirScreens() throws Exception {
		AppHost host = tablet();
		// a comic's link opens the tablet detail page
		host.step("view:buka://detail/manga/104");
		host.settle(2000);
		assertEquals("HDActivityMangaDetail", host.top().getClass().getSimpleName());
		assertTrue(host.print("detail link").contains("深夜的城市里"));
		host.step("back");
		// a group's link opens the tablet category grid
		host.step("view:buka://group?fun=2&param=new&title=" + android.net.Uri.encode("最近更新") + "&supportsort=1");
		host.settle(2000);
		assertEquals("HDActivityMangaCategoryGrid", host.top().getClass().getSimpleName());
		assertTrue(host.print("group link").contains("#buttonBack \"最近更新\""));
		host.step("back");
		// a link with a bad id opens nothing
		host.step("view:buka://detail/manga/abc");
		host.settle(1000);
		assertEquals(HDActivityMain.class, host.top().getClass());
		// a push naming a comic posts a notice whose tap opens its tablet detail page
		host.step("push:{\"type\":\"default\",\"title\":\"新作推荐\",\"text\":\"猫咪咖啡馆上新了\",\"custom\":{\"buka_intent\":{\"ctrl_type\":1,\"ctrl_param\":\"102\"}}}");
		host.settle(3000);
		assertTrue(host.print("pushed").contains("[notification] 新作推荐: 猫咪咖啡馆上新了"));
		host.step("notice:新作推荐");
		host.settle(2000);
		assertEquals("HDActivityMangaDetail", host.top().getClass().getSimpleName());
		assertTrue(host.print("pushed detail").contains("街角的咖啡馆里"));
	}

	/** 设置 from the account page; two reading settings kept across a restart; 关于's update check and about page; its pages and a link open in the tablet's web page. */
	@Test
	public void tabletSettingsAboutAndWebPages() throws Exception {
		AppHost host = tablet();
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
		host.step("tap:btnPrivate");
		assertTrue(host.print("privacy page").contains("#web_view <https://cdn.manga-app.example/info/privacy_agreement.html>"));
		host.step("back");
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

	/** From 设置's 关于, 意见反馈: an empty message is not sent, two are, and the conversation is listed under its type and opens again. */
	@Test
	public void tabletFeedbackConversation() throws Exception {
		AppHost host = tablet();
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

	@Test
	public void tabletDownloadsTwoChaptersAndManagesThem() throws Exception {
		AppHost host = tablet();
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

	@Test
	public void tabletDetailPagesAndReader() throws Exception {
		AppHost host = tablet();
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
		for (int i = 0; i < 8 && !page.contains("#text_page \"第2话 星门 1/3\""); i++) {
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
		AppHost host = tablet();
		host.step("tap:@猫咪咖啡馆");
		host.settle(3000);
		host.step("tap:@评论");
		host.settle(1500);
		// signed out, 评论 asks to log in first
		host.step("tap:button_comment_post");
		assertTrue(host.print("signed out").contains("#message \"登录后才能发表评论\""));
		host.step("tap:button1");
		host.settle(1500);
		logIn(host, "13800000003", "night2026");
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
				&& !posted.contains("#etContent") && !posted.contains("#sItemProgBar"));
	}

	@Test
	public void tabletProfileOfACancelledAccountKeepsItsRowsStill() throws Exception {
		// 白纸 (no phone) cancels the account on the 注销 screen; the avatar of its comment on 猫咪咖啡馆
		// then opens a profile that cannot load, whose 收藏 and 关注 rows do nothing
		AppHost host = tablet();
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		logIn(host, "reader@example.com", "reader123");
		host.settle(1500);
		host.step("open:cn.elvetro.manga.download.activity.ActivityDeleteAccount");
		host.settle(6500);
		host.step("tap:delete_account_btn");
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.print("cancelled").contains("#message \"账号已注销\""));
		host.step("restart");
		host.settle(5000);
		host.step("tap:@猫咪咖啡馆");
		host.settle(3000);
		host.step("tap:@评论");
		host.settle(1500);
		// a comment another test posts may head the list: the avatar beside 白纸's
		String comments = host.print("comments");
		host.step("tap:portrait#" + (comments.substring(0, comments.indexOf("#name \"白纸\"")).split("#portrait").length - 2));
		host.settle(2000);
		assertTrue(host.print("profile").contains("#checkNetwork"));
		host.step("tap:fans_layout");
		host.step("tap:follow_layout");
		assertTrue(host.print("rows").contains("#textview_user_name"));
	}

	@Test
	public void tabletLoginBringsCloudFavourites() throws Exception {
		// 13800000001 keeps 星海旅人 and 猫咪咖啡馆 on the server, none on this tablet
		AppHost host = tablet();
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		logIn(host, "13800000001", "test1234");
		host.settle(3000);
		host.step("tap:@收藏");
		host.settle(2000);
		String shelf = host.print("cloud favourites");
		assertTrue(shelf, shelf.contains("#name \"星海旅人\"") && shelf.contains("#name \"猫咪咖啡馆\"")
				&& shelf.contains("#cache_size \"2部\"") && !shelf.contains("#loading_text"));
		// each row's last line: the last chapter the server has
		assertTrue(shelf, shelf.contains("#text2 \"更新至 第3话 故乡的信号\"")
				&& shelf.contains("#text2 \"更新至 第3话 雨天的客人\"") && !shelf.contains("失败"));
	}

	@Test
	public void tabletReplyLeadsToReplierFavourites() throws Exception {
		// 13800000003's comment on 星海旅人 has a reply from 漫画迷小林
		AppHost host = tablet();
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		logIn(host, "13800000003", "night2026");
		host.settle(2000);
		host.step("tap:@夜猫子");
		host.settle(2000);
		host.step("tap:llComments");
		host.settle(2000);
		host.step("tap:@回复");
		host.settle(2000);
		String replies = host.print("replies");
		assertTrue(replies, replies.contains("#tv_summary \"同感，星门那段超燃\"")
				&& replies.contains("#tv_news_summary \"画风太好看了，期待下一话！\"") && !replies.contains("暂无回复"));
		host.step("tap:btn_discus");
		host.settle(2000);
		String user = host.print("replier");
		assertTrue(user, user.contains("#textview_user_name \"漫画迷小林\"") && user.contains("#textview_fans_something \"他的收藏\""));
		host.step("tap:fans_layout");
		host.settle(2000);
		assertEquals("HDActivityUserFavoriteGrid", host.top().getClass().getSimpleName());
		String grid = host.print("replier favourites");
		assertTrue(grid, grid.contains("#name \"星海旅人\"") && grid.contains("#name \"猫咪咖啡馆\""));
	}

	@Test
	public void tabletChapterTappedOpensAtItsFirstPage() throws Exception {
		AppHost host = tablet();
		host.step("tap:@星海旅人");
		host.settle(3000);
		// 从头开始阅读 stands on chapter 1's first page, not its second, once chapter 2's pages have joined
		host.step("tap:buttonContinue");
		host.settle(4000);
		String first = host.print("from the start");
		assertTrue(first, first.contains("#text_page \"第1话 启程 1/3\""));
		// PAGE_DOWN moves on by most of a screen, a page being taller than the screen, and so on to the next page
		String page = "";
		for (int i = 0; i < 6 && !page.contains("#text_page \"第1话 启程 2/3\""); i++) {
			host.step("key:PAGE_DOWN");
			host.settle(1500);
			page = host.print("page");
		}
		assertTrue(page, page.contains("#text_page \"第1话 启程 2/3\""));
		host.step("back");
		host.settle(1500);
		// a chapter button opens that chapter at its first page, not at the page before it
		host.step("tap:@第2话 星门");
		host.settle(4000);
		String second = host.print("chapter 2");
		assertTrue(second, host.top() instanceof ActivityBukaReader && second.contains("#text_page \"第2话 星门 1/3\""));
	}

	@Test
	public void tabletReaderShowsThePayPanelOfTheNextChapter() throws Exception {
		AppHost host = tablet();
		host.step("tap:@账号");
		host.step("tap:@未登录");
		host.settle(1500);
		logIn(host, "13800000001", "test1234");
		host.settle(1500);
		host.step("tap:@推荐");
		host.step("scroll:recom_grid");
		host.step("tap:@夜行侦探");
		host.settle(3000);
		// chapter 1 is free; past its last page the reader shows chapter 2's price (200) instead of its pages
		host.step("tap:buttonContinue");
		host.settle(4000);
		String screen = "";
		for (int i = 0; i < 10 && !screen.contains("#balance"); i++) {
			host.step("scroll:viewBukaReader");
			host.settle(1500);
			screen = host.print("scrolled");
		}
		assertTrue(screen, screen.contains("#chapter_name \"购买第2话 钟楼\"") && screen.contains("#balance \"2币\"")
				&& screen.contains("#text_page \"第1话 影子 3/3\""));
		// buying with no coins sends the user to recharge, the balance 0
		host.step("tap:points");
		host.settle(2000);
		assertEquals("ActivityBukaRecharge", host.top().getClass().getSimpleName());
		assertTrue(host.print("recharge").contains("#balance \"0\""));
	}

	@Test
	public void tabletMissingComicErrorBoxRunsTheNetworkTest() throws Exception {
		AppHost host = tablet();
		// a link to a comic the server does not know: the detail shows its error box, and 贡献 stays empty
		host.step("view:buka://manga?id=999");
		host.settle(3000);
		assertTrue(host.print("missing").contains("#checkNetwork \"检查网络\""));
		host.step("tap:@贡献");
		host.settle(2000);
		assertEquals("HDActivityMangaDetail", host.top().getClass().getSimpleName());
		host.step("tap:@详情");
		// 检查网络 runs the tablet's network test, on Wi-Fi and then on the mobile network
		host.step("tap:checkNetwork");
		host.settle(8000);
		String wifi = host.print("wifi");
		assertEquals("HDActivityNetConnectTest", host.top().getClass().getSimpleName());
		assertTrue(wifi, wifi.contains("#description \"联网类型：WIFI\"") && wifi.contains("#title \"服务器连接正常\""));
		host.step("back");
		host.step("network:mobile");
		host.step("tap:checkNetwork");
		host.settle(8000);
		String mobile = host.print("mobile");
		assertTrue(mobile, mobile.contains("#description \"联网类型：LTE\"") && mobile.contains("#title \"章节索引下载正常\""));
	}

	@Test
	public void tabletGridStopsAtAnEmptyLastPage() throws Exception {
		AppHost host = tablet();
		// a comic grid whose first page of 36 says more follow, and whose next page is empty with none after it
		final int[] asked = {0};
		HDViewNetMangaGrid grid = new HDViewNetMangaGrid(host.top());
		grid.bindAdapter(null);
		grid.setIViewNetBaseGrid(new HDViewNetMangaGrid.GridCallback() {
			public Object getMangaPage(int offset) {
				asked[0]++;
				MangaListResult2 page = new MangaListResult2();
				page.hasMore = offset == 0;
				page.mangas = new MangaInfo[offset == 0 ? 36 : 0];
				for (int i = 0; i < page.mangas.length; i++) {
					page.mangas[i] = new MangaInfo();
					page.mangas[i].mid = 1000 + i;
				}
				return page;
			}

			public void onMangaClick(MangaInfo manga) {
			}
		});
		grid.restart(null);
		host.settle(1000);
		// scrolled to two rows from the bottom twice: the next page is asked once, and not again once it came back empty
		int columns = grid.getNumColumns();
		for (int i = 0; i < 2; i++) {
			grid.onScroll(grid.getGridView(), 36 - 3 * columns, columns, 36);
			host.settle(1000);
		}
		assertEquals(2, asked[0]);
	}
}
