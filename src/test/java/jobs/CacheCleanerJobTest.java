package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/**
 * J45: once the main screen has its service, the daily silent clean removes temp files and files
 * in the video and apps folders older than 7 days; newer ones stay.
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
	}

	private static File file(String path, long modified) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		f.setLastModified(modified);
		return f;
	}
}
