package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityVipTasks;
import host.AppHost;

/** J32: the VIP task list shows the advertised app and its reward. */
@RunWith(host.ServerRunner.class)
public class VipTasksTest {

	@Test
	public void taskListShowsTheAppToTry() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.download.activity.ActivityVipTasks");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityVipTasks);
		String tasks = host.print("tasks");
		assertTrue(tasks.contains("已完成 0 个任务") && tasks.contains("星际跑酷") && tasks.contains("2.00MB") && tasks.contains("领取"));
	}
}
