package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.ui.ActivityNetConnectTest;
import host.AppHost;

/**
 * J42: the network diagnosis, opened from a reader's error box with its comic and chapter, runs
 * its stages against the stand-in and shows each result.
 */
@RunWith(host.ServerRunner.class)
public class NetConnectTestJobTest {

	@Test
	public void diagnosisShowsEveryStage() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.ui.ActivityNetConnectTest,extra_mid=int:101,extra_cid=int:1");
		host.settle(15000);
		assertEquals(ActivityNetConnectTest.class, host.top().getClass());
		String screen = host.print("diagnosis");
		for (String row : new String[] {"设备信息", "网络类型", "服务器连接正常", "章节索引下载正常", "图片服务器正常"}) {
			assertTrue(row + "\n" + screen, screen.contains("\"" + row + "\""));
		}
	}
}
