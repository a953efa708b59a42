package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/** J18: the main service, started by the splash, checks the server in the background and keeps its settings. */
@RunWith(host.ServerRunner.class)
public class BackgroundChecksTest {

	@Test
	public void serviceSyncsServerSettings() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the server's notify answer says "wake_up_app_show_ad": 0
		assertTrue(prefs.contains("allowBgAd"));
		assertFalse(prefs.getBoolean("allowBgAd", true));
	}
}
