package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.common.widget.ViewNetConnectTest;
import cn.elvetro.manga.ui.ActivityNetConnectTest;
import host.AppHost;

/**
 * The network diagnosis, opened from a reader's error box with its comic and chapter, runs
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
		// a page that failed to load says where the test is, and the label opens it
		host.step("open:cn.elvetro.manga.ui.ActivityApp,appid=int:999");
		host.settle(2000);
		assertTrue(host.print("failed").contains("#status_nettest_error_tv \"检查网络\""));
		host.step("tap:status_nettest_error_tv");
		assertEquals(ActivityNetConnectTest.class, host.top().getClass());
		host.step("back");
		host.step("back");
		host.step("open:cn.elvetro.manga.ui.ActivityNetConnectTest,extra_mid=int:101,extra_cid=int:1");
		host.settle(15000);
		assertEquals(ActivityNetConnectTest.class, host.top().getClass());
		// the rows of the report list, as a person scrolls through them
		ListView list = ((ViewNetConnectTest) host.top().findViewById(cn.elvetro.manga.ui.R.id.viewNetConnectTest)).getListView();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(cn.elvetro.manga.ui.R.id.title)).getText()).append('\n');
			rows.append(((TextView) row.findViewById(cn.elvetro.manga.ui.R.id.description)).getText()).append('\n');
		}
		for (String title : new String[] {"设备信息", "网络类型", "网络连接正常", "服务器连接正常", "章节索引下载正常", "图片服务器正常"}) {
			assertTrue(rows.toString(), rows.toString().contains(title + "\n"));
		}
		// the connectivity row tells the address the lookup service sees
		assertTrue(rows.toString(), rows.toString().contains("IP：127.0.0.1"));
		assertTrue(rows.toString(), rows.toString().contains("联网类型：WIFI"));
	}
}
