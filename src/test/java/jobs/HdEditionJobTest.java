package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.ui.hd.HDActivityMain;
import host.AppHost;

/**
 * J46: the tablet splash waits for the main service and opens the tablet main screen, whose
 * recommend page shows the server's groups and comics under the four page tabs.
 */
@RunWith(host.ServerRunner.class)
public class HdEditionJobTest {

	@Test
	public void tabletSplashOpensRecommendPage() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.ui.hd.HDActivityStartup");
		host.settle(5000);
		assertEquals(HDActivityMain.class, host.top().getClass());
		String screen = host.print("tablet main");
		for (String text : new String[] {"推荐", "排行", "分类", "账号", "人气推荐"}) {
			assertTrue(text + "\n" + screen, screen.contains("\"" + text + "\""));
		}
		assertTrue(screen, screen.contains("#recom_grid"));
	}
}
