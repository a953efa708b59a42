package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.Method;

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
		assertTrue(host.print("web").contains("#title \"活动\""));
		WebView web = ((ActivityWebView) host.top()).getWebView();
		assertEquals("http://www.example.com/event.html", shadowOf(web).getLastLoadedUrl());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "buka://manga?id=101"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/next.html"));
		host.settle(3000);
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		host.step("back");

		Intent intent = new Intent(host.top(), ActivityWebDialog.class).putExtra("url", "https://portal.example:8443/signin/index.php");
		host.top().startActivity(intent);
		host.settle(500);
		ActivityWebDialog dialog = (ActivityWebDialog) host.top();
		WebView page = dialog.findViewById(cn.elvetro.manga.ui.R.id.web_view);
		assertEquals("https://portal.example:8443/signin/index.php", shadowOf(page).getLastLoadedUrl());
		Object app = shadowOf(page).getJavascriptInterface("app");
		assertEquals(false, call(app, "isUserValid"));
		call(app, "onFinish", "{\"signed\":1}");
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

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
