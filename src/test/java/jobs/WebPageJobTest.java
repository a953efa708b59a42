package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityUserRegister;
import cn.elvetro.manga.download.activity.ActivityWebDialog;
import cn.elvetro.manga.ui.ActivityWebView;
import host.AppHost;

/**
 * J39: a web page opens with its title and url, a buka:// link in it opens the comic in the app,
 * and the dialog page's JavaScript bridge ("app") answers and closes the dialog.
 */
@RunWith(host.ServerRunner.class)
public class WebPageJobTest {

	@Test
	public void webPageLinksAndBridge() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);

		ActivityWebView.start(host.top(), "http://www.example.com/event.html", "活动");
		host.settle(500);
		String web = host.print("web");
		assertTrue(web, web.contains("#title \"活动\"") && web.contains("#web_view <http://www.example.com/event.html>"));

		host.step("link:web_view=http://www.example.com/next.html");
		assertTrue(host.print("next page").contains("#web_view <http://www.example.com/next.html>"));
		host.step("link:web_view=buka://manga?id=101");
		host.settle(3000);
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		host.step("back");

		host.step("open:cn.elvetro.manga.download.activity.ActivityWebDialog,url=https://portal.example:8443/signin/index.php");
		ActivityWebDialog dialog = (ActivityWebDialog) host.top();
		assertTrue(host.print("sign-in dialog").contains("#web_view <https://portal.example:8443/signin/index.php>"));
		host.step("js:web_view=app.isUserValid()");
		assertTrue(host.print("bridge").contains("[js] app.isUserValid() -> false"));
		host.step("js:web_view=app.onFinish('{\"signed\":1}')");
		assertTrue(dialog.isFinishing());
		assertEquals("{\"signed\":1}", shadowOf(dialog).getResultIntent().getStringExtra("key_result"));
	}

	/** Daily sign-in from the drawer needs an account: without a login the account screens open (at register), not the page. */
	@Test
	public void signInAsksForLoginFirst() throws Exception {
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
