package jobs;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.logic.UserManager;
import host.AppHost;

/** What the account jobs' tests share: the app from its start to the login screen, and the SMS and mail the stand-in prints. */
class AccountSteps {
	private static ByteArrayOutputStream seen;

	/** The app from its start, as a fresh install, with the drawer's header tapped: the login screen. */
	static AppHost openLogin() throws Exception {
		listen();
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

	/** The last SMS code the stand-in sent to that phone. */
	static synchronized String smsCode(String phone) {
		return last("SMS to " + phone + ": verification code (\\d+)");
	}

	/** The last activation link the stand-in mailed to that address. */
	static synchronized String mailLink(String email) {
		return last("mail to " + Pattern.quote(email) + ": activation link (\\S+)");
	}

	private static String last(String regex) {
		Matcher m = Pattern.compile(regex).matcher(seen.toString());
		String found = null;
		while (m.find()) found = m.group(1);
		return found;
	}

	/** Keeps a copy of stdout, where the stand-in prints what its SMS and mail gateways send. */
	private static synchronized void listen() {
		if (seen != null) return;
		seen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (AccountSteps.class) {
					seen.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				synchronized (AccountSteps.class) {
					seen.write(b, off, len);
				}
			}
		}, true));
	}
}
