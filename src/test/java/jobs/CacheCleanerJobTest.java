package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/**
 * Once the main screen has its service, the daily silent clean removes temp files and files
 * in the video and apps folders older than 7 days; newer ones stay. A manual clean from the settings
 * does so too.
 */
@RunWith(host.ServerRunner.class)
public class CacheCleanerJobTest {

	@Test
	public void startRemovesExpiredFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		long eightDaysAgo = System.currentTimeMillis() - 8 * 86400000L;
		File oldVideo = file(PathConfig.getVideoDir() + "/old.mp4", eightDaysAgo);
		File newVideo = file(PathConfig.getVideoDir() + "/new.mp4", System.currentTimeMillis());
		File oldApk = file(PathConfig.getAppsDir() + "game.apk", eightDaysAgo);
		File temp = file(PathConfig.getTempDir() + "2026_01_01_00_00_00.png", System.currentTimeMillis());

		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(10000);

		assertFalse(oldVideo.exists());
		assertFalse(oldApk.exists());
		assertFalse(temp.exists());
		assertTrue(newVideo.exists());

		// a manual clean in the settings does the same with what a person put in the app's folder
		for (String step : "put:~/elvetro/.video/old2.mp4=pom.xml@-8d;put:~/elvetro/.video/new2.mp4=pom.xml;tap:menu;tap:mdd_setting;tap:tvFlashSaleSetting".split(";")) host.step(step);
		for (int i = 0; i < 4 && !host.print("setting").contains("\"清除缓存\""); i++) host.step("scroll:list");
		for (String step : "tap:@清除缓存;tap:button1;wait:2000;ls:~/elvetro/.video".split(";")) host.step(step);
		assertEquals(1, AppHost.serverSaid("(~/elvetro/.video: new.mp4, new2.mp4)"));
	}

	private static File file(String path, long modified) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		f.setLastModified(modified);
		return f;
	}
}
