package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** A title hosted on an outside site shows the server's description and its chapters, and a chapter opens the site's page. */
@RunWith(host.ServerRunner.class)
public class OutsideSiteJobTest {

	@Test
	public void showsAnOutsideTitle() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the extra the search results pass for an outside title
		host.step("open:cn.elvetro.manga.ui.ActivityDetailWeb,osmid_flag=int:9001");
		host.settle(3000);
		String screen = host.print("detail");
		assertEquals("cn.elvetro.manga.ui.ActivityDetailWeb", host.top().getClass().getName());
		assertTrue(screen, screen.contains("远方来信") && screen.contains("一封来自远方的信"));
		// the chapters from the server stand in one expanded section
		android.widget.ExpandableListView grid = host.top().findViewById(cn.elvetro.manga.ui.R.id.gridview);
		assertEquals(1, grid.getExpandableListAdapter().getGroupCount());
		assertTrue(grid.isGroupExpanded(0) && grid.getExpandableListAdapter().getChildrenCount(0) > 0);
		// 阅读 opens the first chapter: the outside site's page in the in-app web view
		host.step("tap:detail_read");
		host.settle(2000);
		assertEquals("cn.elvetro.manga.ui.ActivityWebView", host.top().getClass().getName());
		host.print("chapter");
		assertEquals("http://standby.comicsite.example/read/9001/1.html", host.top().getIntent().getStringExtra("key_url"));
	}
}
