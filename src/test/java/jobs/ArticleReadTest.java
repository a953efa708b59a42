package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityArticleCenter;
import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.download.activity.ActivityTagList;
import cn.elvetro.manga.ui.R;
import host.AppHost;

/** The article feed from the category tab, an article's page, and the articles of a tag. */
@RunWith(host.ServerRunner.class)
public class ArticleReadTest {

	@Test
	public void feedDetailAndTag() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the category tab's article tile
		host.step("tap:rl_tab_item#2");
		host.settle(3000);
		host.step("tap:category_layout#6");
		host.settle(3000);
		String feed = host.print("feed");
		assertTrue(host.top() instanceof ActivityArticleCenter);
		assertTrue(feed.contains("#indicate_name \"推荐\""));
		// the most liked article comes first in the recommended page
		assertTrue(feed.contains("#title \"推荐《星海旅人》：一部温柔的太空冒险\""));

		// a tap on the card opens the article
		host.step("tap:@推荐《星海旅人》：一部温柔的太空冒险");
		host.settle(3000);
		assertTrue(host.top() instanceof ActivityArticleDetail);
		assertTrue(host.print("detail").contains("#likeNum \"1\""));
		// the text is the server's article page in the web view; once it has loaded the box goes
		WebView page = host.top().findViewById(R.id.webView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/article/1.html"));
		assertFalse(host.print("loaded").contains("正在加载"));

		host.step("open:cn.elvetro.manga.download.activity.ActivityTagList,tag=治愈");
		host.settle(3000);
		String tagged = host.print("tag");
		assertTrue(host.top() instanceof ActivityTagList);
		assertTrue(tagged.contains("\"猫咪咖啡馆里的那些猫\""));
		assertFalse(tagged.contains("星海旅人"));
	}
}
