package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** A title read in the H5 reader, opened from its detail page: reqmmh5.php names the chapter's reader page, shown in the web view. */
@RunWith(host.ServerRunner.class)
public class H5ReaderJobTest {

	@Test
	public void opensTheReaderPage() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// 剑与少年, first in the category 冒险, reads in the H5 reader from its detail page
		host.step("tap:rl_tab_item#2");
		host.settle(3000);
		host.step("tap:category_layout#0");
		host.settle(3000);
		host.step("tap:item_layout#0");
		host.settle(3000);
		host.step("tap:detailReadTv");
		host.settle(3000);
		String screen = host.print("h5");
		assertEquals("cn.elvetro.manga.download.activity.ActivityH5Reader", host.top().getClass().getName());
		assertFalse(screen, screen.contains("加载失败"));
		WebView web = host.top().findViewById(cn.elvetro.manga.ui.R.id.webView);
		assertEquals("http://m.comicsite.example:8000/h5/103/1.html", shadowOf(web).getLastLoadedUrl());
	}
}
