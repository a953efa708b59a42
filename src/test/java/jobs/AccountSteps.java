package jobs;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.logic.UserManager;
import host.AppHost;

/** What the account jobs' tests share: the app from its start to the login screen, logged in. */
class AccountSteps {
	/** The app from its start, as a fresh install, with the drawer's header tapped: the login screen. */
	static AppHost openLogin() throws Exception {
		// the user singleton of an earlier test in this JVM reads the new, empty prefs again
		UserManager.getInstance().setUser(null);
		UserManager.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:menu");
		host.step("tap:dh_header");
		assertTrue(host.top() instanceof ActivityUserLogin);
		return host;
	}

	/** Logs in with account and password and confirms the dialog: back on the main screen. */
	static AppHost loggedIn(String account, String password) throws Exception {
		AppHost host = openLogin();
		host.step("type:editTextUserName=" + account);
		host.step("type:editTextPassword=" + password);
		host.step("tap:btnLogin");
		host.settle(1500);
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMain);
		return host;
	}
}
