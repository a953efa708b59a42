package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityRecommendMore;
import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/** Links opened while the app runs go through ActivityRouter to the screen they name. */
@RunWith(host.ServerRunner.class)
public class OpenLinkJobTest {

	@Test
	public void linksOpenTheirScreens() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");

		host.step("view:buka://detail/manga/103");
		host.settle(3000);
		String screen = host.print("detail link");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"剑与少年\""));

		host.step("back");
		host.step("view:buka://recommendmore?id=3&title=" + Uri.encode("最近更新"));
		host.settle(3000);
		screen = host.print("recommendmore link");
		assertEquals(ActivityRecommendMore.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"最近更新\""));
		// the newest comic of the stand-in's data heads the list
		assertTrue(screen, screen.contains("TextView #title \"夜行侦探\""));

		// a notification link to the VIP screen whose id is no number still posts
		String vip = "{\"title\":\"会员活动\",\"custom\":{\"buka_intent\":{\"ctrl_type\":20,\"ctrl_param\":\"abc\"}}}";
		host.step("view:buka://sendnotification?data=" + Uri.encode(vip));
		assertTrue(host.print("vip link").contains("[notification] 会员活动"));
		// and one to a category grid whose function is no number (the route then refuses to open)
		String grid = "{\"title\":\"新分类\",\"custom\":{\"buka_intent\":{\"ctrl_type\":2,\"ctrl_param\":\"x,5\"}}}";
		host.step("view:buka://sendnotification?data=" + Uri.encode(grid));
		assertTrue(host.print("grid link").contains("[notification] 新分类"));
	}

	@Test
	public void aDownloadLinkFetchesABrokenPackageAgain() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");

		String url = "http://apps.comicsite.example:8000/apk/601.apk";
		String apk = BukaUtils.md5(url) + ".apk";
		// the saved package is no readable package
		host.step("put:~/elvetro/apps/" + apk + "=pom.xml");
		host.step("view:buka://downloadfile?url=" + Uri.encode(url) + "&name=pixel");
		host.settle(3000);
		assertEquals(1048576, new File(PathConfig.getAppsDir() + apk).length());
	}
}
