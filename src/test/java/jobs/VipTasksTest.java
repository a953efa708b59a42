package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityVipTasks;
import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/** The VIP task list, from the home feed, shows the advertised app and its reward; the app downloads, installs and opens, and the reward is claimed. */
@RunWith(host.ServerRunner.class)
public class VipTasksTest {

	@Test
	public void taskListShowsTheAppToTry() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// the home feed's third way in
		host.step("tap:book_badge_view#2");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityVipTasks);
		String tasks = host.print("tasks");
		assertTrue(tasks.contains("已完成 0 个任务") && tasks.contains("星际跑酷") && tasks.contains("2.00MB") && tasks.contains("领取"));

		// the app to try downloads whole
		host.step("tap:install");
		host.settle(3000);
		// all of it shows on the task, and the phone is asked to install it
		assertTrue(host.print("downloaded").contains("#size \"2.00MB/2.00MB\""));
		File apk = new File(PathConfig.getAppsDir() + BukaUtils.md5("http://apps.comicsite.example:8000/apk/602.apk") + ".apk");
		assertEquals(2097152, apk.length());

		// installed, the app opens from the task; after its minute of play the day of VIP is claimed, signed
		host.step("tap:install");
		host.step("install:example.star.runner");
		host.step("tap:install");
		assertTrue(host.print("installed").contains("#install \"打开\""));
		host.step("tap:install");
		host.step("tap:get_vip");
		assertTrue(host.print("playing").contains("秒后领取"));
		host.step("clock:+1");
		host.step("tap:get_vip");
		host.settle(1500);
		String claimed = host.print("claimed");
		assertTrue(claimed, claimed.contains("[toast] 已领取 1 天会员") && claimed.contains("#get_vip \"已完成\""));
	}

	@Test
	public void appInstalledElsewhereStartsItsTimer() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("tap:book_badge_view#2");
		host.settle(2000);
		// the app to try is installed from elsewhere while the list is left for another screen
		host.step("install:example.star.runner");
		host.step("open:cn.elvetro.manga.ui.ActivitySetting");
		host.step("back");
		assertTrue(host.top() instanceof ActivityVipTasks);
		host.step("tap:get_vip");
		assertTrue(host.print("playing").contains("秒后领取"));
	}
}
