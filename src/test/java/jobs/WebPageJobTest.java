package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityUserRegister;
import cn.elvetro.manga.download.activity.ActivityWebDialog;
import cn.elvetro.manga.logic.UserManager;
import host.AppHost;

/**
 * A web page opens with its title and url, a buka:// link in it opens the comic in the app,
 * and the sign-in dialog page's JavaScript bridge ("app") answers and closes the dialog.
 */
@RunWith(host.ServerRunner.class)
public class WebPageJobTest {

	@Test
	public void webPageLinksAndBridge() throws Exception {
		// the daily sign-in page is for a logged-in reader
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");

		// a link to a web page, opened from another app
		host.step("view:buka://h5?url=http://www.example.com/event.html&title=活动");
		String web = host.print("web");
		assertTrue(web, web.contains("#title \"活动\"") && web.contains("#web_view <http://www.example.com/event.html>"));

		host.step("link:web_view=http://www.example.com/next.html");
		assertTrue(host.print("next page").contains("#web_view <http://www.example.com/next.html>"));
		// a link out to another site: the app's bridge does not answer the page there
		host.step("link:web_view=http://tracker.outside.example/page.html");
		host.step("js:web_view=app.isUserValid()");
		assertTrue(host.print("outside page").contains("[js] app.isUserValid() -> false"));
		host.step("link:web_view=buka://manga?id=101");
		host.settle(3000);
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		host.step("back");

		// back on the main screen, the drawer's daily sign-in opens its page as a dialog
		host.step("back");
		host.step("tap:menu");
		host.step("tap:mdd_sign_in");
		ActivityWebDialog dialog = (ActivityWebDialog) host.top();
		assertTrue(host.print("sign-in dialog").contains("#web_view <https://portal.example:8443/signin/index.php>"));
		host.step("js:web_view=app.isUserValid()");
		assertTrue(host.print("bridge").contains("[js] app.isUserValid() -> true"));
		host.step("js:web_view=app.onFinish('{\"signed\":1}')");
		assertTrue(dialog.isFinishing());
		assertEquals("{\"signed\":1}", shadowOf(dialog).getResultIntent().getStringExtra("key_result"));
		// opening the page signed nobody in: the drawer offers 签到 until the page says it signed in
		assertTrue(host.print("page closed").contains("#mdd_sign_in \"签到\""));
		host.step("tap:mdd_sign_in");
		host.step("js:web_view=app.onSignedIn(" + System.currentTimeMillis() + ")");
		host.step("back");
		assertTrue(host.print("signed in").contains("#mdd_sign_in \"今日已签到\""));
	}

	/** Daily sign-in from the drawer needs an account: without a login the account screens open (at register), not the page. */
	@Test
	public void signInAsksForLoginFirst() throws Exception {
		// the user singleton of the other test in this JVM reads the new, empty prefs again
		UserManager.getInstance().setUser(null);
		UserManager.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:menu");
		host.step("tap:mdd_sign_in");
		host.settle(1000);
		assertEquals(ActivityUserRegister.class, host.top().getClass());
	}
}
