package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityGallery;
import host.AppHost;

/**
 * A web page's buka://gallery link opens its full-screen pictures at the linked one, and saves one; a
 * shake of the phone opens the next picture.
 */
@RunWith(host.ServerRunner.class)
public class GalleryJobTest {

	@Test
	public void galleryLinkShowsThePictures() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);

		// a web page of goods (opened from a link) names its pictures, then its link to the second one is followed
		host.step("view:buka://h5?url=http://www.example.com/goods.html&title=周边");
		host.step("js:web_view=article.setGalleryPictures([\"http://img-cdn.comics.example/img/goods.jpg\",\"http://img-cdn.comics.example/img/banner.jpg\"])");
		host.step("link:web_view=buka://gallery?id=1");
		host.settle(2000);
		assertEquals(ActivityGallery.class, host.top().getClass());
		String screen = host.print("gallery");
		assertTrue(screen, screen.contains("#page_indicator \"2/2\""));

		// save the picture shown (the save label's touch area): a toast tells where it went (the page gave no title)
		host.step("tap:touch_view");
		host.settle(3000);
		assertTrue(host.print("saved").matches("(?s).*\\[toast\\] 已保存到Comic保存图片/\\d+_第2张\\.png\n.*"));
	}

	@Test
	public void shakeOpensTheNextPicture() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);

		// the phone has been up for 25 days
		host.step("clock:+36000");
		host.step("open:cn.elvetro.manga.ui.ActivityShake");
		host.settle(2000);
		String screen = host.print("shake");
		assertTrue(screen, screen.contains("#status \"摇一摇，发现好漫画\""));

		// a sharp shake: the first comic of the loaded queue opens
		host.step("shake");
		host.settle(3000);
		String shaken = host.print("shaken");
		assertEquals("cn.elvetro.manga.ui.ActivityViewPicture", host.top().getClass().getName());
		// a page of the comic's chapter shows, with no error dialog
		assertTrue(shaken, shaken.contains("#reader_page_info \" 1\"") && !shaken.contains("[dialog]"));
		assertEquals(101, host.top().getIntent().getIntExtra("mangaid", 0));
		assertEquals("星海旅人", host.top().getIntent().getStringExtra("tips"));

		// offline, a shake asks to log in; that dialog closed with back, the next shake asks again
		host.step("back");
		org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) host.top().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.top().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle(1000);
		host.step("shake");
		host.step("back");
		host.settle(1000);
		host.step("shake");
		assertTrue(host.print("offline").contains("请先登录"));
		host.step("back");
		host.step("network:wifi");

		// opened again, nothing more is left to load: a shake is cancelled, not left fetching
		host.step("back");
		host.step("open:cn.elvetro.manga.ui.ActivityShake");
		host.settle(2000);
		host.step("shake");
		host.settle(1000);
		screen = host.print("nothing left");
		assertTrue(screen, screen.contains("#status \"取消\""));
	}
}
