package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/**
 * A crash on a mobile network ends the app at once and leaves its dump; the next start over
 * Wi-Fi uploads it to the server's bugreport.php and removes it.
 */
@RunWith(host.ServerRunner.class)
public class CrashReportJobTest {

	@Test
	public void pendingCrashIsUploadedOnWifiOnly() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(3000);

		host.step("network:mobile");
		host.step("crash");
		assertTrue("the crashed app still runs", ShadowProcess.wasKilled(android.os.Process.myPid()));
		File dump = new File(PathConfig.getBugReportDir() + "buka.dmp");
		host.step("restart");
		host.settle(3000);
		assertTrue("kept on a mobile network", dump.exists());
		assertEquals(0, AppHost.serverSaid("crash report {"));

		host.step("network:wifi");
		host.step("restart");
		host.settle(3000);
		assertEquals(1, AppHost.serverSaid("crash report {"));
		assertFalse("uploaded and removed", dump.exists());
	}
}
