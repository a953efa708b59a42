package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** J10: the H5 reader asks reqmmh5.php for the chapter's reader page and shows it in its web view. */
@RunWith(host.ServerRunner.class)
public class H5ReaderJobTest {

	@Test
	public void opensTheReaderPage() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the extras the detail page passes when the title reads in the H5 reader
		host.step("open:cn.elvetro.manga.download.activity.ActivityH5Reader,mid=int:101,cid=int:1");
		host.settle(3000);
		String screen = host.print("h5");
		assertEquals("cn.elvetro.manga.download.activity.ActivityH5Reader", host.top().getClass().getName());
		assertFalse(screen, screen.contains("加载失败"));
		WebView web = host.top().findViewById(cn.elvetro.manga.ui.R.id.webView);
		assertEquals("http://m.comicsite.example:8000/h5/101/1.html", shadowOf(web).getLastLoadedUrl());
	}
}
