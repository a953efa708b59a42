package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/**
 * J44: a crash dump left by the last run is uploaded to the server's bugreport.php on the next
 * start over Wi-Fi, and removed once the server took it; on a mobile network it waits, and a crash
 * there ends the app at once.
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
		// the run left a crash dump
		File dump = new File(PathConfig.getBugReportDir() + "buka.dmp");
		dump.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(dump)) {
			w.write("appver:1.0 java.lang.IllegalStateException: broken page\n\tat a.b.C.d(C.java:1)\n");
		}

		host.step("network:mobile");
		host.step("restart");
		host.settle(3000);
		assertTrue("kept on a mobile network", dump.exists());

		// a crash off Wi-Fi: nothing is uploaded, and the app ends at once rather than hang on
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("broken page");
		});
		crash.start();
		crash.join(10000);
		assertFalse("the crashed app still waits", crash.isAlive());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		host.step("network:wifi");
		host.step("restart");
		host.settle(3000);
		assertFalse("uploaded and removed", dump.exists());
	}
}
