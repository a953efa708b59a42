package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.ui.ActivityStartup;
import host.AppHost;

/** The consent dialog (its links open their pages), the storage permission and the splash lead to the home screen with the server's comics. */
@RunWith(host.ServerRunner.class)
public class OpenAppJobTest {

	@Test
	public void consentThenSplashOpensHomeWithTheFeed() throws Exception {
		AppHost host = new AppHost();
		host.start();
		String screen = host.print("start");
		assertEquals(ActivityStartup.class, host.top().getClass());
		assertTrue(screen, screen.contains("[dialog]") && screen.contains("TextView #message_tv \"欢迎使用"));
		// its two links open their pages in the phone's browser
		host.step("tap:@《用户协议》");
		host.step("tap:@《隐私政策》");
		assertEquals(1, AppHost.serverSaid("(browsed https://cdn.mangaapp.example/info/use_agreement_v1.html: 200)"));
		assertEquals(1, AppHost.serverSaid("(browsed https://cdn.mangaapp.example/info/privacy_agreement.html: 200)"));

		host.step("tap:button1");
		screen = host.print("consent");
		assertTrue(screen, screen.contains("[permission request: android.permission.WRITE_EXTERNAL_STORAGE]"));

		host.step("allow");
		host.settle(5000);
		screen = host.print("splash");
		assertEquals(ActivityMain.class, host.top().getClass());
		// the recommend tab shows the stand-in's feed: the ways into other screens, then a topic
		assertTrue(screen, screen.contains("TextView #title \"游戏中心\""));
		assertTrue(screen, screen.contains("TextView #title \"新人必看\""));
		assertFalse(screen, screen.contains("ActivityStartup"));
	}
}
